/*
 * Walks through the offline-map screen reached from the first labs entry. Searching a city fills
 * in its id, starting a download reports progress both in the state line and in the download list,
 * and stopping suspends it. Time only moves when the test idles the main looper, so the progress
 * seen depends on how long it idles.
 */
package com.quarinor.mobilecbb.sport.ui;

import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.map.offline.MKOLUpdateElement;
import com.quarinor.mobilecbb.sport.R;
import com.quarinor.mobilecbb.sport.SportTestBase;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LabsActivityTest extends SportTestBase {

    @Test
    public void offlineMap_cityIsSearchedDownloadedWithProgress_andPaused() throws Exception {
        LabsActivity labs = Robolectric.buildActivity(LabsActivity.class).setup().get();
        ListView list = labs.findViewById(R.id.list_lab);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        OffLineMapActivity maps = next(labs, OffLineMapActivity.class);

        ((EditText) maps.findViewById(R.id.text_city)).setText("杭州");
        maps.findViewById(R.id.btn_search).performClick();
        assertEquals("179", ((TextView) maps.findViewById(R.id.text_city_id)).getText().toString());

        maps.findViewById(R.id.btn_download).performClick();
        // After 650 ms of looper time, the state line reads the city followed by 30%.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(650));
        assertEquals("杭州市 : 30%", ((TextView) maps.findViewById(R.id.text_state)).getText().toString());
        ListView downloads = maps.findViewById(R.id.list_download);
        // The download list holds just the one city, with status DOWNLOADING.
        assertEquals(1, downloads.getAdapter().getCount());
        assertEquals(MKOLUpdateElement.DOWNLOADING, ((MKOLUpdateElement) downloads.getAdapter().getItem(0)).status);

        maps.findViewById(R.id.btn_stop).performClick();
        // Two more seconds pass after stopping, yet the element stays SUSPENDED at 30, so progress
        // does not advance while paused.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        MKOLUpdateElement city = (MKOLUpdateElement) downloads.getAdapter().getItem(0);
        assertEquals(MKOLUpdateElement.SUSPENDED, city.status);
        assertEquals(30, city.ratio);
        assertTrue(((TextView) maps.findViewById(R.id.text_state)).getText().toString().endsWith("30%"));
    }
}
