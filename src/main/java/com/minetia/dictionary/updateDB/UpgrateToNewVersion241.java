/*
 * Upgrade step that, when the last new-gif file already exists on disk, writes preferences. It
 * sets downloadingNewGif to 66 and marks two settings dots as shown. exec returns true whether or
 * not the file exists.
 */
package com.minetia.dictionary.updateDB;

import android.content.Context;

import com.minetia.dictionary.Constant;
import com.minetia.dictionary.activity.activity.BaseActivity;
import com.minetia.dictionary.db.DBManager;

import java.io.File;

public class UpgrateToNewVersion241 implements UpgradeUtil.IUpgradFunction {

    String newVersion = "2.41";
    private Context context;
    private DBManager dbManager;

    public UpgrateToNewVersion241(Context context,
                                  DBManager dbManager) {
        this.context = context;
        this.dbManager = dbManager;
    }

    @Override
    public boolean exec(UpgradeUtil upgradeUtil) {

        File file = new File(Constant.PATH_NEW_GIF_LAST_FILE);
        // Without that file, no preference is touched.
        if (file.exists()) {
            BaseActivity.pref.setPreferenceIntValue(
                    "downloadingNewGif", 66);
            BaseActivity.pref.setPreferenceBooleanValue(
                    "PREF_SETTING_STOREAGE_DOT_HAS_SHOW", true);
            BaseActivity.pref.setPreferenceBooleanValue(
                    "PREF_Me_APPSETTING_DOT_HAS_SHOW", true);
        }
        return true;
    }
}
