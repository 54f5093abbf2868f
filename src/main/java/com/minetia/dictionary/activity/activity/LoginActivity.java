/*
 * Runs the login screen, which checks the typed email and password on the device and then sends
 * them to MemberShipManager.login, showing a loading dialog tagged "loginLoading" until a callback
 * answers. On success it sets refresh flags, pushes settings, calls the database manager's login,
 * starts a background sync, returns RESULT_OK and finishes. Registration starts with request code
 * LOGIN_REGISTER, and its RESULT_OK is passed on the same way. Skipping marks the skip in
 * MemberShipManager and finishes. Layout listeners on the root view hide the keyboard when the
 * background is tapped and show or hide the first child as the keyboard resizes the window.
 */
package com.minetia.dictionary.activity.activity;

import android.app.ActivityOptions;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.util.Pair;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.minetia.dictionary.UI.dialog.SearchDialog;
import com.minetia.dictionary.activity.fragment.NewStudyFlashCardFragment;
import com.minetia.dictionary.datasync.impl.DoSyncManagerImpl;
import com.minetia.dictionary.datasync.inf.AfterSyncCallBack;
import com.minetia.dictionary.memberShip.MemberShipManager;
import com.minetia.dictionary.util.DMPUtil;
import com.minetia.dictionary.util.http.DicHttp;
import com.minetia.wcc.dictionary.R;

public class LoginActivity extends BaseActivity implements View.OnClickListener {
	private EditText _mEditTextEmail,_mEditTextPsw;
	private TextView _mTextViewSkipLog;
	private TextView _mTextViewForgetPsw;
	/**
	 * Request code shared by createnew and onActivityResult, so both must use this same field.
	 */
	public static int LOGIN_REGISTER = 0XC8;

	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		initUI();
		// Clears this preference flag if it is set; onStart repeats the same check.
		if(pref.getPreferenceBooleanValue("first_enter_newversion1.9")){
			pref.setPreferenceBooleanValue("first_enter_newversion1.9", false);
		}
		//隐藏键盘
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				final LinearLayout llall= (LinearLayout) findViewById(R.id.llall);
				llall.setOnClickListener(new View.OnClickListener() {
											 @Override
											 public void onClick(View platfor_v) {

												 // getCurrentFocus is null when no view has focus,
												 // and there is then no window token to hide the
												 // keyboard from.
												 if(getSystemService(INPUT_METHOD_SERVICE)!=null && getCurrentFocus()!=null){
													 InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
													 imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
												 }

											 }
										 });
				// maxHeight starts at 0, so the first layout with a positive bottom pins the child
				// to its current height, and it is pinned again only if a later bottom exceeds the
				// largest seen so far.
				llall.getChildAt(0).addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
					int maxHeight;
					@Override
					public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
						if(bottom>maxHeight){
							v.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, v.getHeight()));
							maxHeight =bottom;
						}
					}
				});
				llall.addOnLayoutChangeListener(new View.OnLayoutChangeListener(){
					@Override
					public void onLayoutChange(final View v, int left, int top, int right, final int bottom, int oldLeft, int oldTop, int oldRight, final int oldBottom) {
						// Integer thresholds: with oldBottom 700 and bottom 1200, 900 > 700, so
						// the child is shown; with oldBottom 1200 and bottom 700, 700 < 800, so it
						// is hidden. Changes smaller than these ratios leave visibility alone.
						if (bottom*3/4>oldBottom) {
							// Posting defers the visibility change until the current layout pass
							// is over.
							v.post(new Runnable() {
								public void run() {
									((LinearLayout)v).getChildAt(0).setVisibility(View.VISIBLE);
								}
							});
						}
						if (bottom<oldBottom*2/3) {
							v.post(new Runnable() {
								public void run() {
									((LinearLayout)v).getChildAt(0).setVisibility(View.GONE);
								}
							});
						}
					}

				});
			}
		});

		// The what's-new dialog shows only while this flag is false, and the flag is set at once
		// so later launches skip it.
		if(!pref.getPreferenceBooleanValue("first_enter_version2.2.0_main")){
			showFeelGoodDialog(R.layout.dialog_whatsnew, lanPref.getPreferenceStringValue("app_whatsnew_content_wcc240"), lanPref.getPreferenceStringValue("app_whatsnew_title"));
			pref.setPreferenceBooleanValue("first_enter_version2.2.0_main", true);
		}
	}

	private void initUI() {
		_mTextViewSkipLog =(TextView) findViewById(R.id.tv_loginAtySkipLogin);
		_mTextViewForgetPsw =(TextView) findViewById(R.id.tv_loginAtyForgetPsw);
		_mEditTextEmail =(EditText) findViewById(R.id.editText_loginAtyEmail);
		_mEditTextPsw =(EditText) findViewById(R.id.editText_loginAtyPsw);

		// Only the skip label is sent to onClick; the forget label is looked up but given no
		// listener here.
		_mTextViewSkipLog.setClickable(true);

		_mTextViewSkipLog.setOnClickListener(this);

		_mEditTextEmail.setTypeface(Typeface.SANS_SERIF);
	}

	/**
	 * Both getters trim, so validation and login see the same text without surrounding spaces.
	 */
	private String getEmail(){
		return _mEditTextEmail.getText().toString().trim();
	}

	private String getPsw(){
		return _mEditTextPsw.getText().toString().trim();
	}

	private void login(){

		// When validation fails it has already shown its dialog, so no loading dialog or network
		// call happens.
		if(!isValidInput()){
			return;
		}

		// This tag must match the one each callback passes to dismissDialog.
		showLoadingDialog("loginLoading", SearchDialog.class);

		MemberShipManager.getInstance().login(getEmail(), getPsw(), new MemberShipManager.memberShipCallBack() {
			@Override
			public void timeOut() {
				dismissDialog("loginLoading");
				// Each failure path closes the dialog first and then hands a code string to
				// errorCodeDo.
				errorCodeDo("GB2411059");
			}

			@Override
			public void success(Object response) {
				dismissDialog("loginLoading");
				pref.setPreferenceBooleanValue("pref_refresh_downloadlist", true);
				pref.setPreferenceBooleanValue("back_to_account", true);
				DicHttp.updateSettingInfo(null);//同步setting_item
				DMPUtil.getDBManager().login();
				// The sync runs on its own; only onSuccess acts, by broadcasting a flashcard
				// refresh, and the activity does not wait for it.
				DoSyncManagerImpl.getInstance().doSyncByTime(new AfterSyncCallBack() {
					@Override
					public void onTimeOut() {

					}

					@Override
					public void onException() {

					}

					@Override
					public void onError(String msg) {

					}

					@Override
					public void onSuccess() {
						sendBroadcast(new Intent(NewStudyFlashCardFragment.Action_Refresh));
					}

					@Override
					public void inputNewPwd() {
					}
				});

				// 返回上一个页面
				setResult(RESULT_OK);

				// Finishing right after setResult hands RESULT_OK to whichever activity started
				// this one.
				finish();
			}

			@Override
			public void fail(Object error) {
				// 关闭对话框
				dismissDialog("loginLoading");
				// The error object is cast to String, so this callback expects a code string.
				errorCodeDo((String)error);
			}

			@Override
			public void cancel() {
				dismissDialog("loginLoading");
				errorCodeDo("GB2411055");
			}
		});
	}

	/**
	 * Checks run in order and stop at the first failure, so an empty email shows only the
	 * empty-email message even if the password is also bad.
	 */
	private boolean isValidInput(){
		if(DMPUtil.isEmpty(getEmail())){
			showMemberShipNoTitleDialog(getResources().getString(R.string.memberShip_Email_EmptyError));
			return false;
		}
		else if(!DMPUtil.isValidEmail(getEmail())){
			showMemberShipNoTitleDialog(getResources().getString(R.string.memberShip_Email_FormatError));
			return false;
		}
		else if(DMPUtil.isValidPswLength(getPsw())==false){
			showMemberShipNoTitleDialog(getResources().getString(R.string.memberShip_Psw_LengthError));
			return false;
		}
		else if(DMPUtil.isValidPsw(getPsw())==false){
			showMemberShipNoTitleDialog(getResources().getString(R.string.memberShip_Psw_FormatError));
			return false;
		}
		return true;
	}

	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.tv_loginAtySkipLogin){
			// Records the skip in MemberShipManager before closing, with no result set.
			MemberShipManager.getInstance().setIsSkipToLogin(true);
			finish();
		}
	}

	@Override
	protected void onStart() {
		super.onStart();

		if(pref.getPreferenceBooleanValue("first_enter_newversion1.9")){
			pref.setPreferenceBooleanValue("first_enter_newversion1.9", false);
		}
	}

	public void createnew(View view) {



		Intent i = new Intent(this, RegisterAcitivity.class);
		// Shared-element transitions need API 21; older devices start registration without
		// animation, under the same request code.
		if (Build.VERSION.SDK_INT >= 21){
			ActivityOptions activityOptions;
			final String share = "aaaa";
			// Each string is a transition name that the register layout has to match for its view
			// to animate.
			activityOptions = ActivityOptions.makeSceneTransitionAnimation(this, Pair.create(view, share),Pair.create(findViewById(R.id.iv_wc), "wc"),Pair.create(findViewById(R.id.tv_keep), "keep"));
			startActivityForResult(i,LOGIN_REGISTER,activityOptions.toBundle());

		}else{
			startActivityForResult(i,LOGIN_REGISTER);
		}


	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// A successful registration also closes this screen with RESULT_OK, so the caller treats
		// it like a login.
		if(resultCode== RESULT_OK && requestCode == LOGIN_REGISTER){
			setResult(RESULT_OK);
			finish();
		}
	}

	/**
	 * The View parameter lets this serve as a click handler; it only delegates to the validating
	 * login().
	 */
	public void login(View view) {

		login();
	}

	public void forget(View view) {
		Intent i = new Intent(LoginActivity.this, ForgetPswActivity.class);
		if (Build.VERSION.SDK_INT >= 21){
				// Only the logo view is shared with the password reset screen.
				ActivityOptions activityOptions = ActivityOptions.makeSceneTransitionAnimation(this, Pair.create(findViewById(R.id.iv_wc), "wc"));
			startActivity(i,activityOptions.toBundle());

		}else{
			startActivity(i);
		}

	}

	@Override
	public void onBackPressed() {
		// Finishes without calling setResult, so the caller gets Android's default
		// RESULT_CANCELED.
		finish();
	}
}
