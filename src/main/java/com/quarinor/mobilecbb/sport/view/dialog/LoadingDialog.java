/*
 * Support-library DialogFragment that shows an indeterminate ProgressDialog with a given message.
 */
package com.quarinor.mobilecbb.sport.view.dialog;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

/**
 * 加载中对话框
 */
public class LoadingDialog extends DialogFragment {
    /**
     * Kept only in this field, so an instance made by the no-argument constructor shows no
     * message.
     */
    private String mMessage;

    public LoadingDialog() {
    }

    public LoadingDialog(String message) {
        mMessage = message;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        ProgressDialog dialog = new ProgressDialog(getActivity());
        dialog.setMessage(mMessage);
        dialog.setIndeterminate(true);
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }
}
