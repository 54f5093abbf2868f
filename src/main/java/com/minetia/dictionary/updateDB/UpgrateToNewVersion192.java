/*
 * Upgrade step that swaps in a fresh dictionary database. exec sets the first_enter_newversion1.9
 * flag, deletes dictionary.db, unpacks the dictionary resource into the databases folder and
 * closes the database. It returns true only when the unpack succeeds; any exception gives false.
 */
package com.minetia.dictionary.updateDB;

import android.content.Context;
import android.util.Log;

import com.minetia.dictionary.DicApplication;
import com.minetia.dictionary.PreferencesWrapper;
import com.minetia.dictionary.db.DBManager;
import com.minetia.dictionary.util.FileUtil;
import com.minetia.wcc.dictionary.R;

import java.io.File;

public class UpgrateToNewVersion192 implements UpgradeUtil.IUpgradFunction {

    private String newVersion;

    private Context context;
    private DBManager dbManager;

    public UpgrateToNewVersion192(String newVersion, Context context,
                                  DBManager dbManager) {
        this.newVersion = newVersion;
        this.context = context;
        this.dbManager = dbManager;
    }

    @Override
    public boolean exec(UpgradeUtil upgradeUtil) {
        Log.i("UpgrateToNewVersion 1.9.2", newVersion);
        try {
            // The flag is written first, so it is set even if the database swap fails.
            PreferencesWrapper.getInstanse(DicApplication.getContext()).setPreferenceBooleanValue(
                    "first_enter_newversion1.9", true);


            File dbFile = new File(
                    context.getFilesDir().getParent() + File.separator
                            + "databases" + File.separator + "dictionary.db");
            FileUtil.deleteFile(dbFile.getAbsolutePath());
            boolean unZipResult = FileUtil.unZip2(R.raw.dictionary, context
                    .getFilesDir().getParent() + File.separator + "databases");
            // Closing happens on both outcomes. Only a successful unpack fetches a new manager
            // into the field.
            DBManager.closeDatabase();
            Log.e("UpgrateToNewVersion 1.9.2", "reloadDB : " + unZipResult);
            if (unZipResult) {
                Log.e("UpgrateToNewVersion 1.9.2", "success");
                dbManager = DBManager.getInstance(context);
                return true;
            } else {
                Log.e("UpgrateToNewVersion 1.9.2", "fail");
                return false;
            }
        } catch (Exception e) {
            Log.e("updateToV1.9.2", "upgrade fail!!");
            e.printStackTrace();
            return false;
        }
    }
}
