/*
 * Tests the run history list and the month tip of its fast scroller. The list is fed runs held on
 * the test server plus one run saved locally and not yet uploaded. serverRun puts a run into the
 * server's per-user map keyed by its trace number, and drag sends a vertical touch sequence. The
 * first test checks ordering, month totals, upload on pull-to-refresh, loading older runs from the
 * footer and opening a row's detail.
 */
package com.quarinor.mobilecbb.sport.ui;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.quarinor.mobilecbb.sport.R;
import com.quarinor.mobilecbb.sport.ServerTestBase;
import com.quarinor.mobilecbb.sport.config.TraceType;
import com.quarinor.mobilecbb.sport.orm.model.TraceDataManager;
import com.quarinor.mobilecbb.sport.orm.model.TraceEntity;
import com.quarinor.mobilecbb.sport.orm.model.TraceTemp;
import com.quarinor.mobilecbb.sport.view.FastScrollView;
import com.quarinor.mobilecbb.sport.view.XListView;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.LinkedHashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class TraceHistoryActivityTest extends ServerTestBase {

    /** A run the server already holds. */
    private void serverRun(String start, float metres) {
        JsonObject run = new JsonObject();
        // The trace number is built from the start time, so two runs with the same start replace
        // each other in the map.
        run.addProperty("traceNo", "run-" + start);
        run.addProperty("userId", USER_ID);
        run.addProperty("type", TraceType.TYPE_TRACE_RUNNING);
        run.addProperty("startTime", start);
        run.addProperty("endTime", start);
        run.addProperty("consuming", 600);
        run.addProperty("distance", metres);
        run.addProperty("isUpload", 1);
        server.sport.traces.computeIfAbsent(USER_ID, k -> new LinkedHashMap<>()).put("run-" + start, run);
    }

    private static void drag(View view, float from, float to) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 50, from, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, 50, to, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, 50, to, 0));
    }

    @Test
    public void history_newestFirst_byMonth_refreshUploads_loadMoreFetchesOlder_rowOpensDetail() throws Exception {
        signIn(USER_ID);
        for (int day = 1; day <= 12; day++) {
            // 12 December runs of 1000 m plus 10 November runs of 500 m: 22 runs on the server.
            serverRun(String.format("2026-12-%02d 07:00:00", day), 1000);
        }
        for (int day = 1; day <= 10; day++) {
            serverRun(String.format("2026-11-%02d 07:00:00", day), 500);
        }
        TraceDataManager manager = TraceDataManager.getInstance(context);
        TraceTemp end = new TraceTemp();
        end.latitude = 39.9;
        end.longitude = 116.3;
        end.totalConsuming = 900;
        end.totalDistance = 2000;
        manager.addTraceTemp(end);
        // The local run starts on 15 December, after every server run, so it must sort newest; it
        // has not been uploaded yet.
        String unsent = manager.saveNewTrace(80, "2026-12-15 18:00:00", "2026-12-15 18:15:00", TraceType.TYPE_TRACE_RUNNING, 2500, 0);

        android.app.Activity home = Robolectric.buildActivity(android.app.Activity.class).setup().get();
        TraceHistoryActivity.startActivity(home, TraceType.TYPE_TRACE_RUNNING);
        TraceHistoryActivity history = next(home, TraceHistoryActivity.class);
        XListView list = history.findViewById(R.id.listview);
        ListAdapter adapter = list.getAdapter();
        // The first load need not hold every run; 20 rows are enough for the checks that follow.
        await(() -> adapter.getCount() >= 20);

        // Position 0 is not a run: item 1 is the local run and item 2 the latest server run.
        TraceEntity newest = (TraceEntity) adapter.getItem(1);
        assertEquals("2026-12-15 18:00:00", newest.startTime);
        assertEquals("2026-12-12 07:00:00", ((TraceEntity) adapter.getItem(2)).startTime);
        View december = adapter.getView(1, null, list);
        // December's total is 12 × 1000 m from the server plus the local 2000 m, 14000 m in all,
        // shown as 14.0.
        assertEquals(context.getString(R.string.str_trace_distance, "14.0"),
                ((TextView) december.findViewById(R.id.text_total_distance)).getText().toString());
        // The not-uploaded mark is expected on this row because the month holds the unsent local
        // run.
        assertEquals(View.VISIBLE, december.findViewById(R.id.text_unupload).getVisibility());

        // A downward drag from y 10 to 400 pulls the list to refresh, and the refresh is expected
        // to upload the local run.
        drag(list, 10, 400);
        await(() -> manager.getTraceEntity(unsent).isUpload == 1);
        assertTrue(server.sport.traces.get(USER_ID).containsKey(unsent));

        list.setSelection(adapter.getCount() - 1);
        shadowOf(Looper.getMainLooper()).idle();
        list.findViewById(R.id.xlistview_footer_content).performClick();
        // 23 runs in all, 22 from the server and one local; the count expected is two more than
        // that, and the oldest run, 1 November, sits at position 23.
        await(() -> adapter.getCount() == 23 + 2);
        assertEquals("2026-11-01 07:00:00", ((TraceEntity) adapter.getItem(23)).startTime);

        adapter.getView(1, null, list).findViewById(R.id.layout_item).performClick();
        assertEquals(unsent, nextIntent(history, TraceDetailActivity.class).getStringExtra("trace_no"));
    }

    @Test
    public void fastScrollTip_followsTheMonth_aTapLeavesItWhereTheListPutIt() throws Exception {
        signIn(USER_ID);
        android.app.Activity home = Robolectric.buildActivity(android.app.Activity.class).setup().get();
        TraceHistoryActivity.startActivity(home, TraceType.TYPE_TRACE_RUNNING);
        TraceHistoryActivity history = next(home, TraceHistoryActivity.class);
        shadowOf(Looper.getMainLooper()).idle();
        FastScrollView fast = history.findViewById(R.id.btn_fast);

        fast.setText("2026-12-05 07:00:00");
        // Two texts in a row: the month label must follow the last one set.
        fast.setText("2026-11-05 07:00:00");
        assertEquals("11月", ((TextView) fast.findViewById(R.id.text_month)).getText().toString());

        // Halfway along its track, the tip's top edge must lie below the top of its parent.
        fast.setPosition(0.5f);
        int top = fast.getTop();
        assertTrue(top > 0);
        View handle = fast.findViewById(R.id.touch_container);
        long now = SystemClock.uptimeMillis();
        // Down and up at the same point with no move is a tap, and the tip must stay where the
        // list put it.
        handle.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        handle.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 5, 5, 0));
        assertEquals(top, fast.getTop());
    }
}
