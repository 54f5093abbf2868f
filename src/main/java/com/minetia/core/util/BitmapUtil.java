package com.minetia.core.util;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewTreeObserver;

public class BitmapUtil {

    /**
     * Decodes an image file, halving its size until it fits the screen, so large photos do not
     * exhaust memory. Returns null when the file cannot be decoded.
     */
    public static Bitmap getBitmapFromFile(Context context, String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        int maxSide = Math.max(metrics.widthPixels, metrics.heightPixels);
        int sampleSize = 1;
        while (options.outWidth / (sampleSize * 2) >= maxSide || options.outHeight / (sampleSize * 2) >= maxSide) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * Returns a copy with corners rounded by radius pixels; 0 keeps square corners.
     */
    public static Bitmap toRoundCorner(Bitmap bitmap, int radius) {
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        canvas.drawARGB(0, 0, 0, 0);
        canvas.drawRoundRect(new RectF(rect), radius, radius, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);
        return output;
    }

    /**
     * Adds the bitmap to the media store and returns its content URI as a string, or null.
     */
    public static String insertImage(ContentResolver resolver, Bitmap bitmap, String title, String description) {
        return MediaStore.Images.Media.insertImage(resolver, bitmap, title, description);
    }

    /**
     * A picture of the view as it is drawn now. The picture is kept on the view under the tag
     * cacheKey and reused while the tag dirtyKey holds false; every later draw of the window sets
     * it to true, so a changed view is drawn again. Where the view has no background the
     * activity's window background (else white) is drawn first.
     */
    public static Bitmap getViewDrawingCache(Activity activity, final View view, int cacheKey, final int dirtyKey) {
        Bitmap cache = (Bitmap) view.getTag(cacheKey);
        if (cache != null && cache.getWidth() == view.getWidth() && cache.getHeight() == view.getHeight()
                && Boolean.FALSE.equals(view.getTag(dirtyKey))) {
            return cache;
        }
        if (view.getTag(dirtyKey) == null) {
            view.getViewTreeObserver().addOnDrawListener(new ViewTreeObserver.OnDrawListener() {
                @Override
                public void onDraw() {
                    view.setTag(dirtyKey, Boolean.TRUE);
                }
            });
        }
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        if (view.getBackground() == null) {
            Drawable windowBackground = activity.getWindow().getDecorView().getBackground();
            if (windowBackground != null) {
                windowBackground.setBounds(0, 0, view.getWidth(), view.getHeight());
                windowBackground.draw(canvas);
            } else {
                canvas.drawColor(Color.WHITE);
            }
        }
        view.draw(canvas);
        view.setTag(cacheKey, bitmap);
        view.setTag(dirtyKey, Boolean.FALSE);
        return bitmap;
    }
}
