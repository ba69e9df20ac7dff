/*
 * Exercises the run-tracking screen with simulated GPS fixes under Robolectric. Setup signs in,
 * opens the home screen, runs its service, taps the run button, accepts the weak-signal prompt and
 * lets the countdown finish, so each test starts on a recording run. moveOn feeds the next fix
 * north, holdPause presses the pause wheel until it fills, and clickDialog answers the latest
 * dialog. The tests chain these in a runner's order and check the stored run state, the saved
 * trace, its upload and the screens opened afterwards.
 */
package com.quarinor.mobilecbb.sport.ui;

import android.app.AlertDialog;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.quarinor.mobilecbb.sport.MainActivity;
import com.quarinor.mobilecbb.sport.R;
import com.quarinor.mobilecbb.sport.ServerTestBase;
import com.quarinor.mobilecbb.sport.config.TraceType;
import com.quarinor.mobilecbb.sport.data.AccessData;
import com.quarinor.mobilecbb.sport.orm.model.CalorieInfoValue;
import com.quarinor.mobilecbb.sport.orm.model.TraceDataManager;
import com.quarinor.mobilecbb.sport.orm.model.TraceEntity;
import com.quarinor.mobilecbb.sport.service.FxService;
import com.quarinor.mobilecbb.sport.tools.SPUtils;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class TraceActivityTest extends ServerTestBase {
    /**
     * Kept so the test can pause, resume and destroy this same screen instance.
     */
    private ActivityController<TraceActivity> traceScreen;
    private TraceActivity trace;
    /**
     * Latitude of the last fix; each moveOn raises it by 0.0005 degrees, so the fixes keep an even
     * spacing northwards.
     */
    private double latitude = 39.9000;

    @Before
    public void openTheRunScreen() throws Exception {
        signIn(USER_ID);
        knownUser(USER_ID, 175, 60, 8000);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs the service the home screen asked to start, before the run is begun.
        runStartedService(FxService.class);
        ((android.support.v4.view.ViewPager) main.findViewById(R.id.viewpager)).setCurrentItem(1);
        // Page 1 of the pager holds the run button, and idling the looper lets the page switch
        // finish before the tap.
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.home_run_btn).performClick();
        // No satellite is in view here: the app asks whether to go on with a weak signal.
        AlertDialog weak = (AlertDialog) ShadowDialog.getLatestDialog();
        weak.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The trace screen is built from the intent the home screen started, so it receives the
        // same extras it would on a device.
        traceScreen = Robolectric.buildActivity(TraceActivity.class, nextIntent(main, TraceActivity.class)).setup();
        trace = traceScreen.get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5)); // 3, 2, 1, Go
    }

    /** A fix from the GPS about 56 m further north, then a second of recording. */
    private void moveOn() throws Exception {
        latitude += 0.0005;
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(116.3);
        fix.setTime(System.currentTimeMillis());
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        // 2.1 s of looper time passes before each fix. Afterwards, about 1.1 s of real time passes
        // with the main looper idled every 50 ms, so scheduled work and work posted from other
        // threads both settle.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        long end = System.currentTimeMillis() + 1100;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }

    private String text(int id) {
        return ((TextView) trace.findViewById(id)).getText().toString();
    }

    /** Holds the pause wheel until it fills. */
    private void holdPause() {
        View wheel = trace.findViewById(R.id.wheel_pause);
        long now = SystemClock.uptimeMillis();
        // Only ACTION_DOWN is sent; with no ACTION_UP the wheel stays held while 2 s of looper
        // time passes.
        wheel.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    private void clickDialog(int button) {
        // Idling before the click lets the dialog be shown, and idling after it lets the button's
        // action run.
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void run_isRecorded_pausedResumed_thenSavedUploadedAndShown() throws Exception {
        CalorieInfoValue counted = new CalorieInfoValue(context); // steps counted earlier today
        counted.setCreateTime(AccessData.getdata("yyyy-MM-dd"));
        counted.setFrequency(1200, true);
        new AccessData(context).getCalorieInfoValueDao().create(counted);
        // The read uses a default of 2, so it passes only if 0 is really stored. The pause check
        // below expects 1, and the end check expects 2 but reads with a default of 0, so both
        // values must be stored as well.
        assertEquals(0, (int) SPUtils.get(context, "trace_status", 2));
        for (int i = 0; i < 4; i++) {
            moveOn();
        }
        // Leaving the screen and coming back shows the route and the figures again.
        String distance = text(R.id.text_distance);
        // Pausing and resuming stands for leaving the screen and coming back; the route is
        // expected to be drawn again from what was recorded.
        traceScreen.pause().resume();
        int drawn = 0;
        // Only polyline points are summed, across every line on the map, and together they must
        // cover at least the four fixes.
        for (com.baidu.mapapi.map.OverlayOptions overlay : ((com.baidu.mapapi.map.MapView) trace.findViewById(R.id.map_trace)).getMap().getOverlays()) {
            drawn += overlay instanceof com.baidu.mapapi.map.PolylineOptions ? ((com.baidu.mapapi.map.PolylineOptions) overlay).points.size() : 0;
        }
        assertTrue(drawn >= 4);
        assertEquals(distance, text(R.id.text_distance));
        assertNotEquals("0.0", text(R.id.text_distance));
        assertFalse(text(R.id.text_consuming).equals("00:00:00"));
        assertFalse(text(R.id.text_calorie).isEmpty());
        // The speech engine is ready (Robolectric has none): what was said while it started is spoken.
        ShadowTextToSpeech voice = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
        // Reporting success to the listener by hand stands for the engine finishing its start. The
        // begin phrase queued during the countdown must then appear in the spoken list.
        voice.getOnInitListener().onInit(android.speech.tts.TextToSpeech.SUCCESS);
        assertTrue(voice.getSpokenTextList().contains(context.getString(R.string.str_trace_speek_begin)));

        holdPause();
        assertEquals(1, (int) SPUtils.get(context, "trace_status", 2));
        assertEquals(View.VISIBLE, trace.findViewById(R.id.text_continue).getVisibility());
        // Continue returns the run from paused to recording, and one more fix follows, so five
        // fixes are recorded in all.
        trace.findViewById(R.id.text_continue).performClick();
        assertEquals(0, (int) SPUtils.get(context, "trace_status", 2));
        moveOn();

        holdPause();
        trace.findViewById(R.id.text_stop).performClick();
        clickDialog(DialogInterface.BUTTON_POSITIVE);

        Intent[] opened = new Intent[2];
        // The two screens may be started from the application or from the trace screen, and in
        // either order. Each poll checks both sources, puts the first intent found in slot 0 and
        // the second in slot 1, and stops when both are filled.
        await(() -> {
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next == null) {
                next = shadowOf(trace).getNextStartedActivity();
            }
            if (next != null) {
                opened[opened[0] == null ? 0 : 1] = next;
            }
            return opened[1] != null;
        });
        // Because the order is unknown, the detail intent is picked by component class name and
        // the other intent is taken as the history.
        Intent detail = TraceDetailActivity.class.getName().equals(opened[0].getComponent().getClassName()) ? opened[0] : opened[1];
        Intent history = detail == opened[0] ? opened[1] : opened[0];
        assertEquals(TraceDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(TraceHistoryActivity.class.getName(), history.getComponent().getClassName());
        List<TraceEntity> runs = TraceDataManager.getInstance(context).getTraceHistory(TraceType.TYPE_TRACE_RUNNING);
        assertEquals(1, runs.size());
        assertTrue(runs.get(0).distance >= 100);
        assertEquals(runs.get(0).traceNo, detail.getStringExtra("trace_no"));
        // The upload happens in the background, so the test waits for the stored entity to be
        // marked uploaded before it checks the test server.
        await(() -> TraceDataManager.getInstance(context).getTraceEntity(runs.get(0).traceNo).isUpload == 1);
        assertTrue(server.sport.traces.get(USER_ID).containsKey(runs.get(0).traceNo));
        assertEquals(2, (int) SPUtils.get(context, "trace_status", 0));
        // The run is added to the day's record, and the lock screen is back once the screen is gone.
        CalorieInfoValue day = new AccessData(context).getCalorieInfoValue(AccessData.getdata("yyyy-MM-dd")).get(0);
        assertTrue(day.getDistanceTrace() >= 100);
        traceScreen.destroy();
        // Destroying the screen must enable the keyguard again, and that state is read through a
        // new lock from the keyguard manager's shadow.
        assertTrue(shadowOf(((KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE)).newKeyguardLock("check")).isEnabled());

        // Reuses the captured detail intent; a confirmed delete must finish the screen and show
        // the success toast.
        TraceDetailActivity shown = Robolectric.buildActivity(TraceDetailActivity.class, detail).setup().get();
        shown.findViewById(R.id.btn_delete).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(shown::isFinishing);
        assertEquals(context.getString(R.string.str_toast_del_run_success), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shortRun_asksAndIsDropped() throws Exception {
        // A single fix, about 56 m, then pause, stop and confirm; the run must be dropped rather
        // than saved, and the temporary points cleared.
        moveOn();
        holdPause();
        trace.findViewById(R.id.text_stop).performClick();
        clickDialog(DialogInterface.BUTTON_POSITIVE);

        assertTrue(trace.isFinishing());
        assertTrue(TraceDataManager.getInstance(context).getTraceHistory(TraceType.TYPE_TRACE_RUNNING).isEmpty());
        assertTrue(TraceDataManager.getInstance(context).getTemps().isEmpty());
    }
}
