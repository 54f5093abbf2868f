package com.minetia.commonuilib.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.Scroller;

import com.minetia.commonuilib.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/** 环形图片布局 最少两张图片 最大无限个
 * 
 */
public class CirclingView extends View implements GestureDetector.OnGestureListener  {
	
	/**
	 * Angles are whole degrees. An item at angle a is drawn at x = width/2 + r*sin(a), y = r +
	 * r*cos(a), so 0 is the bottom, largest slot and 180 the top, smallest one. Horizontal pixels
	 * become degrees by dividing by velocityScroll.
	 */
	private Scroller mScroller;
	private GestureDetector mGestureDetector;
	
	private int bitmapNum = 6;// 默认六张图片 bitmapNum>1
	
	private ArrayList<Bitmap> bitmaps;//图片集合 
	private boolean refresh = false;//刷新 如果up手势到main自动上滑的过程中 down事件触发则终止自动上滑 刷新
	
	private double downAngle = 0;//手势按下相对X轴角度 用于每次滑动处理角度
	
	private int angle = 0;//元素距离X轴的角度
	private int velocityScroll = 4;//自动滑动速度 值越大速度越慢
	private float velocityFling = 1;//惯性滑动速度 值越大速度越快
	
	private int radius = 0;//圆半径
	
	private HashMap<Integer, Rect> rectMap = new LinkedHashMap<>();//Rect集合
	private ArrayList<Integer> angleList = new ArrayList<>();//每张图片距离X轴的角度
	private float scans = 0.5f;//刻度 取值 0~1 用于计算Y轴距离和图片缩放比例关系 scans=0图片在坐标系中间不缩放 scans=1 最上方距离y轴1/2radius(图片不缩放) 最下方图片1/2radius位置完全消失 
	
	private int bitmapMaxWidth = 0, bitmapMaxHeight = 0;//bitmap限制宽 以此为准进行矩形绘制 0 则使用原尺寸
	private float slope = 0;//图片纵向坐标缩放比例参数
	
	private OnCirclingViewLinear onCirclingViewLinear;//回调点击事件 监听
	
	private int left = 0, right = 0, top = 0, bottom = 0;//初始化左右上下
	private int x = 0, y = 0;//中心点坐标
	private int bitmapWidth = 0, bitmapHeight = 0;//当前图片宽高
	
	private Rect src = null,dst = null;//矩形 缩放图片所有实例共用 用于最后canvas绘制
	
	private int paddingTop = 0, paddingBottom = 0;//布局边界 距离上方 距离下方 距离
	private int paddingRadius = 0;//布局半径边界偏移量

	public CirclingView(Context context) {
		super(context);
		init(context);
	}

	public CirclingView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public CirclingView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		mScroller = new Scroller(context, new LinearInterpolator());//平滑过度插值器 
		mGestureDetector = new GestureDetector(this);
		bitmaps = new ArrayList<>();
		//加载测试元素资源 已经完整的图片数据链表时不需要初始化
	    Bitmap 	bitmap = ((BitmapDrawable)context.getResources().getDrawable(R.drawable.ic_launcher)).getBitmap();
		// Placeholder content: the launcher icon repeated bitmapNum times, until setBitmapList
		// replaces it.
		for(int i = 0;i<bitmapNum;i++){
			bitmaps.add(bitmap);
		}
		//初始化 central x y  矩形
		
		src = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		// src is reset to each item's bitmap bounds before drawing. dst is overwritten for each
		// item.
		dst= new Rect(left, top, right, bottom);
	}

	/**适配 wrap_content 高度按宽度计算
	 * @param widthMeasureSpec 
	 * @param heightMeasureSpec
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Only an AT_MOST height derives the height from the width. EXACTLY and UNSPECIFIED use
		// the default measure.
		if(MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST){
			int specSizeWidth = MeasureSpec.getSize(widthMeasureSpec);//宽
			int specSizeHeight = MeasureSpec.getSize(heightMeasureSpec);//高
			setMeasuredDimension(specSizeWidth,getOnlyHeight(specSizeWidth));
		}else{
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}
	
	/**设置布局距离top边距
	 * @param paddingTop
	 */
	public void setPaddingTop(int paddingTop){
		this.paddingTop = paddingTop;
		requestLayout();
	}
	/**设置布局距离bottom边距
	 * @param paddingBottom
	 */
	public void setPaddingBottom(int paddingBottom){
		this.paddingBottom = paddingBottom;
		requestLayout();
	}
	
	/**设置半径偏移量
	 * @param paddingRadius
	 */
	public void setPaddingRadius(int paddingRadius){
		this.paddingRadius = paddingRadius;
		requestLayout();
	}
	
	
	/**高度计算
	 * @param width
	 * @return
	 */
	private int getOnlyHeight(int width){
		// Height = (width - itemW*(scans+1)/2 - 2*paddingRadius)*slope + (scans+1)*itemH/2 +
		// padding. Without a fixed rect, the first bitmap's width serves for both terms. Width
		// 1000, 200x200 item, scans 0.5, slope 0.3: 850*0.3 + 150 = 405.
		if(bitmapMaxHeight != 0){
			//implement:高度使用宽度公式计算 避免自动绘制bitmap左右两方外切圆超出
			return (int) ((int) ((width-bitmapMaxWidth*(scans+1)/2-paddingRadius*2)*slope)+(scans+1)*bitmapMaxHeight/2)+(paddingTop+paddingBottom);
		}else if(bitmaps != null && bitmaps.size() > 0){
			return (int) ((int) ((width-bitmaps.get(0).getWidth()*(scans+1)/2-paddingRadius*2)*slope)+(scans+1)*bitmaps.get(0).getWidth()/2)+(paddingTop+paddingBottom);
		}
		return paddingTop+paddingBottom;
	}
	
	/**自动滑动 重置
	 * 
	 */
	@Override
	public void computeScroll() {
		// While the scroller runs, angle = downAngle + scroller offset in degrees. Fling, snap and
		// selected() all rotate through this.
		if(mScroller.computeScrollOffset()){
			angle = (int) (downAngle +getAngle(mScroller.getCurrX()))%360;
			if(angle<0)angle=360-angle;
			postInvalidate();
		}else if(bitmapNum != 0 && angle%(360/bitmapNum) != 0 && !refresh){
			downAngle = angle;
			smoothScrollTo(angle);
		}
		super.computeScroll();
	}
	
	
	

	/**手势触发 刷新
	 * 
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// UP clears refresh so computeScroll may snap again. invalidate makes computeScroll run.
		if(event.getAction() == MotionEvent.ACTION_UP)
			refresh = false;
		invalidate();
		return mGestureDetector.onTouchEvent(event);
	}

	
	
	/* (non-Javadoc)
	 * @see android.view.View#onDraw(android.graphics.Canvas)
	 * 绘制图形
	 * 算法：
	 * 固定X轴正方向为0 逆时针转动angleStep为图片角度变化速率 半径为r angleStep = 360/bitmapNum 公式转换
	 * 则第n张图片距离X轴角度a公式为：a = 360/bitmapNum*n
	 * 长度为1的三角形边与圆心中心点的标准中x/y与圆半径边比例计算求出
	 * 
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		//初始化 圆半径
		if(radius == 0){
			// The radius is set only on the first draw; later changes to width, padding or the
			// fixed rect leave it as is. Width 1000, item 200, scans 0.5: 500 - 75 = 425.
			if(bitmapMaxWidth == 0)radius = ((int) (canvas.getWidth()/2-bitmaps.get(0).getWidth()*(scans+1)/4))-(paddingRadius);
			else radius = ((int) (canvas.getWidth()/2-bitmapMaxWidth*(scans+1)/4))-(paddingRadius);
		}
		// Both are rebuilt on every draw. rectMap holds copies of dst because dst is reused for
		// each item, and taps are tested against the last drawn frame.
		rectMap.clear();
		angleList.clear();
		//计算图片距离X轴的角度
		for(int j = 0;j<bitmapNum;j++){
			// 6 items at angle 10 give slots 10, 70, 130, 190, 250, 310.
			int nextAngle =(angle+360/bitmapNum*j)%360;
			angleList.add(nextAngle);
		}
		//角度绘制顺序 先180 再135 180 225 ... 从大到小绘制否则小图会被遮挡
		sequence(angleList);
		//绘制图形
		for(int j = 0;j<angleList.size();j++){
			// Removing the offset gives the list index: 6 items, angle 10, slot 130 gives
			// 120/60 = 2.
			int realAngle = angleList.get(j);//获取角度
			//角度对应图片序号 角度为负时加360度获取正数
			int serial = ((realAngle-angle)>=0?(realAngle-angle):(realAngle-angle+360))/(360/bitmapNum);
			//竖直角度换算
			Bitmap bitmap = bitmaps.get(serial);
			//通过角度计算y距离中心点长度y的值
			double radian = getRadian(realAngle);
			// scale runs from scans at the top (y = 0) toward 1 as y nears the canvas width. Scans
			// 0.5, width 1000, y 500 gives 0.75.
			y = (int) (radius+getY(radian,radius));
			//用于缩放的比例
			float scale = y/(float)canvas.getWidth()*(1-scans)+scans;
			//算分别缩放后的图片
			bitmapWidth = getWidth(bitmap,scale);
			bitmapHeight = getHeight(bitmap,scale);
			//计算每个bitmap的绘制位置
			x = (int) (canvas.getWidth()/2+getX(radian,radius));
			dst.left = x-bitmapWidth/2;
			dst.right = x+bitmapWidth/2;
			if(bitmapMaxWidth != 0){
				dst.top = ((int)(y*slope-bitmapHeight/2+bitmapMaxHeight*scans/2))+paddingTop;
				dst.bottom = ((int)(bitmapHeight/2+y*slope+bitmapMaxHeight*scans/2))+paddingTop;
			}else{
				dst.top = ((int)(y*slope-bitmapHeight/2+bitmap.getHeight()*scans/2))+paddingTop;
				dst.bottom = ((int)(bitmapHeight/2+y*slope+bitmap.getHeight()*scans/2))+paddingTop;
			}
			//绘制bitmap
			src.set(0, 0, bitmap.getWidth(), bitmap.getHeight());
			canvas.drawBitmap(bitmap, src, dst, null);
			//存储bitmap坐标 用于点击事件校验
			rectMap.put(serial, new Rect(dst));
		}
	}
	/**获取指定缩放比例后的宽
	 * @param bitmap
	 * @param scale
	 * @return
	 */
	private int getWidth(Bitmap bitmap,float scale){
		if(bitmapMaxWidth == 0)
			return (int) (bitmap.getWidth()*scale);
		return (float)bitmap.getWidth()/bitmapMaxWidth<(float)bitmap.getHeight()/bitmapMaxHeight?(int) ((float)bitmap.getWidth()/bitmap.getHeight()*bitmapMaxHeight*scale):(int) (bitmapMaxWidth*scale);
	}
	/**获取指定缩放比例后的高
	 * @param bitmap
	 * @param scale
	 * @return
	 */
	private int getHeight(Bitmap bitmap,float scale){
		if(bitmapMaxWidth == 0)
			return (int) (bitmap.getHeight()*scale);
		return (float)bitmap.getWidth()/bitmapMaxWidth<(float)bitmap.getHeight()/bitmapMaxHeight?(int) (bitmapMaxHeight*scale):(int) ((float)bitmap.getHeight()/bitmap.getWidth()*bitmapMaxWidth*scale);
	}

	/**接收down事件
	 * 停止滚动
	 */
	@Override
	public boolean onDown(MotionEvent e) {
		refresh = true;//刷新恢复为真 down事件触发终止自动滚动
		if(!mScroller.isFinished())
			mScroller.forceFinished(true);
		downAngle = angle;//手势按下改变已有的滚动角度
		return true;
	}

	/**
	 * 接收点击事件
	 * 点击事件
	 */
	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		if(onCirclingViewLinear != null){
			int touchPosition = -1;
			// Entries follow draw order, so the last match is the item drawn on top.
			for(Map.Entry<Integer, Rect> rectList:rectMap.entrySet()){//遍历坐标 存在合理坐标返回
				int key = rectList.getKey();
				Rect rect = rectList.getValue();
				if(rect.contains((int)e.getX(),(int)e.getY())){
					touchPosition = key;
				}
			}
			if(touchPosition != -1)
				onCirclingViewLinear.onItemClick(touchPosition,bitmaps.get(touchPosition));
			return true;
		}
		return true;
	}

	
	@Override
	public void onShowPress(MotionEvent e) {
		
	}

	/**滚动事件
	 * 实现滚动
	 * 算法：滚动事件本身距离需要跟算法大概抵消幅度 通过标准X轴正方向转化为角度 刷新
	 * 
	 */
	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		//角度计算公式=滚动距离*angleStep percentage > 转移
		angle = (int) (downAngle + getAngle(e2.getX()-e1.getX()))%360;
		// The angle comes from the whole drag since down, added to downAngle, so per-event deltas
		// never pile up.
		return true;
	}
	/**长按事件
	 * 实现长按类似点击
	 */
	@Override
	public void onLongPress(MotionEvent e) {
		if(onCirclingViewLinear != null){
			int touchPosition = -1;
			for(Map.Entry<Integer, Rect> rectList:rectMap.entrySet()){
				int key = rectList.getKey();
				Rect rect = rectList.getValue();
				if(rect.contains((int)e.getX(),(int)e.getY())){
					touchPosition = key;
				}
			}
			if(touchPosition != -1)
				onCirclingViewLinear.onItemLongClick(touchPosition,bitmaps.get(touchPosition));
		}		
	}

	/**惯性滚动
	 * 实现惯性滚动
	 */
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		downAngle = angle;//实时跟踪角度 和其他角度保持一致 
		// The fling starts at 0, so getCurrX is the distance travelled. computeScroll uses only x.
		mScroller.fling(0, 0, (int) (velocityX*velocityFling), (int) (velocityY*velocityFling), Integer.MIN_VALUE, Integer.MAX_VALUE, Integer.MIN_VALUE, Integer.MAX_VALUE);
		return true;
	}

	/**是一个圆 将值区间限定为0-360
	 * @param moveDistance 水平移动距离
	 * @return
	 */
	private double getAngle(float moveDistance){
		// With velocityScroll 4, 100 px gives 25 degrees and -100 px gives 335.
		double currentAngle = (moveDistance/velocityScroll)%360;//计算公式
		if(currentAngle < 0 )currentAngle+=360;
		return currentAngle;
	}
	
	/**求x/y值
	 * 长度为1的三角形边与圆心中心点的标准中x与圆半径边比例计算求出
	 * @param radian 弧度
	 * @return  x*radius
	 */
	private double getX(double radian,int radius){
		double sin = Math.sin(radian);
		return sin*radius;
	}
	private double getY(double radian,int radius){
		double cos = Math.cos(radian);
		return cos*radius;
	}
	
    /**
     * 平滑地滚动到一个特定的范围
     * 
     * @param scrollAngle 当前角度
     */
    public void smoothScrollTo(double scrollAngle) {
    	// 6 items at angle 100: offset 40 >= 30, so dx = 20*4 = 80 px over 320 ms, ending at 120.
    	// An offset of 20 goes back 80 px.
    	int angle = (int) scrollAngle%(360/bitmapNum);
    	int dx = angle>=(180/bitmapNum)?(360/bitmapNum-angle)*velocityScroll:-angle*velocityScroll;
        mScroller.startScroll(0, 0,  dx, 0,Math.abs(dx)*velocityScroll);
        invalidate();
    }

	/**设置刻度
	 * 用于区别绘制距离Y轴长度对应缩放比例参数
	 * @param scans
	 */
	public void setScan(float scans){
		this.scans = scans;
	}
	
	/**
	 * Keeps the caller's list itself. bitmapNum follows its size, and the angle math divides by
	 * bitmapNum, so the list needs items. src changes only when the list is non-empty.
	 */
	public void setBitmapList(ArrayList<Bitmap> baseBitmaps){
		this.bitmaps = baseBitmaps;
		bitmapNum = baseBitmaps.size();
		if(bitmapNum > 0){
			src.right = baseBitmaps.get(0).getWidth();
			src.bottom = baseBitmaps.get(0).getHeight();
		}
	}
	
	
	/**滑动到指定位置 被选中到main
	 * @param selected 新选中元素位置
	 * @param scroll 是否平滑滑动到main居中
	 */
	public void selected(int selected,boolean scroll){
		if(scroll){
			downAngle = angle;
			refresh = false;
			// Takes the shorter turn: a difference above 180 becomes negative, e.g. 300 becomes
			// -60.
			int scrollAngle = (360/bitmapNum*(bitmapNum-selected))%360-angle;
			int dx = (scrollAngle>180?(scrollAngle-360):scrollAngle<-180?(scrollAngle+360):scrollAngle)*velocityScroll;
			mScroller.startScroll(0, 0,  dx, 0,Math.abs(dx)*velocityScroll);
		}else{
			angle = (360/bitmapNum*(bitmapNum-selected))%360;
		}
		invalidate();
	}
	
	/**获取选中元素位置 ArrayList对应bitmaps
	 * @return
	 */
	public int getSelected(){
		// Needs a prior onDraw, which fills angleList. After sequence() the last entry is the slot
		// farthest from 180, the bottom one.
		int realAngle = angleList.get(bitmapNum-1);//获取选中bitmap角度
		realAngle =  (realAngle-angle)>=0?(realAngle-angle):(realAngle-angle+360);//角度为负时加360度获取正数
		int serial = (realAngle)/(360/bitmapNum);
		return serial;
	}
	
	/**获取被选中的Bitmap
	 * @return
	 */
	public Bitmap getSelectedBitmap(){
		return bitmaps.get(getSelected());
	}
	
	/**获取Bitmap个数
	 * @return
	 */
	public int getBitmapNum(){
		return bitmapNum;
	}
	
	/**滑动到下一个
	 * 
	 */
	public void toNext(){
		selected((getSelected()+1)%bitmapNum, true);
	}
	
	/**设置固定Rect 用于计算图片适配 和点击位置
	 * @param width
	 * @param height
	 */
	public void setBitmapRect(int width,int height){
		// A non-zero width switches sizing to fit inside width x height. Sizing then divides by
		// height, so height must be non-zero too.
		this.bitmapMaxWidth = width;
		this.bitmapMaxHeight = height;
	}
	
	/**设置Y轴与X轴坐标参数
	 * @param slope
	 */
	public void setSlope(float slope){
		this.slope = slope;
	}
	
	/**角度值排序 
	 * 角度绘制顺序 先180 再135 180 225 ... 从大到小绘制否则小图会被遮挡
	 * @param list 角度集合
	 */
	private ArrayList<Integer> sequence(ArrayList<Integer> list){
		// Insertion sort by distance from 180, smallest first, so the bottom item is drawn last
		// and on top. 10, 70, 130, 190, 250, 310 become 190, 130, 250, 70, 310, 10.
		for(int i=1;i<list.size();i++){
			int key = Math.abs(list.get(i)-180);//小到大
			for(int j=0;j<i;j++){//指定角度到心插入
				if(key<Math.abs(list.get(j)-180)){//指定角度小于插入角度
					// The insert shifts the moved value one place right, so the old copy is
					// removed at i+1.
					list.add(j, list.get(i));//插入
					list.remove(i+1);//删除
					break;
				}
			}
		}
		return list;
	}
	
	public void setOnCirclingViewLinear(OnCirclingViewLinear onCirclingViewLinear){
		this.onCirclingViewLinear = onCirclingViewLinear;
	}
	public interface OnCirclingViewLinear{
		/**点击 返回点击的链表序号和Bitmap
		 * @param serial
		 * @param selected
		 */
		public void onItemClick(int serial,Bitmap selected);
		/**按住
		 * @param serial
		 * @param selected
		 */
		public void onItemLongClick(int serial,Bitmap selected);
	}

	private double getRadian(double angle){
		return angle*Math.PI/180.0;
	}
}
