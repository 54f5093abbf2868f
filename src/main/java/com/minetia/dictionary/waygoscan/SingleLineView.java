package com.minetia.dictionary.waygoscan;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.belvirel.core.api.BelvirelTranslation;
import com.minetia.dictionary.DicApplication;

import java.util.ArrayList;
import java.util.List;

/**
 * The single-line target box over the camera preview. The view's own bounds are the box that is
 * handed to Belvirel; it is at least the minimum box height tall. Translations that Belvirel reports
 * for the box are outlined inside it and written to the pinyin, translation and recognized-text
 * views. The newest instance is also kept in DicApplication.singleLineView.
 */
public class SingleLineView extends View {

    private List<BelvirelTranslation> translations = new ArrayList<>();
    private int minimumBoxHeight;
    private TextView tvPinyin;
    private TextView tvTranslation;
    private TextView tvRecognized;
    private final Paint boxPaint;
    private final Paint wordPaint;

    public SingleLineView(Context context) {
        this(context, null);
    }

    public SingleLineView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SingleLineView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = getResources().getDisplayMetrics().density;
        boxPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        boxPaint.setStyle(Paint.Style.STROKE);
        boxPaint.setColor(Color.WHITE);
        boxPaint.setStrokeWidth(2 * density);
        wordPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        wordPaint.setStyle(Paint.Style.STROKE);
        wordPaint.setColor(Color.YELLOW);
        wordPaint.setStrokeWidth(density);
        DicApplication.singleLineView = this;
    }

    /**
     * The box never gets lower than height px. May be called from any thread.
     */
    public void setMinimumBoxHeight(final int height) {
        minimumBoxHeight = height;
        post(new Runnable() {
            @Override
            public void run() {
                setMinimumHeight(height);
                requestLayout();
            }
        });
    }

    /**
     * The box in px in the coordinates of the preview the view lies over. Before the first layout
     * it is the full display width at the minimum height, from the top left corner.
     */
    public Rect getBox() {
        if (getWidth() > 0 && getHeight() > 0) {
            return new Rect(getLeft(), getTop(), getRight(), getBottom());
        }
        return new Rect(0, 0, getResources().getDisplayMetrics().widthPixels, minimumBoxHeight);
    }

    public void setTextView(TextView tvPinyin, TextView tvTranslation, TextView tvRecognized) {
        this.tvPinyin = tvPinyin;
        this.tvTranslation = tvTranslation;
        this.tvRecognized = tvRecognized;
    }

    /**
     * Keeps the list for drawing and fills the text views on the UI thread. Belvirel may call this
     * from its own thread.
     */
    public void setTranslations(List<BelvirelTranslation> translations) {
        final List<BelvirelTranslation> list = translations == null
                ? new ArrayList<BelvirelTranslation>() : new ArrayList<>(translations);
        this.translations = list;
        post(new Runnable() {
            @Override
            public void run() {
                if (tvRecognized != null) {
                    tvRecognized.setText(join(list, 0, ""));
                }
                if (tvPinyin != null) {
                    tvPinyin.setText(join(list, 1, " "));
                }
                if (tvTranslation != null) {
                    tvTranslation.setText(join(list, 2, "; "));
                }
                invalidate();
            }
        });
    }

    /**
     * The recognized words of the last translations joined in order, or null when nothing has
     * been recognized.
     */
    public String getRecognizedText() {
        String text = join(translations, 0, "");
        return TextUtils.isEmpty(text) ? null : text;
    }

    /**
     * field 0 is the recognized text, 1 the romanization and 2 the translation; empty parts are
     * skipped.
     */
    private static String join(List<BelvirelTranslation> list, int field, String separator) {
        StringBuilder builder = new StringBuilder();
        for (BelvirelTranslation translation : list) {
            String part = field == 0 ? translation.getRecognizedText()
                    : field == 1 ? translation.getRomanization() : translation.getTranslation();
            if (TextUtils.isEmpty(part)) {
                continue;
            }
            if (builder.length() > 0) {
                builder.append(separator);
            }
            builder.append(part);
        }
        return builder.toString();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float inset = boxPaint.getStrokeWidth() / 2;
        canvas.drawRect(inset, inset, getWidth() - inset, getHeight() - inset, boxPaint);
        // Word locations come in preview coordinates, like getBox.
        for (BelvirelTranslation translation : translations) {
            Rect location = translation.getTextLocation();
            if (location != null) {
                canvas.drawRect(location.left - getLeft(), location.top - getTop(),
                        location.right - getLeft(), location.bottom - getTop(), wordPaint);
            }
        }
    }
}
