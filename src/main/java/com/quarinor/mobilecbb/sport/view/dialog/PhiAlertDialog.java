/*
 * Builds a PhiAlertDialog, an AlertDialog subclass, through a nested Builder that only records
 * settings and applies them all in create(). The content area holds at most one thing: a list when
 * items were given, otherwise a custom view with or without spacing. The title, icon and buttons
 * are added only when set, and cancelable defaults to true. Each create() call returns a new
 * dialog made from the same recorded settings.
 */
package com.quarinor.mobilecbb.sport.view.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

/**
 * 应用的提示对话框。按钮回调之后对话框关闭，回调中把 mShowing 置为 false 可让对话框保持打开
 */
public class PhiAlertDialog extends AlertDialog {

    /**
     * Protected; the nested Builder reaches it from create().
     */
    protected PhiAlertDialog(Context context) {
        super(context);
    }

    public static class Builder {
        private final Context mContext;
        private CharSequence mTitle;
        private int mIcon;
        private View mView;
        private int[] mViewSpacing;
        private CharSequence[] mItems;
        /**
         * Stays -1 until setSingleChoiceItems supplies a position, and is read only for
         * single-choice lists.
         */
        private int mCheckedItem = -1;
        private boolean mSingleChoice;
        private DialogInterface.OnClickListener mItemListener;
        private CharSequence mPositiveText;
        private DialogInterface.OnClickListener mPositiveListener;
        private CharSequence mNegativeText;
        private DialogInterface.OnClickListener mNegativeListener;
        private boolean mCancelable = true;

        public Builder(Context context) {
            mContext = context;
        }

        /**
         * Resolves the string resource at call time through the builder's Context.
         */
        public Builder setTitle(int titleId) {
            return setTitle(mContext.getText(titleId));
        }

        public Builder setTitle(CharSequence title) {
            mTitle = title;
            return this;
        }

        public Builder setIcon(int iconId) {
            mIcon = iconId;
            return this;
        }

        /**
         * Clears any spacing from setView_2, so whichever of the two calls comes last decides how
         * the view is added.
         */
        public Builder setView(View view) {
            mView = view;
            mViewSpacing = null;
            return this;
        }

        /**
         * Stores the spacing in left, top, right, bottom order, which create() passes unchanged to
         * AlertDialog.setView.
         */
        public Builder setView_2(View view, int left, int top, int right, int bottom) {
            mView = view;
            mViewSpacing = new int[]{left, top, right, bottom};
            return this;
        }

        /**
         * Loads the text array now and turns single choice off, so a plain list replaces any
         * earlier single-choice setup; the old checked position stays in its field but is no
         * longer read.
         */
        public Builder setItems(int itemsId, DialogInterface.OnClickListener listener) {
            mItems = mContext.getResources().getTextArray(itemsId);
            mItemListener = listener;
            mSingleChoice = false;
            return this;
        }

        public Builder setSingleChoiceItems(CharSequence[] items, int checkedItem, DialogInterface.OnClickListener listener) {
            mItems = items;
            mCheckedItem = checkedItem;
            mItemListener = listener;
            mSingleChoice = true;
            return this;
        }

        public Builder setPositiveButton(int textId, DialogInterface.OnClickListener listener) {
            return setPositiveButton(mContext.getText(textId), listener);
        }

        public Builder setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener) {
            mPositiveText = text;
            mPositiveListener = listener;
            return this;
        }

        public Builder setNegativeButton(int textId, DialogInterface.OnClickListener listener) {
            return setNegativeButton(mContext.getText(textId), listener);
        }

        public Builder setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener) {
            mNegativeText = text;
            mNegativeListener = listener;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            mCancelable = cancelable;
            return this;
        }

        public PhiAlertDialog create() {
            // Final so that the anonymous item listener below can pass this dialog to
            // mItemListener.
            final PhiAlertDialog dialog = new PhiAlertDialog(mContext);
            if (mTitle != null) {
                dialog.setTitle(mTitle);
            }
            // 0 means no icon was set.
            if (mIcon != 0) {
                dialog.setIcon(mIcon);
            }
            // Items take priority: when both items and a custom view were set, the view is
            // ignored.
            if (mItems != null) {
                ListView list = new ListView(mContext);
                // The row layout follows the mode: radio-button rows for single choice, plain text
                // rows otherwise.
                list.setAdapter(new ArrayAdapter<CharSequence>(mContext, mSingleChoice
                        ? android.R.layout.simple_list_item_single_choice : android.R.layout.simple_list_item_1, mItems));
                if (mSingleChoice) {
                    list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
                    list.setItemChecked(mCheckedItem, true);
                }
                // Item taps report the row position and do not dismiss the dialog here; the
                // listener decides whether to close it.
                list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        if (mItemListener != null) {
                            mItemListener.onClick(dialog, position);
                        }
                    }
                });
                dialog.setView(list);
            } else if (mView != null && mViewSpacing != null) {
                dialog.setView(mView, mViewSpacing[0], mViewSpacing[1], mViewSpacing[2], mViewSpacing[3]);
            } else if (mView != null) {
                dialog.setView(mView);
            }
            // A button appears only when its text is set; a null listener still adds the button.
            if (mPositiveText != null) {
                dialog.setButton(BUTTON_POSITIVE, mPositiveText, mPositiveListener);
            }
            if (mNegativeText != null) {
                dialog.setButton(BUTTON_NEGATIVE, mNegativeText, mNegativeListener);
            }
            // Applied on every create, so the dialog is cancelable unless setCancelable(false) was
            // called.
            dialog.setCancelable(mCancelable);
            return dialog;
        }
    }
}
