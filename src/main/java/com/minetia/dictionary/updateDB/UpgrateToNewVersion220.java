/*
 * Upgrade step that replaces dictionary.db and prefixes study sync ids with the signed-in user's
 * email. databaseUpgrade reads the user info from MemberShipManager before the unpack. After a
 * successful unpack it reopens the manager, starts a transaction and rewrites the sync_id columns
 * through is2_2_0Database. The transaction is committed only when the unpack succeeded. exec then
 * starts UpdateStenceService on either outcome.
 */
package com.minetia.dictionary.updateDB;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.minetia.common.platforms.GBUserInfo;
import com.minetia.dictionary.activity.activity.BaseActivity;
import com.minetia.dictionary.db.DBManager;
import com.minetia.dictionary.memberShip.MemberShipManager;
import com.minetia.dictionary.service.UpdateStenceService;
import com.minetia.dictionary.util.FileUtil;
import com.minetia.wcc.dictionary.R;

import java.io.File;

public class UpgrateToNewVersion220 implements UpgradeUtil.IUpgradFunction {

    String newVersion = "2.20";
    /**
     * Captured in databaseUpgrade before the database is replaced. It is read by is2_2_0Database;
     * null means no ids are rewritten.
     */
    GBUserInfo userInfo;
    private Context context;
    private DBManager dbManager;

    public UpgrateToNewVersion220(Context context,
                                  DBManager dbManager) {
        this.context = context;
        this.dbManager = dbManager;
    }

    @Override
    public boolean exec(UpgradeUtil upgradeUtil) {
        Log.i("UpgrateToNewVersion", newVersion);
        boolean upgradeSuccess;

        upgradeSuccess = databaseUpgrade();
        Intent intent = new Intent(context, UpdateStenceService.class);
        context.startService(intent);
        return upgradeSuccess;

    }

    private boolean databaseUpgrade() {
        boolean upgradeSuccess;
        userInfo = MemberShipManager.getInstance().getUserInfo();
        boolean unZipResult = UnZipNewDatabase();
        if (unZipResult) {
            DBManager.closeDatabase();
            dbManager = DBManager.getInstance(context);
            dbManager.beginTransaction();
            // Runs on the reopened handle, so the new database gets the prefixed sync ids. Its
            // return value is ignored: success here depends only on the unpack.
            is2_2_0Database();
            upgradeSuccess = true;
        } else {
            upgradeSuccess = false;
        }
        // This preference is written on both the success and the failure path.
        BaseActivity.pref.setPreferenceBooleanValue(
                "first_enter_version2.2.0_main", false);

        if (upgradeSuccess) {
            dbManager.setTransactionSuccessful();
        }
        dbManager.endTransaction();
        return upgradeSuccess;
    }

    public boolean UnZipNewDatabase() {
        Log.v("UnZipNewDatabase", "" + System.currentTimeMillis());
        boolean result = false;
        File dbFile = new File(
                context.getFilesDir().getParent() + File.separator + "databases"
                        + File.separator + "dictionary.db");
        // If this check is false, the old file is kept and the result stays false.
        if (FileUtil.getAvailableInternalMemorySize()) {
            if (dbFile.exists()) {
                dbFile.delete();
            }
            if (FileUtil.unZip(context, R.raw.dictionary, dbFile.getParent())) {
                result = true;
            }
        }

        Log.v("UnZipNewDatabase", "" + System.currentTimeMillis());
        return result;
    }

    public boolean is2_2_0Database() {
        // Without user info, both tables are left unchanged.
        if (userInfo != null) {
            // 转义单引号，防止拼接进SQL的邮箱破坏语句
            String email = String.valueOf(userInfo.getEmail()).replace("'", "''");
            DBManager.getInstance().execSQL(
                    "Update tb_learntarget set sync_id='" + email + "+'||sync_id");
            DBManager.getInstance().execSQL(
                    "Update tb_subcategory_word_studystatus_mapping set sync_id='" + email + "+'||sync_id");
        }

        return false;
    }
}
