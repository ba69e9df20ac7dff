/*
 * Bitmap helpers built on Canvas: rounding corners through a clamped BitmapShader, drawing a view
 * or the whole window into an ARGB bitmap, and writing PNGs into the image cache directory that
 * FileUtils defines.
 */
package com.quarinor.mobilecbb.sport.tools;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片工具：圆角、截图、保存
 */
public class BitmapUtils {

    /**
     * 圆角图片 (新的 Bitmap，原图可回收)
     */
    public static Bitmap getRoundBitmap(Bitmap bitmap, int radius) {
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // The shader paints the source pixels inside whatever shape is drawn; CLAMP only matters
        // if the shape went past the bitmap edges.
        paint.setShader(new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        new Canvas(output).drawRoundRect(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()), radius, radius, paint);
        return output;
    }

    /**
     * 把 View 画成图片，没有背景的地方透明：分享图在下面铺自己的底色
     */
    public static Bitmap loadBitmapFromView(View view, boolean opaque) {
        // createBitmap rejects zero sizes, so a view not yet laid out still yields a 1x1 bitmap.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        view.draw(canvas);
        return bitmap;
    }

    /**
     * 当前界面的截图，去掉状态栏、顶部 top 像素与底部 bottom 像素
     */
    public static Bitmap takeScreenShot(Activity activity, int top, int bottom) {
        View decor = activity.getWindow().getDecorView();
        Rect frame = new Rect();
        decor.getWindowVisibleDisplayFrame(frame);
        Bitmap screen = loadBitmapFromView(decor, true);
        // Example: height 1920, status bar top 60, top 100, bottom 120 gives y 160 and height
        // 1640; y is clamped to leave at least one row.
        int y = Math.min(screen.getHeight() - 1, Math.max(0, frame.top) + top);
        // The floor of 1 keeps createBitmap from failing when bottom takes up all the remaining
        // rows.
        int height = Math.max(1, screen.getHeight() - y - bottom);
        return Bitmap.createBitmap(screen, 0, y, screen.getWidth(), height);
    }

    /**
     * 保存为 PNG 到图片缓存目录，返回路径
     */
    public static String saveBitmapToFile(String fileName, Bitmap bitmap) {
        File dir = FileUtils.getCacheImgDir();
        dir.mkdirs();
        File file = new File(dir, fileName);
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            // fileName may hold a subdirectory, as ShareUtils.saveThumb passes; only the image
            // directory itself is created here.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            return file.getPath();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
