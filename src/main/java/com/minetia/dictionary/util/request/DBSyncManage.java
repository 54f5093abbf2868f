/*
 * Pulls dictionary data from the update server into the local database and tells the UI to
 * refresh. sync marks a run as in progress and calls syncImp. syncImp collects the largest update
 * time IDAO holds for each local table, posts these with the app version to getRecodeByTime.json,
 * and parses the reply into a RecodeStruck. When the reply's result flag is set, it passes the
 * reply to insertDataByRecordStruct. getTableDataByIds does the same for chosen row ids through
 * getRecodeByIds.json. insertOrUpdateArray writes rows one by one and raises red-dot preference
 * flags for new products and posts. Both notifyUI and insertOrUpdateArray send the same refresh
 * broadcast action. Each request blocks until ServerConnection.connect returns the reply text.
 */
package com.minetia.dictionary.util.request;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.minetia.core.util.DeviceUtil;
import com.minetia.core.util.VersionUtil;
import com.minetia.dictionary.DicApplication;
import com.minetia.dictionary.PreferencesWrapper;
import com.minetia.dictionary.db.IDAO;
import com.minetia.dictionary.model.json.RecodeStruck;
import com.minetia.dictionary.model.table.DBObject;
import com.minetia.dictionary.model.table.Product;
import com.minetia.dictionary.util.ServerConnection;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map.Entry;
import java.util.Set;

public class DBSyncManage {
    /**
     * Lazily created single instance shared by every caller of getInstance; it also carries the
     * is_sync flag across calls.
     */
    private static DBSyncManage dbSyncManage;

    /**
     * Creates the instance on the first call and returns the same one afterwards; the context
     * argument is not used.
     */
    public static DBSyncManage getInstance(Context context) {
        if (dbSyncManage == null) {
            Log.v("Dictionary", "getInstance");
            dbSyncManage = new DBSyncManage();
        }
        return dbSyncManage;
    }
    
    /**
     * Writes each object in list order after generateInfo fills it in. It stops at the first
     * object IDAO rejects and returns false; objects written before that one stay written. A null
     * or empty list returns true without touching the database.
     */
    public static <T extends DBObject> boolean insertOrUpdateArray(ArrayList<T> obj) {

        if (obj!=null) {
            for (int i = 0; i < obj.size(); i++) {
                DBObject eo = obj.get(i);
                eo.generateInfo();
                if (!IDAO.insertOrUpdateDBobj(eo)) {
                    Log.v("Dictionary", "insertorupdate" + eo.getType() + "false");
                    return false;
                } else {
                    // This branch is reached only after a successful write, so flags are raised
                    // only for rows that were stored.
                    PreferencesWrapper preferenceUtil = PreferencesWrapper.getInstanse(DicApplication.getContext());
                    // Product rows choose their flags by category id. Category 3 raises the
                    // flashcard flags and broadcasts a refresh, category 2 raises the book flags
                    // with a broadcast, and category 4 raises the bundle flags without one; any
                    // other id sets nothing. For example, a product with category 2 sets
                    // has_new_getmore_book, has_new_mater_book, hasShowResourcesDot and the seven
                    // PREF_ dot flags, then sends the refresh action.
                    if (eo.getType().equals("tb_product")) {
                        Product tbProduct = (Product) eo;
                        if (tbProduct.getCategory_id() == 3) { //its flashcard
                            preferenceUtil.setPreferenceBooleanValue("has_new_mater_flashcard", true);
                            preferenceUtil.setPreferenceBooleanValue("hasShowResourcesDot", true);

                            preferenceUtil.setPreferenceBooleanValue("PREF_Me_MATER_DOT_HAS_SHOW", true);
                            preferenceUtil.setPreferenceBooleanValue("PREF_Me_MYFAVOURITE_DOT_HAS_SHOW", true);
                            preferenceUtil.setPreferenceBooleanValue("PREF_Me_MYMEMORY_DOT_HAS_SHOW", true);
                            preferenceUtil.setPreferenceBooleanValue("PREF_Me_APPSETTING_DOT_HAS_SHOW", true);
                            preferenceUtil.setPreferenceBooleanValue("PREF_SETTING_DETAILDISPLAY_DOT_HAS_SHOW", true);
                            preferenceUtil.setPreferenceBooleanValue("PREF_SETTING_CACHE_DOT_HAS_SHOW", true);
                            preferenceUtil.setPreferenceBooleanValue("PREF_SETTING_STOREAGE_DOT_HAS_SHOW", true);
                            preferenceUtil.setPreferenceBooleanValue("flashcardRedDot", true);

                            Intent renewIntent = new Intent("com.minetia.dictionary.intent.refresh.ui");
                            DicApplication.sendBroadCast(renewIntent);
                        } else if (tbProduct.getCategory_id() == 2) { //its book
                            preferenceUtil.setPreferenceBooleanValue("has_new_getmore_book", true);
                            preferenceUtil.setPreferenceBooleanValue("has_new_mater_book", true);
                            preferenceUtil.setPreferenceBooleanValue("hasShowResourcesDot", true);

                            preferenceUtil.setPreferenceBooleanValue("PREF_Me_MATER_DOT_HAS_SHOW", true);
                            preferenceUtil.setPreferenceBooleanValue("PREF_Me_MYFAVOURITE_DOT_HAS_SHOW", true);
                            preferenceUtil.setPreferenceBooleanValue("PREF_Me_MYMEMORY_DOT_HAS_SHOW", true);
                            preferenceUtil.setPreferenceBooleanValue("PREF_Me_APPSETTING_DOT_HAS_SHOW", true);
                            preferenceUtil.setPreferenceBooleanValue("PREF_SETTING_DETAILDISPLAY_DOT_HAS_SHOW", true);
                            preferenceUtil.setPreferenceBooleanValue("PREF_SETTING_CACHE_DOT_HAS_SHOW", true);
                            preferenceUtil.setPreferenceBooleanValue("PREF_SETTING_STOREAGE_DOT_HAS_SHOW", true);

                            Intent renewIntent = new Intent("com.minetia.dictionary.intent.refresh.ui");
                            DicApplication.sendBroadCast(renewIntent);
                        } else if (tbProduct.getCategory_id() == 4) { // its bundle
                            preferenceUtil.setPreferenceBooleanValue("has_new_getmor_bundle", true);
                            preferenceUtil.setPreferenceBooleanValue("has_new_mater_bundle", true);
                            preferenceUtil.setPreferenceBooleanValue("hasShowResourcesDot", true);

                            preferenceUtil.setPreferenceBooleanValue("PREF_Me_MATER_DOT_HAS_SHOW", true);
                            preferenceUtil.setPreferenceBooleanValue("PREF_Me_MYFAVOURITE_DOT_HAS_SHOW", true);
                            preferenceUtil.setPreferenceBooleanValue("PREF_Me_MYMEMORY_DOT_HAS_SHOW", true);
                            preferenceUtil.setPreferenceBooleanValue("PREF_Me_APPSETTING_DOT_HAS_SHOW", true);
                            preferenceUtil.setPreferenceBooleanValue("PREF_SETTING_DETAILDISPLAY_DOT_HAS_SHOW", true);
                            preferenceUtil.setPreferenceBooleanValue("PREF_SETTING_CACHE_DOT_HAS_SHOW", true);
                            preferenceUtil.setPreferenceBooleanValue("PREF_SETTING_STOREAGE_DOT_HAS_SHOW", true);
                            preferenceUtil.setPreferenceBooleanValue("bundleRedDot", true);
                        }
                    } else if (eo.getType().equals("tb_blog")){
                        if (!preferenceUtil.getPreferenceBooleanValue("has_new_posts")) {
                            preferenceUtil.setPreferenceBooleanValue("has_new_posts", true);
                            Intent renewIntent = new Intent("com.minetia.dictionary.intent.refresh.ui");
                            DicApplication.sendBroadCast(renewIntent);
                        }
                    }
                }
            }
        }

        return true;
    }
        
    
	    
    /**
     * Marks a sync in progress. It is cleared at the end of syncImp, and also when the request
     * returns "error".
     */
    private boolean is_sync = false;
    private String strErrorCode;
	
    //just for debug For insert and update
    public static void printContentValues(ContentValues value) {
		Set<Entry<String, Object>> setValues = value.valueSet(); 
	    Iterator<Entry<String, Object>> itValue = setValues.iterator(); 
	    Log.d("DatabaseSync", "ContentValue Length :: " + value.size());
	    
	    while (itValue.hasNext()){ 
	    	Entry<String,Object> entry = itValue.next(); 
	    	String key = entry.getKey().toString(); 
	    	Object ob = entry.getValue(); 
	    	String value2 = ob == null ? null : ob.toString();
	    	Log.d("DatabaseSync", "Key:" + key + ", values:" + value2);
		}
    }
    
	/**
	 * If a run is already marked, a failure refresh is broadcast first, but a new run still
	 * starts. is_sync then stays set until syncImp clears it.
	 */
	public void sync(Context context){
		if (is_sync) {
			notifyUI(context, false);
		}
		is_sync =true;
		syncImp(context);
	}
	public String getErrorCode(){
		return strErrorCode;
	}
	
	/**
	 * Requests specific rows of one table by id and stores them through insertDataByRecordStruct.
	 * Only the first len entries of ids are sent, so len must not exceed ids.length. Unlike sync,
	 * this method neither reads nor changes is_sync.
	 */
	public void getTableDataByIds(Context context,String tablename,long[] ids,int len) {
		JsonObject obj = new JsonObject();
		JsonParser parser = new JsonParser();
		
		obj.addProperty("name", tablename);
		JsonArray array = new JsonArray();
		
		for (int k = 0; k < len; k++) {
			// Each id is formatted as a decimal string and parsed back into a JSON number; for
			// example, 42 becomes the element 42 in the ids array.
			JsonElement el = parser.parse(String.format("%d", ids[k]));
	    	array.add(el);				
		}
		
		PreferencesWrapper preference = PreferencesWrapper.getInstanse(context);
		obj.add("ids", array);
        // The dotted version name becomes a digit string by joining its first three parts with a 0
        // between them: 2.10.1 gives 2, 0, 10, 0, 1, which is 201001. A version name with fewer
        // than three parts throws ArrayIndexOutOfBoundsException here.
        String[] versionNames = VersionUtil.getVersionName(DicApplication.getContext()).split("\\.");
        String versionName = versionNames[0]+"0"+versionNames[1]+"0"+versionNames[2];
		Log.e("ringo", "version: "+versionName);
        // The single table object is wrapped in the tbInfos array, and version is written without
        // quotes, so it is sent as a JSON number.
        String strRequest = String.format("{\"RequestParam\":{\"tbInfos\":[%s],\"version\":%s, \"client\":\"android\", \"deviceId\":%s}}", obj.toString(),versionName,DeviceUtil.getDeviceId(context));
		Log.e("ringo", preference.getUpdateBaseDataURL() + "/dictionaryMobile/services/rest/getRecodeByIds.json"+"strRequest:"+strRequest);
		
        // "error" is the connection's failure reply: nothing is written, as in syncImp.
        String response = ServerConnection
				.connect(preference.getUpdateBaseDataURL() + "/dictionaryMobile/services/rest/getRecodeByIds.json", strRequest,"post","json");
        if ("error".equals(response)) {
        	return;
        }

		Gson gson = new Gson();
		RecodeStruck recodeStruck = gson.fromJson(response, RecodeStruck.class);

		// Only a reply whose result flag is true reaches the database; otherwise nothing is
		// written and nothing is broadcast.
		if (recodeStruck.getResponseParam().isResult()) {
			insertDataByRecordStruct(context, recodeStruck);
		}else {
			Log.v("Dictionary", "recodeStruck error");
		}
	}
	
	/**
	 * Builds one entry per table holding the largest update time IDAO reports for it, posts the
	 * entries and stores the reply. The table list is fixed here, so a new synced table needs its
	 * own entry.
	 */
	private  void syncImp(Context context){
		
		JsonObject obj;
		JsonArray array;
		
        
		array = new JsonArray();

		obj = new JsonObject();
		obj.addProperty("name", "tb_single_characters");	
		// Each entry pairs the table name sent to the server with the local maximum update time
		// for that table.
		obj.addProperty("updateTime", IDAO.getMaxUpdateTime("tb_single_characters"));
		array.add(obj);
		
		obj = new JsonObject();
		obj.addProperty("name", "tb_double_characters");
		obj.addProperty("updateTime", IDAO.getMaxUpdateTime("tb_double_characters"));
		array.add(obj);
		
		obj = new JsonObject();
		obj.addProperty("name", "tb_homework");
		obj.addProperty("updateTime", IDAO.getMaxUpdateTime("tb_homework"));
		array.add(obj);
		
		obj = new JsonObject();
		obj.addProperty("name", "tb_mdbg");
		obj.addProperty("updateTime", IDAO.getMaxUpdateTime("tb_mdbg"));
		array.add(obj);
		
        PreferencesWrapper dictionaryPreferenceUtil = PreferencesWrapper.getInstanse(context.getApplicationContext());
        int sentence = dictionaryPreferenceUtil.getPreferenceIntValue("downloadingSentence");

        // sentences are only synced once their download has completed
        if (sentence == 2) {
    		obj = new JsonObject();
    		obj.addProperty("name", "tb_sentence");
    		// The server still receives the name tb_sentence, but the local maximum is read from
    		// the SentenceDB-qualified table.
    		obj.addProperty("updateTime", IDAO.getMaxUpdateTime("SentenceDB.tb_sentence"));
    		array.add(obj);
		}
		
		obj = new JsonObject();
		obj.addProperty("name", "tb_card_top_category");
		obj.addProperty("updateTime", IDAO.getMaxUpdateTime("tb_card_top_category"));
		array.add(obj);
		
		obj = new JsonObject();
		obj.addProperty("name", "tb_card_group");
		obj.addProperty("updateTime", IDAO.getMaxUpdateTime("tb_card_group"));
		array.add(obj);
		
		obj = new JsonObject();
		obj.addProperty("name", "tb_card_group_subcategory");
		obj.addProperty("updateTime", IDAO.getMaxUpdateTime("tb_card_group_subcategory"));
		array.add(obj);
		
		obj = new JsonObject();
		obj.addProperty("name", "tb_subcategory_word_mapping");
		obj.addProperty("updateTime", IDAO.getMaxUpdateTime("tb_subcategory_word_mapping"));
		array.add(obj);
		
		obj = new JsonObject();
		obj.addProperty("name", "tb_story");
		obj.addProperty("updateTime", IDAO.getMaxUpdateTime("tb_story"));
		array.add(obj);
		
		obj = new JsonObject();
		obj.addProperty("name", "tb_product");
		obj.addProperty("updateTime", IDAO.getMaxUpdateTime("tb_product"));
		array.add(obj);
		
		obj = new JsonObject();
		obj.addProperty("name", "tb_radicals");
		obj.addProperty("updateTime", IDAO.getMaxUpdateTime("tb_radicals"));
		array.add(obj);
		
		obj = new JsonObject();
		obj.addProperty("name", "tb_measure_words");
		obj.addProperty("updateTime", IDAO.getMaxUpdateTime("tb_measure_words"));
		array.add(obj);
		
		obj = new JsonObject();
		obj.addProperty("name", "tb_blog");
		obj.addProperty("updateTime", IDAO.getMaxUpdateTime("tb_blog"));
		array.add(obj);
		
		obj = new JsonObject();
		obj.addProperty("name", "tb_shop_product_category");
		obj.addProperty("updateTime", IDAO.getMaxUpdateTime("tb_shop_product_category"));
		array.add(obj);
		
		obj = new JsonObject();
		obj.addProperty("name", "tb_folderforcard");
		obj.addProperty("updateTime", IDAO.getMaxUpdateTime("tb_folderforcard"));
		array.add(obj);
		
		obj = new JsonObject();
		obj.addProperty("name", "tb_folderforcard_mapping");
		obj.addProperty("updateTime", IDAO.getMaxUpdateTime("tb_folderforcard_mapping"));
		array.add(obj);

        String[] versionNames = VersionUtil.getVersionName(DicApplication.getContext()).split("\\.");
        String versionName = versionNames[0]+"0"+versionNames[1]+"0"+versionNames[2];
		Log.e("ringo", versionName);
		// Unlike getTableDataByIds, tbInfos here is the whole array and no deviceId is sent.
		String strRequest = String.format("{\"RequestParam\":{\"tbInfos\":%s,\"version\":%s, \"client\":\"android\"}}", array.toString(),versionName);
		Log.v("Dictionary", "sync:strRequest"+strRequest);
 		
		PreferencesWrapper preference = PreferencesWrapper.getInstanse(context.getApplicationContext());

        Log.e("ringo",preference.getUpdateBaseDataURL() + "/dictionaryMobile/services/rest/getRecodeByTime.json"+"strRequest:"+strRequest);
		String response = ServerConnection
				.connect(preference.getUpdateBaseDataURL() + "/dictionaryMobile/services/rest/getRecodeByTime.json", strRequest,"post","json");

		Log.e("server result", response);
		// "error" is the connection's failure reply; is_sync is cleared before returning.
		if ("error".equals(response)) {
			is_sync=false;
			return;
		}
		Gson gson = new Gson();
		// Parse and insert failures are caught, so is_sync is still cleared below; a caught
		// failure also broadcasts a failure refresh.
		try {
		RecodeStruck recodeStruck = gson.fromJson(response, RecodeStruck.class);
		//insert data to database
		if (recodeStruck.getResponseParam().isResult()) {
			insertDataByRecordStruct(context, recodeStruck);
		}else {
			Log.v("Dictionary", "recodeStruck error");
		}
		}catch (Exception e){
			e.printStackTrace();
			String carsh_by = "carsh_by_syncimp"+response;
			HashMap<String,Object> param = new HashMap<String, Object>();
			param.put("carsh_by", carsh_by);
			notifyUI(context, false);
		}
	    		
		// Reached after both a stored reply and a caught failure, so the next sync call can start
		// without a failure broadcast.
		is_sync=false;
	}
	
	
	/**
	 * Hands the parsed reply to InsertOrUpdateThread.insertOrUpdate. Both shown callers check the
	 * result flag before calling, so the failure broadcast here fires only for other callers, and
	 * the write is attempted in either case.
	 */
	private void insertDataByRecordStruct(Context context,RecodeStruck recodeStruck) {
		if (!recodeStruck.getResponseParam().isResult()) {
			notifyUI(context, false);
		}
		InsertOrUpdateThread thread=new InsertOrUpdateThread(context,recodeStruck);
		thread.insertOrUpdate();
	}
	

	/**
	 * Broadcasts the refresh action with a refreshUI extra carrying the outcome; the broadcasts
	 * from insertOrUpdateArray use the same action without that extra.
	 */
	public void notifyUI(Context context, boolean isSuccess){
		Intent intent = new Intent("com.minetia.dictionary.intent.refresh.ui");
		intent.putExtra("refreshUI", isSuccess);
		DicApplication.sendBroadCast(intent);
	}

}
