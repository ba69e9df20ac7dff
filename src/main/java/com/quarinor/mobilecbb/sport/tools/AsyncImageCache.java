/*
 * Loads a portrait into an ImageView. The default resource shows at once, and a new thread uses a
 * cached file named from the key's hash or downloads it from the url. The decoded bitmap is then
 * posted back to the main thread through the shared instance's Handler.
 */
package com.quarinor.mobilecbb.sport.tools;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 头像加载：先用缓存文件，否则从网址下载并缓存，都没有时显示默认图
 */
public class AsyncImageCache {
    private static AsyncImageCache sInstance;
    /**
     * Bound to the main looper so setImageBitmap runs on the UI thread, not the loader thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * 网络图片：key 为缓存名，url 为下载地址
     */
    public static class NetworkImageGenerator {
        final String key;
        final String url;

        public NetworkImageGenerator(String key, String url) {
            this.key = key;
            this.url = url;
        }
    }

    /**
     * Lazily creates the single instance; synchronized so two first callers cannot create two.
     */
    public static synchronized AsyncImageCache from(Context context) {
        if (sInstance == null) {
            sInstance = new AsyncImageCache();
        }
        return sInstance;
    }

    /**
     * 显示圆形头像。round 为 true 时裁成圆形；其余参数保留调用方的设定
     */
    public void displayPortraitImage(final boolean round, boolean fade, final ImageView view, int defaultRes, int width,
                                     int height, final NetworkImageGenerator generator, boolean memoryOnly, boolean force,
                                     boolean cacheOnDisk) {
        // Set before loading starts, so the default stays shown if the file cannot be fetched or
        // decoded.
        view.setImageResource(defaultRes);
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = load(generator);
                if (bitmap == null) {
                    return;
                }
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // A radius of half the width rounds a square bitmap into a circle, for
                        // example 200x200 with radius 100.
                        view.setImageBitmap(round ? BitmapUtils.getRoundBitmap(bitmap, bitmap.getWidth() / 2) : bitmap);
                    }
                });
            }
        }).start();
    }

    private static Bitmap load(NetworkImageGenerator generator) {
        // Files are named by the decimal hashCode of the key, so the same key always maps to the
        // same file under image/portrait.
        File cached = new File(new File(FileUtils.getCacheImgDir(), "portrait"), String.valueOf(generator.key.hashCode()));
        if (!cached.isFile()) {
            try {
                download(generator.url, cached);
            } catch (IOException e) {
                e.printStackTrace();
                // Removes a partly written file so the next call tries the download again instead
                // of decoding a truncated image.
                cached.delete();
                return null;
            }
        }
        return BitmapFactory.decodeFile(cached.getPath());
    }

    private static void download(String url, File file) throws IOException {
        file.getParentFile().mkdirs();
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        InputStream in = connection.getInputStream();
        OutputStream out = new FileOutputStream(file);
        try {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
        } finally {
            out.close();
            in.close();
        }
    }
}
