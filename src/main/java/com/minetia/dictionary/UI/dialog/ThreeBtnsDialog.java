/*
 * Shows a titled dialog with three buttons and reports which one was pressed as a Message to a
 * Handler supplied by the caller. setTextInfo and setImg only store values in fields, so they must
 * be called before the view is created; onCreateView then copies them into the inflated layout.
 * Each click dismisses first and then posts what code 2, 3 or 4 for the first, second or last
 * button.
 */
package com.minetia.dictionary.UI.dialog;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.minetia.wcc.dictionary.R;

public class ThreeBtnsDialog extends DialogFragment implements OnClickListener{
	private String strDialogTitle;
	private String strDialogBody;
	private String strDialogFirstBtn;
	private String strDialogSecondBtn;
	private String strDialogLastBtn;
	private ImageView ivIcon;
	
	/**
	 * Zero, the default, and -1 both mean no icon; any other value is used as a drawable resource
	 * id.
	 */
	private int imgRes;
	private Handler callBackHandler;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStyle(DialogFragment.STYLE_NO_FRAME, R.style.giftDialog);
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	/**
	 * Values are kept in plain fields rather than in the arguments. After the fragment is
	 * recreated from saved state, the texts come back null and the views show no text.
	 */
	public void setTextInfo(String strDialogTitle, String strDialogBody,
			String strDialogFirstBtn, String strDialogSecondBtn, String strDialogLastBtn, Handler callBackHandler) {
		this.strDialogTitle = strDialogTitle;
		this.strDialogBody = strDialogBody;
		this.strDialogFirstBtn = strDialogFirstBtn;
		this.strDialogSecondBtn = strDialogSecondBtn;
		this.strDialogLastBtn = strDialogLastBtn;
		this.callBackHandler = callBackHandler;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.dialog_three_btn, null);
		TextView tvDialogTitle = (TextView) v.findViewById(R.id.tvDialogTitle);
		TextView tvDilogBody = (TextView) v.findViewById(R.id.tvDilogBody);
		ivIcon = (ImageView) v.findViewById(R.id.ivIcon);
		// Only a real resource id shows the icon; otherwise the ImageView keeps the visibility set
		// in the layout.
		if (imgRes != 0 && imgRes != -1) {
			ivIcon.setImageResource(imgRes);
			ivIcon.setVisibility(View.VISIBLE);
		}
		Button btnFirst = (Button) v.findViewById(R.id.btnFirst);
		Button btnSecond = (Button) v.findViewById(R.id.btnSecond);
		Button btnCancel = (Button) v.findViewById(R.id.btnCancel);
		tvDialogTitle.setText(strDialogTitle);
		tvDilogBody.setText(strDialogBody);
		btnFirst.setText(strDialogFirstBtn);
		btnSecond.setText(strDialogSecondBtn);
		btnCancel.setText(strDialogLastBtn);
		btnFirst.setOnClickListener(this);
		btnSecond.setOnClickListener(this);
		btnCancel.setOnClickListener(this);
		return v;
	}

	@Override
	public void onClick(View v) {
		Message message;
		// Without a handler, every button, including the last one, just closes the dialog.
		if (callBackHandler == null) {
			dismiss();
			return;
		}
		switch (v.getId()) {
		// callBackHandler is not restored after re-creation; in that case a click only dismisses.
		case R.id.btnFirst:
			dismiss();
			// The receiver tells the buttons apart by the what code alone; no data or object is
			// attached to the message.
			message = callBackHandler.obtainMessage(2);
			callBackHandler.sendMessage(message);
			break;
		case R.id.btnSecond:
			dismiss();
			message = callBackHandler.obtainMessage(3);
			callBackHandler.sendMessage(message);
			break;
		case R.id.btnCancel:
			dismiss();
			message = callBackHandler.obtainMessage(4);
			callBackHandler.sendMessage(message);
			break;
		default:
			break;
		}
	}
	public void setImg(int imgRes) {
		this.imgRes = imgRes;
	}
	
}
