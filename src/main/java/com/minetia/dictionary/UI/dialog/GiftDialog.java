/*
 * A plain Dialog that is fully built in its constructor: it inflates the gift layout, fills the
 * title, three body texts and two buttons from language keys, sets the content view, and then
 * narrows the window. The left button only dismisses. The right button dismisses, opens
 * DownloadActivity and starts DownloadServiceNew with the application's gift bean attached.
 */
package com.minetia.dictionary.UI.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.minetia.core.util.LanguagePreferences;
import com.minetia.dictionary.DicApplication;
import com.minetia.dictionary.activity.activity.DownloadActivity;
import com.minetia.dictionary.service.DownloadServiceNew;
import com.minetia.wcc.dictionary.R;

public class GiftDialog extends Dialog implements android.view.View.OnClickListener {

	private boolean isNeedSentence = false;
	/**
	 * Kept so onClick can start the activity and the service with the same context the dialog was
	 * built with.
	 */
	Context context;

	public GiftDialog(Context context, boolean needSentence) {
		super(context, R.style.updateDialog);
		this.context = context;
		LanguagePreferences pref = LanguagePreferences.getInstanse(context);
		LayoutInflater inflater = LayoutInflater.from(context);
		View v = inflater.inflate(R.layout.dialog_gift, null);

		Button btnLift = (Button) v.findViewById(R.id.btnGiftLeft);
		Button btnRight = (Button) v.findViewById(R.id.btnGiftRight);
		
		TextView tvTitle = (TextView) v.findViewById(R.id.tvDialogTitle);
		TextView tvWriting1 = (TextView) v.findViewById(R.id.tvWriting1);
		TextView tvWriting2 = (TextView) v.findViewById(R.id.tvWriting2);
		TextView tvWriting3 = (TextView) v.findViewById(R.id.tvWriting3);
		
		tvTitle.setText(pref.getPreferenceStringValue("tutorial_txt_xtltapwritingwodl"));
		tvWriting1.setText(pref.getPreferenceStringValue("tutorial_txt_xbodytapwritingwodl"));
		tvWriting2.setText(pref.getPreferenceStringValue("tutorial_txt_xbodytapwritingwodl2"));
		tvWriting3.setText(pref.getPreferenceStringValue("tutorial_txt_xbodytapwritingwodl3"));
		
		btnLift.setText(pref.getPreferenceStringValue("app_btn_later"));
		btnRight.setText(pref.getPreferenceStringValue("common_btn_downloadnow"));
		
		btnLift.setOnClickListener(this);
		btnRight.setOnClickListener(this);
		// The content view is set before the window attributes are changed, and the width change
		// follows it.
		this.setContentView(v);
		
		Window dialogWindow = this.getWindow();
		WindowManager.LayoutParams params = dialogWindow.getAttributes();
		// Screen width minus 20dp; for example, 1080px at density 3.0 gives 1080 - 60 = 1020px.
		params.width = (int) (this.getContext().getResources().getDisplayMetrics().widthPixels - this.getContext().getResources().getDisplayMetrics().density * 20.0f);
		dialogWindow.setAttributes(params);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnGiftLeft:
			dismiss();
			break;

		case R.id.btnGiftRight:
			dismiss();
			// The download screen is opened first, then the service is started with a separate
			// intent.
			Intent intent = new Intent(context, DownloadActivity.class);
			context.startActivity(intent);
			
			intent = new Intent(context, DownloadServiceNew.class);
			// The extra carries whatever DicApplication.getGifBean returns when the button is
			// tapped, under the key the service reads as "key_download_bean".
			intent.putExtra("key_download_bean", DicApplication.getGifBean());
			context.startService(intent);
			break;
		default:
			break;
		}
	}

}
