/*
 * Keeps bitmaps keyed by URL in a size-bounded cache and writes them to files in a folder, by
 * overriding the base Cache's hooks for weighing, writing and reading entries. Each key maps to a
 * file named by urlToFileName, and isExist uses the same name to test for a stored file. The
 * round-corner methods pass a corner-rounded copy to put under the same URL key. putRoundBitmap
 * also stores the plain bitmap through putValue first.
 */
package com.com.minetia.cache;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import com.minetia.networkimage.GBImageLoader;
import com.minetia.core.cache.Cache;
import com.minetia.core.util.BitmapUtil;
import com.minetia.core.util.FileUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

public class BitmapCache extends Cache<String, Bitmap> implements GBImageLoader.ImageCache {

    /**
     * Encoding used for every file write: PNG unless the three-argument constructor is given
     * another.
     */
    private Bitmap.CompressFormat format;

    public BitmapCache(int maxSize, String cacheFolder) {
        this(maxSize, cacheFolder, Bitmap.CompressFormat.PNG);
    }

    public BitmapCache(int maxSize, String cacheFolder, Bitmap.CompressFormat format) {
        super(maxSize);
        setFolder(cacheFolder);
        this.format = format;
    }

    @Override
    protected int sizeOf(String key, Bitmap value) {
        // Counts the bytes of the pixel buffer, so a 100x50 ARGB_8888 bitmap has 400 row bytes and
        // weighs 20000.
        return value.getRowBytes() * value.getHeight();
    }

    @Override
    protected void saveValueFile(String key, Bitmap value) {
        File file = new File(getFolder(), urlToFileName(key));
        try {
            // The file is created first when absent, then written at quality 100. I/O errors are
            // only printed, so the caller gets no sign of a failed write.
            if(!file.exists())
                file.createNewFile();
            FileUtil.saveBitmapToFile(value, file, format, getCompressQuality()); //100代表不压缩
        } catch (FileNotFoundException e1) {
            e1.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected Bitmap readValueFile(String key) {
        File file = new File(getFolder(), urlToFileName(key));
        // A missing file yields null, and decodeFile also returns null for data it cannot decode.
        if(!file.exists())
            return null;
        return BitmapFactory.decodeFile(file.getAbsolutePath());
    }

    /**
     * 通过网络地址获取缓存文件的名字。
     */
    public static String urlToFileName(String urlStr) {
        //base64很多关键字是包含"/"的，因此要去掉。
        String encodeFileName = Base64.encodeToString(urlStr.getBytes(), Base64.NO_WRAP).replace("/", "");
        // Base64 grows the input by a third, so a 200-byte URL becomes 268 characters before
        // slashes are removed, and is then cut to its first 255.
        if(encodeFileName.length()>255){ //Linux下最大只支持255个字符的文件名。
            encodeFileName = encodeFileName.substring(0, Math.min(encodeFileName.length(), 255));
        }
        return encodeFileName;
    }

    /**
     * 获取bitmap位图。
     */
    @Override
    public Bitmap getBitmap(String urlStr) {
        return getValue(urlStr);
    }

    /**
     * 放入bitmap。
     */
    @Override
    public void putBitmap(String key, Bitmap value) {
        putValue(key, value);
    }

    @Override
    public Bitmap getBitmapFromCache(String key) {
        return getValueFromCache(key);
    }

    /**
     * 获取Bitmap，返回圆角Bitmap。
     * @param radius 0代表直角，-1代表使用Bitmap的宽度
     */
    @Override
    public Bitmap getRoundBitmap(String urlStr, int radius) {
        Bitmap resultBitmap = getValueFromCache(urlStr);
        if(resultBitmap != null)    //先从内存缓存获取
            return resultBitmap;
        resultBitmap = getValue(urlStr);
        if(resultBitmap != null) {
            // A radius of -1 means the bitmap's width, so an 80-pixel-wide image gets radius 80. A
            // memory hit above returns without rounding.
            radius = radius == -1 ? resultBitmap.getWidth() : radius;
            resultBitmap = BitmapUtil.toRoundCorner(resultBitmap, radius);
            put(urlStr, resultBitmap);
        }
        return resultBitmap;
    }

    /**
     * 放入 Bitmap。
     */
    @Override
    public void putRoundBitmap(String urlStr, Bitmap value, int radius) {
        putValue(urlStr, value);
        if(value != null) {
            radius = radius == -1 ? value.getWidth() : radius;
            put(urlStr, BitmapUtil.toRoundCorner(value, radius));
        }
    }

    /**
     * 判断缓存文件是否存在。
     */
    public boolean isExist(String urlStr) {
        File file = new File(getFolder(), urlToFileName(urlStr));
        file.exists();
        file.isFile();
        return file.exists() && file.isFile();
    }

    private int getCompressQuality() {
        return 100;
    }
}
