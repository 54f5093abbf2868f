/*
 * Upgrade step that replaces the sentence database and tidies old files. exec sets the
 * first_enter_newversion1.9 flag, strips the .gif part from files in the new-gif folder and
 * empties the cache folders. It then deletes sentence.sqlite, unpacks the new_sentence resource
 * into the databases folder and closes the database. It returns true only when the unpack
 * succeeds; any exception gives false.
 */
package com.minetia.dictionary.updateDB;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import com.minetia.dictionary.Constant;
import com.minetia.dictionary.DicApplication;
import com.minetia.dictionary.PreferencesWrapper;
import com.minetia.dictionary.db.DBManager;
import com.minetia.dictionary.util.FileUtil;
import com.minetia.wcc.dictionary.R;

import java.io.File;

public class UpgrateToNewVersion191 implements UpgradeUtil.IUpgradFunction {

    private String newVersion;

    private Context context;
    private DBManager dbManager;

    public UpgrateToNewVersion191(String newVersion, Context context,
                                  DBManager dbManager) {
        this.newVersion = newVersion;
        this.context = context;
        this.dbManager = dbManager;
    }

    @Override
    public boolean exec(UpgradeUtil upgradeUtil) {
        Log.i("UpgrateToNewVersion 1.9.1", newVersion);
        try {
            // The flag is set before any file work, so it stays true even when the unpack later
            // fails.
            PreferencesWrapper.getInstanse(DicApplication.getContext()).setPreferenceBooleanValue(
                    "first_enter_newversion1.9", true);
            changeGIfFileName();//重命名gif包里的图
            deleteCacheFile();

            File dbFile = new File(
                    context.getFilesDir().getParent() + File.separator
                            + "databases" + File.separator + "sentence.sqlite");
            FileUtil.deleteFile(dbFile.getAbsolutePath());
            boolean unZipResult = FileUtil.unZip2(R.raw.new_sentence, context
                    .getFilesDir().getParent() + "/databases/");
            // The database is closed whatever the unpack result was. The manager is fetched again
            // only on success.
            DBManager.closeDatabase();
            Log.e("UpgrateToNewVersion 1.9.1", "reloadSentenceDB : " + unZipResult);
            if (unZipResult) {
                Log.e("UpgrateToNewVersion 1.9.1", "success");
                dbManager = DBManager.getInstance(context);
                return true;
            } else {
                Log.e("UpgrateToNewVersion 1.9.1", "fail");
                return false;
            }
        } catch (Exception e) {
            Log.e("updateToV1.9.1", "upgrade fail!!");
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 清除Cache文件夹
     */
    private void deleteCacheFile() {
        String status = Environment.getExternalStorageState();
        // The external cache is cleared only while external storage is mounted. The internal cache
        // below is cleared in either case.
        if (status.equals(Environment.MEDIA_MOUNTED)) {
            // 删除sd卡上的缓存
            FileUtil.deleteFolder(DicApplication.getContext().getExternalCacheDir());
        }

        // 删除手机储存的缓存
        FileUtil.deleteFolder(DicApplication.getContext().getCacheDir());
    }


    /**
     * 去掉.gif后缀名
     */
    protected void changeGIfFileName() {
        File dir = new File(Constant.PATH_NEW_GIF_FOLDER);
        // listFiles returns null when the folder is missing or unreadable, and then nothing is
        // renamed.
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                String fileName = file.getName();
                if (fileName.contains(".gif")) {
                    // The full path is split on every dot, and the part before the first dot
                    // becomes the new path. Example: a file at .../gif/wave.gif is renamed to
                    // .../gif/wave.
                    String[] sb = file.getAbsolutePath().split("\\.");
                    File newFile = new File(sb[0]);
                    // The boolean from renameTo is not checked, so a failed rename is silently
                    // skipped.
                    file.renameTo(newFile);
                }
            }
        }
        Log.e("UpgrateToNewVersion 1.9.1", "changeGIfFileName");
    }
}
