/*
 * Checks the day-step rows that AccessData stores and reads back, and how a CalorieInfoValue works
 * out distance and calories from its step counts and the stored profile.
 */
package com.quarinor.mobilecbb.sport.data;

import com.quarinor.mobilecbb.sport.SportTestBase;
import com.quarinor.mobilecbb.sport.orm.model.CalorieInfoValue;

import org.junit.Test;

import java.util.List;

import static org.junit.Assert.assertEquals;

public class AccessDataTest extends SportTestBase {

    @Test
    public void daySteps_storedAndReadBack_withDistanceAndCaloriesFromProfile() throws Exception {
        setProfile(175, 60, 8000); // step length 70 cm
        AccessData data = new AccessData(context);
        String today = AccessData.getdata("yyyy-MM-dd");

        CalorieInfoValue value = new CalorieInfoValue(context);
        value.setCreateTime(today);
        value.setFrequency(1000, true);
        data.getCalorieInfoValueDao().create(value);

        List<CalorieInfoValue> rows = data.getCalorieInfoValue(today);
        assertEquals(1, rows.size());
        CalorieInfoValue stored = rows.get(0);
        // The one row for today comes back with its 1000 steps.
        assertEquals(1000, stored.getFrequency());
        // 60 kg x 0.708 x 70 cm / 100000 per step
        assertEquals(29.74, stored.getCalorie(), 1e-9);
        // 1000 steps at 70 cm each is 0.7 km.
        assertEquals(0.7, stored.getDistance(), 1e-9);
        assertEquals(0.7, stored.getDayDistance(), 1e-9);
        // With no backed-up or trace steps set, the day totals equal the row's own values. The
        // calorie figure is 60 × 0.708 × 70 / 100000 = 0.029736 per step, so 29.736 for 1000
        // steps, read back as 29.74.
        assertEquals(29.74, stored.getDayCalorie(), 1e-9);
    }

    @Test
    public void dayDistance_addsBackedUpTraceAndUncountedSteps() {
        setProfile(175, 60, 8000);
        CalorieInfoValue value = new CalorieInfoValue(context);
        value.setFrequency(5000, true);
        // Of the 5000 steps, 3000 are backed up and 1500 belong to the trace.
        value.setFrequencyToBackup(3000);
        value.setFrequencyTrace(1500);
        value.setDistanceTrace(1.2);
        // 3000 backed-up steps (2.1 km) + the trace's 1.2 km + 500 steps counted in neither (0.35 km)
        assertEquals(3.65, value.getDayDistance(), 1e-9);
    }
}
