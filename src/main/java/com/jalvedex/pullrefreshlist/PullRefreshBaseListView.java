/*
 * Extends a drag-sort list with a pull-down refresh header and a load-more footer. Touch moves
 * change the header's top padding, and a state value decides on release whether refreshImp runs
 * the listener's refresh on a worker thread. onRefreshComplete then slides the header back out of
 * sight through a Scroller, whose position computeScroll copies into the padding. A
 * PullListViewAdapter passed to setAdapter is kept, so its load-more flag, fling flag and data
 * notifications follow the list. The header and footer exist only after setEnablePullDown(true) or
 * setEnablePullUp(true), and subclasses supply every header and footer text.
 */
package com.jalvedex.pullrefreshlist;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ProgressBar;
import android.widget.Scroller;
import android.widget.TextView;

import com.minetia.commonuilib.R;
import com.mobeta.android.dslv.DragSortListView;

public abstract class PullRefreshBaseListView extends DragSortListView implements
		AbsListView.OnScrollListener {
	
	private static final String TAG = "PullToRefreshListView";
	
	//默认过高之后速度
	private static final int MOVE_VELOCITY = 1;

	/**
	 * 下拉刷新事件回调入口
	 */
	private OnRefreshListener refreshListener;
	

	/**
	 * LOADING is also set by setHeaderViewState once the list is scrolled away from its top;
	 * onTouchEvent then hands moves to normal scrolling.
	 */
	private static final int RELEASE_To_REFRESH = 0; // 准备刷新
	private static final int PULL_To_REFRESH = 1; // 下拉过程中
	private static final int REFRESHING = 2; // 进入刷新
	private static final int DONE = 3; // 刷新完成
	private static final int LOADING = 4; // 滑到底部进行加载更多
	
	// 头部布局的高度
	private int headContentHeight;
	
	private int headContentWidth;
	
	private TextView tipsTextview;
	
	private TextView lastUpdatedTextView;
	
	//定义一个默认的空的列表滚动监听
	private OnScrollListener onScrollListener = null;
	

	// 当前状态，默认为完成刷新
	private int state = DONE;
	
	private boolean enablePullUp = true;//是否开启上拉加载
	
	private boolean enablePullDown = true;//是否开启下拉刷新
	//是否可以获取数据
	private boolean enableGetData = true;

	/**
	 * 加载完毕显示
	 */
	private View loadOverView;
	/**
	 * 正在加载显示
	 */
	private View loading;
	private View loadingView;
	private ProgressBar progressBar;
	// 头布局箭头的动画
	private RotateAnimation animation;
	// 头布局反向的箭头动画
	private RotateAnimation reverseAnimation;
	
	
	private RefreshHeaderBottomViewType mRefreshHeaderViewType = RefreshHeaderBottomViewType.COMMON;
	/**
	 * 底部刷新view的类型
	 */
	private RefreshHeaderBottomViewType mRefreshFootViewType = RefreshHeaderBottomViewType.COMMON;

	private float lastY;

	/**
	 * 作为刷新的标识
	 */
	private ImageView arrowImageView;
	
	/**
	 * Drives header padding animations with a linear interpolator. Only changeHeaderToDone and
	 * changeHeaderToRefreshing start it, and both return first when headView is null.
	 */
	private Scroller scroller;
	
	private View footView;
	
	private View  headView;
	
	protected Context mContext;
	
	public boolean isEnableGetData() {
		return enableGetData;
	}
	
	/**
	 * 设置是否可以执行获取信息功能
	 * @param enableGetData
	 */
	public void setEnableGetData(boolean enableGetData){
		this.enableGetData = enableGetData;
	}
	

	public PullRefreshBaseListView(Context context) {
		super(context);
		this.mContext = context;
		init();
	}

	public PullRefreshBaseListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext = context;
		init();
	}

	public PullRefreshBaseListView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		this.mContext = context;
		init();
	}
	
	/**
	 * 使用默认的菊花代替
	 * @param enablePullUp
	 */
	public void setEnablePullUp(boolean enablePullUp,RefreshHeaderBottomViewType type){
		// A null type is stored and the call returns without changing enablePullUp or the footer,
		// so a later one-argument call still sees null.
		mRefreshFootViewType = type;
		if(mRefreshFootViewType == null){
			return;
		}
		setEnablePullUp(enablePullUp);
	}
	/**
	 * 滚动到底部松开后加载更多
	 * @param enablePullUp
	 */
	public void setEnablePullUp(boolean enablePullUp){
		// The footer is built at most once. Later calls with another type do not rebuild it, and
		// passing false does not remove an existing footer.
		this.enablePullUp = enablePullUp;
		if(adapter != null){
			adapter.setEnableLoadMore(enablePullUp);
		}
		if(footView==null && enablePullUp){
			
			if(mRefreshFootViewType == RefreshHeaderBottomViewType.COMMON) {
				
				footView = LayoutInflater.from(mContext).inflate(R.layout.pull_listview_footerview, null);
				loadingView = footView.findViewById(R.id.pullListViewLoading);
				loadOverView = footView.findViewById(R.id.pullListViewLoadOver);
				loading = footView.findViewById(R.id.pullListLoadText);
				
				String loadingText = getLoadString();
				String loadOverText = getLoadOverString();
				((TextView) loading).setText(loadingText);
				((TextView) loadOverView).setText(loadOverText);
			} else {
				footView = LayoutInflater.from(mContext).inflate(R.layout.pull_listview_footerview_only_progress, null);
				loadingView = footView.findViewById(R.id.loadingView);
			}
			
			addFooterView(footView);
		}
	} 
	
	/**
	 * 使用默认的菊花代替
	 * @param enablePullDown
	 */
	public void setEnablePullDown(boolean enablePullDown,RefreshHeaderBottomViewType type){
		mRefreshHeaderViewType = type;
		if(mRefreshHeaderViewType == null){
			return;
		}
		setEnablePullDown(enablePullDown);
	}
	
	public void setEnablePullDown(boolean enablePullDown){
		// A null header type falls back to COMMON here. The header is built at most once, and
		// building it turns off drag sorting for the list.
		this.enablePullDown = enablePullDown;
		if(mRefreshHeaderViewType == null){
			mRefreshHeaderViewType = RefreshHeaderBottomViewType.COMMON;
		}
		if(headView==null && enablePullDown){
			this.setDragEnabled(false);
			if(mRefreshHeaderViewType == RefreshHeaderBottomViewType.COMMON){
					
					headView = LayoutInflater.from(mContext).inflate(R.layout.pull_listview_headerview, null);
					arrowImageView = (ImageView) headView.findViewById(R.id.head_arrowImageView);
					arrowImageView.setMinimumWidth(70);
					arrowImageView.setMinimumHeight(50);
					progressBar = (ProgressBar) headView.findViewById(R.id.head_progressBar);
					tipsTextview = (TextView) headView.findViewById(R.id.head_tipsTextView);
					lastUpdatedTextView = (TextView) headView.findViewById(R.id.head_lastUpdatedTextView);
					
			  } else if(mRefreshHeaderViewType == RefreshHeaderBottomViewType.ONLY_PROGRESSBAR) {
				  headView = LayoutInflater.from(mContext).inflate(R.layout.pull_listview_headerview_only_progressbar, null);
				  progressBar = (ProgressBar) headView.findViewById(R.id.head_progressBar);
			  }
			// The header is measured before it is attached, so its height is known when the hiding
			// padding is set.
			measureView(headView);
			headContentHeight = headView.getMeasuredHeight();
			
			// A top padding equal to minus the measured height pushes the header content above the
			// first row. Pull moves and the scroller change this padding from here.
			headView.setPadding(0, -1 * headContentHeight, 0, 0);
			
			headView.invalidate();
			
			// Added as a header that cannot be selected.
			addHeaderView(headView,null,false);
		}
	}

	

	/**
	 * 绑定下拉刷新事件
	 * @param refreshListener
	 */
	public void setOnRefreshListener(OnRefreshListener refreshListener) {
		
		this.refreshListener = refreshListener;

	}
	
	
	public PullListViewAdapter adapter;
	
	@Override
	public void setAdapter(ListAdapter adapter) {
		if(adapter instanceof PullListViewAdapter){
			this.adapter = (PullListViewAdapter) adapter;
			// The adapter's load-more flag copies enablePullUp at this moment; a later
			// setEnablePullUp keeps it in step.
			this.adapter.setEnableLoadMore(enablePullUp);
		}
		super.setAdapter(adapter);
	}

	private void init() {
		
		scroller = new Scroller(mContext, new LinearInterpolator());
		
		setOnScrollListener(this);

		// Turns the arrow half a turn about its centre in 200 ms and keeps the end pose.
		// reverseAnimation turns it back.
		animation = new RotateAnimation(0, -180,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		animation.setInterpolator(new LinearInterpolator());
		animation.setDuration(200);
		animation.setFillAfter(true);

		reverseAnimation = new RotateAnimation(-180, 0,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		reverseAnimation.setInterpolator(new LinearInterpolator());
		reverseAnimation.setDuration(200);
		reverseAnimation.setFillAfter(true);
	}
	
	
	//实现测量的方法
	private void measureView(View child) {
		// The width uses parent spec 0, which is UNSPECIFIED with size 0. The height is EXACTLY
		// only for a positive fixed layout height; otherwise it is UNSPECIFIED, so the header
		// takes its natural height.
		ViewGroup.LayoutParams p = child.getLayoutParams();
		if (p == null) {
			p = new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		
		

		int childWidthSpec = ViewGroup.getChildMeasureSpec(0,
				0, p.width);
		int lpHeight = p.height;
		int childHeightSpec;
		if (lpHeight > 0) {
			childHeightSpec = MeasureSpec.makeMeasureSpec(lpHeight,
					MeasureSpec.EXACTLY);
		} else {
			childHeightSpec = MeasureSpec.makeMeasureSpec(0,
					MeasureSpec.UNSPECIFIED);
		}
		if(child != null) {
			child.measure(childWidthSpec, childHeightSpec);
		}
	}
	
	public void invisibleTopView() {
		if (headView == null) {
			return;
		}
		View topView = headView.findViewById(R.id.topView);
		if (topView!= null) {
			
			topView.setVisibility(View.INVISIBLE);
		}
	}
	
	
	
	public void showFooterView() {
		if(footView!=null){
			footView.setVisibility(View.VISIBLE);
		}
	}
	
	public void hideFooterView() {
		if(footView!=null){
			// Posted through the footer's message queue, so the change runs on the UI thread even
			// when this is called from another thread.
			footView.post(new Runnable() {
				
				@Override
				public void run() {
					footView.setVisibility(View.GONE);
				}
			});
		}
		
	}

	/**
	 * 完成刷新执行刷新
	 */
	public void onRefreshComplete() {
		// Posted because refreshImp and refreshImpReal call this from worker threads. The adapter
		// is notified only when one was set through setAdapter with a PullListViewAdapter.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			
			@Override
			public void run() {
				if(lastUpdatedTextView != null) {
					lastUpdatedTextView.setText(getRefreshDateString());
				}
				state = DONE;
				
				changeHeaderToDone();
				if(adapter != null) {
					adapter.notifyDataSetChanged();
				}
			}
		});
	}

	/**
	 * 加载更多
	 * @param isLoadOver
	 */
	public void onLoadMornComplete(final boolean isLoadOver){
		
		// Posted to the main looper so it can be called from a load-more thread.
		new Handler(mContext.getMainLooper()).post(new Runnable() {
			
			@Override
			public void run() {
				if(adapter != null) {
					adapter.notifyDataSetChanged();
				}
				// In COMMON mode the loading row is hidden once loading is over, but it is not
				// shown again here. ONLY_PROGRESSBAR toggles it both ways.
				if(mRefreshFootViewType == RefreshHeaderBottomViewType.COMMON) {
					if(isLoadOver){
						if(loadingView!=null){
							loadingView.setVisibility(View.GONE);
						}
					}
				} else if(mRefreshFootViewType == RefreshHeaderBottomViewType.ONLY_PROGRESSBAR) {
					if(isLoadOver){
						if(loadingView!=null){
							loadingView.setVisibility(View.GONE);
						}
					}else{
						if(loadingView!=null){
							loadingView.setVisibility(View.VISIBLE);
						}
					}
				}
				
			}
		});
	}
	
	
	@Override
	public void computeScroll() {
		if (scroller.computeScrollOffset()) {
			// headView is non-null here, since the scroller is only started after that check.
			headView.setPadding(0, scroller.getCurrY(), 0, 0);
			postInvalidate();
		}
		super.computeScroll();
	}
	
	// 还原界面
	private void changeHeaderToDone() {
		if (headView == null) {
			return;
		}
		int start = headView.getPaddingTop();
		// The animation always ends at minus the header height. With padding 20 and height 100, dy
		// is -120 and the slide takes 120 ms.
		int dy = -headContentHeight - headView.getPaddingTop();
		if (scroller.isFinished()) {
			scroller.abortAnimation();
		}
		scroller.startScroll(0, start, 0, dy, Math.abs(dy)*MOVE_VELOCITY);
		invalidate();
		
		
		if(mRefreshHeaderViewType == RefreshHeaderBottomViewType.COMMON) {
			
			arrowImageView.clearAnimation();
			
			arrowImageView.setVisibility(View.VISIBLE);
			
			tipsTextview.setText(mContext.getString(R.string.pull_to_refresh_pull_label));
			lastUpdatedTextView.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.GONE);
		} else if(mRefreshHeaderViewType == RefreshHeaderBottomViewType.ONLY_PROGRESSBAR) {
			progressBar.setVisibility(View.VISIBLE);
		}
		
	}
	/**
	 * ui入口刷新开始
	 */
	public void uiToRefreshStart() {
		state = REFRESHING;
		changeHeaderToRefreshing();
	}
	/**
	 * 
	 * ui完成时刷新
	 */
	public void uiToRefreshDone() {
		state = DONE;
		changeHeaderToDone();
	}
	
	//刷新头部高度
	 public void changeHeaderToRefreshing() {
		// Animates the top padding to 0, so the header is fully shown. Does nothing until
		// setEnablePullDown(true) has created the header.
		if (headView == null) {
			return;
		}
		int start = headView.getPaddingTop();
		// The slide ends at padding 0. From -40, dy is 40 and the slide lasts 40 ms, as
		// MOVE_VELOCITY is one millisecond per pixel.
		int dy = -headView.getPaddingTop();
		
		if (scroller.isFinished()) {
			scroller.abortAnimation();
		}
		//执行滑到的操作
		scroller.startScroll(0, start, 0, dy, Math.abs(dy)*MOVE_VELOCITY);
		invalidate();
		progressBar.setVisibility(View.VISIBLE);
		
		if(mRefreshHeaderViewType == RefreshHeaderBottomViewType.COMMON){
			arrowImageView.clearAnimation();
			arrowImageView.setVisibility(View.GONE);
			tipsTextview.setText(mContext.getString(R.string.pull_to_refreshing));
			lastUpdatedTextView.setVisibility(View.VISIBLE);
		} 
	}

	private void changeHeaderToPull() {
		if(mRefreshHeaderViewType == RefreshHeaderBottomViewType.COMMON) {
			arrowImageView.setVisibility(View.VISIBLE);
			tipsTextview.setVisibility(View.VISIBLE);
			lastUpdatedTextView.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.GONE);
			arrowImageView.clearAnimation();
			arrowImageView.startAnimation(reverseAnimation);
			
			String pull = getPullDownRefresh();
			tipsTextview.setText(pull);			
		} else if(mRefreshHeaderViewType == RefreshHeaderBottomViewType.ONLY_PROGRESSBAR) {
			progressBar.setVisibility(View.VISIBLE);
		}
	}
	
	private void changeHeaderToRelease() {
		if(mRefreshHeaderViewType == RefreshHeaderBottomViewType.COMMON) {
			arrowImageView.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.GONE);
			tipsTextview.setVisibility(View.VISIBLE);
			lastUpdatedTextView.setVisibility(View.VISIBLE);
			
			arrowImageView.clearAnimation();
			arrowImageView.startAnimation(animation);
			String release = getReleaseRefresh();
			tipsTextview.setText(release);
		} else if(mRefreshHeaderViewType == RefreshHeaderBottomViewType.ONLY_PROGRESSBAR) {
			progressBar.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Runs before every touch event. An empty list resets to DONE. A list at its top with the
	 * header hidden resets to DONE when pull-down is on. Otherwise DONE becomes LOADING, so moves
	 * scroll the list rather than pull the header.
	 */
	private void setHeaderViewState() {
		if(enablePullDown){
			View view = getChildAt(0);
			if(view==null){
					state = DONE;
			}else if(this.getFirstVisiblePosition() == 0 && view.getTop() == 0 &&
					(headView == null || headView.getPaddingTop() == -1 * headContentHeight)){
				state = DONE;
			}else if(state == DONE){
				state = LOADING;
			}
		}else{
			View view = getChildAt(0);
			if(view==null){
					state = DONE;
			}else if(this.getFirstVisiblePosition() == 0 && view.getTop() == 0 ){
				// 已在顶部，状态不变
			}else if(state == DONE){
				state = LOADING;
			}
		}
	}
	
	/**
	 * Moves the header by the finger distance. Once the header is fully out, a downward move is
	 * cut to a third, and the padding never goes below minus the header height. With height 100
	 * and padding -10, a 30 px pull gives dis 20, so pad becomes 20 / 3 = 6 and the state is
	 * RELEASE_To_REFRESH. From 6, the next 30 px gives 6 + 10 = 16.
	 */
	private void changHeadViewPaddingTop(float distance) {
		if(!enablePullDown){
			return;
		}
		if(headView==null){
			return;
		}
		int headTop = headView.getPaddingTop();
		float dis = headTop - distance;
		int pad = 0;
		//刷新
		if (dis <= 0) {
			pad = headTop - (int) (distance);
			state = PULL_To_REFRESH;
		} else {// 未处于拉动刷新状态，而且头部布局未完全显示
			if (distance < 0) {
				if (headTop > 0) {
					pad = headTop - (int) (distance) / 3;
				} else {
					pad = (int) (dis) / 3;
				}
			} else {
				pad = headTop - (int) (distance);
			}
			state = RELEASE_To_REFRESH;
		}
		// Clamping at fully hidden also returns the state to DONE.
		if (pad < -1 * headContentHeight) {
			pad = -1 * headContentHeight;
			state = DONE;
		}
		// The arrow and text change only when the padding crosses zero, so each crossing starts
		// one animation.
		if (headTop <= 0 && pad > 0) {
			changeHeaderToRelease();
		} else if (headTop > 0 && pad <= 0) {
			changeHeaderToPull();
		}
		headView.setPadding(0, pad, 0, 0);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		
		setHeaderViewState();
		
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			break;
		case MotionEvent.ACTION_UP:
			if(enablePullDown){
				switch (state) {
				case RELEASE_To_REFRESH:
					refreshImp();
					break;
				case PULL_To_REFRESH:
					state = DONE;
					changeHeaderToDone();
					break;
				}
			}
			
			break;
		case MotionEvent.ACTION_MOVE:
			// Positive when the finger moves up, negative when it pulls down.
			float distance = lastY - event.getY();
			// The move goes to normal list scrolling in these cases: pull-down disabled, LOADING,
			// REFRESHING, or moving up from DONE.
			if( (!enablePullDown || state == LOADING) || ( state == DONE && distance > 0) || state == REFRESHING ){
				break;
			}
			changHeadViewPaddingTop(distance);
			lastY = event.getY();
			//当处于拉动刷新状态的时候把焦点去除
			if (isPressed()) {
				setPressed(false);
	            setFocusable(false);
	            setFocusableInTouchMode(false);
	        }
			// Consuming the move stops the list from scrolling while the header is pulled. Press
			// and focus are cleared so the touched row does not stay highlighted.
			return true;

			
		}
		// lastY is also recorded for down, up and passed-on moves, so the next header move is
		// measured from the latest finger position.
		lastY = event.getY();
		return super.onTouchEvent(event);
	}

	/**
	 * 执行刷新
	 */
	public void refresh() {
			// The refresh is posted to the main thread and then run on a new thread.
			// refreshImpReal holds lock, so overlapping calls run one after another.
			if(enablePullDown && enableGetData){
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					
					@Override
					public void run() {
						refreshImpFix();
					}
				});
			}
	}
	
	/**
	 * Calls the listener without changing state or the header, then notifies the adapter on the
	 * main thread.
	 */
	public void refreshByNoLoadingUI(){
		if(refreshListener != null && enableGetData){
			
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					refreshListener.refresh();
					new Handler(Looper.getMainLooper()).post(new Runnable() {
						
						@Override
						public void run() {
							if(adapter != null) {
								adapter.notifyDataSetChanged();
							}
						}
					});
				}
			}).start();
		}
	}

	public void refreshImp() {
		state = REFRESHING;
		changeHeaderToRefreshing();
		if (refreshListener != null) {
			new Thread(new Runnable() {

				@Override
				public void run() {
					long time =System.currentTimeMillis();
					if(enableGetData){
						refreshListener.refresh();
					}
					// Keeps the refreshing header up for at least 500 ms. A refresh taking 200 ms
					// sleeps 300 more.
					long d = 500 - (System.currentTimeMillis() - time);
					if(d>0){
						try {
							Thread.sleep(d);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
					onRefreshComplete();
				}
			}).start();
			
		} else {
			onRefreshComplete();
		}
	}
	
	private final Object lock = new Object();
	
	private void refreshImpFix() {
		
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				refreshImpReal();
			}
		}).start();
	}
	
	/**
	 * Runs on a worker thread, so header changes are posted to the main thread while the listener
	 * runs here under lock.
	 */
	private void refreshImpReal() {
		synchronized (lock) {
			state = REFRESHING;
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				
				@Override
				public void run() {
					changeHeaderToRefreshing();
					
				}
			});
			
			if (refreshListener != null) {
				long time =System.currentTimeMillis();
				if(enableGetData){
					refreshListener.refresh();
				}
				long d = 500 - (System.currentTimeMillis() - time);
				if(d>0){
					try {
						Thread.sleep(d);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				onRefreshComplete();
			} else {
				onRefreshComplete();
			}
		}
	}

	
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
	}
	
	

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Sets the adapter's fling flag only on a change: true while flinging, false for any other
		// scroll state.
		if (null != adapter) {
			if (scrollState == OnScrollListener.SCROLL_STATE_FLING) {
				if (!adapter.isFling()) {
					adapter.setFling(true);
				}
			} else {
				if (adapter.isFling()) {
					adapter.setFling(false);
				}
			}
		}
	}
	
	public void refreshDatas(){
		if(adapter!=null){
			adapter.notifyDataSetChanged();
		}
	}


	/**
	 * Subclasses supply the footer, header and last-update texts.
	 */
	protected abstract String getLoadOverString();

	protected abstract String getLoadString();

	protected abstract String getPullDownRefresh();

	protected abstract String getRefreshDateString();

	protected abstract String getReleaseRefresh();
	
	
}
