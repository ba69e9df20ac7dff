/*
 * Shows a dialog that cannot be cancelled, built from the share_notification layout, whose two
 * entries hand the bitmap given at construction, a fixed link and fixed texts to
 * ShareUtils.shareWx and then close it. The context is held weakly; when the system rebuilds the
 * fragment through the empty constructor, onCreate falls back to the host activity, and
 * onCreateDialog depends on that having run first.
 */
package com.quarinor.mobilecbb.sport.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.quarinor.mobilecbb.sport.R;
import com.quarinor.mobilecbb.sport.tools.ShareUtils;

import java.lang.ref.WeakReference;

public class ShareDialog extends DialogFragment implements View.OnClickListener {
    private PhiAlertDialog customDialog;
    /**
     * Held weakly, so onClick has to check get() for null; onCreateDialog reads it directly and
     * relies on onCreate having set it.
     */
    private WeakReference<Context> mContext;
    private Bitmap mBitmap;
    private String mUrl;

    public ShareDialog() {
    }

    public ShareDialog(Context context, Bitmap bitmap) {
        this.mContext = new WeakReference<>(context);
        mBitmap = bitmap;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Made again by the system (empty constructor), the dialog works with its activity.
        if (mContext == null) {
            mContext = new WeakReference<Context>(getActivity());
        }
        // Back presses and outside taps cannot close the dialog; the onClick path below is what
        // dismisses it.
        setCancelable(false);
    }


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        PhiAlertDialog.Builder builder = new PhiAlertDialog.Builder(mContext.get());
        View view = LayoutInflater.from(mContext.get()).inflate(R.layout.share_notification, null);
        TextView mShareToWXTimeline = view.findViewById(R.id.share_to_wx_timeline);
        mShareToWXTimeline.setOnClickListener(this);
        TextView mShareToWXSession = view.findViewById(R.id.share_to_wx_session);
        mShareToWXSession.setOnClickListener(this);
        builder.setTitle(getString(R.string.share_title));
        builder.setView(view);
        customDialog = builder.create();
        return builder.create();
    }


    @Override
    public void onClick(View v) {
        // If the context has been collected, the tap does nothing and the dialog stays open.
        Context context = mContext.get();
        if (context != null) {
            String url = "http://android.app.qq.com/myapp/detail.htm?apkName=com.quarinor.mobilecbb.sport";
            switch (v.getId()) {
                case R.id.share_to_wx_timeline: //分享到朋友圈
                    // Both entries pass the same bitmap, link, title and text; only the last
                    // argument differs, 1 here and 0 for the session entry.
                    ShareUtils.shareWx(context, mBitmap, url, "轻客分享", "一起来见证我的运动轨迹吧！", 1);
                    break;
                case R.id.share_to_wx_session: //分享到微信聊天
                    ShareUtils.shareWx(context, mBitmap, url, "轻客分享", "一起来见证我的运动轨迹吧！", 0);
                    break;
                default:
                    break;
            }
            // Any exception from dismiss() is printed rather than passed on.
            try {
                dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }
}
