/*
 * Holds one weather reading as strings and builds it from an XML stream. parse walks pull-parser
 * events: inside a realtime element it copies the text of img, date, info and temperature into
 * code, date, text and temp, and a quality element outside realtime gives aqi. Parse errors are
 * only printed, so the caller gets whatever fields were filled, with the rest null. The public
 * constants are key strings for other code; this class does not read them.
 */
package com.quarinor.mobilecbb.sport.model;

import android.util.Log;
import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * this class a entity class to manager weather info.
 */
public class WeatherInfo {
    // 城市编码标志
    public static final String CITY_WOEID = "city_woeid";

    // 城市名称标志
    public static final String CITY_NAME = "city_name";

    // service输送 天气图片
    public static final String CODE = "code";

    // service输送 天气描述
    public static final String TEXT = "text";

    //// service输送 日期
    public static final String DATE = "date";

    //// service输送 摄氏度
    public static final String TEMP = "temp";

    //// service输送 空气质量
    public static final String AQI = "aqi";

    // 天气信息存储类
    public static final String WEATHER_INFO_PREFERENCE = "weather_info_preference";
    public static final String UPDATEUI_T = "updateUI_T";
    public static final String UPDATEUI_F = "updateUI_F";

    // 日志 TAG
    private static final String TAG = "weatherInfo";

    /**
     * Holds the text of the img element, not of an element named code.
     */
    private String code;

    private String text;

    private String date;

    private String temp;

    private String aqi;

    public String getAqi() {
        return aqi;
    }

    public void setAqi(String aqi) {
        this.aqi = aqi;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getTemp() {
        return temp;
    }

    public void setTemp(String temp) {
        this.temp = temp;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    /**
     * Used for the log line at the end of parse; null fields print as null.
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("WeatherInfo date=").append(this.date).append(" Text=").append(this.text)
                .append(" code=").append(this.code).append(" temp").append(this.temp)
                .append(" aqi= ").append(this.aqi);

        return sb.toString();
    }

    /**
     * parse xml.
     * 
     * @param inputStream
     *            InputStream
     * @return WeatherInfo
     */
    public static WeatherInfo parse(InputStream inputStream) {
        Log.d(TAG, "begin parse ............");
        WeatherInfo weatherInfo = new WeatherInfo();
        XmlPullParser parser = Xml.newPullParser();

        try {
            parser.setInput(inputStream, "UTF-8");
            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                // getName is null for text and other non-tag events, but tagname is only used in
                // the START_TAG branch, where it is set.
                String tagname = parser.getName();

                switch (eventType) {
                    case XmlPullParser.START_TAG: {
                        // The inner loop consumes everything up to the next event named realtime,
                        // which is this element's end tag, so the outer loop resumes after it. For
                        // example,
                        // <realtime><img>1</img><info>Sunny</info></realtime><quality>42</quality>
                        // yields code 1, text Sunny, aqi 42, and null date and temp.
                        if (tagname.equals("realtime")) {
                            parser.next();
                            while (!"realtime".equals(parser.getName())) {
                                switch (parser.getEventType()) {
                                    case XmlPullParser.START_TAG: {
                                        Log.d(TAG, "xmlParser= " + parser.getName());

                                        // nextText leaves the parser on this element's end tag,
                                        // whose name is the one just matched, so the later checks
                                        // fail and next() at the end of the loop moves past it.
                                        if (parser.getName().equals("img")) {
                                            weatherInfo.setCode(parser.nextText());
                                        }

                                        if (parser.getName().equals("date")) {
                                            weatherInfo.setDate(parser.nextText());
                                        }

                                        if (parser.getName().equals("info")) {
                                            weatherInfo.setText(parser.nextText());
                                        }

                                        if (parser.getName().equals("temperature")) {
                                            weatherInfo.setTemp(parser.nextText());
                                        }
                                    }

                                    // The START_TAG case falls through to here, which only breaks.
                                    default:
                                        break;
                                }
                                parser.next();
                            }

                        }

                        // Also matches a quality tag nested in other elements, as long as it is
                        // not inside realtime.
                        if (tagname.equals("quality")) {
                            weatherInfo.setAqi(parser.nextText());
                        }
                    }
                        break;
                }
                eventType = parser.next();
            }
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                // The stream is closed here in every case, so the caller must not reuse it.
                inputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        Log.d(TAG, "weather:" + weatherInfo);
        return weatherInfo;
    }
}
