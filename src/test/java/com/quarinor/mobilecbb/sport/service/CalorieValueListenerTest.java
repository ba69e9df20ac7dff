/*
 * Feeds fake step-counter events into FxService and checks the daily record it stores through
 * AccessData. Each event carries the running count since boot. The tests expect the first reading
 * to set a baseline, the total to carry over to a new service instance, a drop in the counter to
 * start a new baseline, and a swapped-in record to take the later steps.
 */
package com.quarinor.mobilecbb.sport.service;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import com.quarinor.mobilecbb.sport.ServerTestBase;
import com.quarinor.mobilecbb.sport.data.AccessData;
import com.quarinor.mobilecbb.sport.orm.model.CalorieInfoValue;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class CalorieValueListenerTest extends ServerTestBase {
    private Sensor stepCounter;
    private ShadowSensorManager sensors;

    @Before
    public void addStepCounter() {
        stepCounter = ShadowSensor.newInstance(Sensor.TYPE_STEP_COUNTER);
        sensors = shadowOf((SensorManager) context.getSystemService(Context.SENSOR_SERVICE));
        sensors.addSensor(stepCounter);
        signIn(USER_ID);
        setProfile(175, 60, 8000);
    }

    private void step(int sinceBoot) {
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(stepCounter).setValues(new float[]{sinceBoot}).setTimestamp(System.nanoTime()).build());
    }

    private CalorieInfoValue stored() {
        // Reads the first row for today's date string, so the calling test needs that row to
        // exist.
        return new AccessData(context).getCalorieInfoValue(AccessData.getdata("yyyy-MM-dd")).get(0);
    }

    @Test
    public void sensorEvents_raiseTodaysSteps_andKeepThemAcrossRestarts() {
        ServiceController<FxService> first = Robolectric.buildService(FxService.class).create();
        step(5000);
        step(5100);
        // The first reading only sets the baseline: 5100 minus 5000 gives 100.
        assertEquals(100, first.get().mCalorieInfoValue.getFrequency());
        assertEquals(100, stored().getFrequency());
        assertEquals(0.07, stored().getDistance(), 1e-9);
        assertEquals(0, stored().getToServerBackup());
        first.destroy();

        ServiceController<FxService> second = Robolectric.buildService(FxService.class).create();
        step(5150);
        // The new instance continues from the stored total rather than starting again at zero.
        assertEquals(150, stored().getFrequency());
        second.destroy();

        Robolectric.buildService(FxService.class).create();
        step(30); // the phone restarted: the counter began again
        step(40);
        // 30 is below the last reading, so it becomes the new baseline and only the 10 steps up to
        // 40 are added: 150 plus 10 is 160.
        assertEquals(160, stored().getFrequency());
    }

    @Test
    public void newDay_startsFromZero() {
        FxService service = Robolectric.buildService(FxService.class).create().get();
        step(8000);
        step(8600);
        CalorieInfoValue tomorrow = new CalorieInfoValue(context);
        tomorrow.setCreateTime("2099-01-01");
        // The next 50 steps (8650 minus 8600) go to the swapped-in record, and today's stored row
        // keeps its 600.
        service.mCalorieInfoValue = tomorrow;

        step(8650);

        assertEquals(50, tomorrow.getFrequency());
        assertEquals(600, stored().getFrequency());
    }
}
