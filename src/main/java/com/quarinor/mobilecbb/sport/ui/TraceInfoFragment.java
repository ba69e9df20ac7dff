/*
 * Shows the summary of one stored trace: distance, total time, average pace, calories, speed,
 * steps, cadence, date, nickname and avatar. onCreate looks up the trace record by the "trace_no"
 * argument and resolves a display name. The first onCreateView inflates the layout, injects the
 * annotated views and fills them once. The inflated view is kept across view destruction and
 * reused. onShare turns the stats block into a bitmap for a share task.
 */
package com.quarinor.mobilecbb.sport.ui;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dranovel.phiaccount.ExternalInterface;
import com.quarinor.mobilecbb.sport.R;
import com.quarinor.mobilecbb.sport.model.PersonInfo;
import com.quarinor.mobilecbb.sport.model.PersonManager;
import com.quarinor.mobilecbb.sport.orm.model.TraceDataManager;
import com.quarinor.mobilecbb.sport.orm.model.TraceEntity;
import com.quarinor.mobilecbb.sport.share.TraceInfoShareTask;
import com.quarinor.mobilecbb.sport.tools.BitmapUtils;
import com.quarinor.mobilecbb.sport.tools.FileUtils;
import com.quarinor.mobilecbb.sport.tools.TimeFormatHelper;
import com.quarinor.mobilecbb.sport.tools.TraceUtils;
import com.quarinor.mobilecbb.sport.view.RoundImageView;
import com.viewinject.ViewUtils;
import com.viewinject.annotation.ViewInject;

import java.io.File;

/**
 * 轨迹基本信息.
 *
 */
public class TraceInfoFragment extends ShareableFragment {

    @ViewInject(R.id.text_distance)
    private TextView mDistanceText;

    @ViewInject(R.id.text_value_consuming)
    private TextView mConsumingText;

    @ViewInject(R.id.text_value_dating)
    private TextView mAvgDatingText;

    @ViewInject(R.id.text_value_calorie)
    private TextView mCalorieText;

    @ViewInject(R.id.text_value_speed)
    private TextView mAvgSpeedText;

    @ViewInject(R.id.text_value_step)
    private TextView mStepText;

    @ViewInject(R.id.text_value_frequency)
    private TextView mFrequencyText;

    @ViewInject(R.id.text_nick)
    private TextView mNickText;
    @ViewInject(R.id.text_datetime)
    private TextView mDateText;
    private String mNickName;

    @ViewInject(R.id.img_avatar)
    private RoundImageView mAvatarImg;

    private TraceDataManager mDataManager;

    private TraceEntity mTraceEntity;

    private View mView;

    @ViewInject(R.id.layout_root_container)
    private LinearLayout mRootContainer;

    @ViewInject(R.id.info_container)
    private LinearLayout mInfoContainer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mDataManager = TraceDataManager.getInstance(getActivity());
        Bundle b = getArguments();
        // getArguments() must carry "trace_no"; without arguments b is null and the lookup below
        // throws.
        String traceTime = b.getString("trace_no");
        mTraceEntity = mDataManager.getTraceEntity(traceTime);
        // The return value is discarded; the static getPersonInfo read comes after this call.
        PersonManager.getInstance(getActivity());
        PersonInfo personInfo = PersonManager.getPersonInfo();
        mNickName = personInfo.getName();
        // Falls back to the app name when the stored name is empty or is the literal text "null".
        if (TextUtils.isEmpty(mNickName) || TextUtils.equals("null", mNickName)) {
            mNickName = getActivity().getResources().getString(R.string.app_name);
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // mView is built only once, so initData runs once per fragment instance and later
        // onCreateView calls return the already-filled view.
        if (mView == null) {
            mView = inflater.inflate(R.layout.fragment_trace_info, container, false);
            // Injection must come before initData, which writes to the @ViewInject fields.
            ViewUtils.inject(this, mView);
            initData();
        }
        return mView;
    }

    private void initData() {
        // The raw distance is divided by 1000 and then formatted without rounding, e.g. 5234
        // becomes 5.234 before formatting.
        mDistanceText
                .setText("" + TraceUtils.formatFloatNoRound(mTraceEntity.distance / 1000.0F));
        // total consuming
        mConsumingText.setText(TimeFormatHelper.formatTime(mTraceEntity.consuming));
        // Pace comes from the raw distance and time together; the same call with the true flag
        // fills the pace text in the other trace pages.
        mAvgDatingText.setText(TraceUtils.formatDating(mTraceEntity.distance, mTraceEntity.consuming, true));
        // 消耗卡路里
        mCalorieText.setText("" + mTraceEntity.calorie);
        // 平均时速
        mAvgSpeedText.setText(TraceUtils.formatSpeed(mTraceEntity.distance, mTraceEntity.consuming));
        // 总步数
        mStepText.setText(""
                + (mTraceEntity.step1 + mTraceEntity.step2));
        // 平均步频
        mFrequencyText.setText(""
                + TraceUtils.calcuteFrequency(mTraceEntity.step1 + mTraceEntity.step2,
                mTraceEntity.consuming));

        // 日期
        mDateText.setText(TimeFormatHelper.formatDate(mTraceEntity.startTime));
        // The nickname was resolved in onCreate, so it already holds the app-name fallback when
        // needed.
        mNickText.setText(mNickName);

        ExternalInterface externalInterface = new ExternalInterface(getActivity());
        String userId = externalInterface.getQuarinorId();
        // The avatar path is the SD path, a fixed cache folder, the id from ExternalInterface, and
        // header.jpg.
        String mHeaderPath = FileUtils.getSDPath()+ "/QuariNorSport/cache/image/" +userId+File.separator+"header.jpg";
        File headerFile = new File(mHeaderPath);
        // The file is decoded only if it exists; otherwise the avatar view keeps whatever the
        // layout gives it.
        if(headerFile.exists()){
            Bitmap headerBitmap = BitmapFactory.decodeFile(mHeaderPath);
            mAvatarImg.setImageBitmap(headerBitmap);
        }
    }

    @Override
    public void onDestroyView() {
        // Detaching the retained mView from its old parent lets the next onCreateView return it
        // into a new container.
        super.onDestroyView();
        ((ViewGroup) mView.getParent()).removeView(mView);
    }

    @Override
    public void onShare() {
        super.onShare();
        // Only the info container is captured, not the whole root. The true flag to
        // TraceInfoShareTask differs from the stage page, which passes false.
        Bitmap centerBmp = BitmapUtils.loadBitmapFromView(mInfoContainer, false);
        new TraceInfoShareTask(getActivity(), centerBmp, true).execute();

    }
}
