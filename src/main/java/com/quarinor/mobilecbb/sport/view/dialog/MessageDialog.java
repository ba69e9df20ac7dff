/*
 * Framework DialogFragment that builds an AlertDialog with a message and two buttons and forwards
 * each button tap to an IDialogHandle.
 */
package com.quarinor.mobilecbb.sport.view.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

/**
 * 提示对话框：一段文字，确定与取消
 */
public class MessageDialog extends DialogFragment {
    private String mMessage;
    private String mPositive;
    private String mNegative;
    /**
     * May be null; both buttons then only close the dialog.
     */
    private IDialogHandle mHandle;

    public MessageDialog() {
    }

    /**
     * All four values live only in fields, so the no-argument constructor yields a dialog with no
     * message, no button labels and no handler.
     */
    public MessageDialog(String message, String positive, String negative, IDialogHandle handle) {
        mMessage = message;
        mPositive = positive;
        mNegative = negative;
        mHandle = handle;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // AlertDialog.Builder buttons dismiss the dialog after their listener runs, so the handler
        // does not need to close it.
        return new AlertDialog.Builder(getActivity())
                .setMessage(mMessage)
                .setPositiveButton(mPositive, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (mHandle != null) {
                            mHandle.onPositive();
                        }
                    }
                })
                .setNegativeButton(mNegative, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (mHandle != null) {
                            mHandle.onNegative();
                        }
                    }
                })
                .create();
    }
}
