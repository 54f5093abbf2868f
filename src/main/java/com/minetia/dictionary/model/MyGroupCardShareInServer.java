package com.minetia.dictionary.model;

import com.minetia.dictionary.model.table.MyGroupCardShare;

/**
 * A flashcard or list that another user shared, as the share server returns it (group/getCard.json,
 * group/getGroup.json).
 */
public class MyGroupCardShareInServer {
    private String syncId;
    private String title;
    private int count; // number of words

    public String getSyncId() {
        return syncId;
    }

    public String getTitle() {
        return title;
    }

    public int getCount() {
        return count;
    }

    /**
     * The row to keep in user_info.tb_mygroup_card_share, under the same sync id.
     */
    public MyGroupCardShare toDBBean() {
        MyGroupCardShare share = new MyGroupCardShare();
        share.setSyncID(syncId);
        share.setTitle(title);
        share.setCount(count);
        return share;
    }
}
