/*
 * Swaps the stock text-selection action menu for one with the app's own titles, icons and letter
 * shortcuts: select-all is always shown, while cut, copy and paste appear only when TextView's
 * hidden canCut, canCopy and canPaste return true. Every constructor calls init, which reads
 * TextView's private menu-id constants and those three methods by reflection and then installs the
 * callback. A tapped item's id goes back to onTextContextMenuItem, so TextView itself carries out
 * the action; if a lookup fails, init stops before the callback is set.
 */
package com.quarinor.mobilecbb.sport.view.edittext;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.TextView;

import com.quarinor.mobilecbb.sport.R;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class PhiEditText extends EditText {

    private Context mContext;
    /**
     * Hidden TextView checks, found in init; each is tested for null before it is invoked.
     */
    private Method canCut = null;
    private Method canCopy = null;
    private Method canPaste = null;

    /**
     * Start values are the public android.R.id ids; init overwrites all four with TextView's
     * hidden constants, and the callback that reads them is installed only if every lookup
     * succeeded.
     */
    private int mId_select = android.R.id.selectAll;
    private int mId_cut = android.R.id.cut;
    private int mId_copy = android.R.id.copy;
    private int mId_paste = android.R.id.paste;

    public PhiEditText(Context context) {
        super(context);
        mContext = context;
        init();
    }

    public PhiEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        init();
    }

    public PhiEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        init();
    }

    //通过反射取得TextView的菜单ID和剪切/复制/粘贴判断方法，并设置自定义选择菜单
    private void init() {
        Class<?> textview_clazz = TextView.class;

        try {
            Field ID_SELECT_ALL = textview_clazz.getDeclaredField("ID_SELECT_ALL");
            ID_SELECT_ALL.setAccessible(true);
            // The field is static, so the object passed to getInt is ignored.
            mId_select = ID_SELECT_ALL.getInt(textview_clazz);

            Field ID_CUT = textview_clazz.getDeclaredField("ID_CUT");
            ID_CUT.setAccessible(true);
            mId_cut = ID_CUT.getInt(textview_clazz);

            Field ID_COPY = textview_clazz.getDeclaredField("ID_COPY");
            ID_COPY.setAccessible(true);
            mId_copy = ID_COPY.getInt(textview_clazz);

            Field ID_PASTE = textview_clazz.getDeclaredField("ID_PASTE");
            ID_PASTE.setAccessible(true);
            mId_paste = ID_PASTE.getInt(textview_clazz);

            canCut = textview_clazz.getDeclaredMethod("canCut");
            canCut.setAccessible(true);

            canCopy = textview_clazz.getDeclaredMethod("canCopy");
            canCopy.setAccessible(true);

            canPaste = textview_clazz.getDeclaredMethod("canPaste");
            canPaste.setAccessible(true);
        } catch (Exception e) {
            e.printStackTrace();
            // Any missing field or method ends init here, before the custom callback is set, so
            // the stock selection menu stays in use.
            return;
        }

        setCustomSelectionActionModeCallback(new ActionMode.Callback() {

            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                // Returning false leaves the menu as built in onCreateActionMode, so the cut, copy
                // and paste checks run only when the mode is created.
                return false;
            }

            @Override
            public void onDestroyActionMode(ActionMode mode) {
            }

            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                mode.setTitle(null);
                // Clearing first drops whatever items the framework put in, so the menu holds only
                // the entries added below, select-all first.
                menu.clear();

                // Selection

                menu.add(0, mId_select, 0, R.string.quarinor_action_menu_select_name)
                        .setIcon(mContext.getResources().getDrawable(R.drawable.fxlib_edittext_action_menu_select_selector))
                        .setAlphabeticShortcut('a')
                        .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS
                                | MenuItem.SHOW_AS_ACTION_WITH_TEXT);

                // Each of cut, copy and paste is added only when its reflected check returns true;
                // an exception from one invoke skips it and the ones after it, yet the mode still
                // opens with what was added.
                try {
                    if (canCut != null && (Boolean) canCut.invoke(PhiEditText.this)) {
                        menu.add(0, mId_cut, 0, R.string.quarinor_action_menu_cut_name)
                                .setIcon(mContext.getResources().getDrawable(R.drawable.fxlib_edittext_action_menu_cut_selector))
                                .setAlphabeticShortcut('x')
                                .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS
                                        | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
                    }

                    if (canCopy != null && (Boolean) canCopy.invoke(PhiEditText.this)) {
                        menu.add(0, mId_copy, 0, R.string.quarinor_action_menu_copy_name)
                                .setIcon(mContext.getResources().getDrawable(R.drawable.fxlib_edittext_action_menu_copy_selector))
                                .setAlphabeticShortcut('c')
                                .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS
                                        | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
                    }

                    if (canPaste != null && (Boolean) canPaste.invoke(PhiEditText.this)) {
                        menu.add(0, mId_paste, 0, R.string.quarinor_action_menu_paste_name)
                                .setIcon(mContext.getResources().getDrawable(R.drawable.fxlib_edittext_action_menu_paste_selector))
                                .setAlphabeticShortcut('v')
                                .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS
                                        | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
                    }
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                } catch (InvocationTargetException e) {
                    e.printStackTrace();
                }
                return true;
            }

            @Override
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                // The item id is one of the TextView ids read in init, so onTextContextMenuItem
                // performs the matching select-all, cut, copy or paste.
                onTextContextMenuItem(item.getItemId());
                return true;
            }
        });
    }
}
