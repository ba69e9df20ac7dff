/*
 * Checks WeatherInfoService against the fake weather server. The ask helper starts the service
 * with a city extra and waits for its result broadcast. The known-city test then reads the weather
 * values the service saved to preferences.
 */
package com.quarinor.mobilecbb.sport.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;

import com.quarinor.mobilecbb.sport.ServerTestBase;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;

public class WeatherInfoServiceTest extends ServerTestBase {
    private final List<String> heard = new ArrayList<>();

    /**
     * Listens for both result actions before the service starts and records each action in heard.
     * It then runs one start command and polls until some broadcast arrives.
     */
    private void ask(String city) throws Exception {
        IntentFilter filter = new IntentFilter("updateUI_T");
        filter.addAction("updateUI_F");
        context.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                heard.add(intent.getAction());
            }
        }, filter);
        Intent intent = new Intent(context, WeatherInfoService.class).putExtra("city_name", city);
        Robolectric.buildService(WeatherInfoService.class, intent).create().startCommand(0, 1);
        await(() -> !heard.isEmpty());
    }

    @Test
    public void knownCity_storesItsWeather() throws Exception {
        server.weather.put("海淀区", 3, "多云", "12", "良");

        ask("海淀区");

        assertEquals("updateUI_T", heard.get(0));
        // A success stores the server's code, temperature and air-quality values as strings in the
        // weather_info_preference file.
        SharedPreferences prefs = context.getSharedPreferences("weather_info_preference", Context.MODE_PRIVATE);
        assertEquals("3", prefs.getString("code", null));
        assertEquals("12", prefs.getString("temp", null));
        assertEquals("良", prefs.getString("aqi", null));
    }

    @Test
    public void unknownCity_fails() throws Exception {
        // A city with no entry on the fake server gives the failure action.
        ask("火星");

        assertEquals("updateUI_F", heard.get(0));
    }
}
