/*
 * Lists the stages of one trace: each row shows its 1-based index, the running total of stage
 * times up to it, and a bar scaled against the largest stage time.
 */
package com.quarinor.mobilecbb.sport.ui.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.quarinor.mobilecbb.sport.R;
import com.quarinor.mobilecbb.sport.orm.model.TraceDetail;
import com.quarinor.mobilecbb.sport.tools.TimeFormatHelper;
import com.quarinor.mobilecbb.sport.tools.TraceUtils;
import com.quarinor.mobilecbb.sport.view.NumberProgressBar;

import java.util.List;

public class TraceStageAdapter extends SimpleAdapter<TraceDetail> {
	/**
	 * Largest stageConsuming in datas, computed once in the constructor; 0 when the list is empty
	 * or holds no positive value.
	 */
	private long mFastConsuming = -1L;
	private int[] mColors;

	public TraceStageAdapter(Context context, List<TraceDetail> datas) {
		super(context, datas);
		mFastConsuming = getFast();
		mColors = new int[] { R.color.stage_item_color1, R.color.stage_item_color2 };
	}

	@Override
	public int getItemResourceId() {
		return R.layout.item_trace_stage_listview;
	}

	@Override
	public void bindData(int position, View convertView, ViewHolder holder) {
		TraceDetail stage = getItem(position);

		TextView distanceText = (TextView) holder.findView(R.id.text_distance);
		TextView totalConsumingText = (TextView) holder.findView(R.id.text_total_consuming);
		NumberProgressBar stageConsumingBar = (NumberProgressBar) holder.findView(R.id.bar_stage);
		// The last row's index gets a "< " prefix, e.g. "< 5" in a five-row list.
		if (position + 1 == datas.size()) {
			distanceText.setText("< " + (position + 1));
		} else {
			distanceText.setText((position + 1) + "");
		}
		// Only stage nodes with a time of at most 150 get the second color; all other rows get the
		// first.
		if (stage.isStageNode && stage.stageConsuming <= 150) {
			distanceText.setBackgroundColor(context.getResources().getColor(mColors[1]));
		} else {
			distanceText.setBackgroundColor(context.getResources().getColor(mColors[0]));
		}
		int consuming = calcuteComsuming(position);
		totalConsumingText.setText((TimeFormatHelper.formatTime(consuming)) + "");
		// Truncated percent of the largest stage: 300 against a maximum of 400 gives 75; a zero
		// maximum gives 0 instead of dividing by zero.
		stageConsumingBar.setProgress(
				mFastConsuming == 0 ? 0 : (int) (stage.stageConsuming * 100 / mFastConsuming),
				TraceUtils.formatDating(stage.stageConsuming, true));
	}

	private long getFast() {
		long fast = 0;
		for (TraceDetail detail : datas) {
			if (fast < detail.stageConsuming) {
				fast = detail.stageConsuming;
			}
		}
		return fast;
	}

	/**
	 * Sums stageConsuming from index 0 through position inclusive, so each bind rescans that
	 * prefix.
	 */
	private int calcuteComsuming(int position) {
		int consuming = 0;
		for (int i = 0; i <= position; i++) {
			consuming += datas.get(i).stageConsuming;
		}
		return consuming;
	}
}
