/*
 * Shows a two-button confirmation that can't be cancelled and reports the choice as a Message to a
 * Handler supplied by the caller. setTextInfo and setImg only fill fields that onCreateView reads,
 * so they must run before the view exists, and nothing stores them for recreation. onStart
 * stretches the window to the full display width. Clicks dismiss first and then post what code 0
 * for btnCancel or 1 for btnOK.
 */
package com.minetia.dictionary.UI.dialog;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.DialogFragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.minetia.wcc.dictionary.R;

public class TwoBtnsDialog extends DialogFragment implements OnClickListener{
	private String strDialogTitle;
	private String strDialogBody;
	/**
	 * Label for btnCancel, the left button; strDialogRightBtn labels btnOK.
	 */
	private String strDialogLeftBtn;
	private String strDialogRightBtn;
	private ImageView ivIcon;
	
	private int imgRes;
	private Handler callBackHandler;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStyle(DialogFragment.STYLE_NO_FRAME, R.style.selectDialog);
		// Back presses and outside touches don't close the dialog, so the caller learns the
		// outcome only through a button message.
		setCancelable(false);
	}

	@Override
	public void onStart() {
		super.onStart();
		DisplayMetrics dm = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Passing the window's current height keeps whatever height its attributes already hold.
		// Only the width changes, to the raw display width in pixels, for example 1080.
		getDialog()
				.getWindow()
				.setLayout(
						dm.widthPixels,
						getDialog().getWindow().getAttributes().height);
	}

	public void setTextInfo(String strDialogTitle, String strDialogBody,
			String strDialogLeftBtn, String strDialogRightBtn, Handler callBackHandler) {
		this.strDialogTitle = strDialogTitle;
		this.strDialogBody = strDialogBody;
		this.strDialogLeftBtn = strDialogLeftBtn;
		this.strDialogRightBtn = strDialogRightBtn;
		this.callBackHandler = callBackHandler;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.dialog_two_btn, null);

		TextView tvDialogTitle = (TextView) v.findViewById(R.id.tvDialogTitle);
		TextView tvDilogBody = (TextView) v.findViewById(R.id.tvDilogBody);
		ivIcon = (ImageView) v.findViewById(R.id.ivIcon);
		// Zero or -1 leaves the icon hidden as in the layout; any other value is used as a
		// drawable resource.
		if (imgRes != 0 && imgRes != -1) {
			ivIcon.setImageResource(imgRes);
			ivIcon.setVisibility(View.VISIBLE);
		}
		Button btnCancel = (Button) v.findViewById(R.id.btnCancel);
		Button btnOK = (Button) v.findViewById(R.id.btnOK);
		tvDialogTitle.setText(strDialogTitle);
		tvDilogBody.setText(strDialogBody);
		btnCancel.setText(strDialogLeftBtn);
		btnOK.setText(strDialogRightBtn);
		btnCancel.setOnClickListener(this);
		btnOK.setOnClickListener(this);
		return v;
	}

	@Override
	public void onClick(View v) {
		// Dismissing before the handler check means a null handler still closes the dialog, with
		// no message sent.
		dismiss();
		if(callBackHandler != null){
			Message message;
			switch (v.getId()) {
			case R.id.btnCancel:
				message = callBackHandler.obtainMessage(0);
				callBackHandler.sendMessage(message);
				break;
			case R.id.btnOK:
				message = callBackHandler.obtainMessage(1);
				callBackHandler.sendMessage(message);
				break;
			default:
				break;
			}
		}
		
	}
	
	public void setImg(int imgRes) {
		this.imgRes = imgRes;
	}
}
