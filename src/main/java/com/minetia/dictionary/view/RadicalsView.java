/*
 * Draws a horizontal strip of radical cards, each with a character, a pinyin line and an English
 * line, three cards to a screen width, and lets the user drag or step through them.
 * setRadicalsList builds one rectangle per entry, onMeasure sizes the view and lays the rectangles
 * out, and onDraw paints them shifted by the shared scrollX offset. Drags move scrollX directly
 * and recompute selectItem through changeSelect. On release, and in showNext and showPre, a
 * Scroller animates scrollX to the selected card, and computeScroll feeds each step back into
 * onDraw. Selection changes go to OnChangeSelectListener with flags saying whether earlier or
 * later cards exist.
 */
package com.minetia.dictionary.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.Scroller;

import com.minetia.dictionary.PreferencesWrapper;
import com.minetia.dictionary.model.table.Radicals;
import com.minetia.dictionary.util.LogUtil;
import com.minetia.wcc.dictionary.R;

import java.util.ArrayList;
import java.util.List;

public class RadicalsView extends View{
    /**
     * Number of cards visible at once. itemWidth is the screen width divided by this, and the
     * isShowNext flags subtract it from the item count.
     */
    private static final int NUM_ITEM=3;
    private List<Radicals> radicalsList;

    private int itemWidth=0;
    private int itemHeight=0;

    private float density;
    private Paint framtPaint;

    /**
     * One card rectangle per entry in radicalsList, in list order and not yet shifted; onDraw
     * reads entry i of both lists together.
     */
    private ArrayList<RectF> itemRectList=new ArrayList<>();

    /**
     * Reused every frame for the shifted copy of a card rectangle, so onDraw allocates nothing per
     * card.
     */
    private RectF dstRectF=new RectF();

    private TextPaint charPaint;
    private float charSize;
    private TextPaint pinyinPaint;
    private float pinyinSize;

    private Typeface typeface;

    /**
     * Index of the card the strip snaps to at its left edge, not a centred card.
     */
    private int selectItem=0;
    private Scroller scroller;
    /**
     * When true each card shows getSc(); when false it shows getTc(), falling back to getSc() if
     * that is empty.
     */
    private boolean isSc=true;

    private float downX=0;
    private float downScrollX=0;
    /**
     * Offset added to every card's x when drawing, kept at zero or below; -itemWidth*n puts card n
     * at the left edge. The View's own scroll position is not used.
     */
    private float scrollX;

    private OnChangeSelectListener onChangeSelectListener;
    private OnDownListener onDownListener;

    private boolean showTone=false;

    public RadicalsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public RadicalsView(Context context) {
        this(context,null);
    }

    public RadicalsView(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    @Override
    public void computeScroll() {
        // While an animation runs, copy its current x into scrollX and redraw, which calls this
        // again until the Scroller finishes.
        if(scroller.computeScrollOffset()){
            scrollX=scroller.getCurrX();
            postInvalidate();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()){
            case MotionEvent.ACTION_DOWN:
                downX=event.getX();
                // Remember where the drag starts and which offset was showing, so MOVE can add the
                // finger's total travel to that offset.
                downScrollX=scrollX;
                // Stop any snap animation so computeScroll does not overwrite scrollX while the
                // finger drags.
                scroller.forceFinished(true);
                if(onDownListener!=null){
                    onDownListener.onDown();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                scrollX=downScrollX+event.getX()-downX;
                // With three or fewer cards everything fits, so the strip stays put. Otherwise the
                // offset is held between 0 and -(count-3)*itemWidth; for example, 5 cards at 360
                // px give a range of 0 to -720.
                if(itemRectList.size()<=3){
                    scrollX=0;
                }else{
                    if(scrollX>0.0f){
                        scrollX=0;
                    }else if(scrollX<-(itemRectList.size()-3)*itemWidth){
                        scrollX=-(itemRectList.size()-3)*itemWidth;
                    }
                }
                changeSelect();
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
                // On release, animate to the card that changeSelect picked during the drag.
                smootchScrollTo();
                break;
        }
        // Consumes every event so MOVE and UP keep arriving after DOWN.
        return true;
    }

    public void init(){
        // The asset font is applied only to the character paint; the pinyin paint switches between
        // default faces in onDraw.
        typeface=Typeface.createFromAsset(getContext().getAssets(),"fonts/dictionary.ttf");

        density=getResources().getDisplayMetrics().density;
        // Card width comes from the full screen width, not the view's measured width. Integer
        // division drops any remainder pixels.
        itemWidth=getResources().getDisplayMetrics().widthPixels/NUM_ITEM;

        scroller=new Scroller(getContext(), new LinearInterpolator());

        charPaint=new TextPaint();
        charSize= getResources().getDimension(R.dimen.tv_radicals_char_size);
        charPaint.setTypeface(typeface);
        charPaint.setTextSize(charSize);
        charPaint.setAntiAlias(true);
        charPaint.setColor(0xff000000);
        charPaint.setTextAlign(Paint.Align.CENTER);

        pinyinPaint=new TextPaint();
        pinyinSize= getResources().getDimension(R.dimen.tv_radicals_pinyin_size);
        pinyinPaint.setTextSize(pinyinSize);
        pinyinPaint.setAntiAlias(true);
        pinyinPaint.setColor(0xff000000);
        pinyinPaint.setTextAlign(Paint.Align.CENTER);

        // Card height fits the character, two pinyin-sized lines and 20dp of padding. onDraw puts
        // the baselines at charSize, charSize+pinyinSize+10dp and charSize+2*pinyinSize+10dp.
        itemHeight=(int)(charSize+pinyinSize*2+20*density);

        framtPaint=new Paint();
        framtPaint.setColor(Color.WHITE);
        framtPaint.setAntiAlias(true);
        framtPaint.setStyle(Paint.Style.FILL);

        PreferencesWrapper wrapper = PreferencesWrapper.getInstanse(getContext().getApplicationContext());
        // Read once at construction, so a later change to tone_display shows only in a newly
        // created view.
        showTone = wrapper.getPreferenceBooleanValue("tone_display");
    }

    public void smootchScrollTo(){
        // Only indexes 0 to count-3 have a snap position. For a higher index, reached through
        // showNext, no animation starts and the strip stays where it is.
        if(selectItem<=itemRectList.size()-3&&selectItem>=0){
            smootchScrollTo(-itemWidth*selectItem);
        }
    }

    public void smootchScrollTo(float x){
        // Animates from the current offset by the distance to x; from -100 to -360 the delta is
        // -260. invalidate starts the draw that drives computeScroll.
        scroller.startScroll((int)scrollX,0,(int)(x-scrollX),0);
        invalidate();
    }

    public void showNext(){
        // Steps one card, bounded by the last item rather than count-3, then snaps and reports the
        // new index with the same flags that changeSelect uses.
        if(selectItem<itemRectList.size()-1){
            selectItem++;
            smootchScrollTo();

            if(onChangeSelectListener!=null){
                boolean isShowPre = selectItem>0;
                boolean isShowNext= selectItem<(itemRectList.size()-NUM_ITEM);
                onChangeSelectListener.onChangeSelectItem(selectItem,isShowPre,isShowNext);
            }
            return ;
        }
    }

    public void showPre(){
        // Mirror of showNext that stops at index 0.
        if(selectItem>0){
            selectItem--;
            smootchScrollTo();

            if(onChangeSelectListener!=null){
                boolean isShowPre = selectItem>0;
                boolean isShowNext= selectItem<(itemRectList.size()-NUM_ITEM);
                onChangeSelectListener.onChangeSelectItem(selectItem,isShowPre,isShowNext);
            }
            return ;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int mode = MeasureSpec.getMode(heightMeasureSpec);
        int widthSize=MeasureSpec.getSize(widthMeasureSpec);
        int heightSize=MeasureSpec.getSize(heightMeasureSpec);

        // Width is first capped to the width of all cards. When a list is set, it is then replaced
        // by one to three card widths, so the view is never wider than three cards.
        if(widthSize>itemWidth*(itemRectList.size())){
            widthSize=itemWidth*itemRectList.size();
        }

        // Only wrap_content (AT_MOST) takes the card height; EXACTLY and UNSPECIFIED keep the
        // given height.
        if (mode == MeasureSpec.AT_MOST){  // wrap_content
            heightSize=itemHeight;
        }

        if(radicalsList!=null&&radicalsList.size()<NUM_ITEM){
            widthSize = itemWidth*radicalsList.size();
        }else if(radicalsList!=null){
            widthSize=itemWidth*NUM_ITEM;
        }

        // Every rectangle is recomputed on each measure, inset 1 px on each side; card 1 at 360 px
        // spans 361 to 719.
        if(itemWidth!=0&&itemHeight!=0){
            for(int i=0;i<itemRectList.size();i++){
                itemRectList.get(i).left=itemWidth*i+1;
                itemRectList.get(i).right=itemWidth*(i+1)-1;
                itemRectList.get(i).top=1;
                itemRectList.get(i).bottom=itemHeight-1;
            }
        }

        setMeasuredDimension(widthSize, heightSize);
    }

    public void setRadicalsList(List<Radicals> list){
        this.radicalsList=list;

        // Old rectangles are dropped even when the new list is null, which leaves an empty strip.
        itemRectList.clear();

        if(this.radicalsList==null){
            return ;
        }

        for(int i=0;i<radicalsList.size();i++){
            RectF rectF=new RectF();
            // Rectangles stay empty while either size is zero; onMeasure fills them in once both
            // are nonzero.
            if(itemWidth != 0 && itemHeight != 0){
                rectF.left=itemWidth*i+1;
                rectF.right=itemWidth*(i+1)-1;
                rectF.top=1;
                rectF.bottom=itemHeight-1;
            }

            itemRectList.add(rectF);
        }

        // A new list starts at the first card. Listeners get index 0, with isShowNext true only
        // when there are more than three items.
        scrollX=0;
        selectItem=0;
        if(onChangeSelectListener!=null) {
            boolean isShowPre = selectItem>0;
            boolean isShowNext= selectItem<(itemRectList.size()-NUM_ITEM);
            onChangeSelectListener.onChangeSelectItem(selectItem, isShowPre, isShowNext);
        }

        // A new layout is needed because the measured width depends on the item count.
        requestLayout();
        invalidate();
    }

    /**
     * Fits text to one card width using pinyinPaint's current size and typeface. Text that already
     * fits is returned whole. Otherwise characters are dropped from the end one at a time, with
     * "..." appended, until the result is narrower than itemWidth. If not even one character plus
     * "..." fits, that one-character form is returned.
     */
    public String measureTitle(String titleString){
        float width = pinyinPaint.measureText(titleString, 0, titleString.length());
        if(width<itemWidth){
            return titleString;
        }

        String title=null;
        for(int i=titleString.length();i>0;i--){
            title = titleString.substring(0,i) + "...";
            width = pinyinPaint.measureText(title);
            if(width<itemWidth){
                break;
            }
        }
        return title;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Cards are painted in list order, each shifted by scrollX; cards past the view's edges
        // are still drawn, outside the visible area.
        for(int i=0;i<itemRectList.size();i++){
            dstRectF.left=itemRectList.get(i).left+scrollX;
            dstRectF.right=itemRectList.get(i).right+scrollX;
            dstRectF.top=itemRectList.get(i).top;
            dstRectF.bottom=itemRectList.get(i).bottom;

            canvas.drawRoundRect(dstRectF,5*density,5*density, framtPaint);
            if(isSc||TextUtils.isEmpty(radicalsList.get(i).getTc())){
                // The character's baseline sits at charSize from the top, and x is the card centre
                // because both paints are centre-aligned.
                canvas.drawText(radicalsList.get(i).getSc(),
                        (dstRectF.left+dstRectF.right)/2,
                        charSize,
                        charPaint);
            }else{
                canvas.drawText(radicalsList.get(i).getTc(),
                        (dstRectF.left+dstRectF.right)/2,
                        charSize,
                        charPaint);
            }

            // Pinyin comes from getPinyinTone() when tone display is on and from getPinyin()
            // otherwise. A missing value, or plain pinyin equal to "no pinyin", is drawn as grey
            // serif italic "no pinyin".
            if(showTone){
                if(!TextUtils.isEmpty(radicalsList.get(i).getPinyinTone())){
                    // Colour and typeface are set on every draw because the shared pinyinPaint may
                    // still be grey and italic from the previous placeholder.
                    pinyinPaint.setColor(0xff000000);
                    pinyinPaint.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                    canvas.drawText(radicalsList.get(i).getPinyinTone(),
                            (dstRectF.left+dstRectF.right)/2,
                            charSize+pinyinSize+10*density,
                            pinyinPaint);
                }else{
                    String PINYIN = "no pinyin";
                    pinyinPaint.setColor(0xff888888);
                    pinyinPaint.setTypeface(Typeface.create(Typeface.SERIF, Typeface.ITALIC));
                    canvas.drawText(PINYIN,
                            (dstRectF.left+dstRectF.right)/2,
                            charSize+pinyinSize+10*density,
                            pinyinPaint);
                }
            }else {
                if (!TextUtils.isEmpty(radicalsList.get(i).getPinyin()) && !radicalsList.get(i).getPinyin().equals("no pinyin")) {
                    pinyinPaint.setColor(0xff000000);
                    pinyinPaint.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                    canvas.drawText(radicalsList.get(i).getPinyin(),
                            (dstRectF.left+dstRectF.right)/2,
                            charSize+pinyinSize+10*density,
                            pinyinPaint);
                }else{
                    String PINYIN = "no pinyin";
                    pinyinPaint.setColor(0xff888888);
                    pinyinPaint.setTypeface(Typeface.create(Typeface.SERIF, Typeface.ITALIC));
                    canvas.drawText(PINYIN,
                            (dstRectF.left+dstRectF.right)/2,
                            charSize+pinyinSize+10*density,
                            pinyinPaint);
                }
            }



            // An empty meaning or the text "no meaning" becomes the grey italic placeholder. Any
            // other meaning is cut to the card width by measureTitle.
            if(!TextUtils.isEmpty(radicalsList.get(i).getEnglish()) && !radicalsList.get(i).getEnglish().equals("no meaning")){
                String english=measureTitle(radicalsList.get(i).getEnglish());

                pinyinPaint.setColor(0xff000000);
                pinyinPaint.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                canvas.drawText(english,
                        (dstRectF.left+dstRectF.right)/2,
                        charSize+pinyinSize*2+10*density,
                        pinyinPaint);

            }else{
                String NO_MEANING = "no meaning";
                pinyinPaint.setColor(0xff888888);
                pinyinPaint.setTypeface(Typeface.create(Typeface.SERIF, Typeface.ITALIC));
                canvas.drawText(NO_MEANING,
                        (dstRectF.left+dstRectF.right)/2,
                        charSize+pinyinSize*2+10*density,
                        pinyinPaint);
            }
        }
    }


    /**
     * Rounds the offset to the nearest card: index = (-scrollX + itemWidth/2) / itemWidth,
     * truncated. With itemWidth 360 and scrollX -500 that is (500+180)/360 = 1.88, so card 1.
     * Listeners hear only actual changes.
     */
    private void changeSelect(){
        // Guards the division by itemWidth below.
        if(itemWidth==0){
            selectItem=0;
            return ;
        }

        int select=(int)((-scrollX+itemWidth/2)/itemWidth);
        if(selectItem!=select){
            selectItem=select;
            LogUtil.v("selectItem:"+select);
            if(onChangeSelectListener!=null){

                boolean isShowPre= select>0;
                boolean isShowNext = select<(itemRectList.size()-NUM_ITEM);
                onChangeSelectListener.onChangeSelectItem(select,isShowPre,isShowNext);
            }
        }
    }

    public void setOnChangeSelectListener(OnChangeSelectListener onChangeSelectListener){
        this.onChangeSelectListener=onChangeSelectListener;

        // The new listener is called at once with the current state, so its previous and next
        // controls match without waiting for a change.
        boolean isShowPre= selectItem>0;
        boolean isShowNext = selectItem<(itemRectList.size()-NUM_ITEM);
        if(onChangeSelectListener!=null){
            onChangeSelectListener.onChangeSelectItem(selectItem,isShowPre,isShowNext);
        }
    }

    public void setOnDownListener(OnDownListener onDownListener) {
        this.onDownListener = onDownListener;
    }

    public void setSc(boolean sc) {
        isSc = sc;
    }

    public interface OnChangeSelectListener{
        void onChangeSelectItem(int select,boolean isShowPre,boolean isShowNext);
    }

    public interface OnDownListener{
        void onDown();
    }
}
