/*
 * Runs FxService under Robolectric. A shadow step counter feeds it steps, and its notification
 * with id 100 is inflated and read. Minute ticks at chosen hours drive the day rollover and the
 * hourly sync, and plain broadcasts drive trace recording and the other receivers. Shared setup
 * signs a user in, sets the profile values 175, 60 and 8000, and collects every Refresh broadcast
 * in refreshes. Each helper drains or steps the main looper so that work the service posted has
 * run before the asserts.
 */
package com.quarinor.mobilecbb.sport.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.quarinor.mobilecbb.sport.R;
import com.quarinor.mobilecbb.sport.ServerTestBase;
import com.quarinor.mobilecbb.sport.config.TraceType;
import com.quarinor.mobilecbb.sport.data.AccessData;
import com.quarinor.mobilecbb.sport.model.SettingPersonInfo;
import com.quarinor.mobilecbb.sport.model.SettingPersonManager;
import com.quarinor.mobilecbb.sport.orm.model.CalorieInfoValue;
import com.quarinor.mobilecbb.sport.orm.model.TraceDataManager;
import com.quarinor.mobilecbb.sport.orm.model.TraceTemp;
import com.quarinor.mobilecbb.sport.tools.SPUtils;
import com.quarinor.mobilecbb.sport.ui.SettingActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowSensorManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class FxServiceTest extends ServerTestBase {
    private Sensor stepCounter;
    private ShadowSensorManager sensors;
    private NotificationManager notifications;
    /**
     * Holds every Refresh broadcast received since setup or since the last clear, in arrival
     * order.
     */
    private final List<Intent> refreshes = new ArrayList<>();

    @Before
    public void setUpService() {
        stepCounter = ShadowSensor.newInstance(Sensor.TYPE_STEP_COUNTER);
        sensors = shadowOf((SensorManager) context.getSystemService(Context.SENSOR_SERVICE));
        sensors.addSensor(stepCounter);
        notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        signIn(USER_ID);
        setProfile(175, 60, 8000);
        // The receiver is registered before any test builds the service, so no Refresh the service
        // sends is missed.
        context.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                refreshes.add(intent);
            }
        }, new IntentFilter("com.quarinor.mobilecbb.sport.Refresh"));
    }

    private void step(int sinceBoot) {
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(stepCounter).setValues(new float[]{sinceBoot}).setTimestamp(System.nanoTime()).build());
        // Idling the main looper lets any work the service posted there run before the caller
        // asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The step notification as the status bar shows it. */
    private View notificationView() {
        // Id 100 is the step notification. Inflating its RemoteViews into a throwaway FrameLayout
        // gives real views whose text can be read. When nothing is posted under that id, the
        // method returns null.
        Notification notification = shadowOf(notifications).getNotification(100);
        return notification == null ? null : notification.contentView.apply(context, new FrameLayout(context));
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** The system's minute tick at that hour, handled alone (what it sends on is left queued). */
    private static void tick(int dayOfMonth, int hour) {
        Calendar at = Calendar.getInstance();
        // Minute 0 and second 5 place the tick just after the full hour of the given day.
        at.set(2026, Calendar.DECEMBER, dayOfMonth, hour, 0, 5);
        SystemClock.setCurrentTimeMillis(at.getTimeInMillis());
        org.robolectric.RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
        shadowOf(Looper.getMainLooper()).runOneTask();
    }

    @Test
    public void countedSteps_showInTheNotification_whichTheSettingRemoves() {
        Robolectric.buildService(FxService.class).create();
        step(5000);
        step(5300);

        View shown = notificationView();
        // 300 steps are counted from the 5000 baseline, and the target line shows what is left:
        // 8000 minus 300 gives 7700.
        assertEquals(context.getString(R.string.notification_day_step, "300"), text(shown, R.id.notify_day_step));
        assertEquals(context.getString(R.string.notification_day_target_step, "7700"), text(shown, R.id.notify_day_target_step));
        step(13400);
        // 13400 minus 5000 is 8400, which is past the 8000 target, so the target line switches to
        // the completed text.
        assertEquals(context.getString(R.string.notification_day_target_step_complete), text(notificationView(), R.id.notify_day_target_step));

        notificationView().findViewById(R.id.notify_setting_icon).performClick();
        assertEquals(SettingActivity.class.getName(),
                shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());

        SettingPersonManager settings = SettingPersonManager.getInstance(context);
        SettingPersonInfo info = SettingPersonManager.getPersonInfo();
        info.setSettingSteps(false);
        settings.updatePersonInfo(info);
        // After saving the switch off, the test sends this broadcast so the service drops
        // notification 100.
        context.sendBroadcast(new Intent("com.quarinor.mobilecbb.sport.SettingNotification"));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(notificationView());
    }

    @Test
    public void midnight_startsANewDay_showingZero_andRefreshesTheHomePage() {
        FxService service = Robolectric.buildService(FxService.class).create().get();
        step(5000);
        step(5300);
        refreshes.clear();

        // Hour 0 is the rollover, and handling the tick alone must already show zero steps.
        tick(17, 0);

        assertEquals(context.getString(R.string.notification_day_step, "0"), text(notificationView(), R.id.notify_day_step));
        // The tick left the Refresh broadcast queued, so the looper is drained first. The show
        // extra must be false, because the default passed in is true.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(refreshes.isEmpty());
        assertFalse(refreshes.get(refreshes.size() - 1).getBooleanExtra("show", true));
        assertTrue(service.mCalorieInfoValue != null);
    }

    @Test
    public void fullHour_syncsSteps_uploadsTraces_andChecksForUpdatesOncePerOddDay() throws Exception {
        knownUser(USER_ID, 175, 60, 8000);
        server.update.publish("com.quarinor.mobilecbb.sport", "5f3c8e21a9d04b7f", 9, "新版本", new byte[1024]);
        String today = AccessData.getdata("yyyy-MM-dd");
        CalorieInfoValue unsent = new CalorieInfoValue(context);
        unsent.setCreateTime(today);
        // Stores a row for today with 900 steps, which the hourly sync is expected to send to the
        // fake server.
        unsent.setFrequency(900, true);
        new AccessData(context).getCalorieInfoValueDao().create(unsent);
        TraceDataManager traces = TraceDataManager.getInstance(context);
        TraceTemp end = new TraceTemp();
        end.latitude = 39.9;
        end.longitude = 116.3;
        end.totalConsuming = 600;
        end.totalDistance = 1500;
        traces.addTraceTemp(end);
        // Saves one running trace that is not yet uploaded, so getNUploadEntity lists it until the
        // sync empties it.
        traces.saveNewTrace(60, today + " 07:00:00", today + " 07:10:00", TraceType.TYPE_TRACE_RUNNING, 1200, 0);
        Robolectric.buildService(FxService.class).create();

        tick(17, 9);

        // The test polls the fake server until today's entry arrives, and its first value must be
        // the 900 stored above.
        await(() -> server.sport.steps.containsKey(USER_ID) && server.sport.steps.get(USER_ID).containsKey(today));
        assertEquals(900.0, server.sport.steps.get(USER_ID).get(today)[0], 0);
        await(() -> traces.getNUploadEntity().isEmpty());
        // The test waits for notification 10010 to be posted, then expects exactly one update
        // check on the server.
        await(() -> shadowOf(notifications).getNotification(10010) != null);
        assertEquals(1, server.update.checks);

        tick(17, 10);
        // Waits until the work queued by the 10 o'clock tick has drained, with the count still at
        // one, before moving to the next day.
        await(() -> server.update.checks == 1 && shadowOf(Looper.getMainLooper()).isIdle());
        tick(18, 11);
        // Neither a second full hour on the 17th nor a full hour on the 18th adds a check.
        assertEquals(1, server.update.checks);
    }

    private static void trace(String action) {
        // Trace actions are plain broadcasts whose action ends in PREPARE, START or STOP. Draining
        // the looper lets the service handle each one before the next is sent.
        Intent intent = new Intent("com.quarinor.mobilecbb.sport.ACTION_TRACE_" + action);
        org.robolectric.RuntimeEnvironment.getApplication().sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void trace_preparedTwiceLeavesOneLocationClient_destroyLetsTheWakeLockGo() {
        LocationManager location = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        org.robolectric.android.controller.ServiceController<FxService> service = Robolectric.buildService(FxService.class).create();
        trace("PREPARE");
        // Preparing twice and then stopping must leave no location listener registered, so the
        // second prepare does not leave the first client behind.
        trace("PREPARE");
        trace("START");
        trace("STOP");
        assertTrue(shadowOf(location).getLocationUpdateListeners().isEmpty());

        trace("PREPARE");
        trace("START");
        // A running trace holds the latest wake lock. Destroying the service must release it and
        // remove every location listener.
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
        service.destroy();
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
        assertTrue(shadowOf(location).getLocationUpdateListeners().isEmpty());
    }

    @Test
    public void receivers_unlockStartsTheService_timeSetRefreshes_callMarksBusy() {
        context.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedService();
        // The service that unlocking the screen starts is identified here by its action string.
        assertEquals("com.quarinor.mobilecbb.sport.service.FxService", started.getAction());

        refreshes.clear();
        context.sendBroadcast(new Intent(Intent.ACTION_TIME_CHANGED));
        shadowOf(Looper.getMainLooper()).idle();
        // TIME_CHANGED must produce exactly one Refresh, and the list was cleared first so only
        // this broadcast counts.
        assertEquals(1, refreshes.size());

        Robolectric.buildService(FxService.class).create();
        // With the service running, a ringing call stores phone_is_busy as true through SPUtils.
        shadowOf((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE))
                .setCallState(TelephonyManager.CALL_STATE_RINGING, "10086");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue((Boolean) SPUtils.get(context, "phone_is_busy", false));
    }
}
