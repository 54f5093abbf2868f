package com.jalvedex.pullrefreshlist;

/**
 * 下拉头部和上拉底部 view 的类型.
 */
public enum RefreshHeaderBottomViewType {

    /** 箭头, 提示文字和更新时间 */
    COMMON,

    /** 只显示菊花 */
    ONLY_PROGRESSBAR
}
