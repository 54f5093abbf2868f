/*
 * A dialog offering two ways to get coins, plus a close button: a free-coins guide screen, a
 * recharge screen, or simply closing. Every label is looked up by key in LanguagePreferences,
 * which onCreate fetches before onCreateView runs. onStart centres the window and stretches it to
 * the full screen width.
 */
package com.minetia.dictionary.UI.dialog;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.minetia.core.util.LanguagePreferences;
import com.minetia.dictionary.PreferencesWrapper;
import com.minetia.dictionary.activity.activity.CoinsGuideActivity;
import com.minetia.dictionary.activity.activity.RechargeActivity;
import com.minetia.wcc.dictionary.R;

public class GetMoreCoinDialog extends DialogFragment implements
		OnClickListener {

	private PreferencesWrapper pref = null;
	private LanguagePreferences lanPref = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Frameless selectDialog theme, applied before the dialog is built.
		setStyle(DialogFragment.STYLE_NO_FRAME, R.style.selectDialog);

		pref = PreferencesWrapper.getInstanse(getActivity());

		lanPref = LanguagePreferences.getInstanse(getActivity());
	}

	@Override
	public void onStart() {
		super.onStart();
		Window window = getDialog().getWindow();
		// Passing 0 sets no animation resource, so the window appears and disappears without the
		// theme's animation.
		window.setWindowAnimations(0);
		WindowManager.LayoutParams params = window.getAttributes();
		params.gravity = Gravity.CENTER;
		// Only the width is forced to the full display width; the height keeps the value the theme
		// and layout produce.
		params.width = getResources().getDisplayMetrics().widthPixels;

		Rect r = new Rect();
		View contentView = getActivity().getWindow().getDecorView();
		contentView.getWindowVisibleDisplayFrame(r);

		window.setAttributes(params);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.dialog_get_more_coins, null);
		TextView dialogtitle = (TextView) view
				.findViewById(R.id.tvDialogTitle);
		TextView dilogbody = (TextView) view
				.findViewById(R.id.tvDilogBody);
		Button btnGetMore = (Button) view
				.findViewById(R.id.btnGetMore);

		Button btnPurchase = (Button) view.findViewById(R.id.btnPurchase);

		Button btnDone = (Button) view.findViewById(R.id.btnDone);

		// All four texts come from language keys, so a key missing from the language preferences
		// shows whatever the lookup returns for it.
		dialogtitle.setText(lanPref
				.getPreferenceStringValue("app_setting_howtogetcoins"));

		dilogbody
				.setText(lanPref
						.getPreferenceStringValue("app_setting_txt_coinstwoways"));

		btnGetMore.setText(lanPref
				.getPreferenceStringValue("app_setting_btn_getforfree"));

		btnPurchase.setText(lanPref
				.getPreferenceStringValue("app_btn_recharge"));

		btnDone.setText(lanPref.getPreferenceStringValue("app_btn_close"));

		// All three buttons share this fragment as their listener, and onClick tells them apart by
		// view id.
		btnGetMore.setOnClickListener(this);
		btnPurchase.setOnClickListener(this);
		btnDone.setOnClickListener(this);
		return view;
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.btnGetMore:
			// Each button dismisses first; the two navigation buttons then start their activity
			// through the fragment's startActivity with the host activity as context.
			this.dismiss();
			startActivity(new Intent(getActivity(), CoinsGuideActivity.class));
			break;
		case R.id.btnPurchase:
			this.dismiss();
			startActivity(new Intent(getActivity(), RechargeActivity.class));
			break;
		case R.id.btnDone:
			this.dismiss();
			break;

		default:
			break;
		}
	}
}
