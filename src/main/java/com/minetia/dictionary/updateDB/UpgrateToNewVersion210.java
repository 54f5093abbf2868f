/*
 * Upgrade step that carries user data across a full replacement of both database files.
 * databaseUpgrade first reads history, groups, old group mappings and owned products into the list
 * fields, then deletes and unpacks dictionary.db and user_info.db. After reopening the manager it
 * re-inserts every list inside one transaction. That order matters: the lists must be read before
 * UnZipNewDatabase deletes the files they come from. The transaction is committed, and two study
 * columns are added to the mapping table, only when the unpack and all four inserts succeed. exec
 * starts UpdateStenceService after the upgrade whether or not it succeeded.
 */
package com.minetia.dictionary.updateDB;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.minetia.dictionary.activity.activity.BaseActivity;
import com.minetia.dictionary.db.DBManager;
import com.minetia.dictionary.db.DataManageFactory;
import com.minetia.dictionary.db.IDAO;
import com.minetia.dictionary.model.table.History;
import com.minetia.dictionary.model.table.MyGroup;
import com.minetia.dictionary.model.table.MyGroupMapping_Old;
import com.minetia.dictionary.model.table.ProductUserinfoTb;
import com.minetia.dictionary.service.UpdateStenceService;
import com.minetia.dictionary.util.FileUtil;
import com.minetia.wcc.dictionary.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class UpgrateToNewVersion210 implements UpgradeUtil.IUpgradFunction {

    /**
     * This value is only used as the log message in exec.
     */
    String newVersion = "2.10";
    private Context context;
    private DBManager dbManager;

    /**
     * Filled from the old database before the files are replaced, and read by the insert methods
     * afterwards. A null list counts as nothing to insert and yields true.
     */
    private ArrayList<History> historyList;
    private ArrayList<MyGroup> mygroupList;
    private ArrayList<MyGroupMapping_Old> mygroupmappingList;
    private ArrayList<ProductUserinfoTb> myproductList;

    public UpgrateToNewVersion210(Context context,
                                  DBManager dbManager) {
        this.context = context;
        this.dbManager = dbManager;
    }

    /**
     * 方法功能：获得系统当前时间
     * 使用说明：参数dateformat代表表示日期的格式
     */
    public static String getNowDate(String dateformat) {

        // The pattern uses SimpleDateFormat letters in the default locale; an invalid pattern
        // makes the constructor throw IllegalArgumentException.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(dateformat);
        String date = simpleDateFormat
                .format(new Date(System.currentTimeMillis()));
        return date;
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
        // Captured into historyList here rather than later, because the unpack below deletes the
        // source file.
        getHistory();
        mygroupList = IDAO.getAllGroup();
        mygroupmappingList = IDAO.getAllMyGroupMappings_old();
        myproductList = IDAO.getAllOwnedProduct();
        boolean unZipResult = UnZipNewDatabase();
        if (unZipResult) {
            DBManager.closeDatabase();
            dbManager = DBManager.getInstance(context);
            dbManager.beginTransaction();
            // Each insert is assigned separately, so all four run even if an earlier one fails.
            // Groups are inserted before products and mappings.
            boolean historyResult = insertHistory();
            boolean groupResult = instertMyGroupList();
            boolean productResult = insertMyProductList();
            boolean mappingResult = instertMyGroupMappingList();

            if (historyResult && groupResult && mappingResult && productResult) {
                upgradeSuccess = true;
                // The columns are added only on full success. The method's false return value is
                // not used.
                is2_0_1Database();
            } else {
                upgradeSuccess = false;
            }
        } else {
            upgradeSuccess = false;
        }
        // This preference is written on both the success and the failure path.
        BaseActivity.pref.setPreferenceBooleanValue(
                "first_enter_version2.2.0_main", false);

        // Only a fully successful run marks the transaction for commit before it is ended.
        if (upgradeSuccess) {
            dbManager.setTransactionSuccessful();
        }
        dbManager.endTransaction();
        return upgradeSuccess;
    }

    public ArrayList<History> getHistory() {
        Log.v("getHistory", "" + System.currentTimeMillis());
        historyList = DataManageFactory.getDataManageInstance(0).getHistory(0);
        Log.v("getHistory", "" + System.currentTimeMillis());
        return historyList;
    }

    public boolean insertHistory() {
        Log.v("insertHistory", "" + System.currentTimeMillis());
        boolean result = true;
        if (historyList != null) {
            for (int j = 0; j < historyList.size(); j++) {
                History history = historyList.get(j);
                // An insert result of -1 counts as failure and stops the loop at that row. Rows
                // already inserted stay in the uncommitted transaction.
                if (DBManager.getInstance().insert(history.getType(),
                        history.getValues()) == -1) {
                    result = false;
                    break;
                }
            }

        }
        Log.v("insertHistory", "" + System.currentTimeMillis());
        return result;
    }

    public boolean UnZipNewDatabase() {
        Log.v("UnZipNewDatabase", "" + System.currentTimeMillis());
        boolean result = false;
        File dbFile = new File(
                context.getFilesDir().getParent() + File.separator + "databases"
                        + File.separator + "dictionary.db");
        File dbFile2 = new File(
                context.getFilesDir().getParent() + File.separator + "databases"
                        + File.separator + "user_info.db");
        // When this check is false, no file is deleted and the method returns false.
        if (FileUtil.getAvailableInternalMemorySize()) {
            if (dbFile.exists()) {
                // The results of delete are not checked. The unpack that follows decides the
                // result.
                dbFile.delete();
            }
            if (dbFile2.exists()) {
                dbFile2.delete();
            }
            result = FileUtil.unZip(context, R.raw.dictionary,
                    dbFile.getParent());
            // The result is true only when both the dictionary and user_info archives unpack.
            if (!FileUtil.unZip(context, R.raw.user_info, dbFile.getParent())){
                result = false;
            }
        }

        Log.v("UnZipNewDatabase", "" + System.currentTimeMillis());
        return result;
    }

    public boolean is2_0_1Database() {
        // The execSQL results are not checked, so a failed ALTER does not change the outcome.
        DBManager.getInstance().execSQL(
                "ALTER TABLE tb_mygroup_word_mapping ADD study_status " +
                        "INTEGER DEFAULT (0)");
        DBManager.getInstance().execSQL(
                "ALTER TABLE tb_mygroup_word_mapping ADD studymodified_time " +
                        "LONG DEFAULT (0)");
        return false;
    }

    public boolean instertMyGroupMappingList() {
        // Unlike the other insert methods, this one returns at the first failed row instead of
        // breaking. The result is the same.
        if (mygroupmappingList != null) {
            for (int j = 0; j < mygroupmappingList.size(); j++) {
                MyGroupMapping_Old mygroupmapping = mygroupmappingList.get(j);
                if (DBManager.getInstance().insert(mygroupmapping.getType(),
                        mygroupmapping.getValues()) == -1) {
                    return false;
                }
            }

        }
        return true;
    }

    public boolean instertMyGroupList() {
        Log.v("instertMyGroupList", "" + System.currentTimeMillis());
        boolean result = true;
        if (mygroupList != null) {
            for (int j = 0; j < mygroupList.size(); j++) {
                MyGroup mygroup = mygroupList.get(j);
                if (DBManager.getInstance().insert(mygroup.getType(),
                        mygroup.getValues()) == -1) {
                    result = false;
                    break;
                }
            }

        }
        Log.v("instertMyGroupList", "" + System.currentTimeMillis());
        return result;
    }

    public boolean insertMyProductList() {
        Log.v("insertMyProductList", "" + System.currentTimeMillis());
        boolean result = true;
        if (myproductList != null) {
            for (int j = 0; j < myproductList.size(); j++) {
                ProductUserinfoTb mygroup = myproductList.get(j);
                if (DBManager.getInstance().insert(mygroup.getType(),
                        mygroup.getValues()) == -1) {
                    result = false;
                    break;
                }
            }

        }
        Log.v("insertMyProductList", "" + System.currentTimeMillis());
        return result;
    }
}
