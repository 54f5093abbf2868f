/*
 * Draws a dashboard-style task card: a large number or a bitmap, a grey description line under it,
 * and a centered button whose background is a child view but whose label is painted by this group
 * on top of it. Callers set the content either through setTaskPresentState, which maps a status
 * constant to number, image, button background and red-tinted button text, or directly through a
 * TaskPresentInfo. Both paths end in setTaskPresentInfo, which clears the old layouts and requests
 * layout. onMeasure then fixes a 5:4 size, splits the height into bands, binary-searches text
 * sizes that fit each band and builds StaticLayouts, which dispatchDraw paints band by band.
 * mStatus must be set before that measure pass, because TaskPresent_Text_Only drops the button
 * band and enlarges the text bands.
 */
package com.minetia.dictionary.activity.customview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.annotation.IdRes;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.minetia.wcc.dictionary.R;

public class TaskPresentationView extends ViewGroup {

    /**
     * Status values are distinct ints compared only by equality, in the switch statements and in
     * computeEveryBounds; their bit patterns carry no meaning in this class.
     */
    public static final int TaskPresent_Learn_unDone = 33; //  100001
    public static final int TaskPresent_Learn_Done = 34; //  100010
    public static final int TaskPresent_Learn_AllDone = 35; //  100011

    public static final int TaskPresent_Review_unDone = 36; //  100100
    public static final int TaskPresent_Review_Done = 37; //  100101
    public static final int TaskPresent_Review_AllDone = 38; //  100110

    public static final int TaskPresent_Learn_Remaining = 39; //  100111

    public static final int TaskPresent_Text_Only = 40; // 只有文字。

    /** 内部布局 **/

    private float mHeight_tvNum;
    /**
     * Vertical bands from top to bottom are spaceA, number, spaceB, description, spaceC, button
     * and spaceD. computeEveryBounds sets them as fractions of the measured height, so they hold
     * values only after onMeasure.
     */
    private float mHeight_tvDes;
    private float mHeight_btn;
    private float mHeight_spaceA;
    private float mHeight_spaceB;
    private float mHeight_spaceC;
    private float mHeight_spaceD;

    /** 布局固定宽度。 **/

    private float mWidth_btn;
    /**
     * Number and description span the full measured width; the button takes 80% of it and is
     * centered.
     */
    private float mWidth_tvNum;
    private float mWidth_tvDes;

    /** 文字自动放大缩小 **/

    private int mTextSize_Fit_tvNum;
    /**
     * Pixel sizes found by computeTextSize; they are 0 until the first measure, and also when a
     * text is null or its band is zero-sized.
     */
    private int mTextSize_Fit_tvDes;

    /**
     *
     * 数字、描述文字、图片、按钮文字
     *
     * **/

    private CharSequence mTextNum;
    /**
     * A null text means its StaticLayout is not built and nothing is drawn for it; bmImage is
     * drawn only when there is no number layout.
     */
    private CharSequence mTextDes;
    private Bitmap bmImage;
    private CharSequence mTextBtn; // btn

    /**
     * One shared paint: each getText*Paint helper overwrites its size and color, so whatever keeps
     * a paint must copy it first.
     */
    private TextPaint mPaint_Text;
    private Paint mPaint_Image;
    private StaticLayout mTextLayout_Num;
    private StaticLayout mTextLayout_Des;
    private StaticLayout mTextLayout_Btn;

    /** 按钮 Id **/

    @IdRes private int ID_btn = 20;
    /**
     * Child view that gives the button background and click target; its label is painted in
     * dispatchDraw from mTextLayout_Btn.
     */
    TextView btnClick;

    /** 状态。输入完描述文字，自动配 图片、背景。用来区别。和按钮**/

    private int mStatus = TaskPresent_Text_Only;

	public TaskPresentationView(Context context) {
		this(context, null);
	}

	public TaskPresentationView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

    public TaskPresentationView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        init();
    }

    /**
     * The paints and the single child are created once. The child is added with MATCH_PARENT
     * params, but onMeasure sizes it exactly to the button band.
     */
    private void init() {
        mPaint_Text = new TextPaint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
        mPaint_Image = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG); // 图片质量优先。

        btnClick = new  MyButton(getContext());
        btnClick.setId(ID_btn);
        btnClick.setGravity(Gravity.CENTER);

        addView(btnClick, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     *
     * 测量宽度：
     *
     * {
     * 第一、确定布局大小和间距。5:4
     *
     * 第二、找 高度 宽度
     * }
     *
     * 测量高度。
     *
     * 测量文字大小。
     *
     * 测量按钮。
     *
     * **/
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);

        int width = 0;
        int height = 0;
        // Width.
        if(widthMode==MeasureSpec.AT_MOST){
            // AT_MOST falls back to a fixed 100dp rather than filling the limit; EXACTLY and
            // UNSPECIFIED take the spec size as given.
            width = getDpInPixels(100);
        }else{
            width = widthSize;
        }
        // The height ignores heightMeasureSpec and keeps width to height at 5:4; for example,
        // width 400px gives height 320px.
        height = (int) (width / (1.25D)); // 时常保持
        setMeasuredDimension(width, height);

		// The order matters: the bands need the measured size, fitting needs the bands, and the
		// layouts read the fitted sizes through the paint helpers.
		computeEveryBounds();

        computeFitTextSize();

        // 获取排版对象。
        configTextLayout();

        // 测量子 child.

        measureChild(btnClick, MeasureSpec.makeMeasureSpec((int) mWidth_btn, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec((int) mHeight_btn, MeasureSpec.EXACTLY));

	}

	/**
	 * The fractions sum to 1, with the button taking the remainder (0.2625). For a 320px height
	 * this gives number 136, description 40, spaceA 24, spaceC 24, spaceD 12 and button 84.
	 */
	private void computeEveryBounds(){ // 计算篇布局宽高。

        final float baseWH = getMeasuredHeight();

        mHeight_tvNum = 0.425f * baseWH;
        mHeight_tvDes = 0.125f * baseWH;
        mHeight_spaceA = 0.075f * baseWH;
        mHeight_spaceB = 0;
        mHeight_spaceC = 0.075f * baseWH;
        mHeight_spaceD = 0.0375f * baseWH; // 45/1200
        mHeight_btn = baseWH * (1 - 0.425f - 0.125f - 0.075f - 0.075f - 0.0375f);

		mWidth_btn = getMeasuredWidth() * 0.8f;
		mWidth_tvNum = getMeasuredWidth();
		mWidth_tvDes = getMeasuredWidth();

        // In text-only mode the button and its margins are removed and their height goes to the
        // text. With 320px: free = 12+84+24+24 = 144, spaceA = spaceC = 40, extra = 64, so the
        // number band grows to 180.8 and the description band to 59.2.
        if (mStatus == TaskPresent_Text_Only){ // 只放文字。
                // 按钮区域的高度分给数字和描述。
                float freeHeight = mHeight_spaceD + mHeight_btn + mHeight_spaceC + mHeight_spaceA;

                mHeight_spaceD = 0; // 按钮不要了。
                mHeight_btn = 0;
                mHeight_spaceC = 0;

                mHeight_spaceA = 0;
                // 重新计算下 A
                mHeight_spaceA = mHeight_tvDes;
                mHeight_spaceC = mHeight_spaceA;

                float extraHeight = freeHeight - 2.0f*mHeight_spaceA; // 控制两个外空间。

                // 控制DES + Num 的大小比例。
                mHeight_tvNum += 0.70f*extraHeight;
                mHeight_tvDes += 0.30f*extraHeight;

                // A negative spaceB pulls the description up over the bottom of the number band by
                // 35% of its own height (−20.72px in that example).
                mHeight_spaceB = -(0.35f*(float) mHeight_tvDes);
            }

	}

    /**
     * Each StaticLayout gets its own copy of the shared paint, so a later helper call that changes
     * mPaint_Text cannot alter a built layout's size or color. A null text leaves its field as it
     * was, which is why setTaskPresentInfo nulls the fields beforehand.
     */
    private void configTextLayout(){
        if (mTextNum != null){
            TextPaint numPaint = new TextPaint();
            numPaint.set(getTextNumPaint());
            mTextLayout_Num = new StaticLayout(mTextNum, numPaint, (int) mWidth_tvNum,
                    Layout.Alignment.ALIGN_CENTER, 1.0F, 0.0F, false);
        }

        if (mTextDes != null){
            TextPaint desPaint = new TextPaint();
            desPaint.set(getTextDesPaint());
            // 完成、复习提示用斜体。
            if (mTextDes.toString().equals(getResources().getString(R.string.dashboard_txt_taskcompleted))
                    || mTextDes.toString().contains("Words Reviewed")){
                // The skew is chosen by comparing the text itself, so it applies only to the exact
                // completed-task string or to text containing that English phrase.
                desPaint.setTextSkewX(-0.3F);
            }
            mTextLayout_Des = new StaticLayout(mTextDes, desPaint, (int) mWidth_tvDes,
                    Layout.Alignment.ALIGN_CENTER, 1.0F, 0.0F, false);
        }

        // The button label uses the child's own text size, not a fitted one, and wraps to the
        // button width.
        if (mTextBtn != null){
            TextPaint btnPaint = new TextPaint();
            btnPaint.set(getTextBtnPaint());
            mTextLayout_Btn = new StaticLayout(mTextBtn, btnPaint, (int) mWidth_btn,
                    Layout.Alignment.ALIGN_CENTER, 1.0F, 0.0F, false);
        }
    }

    /**
     * Both searches run from 0sp to 50sp, and each fills only its own band.
     */
    private void computeFitTextSize(){

        mTextSize_Fit_tvNum = computeTextSize(mTextNum, 0, 50, mWidth_tvNum, mHeight_tvNum,
                getTextNumPaint());

        mTextSize_Fit_tvDes = computeTextSize(mTextDes, 0, 50, mWidth_tvDes, mHeight_tvDes,
                getTextDesPaint());
    }

    /**
     * Binary search over pixel sizes. A trial size moves maxSize down if its layout is taller than
     * the band; otherwise it moves minSize up. The loop ends when the midpoint equals a bound and
     * returns minSize, the largest size tried that fit. At density 2, with text that fits up to
     * 70px: 0..100 gives 50 (fits), then 75 (too tall), 62, 68, 71 (too tall), 69, 70, and 70..71
     * ends at 70.
     */
    private int computeTextSize(CharSequence charS, final int minSp, final int maxSp, final float bundWidth,
                                                  final float bundHeight, final TextPaint textPaint){
        // A zero-sized band, for example when the measured size is 0, returns 0 without searching.
        if ( (bundWidth == 0) || (bundHeight == 0) )
            return 0;

        int retTextSize = 0;

        int minSize = getSpInPixels(minSp);
        int maxSize = getSpInPixels(maxSp);

        // A null text skips the loop and returns 0.
        while (charS != null){
            retTextSize = (minSize + maxSize) /2; // 二分查找。

            // This changes the shared mPaint_Text that was passed in; the paint helpers reset its
            // size before it is used again.
            textPaint.setTextSize(retTextSize);

            StaticLayout curLayout = new StaticLayout(charS, textPaint,
                    (int) bundWidth, Layout.Alignment.ALIGN_CENTER, 1.0F, 0.0F, false);

            // 判断顶到天花板了没~

            final int width = curLayout.getWidth();
            final int height = curLayout.getHeight();

            if (minSize == retTextSize || maxSize == retTextSize){
                break; // 找到临界，保证的不出错。
            }else if (width > bundWidth || height > bundHeight){ // 超过天花板
                maxSize = retTextSize;
            }else{
                minSize = retTextSize;
            }

        }

        return retTextSize;
    }

	/**
	 * l, t, r and b are unused; the button is centered horizontally, spaceD above the bottom. In
	 * text-only mode its height and spaceD are both 0, so it collapses onto the bottom edge.
	 */
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {

		// set layout
        btnClick.layout( (getMeasuredWidth()/2) - (btnClick.getMeasuredWidth()/2),
                (int) (getMeasuredHeight() - btnClick.getMeasuredHeight() - mHeight_spaceD),
                 (getMeasuredWidth()/2)+(btnClick.getMeasuredWidth()/2),  (int) (getMeasuredHeight()  - mHeight_spaceD));
	}

	/**
	 * Sets the size and color on the shared mPaint_Text and returns it; the last helper called
	 * decides what the paint holds.
	 */
	private TextPaint getTextNumPaint(){
        mPaint_Text.setTextSize(mTextSize_Fit_tvNum); // 緊湊。
		mPaint_Text.setColor(getResources().getColor(com.belvirel.core.api.R.color.black));
		return mPaint_Text;
	}

	private TextPaint getTextDesPaint(){
        mPaint_Text.setTextSize(mTextSize_Fit_tvDes); // 緊湊。
		mPaint_Text.setColor(Color.parseColor("#969696"));
		return mPaint_Text;
	}

    private TextPaint getTextBtnPaint(){
        mPaint_Text.setTextSize(btnClick.getTextSize()); // 緊湊。
        mPaint_Text.setColor(getResources().getColor(R.color.gray_125_125_125));
        return mPaint_Text;
    }

    /**
     * super draws the button child first, so text painted here lands over its background. Bands
     * are stacked starting at top = spaceA.
     */
    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);

        float top = mHeight_spaceA;

        if (mTextLayout_Num != null){
            canvas.save();
            // mWidth_tvNum equals the measured width, so the x offset is 0; ALIGN_CENTER centers
            // each line inside the layout.
            canvas.translate((getMeasuredWidth()/2)-(mWidth_tvNum/2.0f), top);
            mTextLayout_Num.draw(canvas);
            canvas.restore();
        }else if (bmImage != null){ // 开始画图片。
            // With no number, the bitmap takes its place: transYa centers the bitmap's own height
            // in the number band.
            float transYa = mHeight_tvNum/2.0f + top - bmImage.getHeight()/2;
            float transYb;
            // With a description the bitmap keeps its native height; without one it stretches down
            // to the top of the button band.
            if (mTextLayout_Des != null){
                transYb = transYa + bmImage.getHeight();
            }else{
                transYb = getMeasuredHeight() - mHeight_spaceD - mHeight_btn;
            }

            float fitHeight = transYb - transYa;
            // The width follows the scaled height to keep the aspect ratio; for example, a 200x100
            // bitmap fitted 150px tall is drawn 300px wide and centered.
            float fitWidth = fitHeight * bmImage.getWidth() / bmImage.getHeight();

            canvas.drawBitmap(bmImage, new Rect(0,0,bmImage.getWidth(), bmImage.getHeight()),
                    new RectF( (getMeasuredWidth()/2) - (fitWidth/2.0f),transYa, (getMeasuredWidth()/2) + (fitWidth/2.0f),
                            transYb), mPaint_Image);
        }

        if (mTextLayout_Des != null){
            // spaceB is 0 normally and negative in text-only mode, which pulls the description up.
            float transY = top + mHeight_tvNum + mHeight_spaceB;
            canvas.save();
            canvas.translate((getMeasuredWidth() / 2) - (mWidth_tvDes / 2.0f), transY);
            mTextLayout_Des.draw(canvas);
            canvas.restore();
        }

        if (mTextLayout_Btn != null){
            canvas.save();
            // Centers the label in the button band: the band's middle is height − spaceD − btn/2,
            // minus half the layout height.
            canvas.translate((getMeasuredWidth() / 2) - (mWidth_btn / 2.0f),getMeasuredHeight() - mHeight_spaceD - mHeight_btn /2.0f - mTextLayout_Btn.getHeight()/2);
            mTextLayout_Btn.draw(canvas);
            canvas.restore();
        }

    }

    /**
     *
     * 设置布局数据。
     *
     * **/

    public void setTaskPresentInfo(TaskPresentInfo info){

        // Old layouts are dropped so an element whose new text is null disappears; the new ones
        // are built in the onMeasure that requestLayout triggers.
        mTextLayout_Des = null;
        mTextLayout_Num = null;
        mTextLayout_Btn = null;

        mTextNum = info.onNumToDo();
        mTextDes = info.onDescription();
        Drawable drawable = info.onImageDrawble();
        btnClick.setBackgroundDrawable(info.onBtnBackgroundDrawble());
        mTextBtn = info.onBtnText();

        // Only a BitmapDrawable supplies bmImage, whose Bitmap is scaled when drawn.
        if(drawable != null && drawable instanceof BitmapDrawable){
            bmImage = ((BitmapDrawable)drawable).getBitmap();
        }

        requestLayout();
    }

    /**
     * Supplies the card content, read once for each setTaskPresentInfo call; a null text leaves
     * that element undrawn.
     */
    public interface TaskPresentInfo{
        public CharSequence onNumToDo();
        public CharSequence onDescription();
        public Drawable onImageDrawble();
        Drawable onBtnBackgroundDrawble();
        public CharSequence onBtnText(); // SpannableString
    }

    /**
     * Picks the description for a status, then delegates. The done statuses pass num as a String
     * argument to String.format. TaskPresent_Review_AllDone and unknown flags match no case and
     * pass null, so no description is drawn; Text_Only passes an empty string.
     */
    public void setTaskPresentState(int flag, int num){
        String mDes = null;
        switch (flag){
            case TaskPresent_Learn_Done:
                mDes = String.format(getResources().getString(R.string.dashboard_txt_wordslearned),
                        num + "");
                break;
            case TaskPresent_Review_Done:
                mDes = String.format(getResources().getString(R.string.dashboard_txt_wordsreviewed),
                        num + "");
                break;
            case TaskPresent_Learn_unDone:
                mDes = getResources().getString(R.string.dashboard_txt_wordstolearn);
                break;
            case TaskPresent_Review_unDone:
                mDes = getResources().getString(R.string.dashboard_txt_wordstoreview);
                break;
            case TaskPresent_Learn_AllDone:
                mDes = getResources().getString(R.string.dashboard_txt_taskcompleted);
                break;
            case TaskPresent_Text_Only:
                mDes = "";
                break;
            case TaskPresent_Learn_Remaining:
                mDes = getResources().getString(R.string.flashcard_txt_wordsremaining);
        }

        setTaskPresentState(flag, num, mDes);
    }

    /**
     * mStatus is stored before setTaskPresentInfo so that the layout pass it requests uses the new
     * status in computeEveryBounds.
     */
    public void setTaskPresentState(int flag, int num, CharSequence des){
        mStatus = flag;

        final CharSequence finalNum;
        final Drawable finalImageDrawble;
        final Drawable finalBtnBgDrawble;
        final CharSequence finalDescription = des;
        final CharSequence finalBtnText;


        // Number statuses show num and no image; done statuses set the number to null so
        // dispatchDraw shows the image instead. Every case except Text_Only gives a white round
        // button with red label text.
        switch (flag) {
            case TaskPresent_Learn_unDone:
                finalNum= String.valueOf(num);
                finalImageDrawble = null;
                finalBtnBgDrawble = getResources().getDrawable( R.drawable.btn_round_white);;

                SpannableString descriptionLU = new SpannableString(getResources().getString( R.string.dashboard_txt_learn));
                descriptionLU.setSpan(new ForegroundColorSpan(Color.RED), 0, descriptionLU.length(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                finalBtnText = descriptionLU;
                break;
            case TaskPresent_Review_unDone:
                finalNum = String.valueOf(num);
                finalImageDrawble = null;
                finalBtnBgDrawble = getResources().getDrawable( R.drawable.btn_round_white);
                SpannableString description = new SpannableString(getResources().getString( R.string.dashboard_txt_review));
                description.setSpan(new ForegroundColorSpan(Color.RED), 0, description.length(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                finalBtnText = description;
                break;
            case TaskPresent_Learn_Done:
            case TaskPresent_Learn_AllDone:
                finalNum = null;
                finalImageDrawble = getResources().getDrawable( R.drawable.done_icon_copy);
                finalBtnBgDrawble = getResources().getDrawable( R.drawable.btn_round_white);;
                SpannableString descriptionLD = new SpannableString(getResources().getString(R.string.learn_more));
                descriptionLD.setSpan(new ForegroundColorSpan(Color.RED), 0, descriptionLD.length(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                finalBtnText = descriptionLD;

                break;
            case TaskPresent_Review_Done:
                finalNum = null;
                finalImageDrawble = getResources().getDrawable( R.drawable.done_icon_copy);
                finalBtnBgDrawble = getResources().getDrawable( R.drawable.btn_round_white);;
                SpannableString descriptionRD = new SpannableString( "  " + getResources().getString(R.string
                        .dashboard_txt_viewstats));
                // There are two leading spaces: index 0 is replaced by the statistics icon, index
                // 1 stays as a gap, and the red color starts at index 2.
                descriptionRD.setSpan(getImageSpan(), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                descriptionRD.setSpan(new ForegroundColorSpan(Color.RED), 2, descriptionRD.length(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                finalBtnText = descriptionRD;
                break;
            // No button background or label; computeEveryBounds also removes the button band for
            // this status.
            case TaskPresent_Text_Only:
                finalNum = String.valueOf(num);
                finalImageDrawble = null;
                finalBtnBgDrawble = null;
                finalBtnText = null;
                break;
            case TaskPresent_Learn_Remaining:
                finalNum = String.valueOf(num);
                finalBtnBgDrawble = getResources().getDrawable( R.drawable.btn_round_white);
                finalImageDrawble = null;
                SpannableString descriptionLR = new SpannableString (getResources().getString( R.string.dashboard_txt_learn));
                descriptionLR.setSpan(new ForegroundColorSpan(Color.RED), 0, descriptionLR.length(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                finalBtnText = descriptionLR;
                break;

            // Covers TaskPresent_Review_AllDone and any unknown flag with a different done image
            // and the view-stats button.
            default:
                finalNum = null;
                finalImageDrawble = getResources().getDrawable( R.drawable.elf_done );
                finalBtnBgDrawble = getResources().getDrawable( R.drawable.btn_round_white);;
                SpannableString descriptionET = new SpannableString("  " + getResources().getString(R
                        .string.dashboard_txt_viewstats));
                descriptionET.setSpan(getImageSpan(), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                descriptionET.setSpan(new ForegroundColorSpan(Color.RED), 2, descriptionET.length(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                finalBtnText = descriptionET;

                break;
        }

        // The final locals are captured by an anonymous TaskPresentInfo that only returns them.
        setTaskPresentInfo(new TaskPresentInfo() {

            @Override
            public CharSequence onNumToDo() {
                return finalNum;
            }

            @Override
            public CharSequence onDescription() {
                return finalDescription;
            }

            @Override
            public Drawable onImageDrawble() {
                return finalImageDrawble;
            }

            @Override
            public Drawable onBtnBackgroundDrawble() {
                return finalBtnBgDrawble;
            }

            @Override
            public CharSequence onBtnText() {
                return finalBtnText;
            }
        });
    }

    /**
     * The reported font metrics make the icon sit above the baseline, with 80% of its height as
     * ascent and no descent. For example, bounds 0,0,40,40 give ascent −32 and a width of 40.
     */
    private ImageSpan getImageSpan(){
        return new ImageSpan(getContext(), R.drawable.statistics_button_copy){
            @Override
            public int getSize(Paint paint, CharSequence text,
                               int start, int end,
                               Paint.FontMetricsInt fm) {
                Drawable d = getDrawable();
                Rect rect = d.getBounds();
                if (fm != null) {
                    fm.ascent = (int) (-rect.bottom * 0.8);
                    fm.descent = 0;
                    fm.top = fm.ascent;
                    fm.bottom = 0;
                }
                return rect.right;
            }
        };
    }

    public Button getBtn(){
        return (Button) btnClick;
    }

    /**
     * The int cast truncates, so fractional pixel results round toward zero.
     */
    private int getSpInPixels(final int sp){
        return (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, getContext()
                .getResources().getDisplayMetrics());
    }

    private int getDpInPixels(final int dp){
        return (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getContext()
                .getResources().getDisplayMetrics());
    }

    public int getmStatus() {
        return mStatus;
    }

    /**
     * Does not request layout, so the new status changes the bands only at the next measure.
     */
    public void setmStatus(int mStatus) {
        this.mStatus = mStatus;
    }
}
