/*
 * Masks a bitmap to an oval. It draws an anti-aliased oval onto a new transparent bitmap of the
 * same size, then draws the source over it with SRC_IN.
 */
package com.dranovel.phiaccount.tools;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;

public class BitmapUtiles {
    /**
     * 裁成椭圆 (正方形图片即为圆形)
     */
    public static Bitmap toOvalBitmap(Bitmap bitmap) {
        // ARGB_8888 carries alpha, so pixels outside the oval stay fully transparent.
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        canvas.drawOval(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()), paint);
        // With SRC_IN, the source shows only where the oval already has coverage, and the
        // anti-aliased edge gives the border partial alpha.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, 0, 0, paint);
        return output;
    }
}
