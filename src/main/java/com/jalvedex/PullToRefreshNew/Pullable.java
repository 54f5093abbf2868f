package com.jalvedex.PullToRefreshNew;

import android.view.View;

/**
 * What PullToRefreshLayout asks of its content: whether it is scrolled to its top (a pull down may
 * start) or to its bottom (a pull up may start).
 */
public interface Pullable {

    View getView();

    /**
     * 判断是否滚到顶部
     */
    boolean canPullDown();

    /**
     * 判断是否滚到底部
     */
    boolean canPullUp();
}
