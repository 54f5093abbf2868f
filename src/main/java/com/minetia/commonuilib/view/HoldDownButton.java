/*
 * Button that reports through one optional listener when a finger goes down on it and when the
 * touch ends. Down, up and cancel events are still passed to Button's own handling, so taps and
 * the pressed state keep working.
 */
package com.minetia.commonuilib.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.Button;

public class HoldDownButton extends Button {

	private String TAG = "HoldDownButton";
	private OnHoldListener onHoldListener;

	public interface OnHoldListener {
		void onDown(HoldDownButton b);

		void onUp(HoldDownButton b);
	}

	public HoldDownButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public HoldDownButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public HoldDownButton(Context context) {
		super(context);
		init();
	}

	private void init() {
		Log.v(TAG, "初始化控件");
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		switch (event.getAction()) {
		// A cancelled gesture ends the hold as a lift does, and Button clears its pressed state.
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
			if (onHoldListener != null) {
				onHoldListener.onUp(this);
			}
			// Passing the event to super keeps click delivery on release.
			return super.onTouchEvent(event);
		case MotionEvent.ACTION_DOWN:
			if (onHoldListener != null) {
				onHoldListener.onDown(this);
			}
			return super.onTouchEvent(event);
		}
		// Other actions, such as moves, are consumed here without reaching Button's handling.
		return true;
	}

	public void setOnHoldListener(OnHoldListener onHoldListener) {
		this.onHoldListener = onHoldListener;
	}

}
