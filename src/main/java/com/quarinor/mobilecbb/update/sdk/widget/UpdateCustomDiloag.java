/*
 * Keeps one shared plain Dialog built from a custom layout, and exposes its title, message,
 * buttons and divider so callers can fill them after initCustomDialog. initCustomDialog builds and
 * shows the dialog only when none exists or the context object differs, sizing the window to 80%
 * of screen width. A dismiss listener clears both the dialog and the shared holder, so getInstance
 * then hands out a fresh object. The setters only swap stored references and leave the inflated
 * layout unchanged.
 */
package com.quarinor.mobilecbb.update.sdk.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.quarinor.mobilecbb.update.sdk.util.ResourceUtils;

public class UpdateCustomDiloag {

    /**
     * Shared holder; the dismiss listener or setCustomSimpleDiloag(null) clears it.
     */
    private static UpdateCustomDiloag mUpdateCustomDiloag = null;
    private Context mContext;
    private Dialog mDialog;
    private View mCustomView;
    private TextView mTitleText;
    private TextView mMessageText;
    private Button mPositiveBtn;
    private Button mNegativeBtn;
    private ImageView mDivideLine;

    /**
     * Synchronized so concurrent first calls share one holder; after a dismiss it returns a fresh
     * one.
     */
    public static synchronized UpdateCustomDiloag getInstance() {
        if (mUpdateCustomDiloag == null) {
            mUpdateCustomDiloag = new UpdateCustomDiloag();
        }
        return mUpdateCustomDiloag;
    }

    public ImageView getDivideLine() {
        return mDivideLine;
    }

    /**
     * Only the stored reference changes; the divider inside the dialog's layout stays as it is.
     */
    public void setDivideLine(ImageView mDivideLine) {
        this.mDivideLine = mDivideLine;
    }

    public void initCustomDialog(final Context context) {
        // A dialog is built and shown when none exists or the context differs, so a dialog left
        // by a screen that is gone is not reused.
        if (mDialog == null || mContext != context) {
            // Compared by reference, so an equal but different Context object still causes a
            // rebuild.
            mContext = context;
            mDialog = new Dialog(context);
            LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated with a null parent, so the layout root's own layout params are not applied.
            mCustomView = inflater.inflate(ResourceUtils.getRLayout(mContext,"com_dranovel_update_sdk_custom_dialog"), null);
            mTitleText = (TextView)mCustomView.findViewById(ResourceUtils.getRId(mContext,"tvTitle"));
            mMessageText = (TextView)mCustomView.findViewById(ResourceUtils.getRId(mContext,"tvMessage"));
            mPositiveBtn = (Button)mCustomView.findViewById(ResourceUtils.getRId(mContext,"btnPositive"));
            mNegativeBtn = (Button)mCustomView.findViewById(ResourceUtils.getRId(mContext,"btnNegative"));
            mDivideLine = (ImageView)mCustomView.findViewById(ResourceUtils.getRId(mContext,"divideLine"));
            mDialog.setContentView(mCustomView);

            Window dialogWindow = mDialog.getWindow();
            DisplayMetrics visibleScreen = context.getResources().getDisplayMetrics();
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            // Width is 80% of the screen, truncated to int: 1080 px gives 864.
            lp.width = (int) (visibleScreen.widthPixels * 0.8);
            dialogWindow.setAttributes(lp);
            mDialog.setCancelable(true);
            // A later call with the same context while this dialog exists neither rebuilds nor
            // shows it again; callers then set text through the getters.
            mDialog.show();
        }
        // On dismiss, mDialog and the shared holder are cleared so the next initCustomDialog
        // builds and shows a new dialog.
        mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // A dialog already replaced by a newer one clears nothing.
                if (mDialog == dialog) {
                    mDialog = null;
                    // The next getInstance makes a new holder, so this one lets its screen go.
                    mUpdateCustomDiloag = null;
                }
            }
        });
    }

    /**
     * May return null after a dismiss has cleared the holder, unlike getInstance.
     */
    public static UpdateCustomDiloag getCustomSimpleDiloag() {
        return mUpdateCustomDiloag;
    }

    public static void setCustomSimpleDiloag(UpdateCustomDiloag mCustomSimpleDiloag) {
        // Replacing the holder leaves the dialog built by the old one untouched.
        UpdateCustomDiloag.mUpdateCustomDiloag = mCustomSimpleDiloag;
    }

    public TextView getTvTitle() {
        return mTitleText;
    }

    /**
     * Like the other setters, this swaps the reference only.
     */
    public void setTvTitle(TextView tvTitle) {
        this.mTitleText = tvTitle;
    }

    public TextView getTvMessage() {
        return mMessageText;
    }

    public void setTvMessage(TextView tvMessage) {
        this.mMessageText = tvMessage;
    }

    public Button getBtnPositive() {
        return mPositiveBtn;
    }

    public void setBtnPositive(Button btnPositive) {
        this.mPositiveBtn = btnPositive;
    }

    public Button getBtnNegative() {
        return mNegativeBtn;
    }

    public void setBtnNegative(Button btnNegative) {
        this.mNegativeBtn = btnNegative;
    }

    /**
     * Null before the first initCustomDialog and after a dismiss.
     */
    public Dialog getCustomDialog() {
        return mDialog;
    }

    public void setCustomDialog(Dialog customDialog) {
        this.mDialog = customDialog;
    }

    public View getCustomView() {
        return mCustomView;
    }

    public void setCustomView(View customView) {
        this.mCustomView = customView;
    }
}
