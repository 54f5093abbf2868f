/*
 * Upgrade step that rebuilds the dictionary database and adds an amount column to
 * user_info.user_product. exec deletes dictionary.db, unpacks a fresh copy, reopens the DBManager
 * singleton and runs the ALTER inside a transaction that the finally block ends. It returns true
 * only when the unpack returns 1 and the ALTER succeeds. In that case a user with a nick name also
 * gets a product sync, whose success callback may record a pending coin amount.
 */
package com.minetia.dictionary.updateDB;

import android.content.Context;
import android.util.Log;

import com.minetia.core.util.LanguagePreferences;
import com.minetia.dictionary.DicApplication;
import com.minetia.dictionary.PreferencesWrapper;
import com.minetia.dictionary.db.DBManager;
import com.minetia.dictionary.db.IDAO;
import com.minetia.dictionary.memberShip.MemberShipManager;
import com.minetia.dictionary.util.FileUtil;
import com.minetia.dictionary.util.RateUtil;

import java.io.File;

public class UpgrateToNewVersion190 implements UpgradeUtil.IUpgradFunction {
    private String newVersion;
    private Context context;
    private DBManager dbManager;

    public UpgrateToNewVersion190(String newVersion, Context context,
                                  DBManager dbManager) {
        this.newVersion = newVersion;
        this.context = context;
        this.dbManager = dbManager;
    }

    @Override
    public boolean exec(UpgradeUtil upgradeUtil) {
        // This runs outside the try, so rating data is reset even when the rest of the upgrade
        // fails.
        RateUtil.reSetRateData(context);
        Log.i("UpgrateToNewVersion 1.9.0", newVersion);
        try {
            // 删除
            File dbFile = new File(
                    context.getFilesDir().getParent() + File.separator
                            + "databases" + File.separator + "dictionary.db");
            FileUtil.deleteFile(dbFile.getAbsolutePath());
            int unZipResult = FileUtil.initDatabaseFile(context);
            // The open database is closed and the instance fetched again, so the ALTER below uses
            // a manager obtained after the new file is in place.
            DBManager.closeDatabase();
            dbManager = DBManager.getInstance(context);
            dbManager.beginTransaction();
            String sql = String.format(
                    "alter table %s.%s add amount integer",
                    "user_info", "user_product");
            // Short-circuit: the ALTER is not attempted unless the unpack returned 1.
            if (unZipResult == 1 && dbManager.execSQL(sql)) {
                Log.v("UpgrateToNewVersion 1.9.0", "success");
                dbManager.setTransactionSuccessful();
                if (MemberShipManager.getInstance().getNickName() != null) {
                    final String TAG = "BaseActivity:";
                    Log.v("UpgrateToNewVersion 1.9.0", TAG + "用户已登录,向服务器请求最新的已购买产品信息");
                    MemberShipManager.getInstance().syncProduct(new MemberShipManager.memberShipCallBack() {
                        @Override
                        public void timeOut() {
                        }

                        @Override
                        public void success(Object result) {
                            PreferencesWrapper pf = PreferencesWrapper.getInstanse(DicApplication.getContext());

                            boolean hasCoins = pf.getPreferenceBooleanValue("pref_has_coins");
                            boolean adding = IDAO.getProductIsBuy("com.minetia.wccdictionary.coins");
                            // Example: if pref_has_coins is false and the coin product is not
                            // recorded as bought, the coin_txt_register amount is stored under
                            // not_adding_coins. If either is true, nothing is written.
                            if (!hasCoins && !adding) {
                                //未添加金币成功
                                pf.setPreferenceIntValue("not_adding_coins"
                                        , LanguagePreferences.getInstanse(DicApplication.getContext()).getPreferenceIntValue("coin_txt_register"));
                            }
                        }

                        @Override
                        public void fail(Object result) {
                        }

                        @Override
                        public void cancel() {
                        }
                    });
                }
                // The sync outcome does not change this result; its callbacks only touch
                // preferences.
                return true;
            } else {
                Log.v("UpgrateToNewVersion 1.9.0", "fail");
                return false;
            }
        } catch (Exception e) {
            Log.e("updateToV1.9.0", "delete file fail!!");
            e.printStackTrace();
            return false;
        } finally {
            // This runs on every path, including the exception path. The transaction is marked
            // successful only in the success branch above.
            dbManager.endTransaction();
        }
    }
}
