package com.minetia.dictionary.view.Swipelistview;

/**
 * Fills the menu of one row view type. SwipeMenuListView calls it once per view type, with
 * menu.getViewType() set; a menu left empty means rows of that type do not swipe.
 */
public interface SwipeMenuCreator {
    void create(SwipeMenu menu);
}
