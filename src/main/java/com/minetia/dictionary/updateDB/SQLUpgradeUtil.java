/*
 * Registers the database upgrade steps, each tagged with the version string that
 * UpgradeUtil.upgrade compares against the stored and installed versions; the constructor fills
 * the list after the superclass has created it.
 */
package com.minetia.dictionary.updateDB;

import android.content.Context;
import android.util.Pair;

import com.minetia.dictionary.db.DBManager;

public class SQLUpgradeUtil extends UpgradeUtil{
	private Context context;
	private DBManager dbManager;
	 
	public SQLUpgradeUtil(Context context) {
		super(context);
		this.context = context;
		dbManager  = DBManager.getInstance(context);
		
		InitUpdateFunctions();
	}

	@Override
	public void InitUpdateFunctions() {
		//注意：此处必需按照版本号从小到大依次添加
		mArrayFuncs.add(new Pair("2.4.1" , new UpgrateToNewVersion241(context, dbManager)));
		mArrayFuncs.add(new Pair("2.5.1" , new UpgrateToNewVersion250(context,  dbManager)));
		mArrayFuncs.add(new Pair("2.5.1" , new UpgrateToNewVersion251(context,  dbManager)));
	}


}
