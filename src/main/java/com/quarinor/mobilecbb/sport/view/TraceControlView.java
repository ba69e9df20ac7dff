/*
 * Hosts the controls of a trace: a countdown, a pause wheel, continue and stop texts, and labels
 * for distance, consuming, dating and calorie. The countdown ending fires onTracestart. The wheel
 * completing swaps it for continue and stop and fires onTracePause. Continue swaps back and fires
 * onTraceContinue, and stop fires onTraceStop, all through one ITraceHandle. The text setters post
 * to the UI thread by casting the context, so the context must be an Activity.
 */
package com.quarinor.mobilecbb.sport.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quarinor.mobilecbb.sport.R;
import com.viewinject.ViewUtils;
import com.viewinject.annotation.ViewInject;
import com.viewinject.annotation.event.OnClick;

public class TraceControlView extends FrameLayout implements ReciprocalView.ReciprocalListener , ProgressWheel.IProgressWheelListener {
    @ViewInject(R.id.text_dating)
    private TextView mDatingText;
    @ViewInject(R.id.text_distance)
    private TextView mDistanceText;
    @ViewInject(R.id.text_consuming_small)
    private TextView mConsumingSmallText;
    @ViewInject(R.id.text_consuming)
    private TextView mConsumingText;
    @ViewInject(R.id.text_distance_small)
    private TextView mDistanceSmallText;
    @ViewInject(R.id.text_calorie)
    private TextView mCalorieText;
    @ViewInject(R.id.reciprocal)
    private ReciprocalView mReciprocal;
    @ViewInject(R.id.wheel_pause)
    private ProgressWheel mPauseWheel;
    @ViewInject(R.id.text_continue)
    private TextView mContinueText;
    @ViewInject(R.id.text_stop)
    private TextView mStopText;
    @ViewInject(R.id.container_small)
    private RelativeLayout mControlSmall;


    private Context mContext;
    private ITraceHandle mTraceHandle;

    public TraceControlView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public TraceControlView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        mContext = context;
        LayoutInflater.from(context).inflate(R.layout.trace_control_layout, this, true);
        // Inject after inflating, so the annotated ids resolve to the inflated views, and before
        // the listener wiring below, which uses those fields.
        ViewUtils.inject(this);
        mPauseWheel.setWheelListener(this);
        mReciprocal.setListener(this);
    }

    /**
     * true runs the countdown, which starts the trace when it ends; false only hides it.
     */
    public void setReciprocal(boolean reciprocalAble) {
        if (reciprocalAble) {
            mReciprocal.start();
        } else {
            mReciprocal.setVisibility(GONE);
        }
    }

    @Override
    public void onReciprocalEnd() {
        mReciprocal.setVisibility(GONE);
        if (mTraceHandle != null) {
            mTraceHandle.onTracestart();
        }
    }

    @Override
    public void onComplete() {
        ((Activity) mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mPauseWheel.setVisibility(GONE);
                // Reset so the wheel starts empty when continue shows it again.
                mPauseWheel.setProgress(0);
                mContinueText.setVisibility(VISIBLE);
                mStopText.setVisibility(VISIBLE);
            }
        });

        if (mTraceHandle != null) {
            mTraceHandle.onTracePause();
        }
    }


    /**
     * Bound to the stop text's click by the injection in init.
     */
    @OnClick(R.id.text_stop)
    private void stopTrace(View view) {
        if (mTraceHandle != null) {
            mTraceHandle.onTraceStop();
        }
    }

    @OnClick(R.id.text_continue)
    private void continueTrace(View view) {
        mPauseWheel.setVisibility(VISIBLE);
        mContinueText.setVisibility(GONE);
        mStopText.setVisibility(GONE);
        if (mTraceHandle != null) {
            mTraceHandle.onTraceContinue();
        }
    }

    public void setTraceHandle(ITraceHandle handle) {
        mTraceHandle = handle;
    }

    /**
     * Writes the same text into both the large and the small distance label.
     */
    public void setDistance(final String distance) {
        ((Activity) mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mDistanceText.setText(distance);
                mDistanceSmallText.setText(distance);
            }
        });
    }

    public void setConsuming(final String consuming) {
        ((Activity) mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mConsumingText.setText(consuming);
                mConsumingSmallText.setText(consuming);
            }
        });
    }


    public void setDating(final String dating) {
        ((Activity) mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mDatingText.setText(dating);
            }
        });
    }


    public void setCalorie(final String calorie) {
        ((Activity) mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mCalorieText.setText(calorie);
            }
        });
    }

    /**
     * Goes through the continue click handler, so views and handle change as they do on a tap.
     */
    public void continueTrace() {
        mContinueText.performClick();
    }


    /**
     * The placeholder values go through the setters, so they too are posted to the UI thread.
     */
    public void resetUI() {
        setDistance("0.00");
        setConsuming("00:00:00");
        setDating("0′00″");
        setCalorie("00");
    }

    /**
     * Cross-fade: at 0 the small container is hidden and the large distance fully shown, at 1 the
     * reverse. Views are set directly, so call this on the UI thread.
     */
    public void update(float progress) {
        mControlSmall.setAlpha(progress);
        mDistanceText.setAlpha(1 - progress);
    }

    public interface ITraceHandle {
        void onTracestart();

        void onTracePause();

        void onTraceStop();

        void onTraceContinue();
    }
}
