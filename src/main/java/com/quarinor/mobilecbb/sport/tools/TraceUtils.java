/*
 * Turns distance in metres and time in seconds into speed, pace, cadence, calorie and distance
 * figures, formats them as text, and moves trace points onto a Baidu map. The formatters sit on
 * the calculators: formatSpeed calls calcuteSpeed and formatDating calls calcuteDating. Step
 * length is learned through shared preferences: addLengthStart saves a distance and step baseline,
 * calcuteStepLength divides the gain since then and stores an in-range result, and calcuteDistance
 * reads that value back. The baseline must therefore be saved first for the learned length to
 * cover one stretch. All members are static and the class keeps no fields.
 */
package com.quarinor.mobilecbb.sport.tools;

import android.content.Context;

import com.ab.util.AbMathUtil;
import com.baidu.location.BDLocation;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;
import com.quarinor.mobilecbb.sport.Sport;
import com.quarinor.mobilecbb.sport.config.AppData;
import com.quarinor.mobilecbb.sport.config.Constant;
import com.quarinor.mobilecbb.sport.config.TraceType;
import com.quarinor.mobilecbb.sport.orm.model.TraceDetail;
import com.quarinor.mobilecbb.sport.orm.model.TraceTemp;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

public class TraceUtils {
    /**
     * 单位：千米/小时
     *
     * @param distance 距离：米
     * @param time     时间：秒
     * @return
     */
    public static float calcuteSpeed(float distance, long time) {
        // Metres per second times 3600/1000 gives km/h: 1000 m in 300 s is 3.33 m/s, or 12 km/h.
        // With time 0 the float division yields infinity or NaN rather than throwing, which is why
        // formatSpeed checks for zero first.
        return (distance / time) * 3600 / 1000;
    }

    /**
     * 单位：千米/小时，00.00
     *
     * @param distance 距离：米
     * @param time     时间：秒
     * @return
     */
    public static String formatSpeed(float distance, long time) {
        // Zero time gives "00". Otherwise the speed is rounded by formatFloat and then
        // concatenated as a float, so 1000 m over 300 s reads "12.0", not a fixed two-place text.
        String strSpeed = "00";
        if (time == 0) {
            strSpeed = "00";
        } else {
            float f = calcuteSpeed(distance, time);
            strSpeed = formatFloat(f) + "";
        }
        return strSpeed;
    }

    /**
     * 秒 每 千米
     *
     * @param distance
     * @param time
     * @return 配速
     */
    public static long calcuteDating(float distance, long time) {
        // Pace is in seconds per kilometre: 2000 m in 600 s is 600 / 2 = 300, that is 5 minutes
        // per km. The float quotient is truncated by the cast. Zero distance returns 0, which
        // formatDating(long, boolean) shows as "-- --".
        if (distance == 0) {
            return 0;
        } else {
            return (long) (time / (distance / 1000));
        }
    }

    /**
     * Rounds to two decimals, so 3.14159 becomes 3.14. The result is a float again, so printing it
     * can show fewer digits, as in 12.0.
     */
    public static float formatFloat(float f) {
        // DecimalFormat's default rounding mode is HALF_EVEN. The point is always '.', whatever the
        // locale, so that Float.parseFloat reads the text back.
        DecimalFormat df = new DecimalFormat("0.00");
        df.setDecimalFormatSymbols(DecimalFormatSymbols.getInstance(Locale.US));
        return Float.parseFloat(df.format(f));
    }

    /**
     * 2位，截取
     *
     * @param f
     * @return
     */
    public static float formatFloatNoRound(float f) {
        // Truncates toward negative infinity at two decimals: 2.999 gives 2.99 and -1.234 gives
        // -1.24. Grouping size 0 keeps the digits unseparated, so parseFloat can read values of
        // 1000 and above.
        DecimalFormat df = new DecimalFormat();
        df.setDecimalFormatSymbols(DecimalFormatSymbols.getInstance(Locale.US));
        df.setMaximumFractionDigits(2);
        df.setGroupingSize(0);
        df.setRoundingMode(RoundingMode.FLOOR);
        // The float's own decimal (2.1, not the double 2.0999999...), so that 2.1 stays 2.1.
        return Float.parseFloat(df.format(new BigDecimal(Float.toString(f))));
    }

    public static String formatDating(float distance, long time, boolean isLeft) {
        // Non-positive time gives the zero pace with minute and second marks. Otherwise the pace
        // from calcuteDating is formatted, and a zero distance ends as "-- --".
        String ret = "00\u203200\u2033";
        if (time <= 0) {
            ret = "00\u203200\u2033";

        } else {
            long dat = calcuteDating(distance, time);
            ret = formatDating(dat, isLeft);
        }
        return ret;
    }

    /**
     * 秒
     *
     * @param time
     * @param isLeft 不够是否补0
     * @return
     */
    public static String formatDating(long time, boolean isLeft) {
        // Non-positive seconds give "-- --". A positive value is shown as minutes and seconds with
        // prime and double-prime marks.
        String ret = "-- --";

        if (time > 0) {
            String fmt = "%s\u2032%s\u2033";
            ret = formatDating(time, fmt, isLeft);
        }
        return ret;
    }

    public static String formatDating(long time, String fmt, boolean isLeft) {

        Integer ss = 0;
        Integer mi = 0;
        // Minutes are not split into hours, so 3725 s gives mi 62 and ss 5. With isLeft each part
        // is padded to two digits: 305 s becomes "05′05″" padded and "5′5″" otherwise. fmt must
        // take two %s arguments, minutes first.
        mi = (int) (time / 60);
        ss = (int) (time - (mi) * 60);
        String sRet = fmt;
        // 秒
        String sSs = "" + ss;
        // 分
        String sMi = "" + mi;

        if (isLeft) {
            if (ss >= 10) {
                sSs = "" + ss;
            } else {
                sSs = "0" + ss;
            }
            if (mi >= 10) {
                sMi = "" + mi;
            } else {
                sMi = "0" + mi;
            }
        }
        sRet = String.format(sRet, sMi, sSs);
        return sRet;
    }

    public static String formatDatingChina(long time) {
        // Uses the Chinese minute and second characters without padding, so 305 s becomes "5分5秒".
        // Non-positive time keeps the padded zero text.
        String sRet = "00\u520600\u79d2";

        if (time > 0) {
            String fmt = "%s\u5206%s\u79d2";
            sRet = formatDating(time, fmt, false);
        }
        return sRet;
    }

    /**
     * 频率：步每分
     *
     * @param step
     * @param time 持续时间：秒
     * @return
     */
    public static int calcuteFrequency(int step, long time) {
        // Steps per minute: 1200 steps over 600 s gives t = 10 minutes, so the result is 120. Zero
        // time returns 0, and the quotient is truncated by the int cast.
        float t = time * 1.0f / 60;
        if (t == 0) {
            return 0;
        } else {
            return (int) (step / t);
        }
    }

    public static double calcuteCalorie(boolean isRunning, float steps) {
        double METRIC_RUNNING_FACTOR = 1.02784823;
        double IMPERIAL_RUNNING_FACTOR = 0.75031498;

        double METRIC_WALKING_FACTOR = 0.708;
        double IMPERIAL_WALKING_FACTOR = 0.517;

        // Settings are read through the Sport.mInstance context, not a passed one. Per-step
        // calories are weight × factor × step length / 100000 (metric) or / 63360 (imperial), then
        // multiplied by steps. Weight 60 and step length 70 with the metric running factor give
        // about 0.04317 per step, so 1000 steps give about 43.17 before AbMathUtil.round with
        // scale 2.
        AppData mAppData = new AppData(Sport.mInstance);
        double mCalories = 0;
        // 卡路里 = 体重 * 系数 * 步幅 * 步数 / 100000（英制为 63360）
        if (mAppData.isMetric()) {
            mCalories += mAppData.getBodyWeight() * (!isRunning ? METRIC_WALKING_FACTOR : METRIC_RUNNING_FACTOR) * mAppData.getStepLength() / 100000.0;
        } else {
            mCalories += mAppData.getBodyWeight() * (!isRunning ? IMPERIAL_WALKING_FACTOR : IMPERIAL_RUNNING_FACTOR) * mAppData.getStepLength() / 63360.0;
        }
        return AbMathUtil.round(steps * mCalories, 2).doubleValue();
    }

    public static List<LatLng> convertToLat(List<TraceDetail> list) {
        // Every row is kept in order, whatever its coordinates.
        List<LatLng> ll = new ArrayList<LatLng>();
        LatLng la;
        for (TraceDetail den : list) {
            la = new LatLng(den.latitude, den.longitude);
            ll.add(la);
        }
        return ll;
    }

    /**
     * 航迹点临时表轨迹点转换
     *
     * @param list
     * @return
     */
    public static List<LatLng> tempConvertToLat(List<TraceTemp> list) {
        List<LatLng> ll = new ArrayList<LatLng>();
        LatLng la;
        for (TraceTemp den : list) {
            // Only rows with both coordinates positive are kept, the same test isNormal applies,
            // so (0, 0) rows never reach the map.
            if (den.latitude > 0 && den.longitude > 0) {
                la = new LatLng(den.latitude, den.longitude);
                ll.add(la);
            }
        }
        return ll;
    }


    /**
     * 根据点的集合画地图显示比例
     *
     * @param lals
     */
    public static void zoomToSpan(BaiduMap mBaiduMap, List<LatLng> lals) {
        // An empty list does nothing. Otherwise the bounds of all points, even a single point, are
        // animated into view, but only when the map already reports a status.
        if (!lals.isEmpty()) {
            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            LatLng latlng = null;
            int size = lals.size();
            for (int index = 0; index < size; index++) {
                latlng = lals.get(index);
                builder.include(latlng);
            }
            if( mBaiduMap.getMapStatus() != null) {
                MapStatusUpdate u = MapStatusUpdateFactory.newLatLngBounds(builder.build());
                mBaiduMap.animateMapStatus(u);
            }
        }
    }

    /**
     * 画线路
     * @param mBaiduMap 地图
     * @param lls 位置集合
     * @param color 颜色
     */
    public static void drawLines(BaiduMap mBaiduMap, List<LatLng> lls, int color) {
        // A polyline needs at least two points, so null or shorter lists draw nothing. Width 8 and
        // z-index 5 match the multi-segment overload.
        if (lls == null || lls.size() < 2) {
            return;
        }
        PolylineOptions mPolyline = new PolylineOptions().width(8).color(color).zIndex(5).points(lls);
        mBaiduMap.addOverlay(mPolyline);
    }

    /**
     * 画线路
     * @param color
     * @param dottedLine 是否是虚线
     * @param latlngs
     */
    public static void drawLines(BaiduMap mBaiduMap, int color, boolean dottedLine,
                                                     List<List<LatLng>> latlngs) {
        // Each inner list becomes its own overlay, so the gaps between segments stay undrawn. Null
        // or one-point segments are skipped, but the outer list must not be null.
        for (List<LatLng> lls : latlngs) {
            if (lls == null || lls.size() < 2) {
                continue;
            }
            PolylineOptions mPolyline = new PolylineOptions().width(8).color(color).zIndex(5).points(lls);
            mPolyline.dottedLine(dottedLine);
            mBaiduMap.addOverlay(mPolyline);
        }
    }

    /**
     * 设置当前位置
     * @param mBaiduMap
     * @param location
     */
    public static void setCurrentLocation(BaiduMap mBaiduMap,
                                          BDLocation location) {
        // Only the accuracy radius and the position are passed to the location layer.
        if (mBaiduMap == null || location == null)
            return;
        MyLocationData locData = new MyLocationData.Builder()
                .accuracy(location.getRadius())
                .latitude(location.getLatitude())
                .longitude(location.getLongitude()).build();
        mBaiduMap.setMyLocationData(locData);
    }

    /**
     * 设置当前位置
     *
     * @param mBaiduMap
     * @param latLng
     */
    public static void setCurrentLocation(BaiduMap mBaiduMap, LatLng latLng) {
        if (mBaiduMap == null || latLng == null  ) {
            return;
        }
        // The point is wrapped in a fresh BDLocation so the map update stays in the BDLocation
        // overload. No radius is set on it.
        BDLocation l = new BDLocation();
        l.setLatitude(latLng.latitude);
        l.setLongitude(latLng.longitude);
        setCurrentLocation(mBaiduMap, l);
    }

    /**
     * 移动位置
     * @param mBaiduMap
     * @param latLng
     */
    public static void moveTo(BaiduMap mBaiduMap, LatLng latLng) {
        if (mBaiduMap == null || latLng == null) {
            return;
        }
        // Only the centre target is set on the new status before it is animated.
        MapStatus mMapStatus = new MapStatus.Builder()
                .target(latLng)
                .build();
        MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory.newMapStatus(mMapStatus);
        mBaiduMap.animateMapStatus(mMapStatusUpdate);
    }

    /**
     * 距离：米
     *
     * @param step
     * @return
     */
    public static float calcuteDistance(Context context, int step) {
        AppData mAppData = new AppData(context);
        // 存储的用户步幅
        float lsl = ((Float) SPUtils.get(context, Constant.KEY_STEP_LENGTH, 0f)) * 100;
        boolean isRunning = isRunning(context);
        float sl = mAppData.getStepLength(isRunning);
        if (lsl > 0 && sl > 0) {
            sl = Math.min(lsl, sl);
        }
        System.out.println("step length " + sl);
        return step * sl * 0.01f;
    }

    /**
     * 获取uuid
     *
     * @return
     */
    public static String getUUID() {
        // A random type-4 UUID in the hyphenated 36-character form.
        return UUID.randomUUID().toString();
    }

    /**
     * 最近一次是否是跑步
     *
     * @return true 上次选的是跑步/false 上次选的是步行
     */
    public static boolean isRunning(Context context) {
        // A null context counts as running. Otherwise the saved trace type is compared with
        // running, which is also the default when nothing is saved.
        if (context == null) {
            return true;
        } else {
            int traceState = ((Integer) SPUtils.get(context, Constant.KEY_TRACE_TYPE, TraceType.TYPE_TRACE_RUNNING));
            return (traceState == TraceType.TYPE_TRACE_RUNNING);
        }
    }

    public static boolean isNormal(LatLng ll) {
        // True only for a non-null point whose coordinates are both above zero.
        return ll != null && ll.latitude > 0 && ll.longitude > 0;
    }

    public static void addLengthStart(Context context, float distance, int steps) {
        // Saves the baseline that calcuteStepLength subtracts, so call it at the start of a
        // measured stretch.
        SPUtils.put(context, Constant.KEY_LENGTH_DIS_START, distance);
        SPUtils.put(context, Constant.KEY_LENGTH_STEPS_START, steps);
    }

    public static float calcuteStepLength(Context context, float distance, int steps) {
        // Without a baseline both defaults are 0, so the length is total distance over total
        // steps. Example: a baseline of 100 and 200 steps, then 170 and 300, gives 70 / 100 = 0.7,
        // which is stored because it lies strictly between 0 and 120. Equal step counts divide by
        // zero in float arithmetic, giving infinity or NaN; that fails the range test and is
        // returned without being saved.
        float disStart = (Float) SPUtils.get(context, Constant.KEY_LENGTH_DIS_START, 0f);
        int stepsStart = ((Integer) SPUtils.get(context, Constant.KEY_LENGTH_STEPS_START, 0));
        float len = 0f;
        if (disStart >= 0 && stepsStart >= 0) {
            len = (distance - disStart) / ((steps - stepsStart));
            if (len > 0 && len < 120) {// 步幅 大于0并且小于120
                SPUtils.put(context, Constant.KEY_STEP_LENGTH, len);
            }
        }
        return len;
    }
}
