/*
 * Shows a non-cancelable, full-width prompt with one or two buttons and reports the choice to the
 * caller's handler: what 2 for the first button, what 3 for the second. setTextInfo must be called
 * before the view is created, because onCreateView reads its fields. When the body equals the
 * localized rate-us text, it is split at %s into two text views around a review image.
 */
package com.minetia.dictionary.UI.dialog;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.minetia.core.util.LanguagePreferences;
import com.minetia.dictionary.DicApplication;
import com.minetia.wcc.dictionary.R;

public class ReviewDialog extends DialogFragment implements OnClickListener {
	private String strDialogBody;
	private String firstBtn;
	private String secondBtn;
	/**
	 * May be null; clicks then only dismiss the dialog.
	 */
	private Handler callBackHandler;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStyle(STYLE_NO_FRAME, R.style.selectDialog);
		// Back presses and outside taps cannot close it, so one of the buttons is the only way
		// out.
		setCancelable(false);
	}

	@Override
	public void onStart() {
		super.onStart();
		DisplayMetrics dm = new DisplayMetrics();
		// Stretches the window to the full screen width and keeps its current height; this runs in
		// onStart, after the dialog window exists.
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);

		getDialog().getWindow().setLayout(dm.widthPixels,
				getDialog().getWindow().getAttributes().height);
	}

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
		View v = inflater.inflate(R.layout.dialog_review, null);
		TextView tvMessage = (TextView) v.findViewById(R.id.tvDilogBody);
		Button btnFirst = (Button) v.findViewById(R.id.btnFirst);
		Button btnSecond = (Button) v.findViewById(R.id.btnSecond);

		if (!TextUtils.isEmpty(strDialogBody)
				&& strDialogBody.equals(LanguagePreferences.getInstanse(
						DicApplication.context).getPreferenceStringValue(
						"appsetting_txt_rateus"))) {
			// The rate-us text must contain %s. Example: "Enjoying it?%sRate us" puts "Enjoying
			// it?" here and "Rate us" in tvDialogBody2; split treats %s as a regex, which matches
			// it literally.
			tvMessage.setText(strDialogBody.split("%s")[0]);

			ImageView img = (ImageView) v.findViewById(R.id.reviewImg);
			img.setVisibility(View.VISIBLE);
			img.setImageResource(R.drawable.review);

			TextView tvTwo = (TextView) v.findViewById(R.id.tvDialogBody2);
			tvTwo.setText(strDialogBody.split("%s")[1]);
			tvTwo.setVisibility(View.VISIBLE);
		} else
			tvMessage.setText(strDialogBody);

		btnFirst.setText(firstBtn);
		// A null or empty second label hides the second button, leaving a single-choice dialog.
		if (TextUtils.isEmpty(secondBtn))
			btnSecond.setVisibility(View.GONE);
		else
			btnSecond.setText(secondBtn);

		btnFirst.setOnClickListener(this);
		btnSecond.setOnClickListener(this);

		getDialog().getWindow()
				.setWindowAnimations(R.style.dialog_slidingUp_style);
		return v;
	}

	@Override
	public void onClick(View v) {
		Message msg;

		switch (v.getId()) {
		case R.id.btnFirst:
			// The dialog is dismissed before the message is queued; the handler processes it later
			// on its own looper.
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

		default:
			break;
		}
	}
}
