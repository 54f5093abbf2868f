/*
 * Mutable holder for one character entry: numeric id and num, simplified and traditional forms,
 * two pinyin spellings, an advanced flag and an int tag.
 */
package com.minetia.dictionary.model;

public class CharacterBean {
	private long id;
	private int num;
    private String sc = "";
    private String tc = "";
    private String pinyinTone = "";
    private String pinyinNum = "";
    private boolean isAdvanced = false;

    private int tag;
    

    /**
     * The string fields start as empty strings rather than null, and the constructor leaves id at
     * 0 and isAdvanced false until they are set.
     */
    public CharacterBean(int tag, int num) {
        super();
        this.tag = tag;
        setNum(num);
    }

    public String getSc() {
        return sc;
    }

    /**
     * 因为sc是繁简通用，所以设置sc也要设置tc  
     * @param sc
     */
    public void setSc(String sc) {
        this.sc = sc;
        this.tc = sc;
    }

    public String getTc() {
        return tc;
    }


    /**
     * Call this after setSc when the traditional form differs, because a later setSc overwrites tc
     * with the sc value.
     */
    public void setTc(String tc) {
        this.tc = tc;
    }

    public String getPinyinTone() {
        return pinyinTone;
    }

    public void setPinyinTone(String pinyinTone) {
        this.pinyinTone = pinyinTone;
    }

    public int getTag() {
        return tag;
    }

    public void setTag(int tag) {
        this.tag = tag;
    }

    public boolean isAdvanced() {
        return isAdvanced;
    }

    public void setAdvanced(boolean isAdvanced) {
        this.isAdvanced = isAdvanced;
    }

    public String getPinyinNum() {
        return pinyinNum;
    }

    public void setPinyinNum(String pinyinNum) {
        this.pinyinNum = pinyinNum;
    }

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public int getNum() {
		return num;
	}

	public void setNum(int num) {
		this.num = num;
	}

}
