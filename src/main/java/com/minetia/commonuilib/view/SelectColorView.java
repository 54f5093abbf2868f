/*
 * Draws a grid of colored cells, `column` cells per row, and lets touch pick one; the picked cell
 * also gets a stroked frame. onMeasure derives the cell size from the width and builds two
 * rectangles in the coordinates of a single cell: the inner fill area and the outer frame. onDraw
 * reuses these two rectangles for every cell after shifting the canvas to that cell. A touch down,
 * and a move when moveAble is set, maps the point to a cell index through onChangleSelect, which
 * redraws and notifies the listener when the index changes; lifting the finger reports the current
 * index. Subclasses can replace the item count and the per-cell drawing through getItemCount and
 * drawImage.
 */
package com.minetia.commonuilib.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.minetia.commonuilib.R;

public class SelectColorView extends View {
	/**
	 * Cells per row; a value of 0 gives zero-size cells and no rows, so nothing is drawn.
	 */
	private int column = 6;
	/**
	 * Index of the framed cell, changed by touch or by setSelectItem.
	 */
	private int selectItem = 0;

	/**
	 * Both rectangles are in the coordinates of one cell, are rebuilt on every measure, and are
	 * shared by all cells.
	 */
	private RectF imageRect = new RectF();
	private RectF frameRect = new RectF();
	private Paint paint;
	private int[] colorArray = new int[] {
            0xff000000,
            0xffff0000,
            0xff00ff00,
            0xffffff00,
            0xffff00ff,
            0xff00ffff,
            0xff0000ff,
            0xff556622,
            0xff449977,
            0xff223311,
            0x45623523,
            0xff698741,
            0xff001122,
            0xff554421,
            0xff632145,
            0xff324516,
            0x98452545,
            0x32157823 };

    /**
     * verticalSpan insets the cell from its left and right edges, and horizontalSpan insets it
     * from its top and bottom edges, as onMeasure applies them.
     */
    private int verticalSpan, horizontalSpan, frameSpan, frameColor;
	
	private int selectX;
	private int selectY;

	private OnSelectListener onSelectListener;
	private float strokeWidth;
    private float itemWidth;
    private float itemHeight;
    private float translateX;
    private float translateY;
	
	/**
	 * When false, dragging after the first touch does not change the selection.
	 */
	private boolean moveAble = false;

	public SelectColorView(Context context) {
		this(context, null);
	}
	
	public SelectColorView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/**
	 * Attributes are read only when attrs is non-null, so a view built in code has no spans, a
	 * zero stroke and a fully transparent frame color.
	 */
	public SelectColorView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
        if (attrs != null){
            TypedArray mTypedArray = context.obtainStyledAttributes(attrs, R.styleable.selectView);
            verticalSpan = (int)mTypedArray.getDimension(R.styleable.selectView_verticalSpan, 0);
            horizontalSpan = (int)mTypedArray.getDimension(R.styleable.selectView_horizontalSpan, 0);
            frameSpan = (int)mTypedArray.getDimension(R.styleable.selectView_frameSpan, 0);
            column = mTypedArray.getInteger(R.styleable.selectView_column, 6);
            strokeWidth = mTypedArray.getDimension(R.styleable.selectView_strokeWidth_selectView, 3f);
            frameColor = mTypedArray.getColor(R.styleable.selectView_frameColor, 0xff000000);
            mTypedArray.recycle();
        }
		// Runs after the attributes are read, so the paint picks up their stroke width and frame
		// color.
		init();
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		int widthSize  = MeasureSpec.getSize(widthMeasureSpec);
		int heightSize = MeasureSpec.getSize(heightMeasureSpec);
		
		// Both cell sizes come from the width, so the cells scale with the width alone.
		setItemWidth(widthSize);
		setItemHeight(widthSize);
		// An exact height spec is used as given; otherwise the height is rows times cell height,
		// e.g. 18 colors in 6 columns with 110-pixel cells gives 3 × 110 = 330.
		setMeasuredDimension(widthSize, heightMode == MeasureSpec.UNSPECIFIED 
				|| heightMode == MeasureSpec.AT_MOST ? getRowCount() == 0 ? 
				        0 : (int)itemHeight * getRowCount() : heightSize);

        // The fill is inset by the span, the frame gap and a full stroke width, so it sits inside
        // the frame line.
        imageRect.left = verticalSpan + frameSpan + strokeWidth;
        imageRect.right = itemWidth - verticalSpan - frameSpan - strokeWidth;
        imageRect.top = horizontalSpan + frameSpan + strokeWidth;
        imageRect.bottom = itemHeight - horizontalSpan - frameSpan - strokeWidth;
        // The frame is inset by half a stroke because a stroke is centered on the rectangle edge;
        // with a stroke of 3 and no span, left is 1.5 and the line covers 0 to 3.
        frameRect.left = verticalSpan + strokeWidth / 2;
        frameRect.right = itemWidth - verticalSpan - strokeWidth / 2;
        frameRect.top = horizontalSpan + strokeWidth / 2;
        frameRect.bottom = itemHeight - horizontalSpan - strokeWidth / 2;
	}

	protected void setItemWidth(float size) {
		// E.g. a width of 600 with 6 columns gives cells 100 wide.
		this.itemWidth = column == 0 ? 0 : size / column;
	}

	protected void setItemHeight(int size) {
        // Integer division happens first, then the spans are applied: with width 600, 6 columns,
        // verticalSpan 5 and horizontalSpan 10, the height is 100 − 10 + 20 = 110.
        this.itemHeight = column == 0 ? 0 : (float)(size / column - (verticalSpan << 1) + (horizontalSpan << 1));
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		selectX = (int) event.getX();
		selectY = (int) event.getY();
		
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				onChangleSelect(selectX, selectY);
				break;
			case MotionEvent.ACTION_MOVE:
				if(moveAble){
					onChangleSelect(selectX, selectY);
				}
				break;
			// Fires even when the selection is unchanged, so tapping the current cell still
			// reports it.
			case MotionEvent.ACTION_UP:
				if(onSelectListener != null){
					onSelectListener.onSelect(SelectColorView.this, selectItem);
				}
				break;
		}
		// Returning true keeps the move and up events coming to this view.
		return true;
	}

	public void onChangleSelect(int x, int y) {
		// Points outside the view are ignored; x equal to the width passes this check, which is
		// why the column index is clamped below.
		if (x < 0 || x > getWidth() || y < 0 || y > getHeight()) {
			return;
		}
		// Row times columns plus the clamped column: with 100×110 cells, (250, 230) gives row 2,
		// column 2, index 14; x = 600 gives column 6, clamped to 5.
		int position = ((int) y / (int) itemHeight) * column
				+ Math.min((int) (x / itemWidth), column - 1);
		// Empty cells in the last row fall past the item count and are ignored; picking the same
		// cell again causes no redraw and no callback.
		if (selectItem != position && position >= 0
				&& position < getItemCount()) {
			selectItem = position;
			invalidate();
			if (onSelectListener != null) {
				onSelectListener.onChangleSelect(SelectColorView.this);
			}
		}
	}

	/**
	 * A single paint serves both the fill and the frame, so drawImage and drawFrame set the style
	 * and color on each call.
	 */
	private void init(){
		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setStrokeWidth(strokeWidth);
		paint.setColor(frameColor);
		paint.setStyle(Paint.Style.STROKE);
		
	}
	
	public int getSelectItem() {
		return selectItem;
	}
	
	public int getColumn() {
		return column;
	}

	public void setSelectItem(int selectItem) {
		this.selectItem = selectItem;
		invalidate();
	}

	/**
	 * These setters request a layout because the cell size, the row count and both rectangles are
	 * computed only in onMeasure.
	 */
	public void setColumn(int column) {
		this.column = column;
		requestLayout();
	}

	public void setColorArray(int[] colorArray) {
		this.colorArray = colorArray;
		requestLayout();
	}

	public void setVerticalSpan(int verticalSpan) {
		this.verticalSpan = verticalSpan;
		requestLayout();
	}

	public void setHorizontalSpan(int horizontalSpan) {
		this.horizontalSpan = horizontalSpan;
		requestLayout();
	}

	public void setFrameSpan(int frameSpan) {
		this.frameSpan = frameSpan;
		requestLayout();
	}

	public int getItemCount() {
		return colorArray == null ? 0 : colorArray.length;
	}
	
	/**
	 * Rounds up to whole rows: 18 items in 6 columns gives 3 rows, 19 items gives 4.
	 */
	public int getRowCount() {
		return column == 0 || getItemCount() == 0 ? 0 
		        : (getItemCount() - 1) / column + 1;
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		// Skips drawing before the first measure, or when the computed cell size is zero or
		// negative.
		if (itemWidth <= 0 || itemHeight <=0) {
			return;
		}
		for (int i = 0; i < getItemCount(); i++) {
			drawItem(canvas, i);
		}
	}
	

	protected void drawItem(Canvas canvas, int position) {
        // Moves to the cell origin: position 14 with 6 columns is column 2, row 2, which gives
        // (200, 220) for 100×110 cells.
        translateX = itemWidth * (position % column);
        translateY = itemHeight * (position / column);
        // save/restore keeps the translations from adding up across cells.
        canvas.save();
        canvas.translate(translateX, translateY);
        drawImage(canvas, position);

		// The frame is drawn after the fill, so it appears on top.
		if (position == selectItem) {
			drawFrame(canvas);
		}
				
		canvas.restore();
	}
	
	protected RectF getImageRect() {
		return imageRect;
	}

	protected RectF getFrameRect() {
		return frameRect;
	}
	
	protected Paint getPaint() {
		return paint;
	}

	protected void drawImage(Canvas canvas, int position) {
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(colorArray[position]);
		canvas.drawRect(imageRect, paint);
	}
	
	protected void drawFrame(Canvas canvas) {
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(frameColor);
		canvas.drawRect(frameRect, paint);
	}

	/**
	 * onSelect receives the index when the finger lifts; onChangleSelect fires on each change, and
	 * the new index is read through getSelectItem.
	 */
	public interface OnSelectListener {
		void onSelect(SelectColorView v, int index);

		void onChangleSelect(SelectColorView v);
	}

	public void setOnSelectListener(OnSelectListener onSelectListener) {
		this.onSelectListener = onSelectListener;
	}

}
