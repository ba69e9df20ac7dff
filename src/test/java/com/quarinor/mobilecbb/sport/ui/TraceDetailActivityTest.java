/*
 * Tests the run detail screen against runs written straight into local storage by recordRun. Each
 * run is seven points along a line north, with one lost fix, two stage nodes and steps split over
 * midnight. open starts the screen the way a list screen would and lets it load. The tests then
 * check the map, figures and stage pages, share from a first screen and from a re-created one,
 * delete locally and on the test server, and leave a screen before its route arrives. overlays
 * filters the map's overlay options by class so that lines and markers can be counted.
 */
package com.quarinor.mobilecbb.sport.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.PolylineOptions;
import com.quarinor.mobilecbb.sport.R;
import com.quarinor.mobilecbb.sport.ServerTestBase;
import com.quarinor.mobilecbb.sport.config.TraceType;
import com.quarinor.mobilecbb.sport.net.DataFetcher;
import com.quarinor.mobilecbb.sport.orm.model.TraceDataManager;
import com.quarinor.mobilecbb.sport.orm.model.TraceTemp;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class TraceDetailActivityTest extends ServerTestBase {

    /** A 2.5 km run over midnight: 3000 steps before, 200 after; the fix right after the first is lost. */
    private String recordRun(TraceDataManager manager) {
        return recordRun(manager, 0.3f);
    }

    private String recordRun(TraceDataManager manager, float secondsPerMetre) {
        // Clears earlier temporary points so that each saved run is built from its own seven only.
        manager.clearTemp();
        float[] metres = {0, 200, 500, 1000, 1500, 2000, 2500};
        for (int i = 0; i < metres.length; i++) {
            TraceTemp temp = new TraceTemp();
            // Index 1, at 200 m, gets -1 coordinates and stands for the lost fix. Latitude grows
            // by metres / 111000 degrees, so the 2500 m point is about 0.0225 degrees north of the
            // start.
            temp.latitude = i == 1 ? -1 : 39.9 + metres[i] / 111000;
            temp.longitude = i == 1 ? -1 : 116.3;
            // Elapsed time scales with distance: at 0.3 s a metre, 2500 m gives 750 s; with 0,
            // every point has zero elapsed time.
            temp.totalConsuming = (long) (metres[i] * secondsPerMetre);
            temp.totalDistance = metres[i];
            // The nodes at 1000 and 2000 m cut the 2500 m into three parts, the row count the
            // stage list is checked for.
            temp.isStageNode = metres[i] == 1000 || metres[i] == 2000;
            manager.addTraceTemp(temp);
        }
        // 150 is the calorie figure, and 3000 and 200 are the steps before and after midnight,
        // shown together as 3200. The returned trace number names the saved run.
        return manager.saveNewTrace(150, "2026-12-15 23:50:00", "2026-12-16 00:03:00", TraceType.TYPE_TRACE_RUNNING, 3000, 200);
    }

    private TraceDetailActivity open(String traceNo) throws Exception {
        android.app.Activity list = Robolectric.buildActivity(android.app.Activity.class).setup().get();
        TraceDetailActivity.startActivity(list, traceNo, TraceType.TYPE_TRACE_RUNNING);
        TraceDetailActivity detail = next(list, TraceDetailActivity.class);
        // One second of looper time lets the pages load the route.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return detail;
    }

    private static <T> List<T> overlays(MapView map, Class<T> type) {
        List<T> found = new ArrayList<>();
        for (OverlayOptions options : map.getMap().getOverlays()) {
            if (type.isInstance(options)) {
                found.add(type.cast(options));
            }
        }
        return found;
    }

    @Test
    public void pages_showTheWholeRouteTheFiguresAndTheStages() throws Exception {
        signIn(USER_ID);
        String traceNo = recordRun(TraceDataManager.getInstance(context));
        TraceDetailActivity detail = open(traceNo);
        List<Fragment> pages = detail.getSupportFragmentManager().getFragments();

        MapView map = pages.get(0).getView().findViewById(R.id.bmapView);
        int drawn = 0;
        boolean dashedJoin = false;
        for (PolylineOptions line : overlays(map, PolylineOptions.class)) {
            // Dotted lines are counted apart: they join the route across the lost fix and add no
            // points to the total.
            drawn += line.dottedLine ? 0 : line.points.size();
            dashedJoin |= line.dottedLine;
        }
        assertEquals(5, drawn); // every valid fix after the gap, the last one included
        assertTrue(dashedJoin);
        List<MarkerOptions> markers = overlays(map, MarkerOptions.class);
        // Two markers mark the start and the end; the second is checked at the last point, 2500 m
        // north.
        assertEquals(2, markers.size());
        assertEquals(39.9 + 2500 / 111000.0, markers.get(1).position.latitude, 1e-9);
        pages.get(0).getView().findViewById(R.id.btn_marker).performClick();
        // The marker button adds two markers, as many as the stage nodes recorded.
        assertEquals(2 + 2, overlays(map, MarkerOptions.class).size());

        android.view.View info = pages.get(1).getView();
        assertEquals("2.5", ((TextView) info.findViewById(R.id.text_distance)).getText().toString());
        assertEquals("3200", ((TextView) info.findViewById(R.id.text_value_step)).getText().toString());
        assertEquals("150.0", ((TextView) info.findViewById(R.id.text_value_calorie)).getText().toString());

        ListView stages = pages.get(2).getView().findViewById(R.id.list_stage);
        assertEquals(3, stages.getAdapter().getCount());
    }

    private void assertShared(TraceDetailActivity detail) throws Exception {
        Thread.sleep(4100); // the share button ignores taps in its first 4 s
        detail.findViewById(R.id.btn_share).performClick();
        Intent[] sheet = new Intent[1];
        // Each round advances the looper by 500 ms until the share tap has started an activity,
        // which must be a chooser around a send intent whose stream names an existing file.
        await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            sheet[0] = shadowOf(detail).getNextStartedActivity();
            return sheet[0] != null;
        });
        assertEquals(Intent.ACTION_CHOOSER, sheet[0].getAction());
        Intent send = sheet[0].getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(new File(((android.net.Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath()).isFile());
    }

    @Test
    public void stagesWithoutTimes_areListed_leavingBeforeTheRouteLoads_isQuiet() throws Exception {
        signIn(USER_ID);
        TraceDataManager manager = TraceDataManager.getInstance(context);
        TraceDetailActivity detail = open(recordRun(manager, 0));
        ListView stages = detail.getSupportFragmentManager().getFragments().get(2).getView().findViewById(R.id.list_stage);
        // Building the first row's view covers a stage whose times are all zero.
        stages.getAdapter().getView(0, null, stages);

        // The route is neither here nor on the server: the page asks the server, and is left before the answer.
        String traceNo = recordRun(manager);
        // Deleting the cached route file leaves the screen nothing local to draw, so it has to ask
        // the server, which holds no copy of this run.
        assertTrue(new File(com.quarinor.mobilecbb.sport.tools.FileUtils.getCacheFilePath(traceNo)).delete());
        android.app.Activity list = Robolectric.buildActivity(android.app.Activity.class).setup().get();
        TraceDetailActivity.startActivity(list, traceNo, TraceType.TYPE_TRACE_RUNNING);
        ActivityController<TraceDetailActivity> left = Robolectric.buildActivity(TraceDetailActivity.class, nextIntent(list, TraceDetailActivity.class)).setup();
        // The screen is left right after creation, so the answer arrives after destroy. The loop
        // keeps the looper running for 2 s of real time so that late callbacks run, and the test
        // passes only if none of them throws.
        left.pause().stop().destroy();
        long end = System.currentTimeMillis() + 2000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
            Thread.sleep(50);
        }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // the share picture is really drawn (legacy drawing fails at its edges)
    public void delete_removesTheTraceHereAndOnTheServer_shareOpensTheShareSheet() throws Exception {
        signIn(USER_ID);
        TraceDataManager manager = TraceDataManager.getInstance(context);
        String traceNo = recordRun(manager);
        // Uploading first, and waiting until the entity is marked as uploaded, puts the run on the
        // test server so that deletion can be checked there too.
        DataFetcher.getInstance().uploadTrace(context);
        await(() -> manager.getTraceEntity(traceNo).isUpload == 1);
        TraceDetailActivity detail = open(traceNo);

        assertShared(detail);

        // Made again (as after a rotation), the screen shares from the pages it shows; a header picture that does
        // not decode leaves the default one.
        ActivityController<TraceDetailActivity> again = Robolectric.buildActivity(TraceDetailActivity.class, detail.getIntent()).setup();
        again.recreate();
        detail = again.get();
        File header = new File(com.quarinor.mobilecbb.sport.tools.FileUtils.getSDPath() + "/QuariNorSport/cache/image/" + USER_ID + "/header.jpg");
        header.getParentFile().mkdirs();
        // Text bytes at the user's header picture path, so decoding the picture fails.
        java.nio.file.Files.write(header.toPath(), "no picture".getBytes("UTF-8"));
        // Switching to the info tab changes the page the second share picture is drawn from.
        detail.findViewById(R.id.text_tab_info).performClick();
        assertShared(detail);

        detail.findViewById(R.id.btn_delete).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Deletion finishes in the background; the test waits until the local entity is gone
        // before it checks the server.
        await(() -> manager.getTraceEntity(traceNo) == null);
        assertTrue(!server.sport.traces.get(USER_ID).containsKey(traceNo));
        assertNull(manager.getTraceEntity(traceNo));
    }
}
