/*
 * Renders a share image off the main thread and saves it to a PNG file. Subclasses queue drawing
 * steps ("markers": images, filled rectangles and text) in prepare(), which doInBackground calls
 * after setting up text sizes. It then creates a white canvas of mWidth by mHeight, draws the
 * markers in the order they were added, saves the result and returns the file path. onPostExecute
 * passes that path to finishCreate(), which subclasses override to act on it. The context is held
 * weakly; if it has been released, nothing is drawn and finishCreate() is not called.
 */
package com.quarinor.mobilecbb.sport.share;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.AsyncTask;

import com.quarinor.mobilecbb.sport.R;
import com.quarinor.mobilecbb.sport.tools.BitmapUtils;
import com.quarinor.mobilecbb.sport.tools.ScreenUtils;
import com.quarinor.mobilecbb.sport.tools.TraceUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class BaseShareTask extends AsyncTask<Bitmap, Void, String> {
    /**
     * Drawing queue filled by addMarker(). The order decides stacking: later entries cover earlier
     * ones.
     */
    private List<ShareMarker> mMarkerList = new ArrayList<ShareMarker>();

    private WeakReference<Context> mActivityReference;
    /**
     * Canvas width, equal to the screen width in pixels.
     */
    protected int mWidth;
    /**
     * Canvas height, taken from a dimension resource by default. Subclasses may replace it in
     * their constructor before the task runs.
     */
    protected int mHeight;

    protected Paint mNamePaint;
    protected int mDateSize;
    protected int mNameSize;
    protected Paint mDatePaint;

    public BaseShareTask(Context context) {

        mActivityReference = new WeakReference<>(context);
        mWidth = ScreenUtils.getScreenWidth(context);

        mHeight = context.getResources().getDimensionPixelSize(R.dimen.share_img_height);

    }

    @Override
    protected String doInBackground(Bitmap... params) {
        Context context = mActivityReference.get();
        if (context != null) {
            // Sizes are read before prepare() because subclasses pass mNameSize and mDateSize to
            // their text markers.
            mDateSize = context.getResources().getDimensionPixelSize(R.dimen.share_date_size);
            mNameSize = context.getResources().getDimensionPixelSize(R.dimen.share_name_size);

            mNamePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            mNamePaint.setTextSize(mNameSize);
            mNamePaint.setColor(Color.WHITE);
            mNamePaint.setShadowLayer(2f, 2f, 5f, 0xFFFFFFFF);
            mDatePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            mDatePaint.setTextSize(mDateSize);
            mDatePaint.setColor(Color.WHITE);

            prepare();

            Bitmap img = Bitmap.createBitmap(mWidth, mHeight, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(img);
            // Opaque white fill, so any area no marker covers is white rather than transparent in
            // the PNG.
            canvas.drawARGB(0xFF, 255, 255, 255);
            Paint imgPaint = new Paint();
            imgPaint.setAntiAlias(true);
            imgPaint.setColor(0xFF424242);

            int length = mMarkerList.size();
            for (int i = 0; i < length; i++) {
                ShareMarker marker = mMarkerList.get(i);
                if (marker.type == ShareMarker.TYPE_IMG) {
                    drawBitmap(canvas, marker, imgPaint);
                } else if (marker.type == ShareMarker.TYPE_COLOR) {
                    drawRectColor(canvas, marker);
                } else if (marker.type == ShareMarker.TYPE_TEXT) {
                    drawText(canvas, marker);
                }
            }

            // Saved under a name built from TraceUtils.getUUID() with a .png extension. The canvas
            // bitmap is recycled once it has been written.
            String url = BitmapUtils.saveBitmapToFile(TraceUtils.getUUID() + ".png", img);
            img.recycle();
            return url;
        }

        // Empty path when the context is gone; onPostExecute does not forward anything in that
        // case.
        return "";

    }

    /**
     * Draws at the marker's top-left corner and then recycles the marker bitmap. Every bitmap
     * handed to addMarker, including those passed into subclass constructors, is therefore
     * unusable after the task runs.
     */
    private void drawBitmap(Canvas canvas, ShareMarker marker, Paint paint) {
        canvas.drawBitmap(marker.bitmap, marker.startX, marker.startY, paint);
        marker.bitmap.recycle();
    }

    private void drawRectColor(Canvas canvas, ShareMarker marker) {
        Paint markerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        markerPaint.setColor(marker.color);
        canvas.drawRect(marker.rect, markerPaint);
    }

    /**
     * drawText takes a baseline y, so adding the text size puts the top of the text near startY:
     * startY 100 with size 40 draws on baseline 140. Text is always white.
     */
    private void drawText(Canvas canvas, ShareMarker marker) {
        Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setTextSize(marker.textSize);
        textPaint.setColor(Color.WHITE);
        canvas.drawText(marker.text, marker.startX, marker.startY + marker.textSize, textPaint);
    }

    protected void prepare() {

    }


    @Override
    protected void onPostExecute(String path) {
        super.onPostExecute(path);
        Context context = mActivityReference.get();
        if (context != null) {
            finishCreate(context, path);
        }

    }


    /**
     * One queued drawing step. The type selects which fields are set; the rest keep their
     * defaults.
     */
    class ShareMarker {
        public static final int TYPE_IMG = 0;
        public static final int TYPE_TEXT = 1;
        public static final int TYPE_COLOR = 2;
        private int type;
        private Bitmap bitmap;
        private String text;
        private int startX;
        private int startY;
        private int color;
        private int textSize;
        private Rect rect;

        public ShareMarker(Bitmap bitmap, int startX, int startY) {
            super();
            this.bitmap = bitmap;
            this.startX = startX;
            this.startY = startY;
            type = TYPE_IMG;
        }

        public ShareMarker(int startX, int startY, int width, int height, int c) {
            super();
            // Converts width and height into an absolute rectangle: (0, 400, 1080, 500) becomes
            // left 0, top 400, right 1080, bottom 900.
            rect = new Rect(startX, startY, startX + width, startY + height);
            color = c;
            type = TYPE_COLOR;
        }

        public ShareMarker(String text, int startX, int startY, int s) {
            super();
            this.text = text;
            this.startX = startX;
            this.startY = startY;
            textSize = s;
            type = TYPE_TEXT;
        }

    }

    /**
     * Hook called on the main thread with the saved file path; it does nothing here.
     */
    protected void finishCreate(Context context, String path) {

    }

    public void addMarker(Bitmap bitmap, int startX, int startY) {
        mMarkerList.add(new ShareMarker(bitmap, startX, startY));

    }

    public void addMarker(int startX, int startY, int width, int height, int c) {
        mMarkerList.add(new ShareMarker(startX, startY, width, height, c));
    }

    public void addMarker(String text, int startX, int startY, int textSize) {
        mMarkerList.add(new ShareMarker(text, startX, startY, textSize));
    }

}
