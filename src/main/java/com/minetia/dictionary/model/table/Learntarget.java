/*
 * Holds one learning-target record from user_info.tb_learntarget: the card_id it covers, a
 * duration, display options, word counts, whether it is current and when it started.
 * setDataByCursor copies the cursor's current row into the package-private fields, and getValues
 * writes them back under the same column names. Both use updated_time and created_time for the
 * inherited timestamps. groupName and op_autoread take no part in either mapping, and
 * op_autoread's getter reads an app preference instead. There is no Cursor constructor here, so
 * callers create the object first and then call setDataByCursor.
 */
package com.minetia.dictionary.model.table;

import android.content.ContentValues;
import android.database.Cursor;

import com.minetia.dictionary.DicApplication;
import com.minetia.dictionary.PreferencesWrapper;

public class Learntarget extends DBObject {
    String card_id;
    long duretime;
    int op_displayquestion;
    int op_showpinyin;
    int op_order;
    int learnable_count;
    int word_count;
    /**
     * Kept as a raw int rather than a boolean; getValues writes it back unchanged, and nothing
     * here limits it to 0 or 1.
     */
    int is_current;
    long started_time;

    /**
     * Set only through setGroupName; it is neither read from nor written to the table.
     */
    String groupName;

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public Learntarget() {
        setType("user_info.tb_learntarget");
    }

    @Override
    public String getSyncID() {
        return super.getSyncID();
    }


    @Override
    public void setSyncID(String sync_id) {
        super.setSyncID(sync_id);
    }


    @Override
    public void setDataByCursor(Cursor cursor) {
        // Assigns the inherited fields directly rather than through their setters, so no parent
        // setter runs during the load.
        sync_id = cursor.getString(cursor
                .getColumnIndex("sync_id"));
        duretime = cursor.getLong(cursor
                .getColumnIndex("duretime"));
        update_time = cursor.getLong(cursor
                .getColumnIndex("updated_time"));
        create_time = cursor.getLong(cursor
                .getColumnIndex("created_time"));
        card_id=cursor.getString(cursor.getColumnIndex("card_id"));
        op_displayquestion = cursor
                .getInt(cursor
                        .getColumnIndex("op_displayquestion"));
        op_showpinyin = cursor.getInt(cursor
                .getColumnIndex("op_showpinyin"));
        op_order = cursor.getInt(cursor
                .getColumnIndex("op_order"));

        learnable_count = cursor
                .getInt(cursor
                        .getColumnIndex("learnable_count"));
        word_count = cursor.getInt(cursor
                .getColumnIndex("word_count"));

        last_action = cursor.getInt(cursor
                .getColumnIndex("last_action"));
        is_finishsync = cursor.getInt(cursor
                .getColumnIndex("is_finishsync"));
        // is_delete becomes true for any stored value above 0, while is_current below keeps the
        // stored int as it is.
        is_delete = cursor.getInt(cursor
                .getColumnIndex("is_delete")) > 0;

        is_current = cursor.getInt(cursor
                .getColumnIndex("is_current"));

        started_time = cursor.getLong(cursor
                .getColumnIndex("started_time"));

    }

    @Override
    public ContentValues getValues() {
        ContentValues cv = new ContentValues();
        // Writes the same column names setDataByCursor reads, so a stored record loads back with
        // the same values; groupName and op_autoread are left out.
        cv.put("sync_id", sync_id);
        cv.put("card_id", card_id);
        cv.put("duretime", duretime);
        cv.put("op_displayquestion",
                op_displayquestion);
        cv.put("op_showpinyin", op_showpinyin);
        cv.put("op_order", op_order);

        cv.put("learnable_count", learnable_count);
        cv.put("word_count", word_count);

        cv.put("updated_time", update_time);
        cv.put("created_time", create_time);

        cv.put("last_action", last_action);
        cv.put("is_delete", is_delete);
        cv.put("is_finishsync", is_finishsync);

        cv.put("is_current", is_current);
        cv.put("started_time", started_time);

        return cv;
    }

    public String getCard_id() {
        return card_id;
    }

    public void setCard_id(String card_id) {
        this.card_id = card_id;
    }

    public long getDuretime() {
        return duretime;
    }

    public void setDuretime(long duretime) {
        this.duretime = duretime;
    }

    public int getOp_displayquestion() {
        return op_displayquestion;
    }

    public void setOp_displayquestion(int op_displayquestion) {
        this.op_displayquestion = op_displayquestion;
    }

    public int getOp_showpinyin() {
        return op_showpinyin;
    }

    public void setOp_showpinyin(int op_showpinyin) {
        this.op_showpinyin = op_showpinyin;
    }

    public int getOp_order() {
        return op_order;
    }

    public void setOp_order(int op_order) {
        this.op_order = op_order;
    }

    public int getLearnable_count() {
        return learnable_count;
    }

    public void setLearnable_count(int learnable_count) {
        this.learnable_count = learnable_count;
    }

    public int getWord_count() {
        return word_count;
    }

    public void setWord_count(int word_count) {
        this.word_count = word_count;
    }

    public int getIs_current() {
        return is_current;
    }

    public void setIs_current(int is_current) {
        this.is_current = is_current;
    }

    public long getStarted_time() {
        return started_time;
    }

    public void setStarted_time(long started_time) {
        this.started_time = started_time;
    }

    int op_autoread;

    // Reflects the pronunciation preference rather than the stored field
    public int getOp_autoread() {
        // Returns 1 when the study_pronunciation preference is true and 0 otherwise, so
        // DicApplication's context must be available whenever this is called.
        return PreferencesWrapper.getInstanse(DicApplication.getContext())
                .getPreferenceBooleanValue("study_pronunciation") ? 1
                : 0;
    }

    public void setOp_autoread(int op_autoread) {
        this.op_autoread = op_autoread;
    }

    @Override
    public long getId() {
        return 0l;
    }
}
