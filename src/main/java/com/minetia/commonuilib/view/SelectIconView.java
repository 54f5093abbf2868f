/*
 * Reuses the cell grid to show drawables instead of colors. The item count comes from the icon
 * list, and each drawable is stretched into the shared inner rectangle computed by the parent's
 * measure. Selection, framing and listener calls are inherited unchanged.
 */
package com.minetia.commonuilib.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import java.util.ArrayList;
import java.util.List;

public class SelectIconView extends SelectColorView{
	
	private List<Drawable> iconList;
	
	public SelectIconView(Context context) {
		super(context);
	}

	public SelectIconView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public SelectIconView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public List<Drawable> getIconList() {
		return iconList;
	}

	public void setIconList(List<Drawable> iconList) {
		this.iconList = iconList;
		// Requests a layout so the row count and the measured height follow the new list size.
		requestLayout();
	}
	
	/**
	 * Resolves each id through the view's resources in array order; null clears the list, which
	 * drops the count to zero so nothing is drawn.
	 */
	public void setIconList(int[] iconId){
		if(iconId == null){
			setIconList((List<Drawable>)null);
		} else {
			List<Drawable> list = new ArrayList<Drawable>();
			for (int i = 0; i < iconId.length; i++) {
				list.add(getResources().getDrawable(iconId[i]));
			}
			setIconList(list);
		}
	}
	
	@Override
	public int getItemCount() {
		return iconList == null ? 0 : iconList.size();
	}

	@Override
	protected void drawImage(Canvas canvas, int position) {
		// Bounds are set on every draw: the canvas is already translated to the cell, so the same
		// cell-local rectangle fits every icon.
		iconList.get(position).setBounds((int)getImageRect().left,(int)getImageRect().top, (int)getImageRect().right, (int)getImageRect().bottom);
		iconList.get(position).draw(canvas);
	}
}
