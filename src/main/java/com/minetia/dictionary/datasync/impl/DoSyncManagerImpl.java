/*
 * Uploads the user's unsynced rows from seven tables of the attached user_info database to a sync
 * web service, then writes the server's reply back into those tables. A public doSyncByTime call
 * moves the work onto a worker thread, backs up the database file, builds a checksummed JSON
 * package from rows whose is_finishsync is '0', and posts it. The response listener writes the
 * server's inserts and deletes inside one transaction, renumbers the is_finishsync flags and
 * stores the server's last sync time for the next request. If writing the reply fails, the
 * transaction ends without being marked successful and the backed-up file is copied back. Progress
 * is published through the shared syncing_status preference, which syncStatus reads.
 */
package com.minetia.dictionary.datasync.impl;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.flurry.android.FlurryAgent;
import com.minetia.core.http.HttpListener;
import com.minetia.core.http.HttpRequest;
import com.minetia.core.http.RequestBean;
import com.minetia.core.util.VersionUtil;
import com.minetia.dictionary.DicApplication;
import com.minetia.dictionary.PreferencesWrapper;
import com.minetia.dictionary.datasync.inf.AfterSyncCallBack;
import com.minetia.dictionary.datasync.inf.DoSyncManager;
import com.minetia.dictionary.db.DBManager;
import com.minetia.dictionary.db.IDAO;
import com.minetia.dictionary.memberShip.MemberShipManager;
import com.minetia.dictionary.model.CalendarRecordBean;
import com.minetia.dictionary.model.ClientDataPackageBean;
import com.minetia.dictionary.model.DBObjectBean;
import com.minetia.dictionary.model.DataBaseCodeBean;
import com.minetia.dictionary.model.HistoryBean;
import com.minetia.dictionary.model.KeyValueBean;
import com.minetia.dictionary.model.LearntargetBean;
import com.minetia.dictionary.model.MyGroupBean;
import com.minetia.dictionary.model.MyGroupCardBean;
import com.minetia.dictionary.model.MyGroupMappingBean;
import com.minetia.dictionary.model.OperateCodeBean;
import com.minetia.dictionary.model.ServerDataPackageBean;
import com.minetia.dictionary.model.ServerDataPackageBeanRoot;
import com.minetia.dictionary.model.SubcategoryWordStudystatusMappingBean;
import com.minetia.dictionary.model.TableCodeBean;
import com.minetia.dictionary.util.DMPUtil;
import com.minetia.dictionary.util.FileUtil;
import com.minetia.dictionary.util.JackSonJson2;
import com.minetia.dictionary.util.MD5;
import com.minetia.dictionary.util.ThreadUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

/**
 * Kept as a static singleton; each sync passes its data through method arguments, so the state
 * shared between calls lives only in the preference store and the user_info database.
 */
public class DoSyncManagerImpl implements DoSyncManager {
	/**
	 * Schema name under which the user database is attached; every query prefixes its table with
	 * it, and it also names the .db file that is backed up and restored.
	 */
	private static final String DBNAME_USER_INFO = "user_info";
	/**
	 * Added to every uploaded row with the user name as its value, and stripped again from rows
	 * the server sends back before they are written.
	 */
	private static final String COLUMN_USER_ID = "user_id";

	/**
	 * Operation names used in both the upload package and the server reply; reply names are
	 * compared ignoring case, and any name other than delete is applied as an insert-or-update.
	 */
	private static final String OPERATE_DELETE = "delete";
	private static final String OPERATE_INSERT = "insert";

	private static final String DATASYNC_APPNAME = "dictionary";
	private static final String DATASYNC_DBNAME = "wccdictionary";
	private static final String DATASYNC_CLIENT = "android";
	// v2
	private static final String DATASYNC_DEFAULT_URL_PREFIX = "http://dictionary.example/datasync";
	/**
	 * Appended to the sync URL read from preferences to form the POST endpoint.
	 */
	private static final String DATASYNC_URL_V2_SUFFIX = "/datasync/services/rest_v2/syncWebService/sendData.json";
	private static final String COLUMN_SYNC_ID = "sync_id";
	private static final String COLUMN_IS_DELETE = "is_delete";
	/**
	 * Table names accepted from a server reply; because the name is concatenated into SQL, only
	 * these seven can reach a statement and any other reply table is skipped.
	 */
	private static final Set<String> SYNC_TABLES = Collections
			.unmodifiableSet(new HashSet<String>(Arrays.asList(
					"tb_history", "tb_mygroup_card", "tb_mygroup",
					"tb_mygroup_word_mapping", "tb_learntarget",
					"tb_subcategory_word_studystatus_mapping",
					"tb_calendar_record")));
	/**
	 * Created on the first getInstance call and reused afterwards.
	 */
	private static DoSyncManager doSyncManager;
	/**
	 * Preference store shared by all calls; it holds syncing_status, last_sync_time and the sync
	 * URL.
	 */
	private static PreferencesWrapper pref;

	private DoSyncManagerImpl() {
	}

	/**
	 * Checks the instance and the preference store separately, so pref is filled even when the
	 * instance already exists; every method that reads pref relies on getInstance having run
	 * first.
	 */
	public static DoSyncManager getInstance() {
		if (doSyncManager == null) {
			doSyncManager = new DoSyncManagerImpl();
		}
		if (pref == null) {
			pref = PreferencesWrapper.getInstanse(DicApplication.getContext());
		}
		return doSyncManager;
	}

	/**
	 * Returns the status written during a sync: 1 while connecting, 2 while writing the reply, and
	 * 0 once the worker's run ends, whether it succeeded or failed.
	 */
	@Override
	public int syncStatus() {
		return pref.getPreferenceIntValue("syncing_status");
	}

	/**
	 * Removes the backup made by backupDBFile once sendContentToServer has returned without
	 * throwing.
	 */
	private void delBuckupDBFile() {
		String newDbPath;
		newDbPath = DicApplication.getContext().getApplicationContext()
				.getFilesDir().getParent()
				+ File.separator
				+ "databases"
				+ File.separator
				+ "user_info_backup.db";
		Log.i("SYNC", "Del Backup db file:" + newDbPath);
		FileUtil.deleteFile(newDbPath);
	}

	/**
	 * Restores the pre-sync database after a failed reply write by copying the backup over the
	 * live user_info.db.
	 */
	private void rollBackDBFile() {
		Context context = DicApplication.getContext().getApplicationContext();
		DBManager.getInstance(context);
		// The copy happens while the user database is detached, and the attach that follows opens
		// the restored file.
		DBManager.detachUserInfoDB();
		// copyFile takes a target folder and keeps the source name, so backupDBFile left the copy
		// at user_info_backup.db/user_info.db.
		FileUtil.copyFile(
				context.getFilesDir().getParent() + File.separator
						+ "databases" + File.separator + DBNAME_USER_INFO
						+ "_backup.db" + File.separator + DBNAME_USER_INFO + ".db",
				context.getFilesDir().getParent() + File.separator
						+ "databases");
		DBManager.attachUserInfoDB();
	}

	/**
	 * Copies user_info.db into the user_info_backup.db folder for rollBackDBFile; it runs before
	 * the package is built, so the backup holds the state that was uploaded.
	 */
	private void backupDBFile() {
		Context context = DicApplication.getContext().getApplicationContext();
		FileUtil.copyFile(
				context.getFilesDir().getParent() + File.separator
						+ "databases" + File.separator + DBNAME_USER_INFO
						+ ".db",
				context.getFilesDir().getParent() + File.separator
						+ "databases" + File.separator + DBNAME_USER_INFO
						+ "_backup.db");
	}

	/**
	 * Returns at once; the whole sync runs on a ThreadUtil worker and reports through
	 * afterSyncCallBack.
	 */
	@Override
	// 同步之前对数据库进行备份
	public void doSyncByTime(final AfterSyncCallBack afterSyncCallBack) {
		final long startTime = System.currentTimeMillis();
		ThreadUtil.run(new Runnable() {

			@Override
			public void run() {
				try {
					// 1: connecting
					pref.setPreferenceIntValue("syncing_status", 1);
					long nVersion = VersionUtil.convertVersionNumberToLong(DicApplication
							.getContext());
					// The membership token is sent as the package uuid, and the user name, or the
					// e-mail when the name is empty, is both the package user and the user_id
					// stamped on every row.
					String strUserId = MemberShipManager.getInstance().getToken();
					String strUserName = MemberShipManager.getInstance()
							.getUserInfo().getUserName();
					if (TextUtils.isEmpty(strUserName)) {
						strUserName = MemberShipManager.getInstance()
								.getUserInfo().getEmail();
						// With neither a name nor an e-mail the sync stops here; the throw lands
						// in the catch below, which reports onException.
						if (TextUtils.isEmpty(strUserName)) {
							FlurryAgent.logEvent("SyncError: username and email are null !");
							throw new Exception("username and email are null !");
						}
					}
					// The version long is sent as a decimal string, so 10203 becomes "10203".
					String strVersion = String.format("%d", nVersion);
					Log.i("AAA", "strUserName:"
							+ strUserName + "nVersion:" + nVersion);
					doSyncByTime(strUserId, strUserName, strVersion,
							afterSyncCallBack);
					// Sent only when the inner sync returns without throwing.
					DicApplication.sendBroadCast(new Intent(
							"com.minetia.dictionary.intent.refresh.ui"));
				} catch (Throwable e) {
					// Any Throwable from the steps above, including errors from the nested sync,
					// is logged and turned into onException for the caller.
					FlurryAgent.logEvent("SyncError: " + e.toString());
					e.printStackTrace();
					if (afterSyncCallBack != null) {
						afterSyncCallBack.onException();
					}
				} finally {
					// 0: stopped
					pref.setPreferenceIntValue("syncing_status", 0);
					Log.e("Sync Spent Time", (System.currentTimeMillis() - startTime) + "");
				}
			}
		});
	}

	/**
	 * Order matters: the backup exists before anything in the reply handling can fail, and it is
	 * deleted only when sending returns normally, so an exception leaves the backup file in place.
	 */
	private void doSyncByTime(String strUserId, String strUserName,
			String strVersion, AfterSyncCallBack afterSyncCallBack) {
		backupDBFile();
		// The value saved by the previous successful reply write is sent back as
		// lastSyncGMTTimeLong.
		String sdpb = generateClientdata(
				pref.getPreferenceLongValue("last_sync_time"),
				strUserId, strUserName, strVersion);
		sendContentToServer(sdpb, afterSyncCallBack);
		delBuckupDBFile();
	}

	/**
	 * Builds the request body: one package naming the app, client, user and version, holding a
	 * single database entry whose tables carry every pending row.
	 */
	private String generateClientdata(Long lastSyncTime, String strUserId,
			String strUserName, String strVersion) {
		Long currentTime = Long.valueOf(System.currentTimeMillis());
		ClientDataPackageBean cdpb = new ClientDataPackageBean();
		cdpb.setAppName(DATASYNC_APPNAME);
		cdpb.setTransmission(0);
		cdpb.setCurrentTime(currentTime);
		// The same millisecond reading fills both the local and the GMT time fields, and the time
		// zone ID travels with them.
		cdpb.setCurrentGMTTimeLong(currentTime);
		cdpb.setTimeZone(TimeZone.getDefault().getID());
		cdpb.setSyncMode(0);
		cdpb.setUuid(strUserId);
		cdpb.setUserName(strUserName);
		cdpb.setClient(DATASYNC_CLIENT);
		cdpb.setVersion(strVersion);
		cdpb.setLastSyncGMTTimeLong(lastSyncTime);
		List<DataBaseCodeBean> dbl = new ArrayList<DataBaseCodeBean>();
		DataBaseCodeBean dbcb = new DataBaseCodeBean();
		dbcb.setDatabaseName(DATASYNC_DBNAME);
		dbcb.setTable(getNoSyncData(strUserName));
		dbl.add(dbcb);
		cdpb.setDatabase(dbl);
		// Serialised once so the checksum is computed over exactly the text that is sent.
		String clientData = JackSonJson2.toJson(cdpb);
		// payload followed by its MD5 checksum
		return clientData + "@" + MD5.MD5ForString(clientData);
	}

	/**
	 * Collects pending rows (is_finishsync = '0') from the seven synced tables, one TableCodeBean
	 * per table in a fixed order; the list holds seven entries, including tables with nothing
	 * pending.
	 */
	private List<TableCodeBean> getNoSyncData(String strUserName) {
		TableCodeBean tableCodeBean1 = getNoSyncDataTb(strUserName,
				"tb_history",
				"select sync_id,search_content,is_long_setence,updated_time,created_time,is_delete from user_info.tb_history where is_finishsync = '0'",
				HistoryBean.class);
		TableCodeBean tableCodeBean2 = getNoSyncDataTb(strUserName,
				"tb_mygroup_card",
				"select sync_id,mygroup_type,title,des,updated_time,created_time,is_delete from user_info.tb_mygroup_card where is_finishsync = '0'",
				MyGroupCardBean.class);
		TableCodeBean tableCodeBean3 = getNoSyncDataTb(strUserName,
				"tb_mygroup",
				"select sync_id,mygroup_type,title,des,updated_time,created_time,is_delete,parent_id from user_info.tb_mygroup where is_finishsync = '0'",
				MyGroupBean.class);
		TableCodeBean tableCodeBean4 = getNoSyncDataTb(strUserName,
				"tb_mygroup_word_mapping",
				"select sync_id,group_id,table_type,table_word_id,order_num,updated_time,created_time,is_delete,study_status,studymodified_time from user_info.tb_mygroup_word_mapping where is_finishsync = '0'",
				MyGroupMappingBean.class);
		TableCodeBean tableCodeBean5 = getNoSyncDataTb(strUserName,
				"tb_learntarget",
				"select * from user_info.tb_learntarget where is_finishsync = '0'",
				LearntargetBean.class);
		TableCodeBean tableCodeBean6 = getNoSyncDataTb(strUserName,
				"tb_subcategory_word_studystatus_mapping",
				"select sync_id,study_status,studymodified_time,updated_time,created_time,is_delete from user_info.tb_subcategory_word_studystatus_mapping where is_finishsync = '0'",
				SubcategoryWordStudystatusMappingBean.class);
		TableCodeBean tableCodeBean7 = getNoSyncDataTb(strUserName,
				"tb_calendar_record",
				"select sync_id,date_time,event_type,updated_time,created_time,is_delete,remark from user_info.tb_calendar_record where is_finishsync = '0'",
				CalendarRecordBean.class);
		List<TableCodeBean> tableCodeList = new ArrayList<TableCodeBean>();
		tableCodeList.add(tableCodeBean1);
		tableCodeList.add(tableCodeBean2);
		tableCodeList.add(tableCodeBean3);
		tableCodeList.add(tableCodeBean4);
		tableCodeList.add(tableCodeBean5);
		tableCodeList.add(tableCodeBean6);
		tableCodeList.add(tableCodeBean7);
		if (tableCodeList.size() > 0) {
			return tableCodeList;
		} else {
			return null;
		}
	}

	/**
	 * Turns one table's query result into a table entry: rows flagged is_delete become a delete
	 * operation, all others, including rows whose flag is null, become an insert operation, and
	 * each row map gets user_id set to the user name. For rows A (is_delete null) and B (is_delete
	 * true) the result is insert [A] then delete [B]; with no rows the entry has only its name and
	 * no operations.
	 */
	private <T extends DBObjectBean> TableCodeBean getNoSyncDataTb(
			String strUserName, String tableName, String sql, Class<T> clazz) {
		DBManager dm = DBManager.getInstance();
		@SuppressWarnings("unchecked")
		List<DBObjectBean> dbldb = (List<DBObjectBean>) dm.getAllBean(sql,
				clazz);
		TableCodeBean tableCodeBean = new TableCodeBean();
		tableCodeBean.setTableName(tableName);
		if (dbldb != null && dbldb.size() > 0) {
			OperateCodeBean operateCodeBeanInsert = null;
			OperateCodeBean operateCodeBeanDelete = null;
			List<KeyValueBean> kvlInsert = null;
			List<KeyValueBean> kvlDelete = null;
			for (DBObjectBean db : dbldb) {
				if (db.getIs_delete() != null && db.getIs_delete() == true) {
					if (operateCodeBeanDelete == null) {
						operateCodeBeanDelete = new OperateCodeBean();
						operateCodeBeanDelete
								.setOperateName(DoSyncManagerImpl.OPERATE_DELETE);
						kvlDelete = new ArrayList<KeyValueBean>();
						operateCodeBeanDelete.setCodeList(kvlDelete);
					}
					KeyValueBean kvb = new KeyValueBean();
					kvb.setMap(db.toMap());
					kvb.getMap().put(DoSyncManagerImpl.COLUMN_USER_ID,
							strUserName);
					kvlDelete.add(kvb);
				} else {
					if (operateCodeBeanInsert == null) {
						operateCodeBeanInsert = new OperateCodeBean();
						operateCodeBeanInsert
								.setOperateName(DoSyncManagerImpl.OPERATE_INSERT);
						kvlInsert = new ArrayList<KeyValueBean>();
						operateCodeBeanInsert.setCodeList(kvlInsert);
					}
					KeyValueBean kvb = new KeyValueBean();
					kvb.setMap(db.toMap());
					kvb.getMap().put(DoSyncManagerImpl.COLUMN_USER_ID,
							strUserName);
					kvlInsert.add(kvb);
				}
			}
			// The query result list is emptied once its rows have been copied into key-value maps.
			dbldb.clear();
			// When both operations exist, insert comes before delete in the list.
			if (operateCodeBeanInsert != null || operateCodeBeanDelete != null) {
				List<OperateCodeBean> operateCodeList = new ArrayList<OperateCodeBean>();
				if (operateCodeBeanInsert != null) {
					operateCodeList.add(operateCodeBeanInsert);
				}
				if (operateCodeBeanDelete != null) {
					operateCodeList.add(operateCodeBeanDelete);
				}
				tableCodeBean.setOperate(operateCodeList);
			}
		}
		return tableCodeBean;
	}

	/**
	 * Posts the package and routes each listener outcome to one callback: a successful reply is
	 * written to the database, while timeouts, error replies, exceptions and connection failures
	 * only log and notify the caller.
	 */
	private void sendContentToServer(String requestData,
			final AfterSyncCallBack afterSyncCallBack) {
		// 拼接url: syncurl + 路径
		String url = pref.getSyncURL() + DATASYNC_URL_V2_SUFFIX;
		// The response is parsed into ServerDataPackageBeanRoot, whose inner package is what
		// updateClientDataByServerData writes.
		RequestBean requestBean = new RequestBean(url, requestData,
				1, 90, ServerDataPackageBeanRoot.class,
				RequestBean.HttpMethod.POST);
		Log.i("request time out : ", String.valueOf(requestBean.getTimeout()));
		HttpRequest.httpRequest(requestBean,
				new HttpListener<ServerDataPackageBeanRoot>() {

					@Override
					public void onSuccess(RequestBean requestBean,
							ServerDataPackageBeanRoot response) {
						updateClientDataByServerData(
								response.getServerDataPackageBean_(),
								afterSyncCallBack);
						// Runs after the reply write whether it committed or rolled back, because
						// updateClientDataByServerData catches its own failures.
						DMPUtil.getDBManager().updateInvalidData();
					}

					@Override
					public void onTimeOut(RequestBean requestBean, Exception e) {
						FlurryAgent
								.logEvent("SyncError: sendContentToServer: onTimeOut");
						if (afterSyncCallBack != null) {
							afterSyncCallBack.onTimeOut();
						}
					}

					@Override
					public void onError(RequestBean requestBean,
							ServerDataPackageBeanRoot response) {
						// This one error code goes to inputNewPwd instead of onError; any other or
						// missing code is passed to onError.
						if (response.getErrorCode() != null
								&& response.getErrorCode().equals(
										"GB0105113")) {// 密码已经修改，需要用户重新输入密码
							if (afterSyncCallBack != null) {
								afterSyncCallBack.inputNewPwd();
							}
						} else {
							FlurryAgent
									.logEvent("SyncError: sendContentToServer:"
											+ response.getResponseData());
							if (afterSyncCallBack != null) {
								afterSyncCallBack.onError(response
										.getErrorCode());
							}
						}
					}

					@Override
					public void onException(RequestBean requestBean,
							Exception e) {
						FlurryAgent
								.logEvent("SyncError: sendContentToServer:"
										+ e.toString());
						if (afterSyncCallBack != null) {
							afterSyncCallBack.onException();
						}
					}

					@Override
					public void onConnectError(RequestBean requestBean,
							int netErrorCode) {
						// Connection failures are reported the same way as exceptions, through
						// onException.
						FlurryAgent
								.logEvent("SyncError: sendContentToServer: netErrorCode:"
										+ netErrorCode);
						if (afterSyncCallBack != null) {
							afterSyncCallBack.onException();
						}
					}

					@Override
					public void onDoBeforeRequest(RequestBean requestBean) {

					}
				});
	}

	/**
	 * Writes the server reply in one transaction: only the database named DATASYNC_DBNAME and
	 * tables in SYNC_TABLES are used, deletes become soft deletes, and every other operation
	 * becomes an insert-or-update.
	 */
	private void updateClientDataByServerData(
			ServerDataPackageBean sserverDataPackageBean,
			AfterSyncCallBack callBack) {
		Log.i("SYNC RESPONSE", JackSonJson2.toJson(sserverDataPackageBean));
		// 2: updating
		pref.setPreferenceIntValue("syncing_status", 2);
		DBManager dbManager = DBManager.getInstance();
		try {
			dbManager.beginTransaction();
			List<DataBaseCodeBean> databaseList = sserverDataPackageBean
					.getDatabase();
			if (databaseList != null) {
				// only the first matching database is applied
				for (DataBaseCodeBean database : databaseList) {
					if (DATASYNC_DBNAME.equals(database.getDatabaseName())) {
						List<TableCodeBean> tableList = database.getTable();
						if (tableList != null) {
							for (TableCodeBean table : tableList) {
								String tableName = table.getTableName();
								if (tableName == null
										|| !SYNC_TABLES.contains(tableName)) {
									continue;
								}
								// Rows flagged '2' are gathered first so that server entries with
								// the same sync_id can be skipped below; a table with no such rows
								// leaves syncIds null and nothing is skipped.
								List<ContentValues> cvs = dbManager
										.getValuesList("select "
												+ COLUMN_SYNC_ID + " from "
												+ DBNAME_USER_INFO + "."
												+ tableName
												+ " where is_finishsync = '2'");
								List<String> syncIds = null;
								if (cvs != null && cvs.size() > 0) {
									syncIds = new ArrayList<String>();
									for (ContentValues cv : cvs) {
										syncIds.add(cv.getAsString(COLUMN_SYNC_ID));
									}
								}
								List<OperateCodeBean> operateList = table
										.getOperate();
								if (operateList != null) {
									for (OperateCodeBean operate : operateList) {
										String operateName = operate
												.getOperateName();
										List<KeyValueBean> kvlList = operate
												.getCodeList();
										if (kvlList != null) {
											for (KeyValueBean kvb : kvlList) {
												HashMap<String, String> map = kvb
														.getMap();
												if (map != null) {
													// rows changed locally during the sync are kept
													if (syncIds != null
															&& syncIds.size() > 0
															&& syncIds
																	.contains(map
																			.get(COLUMN_SYNC_ID))) {
														continue;
													}
													// A delete keeps the row: it sets is_delete and
													// marks it synced with '1', so deleteCode can purge
													// it later for the tables it covers.
													if (operateName
															.equalsIgnoreCase(DoSyncManagerImpl.OPERATE_DELETE)) {

														if (tableName
																.equals("tb_mygroup_word_mapping")) {
															Log.v("ttt",
																	"delete op id:"
																			+ COLUMN_SYNC_ID);
														}
														dbManager.execSQL(
																"update "
																		+ DBNAME_USER_INFO
																		+ "."
																		+ tableName
																		+ " set "
																		+ COLUMN_IS_DELETE
																		+ " = 1"
																		+ ", is_finishsync = '1' where "
																		+ COLUMN_SYNC_ID
																		+ " = ?",
																new String[] { map
																		.get(COLUMN_SYNC_ID) });
													} else {
														// user_id is dropped because it was added only for
														// the upload, and is_delete is forced to 0 so a row
														// the server resends as an insert is live again.
														ContentValues cv = new ContentValues();
														for (Map.Entry<String, String> entry : map
																.entrySet()) {
															if (entry.getKey() != null
																	&& !entry
																			.getKey()
																			.equals(COLUMN_USER_ID)) {
																cv.put(entry
																		.getKey(),
																		entry.getValue());
															}
														}
														cv.put(COLUMN_IS_DELETE,
																0);
														if (tableName
																.equals("tb_mygroup_word_mapping")) {
															Log.v("ttt",
																	cv.toString());
														}
														dbManager
																.insertOrUpdate(
																		DBNAME_USER_INFO
																				+ "."
																				+ tableName,
																		cv);
													}
												}
											}
										}
									}
								}
							}
						}
						break;
					}
				}
			}

			// Flags are renumbered and deleted rows purged only after all server rows are written,
			// inside the same transaction; a failure in either step throws into the catch like any
			// write failure.
			updateIsFinishSyncVal(dbManager);
			removeDeleteCode(dbManager);
			dbManager.setTransactionSuccessful();
			// The server's time is saved before the transaction ends and becomes
			// lastSyncGMTTimeLong of the next package.
			pref.setPreferenceLongValue(
					"last_sync_time",
					sserverDataPackageBean
							.getLastSyncGMTTimeLong());
			dbManager.endTransaction();
			if (callBack != null) {
				callBack.onSuccess();
			}
			// Refreshes the in-memory group mappings from the updated tables after the caller has
			// been told of success.
			DicApplication.searchDataManager.setMappingsInMyGroup(IDAO
					.getAllMyGroupMappings());
		} catch (Throwable e) {
			// The transaction ends without setTransactionSuccessful having run, and the file
			// backup made before the upload is then copied back over the database.
			dbManager.endTransaction();
			rollBackDBFile();
			if (callBack != null) {
				callBack.onError("update client data error");
			}
			e.printStackTrace();
			FlurryAgent
					.logEvent("SyncError: updateClientDataByServerData:"
							+ e.toString());
			Log.e("error", String.valueOf(e.getMessage()));
		}
	}

	/**
	 * For each table, flags move in two steps: rows still '0' become '1' because they were just
	 * uploaded, then rows '2' become '0' so they go in the next package. Reversing the steps would
	 * turn those '2' rows into '1' and they would never be sent; a word mapping edited mid-sync
	 * goes from 2 to 0 here and is uploaded next time.
	 */
	private void updateIsFinishSyncVal(DBManager dbManager) {
		updateCode(dbManager, "tb_history");
		updateCode(dbManager, "tb_mygroup");
		updateCode(dbManager, "tb_mygroup_word_mapping");
		updateCode(dbManager, "tb_mygroup_card");
		// Learn targets stay '0' and go with every sync, since their writers do not reset the flag;
		// only the rows written during this sync come back from '2'.
		dbManager.execSQL("update " + DBNAME_USER_INFO + ".tb_learntarget set is_finishsync = '0' where is_finishsync = '2'");
		updateCode(dbManager, "tb_subcategory_word_studystatus_mapping");
		updateCode(dbManager, "tb_calendar_record");
	}

	/**
	 * Each update must report success; a null or false result throws, which sends
	 * updateClientDataByServerData into its rollback path.
	 */
	private void updateCode(DBManager dbManager, String tableName) {
		Boolean execSQLResult = dbManager.execSQL("update "
				+ DBNAME_USER_INFO + "."
				+ tableName + " set is_finishsync = '1' where is_finishsync = 0");
		if (execSQLResult == null || !execSQLResult) {
			throw new RuntimeException();
		}
		execSQLResult = dbManager.execSQL("update " + DBNAME_USER_INFO + "."
				+ tableName + " set is_finishsync = '0' where is_finishsync = '2'");
		if (execSQLResult == null || !execSQLResult) {
			throw new RuntimeException();
		}
	}

	/**
	 * Synced, soft-deleted rows are removed from only these three tables; the other synced tables
	 * keep such rows with is_delete = 1.
	 */
	private void removeDeleteCode(DBManager dbManager) {
		deleteCode(dbManager, "tb_history");
		deleteCode(dbManager, "tb_mygroup");
		deleteCode(dbManager, "tb_mygroup_word_mapping");
	}

	/**
	 * Removes rows that are both synced ('1') and deleted, including rows the server just deleted;
	 * a failed statement throws as in updateCode.
	 */
	private void deleteCode(DBManager dbManager, String tableName) {
		Boolean execSQLResult = dbManager.execSQL("delete from "
				+ DBNAME_USER_INFO + "." + tableName
				+ " where is_finishsync = '1' and " + COLUMN_IS_DELETE + " = 1");
		if (execSQLResult == null || !execSQLResult) {
			throw new RuntimeException();
		}
	}
}
