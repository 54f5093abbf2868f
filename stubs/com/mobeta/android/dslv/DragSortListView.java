/*
 * Stand-in for the drag-sort list (com.mobeta.android.dslv.DragSortListView), a replacement
 * written for this build. Its only user, PullRefreshBaseListView, extends it through the three
 * ListView constructors and calls setDragEnabled(false) once it adds a pull-down header. No caller
 * sets a drop or remove listener, so no item can be moved: the list behaves as a plain ListView,
 * and the drag switch is all that is kept.
 */
package com.mobeta.android.dslv;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class DragSortListView extends ListView {

    private boolean mDragEnabled = true;

    public DragSortListView(Context context) {
        super(context);
    }

    public DragSortListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DragSortListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setDragEnabled(boolean enabled) {
        mDragEnabled = enabled;
    }
}
