/*
 * Hosts the new-version prompt: onCreate reads the UpdateInfo extra that UpdateAgent put in the
 * intent and shows it through PhiDialogBuilder with confirm and decline buttons. Confirming starts
 * DownloadService with the same UpdateInfo. Either button reports a code to a registered
 * DialogClickListener and starts the dismiss animation, and onAnimationEnd finishes the activity
 * when that animation ends. showDialog builds the same prompt with UpdateCustomDiloag, whose
 * buttons dismiss and finish directly.
 */
package com.quarinor.mobilecbb.update.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.quarinor.mobilecbb.update.sdk.listener.DialogAnimationListener;
import com.quarinor.mobilecbb.update.sdk.util.ResourceUtils;
import com.quarinor.mobilecbb.update.sdk.util.UpdateUtils;
import com.quarinor.mobilecbb.update.sdk.widget.PhiDialogBuilder;
import com.quarinor.mobilecbb.update.sdk.widget.UpdateCustomDiloag;

public class UpdateDialogActivity extends Activity implements DialogAnimationListener {
    /**
     * Set to this activity in onCreate and used for resource lookups and to start the download
     * service.
     */
    private static Context mContext = null;
    private UpdateCustomDiloag mUpdateDialog = null;
    private PhiDialogBuilder mDialogBuilder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mContext = this;
        mUpdateDialog = UpdateCustomDiloag.getInstance();

        mDialogBuilder = PhiDialogBuilder.getInstance(mContext);
        // Read with the same UPDATE_INFO_KEY that UpdateAgent uses when building the intent.
        UpdateInfo updateInfo = (UpdateInfo) getIntent().getSerializableExtra(UpdateUtils.UPDATE_INFO_KEY);
        showPhiDialog(updateInfo);

    }

    /**
     * Touching outside cancels the dialog. Decline reports 6 and confirm reports 5 to the
     * DialogClickListener before acting. Confirm starts the download before the dismiss animation
     * begins, and the activity finishes from onAnimationEnd, not here.
     */
    private void showPhiDialog(final UpdateInfo updateInfo) {
        mDialogBuilder.withTitle(ResourceUtils.getString(mContext, "com_dranovel_update_sdk_FXUpdateTitle"))
                .withMessage(updateInfo.getDescription())
                .isCancelableOnTouchOutside(true)
                .withPositiveButtonText(ResourceUtils.getString(mContext,
                        "com_dranovel_update_sdk_FXUpdateNow"))
                .withNegativeButtonText(ResourceUtils.getString(mContext,
                        "com_dranovel_update_sdk_FXNotNow"))
                .setAnimationListener(this)
                .setNegativeButtonClick(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (UpdateConfig.hasDialogListener()) {
                            UpdateAgent.getDialogListener().onClick(6);
                        }
                        mDialogBuilder.startToDismiss();
                    }
                })
                .setPositiveButtonClick(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (UpdateConfig.hasDialogListener()) {
                            UpdateAgent.getDialogListener().onClick(5);
                        }
                        startDownloadServer(updateInfo);
                        mDialogBuilder.startToDismiss();
                    }
                })
                .show();
    }

    /**
     * Alternative prompt built on the shared UpdateCustomDiloag instance, with texts set by
     * resource id. Each button dismisses the dialog and finishes the activity itself, without
     * waiting for an animation callback.
     */
    private void showDialog(final UpdateInfo updateInfo) {
        mUpdateDialog.initCustomDialog(mContext);
        mUpdateDialog.getTvTitle().setText(ResourceUtils.getIdentifier(mContext, "string",
                "com_dranovel_update_sdk_FXUpdateTitle"));
        mUpdateDialog.getTvMessage().setText(updateInfo.getDescription());

        mUpdateDialog.getBtnPositive().setText(ResourceUtils.getIdentifier(mContext, "string",
                "com_dranovel_update_sdk_FXUpdateNow"));
        mUpdateDialog.getBtnNegative().setText(ResourceUtils.getIdentifier(mContext, "string",
                "com_dranovel_update_sdk_FXNotNow"));


        mUpdateDialog.getBtnPositive().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (UpdateConfig.hasDialogListener()) {
                    UpdateAgent.getDialogListener().onClick(5);
                }
                startDownloadServer(updateInfo);
                mUpdateDialog.getCustomDialog().dismiss();
                finish();
            }
        });

        mUpdateDialog.getBtnNegative().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (UpdateConfig.hasDialogListener()) {
                    UpdateAgent.getDialogListener().onClick(6);
                }
                mUpdateDialog.getCustomDialog().dismiss();
                finish();
            }
        });
    }

    /**
     * Starts DownloadService with the UpdateInfo under UPDATE_INFO_KEY, the same extra layout that
     * the notification path in UpdateAgent builds.
     */
    private void startDownloadServer(UpdateInfo updateInfo) {
        Intent intent = new Intent(mContext, DownloadService.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable(UpdateUtils.UPDATE_INFO_KEY, updateInfo);
        intent.putExtras(bundle);
        mContext.startService(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Dismisses any dialog still up so it is not left attached to a destroyed activity. The
     * PhiDialogBuilder dialog is dismissed only if it reports that it is showing.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mUpdateDialog != null && mUpdateDialog.getCustomDialog() != null) {
            mUpdateDialog.getCustomDialog().dismiss();
        }

        if (mDialogBuilder != null && mDialogBuilder.isShowing()) {
            mDialogBuilder.startToDismiss();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }



    /**
     * Registered through setAnimationListener; finishing here keeps the dialog visible until its
     * dismiss animation completes.
     */
    @Override
    public void onAnimationEnd() {
        finish();
    }
}
