/*
 * Draws one dictionary entry unit, a character string with its pinyin centered beneath it, and
 * handles taps on it. The size methods (setNomalSize, setLagerSize and the others) set the text
 * paint sizes from the "fontSize" preference. setText then measures the text into characterWidth,
 * characterHeight, pinyinWidth and pinyinHeight, which onMeasure uses for the view's size and
 * onDraw uses for positions. selectRect is shared by three things: the black selection fill, the
 * rounded advanced background, and touch hit testing. Call a size method before setText, because
 * measurement reads the current paint sizes.
 */
package com.minetia.dictionary.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.annotation.ColorInt;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.minetia.core.util.BaseUtils;
import com.minetia.dictionary.DicApplication;
import com.minetia.dictionary.PreferencesWrapper;
import com.minetia.wcc.dictionary.R;

public class CharacterUnitView extends View implements
        GestureDetector.OnGestureListener {
    public int top_sc = 0;
    /**
     * Shared by every instance. While true, countPinyinRect measures the fixed text "no meaning"
     * instead of each view's pinyin, so the pinyin row gets the same width in every view measured
     * afterwards.
     */
    private static boolean isRadicalsResume = false;
    private String character, pinyin;
    /**
     * Character size plus 2 dp, since density is pixels per dp. For example, size 42 and density 3
     * give 48. density is only set at the end of init, so this value is smaller before that point.
     */
    private float minCharWidth() {
        return characterSize + 2 * density;
    }

    /**
     * Derived by initCharsRect and initPinyinRect. onMeasure, onDraw and the speaker-icon layout
     * read them.
     */
    private float characterWidth, pinyinWidth, characterHeight = 0.0f;

    public float getPinyinHeight() {
        return pinyinHeight;
    }

    private float pinyinHeight;
    private TextPaint characterTextPaint, pinyinTextPaint;
    /**
     * Chosen in setPinyin from the trailing tone digit. onDraw paints the character with it only
     * while isToneColor is true.
     */
    private int toneColor;
    private GestureDetector mGestureDetector;
    private OnCharViewClickListener onCharViewClickListener;
    /**
     * left stays 1. top is set by init, setLagerSize or setRadicalSize; right and bottom are set
     * by setText. onDown accepts a gesture only when it starts inside this rectangle.
     */
    private RectF selectRect;
    private boolean select;

    private boolean noPinyin;
    private float density;

    boolean voicePlayable = false;

    public static void setIsRadicalsResume(boolean isResume) {
        isRadicalsResume = isResume;
    }

    /**
     * Ignores the parent's measure specs. The width is getMaxWidth(), and the height drops the
     * pinyin row when noPinyin is set. Both values are truncated to int.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (noPinyin) {
            int measureHeight = (int) characterHeight;
            setMeasuredDimension((int) getMaxWidth(), measureHeight);
        } else {
            setMeasuredDimension((int) getMaxWidth(),
                    (int) getMaxHeight());
        }

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false without a listener lets the parent handle the touch. With a listener,
        // the gesture detector decides through onDown.
        if (onCharViewClickListener == null) {
            return false;
        }
        return mGestureDetector.onTouchEvent(event);
    }

    public static interface OnCharViewClickListener {
        void onClickChar(CharacterUnitView sender);
    }

    public void setOnCharViewClickListener(OnCharViewClickListener l) {
        onCharViewClickListener = l;
    }

    /**
     * getTextBounds measures drawn glyph bounds, which would be empty for a blank space, so a lone
     * space takes its width from a dimension instead. top and bottom are then replaced with the
     * font metrics, so every text in one paint gets the same height whatever its glyphs are.
     */
    private Rect countTextRect(String text, TextPaint textPaint) {
        Rect rect = new Rect();
        if (" ".equals(text)) {
            rect.left = 0;
            rect.right = (int) getResources().getDimension(R.dimen.space_width);
        } else {
            textPaint.getTextBounds(text, 0, text.length(), rect);
        }
        rect.top = textPaint.getFontMetricsInt().top;
        rect.bottom = textPaint.getFontMetricsInt().bottom;
        return rect;
    }

    public float getMaxWidth() {
        // Adds half the icon width plus 1 because onDraw centers the icon on selectRect.right. For
        // example, characterWidth 60 and viewWidth 30 give 76.
        if (this.isAdvanced) {
            return characterWidth
                    + viewWidth / 2.0f + 1;
        } else {
            return characterWidth;
        }
    }

    public float getMaxHeight() {
        return characterHeight + pinyinHeight;
    }

    private Rect countCharsRect() {
        Rect rect = null;
        // Returns null for a null or empty character, which makes initCharsRect zero both sizes.
        if (!TextUtils.isEmpty(character)) {
            rect = countTextRect(character, characterTextPaint);
        }
        return rect;
    }

    private Rect countPinyinRect() {
        Rect rect = null;
        // Falls back to measuring "a" when there is no pinyin, so the pinyin row keeps a real
        // height and this method never returns null.
        if (isRadicalsResume) {
            rect = countTextRect("no meaning", pinyinTextPaint);
        } else if (!TextUtils.isEmpty(pinyin)) {
            rect = countTextRect(pinyin, pinyinTextPaint);
        } else {
            rect = countTextRect("a", pinyinTextPaint);
        }
        return rect;
    }

    private void initCharsRect() {
        Rect rect = countCharsRect();
        if (rect != null) {
            // Starts at 1.3 times the glyph width, leaving room around the centered text.
            characterWidth = rect.width() * 1.3f;
            // Without pinyin, and while fixedWidth is false, the width is not widened to
            // minCharWidth. It is only floored when the text is mostly multi-byte.
            if (TextUtils.isEmpty(pinyin) && !fixedWidth) {
                // In Android's default UTF-8, a CJK character takes 3 bytes and ASCII takes 1. "好"
                // gives 3 >= 2 and passes, while "ab" gives 2 < 4 and fails.
                int byteSize = character.getBytes().length;
                int charSize = character.length();
                if (byteSize >= charSize * 2) {// 全中文或中文多时强制宽度一致
                    // Floors the width at 6/7 of minCharWidth. With minCharWidth 48 the floor is
                    // about 41.1, so short CJK strings share one width.
                    characterWidth = characterWidth < minCharWidth() * 6.0f / 7.0f ? minCharWidth() * 6.0f / 7.0f : characterWidth;
                }
            } else {
                characterWidth = characterWidth < minCharWidth() ? minCharWidth() : characterWidth;
                // Widens the box to fit the pinyin, so pinyinWidth must already be measured.
                // setText calls setPinyin first for this reason.
                characterWidth = characterWidth < pinyinWidth ? pinyinWidth : characterWidth;
            }
            // The height comes from the font size and viewWidth, not from the glyphs, so every
            // character in one size mode has the same height.
            characterHeight = characterSize + viewWidth / 3.0f;
        } else {
            characterWidth = 0.0f;
            characterHeight = 0;
        }
    }

    private void initPinyinRect() {
        Rect rect = countPinyinRect();
        if (rect != null) {
            // Both the width and the height are scaled by 1.1 to leave a margin.
            pinyinWidth = rect.width() * 1.1f;
            pinyinHeight = rect.height() * 1.1f;
        } else {
            pinyinWidth = 0;
            pinyinHeight = 0;
        }

    }

    private void initRect() {
        initCharsRect();
        initPinyinRect();
    }

    public void setChars(String chars) {
        // Only remeasures and does not request layout. setText does that afterwards.
        this.character = chars;
        initCharsRect();
    }

    /**
     * Keeps the previous sizes, so the new text is drawn in the old box until setText or setChars
     * remeasures it.
     */
    public void resetChars(String chars) {
        this.character = chars;
        this.invalidate();
    }

    public void setPinyin(String pinyin, String tonePinyin) {
        this.pinyin = pinyin;
        // Requires at least two characters, so a tonePinyin of just "1" stays black. For example,
        // "hao3" ends in '3' and selects tone_color3, and any other final character gives black.
        if (tonePinyin != null && tonePinyin.length() > 1) {
            char toneFlag = tonePinyin.charAt(tonePinyin.length() - 1);
            if (toneFlag == '1') {
                toneColor = getContext().getResources().getColor(R.color.tone_color1);
            } else if (toneFlag == '2') {
                toneColor = getContext().getResources().getColor(R.color.tone_color2);
            } else if (toneFlag == '3') {
                toneColor = getContext().getResources().getColor(R.color.tone_color3);
            } else if (toneFlag == '4') {
                toneColor = getContext().getResources().getColor(R.color.tone_color4);
            } else if (toneFlag == '5') {
                toneColor = getContext().getResources().getColor(R.color.tone_color5);
            } else {
                toneColor = Color.BLACK;
            }
        } else {
            toneColor = Color.BLACK;
        }

        initPinyinRect();
    }

    public void setText(String character, String pinyin, String tonePinyin) {
        // Pinyin goes first because setChars widens the character box to pinyinWidth.
        setPinyin(pinyin, tonePinyin);
        setChars(character);
        // The rectangle spans the character box plus one stroke width. It does not include the
        // extra advanced width.
        selectRect.right = selectRect.left + characterWidth + getContext().getResources().getDimension(R.dimen.paint_width);
        selectRect.bottom = characterHeight;
        // Needed because the measured size depends on the widths just computed.
        this.requestLayout();
    }

    public float getCharacterHeight() {
        return this.characterHeight;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The color is reset on every draw because a selected draw leaves the paint white.
        if (isToneColor) {
            characterTextPaint.setColor(toneColor);
        } else {
            characterTextPaint.setColor(Color.BLACK);
        }
        if (isAdvanced) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(mAdvanceBgColor);
            // Drawn before the selection box, so a selected view covers this background.
            canvas.drawRoundRect(selectRect, mAdvanceRadius,
                    mAdvanceRadius, paint);

            // The icon's horizontal center sits on selectRect.right at the top edge. It relies on
            // setAdvanced having loaded owlBitmap.
            canvas.drawBitmap(owlBitmap, selectRect.right - owlBitmap.getWidth() / 2,
                    0.0f, paint);

        }

        if (select) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(Color.BLACK);
            canvas.drawRect(selectRect, paint);

            characterTextPaint.setColor(Color.WHITE);
        }

        if (character != null) {
            // The paints are center-aligned, so x is the box middle. The baseline is viewWidth/3
            // plus 6/7 of selectRect's height; for example, viewWidth 30, top 6 and bottom 52 give
            // about 49.4.
            canvas.drawText(character, characterWidth / 2.0f,
                    (float) viewWidth / 3.0f + (selectRect.bottom - selectRect.top) * 6.0f / 7.0f,
                    characterTextPaint);

            //如果能播放语音，则添加喇叭图标
            if (voicePlayable) {
                // The drawable is loaded on every draw.
                Drawable drawable = getContext().getResources().getDrawable(R.mipmap.current_audio);
                Rect rect = new Rect();
                // The icon is a square of side characterHeight centered in the box, or the full
                // box width when the box is narrower. For example, width 80 and height 50 give
                // left 15 and right 65. It extends from 3 down to 5 pixels past characterHeight.
                if (characterHeight > characterWidth) {  //高>宽
                    rect.left = 0;
                    rect.right = (int) characterWidth;
                } else {
                    rect.left = (int) (characterWidth / 2.0f - characterHeight / 2.0f);
                    rect.right = (int) (characterWidth / 2.0f + characterHeight / 2.0f);
                }
                rect.top = 3;
                rect.bottom = (int) characterHeight + 5;
                drawable.setBounds(rect);
                drawable.draw(canvas);
            }

        }
        if (showPinyin && pinyin != null) {
            // The baseline is three quarters of the way down the pinyin row, which starts at
            // characterHeight.
            canvas.drawText(pinyin, characterWidth / 2.0f, characterHeight + pinyinHeight * 3.0f / 4.0f, pinyinTextPaint);
        }
    }

    private boolean showPinyin = true;
    private boolean isToneColor = true;

    public void setShowPinyin(boolean showPinyin) {
        if (this.showPinyin != showPinyin) {
            this.showPinyin = showPinyin;
            this.invalidate();
        }
    }

    public RectF getSelectRect() {
        return selectRect;
    }

    public void setSelect(boolean select) {
        this.select = select;
        this.invalidate();
    }

    public String getCharacter() {
        return character;
    }

    public float getCharacterWidth() {
        return characterWidth;
    }

    public int getToneColor() {
        return toneColor;
    }

    public void setToneColor(boolean isToneColor) {
        if (this.isToneColor != isToneColor) {
            this.isToneColor = isToneColor;
            this.invalidate();
        }
    }

    /**
     * Does not invalidate, and the next setPinyin overwrites this value.
     */
    public void setColor(int toneColor) {
        this.toneColor = toneColor;
    }

    public String getPinyin() {
        return pinyin;
    }

    private boolean isAdvanced;
    private Paint paint;
    private Bitmap owlBitmap;
    private float viewWidth;

    public boolean isAdvanced() {
        return isAdvanced;
    }

    public void setAdvanced(boolean isAdvanced) {
        // Acts only on a change, and then requests layout because getMaxWidth depends on this
        // flag.
        if (this.isAdvanced != isAdvanced) {
            this.isAdvanced = isAdvanced;
            if (isAdvanced) {
                Drawable owlDrawable = null;
                // The icon is chosen from charSize when advanced mode is turned on, so a later
                // size change does not swap the loaded bitmap.
                if (charSize == CharSize.LAGER1) {
                    owlDrawable = getResources().getDrawable(R.drawable.owl_icon2);
                } else {
                    owlDrawable = getResources().getDrawable(R.drawable.owl_icon);
                }
                owlBitmap = ((BitmapDrawable) owlDrawable).getBitmap();
            } else {
                owlBitmap = null;
            }
            this.requestLayout();
        }
    }

    public CharacterUnitView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public CharacterUnitView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CharacterUnitView(Context context) {
        super(context);
        init();
    }

    private void init() {
        // A plain View skips onDraw unless this flag is cleared.
        setWillNotDraw(false);
        mGestureDetector = new GestureDetector(this);
        characterTextPaint = new TextPaint();
        characterTextPaint.setTextAlign(Paint.Align.CENTER);
        characterTextPaint.setAntiAlias(true);
        characterTextPaint.setTypeface(DicApplication.getDefaultTypeface());
        pinyinTextPaint = new TextPaint();
        pinyinTextPaint.setTextAlign(Paint.Align.CENTER);
        pinyinTextPaint.setAntiAlias(true);
        pinyinTextPaint.setTypeface(DicApplication.getDefaultTypeface());
        // The paints must exist before this call because it sets their sizes.
        setNomalSize();
        paint = new Paint();
        paint.setColor(Color.BLACK);
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(getContext().getResources().getDimension(R.dimen.paint_width));

        // viewWidth feeds characterHeight, the advanced extra width, selectRect.top and the
        // character baseline.
        viewWidth = getResources().getDimension(R.dimen.owl_width);

        selectRect = new RectF();
        selectRect.left = 1;
        selectRect.top = viewWidth / 5.0f;
        // At this point the widths are still zero and advanced mode is off, so right becomes 3
        // until setText sets it.
        selectRect.right = getMaxWidth() + 3;
        selectRect.bottom = characterHeight;
        density = getResources().getDisplayMetrics().density;
    }

    public void isNeedItalic(boolean isAdverb) {
        // Switches both paints to the bold typeface. False leaves the typefaces unchanged, and
        // nothing is remeasured, so call this before setText.
        if (isAdverb) {
            characterTextPaint.setTypeface(DicApplication.getBoldTypeface());
            pinyinTextPaint.setTypeface(DicApplication.getBoldTypeface());
        }

    }

    /**
     * Field initializers run after the View constructor and before init, so resources are already
     * reachable here.
     */
    private final int mAdvanceRadius = (int) BaseUtils.dp2px(12.0f);
    @ColorInt
    private final int mAdvanceBgColor = getResources().getColor(R.color.gray_239_239_239);

    /**
     * In the shown code, only LAGER1 changes behavior, by picking the alternate icon in
     * setAdvanced.
     */
    public static enum CharSize {
        SMALL1, SMALL2, SMALL3, NOMAL, LAGER1, LAGER2, LAGER3,
    }

    private CharSize charSize = CharSize.NOMAL;

    public float getPinYinSize() {
        return pinyinTextPaint.getTextSize();
    }

    public void setSmallSize() {
        // Preference values 1 to 3 each pick a dimension pair and a CharSize. Any other value
        // keeps the current character size and charSize and sets the pinyin size to 0.
        int pref_fontSize = PreferencesWrapper.getInstanse(getContext()).getPreferenceIntValue("fontSize");
        float charFontSize = characterSize;
        float pinyinFontSize = 0;
        if (pref_fontSize == 1) {
            charSize = CharSize.SMALL1;
            charFontSize = getContext().getResources().getDimension(R.dimen.tv_smalls_chars_size);
            pinyinFontSize = getContext().getResources().getDimension(R.dimen.tv_smalls_pinyin_size);
        }
        if (pref_fontSize == 2) {
            charSize = CharSize.SMALL2;
            charFontSize = getContext().getResources().getDimension(R.dimen.tv_smalln_chars_size);
            pinyinFontSize = getContext().getResources().getDimension(R.dimen.tv_smalln_pinyin_size);
        }
        if (pref_fontSize == 3) {
            charSize = CharSize.SMALL3;
            charFontSize = getContext().getResources().getDimension(R.dimen.tv_smalll_chars_size);
            pinyinFontSize = getContext().getResources().getDimension(R.dimen.tv_smalll_pinyin_size);
        }
        characterSize = charFontSize;
        characterTextPaint.setTextSize(characterSize);
        pinyinTextPaint.setTextSize(pinyinFontSize);
    }

    /**
     * Unlike the other size modes, this one leaves charSize unchanged.
     */
    public void setNomalSize() {
        int pref_fontSize = PreferencesWrapper.getInstanse(getContext()).getPreferenceIntValue("fontSize");
        float charFontSize = characterSize;
        float pinyinFontSize = 0;
        if (pref_fontSize == 1) {
            charFontSize = getContext().getResources().getDimension(R.dimen.tv_chars_size);
            pinyinFontSize = getContext().getResources().getDimension(R.dimen.tv_pinyin_size);
        }
        if (pref_fontSize == 2) {
            charFontSize = getContext().getResources().getDimension(R.dimen.tv_charsn_size);
            pinyinFontSize = getContext().getResources().getDimension(R.dimen.tv_pinyinn_size);
        }
        if (pref_fontSize == 3) {
            charFontSize = getContext().getResources().getDimension(R.dimen.tv_charsl_size);
            pinyinFontSize = getContext().getResources().getDimension(R.dimen.tv_pinyinl_size);
        }
        characterSize = charFontSize;
        characterTextPaint.setTextSize(characterSize);
        pinyinTextPaint.setTextSize(pinyinFontSize);
    }

    public void setMaxSmallSize() {
        int pref_fontSize = PreferencesWrapper.getInstanse(getContext()).getPreferenceIntValue("fontSize");
        float charFontSize = characterSize;
        float pinyinFontSize = 0;
        // Scales the base dimensions. Preference 1 shrinks characters to 4/5, so 40 becomes 32.
        // Preference 2 keeps the character size, preference 3 enlarges characters by 6/5, and the
        // pinyin grows by 6/5 in each case.
        if (pref_fontSize == 1) {
            charFontSize = getContext().getResources().getDimension(R.dimen.tv_chars_size) * 4.0f / 5.0f;
            pinyinFontSize = getContext().getResources().getDimension(R.dimen.tv_pinyin_size) * 6.0f / 5.0f;

        }
        if (pref_fontSize == 2) {
            charFontSize = getContext().getResources().getDimension(R.dimen.tv_charsn_size);
            pinyinFontSize = getContext().getResources().getDimension(R.dimen.tv_pinyinn_size) * 6.0f / 5.0f;
        }
        if (pref_fontSize == 3) {
            charFontSize = getContext().getResources().getDimension(R.dimen.tv_charsl_size) * 6.0f / 5.0f;
            pinyinFontSize = getContext().getResources().getDimension(R.dimen.tv_pinyinl_size) * 6.0f / 5.0f;
        }
        characterSize = charFontSize;
        characterTextPaint.setTextSize(characterSize);
        pinyinTextPaint.setTextSize(pinyinFontSize);
    }

    public void setLagerSize() {
        int pref_fontSize = PreferencesWrapper.getInstanse(getContext()).getPreferenceIntValue("fontSize");
        float charFontSize = characterSize;
        float pinyinFontSize = 0;
        // All three preferences use the same character dimension and differ only in pinyin size.
        if (pref_fontSize == 1) {
            charSize = CharSize.LAGER1;
            charFontSize = getContext().getResources().getDimension(R.dimen.tv_lager_chars_size);
            pinyinFontSize = getContext().getResources().getDimension(R.dimen.tv_lagers_pinyin_size);
        }
        if (pref_fontSize == 2) {
            charSize = CharSize.LAGER2;
            charFontSize = getContext().getResources().getDimension(R.dimen.tv_lager_chars_size);
            pinyinFontSize = getContext().getResources().getDimension(R.dimen.tv_lagern_pinyin_size);
        }
        if (pref_fontSize == 3) {
            charSize = CharSize.LAGER3;
            charFontSize = getContext().getResources().getDimension(R.dimen.tv_lager_chars_size);
            pinyinFontSize = getContext().getResources().getDimension(R.dimen.tv_lagerl_pinyin_size);
        }
        characterSize = charFontSize;
        characterTextPaint.setTextSize(characterSize);


        // Switches to the larger icon width. This changes characterHeight, the advanced extra
        // width and the baseline at the next measurement.
        viewWidth = getResources().getDimension(R.dimen.owl2_width);

        // Uses a third of viewWidth here, where init uses a fifth.
        selectRect.top = viewWidth / 3.0f;

        pinyinTextPaint.setTextSize(pinyinFontSize);
    }

    public void setRadicalSize() {
        int pref_fontSize = PreferencesWrapper.getInstanse(getContext()).getPreferenceIntValue("fontSize");
        float charFontSize = characterSize;
        float pinyinFontSize = 0;
        if (pref_fontSize == 1) {
            charSize = CharSize.LAGER1;
            charFontSize = getContext().getResources().getDimension(R.dimen.tv_radicals_chars_size);
            pinyinFontSize = getContext().getResources().getDimension(R.dimen.tv_radicall_pinyins_size);
        }
        if (pref_fontSize == 2) {
            charSize = CharSize.LAGER2;
            charFontSize = getContext().getResources().getDimension(R.dimen.tv_radicaln_chars_size);
            pinyinFontSize = getContext().getResources().getDimension(R.dimen.tv_radicall_pinyinn_size);
        }
        if (pref_fontSize == 3) {
            charSize = CharSize.LAGER3;
            charFontSize = getContext().getResources().getDimension(R.dimen.tv_radicall_chars_size);
            pinyinFontSize = getContext().getResources().getDimension(R.dimen.tv_radicall_pinyinl_size);
        }
        characterSize = charFontSize;
        characterTextPaint.setTextSize(characterSize);

        // The top follows the font size instead of viewWidth. For example, characterSize 48 gives
        // a top of 12, and viewWidth keeps its previous value.
        selectRect.top = characterSize / 4.0f;

        pinyinTextPaint.setTextSize(pinyinFontSize);
    }

    @Override
    public boolean onDown(MotionEvent e) {
        // Returning false here ends the gesture for this view, so onSingleTapUp reports only taps
        // that start inside selectRect.
        return selectRect.contains(e.getX(), e.getY()) && onCharViewClickListener != null;
    }

    @Override
    public void onShowPress(MotionEvent e) {
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        if (onCharViewClickListener != null) {
            // Called for each completed single tap; onDown has already checked the position.
            onCharViewClickListener.onClickChar(this);
        }
        return true;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        // Scrolls and flings are not consumed.
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return false;
    }

    /**
     * An identifier stored for callers. Nothing in the view reads it.
     */
    private long idTag;

    public long getIdTag() {
        return idTag;
    }

    public void setIdTag(long idTag) {
        this.idTag = idTag;
    }

    /**
     * When true, initCharsRect uses the clamped-to-pinyin branch even when there is no pinyin.
     */
    private boolean fixedWidth = false;

    public boolean isFixedWidth() {
        return fixedWidth;
    }

    public void setFixedWidth(boolean fixedWidth) {
        this.fixedWidth = fixedWidth;
    }

    // the argument is ignored; the size follows the "fontSize" preference
    public void setCharSizeByNum(int num) {
        int pref_fontSize = PreferencesWrapper.getInstanse(getContext()).getPreferenceIntValue("fontSize");
        float charFontSize = characterSize;
        float pinyinFontSize = 0;
        if (pref_fontSize == 1) {
            charSize = CharSize.LAGER1;
            charFontSize = getContext().getResources().getDimension(R.dimen.tv_lager_chars_size);
            pinyinFontSize = getContext().getResources().getDimension(R.dimen.tv_lagers_pinyin_size);
        }
        if (pref_fontSize == 2) {
            charSize = CharSize.LAGER2;
            charFontSize = getContext().getResources().getDimension(R.dimen.tv_lager_chars_size);
            pinyinFontSize = getContext().getResources().getDimension(R.dimen.tv_lagern_pinyin_size);
        }
        if (pref_fontSize == 3) {
            charSize = CharSize.LAGER3;
            charFontSize = getContext().getResources().getDimension(R.dimen.tv_lager_chars_size);
            pinyinFontSize = getContext().getResources().getDimension(R.dimen.tv_lagerl_pinyin_size);
        }
        // Uses the same values as setLagerSize but leaves viewWidth and selectRect.top unchanged.
        characterSize = charFontSize;
        characterTextPaint.setTextSize(characterSize);

        pinyinTextPaint.setTextSize(pinyinFontSize);
    }

    public float getCharacterSize() {
        return characterSize;
    }

    /**
     * Starts at 0 and is set only by the size methods, which fall back to it for unknown
     * preference values.
     */
    private float characterSize;

    public void setNoPinyin(boolean noPinyin) {
        // Only invalidates, so the height changes at the next layout. onDraw still draws pinyin
        // when showPinyin is true, but it then lies below the measured height.
        this.noPinyin = noPinyin;
        this.invalidate();
    }

    public void setItalic() {
        // Applies only to the character paint; the pinyin paint keeps its typeface.
        characterTextPaint.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD));
    }

    //是否显示发音图标
    public void setplayvoice(boolean isplayvoice) {
        // The speaker icon is drawn only while the character is non-null.
        this.voicePlayable = isplayvoice;
        this.invalidate();
    }

}
