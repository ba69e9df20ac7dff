/*
 * Drives the status screen, which hosts its bar chart screen as an embedded activity, through the
 * week and year tabs. It then swipes to an earlier year fetched from the test server and taps
 * share; a second test opens the chart screen alone with no entries. Helpers reach the embedded
 * chart through the local activity manager, read a bar's value by x index, copy the signed-in
 * account into the embedded context and synthesise a swipe. The account copy has to come before
 * the swipe, and the share tap acts on whichever chart the swipe left shown.
 */
package com.quarinor.mobilecbb.sport.ui;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RadioGroup;

import com.quarinor.mobilecbb.sport.R;
import com.quarinor.mobilecbb.sport.ServerTestBase;
import com.quarinor.mobilecbb.sport.data.AccessData;
import com.quarinor.mobilecbb.sport.model.PersonInfo;
import com.quarinor.mobilecbb.sport.model.PersonManager;
import com.quarinor.mobilecbb.sport.orm.model.CalorieInfoValue;
import com.quarinor.mobilecbb.sport.view.charting.charts.BarChart;
import com.quarinor.mobilecbb.sport.view.charting.data.BarEntry;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.time.Duration;
import java.util.TreeMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@GraphicsMode(GraphicsMode.Mode.NATIVE) // the share picture is really drawn
public class StatusActivityTest extends ServerTestBase {

    /**
     * Callers look this up again after each tab change or swipe, because the chart screen shown
     * can change.
     */
    private static AnotherBarActivity chartOf(StatusActivity status) {
        return (AnotherBarActivity) status.getLocalActivityManager().getCurrentActivity();
    }

    /**
     * Searches the first data set only and returns -1 when no bar has that x index. No step count
     * in these tests equals -1, so a missing bar fails the comparisons.
     */
    private static float steps(BarChart chart, int index) {
        for (BarEntry entry : chart.getData().getDataSets().get(0).getEntries()) {
            if (entry.getXIndex() == index) {
                return entry.getVal();
            }
        }
        return -1;
    }

    /**
     * Host gap: Robolectric keeps accounts per context, and the chart screen runs embedded in its own context; on a
     * device the account the app signed in with is seen everywhere.
     */
    private static void shareAccount(android.content.Context embedded) {
        android.accounts.AccountManager app = android.accounts.AccountManager.get(org.robolectric.RuntimeEnvironment.getApplication());
        // Takes the first account of the type signIn is expected to have created; if there is
        // none, this index throws.
        android.accounts.Account account = app.getAccountsByType("PhiAccount")[0];
        android.accounts.AccountManager there = android.accounts.AccountManager.get(embedded);
        there.addAccountExplicitly(account, null, null);
        there.setUserData(account, "account_data", app.getUserData(account, "account_data"));
    }

    /**
     * Down at x 20, move to 150, up at 300, all within 20 ms at y 100: a quick left-to-right drag.
     */
    private static void swipeRight(View view) {
        long start = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(start, start, MotionEvent.ACTION_DOWN, 20, 100, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(start, start + 10, MotionEvent.ACTION_MOVE, 150, 100, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(start, start + 20, MotionEvent.ACTION_UP, 300, 100, 0));
    }

    @Test
    public void charts_showTheDays_swipingFetchesAnEarlierYear_shareMakesThePicture() throws Exception {
        signIn(USER_ID);
        PersonManager manager = PersonManager.getInstance(context);
        PersonInfo info = PersonManager.getPersonInfo();
        // Starting the user's history in March 2025 gives the year chart an earlier year to swipe
        // back to.
        info.setFirstTime("2025-03-01");
        manager.updatePersonInfo(info);
        String today = AccessData.getdata("yyyy-MM-dd");
        CalorieInfoValue value = new CalorieInfoValue(context);
        value.setCreateTime(today);
        value.setFrequency(3000, true);
        new AccessData(context).getCalorieInfoValueDao().create(value);
        // The server holds 5000 steps for 15 June 2025. June is index 5 on the zero-based month
        // axis, which the await below reads.
        server.sport.steps.computeIfAbsent(USER_ID, k -> new TreeMap<>()).put("2025-06-15", new double[]{5000, 150, 3.5});

        StatusActivity status = Robolectric.buildActivity(StatusActivity.class).setup().get();
        BarChart week = chartOf(status).findViewById(R.id.chart1);
        assertEquals(7, week.getData().getXVals().size());
        assertTrue(week.getData().getDataSets().get(0).getEntries().stream().anyMatch(e -> e.getVal() == 3000));

        ((RadioGroup) status.findViewById(R.id.tab_group)).check(R.id.year_btn);
        BarChart year = chartOf(status).findViewById(R.id.chart1);
        assertEquals(12, year.getData().getXVals().size());
        // Today's month as a zero-based index: "2026-12-15" gives substring "12" and index 11,
        // where today's 3000 steps should be.
        int month = Integer.parseInt(today.substring(5, 7)) - 1;
        assertEquals(3000, steps(year, month), 0);

        shareAccount(chartOf(status));
        swipeRight(year);
        // Waits for a chart view other than the one swiped, with data loaded, whose June bar holds
        // the server's 5000 steps.
        await(() -> {
            View chart = chartOf(status).findViewById(R.id.chart1);
            return chart != year && ((BarChart) chart).getData() != null && steps((BarChart) chart, 5) == 5000;
        });
        // The fetched year is also kept in local storage, so it is read back from there.
        assertFalse(new AccessData(context).getCalorieInfoServerDownYearValue("2025").isEmpty());

        AnotherBarActivity shown = chartOf(status);
        Thread.sleep(3100); // the share button ignores taps in its first 3 s
        shown.findViewById(R.id.share_btn).performClick();
        Intent[] sheet = new Intent[1];
        await(() -> {
            // Each poll advances the main looper by 200 ms, so the delayed work of the share tap
            // runs between checks.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            sheet[0] = shadowOf(shown).getNextStartedActivity();
            return sheet[0] != null;
        });
        assertEquals(Intent.ACTION_CHOOSER, sheet[0].getAction());
        Intent send = sheet[0].getParcelableExtra(Intent.EXTRA_INTENT);
        // The chooser wraps the send intent, and its stream URI must name a picture already
        // written to disk.
        assertTrue(new File(((android.net.Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath()).isFile());
    }

    @Test
    public void chart_withNoEntries_showsTheEmptyPlaceholder() {
        // One empty inner list: a single data set with no entries, standing for a month with
        // nothing recorded.
        java.util.ArrayList list = new java.util.ArrayList();
        list.add(new java.util.ArrayList<Object>());
        Intent intent = new Intent(context, AnotherBarActivity.class).putExtra("type", StatusActivity.MONTH_FLAG);
        intent.putParcelableArrayListExtra("list", list);

        AnotherBarActivity chart = Robolectric.buildActivity(AnotherBarActivity.class, intent).setup().get();

        assertEquals(View.VISIBLE, chart.findViewById(R.id.isempty).getVisibility());
    }
}
