/*
 * Shows an informational dialog with a title, a body and one close button. Each text can be
 * overridden through the argument keys "title", "content" and "closeButton", and a missing key
 * leaves the layout's own text in place. Each time the dialog starts, onStart widens the window to
 * the screen width less 20dp.
 */
package com.minetia.dictionary.UI.dialog;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.minetia.core.util.LanguagePreferences;
import com.minetia.wcc.dictionary.R;

public class TipsDialog extends DialogFragment {

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStyle(DialogFragment.STYLE_NO_TITLE, R.style.tipsDialog);
	}

	@Override
	public void onStart() {
		super.onStart();
		// getDialog() is null when the fragment is used without a dialog, and then there is no
		// window to resize.
		if(getDialog()==null)
			return;
		Window dialogWindow = getDialog().getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		lp.width = (int) (getActivity().getResources().getDisplayMetrics().widthPixels - getActivity().getResources().getDisplayMetrics().density*20); // 宽度
		dialogWindow.setAttributes(lp);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.dialog_tips, null);

		TextView tvDialogTitle = (TextView) v.findViewById(R.id.tvDialogTitle);

		TextView tvDilogBody = (TextView) v.findViewById(R.id.tvDilogBody);
		Button btnCancel = (Button) v.findViewById(R.id.btnCancel);
		btnCancel.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		Bundle data = getArguments();
		if(data!=null){
			String title = data.getString("title");
			if(title!=null)
				tvDialogTitle.setText(title);
			String body = data.getString("content");
			if(body!=null){
				// Only a body equal to the localized story-library info string is rewritten as
				// HTML. The three difficulty phrases are each put on a new line and colored. The
				// replacements match the English phrases exactly, so other wording passes through
				// uncolored, and any other body is shown as plain text.
				if(body.equals(LanguagePreferences.getInstanse(getActivity()).getPreferenceStringValue("app_story_txt_urstorylibinfo"))){
					tvDilogBody.setText(Html.fromHtml(body.replace("Green = easy", "<br><font color='#b8eb00'>Green = easy</font>").replace("Yellow = medium", "<br><font color='#ebe200'>Yellow = medium</font>").replace("Red = difficult", "<br><font color='#eb0028'>Red = difficult</font>")));
				}else{
					tvDilogBody.setText(body);
				}
			}
			String closeButton = data.getString("closeButton");
			if(closeButton != null)
				btnCancel.setText(closeButton);
		}
		return v;
	}

}
