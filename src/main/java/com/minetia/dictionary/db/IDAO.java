/*
 * Static helpers that read and write the app's SQLite data through the DBManager singleton. They
 * cover the dictionary tables (characters, radicals, card groups, products), the attached
 * "user_info" database (history, groups, word mappings, learn targets, owned products) and the
 * attached "SentenceDB". Queries are built as SQL text, with sqlText doubling quotes in text
 * values, and results come back as model objects via getAll/getOne or as ContentValues via
 * getValuesList. Writes to user data first call getSyncState and refuse while a sync runs;
 * otherwise they store that state in is_finishsync, stamp the time and mark deletions with
 * is_delete = 1 so a later sync can send them. Several group edits then recount
 * tb_learntarget.word_count and reload the mapping cache in DicApplication.searchDataManager.
 */
package com.minetia.dictionary.db;

import android.content.ContentValues;
import android.text.TextUtils;
import android.util.Log;

import com.minetia.common.platforms.GBUserInfo;
import com.minetia.core.util.BaseUtils;
import com.minetia.dictionary.Constant;
import com.minetia.dictionary.DicApplication;
import com.minetia.dictionary.adapter.SentenceWord;
import com.minetia.dictionary.datasync.impl.DoSyncManagerImpl;
import com.minetia.dictionary.memberShip.MemberShipManager;
import com.minetia.dictionary.model.table.Blog;
import com.minetia.dictionary.model.table.CardGroup;
import com.minetia.dictionary.model.table.CardgroupSubCategory;
import com.minetia.dictionary.model.table.CharacterBaseInfo;
import com.minetia.dictionary.model.table.DBObject;
import com.minetia.dictionary.model.table.DoubleCharacters;
import com.minetia.dictionary.model.table.Folderforcard;
import com.minetia.dictionary.model.table.History;
import com.minetia.dictionary.model.table.Homework;
import com.minetia.dictionary.model.table.Learntarget;
import com.minetia.dictionary.model.table.MdbgCharacters;
import com.minetia.dictionary.model.table.MyGroup;
import com.minetia.dictionary.model.table.MyGroupCard;
import com.minetia.dictionary.model.table.MyGroupCardShare;
import com.minetia.dictionary.model.table.MyGroupMapping;
import com.minetia.dictionary.model.table.MyGroupMapping_Old;
import com.minetia.dictionary.model.table.OldHistory;
import com.minetia.dictionary.model.table.Product;
import com.minetia.dictionary.model.table.ProductUserinfoTb;
import com.minetia.dictionary.model.table.QuickList;
import com.minetia.dictionary.model.table.Radicals;
import com.minetia.dictionary.model.table.Sentence;
import com.minetia.dictionary.model.table.ShopProductCategory;
import com.minetia.dictionary.model.table.SingleCharacters;
import com.minetia.dictionary.model.table.Story;
import com.minetia.dictionary.model.table.SubCategoryWordMapping;
import com.minetia.dictionary.model.table.TopCategory;
import com.minetia.dictionary.model.table.WordBaseInfo;
import com.minetia.dictionary.util.SafeArrayList;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds no fields; each member is static and reads DBManager.getInstance() on every call, so
 * callers need no setup beyond that singleton being ready.
 */
public class IDAO {
	
	/**
	 * 同步中返回 -1，同步排隊中返回 2，否則返回 0
	 */
	public static int getSyncState(){
		// Callers use the result both as a gate (-1 blocks the write) and as the value stored in
		// is_finishsync, so a row written while a sync is queued is stored with 2 and one written
		// while idle with 0.
		int state = 0;
		if(DoSyncManagerImpl.getInstance().syncStatus() == 2){
			state = -1;
		}else if(DoSyncManagerImpl.getInstance().syncStatus() == 1){
			state = 2;
		}
		return state;
	}
	
	/**
	 * Doubles each single quote so the value can sit inside a '...' SQL literal, e.g. O'Neil
	 * becomes O''Neil; null stays null, and String.format then writes the text null into the
	 * query.
	 */
	private static String sqlText(String value){
		return value == null ? null : value.replace("'", "''");
	}
	
	/**
	 * Takes the largest update_time in the named table, falling back to 0 when the result list is
	 * null or empty or the first row lacks the maxdate column.
	 */
	public static long getMaxUpdateTime(String tbname){
		String sql = String.format("select max(update_time) as maxdate from %s", tbname);
		List<ContentValues> lstvalue = DBManager.getInstance().getValuesList(sql);
		long maxUpdateTime = 0;
		if (lstvalue != null && lstvalue.size() > 0) {
			if (lstvalue.get(0).containsKey("maxdate")) {
				maxUpdateTime = lstvalue.get(0).getAsLong("maxdate");
			}
		}
		return maxUpdateTime;
	}
	
	/**
	 * Only objects whose table name contains "user_info" go through the sync gate and get
	 * is_finishsync and a fresh time; every object is tagged with last action 2 before
	 * DBManager.insert, whose row id or -1 is passed back, and addToHistory treats -1 as failure.
	 */
	public static long insertDBobj(DBObject obj){
		if (obj.getType().contains("user_info")){
			if(getSyncState() == -1){
				return -1L;
			}else{
				obj.setFinishsync(getSyncState());
				obj.setUpdateTime(System.currentTimeMillis());
			}
		}
		obj.setLastAction(2);
		return DBManager.getInstance().insert(obj.getType(), obj.getValues());
	}
	
	/**
	 * Same gate as insertDBobj but tags last action 1 and reports success as any
	 * DBManager.insertOrUpdate result other than -1.
	 */
	public static boolean insertOrUpdateDBobj(DBObject obj){
		if (obj.getType().contains("user_info")){
			if(getSyncState() == -1){
				return false;
			}else{
				obj.setFinishsync(getSyncState());
				obj.setUpdateTime(System.currentTimeMillis());
			}
		}
		obj.setLastAction(1);
		return DBManager.getInstance().insertOrUpdate(obj.getType(), obj.getValues()) != -1L;
	}
	
	/**
	 * Matches on the object's sync column with no is_delete filter, so a soft-deleted row with the
	 * same sync ID still counts as existing.
	 */
	public static boolean isDBObjectExistedBySyncID(DBObject obj){
		String whereCondition =String.format("%s= '%s'",
				obj.getSyncColumnName(),sqlText(obj.getSyncID()));
		String sql= String.format("select * from %s where %s", obj.getType(),whereCondition);
		List<ContentValues> list=DBManager.getInstance().getValuesList(sql);
		return (list!=null&&list.size()>0);
	}
	
	/**
	 * Like insertOrUpdateDBobj, but the row is located by the object's ID column rather than
	 * inserted when missing.
	 */
	public static boolean updateDBobj(DBObject obj){
		if (obj.getType().contains("user_info")){
			if(getSyncState() == -1){
				return false;
			}else{
				obj.setFinishsync(getSyncState());
				obj.setUpdateTime(System.currentTimeMillis());
			}
		}
		obj.setLastAction(1);
		return DBManager.getInstance().update(obj.getType(), obj.getValues() ,obj.getIdColumnName()) != -1;
	}
	
	/**
	 * 刪除數據根據SyncID
	 */
	public static boolean deleteDBObjBySyncID(DBObject obj){
		// Unlike the insert and update helpers above, this gate applies to every table, not only
		// user_info ones.
		if(getSyncState() == -1){
			return false;
		}
		obj.setFinishsync(getSyncState());
		obj.setDelete(true);
		obj.setUpdateTime(System.currentTimeMillis());
		// The row stays, marked, so that the next sync tells the server of the delete.
		ContentValues values = new ContentValues();
		values.put(obj.getSyncColumnName(), obj.getSyncID());
		values.put("is_delete", obj.isDelete());
		values.put("is_finishsync", obj.isFinishsync());
		values.put("updated_time", obj.getUpdateTime());
		return DBManager.getInstance().updateBySyncID(obj.getType(), values, obj.getSyncColumnName()) != -1;
	}
	
	//更新數據
	public static boolean updateDBobjBySyncID(DBObject obj){
		// Writes all of the object's values, matched on its sync column, after the same gate and
		// stamping as the soft delete above.
		if(getSyncState() == -1){
			return false;
		}
		obj.setFinishsync(getSyncState());
		obj.setUpdateTime(System.currentTimeMillis());
		
		obj.setLastAction(1);
		return DBManager.getInstance().updateBySyncID(obj.getType(), obj.getValues() ,obj.getSyncColumnName()) != -1;
	}
	
	/**
	 * The delete flag and time are set on the object, but DBManager.delete receives only the
	 * table, the ID as text and the ID column, so how the row is removed is up to DBManager.
	 */
	public static boolean deleteDBObj(DBObject obj){
		if(getSyncState() == -1){
			return false;
		}
		obj.setFinishsync(getSyncState());
		obj.setUpdateTime(System.currentTimeMillis());
		obj.setDelete(true);
		
		return DBManager.getInstance().delete(obj.getType(), obj.getId()+"",obj.getIdColumnName()) != -1;
	}
	
	//更新學習任務中的cardID
	public static boolean updateLearnTargetCardIdBySyncId(String cardId, String syncId) {
		// The sync ID is matched with like '%…%', so every target whose sync_id contains the text
		// is updated, e.g. "abc" also matches "x##abc##y"; a % or _ inside the ID also acts as a
		// wildcard.
		cardId = sqlText(cardId);
		syncId = sqlText(syncId);
		String sql = "update tb_learntarget set card_id='" + cardId + "', " + 
					"updated_time="+System.currentTimeMillis() +
					" where sync_id like '%" + syncId+"%'" ;
		return DBManager.getInstance().execSQL(sql);
	}
	
	//更新學習任務中的單詞數
	public static boolean updateLearnTargetWordCountBySyncId(int wordCount, String syncId) {
		// Uses the same contains-match as the card ID update above and stamps updated_time so the
		// change is picked up by sync.
		syncId = sqlText(syncId);
		String sql = "update tb_learntarget set word_count=" + wordCount + ", " + 
					"updated_time="+System.currentTimeMillis() +
					" where sync_id like '%" + syncId+"%'" ;
		return DBManager.getInstance().execSQL(sql);
	}

	/**更新learntarget同步ID**/
	public static boolean updateLearnTargetSyncId(String targetSyncId, String learnTargetSyncId) {
		// The first argument is the current sync_id to find and the second is the new value; there
		// is no sync gate or time stamp here.
		String sql = String.format("update tb_learntarget set sync_id='%s' where sync_id='%s'", sqlText(learnTargetSyncId),sqlText(targetSyncId));
		return DBManager.getInstance().execSQL(sql);
	}
	
	/**
	 * 單字是否已在任一集合中
	 */
	public static boolean isInGroup(WordBaseInfo wordInfo){
		// The table name is turned into its type number by Constant, and the check spans every
		// group in user_info, returning true when any non-deleted mapping for this word exists.
		long wordID = wordInfo.getId();
		String type = wordInfo.getType();
		int numType = Constant.getTableTypeNumberByTableName(type);
		String dbname = "user_info";
		//查詢列表
		String itemlist = String.format("select 1 from %s.%s where %s = %d and %s = %d and is_delete = 0 ",
				dbname,
				"tb_mygroup_word_mapping",
				"table_type",
				numType,
				"table_word_id",
				wordID);
		List<ContentValues> lstItems =DBManager.getInstance().getValuesList(itemlist);
		
		return ( lstItems != null && lstItems.size() > 0);
	}
	
	/**
	 * 加入或移出默認集合
	 * @param wordInfo CharacterBaseInfo
	 * @return 1 加入成功，2 已存在並移除，3 超出上限，0 失敗
	 */
	public static int addToQuickList(CharacterBaseInfo wordInfo){
		// Works as a toggle on the quick-list group: 2 after removing, 3 when the 50-word cap
		// blocks an add, 1 after adding, 0 when the write fails.
		String groupID = null;
		String type = wordInfo.getType();
		long wordID = wordInfo.getId();
		int numType = Constant.getTableTypeNumberByTableName(type);
		
		
		// Logged-in users get a group ID built from their account; without user info the shared ID
		// "myquick_list" is used.
		GBUserInfo userInfo = MemberShipManager.getInstance().getUserInfo();
		if(userInfo != null){
			String name = userInfo.getEmail();
			if(TextUtils.isEmpty(name)){
				name = userInfo.getUserName();
			}
			// The quick-list group ID is the email, or the user name when the email is empty,
			// followed by "##myquick_list", as the screens and updateInvalidData read it, for
			// example "amy@mail.example##myquick_list". Logged-out users share "myquick_list".
			groupID = name + "##myquick_list";
		}else{
			groupID = "myquick_list";
		}
		
		// The membership test looks at all groups while deleteQuick targets only groupID, so a
		// word held in any group takes the removal branch and returns 2.
		if( isInGroup(wordInfo)){
			deleteQuick(wordInfo, groupID);
			return 2;
		}else{
			// The cap from isMaxGroup is waived only when the unlimited flashcard list product
			// appears in user_product.
			if (isMaxGroup(groupID)
					&& !getProductIsBuy("com.minetia.wccdictionary.unlimited_flashcard_list")) {
				return 3;
			} else {
				MyGroupMapping mapping = new MyGroupMapping();
				mapping.setGroupID(groupID);
				mapping.setTbType(numType);
				mapping.setTbWordId(wordID);
				// Mapping sync IDs join group, type number and word ID with ##, e.g. group
				// "myquick_list", type 1, word 42 gives "myquick_list##1##42"; insertOrUpdate then
				// reuses the same row on a repeat add.
				String syncID = String.format("%s##%d##%d", groupID,numType, wordID);
				mapping.setSyncID(syncID);
				if (insertOrUpdateDBobj(mapping)) {
					// Recounts the group's live mappings into the learn target whose sync_id comes
					// from DataManagebyDB.myGroupSyncIDaddemail; this statement's result does not
					// change the returned 1.
					String sql = String
							.format("update user_info.tb_learntarget set word_count =(select count(*) from user_info.tb_mygroup_word_mapping where group_id ='%s' and is_delete = 0) where sync_id='%s'",
									sqlText(groupID), sqlText(DataManagebyDB.myGroupSyncIDaddemail(groupID)));
					DBManager.getInstance().execSQL(sql);
					return 1;
				} else {
					return 0;
				}
			}
		}
	}
	
	/**
	 * Counts non-deleted mappings of the group and reports full at 50 or more, e.g. 49 gives false
	 * and 50 gives true; no result row gives false.
	 */
	public static boolean isMaxGroup(String groupID){
		String sql = String.format("select count(*) as 'count' from %s.%s where is_delete = 0 and group_id = '%s'", "user_info", "tb_mygroup_word_mapping",sqlText(groupID));
		List<ContentValues> lstvalue = DBManager.getInstance().getValuesList(sql);
		
		int remain_num = 50;
		
		if (lstvalue != null && lstvalue.size() > 0) {
			return lstvalue.get(0).getAsInteger("count") >= remain_num;
		}

		return false;
	}
	
	/**
	 * Adds without the toggle, the membership check or the cap, and its sync ID joins the parts
	 * with no separator, e.g. group "g", type 1, word 23 gives "g123".
	 */
	public static int addToQuickList(CharacterBaseInfo characterInfo,String groupID ){
		String type = characterInfo.getType();
		long wordID = characterInfo.getId();
		int numType = Constant.getTableTypeNumberByTableName(type);
		MyGroupMapping mapping = new MyGroupMapping();
		mapping.setGroupID(groupID);
		mapping.setTbType(numType);
		mapping.setTbWordId(wordID);
		String syncID =String.format("%s%d%d", groupID ,numType ,wordID );
		mapping.setSyncID(syncID);
		if(insertOrUpdateDBobj(mapping)){
			String sql =String.format("update user_info.tb_learntarget set word_count =(select count(*) from user_info.tb_mygroup_word_mapping where group_id ='%s' and is_delete = 0) where sync_id='%s'",sqlText(groupID),sqlText(DataManagebyDB.myGroupSyncIDaddemail(groupID)));
			DBManager.getInstance().execSQL(sql);
			return 1;
		}else{
			return 0;
		}
	}
	
	/**
	 * 從單字卡獲取單字信息
	 * @param itemtype
	 * @param item_id
	 */
	public static CharacterBaseInfo getFlashcardItem(int itemtype,long item_id){
		// The type number picks the table; only the single and double character tables get their
		// own model class and any other name is read as MdbgCharacters.
		String tbname = Constant.getTableTableNameByTypeNumber(itemtype);
		String sql =String.format("select * from %s where %s=%d and %s=0",tbname,"id",item_id,"is_delete");
		
		if (tbname.equals("tb_single_characters")){
			return DBManager.getInstance().getOne(sql, SingleCharacters.class);
		}else if (tbname.equals("tb_double_characters")){
			return DBManager.getInstance().getOne(sql, DoubleCharacters.class);
		}else {
			return DBManager.getInstance().getOne(sql, MdbgCharacters.class);
		}
	}
	
	/**
	 * 是否已經存在歷史
	 */
	public static boolean isInHistoy2(String scWord){
		
		// True only when the newest history row, chosen by max(updated_time) over all rows
		// including deleted ones, is live and holds exactly scWord.
		String dbname = "user_info";
		String selectSql =String.format(
				"select * from %s.%s where updated_time = "
						+ "(select max(updated_time) from %s.%s ) and %s = '%s' and is_delete = 0 ",
				dbname,
				"tb_history",
				dbname,
				"tb_history",
				"search_content",
				scWord.replace("'", "''"));
		
		List<ContentValues> datas = DBManager.getInstance().getValuesList(selectSql);
		return (datas!=null&&datas.size()>0);
	}
	
	/**
	 * 判断歷史表是否已经存在当前字符
	 * 
	 * @param scWord
	 *            繁体和簡體漢字
	 * @return true 存在 false 反之
	 */
	public static boolean isInHistoy(String scWord){
		
		// Only the single newest history row is compared, so older entries with the same text are
		// not found.
		String dbname = "user_info";
		String selectSql =String.format(
				"select * from %s.%s where updated_time = "
						+ "(select max(updated_time) from %s.%s ) and is_delete = 0 ",
				dbname,
				"tb_history",
				dbname,
				"tb_history");
		History datas = DBManager.getInstance().getOne(selectSql, History.class);
		// If the newest entry contains scWord it counts as present, e.g. newest "中国人" and search
		// "中国"; if scWord contains the entry, e.g. newest "中" and search "中国", that row is widened
		// to "中国" and the save result is returned; an empty entry or no overlap gives false.
		if (datas != null) {
			String content = datas.getSearchContent();
			if(!TextUtils.isEmpty(content)){
				if(content.contains(scWord)){
					return true;
				}else if(scWord.contains(content)){
					datas.setSearchContent(scWord);
					return insertOrUpdateDBobj(datas);
				}else {
					return false;
				}
			}
		}
		return false;

	}
	
	/**
	 * Returns 2 when isInHistoy already covers the word (including a widened row), 0 after a new
	 * insert, and 1 when insertDBobj returns -1, which includes the sync-running case.
	 */
	public static int addToHistory(String scWord){
		if(isInHistoy(scWord)){
			return 2;
		}else{
			History history = new History();
			history.setSearchContent(scWord);
			long newId =insertDBobj(history);
			if(newId != -1L){
				return 0;
			}else{
				return 1;
			}
		}
	}
	
	/**
	 * Soft-deletes every history row with no where clause, stamping one time and the current sync
	 * state on all of them.
	 */
	public static boolean deleteAllHistory(){
		if(getSyncState() == -1){
			return false;
		}
		String dbname = "user_info";
		String sql =String.format(
				"update %s.%s set is_delete = 1 ,updated_time = %d , is_finishsync = %d ",
				dbname,
				"tb_history",
				System.currentTimeMillis(),
				getSyncState());
		
		return DBManager.getInstance().execSQL(sql);
				 
	}
	
	/**
	 * 刪除QuickList集合
	 */
	public static boolean deleteAllQuick(String groupID){
		// Marks every mapping of the group deleted, including rows already deleted, which get a
		// new time and sync state.
		if(getSyncState() == -1){
			return false;
		}
		String dbname = "user_info";
		String sql =String.format(
				"update %s.%s set is_delete = 1 , is_finishsync = %d ,updated_time = %d where %s = '%s' ",
				dbname,
				"tb_mygroup_word_mapping",
				getSyncState(),
				System.currentTimeMillis(),
				"group_id",
				sqlText(groupID));
		boolean ret = DBManager.getInstance().execSQL(sql);
		// The cache reload runs whether or not the update succeeded, and the update's result is
		// what is returned.
		DicApplication.searchDataManager.setMappingsInMyGroup(getAllMyGroupMappings());
		return ret;
				 
	}
	
	/**
	 * Get OldHistory Data
	 * @param id
	 * @param amount
	 */
	public static ArrayList<OldHistory> getOldHistory(long id,int amount){
		// Reads every tb_history row with no is_delete filter or order and maps it as OldHistory.
		String sql = String.format("select * from %s ","tb_history");
		return DBManager.getInstance().getAll(sql, OldHistory.class);
		
	}
	
	/**
	 * Get History Data
	 * @param amount
	 */
	public static ArrayList<History> getHistory(int amount){
		String sql = null;
		
		String DBName = "user_info";
		
		// A positive amount returns that many newest live entries; zero or a negative amount
		// returns all of them.
		if(amount>0){
			sql = String.format(
					"select * from %s.%s where is_delete = 0 order by %s DESC limit %d",
					DBName,
					"tb_history",
					"updated_time",
					amount);
		}else{
			sql = String.format(
					"select * from %s.%s where is_delete = 0 order by %s DESC",
					DBName,
					"tb_history",
					"updated_time");
		}
		
		
		ArrayList<History> lstHistory = DBManager.getInstance().getAll(sql, History.class);
		
		return lstHistory;
		
	}
	
	/**
	 * Reads the whole tb_quicklist table unfiltered.
	 */
	public static ArrayList<QuickList> getQuickList(long id,int amount){
		String sql = String.format("select * from %s ","tb_quicklist");
		return DBManager.getInstance().getAll(sql, QuickList.class);
	}
	
	/**
	 * 獲取集合中的單字映射
	 * @param groupID
	 */
	public static ArrayList<MyGroupMapping> getMyGroupMapping(String groupID){
		String sql;
		String DBName = "user_info";
		
		// Without the unlimited product only the 50 newest live mappings are returned, the same
		// figure isMaxGroup uses as the cap.
		if(getProductIsBuy("com.minetia.wccdictionary.unlimited_flashcard_list")){
			sql = String.format(
					"select * from %s.%s where is_delete = 0 and group_id = '%s' order by %s DESC",
					DBName,
					"tb_mygroup_word_mapping",
					sqlText(groupID),
					"created_time");
		}else{
			sql = String.format(
					"select * from %s.%s where is_delete = 0 and group_id = '%s' order by %s DESC limit %d",
					DBName,
					"tb_mygroup_word_mapping",
					sqlText(groupID),
					"created_time",
					50);
		}
		
		return DBManager.getInstance().getAll(sql, MyGroupMapping.class);
		
	}
	
	
	/**
	 * Both branches yield one count row, read back by the column name "count(*)"; with no row the
	 * result is 0.
	 */
	public static int getMyGroupMappingCount(String groupID){
		String sql;
		String DBName = "user_info";
		
		if(getProductIsBuy("com.minetia.wccdictionary.unlimited_flashcard_list")){
			sql = String.format(
					"select count(*) from %s.%s where is_delete = 0 and group_id = '%s' order by %s DESC",
					DBName,
					"tb_mygroup_word_mapping",
					sqlText(groupID),
					"created_time");
		}else{
			sql = String.format(
					"select DISTINCT count(*) from %s.%s where is_delete = 0 and group_id = '%s' order by %s DESC limit %d",
					DBName,
					"tb_mygroup_word_mapping",
					sqlText(groupID),
					"created_time",
					50);
		}
		
		List<ContentValues> lstvalue = DBManager.getInstance().getValuesList(sql);
		
		// The value is read with getAsInteger, so the key must match the select text exactly.
		if (lstvalue != null && lstvalue.size() > 0) {
			return lstvalue.get(0).getAsInteger("count(*)");
		}

		return 0;
	}
	
	
	/**
	 * 獲取偏旁部首信息
	 * @param dic_words CharacterBaseInfo
	 * @param gl Boolean 簡繁體切换
	 */
	public static ArrayList<Radicals> getRadicals(CharacterBaseInfo dic_words, boolean gl) {
		// Radicals are only looked up for single-character entries; longer words, an empty ID list
		// or no matching rows all give null.
		if(dic_words.getSc().length() != 1) return null;
	
		String radIds = "";
		if (gl) {
			radIds = dic_words.getScRadIds();
		} else {
			radIds = dic_words.getTcRadIds();
		}
		if (TextUtils.isEmpty(radIds)) {
			return null;
		}

		String sql = String.format(
				"select * from %s where id in (%s) and %s=0",
				"tb_radicals", radIds,
				"is_delete");
		
		ArrayList<Radicals> radicalsInfo = DBManager.getInstance().getAll(sql, Radicals.class);
		if (radicalsInfo == null || radicalsInfo.size() == 0) {
			return null;
		}
		ArrayList<Radicals> newRadicalsInfo = new ArrayList<Radicals>();
		// 按部首ID列表的順序排列結果
		String[] radicalsID = radIds.split(",");
		// For each ID in list order the first matching row is copied, e.g. radIds "12,3" with rows
		// returned as 3 then 12 yields 12, 3; IDs with no row are skipped, and a piece that is not
		// a bare number, such as " 3" after a space, makes Integer.valueOf throw.
		for(int i = 0 ; i < radicalsID.length ; i++){
			for( int j = 0 ; j < radicalsInfo.size() ; j++){
				if( radicalsInfo.get(j).getId() == Integer.valueOf(radicalsID[i]) ){
					newRadicalsInfo.add(radicalsInfo.get(j));
					break;
				}
			}
		}
		
		return newRadicalsInfo;
	}
	
	/**
	 * Reads the whole sentence table from the attached SentenceDB with no is_delete filter.
	 */
	public static ArrayList<Sentence> getAllSentence() {
		String sql = String.format("select * from %s.%s ",
				"SentenceDB",
				"tb_sentence");
		
		ArrayList<Sentence> lstExampleInfo = DBManager.getInstance().getAll(sql, Sentence.class);
		
		return lstExampleInfo;
	}
	
	/**
	 * 獲取例句
	 * @param dic_words CharacterBaseInfo
	 */
	public static ArrayList<Sentence> getExamples(CharacterBaseInfo dic_words) {
		// The sentence IDs are put into the query as they are; in SQLite the boolean author
		// comparison sorts non-matching authors (0) before matching ones (1), then shorter sc
		// comes first, up to 20 rows.
		String sql = String.format("select * from %s.%s where id in(%s) and %s=0 order by author = 'minetia',length(sc) limit %d",
				"SentenceDB",
				"tb_sentence",
				dic_words.getSentIds(),
				"is_delete",
				20);

		ArrayList<Sentence> lstExampleInfo = DBManager.getInstance().getAll(sql, Sentence.class);

		return lstExampleInfo;
	}
	
	/**
	 * 模糊查詢例句 分頁取出 每次取出20筆資料
	 * @param pageindex 分頁
	 * @param searchText
	 */
	public static ArrayList<Sentence> getExamplesBySearchText(int pageindex,String searchText) {
		
		// The first limit value is a row offset, not a page number, so pageindex 40 returns rows
		// 41 to 60; a null search text becomes the pattern %null%.
		String sql = String.format("select * from %s.%s where eng_def like '%s' and %s=0 order by author = 'minetia', length(sc) limit %d,%d",
				"SentenceDB",
				"tb_sentence",
				"%"+(searchText == null ? null : searchText.replace("'", "''"))+"%",
				"is_delete",
				pageindex,
				20);

		ArrayList<Sentence> lstExampleInfo = DBManager.getInstance().getAll(sql, Sentence.class);

		return lstExampleInfo;
	}
	
	/**
	 * 從多字詞中按位置取出單字信息，先按字和拼音查詢，找不到時返回原詞
	 * @param words
	 * @param index
	 * @param isSC
	 */
	public static CharacterBaseInfo getOneCharacterInfoFromWords(CharacterBaseInfo words,int index,boolean isSC) {
		// Tries three lookups in turn and returns the first hit, otherwise the words object
		// itself; the pinyin is always taken with false as the flag, whatever isSC is.
		CharacterBaseInfo dictionary_words = null;
		String chara = words.getOneCharacterByPosition(index,isSC);
		String pinyin = words.getOnePinyinByPosition(index,false);
		String selection;
		if(isSC){
			selection = "sc";
		}else{
			selection = "tc";
		}
		// The first try joins the single-character and mdbg tables and filters on the chosen
		// script column and the numbered pinyin.
		String sql = String.format("select * from %s, %s where %s = '%s' and pinyin_num = '%s' limit 1", 
				"tb_single_characters","tb_mdbg",selection,
				sqlText(chara),sqlText(pinyin));
		
		ArrayList<SingleCharacters> lstSingle = DBManager.getInstance().getAll(sql, SingleCharacters.class);
		if(lstSingle != null && lstSingle.size() > 0){ 
			dictionary_words = (CharacterBaseInfo) lstSingle.get(0);
			return dictionary_words;
		}else{
			// The second try finds the character alone in the single table and accepts it only
			// when its numbered pinyin equals the pinyin at that position.
			sql = String.format("select * from %s where %s = '%s' limit 1", 
					"tb_single_characters",selection,
					sqlText(chara));
			lstSingle = DBManager.getInstance().getAll(sql, SingleCharacters.class);
			if( lstSingle != null && lstSingle.size() > 0 ){
				String sqlpinyin = lstSingle.get(0).getPinyinNum();
				if(sqlpinyin.equals(pinyin)){
					dictionary_words = (CharacterBaseInfo) lstSingle.get(0);
					return dictionary_words;
				}
			}
			// The last try reads the mdbg table for the character and pinyin together.
			sql = String.format("select * from %s where %s = '%s' and pinyin_num = '%s' limit 1", 
					"tb_mdbg",selection,
					sqlText(chara),sqlText(pinyin));
			ArrayList<MdbgCharacters> lstMdbg = DBManager.getInstance().getAll(sql, MdbgCharacters.class);
			if(lstMdbg != null && lstMdbg.size() > 0){
				dictionary_words = (CharacterBaseInfo) lstMdbg.get(0);
				return dictionary_words;
			}else{
				// No table matched, so the caller gets back the same multi-character object it
				// passed in.
				dictionary_words = words;
			}
		}
		return dictionary_words;
	}
	
	/**
	 * 獲取多音字的其他讀音
	 * @param word
	 * @param gl
	 */
	public static ArrayList<CharacterBaseInfo> getPolyphonicCharas(CharacterBaseInfo word, boolean gl) {

		// gl true searches simplified (sc) and false traditional (tc), using the word's first
		// character; the list may be empty but is not null.
		String sql = null;
		String selection = "sc";
		if (gl) {
			selection = "sc";
		} else {
			selection = "tc";
		}
		String w = word.getOneCharacterByPosition(0, gl);
		ArrayList<CharacterBaseInfo> lstAllInfo = new ArrayList<CharacterBaseInfo>();
		// Excludes the word's own ID, and the same ID number is also excluded in the mdbg query
		// below, even though the two tables number rows on their own.
		sql = String.format(
				"select * from %s where %s = '%s' and id != %d",
				"tb_single_characters", selection, sqlText(w),
				word.getId());
		ArrayList<SingleCharacters> lstSingle = DBManager.getInstance().getAll(
				sql, SingleCharacters.class);
		if (lstSingle != null && lstSingle.size() > 0) {
			lstAllInfo.addAll(lstSingle);
		}
		sql = String.format(
				"select * from %s where %s = '%s'  and id != %d", "tb_mdbg",
				selection, sqlText(w),
				word.getId());
		ArrayList<MdbgCharacters> lstMdbg = DBManager.getInstance().getAll(sql,
				MdbgCharacters.class);
		if (lstMdbg != null && lstMdbg.size() > 0) {
			lstAllInfo.addAll(lstMdbg);
		}

		return lstAllInfo;
	}
	
	/**
	 * 獲取主題列表
	 * @param id long 主題的id
	 */
	public static ArrayList<TopCategory> getTopCategory(long id,int amount) {
		
		String sql = null;
		
		// A positive amount pages forward from an ID: rows with a larger ID, ascending, at most
		// amount of them.
		if(amount>0){
			sql = String.format("select * from %s where %s > %d and %s=0 order by %s limit %d ", 
					"tb_card_top_category", 
					"id", 
					id,
					"is_delete",
					"id",
					amount);
		}else{
			// Without an amount a folder_id is joined in from tb_folderforcard_mapping; because
			// the filter on that table's is_delete sits in the where clause, categories with no
			// mapping row are left out, and the rest are sorted by name.
			sql = String.format("select %s.*,%s.%s from %s left join %s on %s.%s=%s.%s  " +
					" where %s.%s > %d and %s.%s=0 and %s.%s=0 order by %s.%s asc"
					, "tb_card_top_category","tb_folderforcard_mapping","folder_id", "tb_card_top_category","tb_folderforcard_mapping", 
					"tb_card_top_category","id","tb_folderforcard_mapping","card_id",
					"tb_card_top_category", 
					"id", 
					id,
					"tb_card_top_category",
					"is_delete",
					"tb_folderforcard_mapping",
					"is_delete",
					"tb_card_top_category",
					"name"
					);
		}
		
		ArrayList<TopCategory> stories = DBManager.getInstance().getAll(sql, TopCategory.class);
		
		return stories;
	}
	
	/**
	 * 獲取主題下的卡組
	 * @param topCategoryId long 主題的id
	 */
	public static ArrayList<CardGroup> getCardGroupByTopCategory(long topCategoryId) {
		
		// Returns the live card groups of one top category sorted by title.
		String sql = String.format("select * from %s where %s = %d and %s=0 order by %s asc", 
				"tb_card_group", 
				"card_top_category_id", 
				topCategoryId,
				"is_delete",
				"title");
		
		ArrayList<CardGroup> cardGroup = DBManager.getInstance().getAll(sql, CardGroup.class);
		
		return cardGroup;
	}
	
	/**
	 * Returns a card group's live subcategories, highest subcategory_id first.
	 */
	public static ArrayList<CardgroupSubCategory> getSubGroupByCardGroup(long cardGroupId){
		String sql = String.format("select * from %s where %s = %d and %s=0 order by %s desc", 
				"tb_card_group_subcategory", 
				"group_id", 
				cardGroupId,
				"is_delete",
				"subcategory_id");
		
		ArrayList<CardgroupSubCategory> subGroup = DBManager.getInstance().getAll(sql, CardgroupSubCategory.class);
		
		return subGroup;
	}
	
	/**
	 * Returns the live word mappings of one subcategory, in no set order.
	 */
	public static ArrayList<SubCategoryWordMapping> getWodrMapping(long subCategoryId){
		String sql = String.format("select * from %s where %s = %d and %s=0", 
				"tb_subcategory_word_mapping", 
				"subcategory_id", 
				subCategoryId,
				"is_delete"
				);
		
		ArrayList<SubCategoryWordMapping> wordMappings = DBManager.getInstance().getAll(sql, SubCategoryWordMapping.class);
		
		return wordMappings;
	}

	/**
	 * Counts the same rows as getWodrMapping, giving 0 when no result row comes back.
	 */
	public static int getWodrMappingCount(long subCategoryId){
		String sql = String.format("select count(*) from %s where %s = %d and %s=0", 
				"tb_subcategory_word_mapping", 
				"subcategory_id", 
				subCategoryId,
				"is_delete"
				);
		
		List<ContentValues> cvList = DBManager.getInstance().getValuesList(sql);
		if(cvList != null && cvList.size() > 0){
			return cvList.get(0).getAsInteger("count(*)");
		}else{
			return 0;
		}
	}
	
	
	
	/**
	 * 通過產品ID獲取產品信息
	 * @param productId 產品ID
	 */
	public static Product getProduct(long productId){
		// Looks the product up by product_id, then marks it bought when user_product has any row
		// with its Android price ID.
		String sql = String.format("select * from %s where %s = %d", "tb_product", "product_id", productId);
		
		DBManager dbManager = DBManager.getInstance();
		
		Product productInfo = dbManager.getOne(sql, Product.class);
		// When the product is missing, null is returned and user_product is not read.
		if(productInfo != null){
			sql = String.format("select * from %s where %s = '%s'", "user_info.user_product", "price_android", sqlText(productInfo.getPriceAndroidId()));
			ProductUserinfoTb productUserinfoTb = dbManager.getOne(sql, ProductUserinfoTb.class);
			if(productUserinfoTb != null){
				productInfo.setBuy(true);
			}
		}
		return productInfo;
	}
	
	/**
	 * 通過产品的價格ID獲取產品信息
	 * @param priceAndroid 產品的價格ID
	 */
	public static Product getProduct(String priceAndroid){
		// Unlike the product_id overload, this one does not fill in the bought flag.
		String sql = String.format("select * from %s where price_android='%s'", "tb_product", sqlText(priceAndroid));
		
		DBManager dbManager = DBManager.getInstance();
		Product productInfo = dbManager.getOne(sql, Product.class);
		return productInfo;
	}
	
	/**
	 * 获取产品类型，是内购商品还是消耗商品
	 * @param priceAndroid 产品的价格ID
	 */
	public static int getProductBuyType(String priceAndroid){
		// The support buy type is read from the product row.
		String sql = String.format("select * from %s where price_android='%s'", "tb_product", sqlText(priceAndroid));
		
		DBManager dbManager = DBManager.getInstance();
		Product productInfo = dbManager.getOne(sql, Product.class);
		if(productInfo != null){
			return productInfo.getSupportBuyType();
		}
		// A price ID with no product row is treated as type 1.
		return 1;
	}

	/**
	 * 商品是否已经购买
	 * @param priceAndroid 产品的价格ID
	 */
	public static boolean getProductIsBuy(String priceAndroid){
		// Ownership means any user_product row with this price ID exists, regardless of amount or
		// sync state.
		String sql = String.format("select * from %s where price_android='%s'", "user_info.user_product", sqlText(priceAndroid));
		DBManager dbManager = DBManager.getInstance();
		ProductUserinfoTb productInfo = dbManager.getOne(sql, ProductUserinfoTb.class);
		return productInfo != null;
	}
	
	/**
	 * 获取账户余额，单位：中文币
	 */
	public static long getBalance(){
		// The coin balance is the amount column of the coins row in user_product, and 0 when that
		// row is missing.
		String sql = String.format("select * from %s where price_android = '%s'", "user_info.user_product", "com.minetia.wccdictionary.coins");
		DBManager dbManager = DBManager.getInstance();
		ProductUserinfoTb productInfo = dbManager.getOne(sql, ProductUserinfoTb.class);
		if(productInfo != null){
			return productInfo.getAmount();
		}
		return 0;
	}
	
	/**
	 * Here gl false reads sc_nums and gl true reads tc_nums, and only rows flagged is_radical = 1
	 * and not deleted are returned.
	 */
	public static ArrayList<Radicals> getRadicalsByNum(int Num, boolean gl){
		String sql;
		String fieldName;
		if(gl == false){
			fieldName = "sc_nums";
		}else{
			fieldName = "tc_nums";
		}
		sql = String.format("select * from %s where %s = %d and %s = 1 and %s=0","tb_radicals", fieldName, Num, "is_radical","is_delete");
		ArrayList<Radicals> lstRadicals = DBManager.getInstance().getAll(sql, Radicals.class);
		return lstRadicals;
	}
	
	/**
	 * 獲取所有部首
	 * @param gl Boolean
	 */
	public static ArrayList<Radicals> getAllRadicals(boolean gl){
		// Skips radicals whose chosen count column is 0 or less and sorts ascending by that
		// column; gl maps to the columns as in getRadicalsByNum.
		String sql;
		String fieldName;
		if(gl == false){
			fieldName = "sc_nums";
		}else{
			fieldName = "tc_nums";
		}
		sql = String.format("select * from %s where %s = 1 and %s > 0 and %s=0 order by %s ASC ","tb_radicals",
				"is_radical",
				fieldName,
				"is_delete",
				fieldName);
		ArrayList<Radicals> lstRadicals = DBManager.getInstance().getAll(sql, Radicals.class);
		return lstRadicals;
	}
	
	/**
	 * Returns every live group from user_info sorted by title, whatever its parent.
	 */
	public static ArrayList<MyGroup> getAllGroup(){
		String sql;
		String DBName = "user_info";
		sql = String.format(
				"select * from %s.%s where is_delete = 0 order by %s ASC",
				DBName,"tb_mygroup","title"
				);
		ArrayList<MyGroup> lstMyGroup = DBManager.getInstance().getAll(sql, MyGroup.class);
		return lstMyGroup;
	}
	
	/**
	 * First soft-deletes top-level groups that fail the user-name check in
	 * clearInvalidGroupsWithOutParent, so the listing can change data.
	 */
	public static ArrayList<MyGroup> getAllGroup(String parent_id){
		clearInvalidGroupsWithOutParent();
		String sql;
		String DBName = "user_info";
		sql = String.format(
				"select * from %s.%s where is_delete = 0 and parent_id = '%s' order by %s ASC",
				DBName,"tb_mygroup",sqlText(parent_id),"title"
				);
		// A null parent needs "is null", because parent_id = 'null' would only match the literal
		// text.
		if(parent_id == null){
			sql = String.format(
					"select * from %s.%s where is_delete = 0 and parent_id is null order by %s ASC",
					DBName,"tb_mygroup","title"
					);
		}
		ArrayList<MyGroup> lstMyGroup = DBManager.getInstance().getAll(sql, MyGroup.class);
		return lstMyGroup;
	}
	
	/**
	 * Runs the same cleanup as getAllGroup(String) before listing.
	 */
	public static ArrayList<MyGroup> getAllMyGroupDefaut(){
		clearInvalidGroupsWithOutParent();
		String sql;
		String DBName = "user_info";
		// Logged-out users see only top-level groups.
		if (MemberShipManager.getInstance().getUserInfo() == null) {
			sql = String
					.format("select * from %s.%s where is_delete = 0 and parent_id is null order by %s ASC",
							DBName, "tb_mygroup", "title"
					);
		} else {
			// Logged-in users also see groups whose parent is their quick-list group, built here
			// from getUserName even where addToQuickList would use the email.
			sql = String
					.format("select * from %s.%s where is_delete = 0 and (parent_id is null or parent_id = '%s') order by %s ASC",
							DBName,
							"tb_mygroup",
							sqlText(String.format("%s##myquick_list",
									MemberShipManager.getInstance().getUserInfo()
											.getUserName())), "title");
		}
		ArrayList<MyGroup> lstMyGroup = DBManager.getInstance().getAll(sql, MyGroup.class);
		return lstMyGroup;
	}
	
	
	/**
	 * Reads tb_mygroup_card by its bare name, newest title first in reverse alphabetical order.
	 */
	public static ArrayList<MyGroupCard> getAllGroupCard(){
		String sql;
		sql = String.format(
				"select * from %s where is_delete = 0 order by %s desc",
				"tb_mygroup_card","title");
		ArrayList<MyGroupCard> lstMyGroup = DBManager.getInstance().getAll(sql, MyGroupCard.class);
		return lstMyGroup;
	}
	
	/**
	 * Returns every live shared card group sorted by title.
	 */
	public static ArrayList<MyGroupCardShare> getAllGroupCardShare(){
		String sql;
		String DBName = "user_info";
		sql = String.format(
				"select * from %s.%s where is_delete = 0 order by %s ASC",
				DBName,"tb_mygroup_card_share","title");
		ArrayList<MyGroupCardShare> lstMyGroup = DBManager.getInstance().getAll(sql, MyGroupCardShare.class);
		return lstMyGroup;
	}
	
	/**
	 * Selects live groups stored with is_finishsync 0, the value getSyncState gives when no sync
	 * is running or queued.
	 */
	public static ArrayList<MyGroup> getNotSyncGroup(){
		String sql;
		String DBName = "user_info";
		sql = String.format(
				"select * from %s.%s where is_delete = 0 and is_finishsync = 0 order by %s ASC",
				DBName,"tb_mygroup","title");
		ArrayList<MyGroup> lstMyGroup = DBManager.getInstance().getAll(sql, MyGroup.class);
		return lstMyGroup;
	}
	
	/**
	 * Stories sort by rank, with ID breaking ties.
	 */
	public static ArrayList<Story> getAllStory(){
		String sql = String.format("select * from %s where %s = 0 order by %s, %s",
				"tb_story",
				"is_delete",
				"rank",
				"id");
		ArrayList<Story> Storys = DBManager.getInstance().getAll(sql, Story.class);
		return Storys;
	}
	
	/**
	 * Returns every product row, deleted ones included.
	 */
	public static ArrayList<Product> getAllProduct(){
		String sql = String.format("select * from %s ","tb_product");
		ArrayList<Product> products = DBManager.getInstance().getAll(sql, Product.class);
		return products;
	}
	/**
	 * Returns every row of user_product, which is the table the ownership checks read.
	 */
	public static ArrayList<ProductUserinfoTb> getAllOwnedProduct(){
		String sql = String.format("select * from %s","user_info.user_product");
		ArrayList<ProductUserinfoTb> products = DBManager.getInstance().getAll(sql, ProductUserinfoTb.class);
		return products;
	}
	
	/**
	 * gl true reads the simplified radical and order columns; the cast sorts numerically, so "10"
	 * comes after "9".
	 */
	public static ArrayList<SingleCharacters> searchCharactersByRadicalId(long radicalId, boolean gl){
		String fieldName;
		String orderName;
		if(gl){
			fieldName = "sc_rad_id";
			orderName = "top_str_sc";
		}else{
			fieldName = "tc_rad_id";
			orderName = "top_str_tc";
		}
		String sql = String.format("select * from %s where %s = %d order by cast(%s as int) asc", "tb_single_characters",
				fieldName, radicalId, orderName);
		return DBManager.getInstance().getAll(sql, SingleCharacters.class);
	}
	
	/**
	 * The argument is spliced in as the whole VALUES list, so it must hold every column value in
	 * table order, with text already quoted.
	 */
	public static boolean insertSentence(String values){
		return DBManager.getInstance().execSQL("INSERT INTO SentenceDB.tb_sentence VALUES(" + values + ")");
	}
	
	/**
	 * The class chooses the table, and any class other than the three character models gives null;
	 * ids is a comma-separated list placed into the query as given.
	 */
	@SuppressWarnings("unchecked")
	public static <T extends CharacterBaseInfo> ArrayList<CharacterBaseInfo> getCharacterBaseInfoList(String ids, Class<T> clazz){
		String sql;
		if(clazz.equals(SingleCharacters.class)){
			sql = String.format("select * from %s where id in (%s)", "tb_single_characters", ids);
		}else if(clazz.equals(DoubleCharacters.class)){
			sql = String.format("select * from %s where id in (%s)", "tb_double_characters", ids);
		}else{
			if(!clazz.equals(MdbgCharacters.class)){
				return null;
			}
			sql = String.format("select * from %s where id in (%s)", "tb_mdbg", ids);
		}
		// The cast passes through ArrayList<?> because ArrayList<T> is not a subtype of
		// ArrayList<CharacterBaseInfo>.
		return (ArrayList<CharacterBaseInfo>) (ArrayList<?>) DBManager.getInstance().getAll(sql, clazz);
	}
	
	/**
	 * Same table choice as getCharacterBaseInfoList, returning the first matching row or null.
	 */
	public static <T extends CharacterBaseInfo> CharacterBaseInfo getCharacterBaseInfobyId(int id, Class<T> clazz){
		String sql;
		if(clazz.equals(SingleCharacters.class)){
			sql = String.format("select * from %s where id = %d", "tb_single_characters", id);
		}else if(clazz.equals(DoubleCharacters.class)){
			sql = String.format("select * from %s where id = %d", "tb_double_characters", id);
		}else{
			if(!clazz.equals(MdbgCharacters.class)){
				return null;
			}
			sql = String.format("select * from %s where id = %d", "tb_mdbg", id);
		}
		ArrayList<T> all = DBManager.getInstance().getAll(sql, clazz);
		if(all == null || all.isEmpty()){
			return null;
		}
		return all.get(0);
	}
	
	/**
	 * 刪除用戶的所有本地數據
	 */
	public static boolean deleteUserData(){
		// Hard-deletes all rows of eight user_info tables; execSQL's boolean results are ignored,
		// so the method returns true unless one of the calls throws.
		DBManager dbManager = DBManager.getInstance();
		try{
			String user_product = String.format("delete from %s.%s", 
					"user_info",
					"user_product");
		
			
			String mygroup_word_mapping = String.format("delete from %s.%s", 
					"user_info",
					"tb_mygroup_word_mapping");
		
			
			String mygroup = String.format("delete from %s.%s", 
					"user_info",
					"tb_mygroup");
		
			
			String mygroup_card = String.format("delete from %s.%s", 
					"user_info",
					"tb_mygroup_card");
			
			// Word mappings are cleared before the groups and cards they point to.
			dbManager.execSQL(mygroup_word_mapping);
		
		
			dbManager.execSQL(mygroup);
		
			dbManager.execSQL(mygroup_card);
		
			dbManager.execSQL(user_product);
			
			String tb_history = String.format("delete from %s.%s", 
					"user_info","tb_history");
			
			dbManager.execSQL(tb_history);
			
			String tb_learntarget = String.format("delete from %s.%s", 
					"user_info","tb_learntarget");
			
			dbManager.execSQL(tb_learntarget);
			
			String tb_calendar_record = String.format("delete from %s.%s", 
					"user_info","tb_calendar_record");
			
			dbManager.execSQL(tb_calendar_record);
			
			String tb_subcategory_word_studystatus_mapping = String.format("delete from %s.%s", 
					"user_info","tb_subcategory_word_studystatus_mapping");
			
			dbManager.execSQL(tb_subcategory_word_studystatus_mapping);
			
			Log.e("aaaaaaa", "deleteUserData succ");
			return true;
		}catch (Exception e) {
			e.printStackTrace();
			Log.e("aaaaaaa", "deleteUserData: "+e.toString());
			return false;
		}
		
	}
	
	/**
	 * Records a newly owned non-coin product by inserting a bare user_product row; price IDs that
	 * contain the coin prefix or are already owned are left untouched.
	 */
	public static void updateProduct(String priceAndroid){
		DBManager dbManager = DBManager.getInstance();
		if(getProductIsBuy(priceAndroid) == false){
			if(priceAndroid.contains("com.minetia.wccdictionary.coin") == false){
				ProductUserinfoTb mProductUserinfoTb = new ProductUserinfoTb();
				mProductUserinfoTb.setPrice_android(priceAndroid);
				dbManager.insertOrUpdate(mProductUserinfoTb.getType(), mProductUserinfoTb.getValues());
			}
		}
	}
	
	/**
	 * For the coins ID the stored amount is first overwritten, then a row is inserted only if none
	 * exists, e.g. the first 100-coin purchase inserts amount 100, and a later call with 150 sets
	 * 150 and inserts nothing.
	 */
	public static void updateProduct(String priceAndroid, long amount){
		DBManager dbManager = DBManager.getInstance();
		if(priceAndroid.equals("com.minetia.wccdictionary.coins")){
			IDAO.updateCoins(amount);
		}
		// Any product not yet owned gets a row with the given amount.
		if(getProductIsBuy(priceAndroid) == false){
			ProductUserinfoTb mProductUserinfoTb = new ProductUserinfoTb();
			mProductUserinfoTb.setPrice_android(priceAndroid);
			mProductUserinfoTb.setAmount(amount);
			// Coin rows are stored as already synced (1), while other products keep the model's
			// default.
			if(priceAndroid.contains("com.minetia.wccdictionary.coin") == true){
				mProductUserinfoTb.setFinishsync(1);
			}
			dbManager.insertOrUpdate(mProductUserinfoTb.getType(), mProductUserinfoTb.getValues());
		}
	}
	
	/**
	 * 充值中文币
	 * @param amount 金额
	 */
	private static void updateCoins(long amount){
		// Sets the balance to the given amount rather than adding to it, and does nothing when no
		// coins row exists yet.
		String sql = String.format("update %s set %s = %d where %s='%s'",
				"user_info.user_product", 
				"amount", 
				amount,
				"price_android",
				"com.minetia.wccdictionary.coins");
		DBManager.getInstance().execSQL(sql);
	}
	
	/**
	 * 更新产品的同步状态，把is_finishsync更新成1
	 * @param priceAndroid 产品的价格ID
	 */
	public static void updateProductSyncState(String priceAndroid){
		// Flags the owned-product row as synced so it is not sent again.
		String sql = String.format("update %s set is_finishsync=1 where price_android='%s'",
				"user_info.user_product",
				sqlText(priceAndroid));
		DBManager.getInstance().execSQL(sql);
	}
	
	/**
	 * 重置產品的購買和同步狀態
	 * @param priceAndroid 產品的價格ID
	 */
	public static void resetProduct(String priceAndroid){
		// Resets flags on the dictionary's tb_product row, not on the user_product row that the
		// ownership checks read.
		String sql = String.format("update tb_product set is_finishsync=0,is_buy=0 where price_android='%s'", sqlText(priceAndroid));
		DBManager.getInstance().execSQL(sql);
	}
	
	/**
	 * 集合删除
	 * @param wordInfo CharacterBaseInfo
	 */
	public static boolean deleteQuick(WordBaseInfo wordInfo,String groupID){
		// Soft-deletes one word's mapping in the given group only, then recounts that group's
		// learn target.
		if(getSyncState() == -1){
			return false;
		}
		String dbname = "user_info";
		String data = String.format(
				"update %s.%s set is_delete = 1 , is_finishsync = %d ,updated_time = %d where %s = %d and %s = %d and %s = '%s' ",
				dbname,
				"tb_mygroup_word_mapping",
				getSyncState(),
				System.currentTimeMillis(),
				"table_type",
				Constant.getTableTypeNumberByTableName(wordInfo.getType()),
				"table_word_id",
				wordInfo.getId(),
				"group_id",
				sqlText(groupID));
		String sql =String.format("update user_info.tb_learntarget set word_count =(select count(*) from user_info.tb_mygroup_word_mapping where group_id ='%s' and is_delete = 0) where sync_id='%s'",sqlText(groupID),sqlText(DataManagebyDB.myGroupSyncIDaddemail(groupID)));
		DBManager.getInstance().execSQL(sql);
		// Because of &&, the recount here runs only when the soft delete succeeds, and it then
		// sees the word already marked deleted.
		return DBManager.getInstance().execSQL(data)&&DBManager.getInstance().execSQL(sql);
	}
	
	
	/**
	 * Runs the soft deletes in one transaction; the returned flag reflects only the last word,
	 * e.g. if the second of two words fails it is false even though the first was removed, and an
	 * empty list gives false.
	 */
	public static boolean deleteMyWords(List<? extends WordBaseInfo> lstWordInfo,String groupID){
		if(getSyncState() == -1){
			return false;
		}
		DBManager dbManager = DBManager.getInstance();
		boolean ret = false;
		dbManager.beginTransaction() ;
		try {
			String dbname = "user_info";
			// The words are iterated through a SafeArrayList built from the given list.
			SafeArrayList<WordBaseInfo> list=new SafeArrayList<>(lstWordInfo);
			for (WordBaseInfo cbi : list) {
				
				String data = String.format(
						"update %s.%s set is_delete = 1 , is_finishsync = %d ,updated_time = %d where %s = %d and %s = %d and %s = '%s' ",
						dbname,
						"tb_mygroup_word_mapping",
						getSyncState(),
						System.currentTimeMillis(),
						"table_type",
						Constant.getTableTypeNumberByTableName(cbi.getType()),
						"table_word_id",
						cbi.getId(),
						"group_id",
						sqlText(groupID));
				String sql =String.format("update user_info.tb_learntarget set word_count =(select count(*) from user_info.tb_mygroup_word_mapping where group_id ='%s' and is_delete = 0) where sync_id='%s'",sqlText(groupID),sqlText(DataManagebyDB.myGroupSyncIDaddemail(groupID)));
				
				// A failed mapping update skips that word's recount and moves on to the next word
				// instead of stopping.
				if(!DBManager.getInstance().execSQL(data)){
					ret= false;
					continue;
				}
				if(!DBManager.getInstance().execSQL(sql)){
					ret= false;
					continue;
				}
						
						ret = true;
			}
			// An exception before this point leaves the transaction unmarked and is swallowed, and
			// ret is returned as it stood.
			DicApplication.searchDataManager.setMappingsInMyGroup(getAllMyGroupMappings());
			dbManager.setTransactionSuccessful();
		} catch (Exception e) {
		}finally{
			dbManager.endTransaction();
		}
return ret;
}
	
	/**
	 * Live mappings in creation order; this is the list fed into the search cache after group
	 * edits.
	 */
	public static ArrayList<MyGroupMapping> getAllMyGroupMappings(){
		String sql = String.format("select * from %s.%s where is_delete = 0 order by created_time",
				"user_info",
				"tb_mygroup_word_mapping");
		return DBManager.getInstance().getAll(sql, MyGroupMapping.class);
	}
	
	/**
	 * The same rows as getAllMyGroupMappings, mapped to the MyGroupMapping_Old model.
	 */
	public static ArrayList<MyGroupMapping_Old> getAllMyGroupMappings_old(){
		String sql = String.format("select * from %s.%s where is_delete = 0 order by created_time",
				"user_info",
				"tb_mygroup_word_mapping");
		return DBManager.getInstance().getAll(sql, MyGroupMapping_Old.class);
	}
	

	
	/**
	 * 集合更新
	 * @param oldID
	 * @param newID
	 */
	public static boolean updateQuickList(String oldID,String newID){
		// Moves every mapping row, deleted ones included, from oldID to newID by rewriting only
		// group_id, so their sync_id values still carry the old group.
		if(getSyncState() == -1){
			return false;
		}
		String dbname = "user_info";
		String sql =String.format(
				"update %s.%s set %s = '%s' , updated_time = %d , is_finishsync = %d where %s = '%s' ",
				dbname,
				"tb_mygroup_word_mapping",
				"group_id",sqlText(newID),
				System.currentTimeMillis(),
				getSyncState(),
				"group_id",sqlText(oldID));
		return DBManager.getInstance().execSQL(sql);
		
	}
	
	
	
	/**
	 * 刪除Group
	 * @param myGroup
	 */
	public static boolean deleteGroup(MyGroup myGroup){
		// Soft-deletes the group row and its word mappings together in one transaction.
		if(getSyncState() == -1){
			return false;
		}
		DBManager dbManager = DBManager.getInstance();
		dbManager.beginTransaction();
		boolean isSuccess = true;
		try {
			//删除group及其中的單字
			String data = String.format("update %s set is_delete = 1 , is_finishsync = %d ,updated_time = %d where %s = '%s'", 
					myGroup.getType(),
					getSyncState(),
					System.currentTimeMillis(),
					myGroup.getIdColumnName(),
					sqlText(myGroup.getSyncID()));
			String sql = String.format("update %s.%s set is_delete = 1 , is_finishsync = %d ,updated_time = %d where %s = '%s'",
					"user_info",
					"tb_mygroup_word_mapping",
					getSyncState(),
					System.currentTimeMillis(),
					"group_id",
					sqlText(myGroup.getSyncID()));
			// Throwing when either update fails skips setTransactionSuccessful, and the exception
			// turns into a false result.
			if (!dbManager.execSQL(data) || !dbManager.execSQL(sql)) {
				throw new Exception("delete mygroup : " + myGroup.getTitle() + "failed");
			}
			DicApplication.searchDataManager.setMappingsInMyGroup(getAllMyGroupMappings());
			dbManager.setTransactionSuccessful();
		} catch (Exception e) {
			isSuccess = false;
			e.printStackTrace();
		}
		finally{
			dbManager.endTransaction();
		}
		return isSuccess;
		
	}
	
	/**
	 * Soft-deletes groups and their mappings by sync ID in one transaction, using bare table
	 * names.
	 */
	public static boolean deleteGroups(List<String> subIds) {
		if (getSyncState() == -1) {
			return false;
		}
		DBManager dbManager = DBManager.getInstance();
		dbManager.beginTransaction();
		boolean isSuccess = true;
		// Builds a quoted IN list, e.g. ["a","b"] gives 'a','b'.
		StringBuilder idsBuilder= new StringBuilder();
		for (String s : subIds) {
			if(subIds.indexOf(s)!=0){
				idsBuilder.append(",");
			}
			idsBuilder.append("'"+sqlText(s)+"'");
		}
		try {
			// 删除group及其中的單字
			String data = String
					.format("update %s set is_delete = 1 , is_finishsync = %d ,updated_time = %d where %s in (%s)",
							"tb_mygroup", getSyncState(),
							System.currentTimeMillis(), "sync_id",
							idsBuilder.toString());
			String sql = String
					.format("update %s set is_delete = 1 , is_finishsync = %d ,updated_time = %d where %s in (%s)",
							"tb_mygroup_word_mapping", getSyncState(),
							System.currentTimeMillis(), "group_id",
							idsBuilder.toString());
			// Any failed update throws, so neither the group rows nor their mappings are
			// committed.
			if (!dbManager.execSQL(data) || !dbManager.execSQL(sql)) {
				throw new Exception("delete mygroups : " + "failed");
			}
			DicApplication.searchDataManager
					.setMappingsInMyGroup(getAllMyGroupMappings());
			dbManager.setTransactionSuccessful();
		} catch (Exception e) {
			isSuccess = false;
			e.printStackTrace();
		} finally {
			dbManager.endTransaction();
		}
		return isSuccess;

	}
	
	
	
	/**
	 * Only runs for a logged-in user; with no user info it returns false without touching
	 * anything.
	 */
	public static boolean clearInvalidGroupsWithOutParent(){
		if(getSyncState() == -1){
			return false;
		}
		if (MemberShipManager.getInstance().getUserInfo() != null) {
			try {
				String userName = MemberShipManager.getInstance().getUserInfo().getUserName();
				// The pattern name%##% keeps top-level groups whose sync_id begins with the user
				// name and later contains ##; e.g. for user "u1", "u1##g1" stays and "u2##g1" is
				// soft-deleted. SQLite LIKE ignores case for ASCII letters.
				String data = String
						.format("update %s set is_delete = 1 , is_finishsync = %d ,updated_time = %d where %s not like '%s%%##%%' and %s is null",
								"tb_mygroup",
								getSyncState(),
								System.currentTimeMillis(),
								"sync_id",
								sqlText(userName), "parent_id");
				return DBManager.getInstance().execSQL(data);
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
		}
		return false;
		
	}
	
	/**
	 * 清除孤儿文件夹 
	 */
	public static boolean clearInvalidGroupsWithInvaildParent(){
		// Soft-deletes child groups whose parent is neither a card group nor a quick list.
		boolean isSuccess = true;
		try {
			ArrayList<MyGroup> ziGroups=getAllGroup();
			if(!BaseUtils.isNullOrEmpty(ziGroups)){
				//获取所有母卡
				String sql = String.format("SELECT %s.%s.%s from  %s.%s INNER JOIN %s.%s on %s.%s.\"parent_id\"=%s.%s.\"sync_id\"",
						"user_info","tb_mygroup","sync_id",
						"user_info","tb_mygroup","user_info","tb_mygroup_card",
						"user_info","tb_mygroup","user_info","tb_mygroup_card");
				// The inner join yields the sync IDs of groups whose parent_id matches a
				// tb_mygroup_card sync_id; a null result is treated as an empty list.
				ArrayList<String> muParentIds = DBManager.getInstance().getStrings(sql);
				if(muParentIds==null){
					muParentIds=new ArrayList<>();
				}
				// Top-level groups and children of quick-list groups are skipped; each other group
				// not in the list goes through deleteGroup, which brings its own gate and
				// transaction.
				for (MyGroup me : ziGroups) {
					if(me.getParent_id()!=null&&!me.getParent_id().contains("myquick_list")&&!muParentIds.contains(me.getSyncID())){
						deleteGroup(me);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			isSuccess = false;
		}
		return isSuccess;
	}
	
	/**
	 * Exact title match among live card groups.
	 */
	public static boolean isMyGroupCardExistedByTitle(String title){
		String sql = String.format("select * from %s.%s where %s = '%s' and is_delete = 0", "user_info", "tb_mygroup_card", "title", title == null ? null : title.replace("'", "''"));
		
		List<ContentValues> datas = DBManager.getInstance().getValuesList(sql);
		
		return (datas!=null&&datas.size()>0);
	}
	
	/**
	 * Exact title match among live groups.
	 */
	public static boolean isMyGroupExistedByTitle(String title){
		String sql = String.format("select * from %s.%s where %s = '%s' and is_delete = 0", "user_info", "tb_mygroup", "title", title == null ? null : title.replace("'", "''"));
		
		List<ContentValues> datas = DBManager.getInstance().getValuesList(sql);
		
		return (datas!=null&&datas.size()>0);
	}
	
	/**
	 * Adds one word to some groups and removes it from others in a single transaction; the first
	 * failed add or remove throws, so nothing is committed and the result is false.
	 */
	public static boolean addOrRemoveQuick(ArrayList<MyGroup> addMyGroups,ArrayList<MyGroup> removeMygroups,CharacterBaseInfo wordInfo){
		if(getSyncState() == -1){
			return false;
		}
		DBManager dbManager = DBManager.getInstance();
		dbManager.beginTransaction();
		boolean isSuccess = true;
		try {
			long wordid = wordInfo.getId();
			int numType = Constant.getTableTypeNumberByTableName(wordInfo.getType());
				
			// Each add reuses the group##type##word sync ID, so adding a word that was removed
			// earlier can bring back the same row through insertOrUpdate.
			for (MyGroup myGroup : addMyGroups) {
				
				MyGroupMapping mapping = new MyGroupMapping();
				mapping.setGroupID(myGroup.getSyncID());
				mapping.setTbType(numType);
				mapping.setTbWordId(wordid);
				mapping.setFinishsync(getSyncState());
				String syncID = String.format("%s##%d##%d", myGroup.getSyncID(),numType,wordid );
				mapping.setSyncID(syncID);
				// Touching the group's updated_time and sync state makes the group itself part of
				// the next sync.
				String group_update_time = String.format("update %s.%s set updated_time = %d ,is_finishsync = %d where %s = '%s' ", 
						"user_info",
						"tb_mygroup",
						System.currentTimeMillis(),
						getSyncState(),
						"sync_id",
						sqlText(myGroup.getSyncID()));
				
				
				if(insertOrUpdateDBobj(mapping)){
					dbManager.execSQL(group_update_time);
					
					
					// Recounts live mappings into every learn target whose sync_id contains the
					// group's sync ID.
					String Example =String.format("update user_info.tb_learntarget set word_count =(select count(*) from user_info.tb_mygroup_word_mapping where group_id ='%s' and is_delete = 0) where sync_id like '%%%s%%'",sqlText(myGroup.getSyncID()),sqlText(myGroup.getSyncID()));
					dbManager.execSQL(Example);
				}else{
					isSuccess = false;
					throw new Exception("添加失败");
				}
			}
			
		 
			
			//删除对应表
			for (MyGroup group : removeMygroups) {
				// A removal soft-deletes this word's mapping in that group and then recounts in
				// the same way as the add path.
				String dbname = "user_info";
				String deleteQuick = String.format(
						"update %s.%s set is_delete = 1 , is_finishsync = %d ,updated_time = %d where %s = %d and %s = %d and %s = '%s' ",
						dbname,
						"tb_mygroup_word_mapping",
						getSyncState(),
						System.currentTimeMillis(),
						"table_type",
						Constant.getTableTypeNumberByTableName(wordInfo.getType()),
						"table_word_id",
						wordInfo.getId(),
						"group_id",
						sqlText(group.getSyncID()));
				
				if(dbManager.execSQL(deleteQuick)){
					String Example =String.format("update user_info.tb_learntarget set word_count =(select count(*) from user_info.tb_mygroup_word_mapping where group_id ='%s' and is_delete = 0) where sync_id like '%%%s%%'",sqlText(group.getSyncID()),sqlText(group.getSyncID()));
					dbManager.execSQL(Example);
				}else{
					throw new Exception("删除失败");
				}
			}
			// The cache is reloaded inside the transaction, before it is committed.
			DicApplication.searchDataManager.setMappingsInMyGroup(getAllMyGroupMappings());
			dbManager.setTransactionSuccessful();
		} catch (Exception e) {
			isSuccess = false;
			e.printStackTrace();
		}finally{
			dbManager.endTransaction();
		}
		return isSuccess;
	}
	/**
	 * The batch form of addOrRemoveQuick: the same adds and removals are applied word by word
	 * inside one transaction.
	 */
	public static boolean addOrRemoveQuick(ArrayList<MyGroup> addMyGroups,ArrayList<MyGroup> removeMygroups,ArrayList<CharacterBaseInfo> wordInfoList){
		if(getSyncState() == -1){
			return false;
		}
		DBManager dbManager = DBManager.getInstance();
		dbManager.beginTransaction();
		boolean isSuccess = true;
		try {
			
			// Words are the outer loop and groups the inner one, so one failure anywhere rolls
			// back the whole batch.
			SafeArrayList<CharacterBaseInfo> list=new SafeArrayList<>(wordInfoList);
			for (CharacterBaseInfo wordInfo : list) {
				long wordid = wordInfo.getId();
				int numType = Constant.getTableTypeNumberByTableName(wordInfo.getType());
				
				for (MyGroup myGroup : addMyGroups) {
					
					MyGroupMapping mapping = new MyGroupMapping();
					mapping.setGroupID(myGroup.getSyncID());
					mapping.setTbType(numType);
					mapping.setTbWordId(wordid);
					mapping.setFinishsync(getSyncState());
					String syncID = String.format("%s##%d##%d", myGroup.getSyncID(),numType,wordid );
					mapping.setSyncID(syncID);
					String group_update_time = String.format("update %s.%s set updated_time = %d ,is_finishsync = %d where %s = '%s' ", 
							"user_info",
							"tb_mygroup",
							System.currentTimeMillis(),
							getSyncState(),
							"sync_id",
							sqlText(myGroup.getSyncID()));
					
					
					if(insertOrUpdateDBobj(mapping)){
						dbManager.execSQL(group_update_time);
						
						
						String Example =String.format("update user_info.tb_learntarget set word_count =(select count(*) from user_info.tb_mygroup_word_mapping where group_id ='%s' and is_delete = 0) where sync_id like '%%%s%%'",sqlText(myGroup.getSyncID()),sqlText(myGroup.getSyncID()));
						dbManager.execSQL(Example);
					}else{
						isSuccess = false;
						throw new Exception("添加失败");
					}
				}
				
				
				
				//删除对应表
				for (MyGroup group : removeMygroups) {
					String dbname = "user_info";
					String deleteQuick = String.format(
							"update %s.%s set is_delete = 1 , is_finishsync = %d ,updated_time = %d where %s = %d and %s = %d and %s = '%s' ",
							dbname,
							"tb_mygroup_word_mapping",
							getSyncState(),
							System.currentTimeMillis(),
							"table_type",
							Constant.getTableTypeNumberByTableName(wordInfo.getType()),
							"table_word_id",
							wordInfo.getId(),
							"group_id",
							sqlText(group.getSyncID()));
					
					if(dbManager.execSQL(deleteQuick)){
						String Example =String.format("update user_info.tb_learntarget set word_count =(select count(*) from user_info.tb_mygroup_word_mapping where group_id ='%s' and is_delete = 0) where sync_id like '%%%s%%'",sqlText(group.getSyncID()),sqlText(group.getSyncID()));
						dbManager.execSQL(Example);
					}else{
						throw new Exception("删除失败");
					}
				}
				
			}
			DicApplication.searchDataManager.setMappingsInMyGroup(getAllMyGroupMappings());
			dbManager.setTransactionSuccessful();
		} catch (Exception e) {
			isSuccess = false;
			e.printStackTrace();
		}finally{
			dbManager.endTransaction();
		}
		return isSuccess;
	}
	
	/**
	 * Looks up by sync ID with no is_delete filter, so a soft-deleted card is also returned.
	 */
	public static MyGroupCard getMyGroupCard(String syncId) {
		String sql = String.format("select * from %s.%s where %s = '%s'", "user_info", "tb_mygroup_card", "sync_id", sqlText(syncId));
		return DBManager.getInstance().getOne(sql, MyGroupCard.class);
	}

	/**
	 * Looks up by sync ID with no is_delete filter, so a soft-deleted group is also returned.
	 */
	public static MyGroup getMyGroup(String syncId) {
		String sql = String.format("select * from %s.%s where %s = '%s'", "user_info", "tb_mygroup", "sync_id", sqlText(syncId));
		return DBManager.getInstance().getOne(sql, MyGroup.class);
	}
	
	/**
	 * 获取homework 数量
	 */
	public static int getHomeworkCount() {
		// Loads every homework row only to count them.
		String sql = String.format("select * from %s", "tb_homework");
		ArrayList<Homework> Homeworks = DBManager.getInstance().getAll(sql,
				Homework.class);
		return Homeworks.size();
	}


	/**
	 * The returned list is not null; it is empty when no product qualifies.
	 */
	public static ArrayList<String> getAllProductPriceID(){
		ArrayList<String> pric = new ArrayList<String>();
		String sql = String.format("select * from %s where %s > 51","tb_product","product_id");
		ArrayList<Product> products = DBManager.getInstance().getAll(sql, Product.class);
		if(products != null){
		for(Product pro : products){
			pric.add(pro.getPriceAndroidId());
		}
		}
		return pric;
	}
	
	
	/**
	 * 按簡體字和拼音查詢單字，先查單字表，再查mdbg表
	 * @param sc 簡體字
	 * @param pinyin 帶數字聲調的拼音
	 */
	public static CharacterBaseInfo searchCharactersByScPinYin(
			String sc,String pinyin) {
		// Searches the single-character table first and falls back to mdbg; null when neither has
		// the simplified form with that numbered pinyin.
		CharacterBaseInfo retInfo = null;
		String sql = String.format(
				"select * from %s where sc = '%s' and pinyin_num = '%s'",
				"tb_single_characters",sqlText(sc)
				,sqlText(pinyin));
		retInfo = DBManager.getInstance().getOne(
				sql, SingleCharacters.class);
		if(retInfo == null){
			sql = String.format(
					"select * from %s where sc = '%s' and pinyin_num = '%s' ", "tb_mdbg",
					sqlText(sc)
					,sqlText(pinyin));
			retInfo = DBManager.getInstance().getOne(
					sql, MdbgCharacters.class);
		}
		return retInfo;
	}
	
	/**
	 * Returns the longest dictionary word among the candidates, or null for an empty list.
	 */
	public static CharacterBaseInfo searchCharactersByScPinYinList(
			ArrayList<SentenceWord> wordInfos) {
		CharacterBaseInfo retInfo = null;
		if(wordInfos.isEmpty()){
			return retInfo;
		}
		// ORs all candidates together and sorts by length descending, e.g. "中" and "中国" give
		// sc='中' or sc='中国', so getOne picks the "中国" row first.
		String sql = "select * from tb_mdbg where";
		int size=wordInfos.size();
		for(int i=0;i<size;i++){
			sql+=" sc = '" + sqlText(wordInfos.get(i).word) + "'";
			if(i<size-1){
				sql+=" or";
			}
		}
		sql+=" order by length(sc) desc";
		
		retInfo = DBManager.getInstance().getOne(
				sql, MdbgCharacters.class);
		
		// The fallback tries the double-character table and leaves out candidates longer than two
		// characters.
		if(retInfo == null){
			sql = "select * from tb_double_characters where";
			for(int i=0;i<size;i++){
				if(wordInfos.get(i).word.length()>2){
					continue;
				}
				if(!sql.endsWith("where")){
					sql+=" or";
				}
				sql+=" sc = '" + sqlText(wordInfos.get(i).word) + "'";
			}
			sql+=" order by length(sc) desc";
			retInfo = DBManager.getInstance().getOne(
					sql, DoubleCharacters.class);
		}
		return retInfo;
	}
	
	/**
	 * Reads the product's virtual money for this price ID, or -1 when no product row exists.
	 */
	public static long getVirtualMoney(String priceAndroid){
		long amount = -1;
		String sql = String.format("select * from %s where %s = '%s' ","tb_product","price_android",sqlText(priceAndroid));
		Product product = DBManager.getInstance().getOne(sql, Product.class);
		if(product != null){
			amount = product.getVirtualMoney();
		}
		return amount;
	}
	
	/**
	 * 
	 * @return 获取每天的作业
	 */
	public static String getTodayHomework(long amount){
		String context = null;
		// %% becomes a literal %, so the row picked is amount mod count plus 1, cycling through
		// the table, e.g. 7 rows and amount 15 give id 2; a row is found only if that id exists.
		String sql = String.format("select * from %s where id = %d%%(select count(1) from %s)+1","tb_homework",amount,"tb_homework");
		Log.e("getTodayHomeWork", sql);
		Homework homework = DBManager.getInstance().getOne(sql, Homework.class);
		if(homework != null && homework.getContext() != null){
			context = homework.getContext();
		}
		return context;
	}
	
	/**
	 * return hsk 證書名字
	 * @param wordId
	 * @param typeNumber
	 */
	public static String getWordInHSKName(long wordId, int typeNumber){
		// Finds the lowest-numbered subcategory of card group 40 that lists this word for the
		// given type, or null.
		String path = "select * from %s where group_id=40 and %s in(select %s from %s where %s=%d and table_type=%d) order by %s limit 1";
		String sql = String.format(path, 
				"tb_card_group_subcategory",
				"subcategory_id",
				"subcategory_id",
				"tb_subcategory_word_mapping",
				"table_word_id",
				wordId,
				typeNumber,
				"subcategory_id");
		CardgroupSubCategory subCategory = DBManager.getInstance().getOne(sql, CardgroupSubCategory.class);
		if(subCategory != null){
			// Digits 1 to 6 in the name become circled numerals, e.g. "HSK 3" becomes "HSK ③".
			String name = subCategory.getName().replace("1","①").replace("2","②").replace("3","③").replace("4","④").replace("5","⑤").replace("6","⑥");
			return name;
		}
		return null;
	}
	
	/**
	 * 獲取樣例 分頁取出10筆資料
	 */
	public static ArrayList<Blog> getExamplesByStartIndex( int startIndex) {
		
		// startIndex is a row offset and 10 rows are returned, newest first, e.g. 20 gives rows 21
		// to 30.
		String sql = String.format("select * from %s ORDER BY update_time DESC limit %d,%d",
				"tb_blog",
				startIndex,
				10);

		ArrayList<Blog> lstBlog = DBManager.getInstance().getAll(sql, Blog.class);

		return lstBlog;
	}
	
	/**
	 * Products with a category that are not flagged deleted, in order_num order.
	 */
	public static ArrayList<Product> getAllProductHaveCategory(){
		String sql = String.format("select * from %s where category_id>0 and is_delete<>1 order by order_num","tb_product");
		ArrayList<Product> products = DBManager.getInstance().getAll(sql, Product.class);
		return products;
	}
	/**
	 * The same set, limited to products whose product_id is above the given one.
	 */
	public static ArrayList<Product> getAllProductHaveCategoryById(int _product_id){
		String sql = String.format("select * from %s where category_id>0 and is_delete<>1 and product_id>%d order by order_num","tb_product",_product_id);
		ArrayList<Product> products = DBManager.getInstance().getAll(sql, Product.class);
		return products;
	}
	public static ArrayList<ShopProductCategory> getShopProductCategorys(){
		String sql = String.format("select * from  %s where is_delete<>1 ORDER BY id","tb_shop_product_category");
		ArrayList<ShopProductCategory> products = DBManager.getInstance().getAll(sql, ShopProductCategory.class);
		return products;
	}
	/**
	 * Looks up a story by its product_id, returning null when none matches.
	 */
	public static Story getStoryByID(int product_id){
		String sql = String.format("select * from  %s where product_id=%s","tb_story",product_id);
		Story story = DBManager.getInstance().getOne(sql,Story.class);
		return story;
	}
	/**
	 * Finds the live card group tied to a product_id.
	 */
	public static CardGroup getCardGroupById(long product_id){
		String sql = String.format("select * from %s where %s = %d and %s=0 ", 
				"tb_card_group", 
				"product_id", 
				product_id,
				"is_delete");
		CardGroup cardGroup = DBManager.getInstance().getOne(sql,CardGroup.class);
		return cardGroup;
	}
	
	/**
	 * Clears the current flag on every learn target and saves the new one in one transaction.
	 */
	public static boolean addLearntarget(Learntarget target){
		if(getSyncState() == -1){
			return false;
		}
		DBManager dbManager = DBManager.getInstance();
		dbManager.beginTransaction();
		boolean isSuccess = true;
		try {
			// The save result of insertOrUpdateDBobj is not checked, so true comes back unless an
			// exception is thrown.
			String cancel_today_target = "update user_info.tb_learntarget set is_current=0";
			dbManager.execSQL(cancel_today_target);
			insertOrUpdateDBobj(target);
			dbManager.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
			isSuccess = false;
		}finally{
			dbManager.endTransaction();
		}
		return isSuccess;
	}
	
	/**
	 * Links a card group, found by product_id, through its top category ID to the folder mapping's
	 * card_id, and returns the first folder_id or 0.
	 */
	public static int getFolderIDbyproductid(long _category_id){
		String sql =String.format("select %s.%s from %s join %s  on %s.%s=%s.%s where  %s.%s=%d",
				"tb_folderforcard_mapping","folder_id",
				"tb_folderforcard_mapping","tb_card_group",
				"tb_folderforcard_mapping","card_id",
				"tb_card_group","card_top_category_id",
				"tb_card_group","product_id",_category_id);
		List<ContentValues> cvList = DBManager.getInstance().getValuesList(sql);
		if(cvList != null && cvList.size() > 0){
			return cvList.get(0).getAsInteger("folder_id");
		}else{
			return 0;
		}
	}
	
	/**
	 * Live folders sorted by name.
	 */
	public static ArrayList<Folderforcard> getFolderforcardList(){
		String sql = String.format("select * from %s where  %s=0 order by %s ASC",
				"tb_folderforcard","is_delete","name");
		ArrayList<Folderforcard> folderforcards = DBManager.getInstance().getAll(sql, Folderforcard.class);
		return folderforcards;
	}
	
	public static ArrayList<WordBaseInfo> getWordsBySubCategory(int subCatId,int limit){
		return null;
	}
}
