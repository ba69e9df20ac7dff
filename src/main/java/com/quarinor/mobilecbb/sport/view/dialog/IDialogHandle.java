/*
 * Callback pair that MessageDialog invokes when its positive or negative button is tapped.
 */
package com.quarinor.mobilecbb.sport.view.dialog;

/**
 * 对话框按钮回调
 */
public interface IDialogHandle {
    void onPositive();

    void onNegative();
}
