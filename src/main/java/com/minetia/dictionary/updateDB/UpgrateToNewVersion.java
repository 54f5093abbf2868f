/*
 * Replaces the dictionary database with the bundled copy while keeping user products. exec backs
 * up history, quick list and product rows in memory and extracts a fresh dictionary.db. It then
 * reopens DBManager so later calls use the new file and writes the saved products back inside one
 * transaction. Finally it starts UpdateStenceService whatever the outcome. The backups are held in
 * fields between the read and write phases, so databaseUpgrade must read them before extraction
 * deletes the old file.
 */
package com.minetia.dictionary.updateDB;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.minetia.dictionary.db.DBManager;
import com.minetia.dictionary.db.DataManageFactory;
import com.minetia.dictionary.db.IDAO;
import com.minetia.dictionary.model.table.History;
import com.minetia.dictionary.model.table.Product;
import com.minetia.dictionary.model.table.QuickList;
import com.minetia.dictionary.service.UpdateStenceService;
import com.minetia.dictionary.util.FileUtil;
import com.minetia.wcc.dictionary.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * <p> Description: 版本更新后，解压新的数据库并写回原有的产品数据 </p>
 *
 */
public class UpgrateToNewVersion implements UpgradeUtil.IUpgradFunction {
	String newVersion;
	private Context context;
	private DBManager dbManager;
	/**
	 * Snapshot of the products taken from the old database, merged with the new one after
	 * extraction.
	 */
	private ArrayList<Product> productList;
	private ArrayList<QuickList> quickList;
	private ArrayList<History> historyList;

	public UpgrateToNewVersion(String newVersion, Context context, DBManager dbManager) {
		this.newVersion = newVersion;
		this.context = context;
		this.dbManager = dbManager;
	}

	public boolean exec(UpgradeUtil super_class  )
	{
		Log.i("UpgrateToNewVersion" , newVersion );
		boolean flag = databaseUpgrade();

		Intent upService = new Intent(context,UpdateStenceService.class);
		context.startService(upService);

		return flag;
	}

	/**
	 * <p>
	 * Title: databaseUpgrade
	 * </p>
	 * <p>
	 * Description:数据库热更新
	 * 思路：先读取历史记录、快速列表和产品数据备份到内存中，
	 * 然后解压新的dictionary.db，再将备份的产品数据补全后写入新数据库
	 * </p>
	 */
	private boolean databaseUpgrade() {
		boolean isSuccess = false;
		getHistory();
		getQuickList();
		productList = IDAO.getAllProduct();
		// A null result is treated as an empty list, so the write-back loop simply does nothing.
		if(productList == null ){
			productList = new ArrayList<Product>();
		}
		if (UnZipNewDatabase()) {// 将新的数据库文件解压
			// The open handle still refers to the deleted file, so it is closed and a fresh
			// instance is obtained before writing.
			DBManager.closeDatabase();
			dbManager = DBManager.getInstance(context);
			dbManager.beginTransaction();
			boolean b1 = insertHistory();
			boolean b2 = instertQuickList();
			for(int i=0;i<productList.size();i++){
				// The new database's row for the same id supplies category and content while the
				// other saved fields keep the user's values; ids absent from the new file are
				// written back as saved.
				Product pInfo = IDAO.getProduct(productList.get(i).getId());
				if(pInfo != null){
					productList.get(i).setCategory_id(pInfo.getCategory_id());
					productList.get(i).setContent(pInfo.getContent());
				}

				IDAO.insertOrUpdateDBobj(productList.get(i));
				Log.e("productList" , productList.get(i).toString() );
			}
			if (b1 && b2 ) {
				isSuccess = true;
			}

		}
		// Only a full success commits; otherwise the transaction is ended without being marked
		// successful.
		if (isSuccess) {
			dbManager.setTransactionSuccessful();
		}
		dbManager.endTransaction();
		return isSuccess;
	}

	public  boolean UnZipNewDatabase() {

		Log.v("UnZipNewDatabase",""+System.currentTimeMillis());
		boolean b = false;
		File newDb = new File(context.getFilesDir().getParent() + File.separator
				+ "databases" + File.separator + "dictionary.db");
		// Nothing is deleted or extracted unless the internal-memory check passes, so on low space
		// the old database stays in place and false is returned.
		if (FileUtil.getAvailableInternalMemorySize()) {
			if (newDb.exists()) {
				newDb.delete();
			}
			if(FileUtil.unZip(context, R.raw.dictionary,newDb.getParent()))
				b =true;
		}
		Log.v("UnZipNewDatabase",""+System.currentTimeMillis());
		return b ;
	}
	public ArrayList<History> getHistory(){
		Log.v("getHistory",""+System.currentTimeMillis());
		historyList = DataManageFactory.getDataManageInstance(0).getHistory(0);
		Log.v("getHistory",""+System.currentTimeMillis());
		return historyList;
	}
	public boolean insertHistory(){
		Log.v("insertHistory",""+System.currentTimeMillis());
		ArrayList<History> history = historyList;
		Log.v("insertHistory",""+System.currentTimeMillis());
		return true;
	}
	public ArrayList<QuickList> getQuickList(){
		Log.v("getQuickList",""+System.currentTimeMillis());
		quickList = DataManageFactory.getDataManageInstance(0).getQuickList(null,0);
		Log.v("getQuickList",""+System.currentTimeMillis());
		return quickList;
	}
	public boolean instertQuickList(){
		Log.v("instertQuickList",""+System.currentTimeMillis());
		ArrayList<QuickList> quickItems = quickList;
		Log.v("instertQuickList",""+System.currentTimeMillis());
		return true;
	}

	/**
	 * <p>
	 * Title: getNowDate
	 * </p>
	 * <p>
	 * Description: 获取系统时间
	 * </p>
	 * 
	 * @param format
	 *            格式
	 * @return 系统时间
	 */
	public static String getNowDate(String format) {
		SimpleDateFormat sdf = new SimpleDateFormat(format);
		Date curDate = new Date(System.currentTimeMillis());
		String date = sdf.format(curDate);
		return date;
	}

}
