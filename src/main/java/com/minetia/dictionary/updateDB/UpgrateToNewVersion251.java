/*
 * Performs the 2.5.1 upgrade step by replacing the on-device dictionary database with the copy
 * zipped in the app's raw resources. exec is the UpgradeUtil entry point; it only runs that unzip
 * and passes back its success flag.
 */
package com.minetia.dictionary.updateDB;

import android.content.Context;

import com.minetia.dictionary.db.DBManager;
import com.minetia.dictionary.util.FileUtil;
import com.minetia.wcc.dictionary.R;

import java.io.File;

public class UpgrateToNewVersion251 implements UpgradeUtil.IUpgradFunction{
    String newVersion;
    private Context context;
    private DBManager dbManager;

    public UpgrateToNewVersion251(Context context, DBManager dbManager){
        this.context = context;
        this.dbManager = dbManager;
    }

    @Override
    public boolean exec(UpgradeUtil upgradeUtil) {
        return UnZipNewDatabase();
    }

    public boolean UnZipNewDatabase(){

        // Targets <app data dir>/databases/dictionary.db, because the parent of getFilesDir is the
        // app's data directory. The zip is extracted into that databases folder, and false is
        // returned when the free-space check or the unzip fails.
        File dbFile = new File(context.getFilesDir().getParent() + File.separator
                + "databases" + File.separator + "dictionary.db");
        String extractPath = dbFile.getParent();

        //检查手机是否有足够的存储空间
        if (FileUtil.getAvailableInternalMemorySize()) {
            if(dbFile.exists()){
                dbFile.delete();
            }
            boolean unzipped = FileUtil.unZip(context, R.raw.dictionary, extractPath);
            if (unzipped) {
                DBManager.closeDatabase();
                return true;
            }
        }

        return false;
    }

}
