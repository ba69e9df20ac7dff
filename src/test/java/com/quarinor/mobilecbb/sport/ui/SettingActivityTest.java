/*
 * Tests the settings screen. Switch rows save into SettingPersonManager and reach the notification
 * of the running FxService, and turning the voice switch off disables its dependent rows. Clear
 * cache removes cached trace files and trace history after a warning, and feedback is submitted
 * through a text dialog. The helpers reread the saved settings and drive the latest AlertDialog
 * with the looper drained around each click.
 */
package com.quarinor.mobilecbb.sport.ui;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.quarinor.mobilecbb.sport.R;
import com.quarinor.mobilecbb.sport.ServerTestBase;
import com.quarinor.mobilecbb.sport.config.TraceType;
import com.quarinor.mobilecbb.sport.model.SettingPersonInfo;
import com.quarinor.mobilecbb.sport.model.SettingPersonManager;
import com.quarinor.mobilecbb.sport.orm.model.TraceDataManager;
import com.quarinor.mobilecbb.sport.orm.model.TraceTemp;
import com.quarinor.mobilecbb.sport.service.FxService;
import com.quarinor.mobilecbb.sport.tools.FileUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SettingActivityTest extends ServerTestBase {

    /**
     * Calls getInstance for the context before the static getPersonInfo read, and each assertion
     * calls it again after a click.
     */
    private static SettingPersonInfo saved(Context context) {
        SettingPersonManager.getInstance(context);
        return SettingPersonManager.getPersonInfo();
    }

    /**
     * Drains the looper so the dialog has been shown, clicks the given button of the latest
     * AlertDialog, then drains again so the click's posted work runs.
     */
    private void clickDialog(int button) {
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void switches_areSaved_andTheNotificationFollows_voiceOffDisablesItsRows() {
        signIn(USER_ID);
        Sensor stepCounter = ShadowSensor.newInstance(Sensor.TYPE_STEP_COUNTER);
        shadowOf((SensorManager) context.getSystemService(Context.SENSOR_SERVICE)).addSensor(stepCounter);
        Robolectric.buildService(FxService.class).create();
        shadowOf((SensorManager) context.getSystemService(Context.SENSOR_SERVICE)).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder().setSensor(stepCounter).setValues(new float[]{10}).setTimestamp(1).build());
        // A single reading of 10 is enough for the service to post notification 100, which the
        // step switch should then remove.
        shadowOf(Looper.getMainLooper()).idle();
        NotificationManager notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        assertNotNull(shadowOf(notifications).getNotification(100));
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();

        settings.findViewById(R.id.setting_step).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Tapping the row saves the switch as false and cancels notification 100 once the looper
        // drains.
        assertFalse(saved(context).getSettingSteps());
        assertNull(shadowOf(notifications).getNotification(100));

        settings.findViewById(R.id.setting_voice_choice).performClick();
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
        // Item 1 was picked, but cancelling keeps the saved voice choice at 0, as checked below.
        clickDialog(DialogInterface.BUTTON_NEGATIVE); // the choice is cancelled
        settings.findViewById(R.id.setting_wlan).performClick();
        assertFalse(saved(context).getSettingWlan());
        assertEquals(0, saved(context).getSettingVoiceChoice());

        settings.findViewById(R.id.setting_voice_switch).performClick();
        assertFalse(saved(context).getSettingVoiceSwitch());
        // With voice off, the voice choice row and the remind frequency row are no longer
        // clickable.
        assertFalse(settings.findViewById(R.id.setting_voice_choice).isClickable());
        assertFalse(settings.findViewById(R.id.remind_frequency).isClickable());

        settings.findViewById(R.id.drawer_about).performClick();
        assertEquals(AboutActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void clearCache_warnsThenRemovesTheCacheAndTraces_feedbackIsSent() throws Exception {
        TraceDataManager traces = TraceDataManager.getInstance(context);
        TraceTemp end = new TraceTemp();
        end.totalDistance = 800;
        end.totalConsuming = 300;
        traces.addTraceTemp(end);
        // Saving a walking trace leaves a cache file at the path FileUtils derives from the
        // returned trace number.
        String traceNo = traces.saveNewTrace(30, "2026-12-15 07:00:00", "2026-12-15 07:05:00", TraceType.TYPE_TRACE_WALKING, 900, 0);
        File cached = new File(FileUtils.getCacheFilePath(traceNo));
        assertTrue(cached.isFile());
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();

        settings.findViewById(R.id.setting_clean_cache).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // While the saved trace exists, the dialog's message must be the str_clean_cache_unupload
        // text.
        assertEquals(context.getString(R.string.str_clean_cache_unupload),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
        clickDialog(DialogInterface.BUTTON_POSITIVE);

        // The test polls until the file is gone, then expects no walking history and the size
        // label back at 0.0M.
        await(() -> !cached.exists());
        assertTrue(traces.getTraceHistory(TraceType.TYPE_TRACE_WALKING).isEmpty());
        await(() -> "0.0M".equals(((TextView) settings.findViewById(R.id.setting_cache_size)).getText().toString()));

        settings.findViewById(R.id.drawer_feedback).performClick();
        AlertDialog feedback = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) feedback.findViewById(R.id.custom_edittext)).setText("计步不准");
        feedback.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Submitting the typed text closes the feedback dialog.
        assertFalse(feedback.isShowing());
    }
}
