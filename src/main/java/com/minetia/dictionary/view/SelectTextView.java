/*
 * Custom view that lays the characters of a word or sentence out in a grid of equal cells, writes
 * each character with its pinyin syllable beneath it, and lets a tap select one cell.
 * setText(WordBaseInfo) fills the text and pinyin and extends the cached cell rectangles;
 * onMeasure sizes the view from the last cell, and onDraw paints every cell from the same list.
 * Tone-mark display and tone coloring come from preferences read once in init. A tap goes through
 * the GestureDetector to onSingleTapUp, which moves the selection and notifies the listener.
 */
package com.minetia.dictionary.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.minetia.dictionary.PreferencesWrapper;
import com.minetia.dictionary.activity.activity.BaseActivity;
import com.minetia.dictionary.model.table.CharacterBaseInfo;
import com.minetia.dictionary.model.table.Sentence;
import com.minetia.dictionary.model.table.WordBaseInfo;
import com.minetia.wcc.dictionary.R;

import java.util.ArrayList;

/**
 * Description：选择多个字的控件
 * 点击可以选中，并换色
 */
public class SelectTextView extends View implements GestureDetector.OnGestureListener {

    private String text = "";
    private String pinyinTone = "";
    private String pinyinNum = "";
    private int selectPosition = 0;
    private Paint blackPaint; // 黑色和白色画笔
    private Paint whitePaint;
    private Paint blackpinyinPaint; // 黑色和白色拼音画笔
    private Paint whitepinyinPaint;
    private Paint coloraint; // 彩色声调
    private GestureDetector mGestureDetector;
    /**
     * Cell rectangles indexed by character position; the list only grows, and entries are reused
     * across texts because a cell's position depends on its index alone.
     */
    private ArrayList<RectF> rectList;

    /**
     * Width of one cell: twice the chosen font dimension plus 6dp.
     */
    private float textWidth;
    /**
     * How many cells fit in one row, rounded down.
     */
    private int textNumOneRow = 0;
    /**
     * Measured width: a full row when the text fills one, otherwise exactly the cells used.
     */
    private float realviewWidth;
    private float viewWidth;
    boolean isToneColor;
    boolean isTd;
    boolean isTc;


    WordBaseInfo wordBaseInfo;

    public SelectTextView(Context context) {
        this(context, null);
    }

    public SelectTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SelectTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        mGestureDetector = new GestureDetector(this);
        rectList = new ArrayList<>();
        realviewWidth = 0;
        int textSize = getTextSize();
        // Characters are drawn at twice the configured dimension and pinyin at a third of that.
        // Example: a 20px dimension at density 2 gives 40px text, about 13.3px pinyin and 52px
        // cells, so 1040px of usable width holds 20 cells per row.
        float textsize = getContext().getResources().getDimension(textSize) * 2;
        textWidth = textsize + 6 * getContext().getResources().getDisplayMetrics().density;

        viewWidth = getContext().getResources().getDisplayMetrics().widthPixels - getContext().getResources().getDimension(R.dimen.paddingLeft);

        textNumOneRow = (int) (viewWidth / textWidth);

        // 黑色画笔
        blackPaint = new Paint();
        blackPaint.setTextSize(textsize);
        blackPaint.setAntiAlias(true);
        blackPaint.setTextAlign(Paint.Align.CENTER);
        blackPaint.setColor(Color.BLACK);
        // 白色画笔
        whitePaint = new Paint();
        whitePaint.setTextSize(textsize);
        whitePaint.setAntiAlias(true);
        whitePaint.setTextAlign(Paint.Align.CENTER);
        whitePaint.setColor(Color.WHITE);

        // 黑色拼音画笔
        blackpinyinPaint = new Paint();
        blackpinyinPaint.setTextSize(textsize / 3);
        blackpinyinPaint.setAntiAlias(true);
        blackpinyinPaint.setTextAlign(Paint.Align.CENTER);
        blackpinyinPaint.setColor(Color.BLACK);
        // 白色拼音画笔
        whitepinyinPaint = new Paint();
        whitepinyinPaint.setTextSize(textsize / 3);
        whitepinyinPaint.setAntiAlias(true);
        whitepinyinPaint.setTextAlign(Paint.Align.CENTER);
        whitepinyinPaint.setColor(Color.WHITE);

        // These preferences are read only here, so a later change shows only in views created
        // afterwards.
        isToneColor = BaseActivity.pref.getPreferenceBooleanValue(
                "tone_color");
        isTd = BaseActivity.pref.getPreferenceBooleanValue(
                "tone_display");

        coloraint = new Paint();
        coloraint.setTextSize(textsize);
        coloraint.setAntiAlias(true);
        coloraint.setTextAlign(Paint.Align.CENTER);

        setText(text);

    }

    public void setText(String text) {

    }

    /**
     * Needs setText(WordBaseInfo) to have run first, since it reads wordBaseInfo; it switches the
     * text between getTc and getSc without rebuilding the cells, realviewWidth or pinyin.
     */
    public void setTc(boolean isTc) {
        this.isTc = isTc;
        if (this.isTc)
            this.text = wordBaseInfo.getTc().trim();
        else
            this.text = wordBaseInfo.getSc().trim();
        requestLayout();
    }

    public void setText(WordBaseInfo wordBaseInfo) {
        this.wordBaseInfo = wordBaseInfo;
        if (isTc)
            this.text = wordBaseInfo.getTc().trim();
        else
            this.text = wordBaseInfo.getSc().trim();

        // Pinyin is taken only from these two types; for any other subtype the previous pinyin
        // strings stay in place.
        if (wordBaseInfo instanceof CharacterBaseInfo) {
            this.pinyinTone = ((CharacterBaseInfo) wordBaseInfo).getPinyinTone();
            this.pinyinNum = ((CharacterBaseInfo) wordBaseInfo).getPinyinNum();

        } else if (wordBaseInfo instanceof Sentence) {
            this.pinyinTone = ((Sentence) wordBaseInfo).getPinyinTone();
            this.pinyinNum = ((Sentence) wordBaseInfo).getPinyinNum();
        }

        // A new text always starts with its first character selected.
        selectPosition = 0;
        if (!TextUtils.isEmpty(text)) {
            // Adds rectangles only for positions not cached yet. Rows are 1.75 cell widths tall:
            // with 20 cells per row and 52px cells, index 21 lands in row 1, column 1, at left 52
            // and top 91.
            for (int i = rectList.size(); i < text.length(); i++) {
                RectF rectF = new RectF();

                rectF.top = i / textNumOneRow * 1.75f * textWidth;
                rectF.bottom = rectF.top + 1.75f * textWidth;
                rectF.left = (i % textNumOneRow) * textWidth;
                rectF.right = rectF.left + textWidth;

                rectList.add(rectF);
            }

            // A text that reaches a full row takes the whole usable width; shorter text shrinks to
            // its cells, e.g. 3 cells of 52px give 156px.
            if (text.length() >= textNumOneRow)
                realviewWidth = viewWidth;
            else
                realviewWidth = text.length() * textWidth;
        }
        requestLayout();
    }

    /**
     * Ignores the parent's measure specs: the height is the bottom of the last character's cell,
     * and empty text collapses to zero size.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (TextUtils.isEmpty(text))
            setMeasuredDimension(0, 0);
        else
            setMeasuredDimension((int) realviewWidth, (int) rectList.get(text.length() - 1).bottom);
    }

    @Override
    protected void onDraw(Canvas canvas) {

        if (!TextUtils.isEmpty(text))
            for (int i = 0; i < text.length(); i++) {

                // The highlight shows only when there is more than one character; a single
                // character is drawn like an unselected one.
                if (i == selectPosition && text.length() > 1) {//选中的字

                    // Works on a copy so the cached cell is not changed; the background is inset
                    // 10px at top and bottom and filled with blackPaint.
                    RectF r = new RectF(rectList.get(i));
                    r.top += 10;
                    r.bottom -= 10;
                    canvas.drawRoundRect(r, 10f, 10f, blackPaint);

                    // The character's baseline sits 4/7 down the cell and the pinyin's at 6/7: for
                    // a cell from 0 to 91 that is 52 and 78.
                    canvas.drawText(text.substring(i, i + 1), (rectList.get(i).left + rectList.get(i).right) / 2f, (rectList.get(i).bottom * 4.0f + rectList.get(i).top * 3.0f) / 7.0f, whitePaint);
                    if (isTd) {
                        // Pinyin is split on single spaces, one syllable per character; when there
                        // are fewer syllables than characters the extra cells get no pinyin. isTd
                        // picks tone marks over numbered syllables.
                        if (pinyinTone.split(" ").length > i)
                            canvas.drawText(pinyinTone.split(" ")[i], (rectList.get(i).left + rectList.get(i).right) / 2f, (rectList.get(i).bottom * 6.0f + rectList.get(i).top * 1.0f) / 7.0f, whitepinyinPaint);
                    } else {
                        if (pinyinNum.split(" ").length > i)
                            canvas.drawText(pinyinNum.split(" ")[i], (rectList.get(i).left + rectList.get(i).right) / 2f, (rectList.get(i).bottom * 6.0f + rectList.get(i).top * 1.0f) / 7.0f, whitepinyinPaint);
                    }
                } else {//未选中的字

                    if (!isToneColor)
                        coloraint.setColor(Color.BLACK);
                    else {
                        // The last character of the numbered syllable picks the color: tones 1 to
                        // 5 each have their own color, while the '6' default used when no syllable
                        // exists, or any other ending, stays black.
                        Character tone = '6';
                        if (pinyinNum.split(" ").length > i)
                            tone = pinyinNum.split(" ")[i].charAt(pinyinNum.split(" ")[i].length() - 1);

                        //默认黑色
                        int cr = Color.BLACK;
                        if (tone == '1')
                            cr = getContext().getResources().getColor(R.color.tone_color1);
                        else if (tone == '2')
                            cr = getContext().getResources().getColor(R.color.tone_color2);
                        else if (tone == '3')
                            cr = getContext().getResources().getColor(R.color.tone_color3);
                        else if (tone == '4')
                            cr = getContext().getResources().getColor(R.color.tone_color4);
                        else if (tone == '5')
                            cr = getContext().getResources().getColor(R.color.tone_color5);
                        coloraint.setColor(cr);
                    }

                    canvas.drawText(text.substring(i, i + 1), (rectList.get(i).left + rectList.get(i).right) / 2f, (rectList.get(i).bottom * 4.0f + rectList.get(i).top * 3.0f) / 7.0f, coloraint);

                    if (isTd) {
                        if (pinyinTone.split(" ").length > i)
                            canvas.drawText(pinyinTone.split(" ")[i], (rectList.get(i).left + rectList.get(i).right) / 2f, (rectList.get(i).bottom * 6.0f + rectList.get(i).top * 1.0f) / 7.0f, blackpinyinPaint);
                    } else {
                        if (pinyinNum.split(" ").length > i)
                            canvas.drawText(pinyinNum.split(" ")[i], (rectList.get(i).left + rectList.get(i).right) / 2f, (rectList.get(i).bottom * 6.0f + rectList.get(i).top * 1.0f) / 7.0f, blackpinyinPaint);
                    }

                }

            }

    }

    /**
     * 计算过点B且垂直于AB的直线上、与点B相距n的点的坐标
     *
     * @param xa 点A横坐标
     * @param ya 点A纵坐标
     * @param xb 点B横坐标
     * @param yb 点B纵坐标
     * @param n  距离
     * @return 2x2 坐标数组
     */
    public float[][] getupx(float xa, float ya, float xb, float yb, float n) {
        // Worked example of the formula: A(0,0), B(3,4) and n=5 give (7,1) in cd[0] and (-1,7) in
        // cd[1], each 5 from B and at a right angle to AB. If A and B coincide the divisor is zero
        // and the results are not finite numbers.
        float[][] cd = new float[2][2];

        cd[0][0] = (float) (xb - n * (ya - yb) / Math.sqrt((xa - xb) * (xa - xb) + (ya - yb) * (ya - yb)));
        cd[1][0] = (float) (xb + n * (ya - yb) / Math.sqrt((xa - xb) * (xa - xb) + (ya - yb) * (ya - yb)));
        cd[0][1] = (float) (yb + n * (xa - xb) / Math.sqrt((xa - xb) * (xa - xb) + (ya - yb) * (ya - yb)));
        cd[1][1] = (float) (yb - n * (xa - xb) / Math.sqrt((xa - xb) * (xa - xb) + (ya - yb) * (ya - yb)));

        return cd;
    }

    /**
     * No range check: an index outside the text simply leaves no cell highlighted.
     */
    public void setSelectPosition(int index) {
        this.selectPosition = index;
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every touch goes to the detector, which calls back the gesture methods below.
        return mGestureDetector.onTouchEvent(event);
    }




    @Override
    public boolean onDown(MotionEvent e) {
        // Returning true claims the gesture; otherwise the view would not receive the following
        // events and no single tap would be reported.
        return true;
    }

    @Override
    public void onShowPress(MotionEvent e) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {


        // Finds the cell under the tap; tapping the cell already selected neither redraws nor
        // notifies the listener, which receives the whole text and the new index.
        for (int i = 0; i < text.length(); i++) {
            if (i != selectPosition && rectList.get(i).contains(e.getX(), e.getY())) {
                selectPosition = i;
                invalidate();
                if (onClickTextListener != null)
                    onClickTextListener.onClickText(this, text, selectPosition);
            }
        }
        return true;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {

    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return false;
    }

    private OnClickTextListener onClickTextListener;

    public void setOnClickTextListener(OnClickTextListener onClickTextListener) {
        this.onClickTextListener = onClickTextListener;
    }

    public interface OnClickTextListener {
        void onClickText(SelectTextView selectTextView, String text, int selectIndex);
    }

    /**
     * Returns a dimension resource id, not a pixel size: fontSize 1 and 2 pick the first two sizes
     * and any other value picks the third.
     */
    private int getTextSize() {
        PreferencesWrapper pref = PreferencesWrapper.getInstanse(this.getContext());
        switch (pref.getPreferenceIntValue("fontSize")) {
            case 1:
                return R.dimen.tv_chars_size;
            case 2:
                return R.dimen.tv_charsn_size;
            default:
                return R.dimen.tv_charsl_size;
        }
    }
}
