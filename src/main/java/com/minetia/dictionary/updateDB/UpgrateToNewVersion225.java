/*
 * Upgrade step that deletes dictionary.db and unpacks the bundled dictionary archive in its place,
 * closing the database only after a successful unpack. Success depends only on the space check and
 * the unpack.
 */
package com.minetia.dictionary.updateDB;

import android.content.Context;

import com.minetia.dictionary.db.DBManager;
import com.minetia.dictionary.util.FileUtil;
import com.minetia.wcc.dictionary.R;

import java.io.File;

public class UpgrateToNewVersion225 implements UpgradeUtil.IUpgradFunction {

    String newVersion = "2.24";
    private Context context;
    private DBManager dbManager;

    public UpgrateToNewVersion225(Context context,
                                  DBManager dbManager) {
        this.context = context;
        this.dbManager = dbManager;
    }

    @Override
    public boolean exec(UpgradeUtil upgradeUtil) {
        return UnZipNewDatabase();
    }

    public boolean UnZipNewDatabase() {
        boolean result = false;
        File dbFile = new File(
                context.getFilesDir().getParent() + File.separator + "databases"
                        + File.separator + "dictionary.db");
        // When this check fails, the old file is left in place and the step returns false.
        if (FileUtil.getAvailableInternalMemorySize()) {
            if (dbFile.exists()) {
                dbFile.delete();
            }
            if (FileUtil.unZip(context, R.raw.dictionary, dbFile.getParent())) {
                // The database is closed but not reopened here, so the next caller that needs it
                // must obtain the instance again.
                DBManager.closeDatabase();
                result = true;
            }
        }
        return result;
    }

}
