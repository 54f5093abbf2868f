/*
 * Plain Dialog telling the user a download is incomplete, with Later and Download buttons whose
 * texts come from LanguagePreferences. Either button only dismisses it, and the window is set to
 * the screen width minus 20 dp.
 */
package com.minetia.dictionary.UI.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.minetia.core.util.LanguagePreferences;
import com.minetia.wcc.dictionary.R;

public class FailureDialog extends Dialog implements View.OnClickListener {

	private Context context;

	public FailureDialog(Context context) {
		super(context, R.style.updateDialog);
		this.context = context;

		View view = LayoutInflater.from(context).inflate(R.layout.dialog_failure, null);

		LanguagePreferences instanse = LanguagePreferences.getInstanse(context);
		TextView tvTitle = (TextView) view.findViewById(R.id.tvDialogTitle);
		TextView tvContent = (TextView) view.findViewById(R.id.tvContent);
		tvTitle.setText(instanse.getPreferenceStringValue("app_download_txt_downloadincomplete"));
		tvContent.setText(instanse.getPreferenceStringValue("app_download_txt_infodownloadincomplete"));

		Button btnLater = (Button) view.findViewById(R.id.btnLeft);
		Button btnDownload = (Button) view.findViewById(R.id.btnRight);
		btnLater.setText(instanse.getPreferenceStringValue("app_btn_later"));
		btnDownload.setText(instanse.getPreferenceStringValue("app_btn_download"));
		btnLater.setOnClickListener(this);
		btnDownload.setOnClickListener(this);

		// The content view is set before the window attributes are changed, so the width applies
		// to the inflated layout.
		setContentView(view);

		Window window = this.getWindow();
		WindowManager.LayoutParams params = window.getAttributes();
		// The width is the screen width less 20 density-independent pixels; for example, 720 px at
		// density 2 gives 720 - 40 = 680 px.
		int px20 = (int) ((getContext().getResources().getDisplayMetrics().widthPixels
				- getContext().getResources().getDisplayMetrics().density * 20));
		params.width = px20;
		window.setAttributes(params);
	}

	@Override
	public void onClick(View v) {
		// Later and Download both only dismiss the dialog.
		switch (v.getId()) {
			case R.id.btnLeft:
				dismiss();
				break;
			case R.id.btnRight:
				dismiss();
				break;
			default:
				break;
		}
	}
}
