/*
 * Shows a GPS signal icon inside a horizontal layout with a background, inflated from a resource;
 * setGpsSignal picks the icon from a code between 0 and 3.
 */
package com.quarinor.mobilecbb.sport.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.quarinor.mobilecbb.sport.R;

/**
 * 自定义GpsView
 * <p>GPS信号有4种,用4张图片表示</p>
 */
public class GpsView extends LinearLayout {

    private ImageView mGpsImg;

    public GpsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public GpsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        this.setOrientation(HORIZONTAL);
        this.setBackgroundResource(R.drawable.gps_bg);

        View root = LayoutInflater.from(context).inflate(R.layout.gps_view_layout, this);
        mGpsImg = (ImageView) root.findViewById(R.id.img_gps_signal);
    }

    /**
     * 设定gps信号质量
     *
     * @param gps 0.最强 1.弱 2.较弱 3.较强
     */
    public void setGpsSignal(int gps) {
        // Code 0 maps to gps_signal_4, and codes 1 to 3 to the drawable with the same number; any
        // other value leaves the current image in place.
        switch (gps) {
            case 0:
                mGpsImg.setImageResource(R.drawable.gps_signal_4);
                break;
            case 1:
                mGpsImg.setImageResource(R.drawable.gps_signal_1);
                break;
            case 2:
                mGpsImg.setImageResource(R.drawable.gps_signal_2);
                break;
            case 3:
                mGpsImg.setImageResource(R.drawable.gps_signal_3);
                break;
            default:
                break;
        }
    }
}
