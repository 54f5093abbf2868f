/*
 * Password-reset screen: the user types an email and, on Continue, it is validated and then sent
 * through MemberShipManager.forgetPsw. A loading dialog keyed "forgetPswActivity" is shown before
 * the request, and each of the four callbacks closes it. Success reveals the ll_sucess view, while
 * timeout, cancel and failure pass an error code to errorCodeDo. Tapping the email-address text
 * calls DMPUtil.sendEmailForHelp instead.
 */
package com.minetia.dictionary.activity.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.minetia.dictionary.UI.dialog.SearchDialog;
import com.minetia.dictionary.memberShip.MemberShipManager;
import com.minetia.dictionary.util.DMPUtil;
import com.minetia.wcc.dictionary.R;

public class ForgetPswActivity extends BaseActivity implements View.OnClickListener {

	private EditText edEmail;
	private Button btnContinue;
	private TextView tvEmail;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forgetpsw);
		
		edEmail = (EditText) findViewById(R.id.editText_forgetPswAtyEmail);
		btnContinue = (Button) findViewById(R.id.btn_forgetPswAtyContinue);
		tvEmail = (TextView) findViewById(R.id.tv_forgetPswAtyEmailAddr);
	
		btnContinue.setOnClickListener(this);
		// The address text is made focusable and clickable so taps on it reach onClick.
		tvEmail.setFocusable(true);
		tvEmail.setClickable(true);
		tvEmail.setOnClickListener(this);
	}
	
	private String getEmail() {
		return edEmail.getText().toString();
	}
	
	private void forgetPsw() {
		if(!isValidInput())
			return;
		showLoadingDialog("forgetPswActivity", SearchDialog.class);
		MemberShipManager.getInstance().forgetPsw(getEmail(),
				new MemberShipManager.memberShipCallBack() {
					@Override
					public void timeOut() {
						dismissDialog("forgetPswActivity");
						String errorCode = "GB2411059";//请求超时
						errorCodeDo(errorCode);
					}
					@Override
					public void success(final Object object) {
						dismissDialog("forgetPswActivity");
						// The success view is changed inside runOnUiThread, so the callback may be
						// delivered on any thread.
						runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								findViewById(R.id.ll_sucess).setVisibility(View.VISIBLE);
							}
						});
					}
					
					@Override
					public void fail(Object object) {
						dismissDialog("forgetPswActivity");
						// The fail payload is cast to String, so any other type throws
						// ClassCastException here.
						String code = (String) object;
						errorCodeDo(code);
					}
					
					@Override
					public void cancel() {
						dismissDialog("forgetPswActivity");
						// A cancelled request is reported with a fixed error code through the same
						// errorCodeDo path as failures.
						String errorCode = "GB2411055";
						errorCodeDo(errorCode);
					}
				});
	}
	
	private boolean isValidInput() {
		
		// The empty check runs before the format check, so blank input shows the empty-field
		// message rather than the format error.
		if(DMPUtil.isEmpty(getEmail())) {
			showMemberShipNoTitleDialog(getResources().getString(R.string.memberShip_Email_EmptyError));
			return false;
		}
		if(!DMPUtil.isValidEmail(getEmail())) {
			showMemberShipNoTitleDialog(getResources().getString(R.string.memberShip_Email_FormatError));
			return false;
		}
		
		return true;
	}

	@Override
	public void onClick(View v) {
		// Both listeners registered in onCreate point here, and the view id decides whether to
		// submit the email or open the help mail.
		switch (v.getId()) {
		case R.id.btn_forgetPswAtyContinue:
			forgetPsw();
			break;
		case R.id.tv_forgetPswAtyEmailAddr:
			DMPUtil.sendEmailForHelp(this);
			break;
		default :
			break;
		}
	}
}
