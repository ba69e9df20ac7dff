/*
 * Draws one trace on a map, with a watermark panel of stats, start and end markers, optional
 * numbered stage markers and a dimmed "eye" mode. onCreate loads the trace record. onCreateView
 * sets up the map once and refreshes the watermark each time. Points load when the page is
 * visible, through getPoints: first from the local store, else from the server, whose response is
 * cached to a file. drawOverlay splits the points into solid segments at abnormal points on its
 * first run and keeps them in field lists. Every run clears the map and redraws everything, then
 * zooms through the reset button 600 ms later. onShare zooms, waits, snapshots the map and hands
 * the snapshot and the watermark bitmap to a share task.
 */
package com.quarinor.mobilecbb.sport.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.CircleOptions;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.TextOptions;
import com.baidu.mapapi.map.UiSettings;
import com.baidu.mapapi.model.LatLng;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.quarinor.mobilecbb.sport.R;
import com.quarinor.mobilecbb.sport.config.Constant;
import com.quarinor.mobilecbb.sport.model.BaseResult;
import com.quarinor.mobilecbb.sport.net.DataFetcher;
import com.quarinor.mobilecbb.sport.orm.model.TraceDataManager;
import com.quarinor.mobilecbb.sport.orm.model.TraceDetail;
import com.quarinor.mobilecbb.sport.orm.model.TraceEntity;
import com.quarinor.mobilecbb.sport.share.MapShareTask;
import com.quarinor.mobilecbb.sport.tools.BitmapUtils;
import com.quarinor.mobilecbb.sport.tools.FileUtils;
import com.quarinor.mobilecbb.sport.tools.GsonUtil;
import com.quarinor.mobilecbb.sport.tools.TimeFormatHelper;
import com.quarinor.mobilecbb.sport.tools.TraceUtils;
import com.quarinor.mobilecbb.sport.view.dialog.LoadingDialog;
import com.viewinject.ViewUtils;
import com.viewinject.annotation.ViewInject;
import com.viewinject.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 轨迹地图页.
 *
 */
public class TraceMapFragment extends ShareableFragment {
    @ViewInject(R.id.bmapView)
    private MapView mMapView;

    private BaiduMap mBaiduMap;

    // 跑步轨迹
    private List<LatLng> mPointList = new ArrayList<LatLng>();

    /**
     * Filled from the local store or the server response; getPoints queries again only while it is
     * empty.
     */
    private List<TraceDetail> mTraceDetails = new ArrayList<TraceDetail>();

    @ViewInject(R.id.btn_reset)
    private ImageView mResetBtn;

    @ViewInject(R.id.btn_eye)
    private ImageView mEyeBtn;

    @ViewInject(R.id.btn_marker)
    private ImageView mMarkerBtn;

    @ViewInject(R.id.text_distance)
    private TextView mDistanceText;

    @ViewInject(R.id.text_consuming)
    private TextView mConsumingText;

    @ViewInject(R.id.text_avg_dating)
    private TextView mAvgDatingText;

    @ViewInject(R.id.text_calorie)
    private TextView mCalorieText;

    @ViewInject(R.id.text_fast_dating)
    private TextView mFastDating;

    @ViewInject(R.id.text_slow_dating)
    private TextView mSlowDating;

    @ViewInject(R.id.layout_water)
    private RelativeLayout mWaterLayout;

    private TraceEntity mTraceEntity;

    private TraceDataManager mTraceManager;

    private String mTraceNo;

    /**
     * Solid segments built once by calcutePoint; each is non-empty.
     */
    List<List<LatLng>> mLineLists = new ArrayList<List<LatLng>>();

    /**
     * Two-point connectors joining the last point of one solid segment to the first point of the
     * next.
     */
    List<List<LatLng>> mDottedLists = new ArrayList<List<LatLng>>();

    // 全部轨迹点，包括异常点
    private List<LatLng> mTotalPoints = new ArrayList<LatLng>();

    /**
     * Guards the one-time build of the point and segment lists; a second build would append
     * duplicates, since the lists are never cleared.
     */
    private boolean isCalculate = false;

    private LoadingDialog mLoadingDialog;

    /**
     * Runs the delayed toast, zoom and snapshot work on the thread that constructs the fragment.
     */
    private Handler mHandler = new Handler();

    private View mView;

    /**
     * The three marker icons are created with the fragment and recycled in onDestroy.
     */
    private BitmapDescriptor mIconEnd = BitmapDescriptorFactory
            .fromResource(R.drawable.map_end);

    private BitmapDescriptor mIconStart = BitmapDescriptorFactory
            .fromResource(R.drawable.map_start);

    private BitmapDescriptor mIconGeo = BitmapDescriptorFactory
            .fromResource(R.drawable.circle);

    private Context mContext;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity();
        mTraceManager = TraceDataManager.getInstance(getActivity()
                .getApplicationContext());
        Bundle b = getArguments();
        mTraceNo = b.getString("trace_no");
        mTraceEntity = mTraceManager.getTraceEntity(mTraceNo);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (mView == null) {
            mView = inflater.inflate(R.layout.fragment_trace_map, container,
                    false);
            ViewUtils.inject(this, mView);
            initMap();
        }
        // Watermark texts are rewritten on every onCreateView, unlike the map setup, which happens
        // once.
        initWaterData();
        // Only a page that is already visible loads points here; a hidden page loads them later in
        // setUserVisibleHint.
        if (getUserVisibleHint()) {
            mEyeBtn.setSelected(false);
            getPoints();
        }

        // Set after the view and map exist, so setUserVisibleHint never touches null views or a
        // null map.
        isInit = true;
        return mView;
    }

    boolean isInit;

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Each time the page becomes visible after init, eye mode is switched off, gestures come
        // back and the overlays are redrawn. getPoints reuses details that were already loaded.
        if (isVisibleToUser && isInit) {
            mEyeBtn.setSelected(false);
            mBaiduMap.getUiSettings().setAllGesturesEnabled(true);
            getPoints();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Removes all overlays before the retained view is detached.
        mBaiduMap.clear();
        ((ViewGroup) mView.getParent()).removeView(mView);
    }

    @OnClick(R.id.btn_reset)
    private void resetTrace(View v) {
        try {
            // Exceptions from zooming are printed and swallowed.
            TraceUtils.zoomToSpan(mBaiduMap, mPointList);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @OnClick(R.id.btn_eye)
    private void eyeSwitch(View v) {
        // Turning eye mode off restores gestures and redraws, and the map clear in drawOverlay
        // removes the grey circle.
        if (mEyeBtn.isSelected()) {
            mEyeBtn.setSelected(false);
            mBaiduMap.getUiSettings().setAllGesturesEnabled(true);
            drawOverlay();
        } else {
            mEyeBtn.setSelected(true);
            // With no valid points, eye mode only toggles its selection and gestures stay enabled.
            // Here the circle is centred on the first point, while drawOverlay centres it on the
            // last.
            if (!mPointList.isEmpty()) {
                TraceUtils.zoomToSpan(mBaiduMap, mPointList);
                LatLng mLatLng = mPointList.get(0);
                setBlackMode(mLatLng);
            }
        }
    }

    @OnClick(R.id.btn_marker)
    private void markerSwitch(View v) {
        // drawOverlay reads the new selection state to decide whether to add stage markers.
        mMarkerBtn.setSelected(!mMarkerBtn.isSelected());
        drawOverlay();
    }

    /**
     * 初始化地图
     */
    private void initMap() {
        mBaiduMap = mMapView.getMap();
        mBaiduMap.setMyLocationEnabled(true);
        mMapView.showZoomControls(false);
        mMapView.showScaleControl(false);
        UiSettings ui = mBaiduMap.getUiSettings();
        ui.setOverlookingGesturesEnabled(false);
        // The single loading dialog is created here and reused by every getPoints request.
        mLoadingDialog = new LoadingDialog(getResources().getString(
                R.string.str_data_loading));
    }

    /**
     * 初始化数据
     */
    private void initWaterData() {
        mDistanceText
                .setText("" + TraceUtils.formatFloatNoRound(mTraceEntity.distance / 1000.0F));
        // total consuming
        mConsumingText.setText(getString(
                R.string.str_trace_watermark_consuming,
                TimeFormatHelper.formatTime(mTraceEntity.consuming)));
        mAvgDatingText
                .setText(getString(
                        R.string.str_trace_watermark_avg_dating,
                        TraceUtils.formatDating(
                                mTraceEntity.distance,
                                mTraceEntity.consuming, true)));
        // 消耗卡路里
        mCalorieText.setText(getString(R.string.str_trace_watermark_calorie, mTraceEntity.calorie));
        // Fastest and slowest pace use the single-value formatDating overload, while the average
        // is derived from distance and time.
        mFastDating
                .setText(getString(
                        R.string.str_trace_watermark_fast_dating,
                        TraceUtils.formatDating(mTraceEntity.fastDating, true)));
        mSlowDating
                .setText(getString(
                        R.string.str_trace_watermark_slow_dating,
                        TraceUtils.formatDating(mTraceEntity.slowDating, true)));
    }

    /**
     * 获取跑步路线信息
     */
    private void getPoints() {
        // 先从本地读取路线信息
        if (mTraceDetails.isEmpty()) {
            // The local store is queried only while no details are held, so a second getPoints
            // call reuses earlier results.
            mTraceDetails = mTraceManager.getDetails(mTraceNo);
        }
        if (mTraceDetails.isEmpty()) {
            // 本地无存储，去服务器请求
            try {
                // Failures while showing the dialog are printed and the request still proceeds.
                mLoadingDialog.show(getFragmentManager(), "loadingDialog");
            } catch (Exception e) {
                e.printStackTrace();
            }
            DataFetcher dataFetcher = DataFetcher.getInstance();
            dataFetcher.fetchTraceDetail(mTraceNo,
                    new JsonHttpResponseHandler() {

                        @Override
                        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                            super.onSuccess(statusCode, headers, response);
                            BaseResult result = GsonUtil.toObject(response.toString(), BaseResult.class);

                            // Details are parsed only when the status equals
                            // Constant.HTTP_RESULT_OK; otherwise the list stays empty and onFinish
                            // shows the network toast.
                            if (result.status == Constant.HTTP_RESULT_OK) {
                                try {
                                    // The "data" field is read as a string and parsed into the
                                    // detail list.
                                    String str = (String) response.get("data");

                                    mTraceDetails = GsonUtil.convertToDetail(str.toString());
                                    // The response data is cached in a file keyed by the trace
                                    // number.
                                    String path = FileUtils.getCacheFilePath(mTraceNo);
                                    System.out.println("path --" + path);
                                    FileUtils.saveStringToFile(result.data.toString(), path);
                                    // The first draw after the download builds the segment lists
                                    // from the new details.
                                    drawOverlay();
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }

                        @Override
                        public void onFinish() {
                            super.onFinish();
                            // onFinish runs after success or failure. After 500 ms, a still-empty
                            // detail list shows a check-network toast while the page is still
                            // attached; the dialog is dismissed either way.
                            mHandler.postDelayed(new Runnable() {

                                @Override
                                public void run() {
                                    if (isAdded() && mTraceDetails.isEmpty()) {
                                        Toast.makeText(
                                                getActivity(),
                                                getResources()
                                                        .getString(
                                                                R.string.str_ask_check_net),
                                                Toast.LENGTH_SHORT).show();
                                    }
                                    dismissDialog();
                                }
                            }, 500);
                        }
                    });
        } else {
            // 本地取到信息
            drawOverlay();
        }
    }

    /**
     * Dismiss errors are printed and ignored.
     */
    private void dismissDialog() {
        try {
            mLoadingDialog.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 根据点信息绘制覆盖物（Line、Marker...）
     */
    private void drawOverlay() {
        // Clearing first means each redraw starts from an empty map, which removes the old circle
        // and stage markers.
        mBaiduMap.clear();
        if (!isCalculate) {
            isCalculate = true;
            for (int i = 0; i < mTraceDetails.size(); i++) {
                TraceDetail detail = mTraceDetails.get(i);
                LatLng p = new LatLng(detail.latitude, detail.longitude);
                mTotalPoints.add(p);
                // Every point goes into mTotalPoints, but only points with both coordinates above
                // zero go into mPointList; for example (0,0) lands only in the total list.
                if (detail.latitude > 0.0 && detail.longitude > 0.0) {
                    mPointList.add(p);
                }
            }
            // Needs mTotalPoints to be complete, so it runs after the loop.
            calcutePoint();
        }

        int commonColor = 0xFFF78121;
        int dottedColor = 0xFFD9D9D9;

        // The false flag draws solid segments and the true flag draws the grey connectors as
        // dotted lines.
        TraceUtils.drawLines(mBaiduMap, commonColor, false, mLineLists);
        TraceUtils.drawLines(mBaiduMap, dottedColor, true, mDottedLists);
        addStartAndEnd();

        if (mMarkerBtn.isSelected()) {
            addStageMarkers();
        }
        // Eye mode is re-applied after the clear, centred on the last valid point.
        if (mEyeBtn.isSelected()) {
            if (!mPointList.isEmpty()) {
                LatLng mLatLng = mPointList.get(mPointList.size() - 1);
                setBlackMode(mLatLng);
            }
        }

        // 延迟执行重置缩放
        mHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                try {
                    mResetBtn.performClick();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, 600);

    }

    /**
     * Walks all points and closes a segment at the first abnormal point after a normal one.
     * Example: A B x y C D, where x and y fail isNormal. A and B collect; at x, the previous point
     * B is normal, so [A,B] is stored. At y the previous point is abnormal, so nothing happens. C
     * and D collect and are stored at the end. One connector, [B,C], results. A segment is stored
     * only once it holds its normal predecessor, so none is empty.
     */
    private void calcutePoint() {
        // 按异常点将轨迹切分成多段，相邻段之间用虚线连接
        List<LatLng> mLine = new ArrayList<LatLng>();
        for (int i = 0; i < mTotalPoints.size(); i++) {
            LatLng content = mTotalPoints.get(i);
            if (TraceUtils.isNormal(content)) {
                mLine.add(content);
            } else {
                int n = i - 1;
                // A leading abnormal point has no predecessor and closes nothing.
                if (n >= 0) {
                    LatLng pre = mTotalPoints.get(n);
                    if (TraceUtils.isNormal(pre)) {
                        mLineLists.add(mLine);
                        mLine = new ArrayList<LatLng>();
                    }
                }
            }
        }

        if (!mLine.isEmpty()) {
            mLineLists.add(mLine);
        }

        // n segments give n-1 connectors; the non-empty segments make both the first and last
        // element reads valid.
        for (int i = 0; i < mLineLists.size() - 1; i++) {
            List<LatLng> content = mLineLists.get(i);
            List<LatLng> next = mLineLists.get(i + 1);
            LatLng pre = content.get(content.size() - 1);
            LatLng nextPoint = next.get(0);
            List<LatLng> dotted = new ArrayList<LatLng>();
            dotted.add(pre);
            dotted.add(nextPoint);
            mDottedLists.add(dotted);
        }
    }

    /**
     * Numbers every stage node in list order.
     */
    private void addStageMarkers() {
        int count = 0;
        for (TraceDetail stage : mTraceDetails) {
            if (stage.isStageNode) {
                // The count rises even for nodes whose coordinates fail the check, so labels keep
                // their position. Stage nodes 1, 2 (bad) and 3 show labels 1 and 3.
                count++;
                if (stage.latitude > 0.0 && stage.longitude > 0.0) {

                    LatLng stageLatLng = new LatLng(stage.latitude,
                            stage.longitude);

                    // The icon is centred on the point at zIndex 9, under the number text at
                    // zIndex 10.
                    OverlayOptions marker = new MarkerOptions()
                            .position(stageLatLng).icon(mIconGeo).zIndex(9)
                            .anchor(0.5f, 0.5f);
                    mBaiduMap.addOverlay(marker);

                    OverlayOptions text = new TextOptions()
                            .position(stageLatLng).text(count + "")
                            .align(4, 32)
                            .fontColor(getResources().getColor(R.color.white))
                            .fontSize(30).zIndex(10);
                    mBaiduMap.addOverlay(text);
                }
            }
        }
    }

    private void setBlackMode(LatLng latlng) {
        // A grey circle of radius 200000 around the point at zIndex 2, which sits below the
        // markers at 9.
        OverlayOptions ooCircle = new CircleOptions()
                .center(latlng)
                .fillColor(getResources().getColor(R.color.bg_grey))
                .radius(200000).zIndex(2);
        mBaiduMap.addOverlay(ooCircle);
        // Gestures stay off until eye mode is switched off or the page becomes visible again.
        mBaiduMap.getUiSettings().setAllGesturesEnabled(false);
    }

    /**
     * 添加起终点覆盖物
     */
    private void addStartAndEnd() {
        // With a single valid point, the start and end markers share one position.
        if (!mPointList.isEmpty()) {
            OverlayOptions start = new MarkerOptions()
                    .position(mPointList.get(0)).icon(mIconStart).zIndex(9);
            mBaiduMap.addOverlay(start);
            OverlayOptions end = new MarkerOptions()
                    .position(mPointList.get(mPointList.size() - 1))
                    .icon(mIconEnd).zIndex(9);
            mBaiduMap.addOverlay(end);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The MapView is told of each resume, pause and destroy through the matching lifecycle
        // calls.
        mMapView.onResume();

    }

    @Override
    public void onPause() {
        super.onPause();
        mMapView.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mMapView.onDestroy();
        // 回收 bitmap 资源
        mIconStart.recycle();
        mIconEnd.recycle();
        mIconGeo.recycle();
    }

    @Override
    public void onShare() {
        super.onShare();
        // Zooms to the whole route, waits 400 ms, then takes an asynchronous snapshot.
        TraceUtils.zoomToSpan(mBaiduMap, mPointList);
        mHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                mBaiduMap.snapshot(new BaiduMap.SnapshotReadyCallback() {

                    @Override
                    public void onSnapshotReady(Bitmap bitmap) {
                        // The watermark panel is rendered (true flag) inside the snapshot callback
                        // and passed with the map bitmap to MapShareTask.
                        Bitmap waterBmp = BitmapUtils.loadBitmapFromView(
                                mWaterLayout, true);
                        MapShareTask task = new MapShareTask(mContext,
                                getFragmentManager(), waterBmp, bitmap);
                        task.execute();
                    }
                });

            }
        }, 400);

    }

}
