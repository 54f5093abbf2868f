package com.jalvedex.commonadapter;

import android.view.View;

import java.util.List;

/**
 * 多种显示模式的适配器接口: 每行显示的项数, 顶部 HeaderView 以及数据的加载刷新.
 * @param <DataSourceClz> 数据源类型
 */
public interface IDisplayItemAdapter<DataSourceClz> {

    void setHeaderView(View headerView);

    //设置数据集合,然后更新所有item
    void loadItemsAndNotify(List<DataSourceClz> datas);

    //计算差异并刷新列表(头部除外)
    void loadItemsAndNotifyExceptHeader(List<DataSourceClz> newDatas);

    //每行显示1项
    void displayOne();

    //每行显示2项
    void displayFour();

    //每行显示3项
    void displayNine();
}
