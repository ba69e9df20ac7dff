/*
 * Fetches current weather for the city in the start intent on a worker thread and parses the reply
 * through WeatherInfo.parse. It then saves code, text, date, temperature and AQI into a private
 * preferences file and broadcasts success. A missing city, network error, non-200 reply or result
 * without a code writes nothing and sends the failure broadcast.
 */
package com.quarinor.mobilecbb.sport.service;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.util.Log;

import com.quarinor.mobilecbb.sport.model.WeatherInfo;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * 获取城市 (extra city_name) 的实时天气，存入 weather_info_preference 后广播 updateUI_T，失败时广播 updateUI_F
 */
public class WeatherInfoService extends Service {
    private static final String TAG = "Sport:WeatherInfoService";
    private static final String WEATHER_URL = "https://weather.example/weather/realtime?city=";

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent or absent extra leaves city null, which the worker turns into the failure
        // broadcast.
        final String city = intent == null ? null : intent.getStringExtra(WeatherInfo.CITY_NAME);
        new Thread(new Runnable() {
            @Override
            public void run() {
                WeatherInfo info = city == null ? null : fetch(city);
                // A parsed result without a code counts as failure, so partial data never replaces
                // the stored weather.
                if (info == null || info.getCode() == null) {
                    sendBroadcast(new Intent(WeatherInfo.UPDATEUI_F));
                    return;
                }
                SharedPreferences.Editor editor = getSharedPreferences(WeatherInfo.WEATHER_INFO_PREFERENCE, MODE_PRIVATE).edit();
                editor.putString(WeatherInfo.CODE, info.getCode());
                editor.putString(WeatherInfo.TEXT, info.getText());
                editor.putString(WeatherInfo.DATE, info.getDate());
                editor.putString(WeatherInfo.TEMP, info.getTemp());
                editor.putString(WeatherInfo.AQI, info.getAqi());
                // commit writes synchronously, so the preferences hold the new values before the
                // success broadcast goes out.
                editor.commit();
                sendBroadcast(new Intent(WeatherInfo.UPDATEUI_T));
            }
        }).start();
        // Not sticky: if the process is killed, the system does not restart the service to repeat
        // the request.
        return START_NOT_STICKY;
    }

    private static WeatherInfo fetch(String city) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(WEATHER_URL + URLEncoder.encode(city, "UTF-8")).openConnection();
            connection.setConnectTimeout(12000);
            connection.setReadTimeout(12000);
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            InputStream in = connection.getInputStream();
            return WeatherInfo.parse(in);
        } catch (Exception e) {
            Log.i(TAG, "weather " + e);
            return null;
        }
    }
}
