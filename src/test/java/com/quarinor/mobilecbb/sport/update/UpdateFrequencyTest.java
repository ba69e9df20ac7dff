/*
 * Checks the step upload run by UpdateFrequency and GetHistoryData against a fake server. Steps
 * come from a shadowed hardware step counter that feeds FxService. Uploads are started directly
 * and through the About screen's update flow, and the server's per-day totals and the local
 * backed-up counters are compared with hand-worked deltas. sync() starts an upload and waits until
 * the profile's to-server time reads today's date string. The second test calls ReqSportData once
 * on a stored row and checks the backed-up step, distance and calorie fields.
 */
package com.quarinor.mobilecbb.sport.update;

import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.os.SystemClock;

import com.quarinor.mobilecbb.sport.R;
import com.quarinor.mobilecbb.sport.ServerTestBase;
import com.quarinor.mobilecbb.sport.data.AccessData;
import com.quarinor.mobilecbb.sport.model.PersonManager;
import com.quarinor.mobilecbb.sport.net.GetHistoryData;
import com.quarinor.mobilecbb.sport.orm.model.CalorieInfoValue;
import com.quarinor.mobilecbb.sport.service.FxService;
import com.quarinor.mobilecbb.sport.ui.AboutActivity;
import com.quarinor.mobilecbb.update.sdk.UpdateDialogActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.TreeMap;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class UpdateFrequencyTest extends ServerTestBase {

    /**
     * Returns the first stored calorie row for today's date string; the get(0) fails if no row
     * exists.
     */
    private CalorieInfoValue today(AccessData data) {
        return data.getCalorieInfoValue(AccessData.getdata("yyyy-MM-dd")).get(0);
    }

    private void sync() throws Exception {
        PersonManager.getInstance(context);
        UpdateFrequency.getSportMarkData();
        await(() -> AccessData.getdata("yyyy-MM-dd").equals(PersonManager.getPersonInfo().getToServerTime()));
    }

    private void resetServerTime() {
        PersonManager manager = PersonManager.getInstance(context);
        com.quarinor.mobilecbb.sport.model.PersonInfo info = PersonManager.getPersonInfo();
        // Storing the string "null" makes today's date and the to-server time differ, so the wait
        // in the next sync() only ends after a new upload.
        info.setToServerTime("null");
        manager.updatePersonInfo(info);
    }

    @Test
    public void stepSync_sendsWhatWasCountedSinceTheLastSync_acrossADayChange() throws Exception {
        signIn(USER_ID);
        setProfile(175, 60, 8000);
        AccessData data = new AccessData(context);
        String today = AccessData.getdata("yyyy-MM-dd");
        String yesterday = day(-1);
        // The server already holds 6543 steps for two days ago; the last assertion checks that
        // later uploads leave that day untouched.
        server.sport.steps.computeIfAbsent(USER_ID, k -> new TreeMap<>()).put(day(-2), new double[]{6543, 0, 0});
        Sensor stepCounter = ShadowSensor.newInstance(Sensor.TYPE_STEP_COUNTER);
        ShadowSensorManager sensors = shadowOf((SensorManager) context.getSystemService(Context.SENSOR_SERVICE));
        sensors.addSensor(stepCounter);
        FxService service = Robolectric.buildService(FxService.class).create().get();
        CalorieInfoValue counting = new CalorieInfoValue(context);
        counting.setCreateTime(yesterday);
        service.mCalorieInfoValue = counting; // the service has been counting since yesterday

        // The counter reports cumulative steps since boot, so 5000 is only the baseline and the
        // second reading adds 8000 - 5000 = 3000 to yesterday's row.
        step(sensors, stepCounter, 5000);
        step(sensors, stepCounter, 8000);
        sync();
        assertEquals(3000.0, server.sport.steps.get(USER_ID).get(yesterday)[0], 0);
        // Publishing a newer version makes About's update button open the update dialog. Pressing
        // its second button declines the update, which leaves only the step sync that About
        // starts.
        server.update.publish("com.quarinor.mobilecbb.sport", "5f3c8e21a9d04b7f", 3, "新版本", new byte[2048]);
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        about.findViewById(R.id.update_btn).performClick();
        // The activity is built with the intent About started, so the dialog receives that
        // intent's extras.
        Robolectric.buildActivity(UpdateDialogActivity.class, nextIntent(about, UpdateDialogActivity.class)).setup();
        ShadowDialog.getLatestDialog().findViewById(R.id.fxlib_dialog_button2).performClick();
        await(() -> !GetHistoryData.ismToserver()); // About's sync had nothing new to send

        // 9200 - 8000 = 1200 more steps, still counted on yesterday's row, which brings it to
        // 4200.
        step(sensors, stepCounter, 9200);
        Calendar midnight = Calendar.getInstance();
        // Sets the clock to five seconds past midnight and broadcasts a time tick, so the service
        // moves to a new counting day; the next 11700 - 9200 = 2500 steps land on today's row.
        midnight.set(2026, Calendar.DECEMBER, 17, 0, 0, 5);
        SystemClock.setCurrentTimeMillis(midnight.getTimeInMillis());
        context.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
        shadowOf(Looper.getMainLooper()).idle();
        step(sensors, stepCounter, 11700);
        // The previous sync already recorded today, so without this reset the next sync() would
        // return at once.
        resetServerTime();
        sync();
        assertEquals(4200.0, server.sport.steps.get(USER_ID).get(yesterday)[0], 0);
        assertEquals(2500.0, server.sport.steps.get(USER_ID).get(today)[0], 0);

        step(sensors, stepCounter, 11800);
        resetServerTime();
        UpdateFrequency.getSportMarkData(); // a second chain while this one runs sends nothing twice
        sync();
        // 2500 + 100 = 2600: the 100 steps from the 11800 reading are sent once, even though two
        // chains ran.
        assertEquals(2600.0, server.sport.steps.get(USER_ID).get(today)[0], 0);
        assertEquals(6543.0, server.sport.steps.get(USER_ID).get(day(-2))[0], 0);
        CalorieInfoValue synced = today(data);
        // The local backup counter ends equal to what the server holds for today.
        assertEquals(2600, synced.getFrequencyToBackup());
        // 1.82 / 2600 = 0.0007 per step, which matches the 2000-step row in the next test getting
        // a distance of 1.4.
        assertEquals(1.82, synced.getDayDistance(), 1e-9);
    }

    /**
     * Formats the default-zone date that is offset days from now as yyyy-MM-dd, the same pattern
     * as the rows and server keys use.
     */
    private static String day(int offset) {
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, offset);
        return new SimpleDateFormat("yyyy-MM-dd").format(day.getTime());
    }

    /**
     * Sends one step-counter event whose single value is the cumulative count since boot, to every
     * registered listener.
     */
    private static void step(ShadowSensorManager sensors, Sensor stepCounter, int sinceBoot) {
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(stepCounter).setValues(new float[]{sinceBoot}).setTimestamp(System.nanoTime()).build());
    }

    @Test
    public void sentDelta_addsToTheBackedUpDistanceOnce() throws Exception {
        setProfile(175, 60, 8000);
        AccessData data = new AccessData(context);
        String day = AccessData.getdata("yyyy-MM-dd");
        CalorieInfoValue value = new CalorieInfoValue(context);
        value.setCreateTime(day);
        // A step count of 2000 with 1000 already backed up leaves 1000 steps not yet sent.
        value.setFrequency(2000, true);
        value.setFrequencyToBackup(1000);
        data.getCalorieInfoValueDao().create(value);

        // One record comes back for the single day asked for; afterwards the backed-up step count
        // equals the full 2000.
        assertEquals(1, GetHistoryData.ReqSportData(context, USER_ID, day, day).size());

        CalorieInfoValue backedUp = today(data);
        assertEquals(2000, backedUp.getFrequencyToBackup());
        assertEquals(1.4, backedUp.getDistanceToBackup(), 1e-9);
        assertEquals(59.48, backedUp.getCalorieToBackup(), 1e-9);
    }
}
