/*
 * Writes the table lists of a server sync response into the local database on a separate thread,
 * then tells the UI to refresh. run only calls insertOrUpdate, which can also be called directly
 * on the current thread. The tables are written one after another in a fixed order through
 * DBSyncManage.insertOrUpdateArray, all inside one transaction opened at the start and ended at
 * the close. A single success flag runs through the writes, so the first failed write stops every
 * later one. A second flag records whether the response held any non-empty list, and only then is
 * a refresh intent broadcast carrying the success flag.
 */
package com.minetia.dictionary.util.request;

import android.content.Context;
import android.content.Intent;

import com.minetia.core.util.BaseUtils;
import com.minetia.dictionary.DicApplication;
import com.minetia.dictionary.db.DBManager;
import com.minetia.dictionary.model.json.RecodeStruck;

import java.util.ArrayList;

public class InsertOrUpdateThread extends Thread {
    /**
     * Parsed sync response. Each getTb_* list of its response parameters supplies the rows for one
     * table.
     */
    private RecodeStruck resultStruct;
    private Context context;

    public InsertOrUpdateThread(Context context, RecodeStruck resultStruct) {
        this.context = context;
        this.resultStruct = resultStruct;
    }

    @Override
    public void run() {
        insertOrUpdate();
    }

    public void insertOrUpdate() {
        // Every table below is written inside the one transaction begun here, and it is ended with
        // the combined result before any broadcast goes out.
        DBManager database = DBManager.getInstance();
        database.beginTransaction();
        boolean res = true;

        // Set by any non-empty table list in the response, whether or not its write ran or
        // succeeded.
        boolean isUpdate = false;
        //----------------TB_SENTENCE---------------------
        ArrayList list = resultStruct.getResponseParam().getTb_sentence();
        // The first table is written without a guard, and its result replaces the initial true.
        res = DBSyncManage.insertOrUpdateArray(list);
        if (!BaseUtils.isNullOrEmpty(list)) {
            isUpdate = true;
        }
        //-----------------tb_single_characters---------------------------
        list = resultStruct.getResponseParam().getTb_single_characters();
        // From here on, each write runs only while every earlier write succeeded. For example, if
        // tb_sentence fails, tb_single_characters is not written, yet a non-empty list for it
        // still sets isUpdate.
        if (res) res = DBSyncManage.insertOrUpdateArray(list);
        if (!BaseUtils.isNullOrEmpty(list)) {
            isUpdate = true;
        }
        //-----------------tb_double_characters---------------------------
        list = resultStruct.getResponseParam().getTb_double_characters();
        if (res) res = DBSyncManage.insertOrUpdateArray(list);
        if (!BaseUtils.isNullOrEmpty(list)) {
            isUpdate = true;
        }
        //-----------------tb_mdbg---------------------------
        list = resultStruct.getResponseParam().getTb_mdbg();
        if (res) res = DBSyncManage.insertOrUpdateArray(list);
        if (!BaseUtils.isNullOrEmpty(list)) {
            isUpdate = true;
        }
        //-----------------tb_card_top_category---------------------------
        list = resultStruct.getResponseParam().getTb_card_top_category();
        if (res) res = DBSyncManage.insertOrUpdateArray(list);
        if (!BaseUtils.isNullOrEmpty(list)) {
            isUpdate = true;
        }
        //-----------------tb_card_group---------------------------
        list = resultStruct.getResponseParam().getTb_card_group();
        if (res) res = DBSyncManage.insertOrUpdateArray(list);
        if (!BaseUtils.isNullOrEmpty(list)) {
            isUpdate = true;
        }
        //-----------------tb_card_group_subcategory---------------------------
        list = resultStruct.getResponseParam().getTb_card_group_subcategory();
        if (res) res = DBSyncManage.insertOrUpdateArray(list);
        if (!BaseUtils.isNullOrEmpty(list)) {
            isUpdate = true;
        }
        //-----------------tb_subcategory_word_mapping---------------------------
        list = resultStruct.getResponseParam().getTb_subcategory_word_mapping();
        if (res) res = DBSyncManage.insertOrUpdateArray(list);
        if (!BaseUtils.isNullOrEmpty(list)) {
            isUpdate = true;
        }
        //-----------------tb_story---------------------------
        list = resultStruct.getResponseParam().getTb_story();
        if (res) res = DBSyncManage.insertOrUpdateArray(list);
        if (!BaseUtils.isNullOrEmpty(list)) {
            isUpdate = true;
        }
        //-----------------tb_homework---------------------------
        list = resultStruct.getResponseParam().getTb_homework();
        if (res) res = DBSyncManage.insertOrUpdateArray(list);
        if (!BaseUtils.isNullOrEmpty(list)) {
            isUpdate = true;
        }
        //-----------------tb_history---------------------------
        list = resultStruct.getResponseParam().getTb_history();
        if (res) res = DBSyncManage.insertOrUpdateArray(list);
        if (!BaseUtils.isNullOrEmpty(list)) {
            isUpdate = true;
        }
        //-----------------tb_quicklist---------------------------
        list = resultStruct.getResponseParam().getTb_quicklist();
        if (res) res = DBSyncManage.insertOrUpdateArray(list);
        if (!BaseUtils.isNullOrEmpty(list)) {
            isUpdate = true;
        }
        //-----------------tb_product---------------------------
        list = resultStruct.getResponseParam().getTb_product();
        if (res) res = DBSyncManage.insertOrUpdateArray(list);
        if (!BaseUtils.isNullOrEmpty(list)) {
            isUpdate = true;
        }
        //-----------------tb_radicals---------------------------
        list = resultStruct.getResponseParam().getTb_radicals();
        if (res) res = DBSyncManage.insertOrUpdateArray(list);
        if (!BaseUtils.isNullOrEmpty(list)) {
            isUpdate = true;
        }
        //-----------------tb_measure_words---------------------------
        list = resultStruct.getResponseParam().getTb_measure_words();
        if (res) res = DBSyncManage.insertOrUpdateArray(list);
        if (!BaseUtils.isNullOrEmpty(list)) {
            isUpdate = true;
        }
        //-----------------tb_blog---------------------------
        list = resultStruct.getResponseParam().getTb_blog();
        if (res) res = DBSyncManage.insertOrUpdateArray(list);
        if (!BaseUtils.isNullOrEmpty(list)) {
            isUpdate = true;
        }
        //-----------------tb_shop_product_category---------------------------
        list = resultStruct.getResponseParam().getTb_shop_product_category();
        if (res) res = DBSyncManage.insertOrUpdateArray(list);
        if (!BaseUtils.isNullOrEmpty(list)) {
            isUpdate = true;
        }
        //-----------------tb_folderforcard---------------------------
        list = resultStruct.getResponseParam().getTb_folderforcard();
        if (res) res = DBSyncManage.insertOrUpdateArray(list);
        if (!BaseUtils.isNullOrEmpty(list)) {
            isUpdate = true;
        }
        //-----------------tb_folderforcard_mapping---------------------------
        list = resultStruct.getResponseParam().getTb_folderforcard_mapping();
        if (res) res = DBSyncManage.insertOrUpdateArray(list);
        if (!BaseUtils.isNullOrEmpty(list)) {
            isUpdate = true;
        }
        // endTransaction gets the combined flag, so one failed table decides the outcome passed
        // for the whole batch, including the tables written before it.
        database.endTransaction(res);

        // A response whose lists are all null or empty changes nothing visible, so no refresh is
        // sent.
        if (!isUpdate) return;

        // Action string that receivers must register for to hear about finished syncs.
        Intent intent = new Intent("com.minetia.dictionary.intent.refresh.ui");
        // The refreshUI extra tells receivers whether the whole batch succeeded. If data was
        // present but a write failed, it is false.
        intent.putExtra("refreshUI", res);
        DicApplication.sendBroadCast(intent);
    }
}
