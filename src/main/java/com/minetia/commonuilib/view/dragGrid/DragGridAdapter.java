/*
 * Base adapter for DragGridView. Subclasses build and fill each cell through newView and bindView,
 * and swap their data in exchangeData. dragPosition marks the cell being dragged, which getView
 * hides, and −1 means no cell is hidden.
 */
package com.minetia.commonuilib.view.dragGrid;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

public abstract class DragGridAdapter extends BaseAdapter {
	protected int dragPosition = -1;
	protected int curPosition = -1;

	/**
	 * Swaps the data first, then notifies, so the grid rebuilds its cells in the new order.
	 */
	public void exchange(int startPosition, int endPosition) {
		exchangeData(startPosition, endPosition);
		notifyDataSetChanged();

	}

	public abstract void exchangeData(int startPosition, int endPosition);

	public abstract void afterDragoperator(int endPosition);

	public void setCurPosition(int curPosition) {
		this.curPosition = curPosition;
	}

	public void setDragPosition(int dragPosition) {
		this.dragPosition = dragPosition;
		// Notifies the grid so the hidden cell changes on the next refresh.
		notifyDataSetChanged();
	}

	public int getDragPosition() {
		return dragPosition;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// convertView is replaced on every call, so each cell is built fresh by newView.
		convertView = newView(position);
		bindView(position, convertView);
		if (dragPosition == position) {
			convertView.setVisibility(View.GONE);
		} else {
			if (convertView.getVisibility() == View.GONE) {
				convertView.setVisibility(View.VISIBLE);
			}
		}
		return convertView;
	}
	
	public abstract void bindView(int position, View convertView);
	
	public abstract View newView(int position);
	

}
