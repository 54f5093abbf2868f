/*
 * Holds a flashcard's sync id, type, title and description as plain get/set properties on top of
 * DBObjectBean, with no checks or conversion, so any value, null included, passes straight
 * through.
 */
package com.minetia.dictionary.model;

/**
 * Sync record for a flashcard of user_info.tb_mygroup_card, the same columns as MyGroupBean
 * without parent_id.
 */
public class MyGroupCardBean extends DBObjectBean {

    private static final long serialVersionUID = 1L;
    private String sync_id;
    /**
     * Boxed, so a type that was never set stays null instead of reading as 0.
     */
    private Integer mygroup_type;
    private String title;
    private String des;

    public String getSync_id() {
        return sync_id;
    }

    public void setSync_id(String sync_id) {
        this.sync_id = sync_id;
    }

    public Integer getMygroup_type() {
        return mygroup_type;
    }

    public void setMygroup_type(Integer mygroup_type) {
        this.mygroup_type = mygroup_type;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDes() {
        return des;
    }

    public void setDes(String des) {
        this.des = des;
    }
}
