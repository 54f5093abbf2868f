/*
 * Runs as a dialog-themed Activity that announces a new app version and sends the user to its
 * store listing. The starting Intent supplies an int type, the message text and an optional
 * package name. The type decides the layout, which buttons exist and whether the screen can be
 * left. onCreate picks a layout resource, or builds an equivalent view tree in code when the id
 * getter returns 0, then finds the message and buttons and wires their clicks; both update buttons
 * reach the store through openStorePage.
 */
package com.minetia.dictionary.UI.dialog;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.minetia.core.util.LanguagePreferences;
import com.minetia.dictionary.DicApplication;
import com.minetia.dictionary.activity.customview.FontTView;
import com.minetia.dictionary.util.DMPUtil;
import com.minetia.wcc.dictionary.R;

public class UpdateDialog extends Activity {
	public static final String DIALOG_TYPE = "type";
	public static final String DIALOG_MESSAGE = "message";
	public static final String DIALOG_NEWPACKAGENAME = "newPackageName";

	private TextView tvMessage, tvTitle;
	private Button btnOK, btnCancel;
	/**
	 * Set once in onCreate from the Intent and read again by onBackPressed.
	 */
	private int type = 0;
	private LanguagePreferences lanPref;

	@Override
	public void onBackPressed() {
		// With type 0 back is swallowed, so the user can only leave through the store page that OK
		// opens.
		if(type == 0){
			return;
		}else{
			super.onBackPressed();
		}
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Window window = getWindow();
		window.requestFeature(Window.FEATURE_NO_TITLE);
		lanPref = LanguagePreferences.getInstanse(DicApplication.getContext());
		Intent intent = getIntent();
		// A missing extra gives 0. Type 0 blocks back and stays open after OK, 1 offers update and
		// later, and any other value shows a single OK that just closes.
		type = intent.getIntExtra(DIALOG_TYPE, 0);
		final String message = intent.getStringExtra(DIALOG_MESSAGE);
		final String newPackageName = intent.getStringExtra(DIALOG_NEWPACKAGENAME);
		setTheme(android.R.style.Theme_Dialog);

		// Type 1 uses the normal layout; 0 and every other type use the forced layout, which has
		// no cancel button.
		if (type == 1) {
			int normalLayoutId = getNormalLayoutId();
			if (normalLayoutId == 0) {
				setContentView(getDefaultNormalLayout());
			} else {
				// The transparent window background lets the inflated layout's own background
				// show; the code-built fallback keeps the theme's background.
				window.setBackgroundDrawableResource(android.R.color.transparent);
				setContentView(normalLayoutId);
			}
		} else {
			int forcedLayoutId = getForcedLayoutId();
			if (forcedLayoutId == 0) {
				setContentView(getDefaultForcedLayout());
			} else {
				window.setBackgroundDrawableResource(android.R.color.transparent);
				setContentView(forcedLayoutId);
			}
		}

		WindowManager.LayoutParams lp = window.getAttributes();
		// Leaves 10dp on each side: at density 2 on a 720 px screen the window is 720 - 40 = 680
		// px wide.
		lp.width = (int) (getResources().getDisplayMetrics().widthPixels - getResources().getDisplayMetrics().density*20); // 宽度
		window.setAttributes(lp);

		// The code-built layouts already assign tvMessage and the buttons, so lookup by id happens
		// only after a layout resource was inflated. The ids come from the overridable getters.
		if (tvMessage == null) {
			tvMessage = (TextView) findViewById(getTextViewId());
		}
		tvMessage.setText(message);
		if (btnOK == null) {
			btnOK = (Button) findViewById(getOkId());
		}
		if (type == 0) {
			btnOK.setOnClickListener(new OnClickListener() {

				// The activity stays open after the store opens, so coming back to the app shows
				// this screen again.
				public void onClick(View v) {
					openStorePage(newPackageName);
					
				}
			});

		} else if (type == 1) {
			btnOK.setOnClickListener(new OnClickListener() {

				public void onClick(View v) {
					openStorePage(newPackageName);
					finish();
				}
			});
			if (btnCancel == null) {
				// Looked up only for type 1, since only the normal layout has a cancel button.
				btnCancel = (Button) findViewById(getCancelId());
			}
			btnCancel.setOnClickListener(new OnClickListener() {

				public void onClick(View v) {
					finish();
				}
			});
		} else {
			btnOK.setOnClickListener(new OnClickListener() {

				public void onClick(View v) {
					finish();
				}
			});
		}
	}

	/**
	 * These protected getters let a subclass supply its own layouts and view ids; a layout getter
	 * returning 0 selects the layout built in code.
	 */
	protected int getTextViewId() {
		return R.id.tvDilogBody;
	}

	protected int getOkId() {
		return R.id.btnOK;
	}

	protected int getCancelId() {
		return R.id.btnCancel;
	}

	protected int getForcedLayoutId() {
		return R.layout.dialog_update_forced;
	}

	protected int getNormalLayoutId() {
		return R.layout.dialog_update_normal;
	}

	private View getDefaultForcedLayout() {
		LinearLayout linearLayout = new LinearLayout(this);
		LayoutParams params = new LayoutParams(
				LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		linearLayout.setLayoutParams(params);
		float density = getResources().getDisplayMetrics().density;
		// 10dp in pixels, for example 30 px at density 3, used for the outer padding and the
		// divider margins.
		int padding = (int) (density * 10f);
		linearLayout.setPadding(0, padding, 0, padding);
		linearLayout.setOrientation(LinearLayout.VERTICAL);
		linearLayout.setGravity(Gravity.CENTER_HORIZONTAL);

		params = new LayoutParams(
				LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		// Local title view; its text comes from the localized preferences, while the message text
		// is set later by onCreate.
		TextView tvTitle = new FontTView(this);
		tvTitle.setTextColor(0xFFFFFFFF);
		tvTitle.setTextSize(18f);
		tvTitle.setText(lanPref.getPreferenceStringValue("app_common_txt_newversionready"));
		tvTitle.setLayoutParams(params);
		linearLayout.addView(tvTitle);

		View line = new View(this);
		LayoutParams lineParams = new LayoutParams(
				LayoutParams.MATCH_PARENT,
				(int) (density * 1f));
		lineParams.bottomMargin = padding;
		lineParams.topMargin = padding;
		line.setBackgroundColor(0xFF888888);
		line.setLayoutParams(lineParams);
		linearLayout.addView(line);

		tvMessage = new FontTView(this);
		tvMessage.setPadding(0, padding, 0, padding);
		tvMessage.setTextColor(0xFFFFFFFF);
		tvMessage.setTextSize(16f);
		tvMessage.setLayoutParams(params);
		linearLayout.addView(tvMessage);

		params = new LayoutParams(
				LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		params.width = (int) (density * 100f);
		btnOK = new Button(this);
		btnOK.setText(lanPref.getPreferenceStringValue("app_btn_update"));
		btnOK.setLayoutParams(params);
		linearLayout.addView(btnOK);
		return linearLayout;
	}

	private View getDefaultNormalLayout() {
		LinearLayout linearLayout = new LinearLayout(this);
		LayoutParams params = new LayoutParams(
				LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		linearLayout.setLayoutParams(params);
		float density = getResources().getDisplayMetrics().density;
		int padding = (int) (density * 10f);
		linearLayout.setPadding(0, padding, 0, padding);
		linearLayout.setOrientation(LinearLayout.VERTICAL);
		linearLayout.setGravity(Gravity.CENTER_HORIZONTAL);

		params = new LayoutParams(
				LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		TextView tvTitle = new FontTView(this);
		tvTitle.setTextColor(0xFFFFFFFF);
		tvTitle.setTextSize(18f);
		tvTitle.setText(lanPref.getPreferenceStringValue("app_common_txt_newversionready"));
		tvTitle.setLayoutParams(params);
		linearLayout.addView(tvTitle);

		View line = new View(this);
		LayoutParams lineParams = new LayoutParams(
				LayoutParams.MATCH_PARENT,
				(int) (density * 1f));
		lineParams.bottomMargin = padding;
		lineParams.topMargin = padding;
		line.setBackgroundColor(0xFF888888);
		line.setLayoutParams(lineParams);
		linearLayout.addView(line);

		tvMessage = new FontTView(this);
		// The normal layout puts 20dp of vertical padding around the message, twice the forced
		// layout's.
		tvMessage.setPadding(0, (int) (density * 20f), 0, (int) (density * 20f));

		tvMessage.setTextColor(0xFFFFFFFF);
		tvMessage.setTextSize(16f);
		tvMessage.setLayoutParams(params);
		linearLayout.addView(tvMessage);

		LinearLayout ll = new LinearLayout(this);
		ll.setLayoutParams(params);
		ll.setOrientation(LinearLayout.HORIZONTAL);

		params = new LayoutParams(
				LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		int width = (int) (density * 120f);
		params.width = width;

		btnCancel = new Button(this);
		btnCancel.setText(lanPref.getPreferenceStringValue("app_btn_later"));
		btnCancel.setLayoutParams(params);
		ll.addView(btnCancel);

		params = new LayoutParams(
				LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		params.width = width;
		btnOK = new Button(this);
		btnOK.setText(lanPref.getPreferenceStringValue("app_btn_update"));
		// A 40dp left margin separates the two 120dp buttons: at density 2 that is an 80 px gap
		// between two 240 px buttons.
		params.setMargins((int) (density * 40f), 0, 0, 0);
		btnOK.setLayoutParams(params);
		ll.addView(btnOK);

		linearLayout.addView(ll);
		return linearLayout;
	}

	private void openStorePage(String newPackageName) {
		try {
			// A null or empty package name falls back to this app's own package, so the listing
			// opened is for the installed app itself.
			if(TextUtils.isEmpty(newPackageName)){
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse("market://details?id="+getPackageName()));
				startActivity(intent);
			}else{
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse("market://details?id="+newPackageName));
				startActivity(intent);
			}
		} catch (ActivityNotFoundException e) {
			DMPUtil.log("No market app: " + e.getMessage());
		}
	}
}
