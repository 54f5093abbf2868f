/*
 * A single-button notice with a title, a body and an optional icon. setTextInfo and setImg store
 * values that onCreateView reads, so both must be called before the view is created. Tapping OK
 * dismisses the dialog and sends message 1 to the handler, if one was given.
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

public class OneBtnsDialog extends DialogFragment implements OnClickListener {

	private String strDialogTitle;
	private String strDialogBody;
	private String strDialogOKBtn;
	private Handler callBackHandler;
	/**
	 * 0, the default, or -1 means no icon, so ivIcon keeps the visibility set in the layout.
	 */
	private int imgRes;
	private ImageView ivIcon;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStyle(DialogFragment.STYLE_NO_FRAME, R.style.giftDialog);
	}


	@Override
	public void onStart() {
		super.onStart();
	}

	public void setTextInfo(String strDialogTitle, String strDialogBody,
			String strDialogOKBtn, Handler callBackHandler) {
		this.strDialogTitle = strDialogTitle;
		this.strDialogBody = strDialogBody;
		this.strDialogOKBtn = strDialogOKBtn;
		this.callBackHandler = callBackHandler;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.dialog_one_btn, null);
		TextView tvTitle;
		TextView tvBody;
		Button btnOK;
		tvTitle = (TextView) view.findViewById(R.id.tvDialogTitle);
		tvBody = (TextView) view.findViewById(R.id.tvDilogBody);
		ivIcon = (ImageView) view.findViewById(R.id.ivIcon);
		// For example, setImg(-1) skips this block, while a real drawable id shows the icon.
		if (imgRes != 0 && imgRes != -1) {
			ivIcon.setImageResource(imgRes);
			ivIcon.setVisibility(View.VISIBLE);
		}
		btnOK = (Button) view.findViewById(R.id.btnOK);
		tvTitle.setText(strDialogTitle);
		tvBody.setText(strDialogBody);
		btnOK.setText(strDialogOKBtn);
		btnOK.setOnClickListener(this);
		return view;
	}

	@Override
	public void onClick(View v) {
		// No id check is needed because btnOK is the only view that has this listener.
		dismiss();
		if (callBackHandler != null) {
			Message msg = callBackHandler.obtainMessage(1);
			callBackHandler.sendMessage(msg);
		}
	}

	/**
	 * Takes effect only if called before onCreateView runs.
	 */
	public void setImg(int imgRes){
		this.imgRes = imgRes;
	}
}
