package com.minetia.core.util;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * File helpers for bitmaps and the app's cache folders. The cache folder is the one of
 * com.minetia.dictionary.util.FileUtil: external while storage is mounted, else internal.
 */
public class FileUtil {

    public static String getCacheDir(Context context) {
        return com.minetia.dictionary.util.FileUtil.getCacheDir(context);
    }

    /**
     * Creates the file and its parent folders when missing, and returns it.
     */
    public static File createFileIfNeed(String filePath) {
        com.minetia.dictionary.util.FileUtil.createFileIfNeed(filePath);
        return new File(filePath);
    }

    /**
     * Overwrites the file with the compressed bitmap.
     */
    public static void saveBitmapToFile(Bitmap bitmap, File file, Bitmap.CompressFormat format, int quality) throws IOException {
        FileOutputStream out = new FileOutputStream(file);
        try {
            bitmap.compress(format, quality, out);
            out.flush();
        } finally {
            out.close();
        }
    }

    /**
     * Writes the bitmap as name plus the format's extension into the cache folder, e.g.
     * "pic_upload.jpg". Returns null for a null bitmap or when writing fails.
     */
    public static File saveBitmapToCacheDir(Context context, Bitmap bitmap, String name, Bitmap.CompressFormat format, int quality) {
        if (bitmap == null) {
            return null;
        }
        String extension = format == Bitmap.CompressFormat.JPEG ? ".jpg" : format == Bitmap.CompressFormat.PNG ? ".png" : ".webp";
        File file = createFileIfNeed(getCacheDir(context) + File.separator + name + extension);
        try {
            saveBitmapToFile(bitmap, file, format, quality);
            return file;
        } catch (IOException e) {
            e.printStackTrace();
            file.delete();
            return null;
        }
    }

    /**
     * Scales the bitmap by ratio in both directions, e.g. 0.5f halves width and height.
     */
    public static Bitmap createScaleBitmap(Bitmap bitmap, float ratio) {
        int width = Math.max(1, Math.round(bitmap.getWidth() * ratio));
        int height = Math.max(1, Math.round(bitmap.getHeight() * ratio));
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    private static File[] getCacheFolders(Context context) {
        File external = com.minetia.dictionary.util.FileUtil.SDCardable() ? context.getExternalCacheDir() : null;
        return new File[]{context.getCacheDir(), external};
    }

    private static long getFolderSize(File file) {
        if (file == null || !file.exists()) {
            return 0;
        }
        File[] children = file.listFiles();
        if (children == null) {
            return file.length();
        }
        long size = 0;
        for (File child : children) {
            size += getFolderSize(child);
        }
        return size;
    }

    /**
     * Size of the internal and external cache folders with a unit B, KB, MB or GB and scale
     * digits after the point: 1536 bytes with scale 1 gives "1.5KB", 300 bytes gives "300B".
     */
    public static String getTotalCacheSize(Context context, int scale) throws Exception {
        long size = 0;
        for (File folder : getCacheFolders(context)) {
            size += getFolderSize(folder);
        }
        if (size < 1024) {
            return size + "B";
        }
        String[] units = {"KB", "MB", "GB"};
        BigDecimal value = new BigDecimal(size);
        BigDecimal kilo = new BigDecimal(1024);
        int unit = -1;
        do {
            value = value.divide(kilo);
            unit++;
        } while (value.compareTo(kilo) >= 0 && unit < units.length - 1);
        return value.setScale(scale, RoundingMode.HALF_UP).toPlainString() + units[unit];
    }

    /**
     * Deletes everything inside the internal and external cache folders; the folders stay.
     */
    public static void clearAllCache(Context context) {
        for (File folder : getCacheFolders(context)) {
            File[] children = folder == null ? null : folder.listFiles();
            if (children != null) {
                for (File child : children) {
                    com.minetia.dictionary.util.FileUtil.deleteFolder(child);
                }
            }
        }
    }
}
