/*
 * Adapts a view to the Pullable top and bottom checks without changing the view's class.
 * newInstance picks a subclass by the view's type, each subclass reads scroll state through
 * getView, and the wrapped view is fixed at construction.
 */
package com.jalvedex.PullToRefreshNew;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

/**
 * 实现Pullable接口的包装类，以免修改原来的类
 */
public abstract class PullableWrapper<T extends View> implements Pullable {

    private T view;

    protected PullableWrapper(T view) {
        this.view = view;
    }
    
    public static PullableWrapper newInstance(@NonNull View view){

        // Checks run in this order and the first match wins, so a view that is an instance of
        // several listed types gets the wrapper of the earliest one. Any other non-null view falls
        // through to the always-pullable wrapper.
        if (view instanceof RecyclerView) {
            return new RecyclerViewPullableWrapper((RecyclerView) view);
        } else if (view instanceof ListView) {
            return new ListViewPullableWrapper((ListView) view);
        } else if (view instanceof ScrollView) {
            return new ScrollViewViewPullableWrapper((ScrollView) view);
        } else if(view instanceof TextView){
        	return new NormalViewPullableWrapper(view);
        } else if(view instanceof WebView){
            return new WebViewPullableWrapper((WebView) view);
        } else if(view instanceof ImageView){
            return new NormalViewPullableWrapper(view);
        }else if(view instanceof ExpandableListView){
            return new ListViewPullableWrapper((ListView) view);
        }else if(view instanceof GridView){
            // GridView gets an inline wrapper that treats an empty grid as pullable either way and
            // measures edges against padding. With paddingTop 8, a first cell at top 8 counts as
            // the top, and the last cell must end at or above height minus paddingBottom.
            return new PullableWrapper<GridView>((GridView) view) {
                @Override
                public boolean canPullDown() {
                    GridView grid = getView();
                    if (grid.getCount() == 0 || grid.getChildCount() == 0) {
                        return true;
                    }
                    return grid.getFirstVisiblePosition() == 0
                            && grid.getChildAt(0).getTop() >= grid.getPaddingTop();
                }

                @Override
                public boolean canPullUp() {
                    GridView grid = getView();
                    if (grid.getCount() == 0 || grid.getChildCount() == 0) {
                        return true;
                    }
                    return grid.getLastVisiblePosition() == grid.getCount() - 1
                            && grid.getChildAt(grid.getChildCount() - 1).getBottom()
                            <= grid.getHeight() - grid.getPaddingBottom();
                }
            };
        }else if(view instanceof View){
            return new NormalViewPullableWrapper(view);
        }else {
            return new UnPullableWrapper(view);
        }
    }
    
    @Override
    public T getView(){
        return this.view;
    }

    @Override
    public abstract boolean canPullDown();

    @Override
    public abstract boolean canPullUp();
}
