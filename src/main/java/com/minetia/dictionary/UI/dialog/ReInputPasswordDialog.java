/*
 * Asks the signed-in member to type their password again and logs them back in with the stored
 * email. onCreateView fills in the localized texts and wires both buttons to onClick. Done checks
 * length, then format, through isValidInput, shows a loading dialog and calls
 * MemberShipManager.login. Every login callback closes that loading dialog first. On success the
 * dialog dismisses itself, starts a time-based sync and posts what 1 to the handler given through
 * setHandler; timeout, cancel and fail pass a code to errorCodeDo, which shows a tip dialog on the
 * UI thread.
 */
package com.minetia.dictionary.UI.dialog;

import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.minetia.core.util.LanguagePreferences;
import com.minetia.dictionary.activity.activity.BaseActivity;
import com.minetia.dictionary.datasync.impl.DoSyncManagerImpl;
import com.minetia.dictionary.memberShip.MemberShipManager;
import com.minetia.dictionary.util.DMPUtil;
import com.minetia.wcc.dictionary.R;

public class ReInputPasswordDialog extends DialogFragment implements
		OnClickListener {
	/**
	 * Optional receiver of the success message; while it is null, a successful login posts
	 * nothing.
	 */
	private Handler handler;
	/**
	 * Assigned in onCreateView and read on every click, so onClick relies on the view having been
	 * created.
	 */
	private EditText etPassword;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Runs in onCreate, before the dialog and its view are built, so the frameless style is in
		// place when they are.
		setStyle(STYLE_NO_FRAME, R.style.giftDialog);
	}

	@Override
	public void onStart() {
		super.onStart();

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		LanguagePreferences pref = LanguagePreferences
				.getInstanse(getActivity());
		View v = inflater.inflate(R.layout.dialog_input_password, null);
		etPassword = (EditText) v.findViewById(R.id.etGroupName);
		TextView tvTitle = (TextView) v.findViewById(R.id.tvDialogTitle);
		TextView tvMessage = (TextView) v.findViewById(R.id.tvDilogBody);
		Button btnCancel = (Button) v.findViewById(R.id.btnCancel);
		Button btnDone = (Button) v.findViewById(R.id.btnDone);

		etPassword.setTypeface(Typeface.DEFAULT, Typeface.ITALIC);
		etPassword.setHint("Input Password");

		tvTitle.setText(pref.getPreferenceStringValue("app_setting_txt_yourseex"));
		// The re-enter text is a format string whose placeholder takes the member's nickname.
		tvMessage.setText(String.format(
				pref.getPreferenceStringValue("app_setting_txt_reenterpw"),
				MemberShipManager.getInstance().getNickName()));

		btnCancel.setText(pref.getPreferenceStringValue("app_button_cancel"));
		btnDone.setText(pref.getPreferenceStringValue("app_btn_save"));

		btnCancel.setOnClickListener(this);
		btnDone.setOnClickListener(this);

		return v;
	}

	@Override
	public void onClick(View v) {
		// Read for both buttons; trimming means leading or trailing spaces never reach validation
		// or login.
		String password = etPassword.getText().toString().trim();

		switch (v.getId()) {
		case R.id.btnCancel:
			dismiss();
			break;
		case R.id.btnDone:
			// Invalid input already shows its own tip dialog, and this dialog stays open for
			// another try.
			if (!isValidInput(password)) {
				return;
			}
			((BaseActivity) getActivity()).showLoadingDialog("loginLoading",
					SearchDialog.class);
			// 重新登陆
			MemberShipManager.getInstance().login(
					MemberShipManager.getInstance().getEmail(), password,
					new MemberShipManager.memberShipCallBack() {

						@Override
						public void timeOut() {
							((BaseActivity) getActivity())
									.dismissDialog("loginLoading");
							// Timeout passes the one code that errorCodeDo maps to the timed-out
							// message.
							errorCodeDo("GB2411059");

						}

						@Override
						public void success(Object obj) {
							((BaseActivity) getActivity())
									.dismissDialog("loginLoading");

							// The password dialog closes before the sync starts and before the
							// handler is told.
							dismiss();
							DoSyncManagerImpl.getInstance().doSyncByTime(null);

							if (handler != null) {
								// What 1 tells the caller's handler that the re-login succeeded.
								Message msg = handler.obtainMessage(1);
								handler.sendMessage(msg);
							}
						}

						@Override
						public void fail(Object obj) {
							((BaseActivity) getActivity())
									.dismissDialog("loginLoading");
							// fail's object is used directly as the error code, so it must be a
							// String for this cast.
							errorCodeDo((String) obj);
						}

						@Override
						public void cancel() {
							((BaseActivity) getActivity())
									.dismissDialog("loginLoading");
							// This code matches no branch in errorCodeDo, so a cancelled login
							// ends with the "No internet connection" tip.
							errorCodeDo("GB2411055");

						}
					});
			break;
		default:
			break;
		}
	}

	/**
	 * Valid Input
	 */
	private boolean isValidInput(String password) {
		// Length is checked first: a password failing it reports only the length error, and the
		// format check runs only once length passes.
		if (!DMPUtil.isValidPswLength(password)) {
			Bundle mBundle = new Bundle();
			// Every tip dialog bundle in this class carries its text under this same key.
			mBundle.putString(
					"memberShipDialogContentTextBundleKey",
					getString(R.string.memberShip_Psw_LengthError));
			((BaseActivity) getActivity()).showDialog(
					memberShipTipDialog.class, mBundle);
			return false;
		} else {
			if (!DMPUtil.isValidPsw(password)) {
				Bundle mBundle = new Bundle();
				mBundle.putString(
						"memberShipDialogContentTextBundleKey",
						getString(R.string.memberShip_Psw_FormatError));
				((BaseActivity) getActivity()).showDialog(
						memberShipTipDialog.class, mBundle);
				return false;
			}
		}
		return true;
	}

	/**
	 * Must be called before Done succeeds for the success message to be delivered.
	 */
	public void setHandler(Handler handler) {
		this.handler = handler;
	}

	/**
	 * 错误码处理(网络请求用)
	 */
	private void errorCodeDo(String error) {
		// Each code is compared in turn: mismatch codes such as GB0105113 and GB0105101 both show
		// memberShip_EmailPsw_MatchError, two codes show Email_Existed, two show
		// Email_FormatError, GB2411059 shows the fixed timeout text, and any other code falls to
		// "No internet connection".
		DMPUtil.log("memberShip网络请求收到错误码:" + error);
		if (error.equals("GB0105113")) {
			showMemberShipNoTitleDialog(getResources().getString(
					R.string.memberShip_EmailPsw_MatchError));
		} else if (error.equals("GB0105101")) {
			showMemberShipNoTitleDialog(getResources().getString(
					R.string.memberShip_EmailPsw_MatchError));
		} else if (error.equals("GB2411059")) {
			showMemberShipNoTitleDialog("The action you requested as timed-out. Please try again.");
		} else if (error.equals("GB0105121")) {
			showMemberShipNoTitleDialog(getResources().getString(
					R.string.memberShip_Email_Existed));
		} else if (error.equals("GB0105109")) {
			showMemberShipNoTitleDialog(getResources().getString(
					R.string.memberShip_Email_Existed));
		} else if (error.equals("GB0103201")) {
			showMemberShipNoTitleDialog(getResources().getString(
					R.string.memberShip_Email_FormatError));
		} else if (error.equals("GB0105104")) {
			showMemberShipNoTitleDialog(getResources().getString(
					R.string.memberShip_EmailPsw_MatchError));
		} else if (error.equals("GB0103203")) {
			showMemberShipNoTitleDialog(getResources().getString(
					R.string.memberShip_Email_FormatError));
		} else if (error.equals("GB0105105")) {
			showMemberShipNoTitleDialog(getResources().getString(
					R.string.memberShip_EmailPsw_MatchError));
		} else {
			showMemberShipNoTitleDialog("No internet connection");
		}
	}

	private void showMemberShipNoTitleDialog(final String content) {
		// Wrapping the dialog in runOnUiThread lets errorCodeDo be called from any thread; the tip
		// dialog itself is always shown on the UI thread.
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Bundle mBundle = new Bundle();
				mBundle.putString(
						"memberShipDialogContentTextBundleKey",
						content);
				((BaseActivity) getActivity()).showDialog(
						memberShipTipDialog.class, mBundle);
			}
		});
	}
}
