/*
 * Migrates user data into new tables on upgrade. Quick-list items become MyGroupMapping rows in
 * the "myquick_list" group and old history records become History rows, all inside one transaction
 * on a freshly reopened DBManager. Any part that reports failure throws, which skips
 * setTransactionSuccessful and returns false to UpgradeUtil, while finally still ends the
 * transaction. A logged-in user is logged in again after the migration.
 */
package com.minetia.dictionary.updateDB;

import android.content.Context;
import android.util.Log;

import com.minetia.dictionary.db.DBManager;
import com.minetia.dictionary.db.DataManageFactory;
import com.minetia.dictionary.db.IDAO;
import com.minetia.dictionary.memberShip.MemberShipManager;
import com.minetia.dictionary.model.table.History;
import com.minetia.dictionary.model.table.MyGroupMapping;
import com.minetia.dictionary.model.table.OldHistory;
import com.minetia.dictionary.model.table.QuickList;
import com.minetia.dictionary.util.RateUtil;

import java.util.ArrayList;

public class UpgrateToNewVersion160 implements UpgradeUtil.IUpgradFunction {
	 private String newVersion;
	 private Context context;
	 private DBManager dbManager;

	public UpgrateToNewVersion160( String version, Context context,
								   DBManager dbManager) {
		this.newVersion	 = version;
		this.context = context;
		this.dbManager = dbManager;
	}

	@Override
	public boolean exec(UpgradeUtil upgradeUtil) {

		RateUtil.reSetRateData(context);

		Log.i("UpgrateToNewVersion 1.6.0" , newVersion);
		try {
			DBManager.closeDatabase();
			// The database is closed and reopened first, so the transaction runs on a new handle.
			dbManager = DBManager.getInstance(context);
			dbManager.beginTransaction();
			boolean bhistory = insertHistory();
			boolean bquickList = insertQuickList();
			boolean bproduct = insertProduct();
			// A single failed part aborts the whole migration rather than committing partial data.
			if(!bhistory || !bproduct || !bquickList)
				throw new Exception("update database failed!");

			//用户已登录时重新执行登录
			if(MemberShipManager.getInstance().getUserInfo()!=null){
				DataManageFactory.getDataManageInstance(0).login();
			}
			dbManager.setTransactionSuccessful();
			Log.e("upgrateTONewVersion160","更新成功     ");
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}finally {
			dbManager.endTransaction();
		}
	}


	private boolean insertProduct() {
		Log.v("insertProduct",System.currentTimeMillis()+" ");
		return true;
	}

	private boolean insertQuickList(){
		Log.v("insertQuickList",""+System.currentTimeMillis());
		ArrayList<QuickList> quickList = IDAO.getQuickList(0,0);
		String groupID = "myquick_list";
		// A null or empty quick list is not an error and migrates nothing.
		if(quickList !=null && quickList.size() > 0 ){
			for(QuickList quickItem : quickList){
				MyGroupMapping groupMap = new MyGroupMapping();
				groupMap.setGroupID(groupID);
				groupMap.setTbType(quickItem.getTbType());
				groupMap.setTbWordId(quickItem.getTbWordId());
				// Both migrated kinds get lastAction 2; the first failed insert stops the loop and
				// fails the migration.
				groupMap.setLastAction(2);
				if(!IDAO.insertOrUpdateDBobj(groupMap))
					return false;
			}
		}
		Log.v("insertQuickList",""+System.currentTimeMillis());
		return true;
	}

	private boolean insertHistory(){
		Log.v("insertHistory",""+System.currentTimeMillis());
		ArrayList<OldHistory> oldHistories = DataManageFactory.getDataManageInstance(0).getOldHistory(null,1000);
		if(oldHistories !=null && oldHistories.size() > 0 ){
			for(OldHistory oldHistory : oldHistories){
				History history = new History();
				history.setSearchContent(oldHistory.getSearchContent());
				history.setLongSentence(oldHistory.isLongSentence());
				history.setUpdateTime(oldHistory.getUpdateTime());
				history.setCreateTime(oldHistory.getCreateTime());
				history.setDelete(oldHistory.isDelete());
				// finishsync is set to 0 rather than copied, while syncID, the times and the
				// delete state are carried over.
				history.setFinishsync(0);
				history.setLastAction(2);
				history.setSyncID(oldHistory.getSyncID());
				// A result of -1 from insertDBobj counts as failure.
				if (IDAO.insertDBobj(history) ==-1)
					return false;
			}
		}
		Log.v("insertHistory",""+System.currentTimeMillis());
		return true;
	}
}
