/*
 * Holds a paged list of items for a pull-to-refresh list and starts background loading of the next
 * page as rows are drawn. Subclasses add pages through addDatas, which advances startIndex and
 * shows the list's footer when a full page arrives. getView checks how near the last visible row
 * is to the end and, when near enough, runs loadMorn on a new thread that has its own Looper.
 * hasFinished lets only one load start at a time: getView clears it, and setHasFinished(true)
 * reopens it and quits that thread's looper. setPullLisetView must be called before setLoadOver or
 * getView, since both use mListView directly.
 */
package com.jalvedex.pullrefreshlist;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

public abstract class PullListViewAdapter<T> extends BaseAdapter implements OnRefreshListener {
	
	protected ArrayList<T> datas;
	private boolean fling = false;
	private boolean isLoadingMore = false;
	private boolean isLoadOver = false;
	protected PullRefreshBaseListView mListView;
	/**
	 * 是否可以加载更多数据默认可以加载更多数据
	 */
	protected boolean enableLoadMore = true;
	
	protected boolean mListViewIsScrolling;
	
	/**
	 * 是分为几种列表的
	 */
	private int viewType = 0;
	
	public int getPageNumber() {
		return mPageNums;
	}

	public void setPageNumber(int pageNumber) {
		mPageNums = pageNumber;
	}

	/**
	 * 每一页的长度默认为10
	 */
	protected int mPageNums = 10;
	/**
	 * 开始的下标
	 */
	private int startIndex = 0;
	
	public void setPullLisetView(PullRefreshBaseListView pullList) {
		
		mListView = pullList;
		mListView.setOnRefreshListener(this);
		mListView.hideFooterView();
	}

	/**
	 * A page of at least getPageNumber() items (10 by default) means more may follow, so the
	 * footer is shown and the load-over flag is reset; a shorter page leaves the footer as it was.
	 * Pages of 10 and then 4 move startIndex from 0 to 14.
	 */
	protected void addDatas(ArrayList<T> data, boolean isHaveData) {
		if (datas == null) {
			datas = new ArrayList<T>();
		}
		if (data != null) {
			addStartIndex(data.size());
			if (data.size() >= getPageNumber()) {
				if (mListView != null) {
					mListView.showFooterView();
					setLoadOver(false);
				}
			}
		}
		if (data != null) {
			datas.addAll(data);
		}
		notifyDataSetChanged();
		if (datas.size() == 0 && mListView != null) {
			mListView.hideFooterView();
		}

	}

	/**
	 * startIndex is only ever increased here; clearData does not reset it.
	 */
	public void addStartIndex(int addNum) {
		startIndex = startIndex + addNum;
	}

	public int getStartIndex() {
		return startIndex;
	}

	

	public List<T> getDatas() {
		if (datas == null) {
			datas = new ArrayList<T>();
		}
		return datas;
	}

	public void setDatas(ArrayList<T> data) {
		datas = data;
	}

	public void clearData() {
		if (datas == null) {
			datas = new ArrayList<T>();
		} else {
			datas.clear();
		}
		if (mListView != null) {
			setLoadOver(false);
			mListView.hideFooterView();
		} else {
			isLoadOver = false;
		}

	}
	
	
	public void exChange(int startPosition, int endPostion) {
	}

	
	
	public void setEnableLoadMore(boolean enableLoadMore) {
		this.enableLoadMore = enableLoadMore;
	}

	
	public boolean isFling() {
		return fling;
	}

	public void setFling(boolean fling) {
		if (this.fling && fling==false) {
			this.fling = fling;
		} else {
			this.fling = fling;
		}
		

	}

	public boolean isLoadOver() {
		return isLoadOver;
	}

	/**
	 * The footer update and adapter notification inside onLoadMornComplete are posted to the main
	 * thread.
	 */
	public void setLoadOver(boolean isLoadOver) {
		this.isLoadOver = isLoadOver;
		if (isLoadOver) {
			mListView.hideFooterView();
		}
		mListView.onLoadMornComplete(isLoadOver);

	}

	@Override
	public int getCount() {
		if (datas != null) {
			return datas.size();
		} else {
			return 0;
		}

	}

	@Override
	public T getItem(int position) {
		return datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	/**
	 * The stored value plus one is used as the number of items per list row in getView's
	 * arithmetic, so 0 means one item per row.
	 */
	public void setColumnNumForLine(int clumn) {
		viewType = clumn;
	}
	
	public int getColumnNumForLine(){
		return viewType;
	}
	
	/**
	 * 加载更多数据
	 */
	public void loadMorn() {

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Despite its name, this holds the last visible position.
		int nowFirst = mListView.getLastVisiblePosition();
		if (enableLoadMore) {
			// With the defaults (10 per page, value 0), this requires the last visible position to
			// be at least 10 / 2 = 5.
			if (nowFirst >= mPageNums / ((getColumnNumForLine() + 1) * 2)) {
				if (!isLoadOver()) {
					// The limit is (pageNumber / (value + 1)) * 2. With 30 items, last visible 12
					// and defaults, 30 - 12 = 18 < 20, so a load starts.
					if (datas.size()/(getColumnNumForLine()+1) - nowFirst < (getPageNumber()/(getColumnNumForLine()+1) * 2) && isHasFinished()) {
						setHasFinished(false);
						new Thread(new Runnable() {
							
							@Override
							public void run() {
								// The looper lets loadMorn create Handlers on this thread. loop()
								// blocks until the looper is quit, so the thread lives on after
								// loadMorn returns, until setHasFinished(true) quits it.
								Looper.prepare();
								loadLooper = Looper.myLooper();
								loadMorn();
								Looper.loop();
							}
						}).start();
						
					}
				}

			}
		}

		return convertView;
	}

	@Override
	public void refresh() {

	}

	private boolean hasFinished = true;

	private volatile Looper loadLooper;

	/**
	 * getView starts no further load until this is called with true.
	 */
	public void setHasFinished(boolean hasFinished) {
		this.hasFinished = hasFinished;
		Looper looper = loadLooper;
		if (hasFinished && looper != null) {
			loadLooper = null;
			looper.quit();
		}
	}

	private boolean isHasFinished() {
		return hasFinished;
	}
	
	public void lock(){
	}
	
	public void unlock(){
	}
	
	public boolean tryLock(){
		return false;
	}


}
