/*
 * A full-width option menu that the user cannot cancel, with a first option, an optional second
 * option and a cancel entry. The chosen option dismisses the dialog and sends message 2 or 3 to
 * the handler given in setTextInfo, which must be called before showing. Cancel, and any touch
 * that reaches the root view, only dismiss.
 */
package com.minetia.dictionary.UI.dialog;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.minetia.wcc.dictionary.R;

public class NoteMoreDialog extends DialogFragment implements OnClickListener {

	private String strDialogBody;
	private String firstBtn;
	private String secondBtn;
	private Handler callBackHandler;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStyle(DialogFragment.STYLE_NO_FRAME, R.style.selectDialog);
		// Non-cancelable, so back presses do nothing; the root touch listener and tvCancel are the
		// ways to close it without choosing.
		setCancelable(false);
	}

	@Override
	public void onStart() {
		super.onStart();
		DisplayMetrics mDisplayMetrics = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay()
				.getMetrics(mDisplayMetrics);
		Window window = getDialog().getWindow();
		// The width becomes the display width, while the height is read back from the current
		// window attributes so it stays unchanged.
		window.setLayout(
				mDisplayMetrics.widthPixels,
				getDialog().getWindow().getAttributes().height);
	}

	/**
	 * Stores the labels and handler that onCreateView and onClick read; a null handler turns both
	 * options into dismiss-only.
	 */
	public void setTextInfo(String strDialogBody, String firstBtn,
			String secondBtn, Handler callBackHandler) {
		this.strDialogBody = strDialogBody;
		this.firstBtn = firstBtn;
		this.secondBtn = secondBtn;
		this.callBackHandler = callBackHandler;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.dialog_note_more, null);
		TextView btnFirst;
		TextView btnSecond;

		btnFirst = (TextView) view.findViewById(R.id.btnFirst);
		btnSecond = (TextView) view.findViewById(R.id.btnSecond);
		view.findViewById(R.id.tvCancel).setOnClickListener(this);
		btnFirst.setText(firstBtn);
		// A null or empty second label hides that option, so only the first option and cancel
		// remain visible.
		if (TextUtils.isEmpty(secondBtn)) {
			btnSecond.setVisibility(View.GONE);
		} else {
			btnSecond.setText(secondBtn);
		}
		btnFirst.setOnClickListener(this);
		btnSecond.setOnClickListener(this);
		// Touches consumed by children such as the options never reach this listener; returning
		// false leaves the event unconsumed after dismissing.
		view.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				NoteMoreDialog.this.dismiss();

				return false;
			}
		});
		return view;
	}

	@Override
	public void onClick(View v) {
		Message msg = null;

		switch (v.getId()) {
		case R.id.tvCancel:
			this.dismiss();
			break;
		case R.id.btnFirst:
			// The dialog dismisses before the message is sent, and with no handler the tap only
			// closes the dialog.
			dismiss();
			if (callBackHandler != null) {
				msg = callBackHandler.obtainMessage(2);
				callBackHandler.sendMessage(msg);
			}
			break;
		case R.id.btnSecond:
			dismiss();
			if (callBackHandler != null) {
				msg = callBackHandler.obtainMessage(3);
				callBackHandler.sendMessage(msg);
			}
			break;
		}
	}
}
