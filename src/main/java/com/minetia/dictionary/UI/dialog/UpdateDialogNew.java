package com.minetia.dictionary.UI.dialog;

import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;

import com.minetia.core.util.LanguagePreferences;
import com.minetia.dictionary.DicApplication;
import com.minetia.wcc.dictionary.R;

/**
 * The update prompt that UpgradeAppService opens. It behaves as UpdateDialog (extras type, message
 * and newPackageName; type 0 forced with Update only, type 1 with Update and Later, any other type
 * with OK only) on the app's own layouts, whose title and buttons take the localized texts.
 */
public class UpdateDialogNew extends UpdateDialog {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LanguagePreferences lanPref = LanguagePreferences.getInstanse(DicApplication.getContext());
        int type = getIntent().getIntExtra(DIALOG_TYPE, 0);
        ((TextView) findViewById(R.id.tvDialogTitle)).setText(lanPref.getPreferenceStringValue("app_common_txt_newversionready"));
        Button btnOK = (Button) findViewById(getOkId());
        if (type == 0 || type == 1) {
            btnOK.setText(lanPref.getPreferenceStringValue("app_btn_update"));
        } else {
            btnOK.setText(lanPref.getPreferenceStringValue("app_btn_ok"));
        }
        if (type == 1) {
            ((Button) findViewById(getCancelId())).setText(lanPref.getPreferenceStringValue("app_btn_later"));
        }
    }
}
