/*
 * A dialog fragment that shows a caller-chosen layout with a body, an optional title and up to two
 * optional buttons, all in a font loaded from the app's assets. It reports user actions to the
 * caller's Handler as message codes: 2 for the first button, 3 for the second, 8 for a tap on the
 * llFeelGood area, and 5 each time the view is torn down. setTextInfo must be called before the
 * dialog is shown, because onCreateView reads the layout id, texts and handler it stores.
 */
package com.minetia.dictionary.UI.dialog;

import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.minetia.wcc.dictionary.R;

public class FeelGoodDialog extends DialogFragment implements OnClickListener {

	private String strDialogTitle;
	private String strDialogBody;
	private String strDialogFirstBtn;
	private String strDialogSecondBtn;
	private int viewResID;
	private Handler callBackHandler;
	private Typeface typeface;

	private LinearLayout llFeelGood;
	private View scrollView;
	private int windowHeight;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Called in onCreate so the frameless style and giftDialog theme are in place before the
		// fragment builds its dialog.
		setStyle(DialogFragment.STYLE_NO_FRAME, R.style.giftDialog);
		// The typeface is loaded once per fragment creation and applied to every text view and
		// button that onCreateView finds.
		this.typeface = Typeface.createFromAsset(getActivity().getAssets(),
				"fonts/helsinki.ttf");
	}

	@Override
	public void onStart() {
		super.onStart();
		// Sizing happens in onStart because the dialog window exists by then; on a 1080x1920
		// screen this gives 1026x1728 pixels.
		int dialogWidth = (int) (0.95 * getResources().getDisplayMetrics().widthPixels);
		int dialogHeight = (int) (0.9 * getResources().getDisplayMetrics().heightPixels);
		Window window = getDialog().getWindow();
		WindowManager.LayoutParams params = window.getAttributes();
		params.width = dialogWidth;
		params.height = dialogHeight;
		window.setAttributes(params);
	}

	/**
	 * Stores everything onCreateView needs; viewResID is the layout that gets inflated, so it must
	 * contain a tvBody view.
	 */
	public void setTextInfo(int viewResID, String strDialogBody,
			String strDialogFirstBtn, String strDialogSecondBtn,
			Handler callBackHandler, String strDialogTitle) {
		this.viewResID = viewResID;
		this.strDialogBody = strDialogBody;
		this.strDialogTitle = strDialogTitle;
		this.strDialogFirstBtn = strDialogFirstBtn;
		this.strDialogSecondBtn = strDialogSecondBtn;
		this.callBackHandler = callBackHandler;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(viewResID, null);
		if (view != null) {
			scrollView = view.findViewById(R.id.feelGoodSV);
			llFeelGood = (LinearLayout) view.findViewById(R.id.llFeelGood);
			TextView tvTittle;
			Button btnFirst;
			Button btnSecond;
			// tvBody is used without a null check, so the layout must provide it; the title, both
			// buttons and llFeelGood are all optional.
			TextView tvBody = (TextView) view.findViewById(R.id.tvBody);
			tvTittle = (TextView) view.findViewById(R.id.tvTitle);
			tvBody.setText(strDialogBody);
			tvBody.setTypeface(this.typeface);
			btnFirst = (Button) view.findViewById(R.id.btnFirst);
			btnSecond = (Button) view.findViewById(R.id.btnSecond);
			if (btnFirst != null) {
				btnFirst.setOnClickListener(this);
				btnFirst.setText(strDialogFirstBtn);
				btnFirst.setTypeface(this.typeface);
			}
			if (btnSecond != null) {
				btnSecond.setOnClickListener(this);
				btnSecond.setText(strDialogSecondBtn);
				btnSecond.setTypeface(this.typeface);
			}
			if (tvTittle != null) {
				tvTittle.setText(strDialogTitle);
				tvTittle.setTypeface(this.typeface);
			}
			if (llFeelGood != null) {
				llFeelGood.setOnClickListener(this);
			}
		}
		return view;
	}

	@Override
	public void onClick(View v) {
		Message msg = null;

		// The two button cases call the handler directly, so a handler must be supplied whenever
		// the layout has those buttons.
		switch (v.getId()) {
		case R.id.btnFirst:
			dismiss();
			msg = callBackHandler.obtainMessage(2);
			callBackHandler.sendMessage(msg);
			break;
		case R.id.btnSecond:
			dismiss();
			msg = callBackHandler.obtainMessage(3);
			callBackHandler.sendMessage(msg);
			break;
		// Unlike the button cases, the message is sent before dismissing here, and a null handler
		// only skips the message.
		case R.id.llFeelGood:
			if (callBackHandler != null) {
				msg = callBackHandler.obtainMessage(8);
				callBackHandler.sendMessage(msg);
			}
			dismiss();
		default:
			break;
		}
	}

	@Override
	public void onDestroyView() {
		Message msg = null;
		// This runs after any dismiss, so a first-button tap sends 2 followed by 5, and a
		// second-button tap sends 3 followed by 5.
		if (callBackHandler != null) {
			msg = callBackHandler.obtainMessage(5);
			callBackHandler.sendMessage(msg);
		}
		super.onDestroyView();
	}

	/**
	 * Logs at verbose level under this class's simple name.
	 */
	public void log(String msg) {
		Log.v(this.getClass().getSimpleName(), msg);
	}
}
