/*
 * Saves bitmaps as timestamp-named files in a cache directory chosen once, at construction. The
 * constructor prefers a folder under external storage when it is mounted. If that folder could not
 * be created, it tries a second fixed sdcard path. Otherwise it uses a subfolder of the app's
 * internal cache directory. addBitmapToSdCard recreates that directory if needed, writes the image
 * and returns its absolute path, or null for a null bitmap or an I/O failure.
 */
package com.zalritix.istouch.client.screenmoving.window;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;
import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 文件缓存
 * 
 */
public class AblumFileCache {

    // 默认存放目录
    public final String cachePath = Environment.getExternalStorageDirectory() + "/zalritix/headIcon/";

    // 缓存子目录名
    public final String imgCacheDir = "CacheDir/";
    // /mnt/sdcard/ 下目录不可用时的备用目录
    public final String cachePath2 = "/sdcard/zalritix/headIcon/";

    /**
     * Set once in the constructor and reused by every write; it may name a folder that does not
     * exist yet.
     */
    private File cacheDir;

    public AblumFileCache(Context context) {

        if (hasSDCard()) {
            cacheDir = createFilePath(cachePath + imgCacheDir);
            // mkdirs can fail without an exception, so existence is checked again here; the
            // fallback path is not checked after it is tried.
            if(!cacheDir.exists()){
                cacheDir = createFilePath(cachePath2 + imgCacheDir);
            }
        } else {
            cacheDir = createFilePath(new File(context.getCacheDir(), imgCacheDir));
        }
    }

    /**
     * 判断是否存在sdcard
     */
    public boolean hasSDCard() {
        String status = Environment.getExternalStorageState();
        if (!status.equals(Environment.MEDIA_MOUNTED)) {
            return false;
        }
        return true;
    }

    private File createFilePath(String cacheDir) {
        return createFilePath(new File(cacheDir));
    }

    private File createFilePath(File cacheDir) {
        if (!cacheDir.exists()) {
            // The mkdirs result is ignored; callers check exists() themselves when it matters.
            cacheDir.mkdirs();
        }
        return cacheDir;
    }

    /**
     * 将图片写入sdcard中
     * 
     * @param bitmap
     * @return 文件绝对路径，bitmap为空或写入失败时返回null
     */
    public String addBitmapToSdCard(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }

        try {
            // Two writes in the same millisecond get the same name, and the later one replaces the
            // earlier: the result of createNewFile is not checked, and FileOutputStream truncates
            // an existing file.
            String fileName = System.currentTimeMillis() + ".jpg";
            // Recreates the folder in case it was deleted after construction.
            createFilePath(cacheDir);
            File filePath = new File(cacheDir, fileName);
            filePath.createNewFile();
            BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(filePath));
            try {
                // 压缩图片
                bitmap.compress(Bitmap.CompressFormat.PNG, 50, bos);
                bos.flush();
            } finally {
                bos.close();
            }

            String path = filePath.getAbsolutePath();
            Log.e("AblumFileCache", "FileCache filePath===" + path);
            return path;
        } catch (IOException e) {
            Log.e("", "FileCache异常信息-------" + e);
            return null;
        }
    }

}
