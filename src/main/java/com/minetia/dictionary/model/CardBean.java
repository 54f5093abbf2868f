package com.minetia.dictionary.model;

/**
 * One row of TopCardAdapter's card list. The card type picks the row layout; name1 is the shown
 * name and, for a TRD_GROUP card, name2 its word count.
 */
public class CardBean {

    public enum CardType {
        FST_GROUP, SND_GROUP, TRD_GROUP, FOURTH_GROUP, FIFTH_GROUP
    }

    private long id;
    private CardType cardType;
    private String name1;
    private String name2;
    private boolean opened;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public CardType getCardType() {
        return cardType;
    }

    public void setCardType(CardType cardType) {
        this.cardType = cardType;
    }

    public String getName1() {
        return name1;
    }

    public void setName1(String name1) {
        this.name1 = name1;
    }

    public String getName2() {
        return name2;
    }

    public void setName2(String name2) {
        this.name2 = name2;
    }

    public boolean isOpened() {
        return opened;
    }

    public void setOpened(boolean opened) {
        this.opened = opened;
    }
}
