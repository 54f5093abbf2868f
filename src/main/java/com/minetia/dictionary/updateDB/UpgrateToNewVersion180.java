/*
 * Rebuilds the dictionary database on upgrade: it resets the rating data, deletes the existing
 * dictionary.db and recreates it with FileUtil.initDatabaseFile.
 */
package com.minetia.dictionary.updateDB;

import android.content.Context;
import android.util.Log;

import com.minetia.dictionary.db.DBManager;
import com.minetia.dictionary.util.FileUtil;
import com.minetia.dictionary.util.RateUtil;

import java.io.File;

public class UpgrateToNewVersion180 implements UpgradeUtil.IUpgradFunction {
	private String newVersion;
	private Context context;
	private DBManager dbManager;

	public UpgrateToNewVersion180(String newVersion, Context context, DBManager dbManager) {
		this.newVersion = newVersion;
		this.context = context;
		this.dbManager = dbManager;
	}
	@Override
	public boolean exec(UpgradeUtil upgradeUtil) {

		RateUtil.reSetRateData(context);

		Log.i("UpgrateToNewVersion 1.8.0" , newVersion);
		try {
			FileUtil.deleteFile(context.getFilesDir().getParent() + File.separator
					+ "databases" + File.separator + "dictionary.db");
		    int ret = FileUtil.initDatabaseFile(context);
			// Only result 1 counts as success here, whereas StartThread.onCreate also accepts 0;
			// any other code or an exception returns false, so UpgradeUtil keeps the stored
			// version.
			if(ret==1){
				Log.v("UpgrateToNewVersion 1.8.0","success");
				return true;
			}
			Log.v("UpgrateToNewVersion 1.8.0","fail");
			return false;
		} catch (Exception e) {
			Log.e("updateToV1.8.0","delete file fail!!");
			e.printStackTrace();
			return false;
		}
	}
}
