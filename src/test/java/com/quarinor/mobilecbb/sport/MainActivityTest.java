/*
 * Robolectric tests of MainActivity's step page against the stub sport server. One test checks
 * that starting the activity uploads today's unsent local steps and shows the combined total. The
 * other checks that the refresh broadcast moves the page to the steps stored for a new day.
 */
package com.quarinor.mobilecbb.sport;

import android.content.Intent;
import android.widget.TextView;

import com.quarinor.mobilecbb.sport.data.AccessData;
import com.quarinor.mobilecbb.sport.model.PersonManager;
import com.quarinor.mobilecbb.sport.orm.model.CalorieInfoValue;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.TimeZone;

import static org.junit.Assert.assertEquals;

public class MainActivityTest extends ServerTestBase {

    @Test
    public void start_syncsTheUnsentDays_andRefreshesTheStepPage() throws Exception {
        signIn(USER_ID);
        knownUser(USER_ID, 175, 60, 8000);
        String today = AccessData.getdata("yyyy-MM-dd");
        // The server already holds 500 as today's first value, so with 1200 unsent locally the
        // synced total should be 1700.
        server.sport.steps.computeIfAbsent(USER_ID, k -> new java.util.TreeMap<>()).put(today, new double[]{500, 14.87, 0.35});
        CalorieInfoValue unsent = new CalorieInfoValue(context);
        unsent.setCreateTime(today);
        unsent.setFrequency(1200, true);
        new AccessData(context).getCalorieInfoValueDao().create(unsent);

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        PersonManager.getInstance(context);
        // The sync counts as done once the person's to-server time equals today.
        await(() -> today.equals(PersonManager.getPersonInfo().getToServerTime()));
        assertEquals(1700.0, server.sport.steps.get(USER_ID).get(today)[0], 0);
        TextView steps = main.findViewById(R.id.home_img_text_1);
        await(() -> "1700".equals(steps.getText().toString()));
    }

    @Test
    public void midnightRefresh_movesTheStepPageToTheNewDay() throws Exception {
        setProfile(175, 60, 8000);
        TimeZone zone = TimeZone.getDefault();
        try {
            // GMT-12 and GMT+14 are 26 hours apart, so the later switch always lands on a later
            // date, one or two days on, whatever the real time.
            TimeZone.setDefault(TimeZone.getTimeZone("GMT-12:00"));
            storeSteps(AccessData.getdata("yyyy-MM-dd"), 4321);
            MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            TextView steps = main.findViewById(R.id.home_img_text_1);
            await(() -> "4321".equals(steps.getText().toString()));

            TimeZone.setDefault(TimeZone.getTimeZone("GMT+14:00")); // the next day has begun
            storeSteps(AccessData.getdata("yyyy-MM-dd"), 25);
            Intent refresh = new Intent("com.quarinor.mobilecbb.sport.Refresh");
            refresh.putExtra("show", false);
            context.sendBroadcast(refresh); // as FxService sends it at 00:00
            await(() -> "25".equals(steps.getText().toString()));
        } finally {
            // Restores the zone so that later tests see the usual date.
            TimeZone.setDefault(zone);
        }
    }

    /**
     * Writes one local CalorieInfoValue row for the given day through the AccessData DAO.
     */
    private void storeSteps(String day, int frequency) throws Exception {
        CalorieInfoValue value = new CalorieInfoValue(context);
        value.setCreateTime(day);
        value.setFrequency(frequency, true);
        new AccessData(context).getCalorieInfoValueDao().create(value);
    }
}
