/*
 * Shows the home screen as three ViewPager pages (walk, run, step counter), and the selected page
 * index also picks which large image and background color appear above the pager. A page change
 * sends a message from a short worker thread to mHandler. The handler scales the image that is
 * still visible and fades the text block; when those animations end, the new page's image is shown
 * and showViews refills the numbers. Those numbers come from local step data, or from cached trace
 * statistics that a server fetch then replaces. Weather comes from a one-time location lookup that
 * starts WeatherInfoService with a place name, and the result arrives through broadcasts handled
 * by mReceiver.
 */
package com.quarinor.mobilecbb.sport;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.location.GpsStatus;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.dranovel.phiaccount.ExternalInterface;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.quarinor.mobilecbb.sport.config.Constant;
import com.quarinor.mobilecbb.sport.data.AccessData;
import com.quarinor.mobilecbb.sport.listener.GpsStatusListener;
import com.quarinor.mobilecbb.sport.model.BaseResult;
import com.quarinor.mobilecbb.sport.model.PersonInfo;
import com.quarinor.mobilecbb.sport.model.PersonManager;
import com.quarinor.mobilecbb.sport.net.DataFetcher;
import com.quarinor.mobilecbb.sport.orm.model.CalorieInfoValue;
import com.quarinor.mobilecbb.sport.orm.model.TraceDataManager;
import com.quarinor.mobilecbb.sport.orm.model.TraceStatistics;
import com.quarinor.mobilecbb.sport.service.WeatherInfoService;
import com.quarinor.mobilecbb.sport.share.HomeShareTask;
import com.quarinor.mobilecbb.sport.tools.BitmapUtils;
import com.quarinor.mobilecbb.sport.tools.GPSUtils;
import com.quarinor.mobilecbb.sport.tools.GsonUtil;
import com.quarinor.mobilecbb.sport.tools.TraceUtils;
import com.quarinor.mobilecbb.sport.ui.StatusActivity;
import com.quarinor.mobilecbb.sport.ui.TraceActivity;
import com.quarinor.mobilecbb.sport.ui.TraceHistoryActivity;
import com.quarinor.mobilecbb.sport.view.HomeRunView;
import com.quarinor.mobilecbb.sport.view.HomeStepView;
import com.quarinor.mobilecbb.sport.view.PagerSlidingTabStrip;
import com.quarinor.mobilecbb.sport.view.dialog.PhiAlertDialog;
import com.viewinject.ViewUtils;
import com.viewinject.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeFragment extends Fragment implements View.OnClickListener, ViewPager.OnPageChangeListener {

    public static final String TAG = "HomeFragment";

    @ViewInject(R.id.drawer_btn)
    private ImageView mDrawerBtn;

    @ViewInject(R.id.home_img_walk)
    private ImageView mHomeImgWalk;
    @ViewInject(R.id.home_img_text_1)
    private TextView mHomeImgText_1;

    @ViewInject(R.id.home_img_text_2)
    private TextView mHomeImgText_2;

    @ViewInject(R.id.home_img_text_3)
    private TextView mHomeImgText_3;

    @ViewInject(R.id.home_img_text_Layout)
    private RelativeLayout mHomeImgTextLayout;

    @ViewInject(R.id.home_img_step)
    private HomeStepView mHomeImgStep;

    private TextView mHomeStepMileage;

    private TextView mHomeStepConsume;

    private Button mHomeStepBtn;

    @ViewInject(R.id.aqi)
    private TextView aqi;

    @ViewInject(R.id.home_img_run)
    private HomeRunView mHomeImgRun;

    private TextView mHomeRunTime;

    private TextView mHomeRunSecond;

    private Button mHomeRunBtn;

    @ViewInject(R.id.home_activity)
    private LinearLayout mHomeActivity;

    @ViewInject(R.id.tabs)
    private PagerSlidingTabStrip pageSlider;

    @ViewInject(R.id.viewpager)
    private ViewPager viewPager;

    @ViewInject(R.id.weather_img)
    private ImageView weather_img;

    @ViewInject(R.id.temperature_info)
    private TextView temperature_info;

    PersonInfo personInfo;

    private View mWalkTab;
    private View mRunTab;
    private View mStepTab;

    private String mTime = null;
    private AccessData mData;
    private Context mContext;
    private Activity mActivity;
    private List<View> listViews = new ArrayList<View>(); // 存放view用于切换
    /**
     * These three values are also ViewPager page positions. onPageSelected copies the position
     * straight into homeImgIndex, so their order must match listViews and getPageTitle: 0 walk, 1
     * run, 2 step.
     */
    public int WALK_FLAG = 0;
    public int RUN_FLAG = 1;
    public int SETP_FLAG = 2;

    /**
     * Starts on the step page; onCreateView sets it again each time the view is built.
     */
    private int homeImgIndex = SETP_FLAG; // 用于区分home_activity的图片
    private PersonManager mManager;

    @ViewInject(R.id.title_layout)
    private RelativeLayout mTitleLayout;

    @ViewInject(R.id.home_img)
    private RelativeLayout mHomeContainer;

    private LinearLayout mStepContainer;

    private Button mHomeWalkBtn;

    private TextView mHomeWalkTime;

    private TextView mHomeWalkSecond;

    private String mUserId;
    private DataFetcher mDataFetcher;
    private TraceDataManager mTraceDataManager;

    // 1 = run, 0 = walk
    private int mTraceType = 1;

    /**
     * Shared by getInstance and cleared in onDestroy, so the next getInstance call after a destroy
     * builds a new fragment.
     */
    private static HomeFragment mInstance = null;

    // 动画效果
    Animation mAnimaTextAlphaFrom = null;
    Animation mAnimaTextAlphaTo = null;

    Animation mAnimationImgScaleOut = null;
    Animation mAnimationImgScaleIn = null;

    /**
     * Lets mHandler drop the first page-change message after the view is built, so no switch
     * animation plays at startup.
     */
    public boolean isFirst = true;
    private GpsStatusListener mGpsListener;

    @ViewInject(R.id.weather_info)
    private RelativeLayout mWeatherContainer;

    private LocationClient mClient;
    private BDLocationListener mBdListener;
    private LocationClientOption mOptions;
    private boolean isFirstLocation = true;
    private int[] mWeatherStateIconArray;
    private SharedPreferences mWeatherInfoPrefs;

    /**
     * Created only when a network is available in onCreateView; it carries the place name to
     * WeatherInfoService, and mReceiver stops that service through it.
     */
    private Intent intentService = null;
    private String latitude;
    private String longitude;
    private boolean queriedCity;
    /**
     * Starts at the creation time of the fragment object, so share taps in the first 2000 ms after
     * construction are ignored, the same as taps right after an accepted share.
     */
    private long mLastShareClick = System.currentTimeMillis();

    /**
     * Returns the shared fragment, creating it on the first call or after onDestroy has set
     * mInstance back to null.
     */
    public static HomeFragment getInstance() {
        if (mInstance == null) {
            mInstance = new HomeFragment();
        }
        return mInstance;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The application context is used to register the receiver, start the service and read
        // preferences; the activity is kept separately for dialogs, starting activities and
        // stopping the service.
        mContext = getActivity().getApplicationContext();
        mActivity = getActivity();
        // The weather code string read in mReceiver is parsed and used as an index into this array
        // of icon ids.
        mWeatherStateIconArray = getIds(mContext.getResources(), R.array.weather_state_drawable_large);
        mGpsListener = new GpsStatusListener(mContext);
        mTraceDataManager = TraceDataManager.getInstance(mContext);
        mDataFetcher = DataFetcher.getInstance();
        ExternalInterface externalInterface = new ExternalInterface(mContext);
        // This id is sent with every trace statistics request made by fetchRunStatistics and
        // fetchWalkStatistics.
        mUserId = externalInterface.getQuarinorId();

    }

    /**
     * Turns each item of a typed-array resource into its resource id, with 0 for an item that
     * holds no resource; a zero array id returns null. The TypedArray is recycled only after all
     * ids have been copied out, because it must not be read after recycle.
     */
    private int[] getIds(Resources res, int iconsRes) {
        if (iconsRes != 0) {
            TypedArray array = res.obtainTypedArray(iconsRes);
            final int n = array.length();
            int[] ids = new int[n];
            for (int i = 0; i < n; ++i) {
                ids[i] = array.getResourceId(i, 0);
            }
            array.recycle();
            return ids;
        }

        return null;
    }

    @SuppressLint("NewApi")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The view is inflated unattached because the fragment manager adds the returned view.
        // inject must run before initViews, otherwise every @ViewInject field is still null.
        View view = inflater.inflate(R.layout.home_activity, container, false);
        ViewUtils.inject(this, view);

        // From Lollipop on, the translucent flags are cleared and the layout is extended under a
        // transparent status bar, so the home content draws behind it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // 透明状态栏
            Window window = getActivity().getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
                    | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            View decorView = window.getDecorView();
            decorView
                    .setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);

        }
        mManager = PersonManager.getInstance(mContext);
        // personInfo supplies the daily step target that the step dial is measured against.
        personInfo = PersonManager.getPersonInfo();

        // Both values are reset on every view creation because the same fragment object can be
        // reused through getInstance and would otherwise keep the last page and a cleared isFirst.
        homeImgIndex = SETP_FLAG;
        isFirst = true;
        initViews(LayoutInflater.from(mContext));
        IntentFilter filter = new IntentFilter();
        filter.addAction(Sport.UPDATE_ACTION);
        filter.addAction("updateUI_T");
        filter.addAction("updateUI_F");
        // UPDATE_ACTION refreshes the step numbers, while updateUI_T and updateUI_F carry the
        // success or failure of the weather lookup.
        mContext.registerReceiver(mReceiver, filter);
        ConnectivityManager con = (ConnectivityManager) mActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeInfo = con.getActiveNetworkInfo();

        // With no usable network, the failure text stays and no location lookup or service starts,
        // so intentService remains null.
        if (activeInfo == null || !activeInfo.isAvailable()) {
            temperature_info.setText(R.string.get_failed);
        } else {
            intentService = new Intent(mContext, WeatherInfoService.class);
            initBaiduLocation(mContext);
        }

        return view;

    }

    public void initViews(LayoutInflater inflater) {

        // Today's date string; showViews uses it to select the day's step data.
        mTime = AccessData.getdata("yyyy-MM-dd");
        mDrawerBtn.setOnClickListener(this);
        temperature_info.setText(getString(R.string.getting_info));

        // The tab layouts are inflated without a parent because PagerAdapterEx adds them to the
        // ViewPager itself.
        LayoutInflater li = getActivity().getLayoutInflater();
        mWalkTab = li.inflate(R.layout.home_walk_tab, null);
        mRunTab = li.inflate(R.layout.home_run_tab, null);
        mStepTab = li.inflate(R.layout.home_step_tab, null);
        mHomeRunTime = (TextView) mRunTab.findViewById(R.id.home_run_time);
        mHomeRunSecond = (TextView) mRunTab.findViewById(R.id.home_run_second);
        mHomeRunBtn = (Button) mRunTab.findViewById(R.id.home_run_btn);
        mHomeRunBtn.setOnClickListener(this);

        mHomeWalkTime = (TextView) mWalkTab.findViewById(R.id.home_walk_time);
        mHomeWalkSecond = (TextView) mWalkTab.findViewById(R.id.home_walk_second);
        mHomeWalkBtn = (Button) mWalkTab.findViewById(R.id.home_walk_btn);
        mHomeWalkBtn.setOnClickListener(this);

        mHomeStepMileage = (TextView) mStepTab.findViewById(R.id.home_step_mileage);
        mHomeStepConsume = (TextView) mStepTab.findViewById(R.id.home_step_consume);
        mHomeStepBtn = (Button) mStepTab.findViewById(R.id.home_step_btn);
        mStepContainer = (LinearLayout) mStepTab.findViewById(R.id.step_container);
        mHomeStepBtn.setOnClickListener(this);

        mHomeImgWalk.setImageResource(R.drawable.home_walk);
        mHomeImgRun.setOnClickListener(this);
        mHomeImgWalk.setOnClickListener(this);
        mHomeImgStep.setOnClickListener(this);

        // Both custom views are sized before showHomeImgView picks the visible one; the step dial
        // starts its own animation because the step page is the default.
        setHomeRunView();
        setHomeStepView();
        showHomeImgView();
        mHomeImgStep.startAnim();

        // The list order walk, run, step is what ties each page position to the flag values.
        listViews = new ArrayList<View>();
        listViews.add(mWalkTab);
        listViews.add(mRunTab);
        listViews.add(mStepTab);

        pageSlider.setTextColorStateListResource(R.drawable.app_tab_strip_text_bg);
        pageSlider.setSelectedTextSize(getResources().getDimensionPixelSize(R.dimen.tab_selected_text_size));
        pageSlider.setTextSize(getResources().getDimensionPixelSize(R.dimen.tab_text_size));
        pageSlider.setTabPaddingPx(getResources().getDimensionPixelSize(R.dimen.tab_padding_size));
        pageSlider.setOnPageChangeListener(this);

        // Item 0 is set before the listener is attached and SETP_FLAG after it, so only the move
        // to the step page can reach onPageSelected, where isFirst absorbs its message.
        viewPager.setAdapter(new PagerAdapterEx());
        viewPager.setCurrentItem(0);
        viewPager.setOnPageChangeListener(this);
        viewPager.setCurrentItem(SETP_FLAG);

        pageSlider.setViewPager(viewPager);

        // The animations must exist before any page-change message reaches mHandler, which starts
        // them without a null check.
        setAnimaTextAlpha();
        setAnimaImg();
        showViews(mTime, 0);

    }

    /**
     * Serves the three prebuilt views in listViews. instantiateItem adds the view and returns that
     * same object as the page key, which is why isViewFromObject compares by identity. destroyItem
     * only detaches the view, so it stays in listViews and is added again later.
     */
    public class PagerAdapterEx extends PagerAdapter {
        @Override
        public CharSequence getPageTitle(int position) {
            // Only positions 0 to 2 arrive here, because getCount is the size of listViews, which
            // holds three views.
            int resid = 0;
            switch (position) {
                case 0:
                    resid = R.string.home_walk;
                    break;
                case 1:
                    resid = R.string.home_run;
                    break;
                case 2:
                    resid = R.string.home_step_counter;
                    break;
                default:
                    break;
            }
            return getString(resid);
        }

        @Override
        public int getCount() {
            return listViews.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup view, int position, Object object) {
            view.removeView(listViews.get(position));
        }

        @Override
        public Object instantiateItem(ViewGroup view, int position) {
            view.addView(listViews.get(position));
            return listViews.get(position);
        }
    }

    /**
     * Reads the locally stored run statistics (type 1) and writes them into the shared headline
     * text and the run tab. Duration is divided as a float, so a consuming value of 1800 gives 0.5
     * before formatting rather than an integer 0.
     */
    private void initRunStastics() {
        TraceStatistics runStatistic = mTraceDataManager.getTraceStatistics(1);
        if (mHomeImgText_1 != null) {
            mHomeImgText_1.setText("" + TraceUtils.formatFloatNoRound(runStatistic.distance / 1000));
        }
        if (mHomeRunTime != null) {
            mHomeRunTime.setText("" + TraceUtils.formatFloat(runStatistic.consuming * 1.0f / 3600));
        }
        if (mHomeRunSecond != null) {
            mHomeRunSecond.setText("" + runStatistic.count);
        }
    }

    /**
     * Requests run statistics asynchronously. When the reply's status equals HTTP_RESULT_OK, the
     * "data" object is stored and the display is rebuilt from the store. Any other status, and any
     * request failure (no failure callback is overridden), leaves the cached numbers on screen.
     */
    private void fetchRunStatistics() {
        mDataFetcher.fetchTraceStatics(mUserId, 1, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                BaseResult result = GsonUtil.toObject(response.toString(), BaseResult.class);
                if (result.status == Constant.HTTP_RESULT_OK) {
                    try {
                        JSONObject statisObj = response.getJSONObject("data");
                        TraceStatistics statistics = GsonUtil.toObject(statisObj.toString(), TraceStatistics.class);
                        mTraceDataManager.addOrUpdStatistics(statistics);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // This runs even when reading "data" threw, so the screen then shows whatever
                    // was stored before.
                    initRunStastics();
                }
            }
        });
    }

    /**
     * Same flow as fetchRunStatistics, but for walking (type 0), and it redraws through
     * initWalkStatistics.
     */
    private void fetchWalkStatistics() {
        mDataFetcher.fetchTraceStatics(mUserId, 0, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                BaseResult result = GsonUtil.toObject(response.toString(), BaseResult.class);
                if (result.status == Constant.HTTP_RESULT_OK) {
                    try {
                        JSONObject statisObj = response.getJSONObject("data");
                        TraceStatistics statistics = GsonUtil.toObject(statisObj.toString(), TraceStatistics.class);
                        mTraceDataManager.addOrUpdStatistics(statistics);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    initWalkStatistics();
                }
            }
        });
    }

    /**
     * mHomeImgText_1 is shared by all three pages, so it shows whichever page's values were
     * written last.
     */
    private void initWalkStatistics() {
        TraceStatistics walkStatistic = mTraceDataManager.getTraceStatistics(0);
        if (mHomeImgText_1 != null) {
            mHomeImgText_1.setText("" + TraceUtils.formatFloatNoRound(walkStatistic.distance / 1000));
        }
        if (mHomeWalkTime != null) {
            mHomeWalkTime.setText("" + TraceUtils.formatFloat(walkStatistic.consuming * 1.0f / 3600));
        }
        if (mHomeWalkSecond != null) {
            mHomeWalkSecond.setText("" + walkStatistic.count);
        }
    }

    // home_img shapes
    public void setAnimaImg() {
        // 设置首页图片的缩小动画
        mAnimationImgScaleOut = AnimationUtils.loadAnimation(Sport.mInstance, R.anim.scale_out);
        // fillAfter keeps each view at the animation's final transform after it ends, until
        // clearAnimation is called.
        mAnimationImgScaleOut.setFillAfter(true);

        // 设置首页图片的放大动画
        mAnimationImgScaleIn = AnimationUtils.loadAnimation(Sport.mInstance, R.anim.scale_in);
        mAnimationImgScaleIn.setFillAfter(true);
        // 设置切换动画监听器
        mAnimationImgScaleIn.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The handler starts this scale-in on the image of the previous page. Only when it
                // finishes is the new page's image made visible here, and the branch below then
                // starts that image's own effect.
                showHomeImgView();
                mAnimationImgScaleIn.cancel();
                if (homeImgIndex == RUN_FLAG) {
                    mHomeImgStep.clearAnimation();
                    mHomeImgWalk.clearAnimation();
                    mHomeImgRun.clearAnimation();
                    // The run ring uses its own internal animation. The walk and step images
                    // instead get the scale-out view animation, and the step dial's internal
                    // animation is stopped in every branch.
                    mHomeImgRun.startAnim();
                    mHomeImgStep.stopAnim();
                } else if (homeImgIndex == WALK_FLAG) {
                    mHomeImgRun.clearAnimation();
                    mHomeImgRun.stopAnim();
                    mHomeImgStep.clearAnimation();
                    mHomeImgWalk.startAnimation(mAnimationImgScaleOut);
                    mHomeImgStep.stopAnim();
                } else {
                    mHomeImgWalk.clearAnimation();
                    mHomeImgRun.stopAnim();
                    mHomeImgRun.clearAnimation();
                    mHomeImgStep.startAnimation(mAnimationImgScaleOut);
                    mHomeImgStep.stopAnim();
                }
            }
        });

    }

    // 文字的淡入淡出动画
    public void setAnimaTextAlpha() {
        // 切換時 將文字顯示出來
        mAnimaTextAlphaFrom = AnimationUtils.loadAnimation(Sport.mInstance, R.anim.alphafrom);
        // Both text animations keep their end state, so the text block stays at the end of the
        // first fade until the second one starts.
        mAnimaTextAlphaFrom.setFillAfter(true);// 表示保留動畫執行後的狀態

        mAnimaTextAlphaTo = AnimationUtils.loadAnimation(Sport.mInstance, R.anim.alphato);
        mAnimaTextAlphaTo.setFillAfter(true);
        // 設置切換動畫監聽器
        mAnimaTextAlphaFrom.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The text is swapped between the two fades. showViews reads homeImgIndex, which
                // onPageSelected has already set to the new page.
                showViews(mTime, 0);
                mHomeImgTextLayout.startAnimation(mAnimaTextAlphaTo);
            }
        });
    }

    /**
     * 第三个界面,设置HomeStepView
     */
    public void setHomeStepView() {
        // The step dial is sized from dimension resources first; today's steps and target are then
        // loaded so the dial has values before its first draw.
        mHomeImgStep.setLayoutDiameter(getResources().getDimensionPixelSize(R.dimen.home_view_layout_diameter));
        mHomeImgStep.setCircleOutDiameterMax(getResources().getDimensionPixelSize(
                R.dimen.home_view_circle_out_diameter_max));
        mHomeImgStep.setCircleOutDiameterMin(getResources().getDimensionPixelSize(
                R.dimen.home_view_circle_out_diameter_min));
        mHomeImgStep.setCircleInDiameter(getResources().getDimensionPixelSize(R.dimen.home_view_circle_in_diameter));

        mHomeImgStep.setCircleOutStrokeWidth(getResources()
                .getDimensionPixelSize(R.dimen.home_view_circle_out_stroke_width));
        mHomeImgStep
                .setCircleInStrokeWidth(getResources().getDimensionPixelSize(R.dimen.home_view_circle_int_stroke_width));
        mHomeImgStep.setTextPercentageNumSize(getResources().getDimensionPixelSize(
                R.dimen.home_view_text_percentage_num_size));
        mHomeImgStep
                .setTextPercentageSize(getResources().getDimensionPixelSize(R.dimen.home_view_text_percentage_size));
        mHomeImgStep.setCircleInStrokeEffectsLineWidth(getResources().getDimensionPixelSize(
                R.dimen.home_view_circle_in_stroke_effects_width));

        mHomeImgStep.setCircleInStrokeLineWidth(getResources().getDimensionPixelSize(
                R.dimen.home_view_circle_in_stroke_line_width));

        mHomeImgStep.setTextStepSize(getResources().getDimensionPixelSize(R.dimen.home_view_setp_text_size));

        mData = new AccessData(mContext);
        // Only the first row for the date is read; several rows for one day would not change the
        // dial.
        List<CalorieInfoValue> list = mData.getCalorieInfoValue(mTime);
        personInfo = PersonManager.getPersonInfo();

        mHomeImgStep.setTarget(personInfo.getTarget());
        // if there is no data
        if (list == null || list.isEmpty() || list.size() == 0) {
            mHomeImgStep.setSteps(0);
        } else {
            mHomeImgStep.setSteps(list.get(0).getFrequency());
        }

    }

    /**
     * 第二个界面,设置HomeRunView
     */
    public void setHomeRunView() {
        mHomeImgRun.setLayoutDiameter(getResources().getDimensionPixelSize(R.dimen.home_view_layout_diameter));

        mHomeImgRun.setDiameter_1(getResources().getDimensionPixelSize(R.dimen.run_view_diameter_1));
        mHomeImgRun.setDiameter_2(getResources().getDimensionPixelSize(R.dimen.run_view_diameter_2));
        mHomeImgRun.setDiameter_3(getResources().getDimensionPixelSize(R.dimen.run_view_diameter_3));

        mHomeImgRun.setBgStrokeWidth_1(getResources().getDimensionPixelSize(R.dimen.run_view_stroke_width_1));
        mHomeImgRun.setBgStrokeWidth_2(getResources().getDimensionPixelSize(R.dimen.run_view_stroke_width_2));
        mHomeImgRun.setBgStrokeWidth_3(getResources().getDimensionPixelSize(R.dimen.run_view_stroke_width_3));

        mHomeImgRun.setBgStrokeEffectsLineWidthMin_1(getResources().getDimensionPixelSize(
                R.dimen.run_view_stroke_effects_width_min_1));
        mHomeImgRun.setBgStrokeLineWidthMin_1(getResources().getDimensionPixelSize(
                R.dimen.run_view_stroke_line_width_min_1));
        mHomeImgRun.setBgStrokeEffectsLineWidthMax_1(getResources().getDimensionPixelSize(
                R.dimen.run_view_stroke_effects_width_max_1));
        mHomeImgRun.setBgStrokeLineWidthMax_1(getResources().getDimensionPixelSize(
                R.dimen.run_view_stroke_line_width_max_1));

        mHomeImgRun.setBgStrokeEffectsLineWidth_3(getResources().getDimensionPixelSize(
                R.dimen.run_view_stroke_effects_width_3));
        mHomeImgRun.setBgStrokeLineWidth_3(getResources().getDimensionPixelSize(R.dimen.run_view_stroke_line_width_3));

    }

    /**
     * 根据索引决定显示哪个界面
     */
    public void showHomeImgView() {
        // Any index other than RUN_FLAG or WALK_FLAG, SETP_FLAG included, shows the step dial and
        // its background.
        if (homeImgIndex == RUN_FLAG) {
            mHomeImgStep.setVisibility(View.GONE);
            mHomeImgRun.setVisibility(View.VISIBLE);
            mHomeImgWalk.setVisibility(View.GONE);
            mHomeActivity.setBackgroundResource(R.color.home_run_bg);

        } else if (homeImgIndex == WALK_FLAG) {
            mHomeImgStep.setVisibility(View.GONE);
            mHomeImgRun.setVisibility(View.GONE);
            mHomeImgWalk.setVisibility(View.VISIBLE);
            mHomeActivity.setBackgroundResource(R.color.home_walk_bg);

        } else {
            mHomeImgStep.setVisibility(View.VISIBLE);
            mHomeImgRun.setVisibility(View.GONE);
            mHomeImgWalk.setVisibility(View.GONE);
            mHomeActivity.setBackgroundResource(R.color.home_step_bg);
        }
    }

    // Handler to process shapes
    Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    // When this message arrives, the visible image still belongs to the previous
                    // page, because showHomeImgView waits for the scale-in to end.
                    if (!isFirst) {
                        // The branch is chosen by which image is visible, not by homeImgIndex. The
                        // animation therefore plays on the outgoing image, and for run or walk
                        // that page's statistics are written first.
                        if (mHomeImgRun.getVisibility() == View.VISIBLE) {
                            // 圆view显示
                            mHomeImgWalk.clearAnimation();
                            initRunStastics();
                            mHomeImgStep.clearAnimation();
                            mHomeImgRun.startAnimation(mAnimationImgScaleIn);
                        } else if (mHomeImgWalk.getVisibility() == View.VISIBLE) {
                            // 脚丫图片显示
                            mHomeImgRun.clearAnimation();
                            mHomeImgStep.clearAnimation();
                            mHomeImgWalk.startAnimation(mAnimationImgScaleIn);
                            initWalkStatistics();
                        } else {
                            // 表盘view显示
                            mHomeImgRun.clearAnimation();
                            mHomeImgWalk.clearAnimation();
                            mHomeImgStep.startAnimation(mAnimationImgScaleIn);
                        }
                        // The text fade runs alongside the image animation. Its end handler calls
                        // showViews for the new page.
                        mHomeImgTextLayout.startAnimation(mAnimaTextAlphaFrom);
                    } else {
                        isFirst = false;
                    }
                    break;
            }
        }
    };

    /**
     * @see android.support.v4.view.ViewPager.OnPageChangeListener#onPageScrolled(int,
     *      float, int)
     */
    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {
    }

    /**
     * 跟随滑动开始动画
     *
     * @see android.support.v4.view.ViewPager.OnPageChangeListener#onPageSelected(int)
     */
    @Override
    public void onPageSelected(int position) {
        // The position is stored as is, so page 0 means walk, page 1 run and page 2 step.
        homeImgIndex = position;
        showHomeImgThread();
    }

    /**
     * @see android.support.v4.view.ViewPager.OnPageChangeListener#onPageScrollStateChanged(int)
     */
    @Override
    public void onPageScrollStateChanged(int arg0) {
    }

    /**
     * Starts a new thread on every page change, whose only work is to post message 0 to mHandler;
     * that message is handled after the current callback returns.
     */
    public void showHomeImgThread() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                mHandler.sendEmptyMessage(0);
            }
        }).start();
    }

    /**
     * Registered on the application context in onCreateView and unregistered in onDestroy.
     */
    BroadcastReceiver mReceiver = new BroadcastReceiver() {

        /**
         * @see android.content.BroadcastReceiver#onReceive(android.content.Context,
         *      android.content.Intent)
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (Sport.UPDATE_ACTION.equals(action)) {
                // 显示当天数据：过了零点换到新的一天
                mTime = AccessData.getdata("yyyy-MM-dd");

                // Step numbers are redrawn only while the step page is selected; the other pages
                // refresh their statistics on page change and in onResume.
                boolean mType = intent.getBooleanExtra("show", false);
                if (mType) {
                    if (homeImgIndex == SETP_FLAG) {
                        showViews(mTime, 0);
                    }
                } else {
                    if (homeImgIndex == SETP_FLAG) {
                        showViews(mTime, 0);
                    }
                }

            } else if ("updateUI_T".equals(action)) {
                // Reads the weather values from the weather_info_preference file. The code is
                // parsed as an index into the icon array, so a code of "3" selects the fourth
                // icon.
                mWeatherInfoPrefs = mContext.getSharedPreferences("weather_info_preference", Context.MODE_PRIVATE);
                String code = mWeatherInfoPrefs.getString("code", null);
                String temp = mWeatherInfoPrefs.getString("temp", null);

                weather_img.setImageResource(mWeatherStateIconArray[Integer.parseInt(code)]);
                // AQI text is replaced only when a non-empty value is stored; otherwise the
                // previous text stays.
                String strAqi = mWeatherInfoPrefs.getString("aqi", null);
                if (!TextUtils.isEmpty(strAqi)) {
                    aqi.setText(strAqi);
                }
                temperature_info.setText(temp + "\u2103");
                // The service is stopped after either a success or a failure broadcast, because
                // each lookup is a one-time request.
                mActivity.stopService(intentService);
            } else if ("updateUI_F".equals(action)) {
                temperature_info.setText(R.string.get_failed);
                mActivity.stopService(intentService);
            }
        }
    };

    /**
     * 显示数据(包括步数,跑步百分比,跑步公里数,步行百分比,步行公里数)
     *
     * @param time     当前时间（精确到日）
     * @param duration 未使用
     */
    public void showViews(String time, long duration) {

        // The run and walk pages zero their tab numbers, show the cached statistics at once and
        // then fetch fresh ones, which overwrite the display when a successful reply arrives. The
        // step page reads the stored day rows for time.
        if (homeImgIndex == RUN_FLAG) {

            if (mHomeStepMileage != null) {
                mHomeRunTime.setText("0");
            }
            if (mHomeStepConsume != null) {
                mHomeRunSecond.setText("0");
            }
            if (mHomeImgText_1 != null) {
                // The cached values appear immediately, and the asynchronous fetch may replace
                // them a moment later.
                initRunStastics();
                fetchRunStatistics();
            }
            if (mHomeImgText_2 != null) {
                mHomeImgText_2.setText(getString(R.string.distance_grand_total_number));
            }
            if (mHomeImgText_3 != null) {
                mHomeImgText_3.setText(getString(R.string.home_run_mileage));
            }
        } else if (homeImgIndex == WALK_FLAG) {

            if (mHomeStepMileage != null) {
                mHomeWalkTime.setText("0");
            }
            if (mHomeStepConsume != null) {
                mHomeWalkSecond.setText("0");
            }
            if (mHomeImgText_1 != null) {
                initWalkStatistics();
                fetchWalkStatistics();
            }
            if (mHomeImgText_2 != null) {
                mHomeImgText_2.setText(getString(R.string.distance_grand_total_number));
            }
            if (mHomeImgText_3 != null) {
                mHomeImgText_3.setText(getString(R.string.home_walk_mileage));
            }
        } else {

            if (mHomeImgText_2 != null) {
                mHomeImgText_2.setText(getString(R.string.steps));
            }
            if (mHomeImgText_3 != null) {
                mHomeImgText_3.setText(getString(R.string.home_day_step));
            }
            mData = new AccessData(mContext);
            List<CalorieInfoValue> list = mData.getCalorieInfoValue(time);
            personInfo = PersonManager.getPersonInfo();

            // if there is no data
            if (list == null || list.isEmpty() || list.size() == 0) {

                mHomeImgStep.setSteps(0);
                if (mHomeImgText_1 != null) {
                    mHomeImgText_1.setText("0");
                }

                if (mHomeStepMileage != null) {

                    mHomeStepMileage.setText("0");
                }
                if (mHomeStepConsume != null) {
                    mHomeStepConsume.setText("0");
                }
                // 有数据
            } else {
                mHomeImgStep.setSteps(list.get(0).getFrequency());
                if (mHomeImgText_1 != null) {
                    mHomeImgText_1.setText("" + list.get(0).getFrequency());
                }
                if (mHomeStepMileage != null) {
                    // 首页大于0.01才显示
                    if (list.get(0).getDayDistance() >= 0.01) {
                        mHomeStepMileage.setText("" + list.get(0).getDayDistance());
                    } else {
                        mHomeStepMileage.setText("0");
                    }
                }

                if (mHomeStepConsume != null) {
                    // 首页大于0.01才显示
                    if (list.get(0).getDayCalorie() >= 0.01) {
                        mHomeStepConsume.setText("" + list.get(0).getDayCalorie());
                    } else {
                        mHomeStepConsume.setText("0");
                    }
                }
            }
            // 设置目标值
            mHomeImgStep.setTarget(personInfo.getTarget());
            mHomeImgStep.refreshAnim();
        }

    }

    /**
     * An empty hook; calling it has no effect.
     */
    public void onDrawerStateChanged() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.drawer_btn:
                // The drawer is toggled only when the host activity is MainActivity; under any
                // other host the button does nothing.
                if (getActivity() instanceof MainActivity) {
                    ((MainActivity) getActivity()).setDrawerLockModeToUnlock();
                    ((MainActivity) getActivity()).toggle();
                }
                break;
            case R.id.home_img_run:
                // Run history is opened with 1 and walk history with 0, the same type numbers used
                // for mTraceType and the statistics requests.
                TraceHistoryActivity.startActivity(mActivity, 1);
                break;
            case R.id.home_img_walk:
                TraceHistoryActivity.startActivity(mActivity, 0);
                break;
            case R.id.home_img_step:
                Intent mSettingIntent = new Intent();
                mSettingIntent.setClass(mContext, StatusActivity.class);
                startActivity(mSettingIntent);
                break;
            case R.id.home_run_btn:
                // mTraceType is set before checkGps because the Continue button in askRunDialog
                // reads it later, when the dialog is answered.
                mTraceType = 1;
                checkGps();
                break;
            case R.id.home_walk_btn:
                mTraceType = 0;
                checkGps();
                break;
            case R.id.home_step_btn:
                long currentTime = System.currentTimeMillis();
                // Share taps are throttled to one per 2000 ms. For example, with the last accepted
                // tap at 10000 ms, a tap at 11500 is ignored and a tap at 12100 is accepted.
                if (currentTime - mLastShareClick > 2000) {
                    mLastShareClick = currentTime;
                    // The shared image is composed from three captures: the large image area, the
                    // step tab's bottom block and the weather block.
                    Bitmap middleBmp = BitmapUtils.loadBitmapFromView(mHomeContainer, true);
                    Bitmap bottomBmp = BitmapUtils.loadBitmapFromView(mStepContainer, false);
                    Bitmap weatherBmp = BitmapUtils.loadBitmapFromView(mWeatherContainer, true);
                    HomeShareTask task = new HomeShareTask(getActivity(), middleBmp, bottomBmp, weatherBmp);
                    task.execute();
                }
                break;
        }
    }

    /**
     * Only one LocationClient is made per fragment; a later call, for a view built again, starts
     * it for a new lookup once the last one has ended.
     */
    private void initBaiduLocation(Context context) {
        if (mClient == null) {
            mClient = new LocationClient(context);
            mOptions = new LocationClientOption();
            mOptions.setOpenGps(true);
            mOptions.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
            // bd09ll asks Baidu for latitude and longitude in its own BD-09 coordinate system.
            mOptions.setCoorType("bd09ll");
            // Fixes are requested every 2000 ms, but the listener removes itself after the first
            // one, so the city is looked up once per start.
            mOptions.setScanSpan(2000);
            mOptions.setIsNeedAddress(true);
            mClient.setLocOption(mOptions);
            mBdListener = new BDLocationListener() {
                @Override
                public void onReceiveLocation(BDLocation location) {
                    // isFirstLocation is never cleared. It is the unregister and stop below that
                    // make this body run once per start.
                    if (isFirstLocation) {
                        System.out.println("enter location");
                        // If no usable name is found, the service is not started, but the listener
                        // is still removed and the client stopped, so no retry happens until the
                        // next start.
                        String key = getKeyName(location);
                        if (key != null && key.length() != 0) {
                            // intentService is non-null here because initBaiduLocation is called
                            // only in the network branch, right after that intent is created.
                            intentService.putExtra("city_name", key);
                            mContext.startService(intentService);
                        }
                        mClient.unRegisterLocationListener(this);
                        mClient.stop();
                    }
                }
            };
        }
        // The listener is registered again before each start because the listener removed itself
        // after its last fix.
        if (!mClient.isStarted()) {
            mClient.registerLocationListener(mBdListener);
            mClient.start();
        }
    }

    /**
     * Picks the most specific non-empty place name (district, then city, then province); if all
     * three are empty, the province value is returned unchanged, even when it is null or empty.
     */
    private String getKeyName(BDLocation info) {
        String key = null;
        String dirstrictName = info.getDistrict();
        String cityName = info.getCity();
        String provinceName = info.getProvince();
        if (dirstrictName != null && dirstrictName.length() != 0) {
            key = dirstrictName;
        } else if (cityName != null && cityName.length() != 0) {
            key = cityName;
        } else {
            key = provinceName;
        }
        if (key != null && key.length() != 0) {
            // If the name ends with R.string.zizhi_sign, those three characters are dropped.
            // Otherwise, a name ending in one of the single-character signs loses its last
            // character. At most one suffix is removed.
            if (key.length() >= 3 && key.lastIndexOf(getResources().getString(R.string.zizhi_sign)) == key.length() - 3) {
                key = key.substring(0, key.length() - 3);
            } else if (key.lastIndexOf(getResources().getString(R.string.district_sign)) == key.length() - 1
                    || key.lastIndexOf(getResources().getString(R.string.shi_sign)) == key.length() - 1
                    || key.lastIndexOf(getResources().getString(R.string.city_sign)) == key.length() - 1
                    || key.lastIndexOf(getResources().getString(R.string.zhou_sign)) == key.length() - 1
                    || key.lastIndexOf(getResources().getString(R.string.qi_sign)) == key.length() - 1
                    || key.lastIndexOf(getResources().getString(R.string.meng_sign)) == key.length() - 1) {
                key = key.substring(0, key.length() - 1);
            }
        }
        return key;

    }

    /**
     * With GPS off, the user is asked to turn it on. With GPS on, a listener status up to
     * GPS_EVENT_STARTED (1) brings up the weak-signal dialog, while a status of
     * GPS_EVENT_FIRST_FIX (3) or GPS_EVENT_SATELLITE_STATUS (4) starts tracing directly.
     */
    private void checkGps() {
        boolean isOpen = GPSUtils.isGpsOpen(mActivity);
        if (!isOpen) {
            askOpenGps();
        } else {
            if (mGpsListener.getCurrentStatus() <= GpsStatus.GPS_EVENT_STARTED) {
                askRunDialog();
            } else {
                TraceActivity.startActivity(mActivity, mTraceType);
            }
        }
    }

    /**
     * Close only dismisses the dialog, and Open goes to the system GPS settings. Neither choice
     * starts tracing, so the user must tap the start button again afterwards.
     */
    private void askOpenGps() {
        PhiAlertDialog.Builder builder = new PhiAlertDialog.Builder(mActivity);
        builder.setTitle(getString(R.string.prompt_dialog_titlet));
        View view = View.inflate(mActivity, R.layout.update_message_dialog, null);

        TextView messageView = (TextView) view.findViewById(R.id.message_tv);
        messageView.setText(getString(R.string.str_dialog_ask_gps));
        builder.setView_2(view, 0, 80, 0, 80);
        builder.setNegativeButton(getString(R.string.str_dialog_close), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        builder.setPositiveButton(getString(R.string.str_dialog_open), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                GPSUtils.startIntentForGpsSetting(mActivity);
            }
        });

        PhiAlertDialog mAlertDialog = builder.create();
        mAlertDialog.show();

    }

    /**
     * Cancel drops the request, and Continue starts tracing with the trace type stored when the
     * button was tapped.
     */
    private void askRunDialog() {
        PhiAlertDialog.Builder builder = new PhiAlertDialog.Builder(mActivity);
        builder.setTitle(getString(R.string.prompt_dialog_titlet));
        View view = View.inflate(mActivity, R.layout.update_message_dialog, null);

        TextView messageView = (TextView) view.findViewById(R.id.message_tv);
        messageView.setText(getString(R.string.str_dialog_gps_bad));
        builder.setView_2(view, 0, 80, 0, 80);
        builder.setNegativeButton(getString(R.string.str_dialog_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        builder.setPositiveButton(getString(R.string.str_dialog_continue), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                TraceActivity.startActivity(mActivity, mTraceType);
            }
        });

        PhiAlertDialog mAlertDialog = builder.create();
        mAlertDialog.show();
    }

    @Override
    public void onResume() {
        super.onResume();

        // The step page follows today's date.
        mTime = AccessData.getdata("yyyy-MM-dd");
        mGpsListener.registerStatusListener();
        mGpsListener.registerLocationListener();
        showViews(mTime, 0);
        if (homeImgIndex == WALK_FLAG) {
            initWalkStatistics();
            fetchWalkStatistics();
        } else if (homeImgIndex == RUN_FLAG) {
            initRunStastics();
            fetchRunStatistics();
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        // The listeners are removed in the reverse order of their registration in onResume.
        mGpsListener.unRegisterLocationListener();
        mGpsListener.unRegisterStatusListener();
    }

    @Override
    public void onDestroy() {
        // Releases the location client, clears the shared instance so getInstance builds a new
        // fragment, and unregisters the receiver that onCreateView registered.
        super.onDestroy();

        if (mClient != null) {
            mClient.unRegisterLocationListener(mBdListener);
            if (mClient.isStarted()) {
                mClient.stop();
            }
        }
        mInstance = null;
        mContext.unregisterReceiver(mReceiver);
    }

}
