package com.quarinor.mobilecbb.sport.update;

import com.quarinor.mobilecbb.sport.ServerTestBase;
import com.quarinor.mobilecbb.sport.data.AccessData;
import com.quarinor.mobilecbb.sport.model.PersonManager;
import com.quarinor.mobilecbb.sport.net.GetHistoryData;
import com.quarinor.mobilecbb.sport.orm.model.CalorieInfoValue;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class UpdateFrequencyTest extends ServerTestBase {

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
        info.setToServerTime("null");
        manager.updatePersonInfo(info);
    }

    @Test
    public void stepSync_sendsUnsentDays_andTakesTheServersTotals() throws Exception {
        signIn(USER_ID);
        setProfile(175, 60, 8000);
        AccessData data = new AccessData(context);
        String day = AccessData.getdata("yyyy-MM-dd");
        CalorieInfoValue value = new CalorieInfoValue(context);
        value.setCreateTime(day);
        value.setFrequency(1000, true);
        data.getCalorieInfoValueDao().create(value);

        sync();

        assertEquals(1000.0, server.sport.steps.get(USER_ID).get(day)[0], 0);
        CalorieInfoValue synced = today(data);
        assertEquals(1000, synced.getFrequencyToBackup());
        assertEquals(1, synced.getToServerBackup());
        assertEquals(0.7, synced.getDayDistance(), 1e-9);

        resetServerTime();
        sync();

        assertEquals(1000.0, server.sport.steps.get(USER_ID).get(day)[0], 0);
        assertEquals(1000, today(data).getFrequency());
    }

    @Test
    public void sentDelta_addsToTheBackedUpDistanceOnce() throws Exception {
        setProfile(175, 60, 8000);
        AccessData data = new AccessData(context);
        String day = AccessData.getdata("yyyy-MM-dd");
        CalorieInfoValue value = new CalorieInfoValue(context);
        value.setCreateTime(day);
        value.setFrequency(2000, true);
        value.setFrequencyToBackup(1000);
        data.getCalorieInfoValueDao().create(value);

        assertEquals(1, GetHistoryData.ReqSportData(context, USER_ID, day, day).size());

        CalorieInfoValue backedUp = today(data);
        assertEquals(2000, backedUp.getFrequencyToBackup());
        assertEquals(1.4, backedUp.getDistanceToBackup(), 1e-9);
        assertEquals(59.48, backedUp.getCalorieToBackup(), 1e-9);
    }
}
