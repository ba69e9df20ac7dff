/*
 * Builds the cache paths on external storage and reads, writes and deletes files there. Every I/O
 * failure is printed and swallowed, so callers see only a null result or a file that was not
 * written.
 */
package com.quarinor.mobilecbb.sport.tools;

import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 缓存目录: <SD>/QuariNorSport/cache/ (file 轨迹详情, image 头像)
 */
public class FileUtils {

    public static String getSDPath() {
        return Environment.getExternalStorageDirectory().getPath();
    }

    public static File getCacheDir() {
        return new File(getSDPath() + "/QuariNorSport/cache");
    }

    public static File getCacheFileDir() {
        return new File(getCacheDir(), "file");
    }

    public static File getCacheImgDir() {
        return new File(getCacheDir(), "image");
    }

    public static String getCacheFilePath(String traceNo) {
        return new File(getCacheFileDir(), traceNo).getPath();
    }

    public static void saveStringToFile(String content, String path) {
        File file = new File(path);
        // Parent directories are made first so a path under a new cache folder can be written; an
        // existing file is overwritten.
        file.getParentFile().mkdirs();
        OutputStream out = null;
        try {
            out = new FileOutputStream(file);
            out.write(content.getBytes("UTF-8"));
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            close(out);
        }
    }

    /**
     * 文件不存在时返回 null
     */
    public static String getStringFromFile(String path) {
        File file = new File(path);
        if (!file.isFile()) {
            return null;
        }
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            byte[] data = new byte[(int) file.length()];
            int read = 0;
            // read may return fewer bytes than asked, so the loop continues until the buffer is
            // full or the stream ends; only the bytes read are decoded.
            while (read < data.length) {
                int n = in.read(data, read, data.length - read);
                if (n < 0) {
                    break;
                }
                read += n;
            }
            return new String(data, 0, read, "UTF-8");
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            close(in);
        }
    }

    public static void deleteFile(String path) {
        deleteFile(new File(path));
    }

    public static void deleteFile(File file) {
        // listFiles is null for a plain file or missing path, which ends the recursion; children
        // go first because a directory is deleted only when empty.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteFile(child);
            }
        }
        file.delete();
    }

    /**
     * Shared by the read and write helpers; a null stream, left when opening failed, is skipped.
     */
    private static void close(java.io.Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
