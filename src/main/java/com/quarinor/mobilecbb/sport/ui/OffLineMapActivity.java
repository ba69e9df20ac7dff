/*
 * Lets the user look up a city in the offline map module by name, start or pause the download of
 * its offline map, and follow the progress. onCreate builds the MKOfflineMap, registers this
 * activity as its listener and gives its stored update list to a LocalMapAdapter. The search
 * button writes a city id into mTextCityId. Download, stop and onPause all read that same text as
 * the current city. Progress arrives through onGetOfflineMapState, which updates the status line
 * and refreshes the adapter.
 */
package com.quarinor.mobilecbb.sport.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.map.offline.MKOLSearchRecord;
import com.baidu.mapapi.map.offline.MKOLUpdateElement;
import com.baidu.mapapi.map.offline.MKOfflineMap;
import com.baidu.mapapi.map.offline.MKOfflineMapListener;
import com.quarinor.mobilecbb.sport.R;
import com.quarinor.mobilecbb.sport.ui.adapter.LocalMapAdapter;
import com.viewinject.ViewUtils;
import com.viewinject.annotation.ContentView;
import com.viewinject.annotation.ViewInject;
import com.viewinject.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.List;

@ContentView(R.layout.activity_offline_map)
public class OffLineMapActivity extends Activity implements MKOfflineMapListener {

    private Context mContext;

    /**
     * Created in onCreate and destroyed in onDestroy. Every click handler and callback below goes
     * through this one instance.
     */
    private MKOfflineMap mOffline = null;
    private LocalMapAdapter mLAdapter = null;

    /**
     * Never null after init(), because a null result from getAllUpdateInfo is replaced by an empty
     * list, which the adapter then holds.
     */
    private List<MKOLUpdateElement> mLocalMapList;

    @ViewInject(R.id.text_state)
    private TextView mTextState;

    @ViewInject(R.id.text_city_id)
    private TextView mTextCityId;

    @ViewInject(R.id.text_city)
    private EditText mTxtCityName;

    @ViewInject(R.id.btn_search)
    private Button mBtnSearch;

    @ViewInject(R.id.btn_download)
    private Button mBtnDownload;

    @ViewInject(R.id.list_download)
    private ListView mListLocal;

    @Override
    @SuppressLint("NewApi")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Android requires window features to be requested before content is added, so this comes
        // ahead of the view injection.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        mContext = getApplicationContext();
        ViewUtils.inject(this);
        // From Lollipop on, the translucent bars are dropped, the layout may extend under the
        // status bar, and that bar is painted white. Older versions keep the theme's bars.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
                    | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(this.getResources().getColor(R.color.white));
        }

        mOffline = new MKOfflineMap();
        // Passing this activity registers it as the MKOfflineMapListener, so download events reach
        // onGetOfflineMapState. init() below reads from the module, so the module is set up first.
        mOffline.init(this);

        init();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // 退出时，暂停正在进行的下载
        if (!TextUtils.isEmpty(mTextCityId.getText().toString().trim())) {
            int cityid = Integer.parseInt(mTextCityId.getText().toString());
            // The id field stays empty until a search finds exactly one city, so nothing is paused
            // before that. After that, only a city whose status is DOWNLOADING gets paused.
            MKOLUpdateElement temp = mOffline.getUpdateInfo(cityid);
            if (temp != null && temp.status == MKOLUpdateElement.DOWNLOADING) {
                mOffline.pause(cityid);
            }
        }
    }

    @Override
    protected void onDestroy() {
        /**
         * 退出时，销毁离线地图模块
         */
        mOffline.destroy();
        super.onDestroy();
    }

    private void init() {
        mLocalMapList = mOffline.getAllUpdateInfo();
        if (mLocalMapList == null) {
            mLocalMapList = new ArrayList<MKOLUpdateElement>();
        }
        // The adapter receives the same list and module instance, so it works on this activity's
        // view of the offline data.
        mLAdapter = new LocalMapAdapter(mLocalMapList, mOffline);
        mListLocal.setAdapter(mLAdapter);

    }

    /**
     * 获取离线地图管理类的一些事件，这里主要是下载状态的变更
     */
    @Override
    public void onGetOfflineMapState(int type, int state) {
        System.out.println("stage change " + type + "  " + state);
        switch (type) {
            case MKOfflineMap.TYPE_DOWNLOAD_UPDATE: {
                // For this event type, state carries a city id, which is looked up here to get the
                // name and progress.
                MKOLUpdateElement update = mOffline.getUpdateInfo(state);
                // 处理下载进度更新提示
                if (update != null) {
                    // ratio is printed as a percentage, and the doubled %% yields a literal
                    // percent sign: a ratio of 42 shows as "<cityName> : 42%".
                    mTextState.setText(String.format("%s : %d%%", update.cityName,
                            update.ratio));
                    mLAdapter.updateView();
                }
                break;
            }
            case MKOfflineMap.TYPE_NEW_OFFLINE:
                // For this event type, state is the number of new packages, and it is only logged.
                Log.d("OfflineDemo", String.format("add offlinemap num:%d", state));
                break;
            default:
                break;
        }
    }

    /**
     * 格式化单位，格式化显示数据流量
     *
     * @param size 字节大小
     */
    public String formatDataSize(int size) {
        String ret = "";
        // Below 1 MiB the size is shown in whole kilobytes, truncated: 1536 gives "1K", and
        // anything under 1024 gives "0K".
        if (size < (1024 * 1024)) {
            ret = String.format("%dK", size / 1024);
        } else {
            // Dividing by a double keeps one decimal place: 3,145,728 bytes gives "3.0M".
            ret = String.format("%.1fM", size / (1024 * 1024.0));
        }
        return ret;
    }

    @OnClick(R.id.back_btn)
    private void back(View view) {
        finish();
    }

    @OnClick(R.id.btn_search)
    private void search(View v) {
        ArrayList<MKOLSearchRecord> records1 = mOffline.searchCity(mTxtCityName
                .getText().toString());
        // Only a single match is taken. A null result, no match or several matches leave the
        // previous id in place.
        if (records1 != null && records1.size() == 1) {
            mTextCityId.setText(String.valueOf(records1.get(0).cityID));
        }
    }

    /**
     * 下载按钮
     */
    @OnClick(R.id.btn_download)
    private void download(View v) {
        if (!TextUtils.isEmpty(mTextCityId.getText().toString().trim())) {
            int cityid = Integer.parseInt(mTextCityId.getText().toString());
            // Starts the download for the city shown in the id field. Progress then comes back
            // through onGetOfflineMapState.
            mOffline.start(cityid);
            Toast.makeText(this, "开始下载离线地图. cityid: " + cityid, Toast.LENGTH_SHORT).show();
            // Refreshes the list right after the request, alongside the refreshes that the
            // progress callbacks trigger.
            mLAdapter.updateView();
        }
    }

    /**
     * 暂停下载离线地图
     */
    @OnClick(R.id.btn_stop)
    private void stop(View view) {
        if (!TextUtils.isEmpty(mTextCityId.getText().toString().trim())) {
            int cityid = Integer.parseInt(mTextCityId.getText().toString());
            // Pauses the current city whatever its status, whereas onPause first checks for
            // DOWNLOADING.
            mOffline.pause(cityid);
            Toast.makeText(this, "暂停下载离线地图. cityid: " + cityid, Toast.LENGTH_SHORT).show();
            mLAdapter.updateView();
        }
    }
}
