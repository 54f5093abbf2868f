/*
 * A GridView whose cells can be reordered by dragging after a long press. A press held 200 ms
 * without moving more than 20 px runs startMove, which copies the pressed cell into a bitmap shown
 * in a separate window that follows the finger, and tells the adapter to hide the original cell.
 * While dragging, onTouchEvent moves that window, and OnMove slides each cell between the start
 * and the cell under the finger by one slot; when the last slide ends, the adapter swaps the data.
 * Lifting the finger ends the drag through stopDrag and afterDragoperator, at once if no slide is
 * running, otherwise when the last slide ends; a lift with no drag reports a click.
 */
package com.minetia.commonuilib.view.dragGrid;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;

@SuppressLint("NewApi")
public class DragGridView extends GridView {
	private static final int TOUCH_SLOP = 20;
	private static final int LONGPRESS_TIME = 200;
	
	// 要拖动的镜像
	private ImageView dragImageView = null;
	// 要拖动的视图
	private ViewGroup dragItemView = null;
	// 适配器
	private DragGridAdapter adapter;
	// 长按后上下左右移动后的开始位置
	private int startPosition;
	// 结束点位置，和startPosition做对比，作为移动效果的根据；也会随着拖动动画位置的改变
	// 而改变；
	private int dropPosition;
	/**
	 * Walks from startPosition toward dropPosition during OnMove; it is INVALID_POSITION when the
	 * press did not land on a cell.
	 */
	private int dragPosition;
	/**
	 * The neighboring cell slid in the current OnMove step.
	 */
	private int holdPosition;
	private WindowManager windowManager = null;
	/**
	 * The overlay window's position, in screen coordinates.
	 */
	private WindowManager.LayoutParams windowParams = null;
	/**
	 * dragItem的高度
	 */
	private int itemHeight;
	/**
	 * 本控件在屏幕上的左边位置
	 */
	private int left;
	/**
	 * 本控件在屏幕上的顶部位置
	 */
	private int top;
	private boolean isCountXY = false;
	private boolean isMoving = false;
	/**
	 * 是否自动滚动，的标志位
	 */
	private volatile boolean isAutoScroll = true;
	/**
	 * 手指抬起。
	 */
	private boolean mIsFingerUp = true;
	/**
	 * 所有动画是否结束。
	 */
	private boolean mIsAllAnimationEnd = true;
	/**
	 * String form of the animation for the step that reaches dropPosition; only the end of that
	 * animation triggers the data swap.
	 */
	private String LastAnimationID;
	
    /**
     * Press point in grid coordinates, used for the slop test and to find the pressed cell.
     */
    private int mLastMotionX;
	private int mLastMotionY;

	private boolean isMoved;
	private Runnable mLongPressRunnable;
	private OnDragGridViewItemClickListener mOnDragGridViewItemClickListener;
	boolean flag = false;

	public DragGridView(Context context) {
		super(context);
		init();
	}
	
	public DragGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	
	private void init(){
		mLongPressRunnable= new Runnable() {
			@Override
			public void run() {
				startMove();
			}
		};
		
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		int x = (int) event.getX();
		int y = (int) event.getY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Cleared on each press, so a lift with no long press counts as a click.
			dragItemView = null;
			mIsFingerUp = false;
			mLastMotionX = x;
			mLastMotionY = y;
			isMoved = false;
			postDelayed(mLongPressRunnable, LONGPRESS_TIME);
			break;
		case MotionEvent.ACTION_MOVE:
			// Checked per axis: moving 21 px in either x or y cancels the pending long press.
			if (!isMoved && (Math.abs(mLastMotionX - x) > TOUCH_SLOP || Math.abs(mLastMotionY - y) > TOUCH_SLOP)) {
				isMoved = true;
				removeCallbacks(mLongPressRunnable);
			}
			break;
		case MotionEvent.ACTION_UP:
			mIsFingerUp = true;
			removeCallbacks(mLongPressRunnable);
			if (dragItemView == null && mOnDragGridViewItemClickListener != null) {
				int position = pointToPosition(x, y);
				if (position != AdapterView.INVALID_POSITION) {
					mOnDragGridViewItemClickListener.onItemClick(position);
				}
				return super.dispatchTouchEvent(event);
			}

			// If slides are still running, the last slide's onAnimationEnd finishes the drag
			// instead, because mIsFingerUp is now true.
			if (mIsAllAnimationEnd) {
				stopDrag();
				adapter.afterDragoperator(dropPosition);
			}

			break;
		case MotionEvent.ACTION_CANCEL:
			mIsFingerUp = true;
			removeCallbacks(mLongPressRunnable);
			if (dragItemView != null && mIsAllAnimationEnd) {
				stopDrag();
				adapter.afterDragoperator(dropPosition);
			}
			break;
		}
		return super.dispatchTouchEvent(event);
	}
	
	public void setLongFlag(boolean flag){
		this.flag = flag;
	}
	
	private void getLeftAndTop(){
		int[] location =new int[2];
		getLocationOnScreen(location); 
        this.left =location[0];
        this.top= location[1];
	}

	private void startMove() {
		// 获得按下位置的item，作为初始位置
		getLeftAndTop();
		// Uses the press point, not the current point, to find the cell.
		int position = pointToPosition(mLastMotionX, mLastMotionY);
		dropPosition = dragPosition = startPosition = position;
		if (dragPosition == AdapterView.INVALID_POSITION) {
			return;
		}
		// Child indexes count from the first visible cell, not from adapter position 0.
		ViewGroup dragItemView = (ViewGroup) getChildAt(dragPosition
				- getFirstVisiblePosition());

		itemHeight = dragItemView.getHeight();
		
		if (!isCountXY) {
			isCountXY = true;
		}
		// 初始化要显示的镜像，并到最顶层
		this.dragItemView = dragItemView;
		Bitmap dragbitmap = getDragBitmap(dragItemView);
		// The grid's screen location is added, because the overlay window is placed in screen
		// coordinates.
		startDrag(dragbitmap, mLastMotionX + left, mLastMotionY + top);
		// Must come after startDrag, because startDrag's call to stopDrag resets the adapter's
		// drag position.
		adapter.setDragPosition(startPosition);
		adapter.setCurPosition(startPosition);
		// Hides the cell at once; the adapter refresh triggered above also hides it in the rebuilt
		// views.
		dragItemView.setVisibility(View.INVISIBLE); // 隐藏该item。
		isMoving = false;
	}

	private Bitmap getDragBitmap(View myItemView) {
		// The bitmap matches the cell's size, and ARGB_8888 keeps transparent areas transparent in
		// the overlay.
		Bitmap bitmap = Bitmap.createBitmap(myItemView.getWidth(),
				myItemView.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		// 将view绘制到我们创建的canvas上
		myItemView.draw(canvas);
		return bitmap;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		super.setAdapter(adapter);
		if (adapter instanceof DragGridAdapter) {
			// Other adapter types still go to the GridView, but the drag callbacks need a
			// DragGridAdapter.
			this.adapter = (DragGridAdapter) adapter;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Only handled while an overlay exists and the press hit a cell; otherwise the normal
		// GridView handling, such as scrolling, applies.
		if (dragImageView != null && dragPosition != AdapterView.INVALID_POSITION) {
			int x = (int) event.getX() + left;
			int y = (int) event.getY() + top;
			switch (event.getAction()) {
			case MotionEvent.ACTION_MOVE:
				if (!isCountXY) {
					isCountXY = true;
				}
				onDrag(x, y);
				// No new slide starts while earlier slides are still running.
				if (!isMoving) {
					OnMove(x, y);
				}
				return true;
			default:
				break;
			}
		}
		return super.onTouchEvent(event);
	}

	/**
	 * 准备拖动，初始化拖动项的图像
	 */
	private void startDrag(Bitmap bm, int x, int y) {
		// Removes any leftover overlay before adding a new one.
		stopDrag();
		windowParams = new WindowManager.LayoutParams();
		windowParams.gravity = Gravity.TOP | Gravity.LEFT;
		// Centers the image on the finger.
		windowParams.x = x - bm.getWidth() / 2;
		windowParams.y = y - bm.getHeight() / 2;
		windowParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
		windowParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
		windowParams.alpha = 1f;
		ImageView iv = new ImageView(getContext());
		iv.setBackgroundColor(0);	// 透明背景
		iv.setImageBitmap(bm);
		windowManager = (WindowManager) getContext().getSystemService(
				Context.WINDOW_SERVICE);
		windowManager.addView(iv, windowParams);
		dragImageView = iv;
	}

	/**
	 * 移动：把拖动项与目标位置之间的item逐个平移，最后一个动画结束时交换数据
	 */
	public void OnMove(int x, int y) {
		// 判断位置
		int tempPosition = pointToPosition(x - left, y - top);
		if (tempPosition != AdapterView.INVALID_POSITION
				&& tempPosition != dragPosition) {
			dropPosition = tempPosition;
		}
		if (dragPosition != startPosition) {
			// Each pass walks from startPosition, which is set to dropPosition after each swap.
			dragPosition = startPosition;
		}
		int length = dropPosition - this.dragPosition;
		if (this.dragPosition != this.startPosition && this.dragPosition == dropPosition) {
			length = 0;
		}
		if (length != 0) {
			mIsAllAnimationEnd = false ;
			final int nColumnCount = this.getNumColumns();
			final int abslength = Math.abs(length);
			// One slide per slot: with 4 columns, start 2 and drop 5, cell 3 moves by (−1, 0),
			// cell 4 moves by (3, −1) to the end of the row above, and cell 5 moves by (−1, 0).
			for (int i = 0; i < abslength; i++) {
				int dx;
				int dy = 0;
				if (length > 0) {
					// 向后，下一个item前移
					holdPosition = this.dragPosition + 1;
					// 换行符
					if (this.dragPosition / nColumnCount != holdPosition
							/ nColumnCount) {
						dx = nColumnCount - 1;
					} else {
						dx = -1;
					}
					if (this.dragPosition / nColumnCount != holdPosition
							/ nColumnCount) {
						dy = -1;
					}
				} else {
					// 向前，上一个item后移
					holdPosition = this.dragPosition - 1;
					// 换行符
					if (this.dragPosition / nColumnCount != holdPosition
							/ nColumnCount) {
						dx = -(nColumnCount - 1);
					} else {
						dx = 1;
						// dy = 1或者0。取决于是否换行，0是不换行的情况下。
					}
					if (this.dragPosition / nColumnCount != holdPosition
							/ nColumnCount) {
						dy = 1;
					}
				}
				ViewGroup moveView = (ViewGroup) getChildAt(holdPosition
						- getFirstVisiblePosition());
				// 动画效果，holdPosition移到dx,dy的位置
				Animation moveAnimation = getMoveAnimation(dx, dy);
				moveView.startAnimation(moveAnimation);
				this.dragPosition = holdPosition;
				if (this.dragPosition == dropPosition)
					LastAnimationID = moveAnimation.toString();
				moveAnimation.setAnimationListener(new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {
						isMoving = true;
						mIsAllAnimationEnd = false;
					}
					
					@Override
					public void onAnimationRepeat(Animation animation) {
					}
					
					@Override
					public void onAnimationEnd(Animation animation) {
						// Clearing drops the fill-after offset; the swap's refresh then shows the
						// data in the moved slots.
						moveView.clearAnimation();
						if (animation.toString().equalsIgnoreCase(LastAnimationID)) {
							// 最后一个动画结束才交换数据
							adapter.exchange(startPosition, dropPosition);
							isMoving = false;
							mIsAllAnimationEnd = true;
							if (mIsFingerUp) {
								stopDrag();
								adapter.afterDragoperator(dropPosition);
							}
							// Later moves are measured from the slot where the dragged item now
							// sits.
							startPosition = dropPosition;
						} 
					}
				});
			}
		}
	}

	/**
	 * 移动镜像，并按需自动滚动
	 */
	private void onDrag(int x, int y) {
		if (dragImageView != null) {
			windowParams.alpha = 1f; // 拖动时，无透明度
			// Centers the overlay on the finger, using the dragged cell's size.
			windowParams.x = x - dragItemView.getWidth() / 2;
			windowParams.y = y - dragItemView.getHeight() / 2;
			windowManager.updateViewLayout(dragImageView, windowParams); // 时时更新镜像的位置
		}
		if (isAutoScroll) {
			doScroller(x - left, y - top);
		}
	}

	/**
	 * 做滚动滚动条
	 */
	private void doScroller(int x, int y) {
		int column = getNumColumns();
		// Threshold for the bottom band: a finger within one item height of the bottom edge
		// scrolls down.
		int gridHeight = getHeight() - itemHeight;
		int position = pointToPosition(x, y);
		int count = getCount();
		// The count is padded to whole rows, e.g. 10 items in 4 columns gives 12, so the last row
		// is positions 8 to 11.
		int countOfLastRow = count % column;
		int childCount = count;
		if (countOfLastRow != 0) {
			childCount = count + (column - countOfLastRow);
		}
		// 首行和末行不滚动
		if (position >= childCount - column || position < column) { 
			setEnabled(false); 
		} else {
			if (y < itemHeight) {
				setEnabled(true);
				// Pausing isAutoScroll stops further scroll requests until stopScrollThread
				// restores it.
				isAutoScroll = false;
				smoothScrollToPosition(getFirstVisiblePosition() - 1);
				stopScrollThread();
			} else if (y > gridHeight) {
				setEnabled(true);
				isAutoScroll = false;
				smoothScrollToPosition(getLastVisiblePosition() + 1);
				stopScrollThread();
			}
		}
	}

	/**
	 * 按全部内容的高度测量
	 */
	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// MeasureSpec keeps the mode in the top two bits, so the size has to fit in the remaining
		// 30.
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(
				Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
	}

	/**
	 * 500毫秒后恢复自动滚动
	 */
	private void stopScrollThread() {
		// The flag is reset from a background thread after 500 ms, which is why the field is
		// volatile.
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				isAutoScroll = true;
				
			}
		}).start();
	}

	/**
	 * 停止拖动
	 */
	private void stopDrag() {
		setEnabled(true);
		isAutoScroll = true;
		if (dragImageView != null) {
			dragImageView.clearAnimation();
			windowManager.removeView(dragImageView);
			dragImageView = null;
		}
		// Clears the hidden cell so every item shows again.
		adapter.setDragPosition(AdapterView.INVALID_POSITION);
		adapter.notifyDataSetChanged();
	}

	/**
	 * 向x方向xNumber个、y方向yNumber个item的移动动画
	 */
	public Animation getMoveAnimation(float xNumber, float yNumber) {
		// Values are relative to the cell's own size, so xNumber and yNumber count cell widths and
		// heights.
		TranslateAnimation myAnimation = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, xNumber,
				Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, yNumber);
		myAnimation.setDuration(150);
		// Fill-after keeps the cell at its destination until onAnimationEnd clears the animation.
		myAnimation.setFillAfter(true);
		return myAnimation;
	}
	
	
	/**
	 * Receives the adapter position under the lifted finger.
	 */
	public interface OnDragGridViewItemClickListener {
		public void onItemClick(int pos); 
	}

	public void setOnDragGridViewItemClickListener(OnDragGridViewItemClickListener l) {
		mOnDragGridViewItemClickListener = l;
	}

}
