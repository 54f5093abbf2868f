/*
 * Collects a user name, email and password, checks them locally, and then registers the account
 * through MemberShipManager while a loading dialog is shown. onClick sends the create button to
 * createAcc, which runs isValidInput before register. Every register callback dismisses the dialog
 * using the same tag. On success the activity subscribes the email, logs in the local database,
 * starts a sync when user info exists, and finishes with RESULT_OK. Timeouts, failures and cancels
 * go to errorCodeDo instead.
 */
package com.minetia.dictionary.activity.activity;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.minetia.dictionary.UI.dialog.SearchDialog;
import com.minetia.dictionary.datasync.impl.DoSyncManagerImpl;
import com.minetia.dictionary.memberShip.MemberShipManager;
import com.minetia.dictionary.util.DMPUtil;
import com.minetia.dictionary.util.MailchimpUtil;
import com.minetia.dictionary.util.http.DicHttp;
import com.minetia.wcc.dictionary.R;

public class RegisterAcitivity extends BaseActivity implements View.OnClickListener {
    private EditText edName, edPsw, edEmail;
    private CheckBox cbSend;
    private Button btnCreateAcc;
    TextView tv_signup;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        edName = (EditText) findViewById(R.id.editText_signUpAtyName);
        edPsw = (EditText) findViewById(R.id.editText_signUpAtyPsw);
        edEmail = (EditText) findViewById(R.id.editText_signUpAtyEmail);
        cbSend = (CheckBox) findViewById(R.id.cb_signUpAty);

        btnCreateAcc = (Button) findViewById(R.id.btn_signUpAtyCreateAcc);
        btnCreateAcc.setOnClickListener(this);

        tv_signup = (TextView) findViewById(R.id.tv_signup);
        tv_signup.setOnClickListener(this);

        edName.setTypeface(Typeface.SANS_SERIF);
        edEmail.setTypeface(Typeface.SANS_SERIF);
        edPsw.setTypeface(Typeface.SANS_SERIF);

    }

    private void createAcc() {
        if (!isValidInput()) {
            return;
        }
        register();
    }

    /**
     * Each getter trims on every read, so leading and trailing spaces never reach validation or
     * the register call, and this includes the password.
     */
    private String getName() {
        return edName.getText().toString().trim();
    }

    private String getPsw() {
        return edPsw.getText().toString().trim();
    }

    private String getEmail() {
        return edEmail.getText().toString().trim();
    }

    private boolean isUserWantSendTips() {
        return cbSend.isChecked();
    }

    /**
     * Checks run in a fixed order and stop at the first failure, showing only that failure's
     * message. For example, a valid name with an empty email reports the email format error, and
     * the password is never checked.
     */
    private boolean isValidInput() {

        if (!DMPUtil.isValidUserName(getName())) {
            showMemberShipNoTitleDialog(getResources().getString(R.string.memberShip_Name_FormatError));
            return false;
        }

        if (DMPUtil.isEmpty(getName())) {
            showMemberShipNoTitleDialog(getResources().getString(R.string.memberShip_Name_LengthError));
            return false;
        }

        if (DMPUtil.isEmpty(getEmail()) || !(DMPUtil.isValidEmail(getEmail()))) {
            showMemberShipNoTitleDialog(getResources().getString(R.string.memberShip_Email_FormatError));
            return false;
        }

        if (!DMPUtil.isValidPswLength(getPsw())) {
            showMemberShipNoTitleDialog(getResources().getString(R.string.memberShip_Psw_LengthError));
            return false;
        }

        return true;
    }

    private void register() {

        // The same tag dismisses the loading dialog in every callback, so this string and the
        // dismiss calls must stay identical.
        String signUpDialog = "signUpDialog";
        Class<SearchDialog> searchDialog = SearchDialog.class;
        showLoadingDialog(signUpDialog, searchDialog);

        MemberShipManager.getInstance().register(getName(), getPsw(), getEmail(), null, new MemberShipManager.memberShipCallBack() {
            @Override
            public void timeOut() {
                dismissDialog(signUpDialog);
                errorCodeDo("GB2411059");
            }

            @Override
            public void success(Object data) {

                // Work that touches views, preferences and finish() is posted to the UI thread
                // here, while the other callbacks call dismissDialog directly.
                RegisterAcitivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissDialog(signUpDialog);
                        // The email is always subscribed to the "wccmember" list. Checking the box
                        // also subscribes it to "corner" first.
                        if(cbSend.isChecked()){
                            MailchimpUtil.subscribe(getEmail(),"corner");
                            MailchimpUtil.subscribe(getEmail(),"wccmember");
                        }else{
                            MailchimpUtil.subscribe(getEmail(),"wccmember");
                        }

                        DicHttp.uploadSettingInfo(null);
                        DMPUtil.getDBManager().login();

                        if (MemberShipManager.getInstance().getUserInfo() != null) {


                            // Sync runs only when the manager holds user info after registration.
                            // With none, the screen still sets the flag and closes with RESULT_OK.
                            DoSyncManagerImpl.getInstance().doSyncByTime(null);
                        }
                        pref.setPreferenceBooleanValue("login_first_time", true);
                        setResult(RESULT_OK);
                        finish();
                    }
                });

            }

            @Override
            public void fail(Object error) {
                dismissDialog(signUpDialog);
                // The error payload is cast to a String code, so the manager must report failures
                // as strings.
                String errorCode = (String) error;
                errorCodeDo(errorCode);
            }

            @Override
            public void cancel() {
                dismissDialog(signUpDialog);
                errorCodeDo("GB2411055");
            }
        });
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.btn_signUpAtyCreateAcc:
                createAcc();
                break;
            case R.id.tv_signup:
                // The label passes taps on to the checkbox, so tapping it flips cbSend just as a
                // direct tap would.
                cbSend.performClick();
                break;

        }
    }
}
