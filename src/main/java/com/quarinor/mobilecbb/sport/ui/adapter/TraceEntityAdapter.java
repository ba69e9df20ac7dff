/*
 * Lists traces grouped by the TimeFormatHelper.getYearMonth label of their start time: a row shows
 * the label header and that label's distance total only when its label differs from the previous
 * row's. While binding it records each row's own height and the cumulative height through it, read
 * back by getHeight. Tapping a row opens TraceDetailActivity.
 */
package com.quarinor.mobilecbb.sport.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quarinor.mobilecbb.sport.R;
import com.quarinor.mobilecbb.sport.orm.model.TraceEntity;
import com.quarinor.mobilecbb.sport.tools.TimeFormatHelper;
import com.quarinor.mobilecbb.sport.tools.TraceUtils;
import com.quarinor.mobilecbb.sport.ui.TraceDetailActivity;

import java.util.List;

public class TraceEntityAdapter extends SimpleAdapter<TraceEntity> {
    /**
     * Pixel heights of the label header and of the row body, read from dimensions once in the
     * constructor.
     */
    private int mHeaderHeight;
    private int mContentHight;

    /**
     * Cumulative height from the top of the list through each bound position; e.g. with header 40
     * and body 60, positions 0, 1 (same label) and 2 (new label) map to 100, 160 and 260.
     */
    private SparseArray<Integer> mHeights = new SparseArray<>();
    /**
     * Height of each row alone: body only under a shared label, header plus body where a new label
     * starts.
     */
    private SparseArray<Integer> mItemHeights = new SparseArray<>();

    public TraceEntityAdapter(Context context, List<TraceEntity> datas) {
        super(context, datas);
        mHeaderHeight = context.getResources().getDimensionPixelSize(R.dimen.d_trace_history_item_title_height);
        mContentHight = context.getResources().getDimensionPixelSize(R.dimen.d_trace_history_item_height);
        // Position 0 always shows its header, so both maps are seeded with header plus body here
        // and bindData never rewrites that entry.
        mHeights.append(0, mHeaderHeight + mContentHight);
        mItemHeights.append(0, mHeaderHeight + mContentHight);
    }

    @Override
    public int getItemResourceId() {
        return R.layout.item_trace_entity_listview;
    }

    @Override
    public void bindData(final int position, View convertView, ViewHolder holder) {
        final TraceEntity entity = getItem(position);

        LinearLayout itemTitleLayout = (LinearLayout) holder.findView(R.id.linear_item_title);//抬头布局
        final RelativeLayout mItemlayout = (RelativeLayout) holder.findView(R.id.layout_item);//整个item布局
        TextView yearDateText = (TextView) holder.findView(R.id.text_year);
        TextView totalDistanceText = (TextView) holder.findView(R.id.text_total_distance);//计算 同年的总的数据
        TextView distanceText = (TextView) holder.findView(R.id.text_distance);
        TextView consumingText = (TextView) holder.findView(R.id.text_consuming);
        TextView dateText = (TextView) holder.findView(R.id.text_date);
        TextView avgDatingText = (TextView) holder.findView(R.id.text_avg_dating);
        TextView uploadText = (TextView) holder.findView(R.id.text_unupload);
        ImageView promptImg = (ImageView) holder.findView(R.id.img_prompt);
        View deliver = holder.findView(R.id.deliver_grey);

        String distanceStr = TraceUtils.formatFloatNoRound(entity.distance / 1000.0f) + "";
        String yearStr = TimeFormatHelper.getYearMonth(entity.startTime);
        String dateStr = TimeFormatHelper.getDateTime(entity.startTime);
        String avgDatingStr = TraceUtils.formatDating(entity.distance, entity.consuming, true);

        // Recycled views may still have the header hidden, so every bind resets it to shown and
        // the divider to gone before comparing labels.
        itemTitleLayout.setVisibility(View.VISIBLE);//抬头布局显示
        deliver.setVisibility(View.GONE);//隐藏分隔条
        //计算当前时间的总的距离
        float totalDistance = calcuteTotalDistance(yearStr);
        String totalDistanceStr = context.getString(R.string.str_trace_distance, TraceUtils.formatFloatNoRound(totalDistance / 1000.0f));//后面几位不按四舍五入，直接不显示了
        totalDistanceText.setText(totalDistanceStr);
        if (position > 0) {//上一个是否是同一年
            TraceEntity lastEntity = getItem(position - 1);
            String lastYear = TimeFormatHelper.getYearMonth(lastEntity.startTime);
            // Heights accumulate only along bound rows: if the previous position has never been
            // bound, this row's cumulative height starts from 0 rather than its real offset.
            int lastHeight = mHeights.get(position - 1, 0);//上一个总的高度（未绑定过时为0）
            if (TextUtils.equals(lastYear, yearStr)) {//同一年
                itemTitleLayout.setVisibility(View.GONE);//隐藏抬头布局
                deliver.setVisibility(View.VISIBLE);//显示其分割条
                mHeights.append(position, mContentHight + lastHeight);
                mItemHeights.append(position, mContentHight);
            } else {
                mHeights.append(position, mContentHight + mHeaderHeight + lastHeight);
                mItemHeights.append(position, mContentHight + mHeaderHeight);
            }
        }

        // The listener rereads datas at the captured position when tapped, so it opens whatever
        // trace sits at that index at tap time.
        mItemlayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                TraceEntity entity = datas.get(position);
                TraceDetailActivity.startActivity(context, entity.traceNo, entity.type);
            }
        });
        // The unupload label shows for any isUpload value other than 1; the prompt image shows
        // only when isDirty is exactly 1.
        if (entity.isUpload == 1) {
            uploadText.setVisibility(View.GONE);
        } else {
            uploadText.setVisibility(View.VISIBLE);
        }
        if (entity.isDirty == 1) {
            promptImg.setVisibility(View.VISIBLE);
        } else {
            promptImg.setVisibility(View.GONE);
        }

        yearDateText.setText(yearStr);
        distanceText.setText(distanceStr);
        consumingText.setText(TimeFormatHelper.formatTime(entity.consuming));
        dateText.setText(dateStr);
        avgDatingText.setText(avgDatingStr);
    }

    public int getHeight(int position) {
        return mHeights.get(position, 0);
    }

    /**
     * Scans datas from the start, adding each distance whose startTime contains the label, and
     * stops at the first non-matching entry after a match. Example: labels A, B, B, C queried with
     * B sums the two B entries and stops at C. Each distance passes through formatFloatNoRound
     * before summing.
     */
    private float calcuteTotalDistance(String yearMonth) {
        float result = 0;
        for (TraceEntity entity : datas) {
            if (entity.startTime.contains(yearMonth)) {//同一年
                result += TraceUtils.formatFloatNoRound(entity.distance);
            } else {
                if (result != 0) {
                    break;
                }

            }
        }
        return result;
    }
}
