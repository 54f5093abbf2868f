package com.jalvedex.pullrefreshlist;

/**
 * 下拉刷新事件回调. PullRefreshBaseListView calls refresh on a worker thread, so it may load data
 * synchronously.
 */
public interface OnRefreshListener {

    void refresh();
}
