/*
 * Upgrade step that migrates the stored Key_Definition display setting and extends the user_info
 * schema for cards. exec first rewrites the preference, then adds a parent_id column to tb_mygroup
 * and creates the tb_mygroup_card and tb_mygroup_card_share tables. The return value reflects only
 * the two CREATE TABLE statements.
 */
package com.minetia.dictionary.updateDB;

import android.content.Context;

import com.minetia.core.util.BaseUtils;
import com.minetia.dictionary.DicApplication;
import com.minetia.dictionary.PreferencesWrapper;
import com.minetia.dictionary.db.DBManager;

public class UpgrateToNewVersion250 implements UpgradeUtil.IUpgradFunction {

    String newVersion;
    private Context context;
    private DBManager dbManager;

    public UpgrateToNewVersion250(Context context,
                                  DBManager dbManager) {
        this.context = context;
        this.dbManager = dbManager;
    }

    @Override
    public boolean exec(UpgradeUtil upgradeUtil) {
        boolean upgradeSuccess;

        displayDetailDataUpdate();
        upgradeSuccess = dbDataUpdate();

        return upgradeSuccess;

    }

    /**
     * 兼容老的数据
     */
    private void displayDetailDataUpdate() {
        PreferencesWrapper displayOptionPrefWrapper = PreferencesWrapper.getInstanse(DicApplication.getContext());
        String allKey = displayOptionPrefWrapper.getPreferenceStringValue("Key_Definition");
        // A null or empty value leaves the preference untouched.
        if (!BaseUtils.isNullOrEmpty(allKey)) {
            String tranc = null, keyId = null;
            String[] key = allKey.split("#");
            // One split part covers a value without a #, or with only a trailing one. Example: 123
            // or 123# gives tranc 123 and an empty keyId.
            if (key.length == 1) {
                int index = allKey.indexOf("#");
                if (index == 0) {
                    tranc = "";
                    keyId = key[0];
                } else {
                    tranc = key[0];
                    keyId = "";
                }
            } else if (key.length == 2) {
                tranc = key[0];
                keyId = key[1];
            }
            // The checks look at the whole stored string, both sides of the #. Example: 123#ab has
            // neither 4 nor 5, so it is saved as 12345#ab.
            if (!allKey.contains("4")) {
                tranc = tranc + "4";
            }
            if (!allKey.contains("5")) {
                tranc = tranc + "5";
            }
            String value = tranc + "#" + keyId;
            displayOptionPrefWrapper.setPreferenceStringValue("Key_Definition", value);
        }
    }

    private boolean dbDataUpdate() {
        //分组表parent_id信息增加
        String addColumnSql = String.format("ALTER TABLE %s.tb_mygroup ADD parent_id text", "user_info");
        // The result of this ALTER is not kept, so it does not affect the return value.
        DBManager.getInstance().execSQL(addColumnSql);
        //卡片表新建
        String createTableUserCardSql = String.format("CREATE TABLE IF NOT EXISTS %s.tb_mygroup_card (sync_id text PRIMARY KEY, mygroup_type integer, title text," +
                "des text, updated_time double DEFAULT(0), created_time double DEFAULT(0), last_action double DEFAULT(0), " +
                "is_delete bool, is_finishsync bool)", "user_info");
        // IF NOT EXISTS lets this succeed when the table is already there.
        boolean createResultForCard = DBManager.getInstance().execSQL(createTableUserCardSql);
        //卡片共享表新建
        String createTableUserCardShareSql = String.format("CREATE TABLE IF NOT EXISTS %s.tb_mygroup_card_share (sync_id text PRIMARY KEY, title text, updated_time double DEFAULT(0)," +
                "created_time double DEFAULT(0), last_action double DEFAULT(0), is_delete bool," +
                "is_finishsync bool)", "user_info");
        boolean createResultForShareCard = DBManager.getInstance().execSQL(createTableUserCardShareSql);

        // Only the two CREATE TABLE results decide the step's success.
        return createResultForCard && createResultForShareCard;
    }
}
