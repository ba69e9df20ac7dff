/*
 * Shows a countdown in a single TextView. The labels 3, 2, 1 and Go are built at construction.
 * start runs a horizontal scale animation once per label and swaps the text at each repeat. When
 * the last run ends, the registered ReciprocalListener is told, if one is set.
 */
package com.quarinor.mobilecbb.sport.view;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quarinor.mobilecbb.sport.R;

import java.util.ArrayList;
import java.util.List;

public class ReciprocalView extends LinearLayout {
    private TextView mContentView1;
    private View mLayout;

    private int mNum = 3;
    private List<String> mContents;
    private ReciprocalListener mListener;

    public ReciprocalView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ReciprocalView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        setOrientation(LinearLayout.VERTICAL);
        // Inflating with this as root attaches the layout to this view and returns this, so the
        // lookup searches the inflated children.
        mLayout = LayoutInflater.from(context).inflate(R.layout.reciprocal_view_layout, this);
        mContentView1 = (TextView) mLayout.findViewById(R.id.text_content_1);

        mContents = new ArrayList<String>();
        // Counts down from mNum to 0, giving mNum + 1 labels with Go last.
        for (int i = mNum; i >= 0; i--) {
            if (i == 0) {
                mContents.add("Go");
            } else {
                mContents.add(i + "");
            }
        }
    }

    public void start() {
        ObjectAnimator anim1 = ObjectAnimator.ofFloat(mContentView1, "scaleX", 0.0f, 1.5f).
                setDuration(1000);

        anim1.addListener(new Animator.AnimatorListener() {

            // Index into mContents; each start call creates a new listener, so each countdown
            // begins again at the first label.
            int count = 0;

            @Override
            public void onAnimationStart(Animator animation) {
                mContentView1.setText(mContents.get(count));
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
                // After mNum repeats the index equals mNum, the Go entry and the list's last
                // index.
                count++;
                mContentView1.setText(mContents.get(count));
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Runs after the Go run finishes; Animator also calls it after a cancel.
                if (mListener != null) {
                    mListener.onReciprocalEnd();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }
        });

        // mNum repeats give mNum + 1 one-second runs, one per label.
        anim1.setRepeatCount(mNum);
        anim1.start();
    }

    public void setListener(ReciprocalListener listener) {
        mListener = listener;
    }

    public interface ReciprocalListener {
        void onReciprocalEnd();
    }
}
