/*
 * Converts a story between a database row and a Java object: the Cursor constructor fills the
 * fields by column name, and getValues turns them back into ContentValues for writing. The story's
 * parts live in the "parts" column as one JSON string held in Content. getValues builds that
 * string from the parts list only when Content is empty, and in that case also sets page_num to
 * the number of parts. Purchase checks read a Product that callers attach through setpProduct; it
 * is null after construction.
 */
package com.minetia.dictionary.model.table;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.minetia.dictionary.model.json.StoryItem;
import com.google.gson.Gson;

import java.util.ArrayList;

/**
 * 故事表
 */
public class Story extends DBObject {

	private static final long serialVersionUID = 1L;
	private long id;
	private String name;
	private int rank;

	/**
	 * Loaded from the cursor, but getValues replaces it with parts.size() whenever it serializes
	 * the parts list.
	 */
	private int page_num; //页数
	private long product_id; //产品ID

	private String introduction;

	private String introduction2;

	private String title2;

	private String title;

	/**
	 * setDataByCursor does not fill this list; only the JSON text in Content is loaded from the
	 * row.
	 */
	private ArrayList<StoryItem> parts;

	/**
	 * JSON form of the parts list, written to and read from the "parts" column.
	 */
	private String Content;

    /**
     * isFree reads this product's price whenever product_id is not -1, so a product must be
     * attached before that call.
     */
    private Product pProduct;

	public Story() {
		super();
		setType("tb_story");
        pProduct = null;
	}

	public Story(Cursor c) {
		this();
		this.setDataByCursor(c);
	}

    public Product getpProduct() {
        return pProduct;
    }

    public void setpProduct(Product pProduct) {
        this.pProduct = pProduct;
    }

    /**
     * Free when product_id is -1, or when the price in hundredths, truncated to an int, is 0. For
     * example, a price of 0.004 gives 0.4, which truncates to 0 (free), while 1.5 gives 150 (not
     * free).
     */
    public boolean isFree()
    {
       if (this.product_id == -1)
       {
           return true;
       }

       if ((int) (getpProduct().getPrice() * 100) == 0)
       {
           return true;
       }

        return false;
    }

    /**
     * The null check comes first, so with no product attached this returns false even for a story
     * whose product_id is -1. Otherwise the story counts as bought if the product is bought or the
     * story is free.
     */
    public boolean isHaveBuy()
    {
        if (pProduct == null)
        {
            return false;
        }

        return pProduct.isBuy() || isFree();
    }

	@Override
	public ContentValues getValues() {
		ContentValues values = new ContentValues();
		values.put("id", getId());
		values.put("name", getName());
		values.put("rank", getRank());
        values.put("product_id", getProductId());

        // An existing Content wins: parts changed after Content was set or loaded are not saved
        // unless Content is emptied first. This step also changes page_num and Content on this
        // object itself.
        if (parts != null && parts.size() > 0 && TextUtils.isEmpty(getContent())) {
            page_num = parts.size();
            setContent(new Gson().toJson(parts));
        }

		values.put("page_num", page_num);
        values.put("parts", getContent());
		values.put("introduction", getIntroduction());
		values.put("introduction2", getIntroduction2());
		
		values.put("title", getTitle());
		values.put("title2", getTitle2());
		
		values.put("update_time",
                getUpdateTime());
		values.put("create_time",
                getCreateTime());
		values.put("is_delete", isDelete());
		values.put("last_action",
                getLastAction());
		values.put("is_finishsync",
                isFinishsync());
		return values;
	}

	@Override
	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getRank() {
		return rank;
	}

	public void setRank(int row_index) {
		this.rank = row_index;
	}

    public long getProductId() {
        return product_id;
    }

    public void setProductId(long product_id) {
        this.product_id = product_id;
    }

	@Override
	public void setDataByCursor(Cursor c) {
		setId(c.getLong(c.getColumnIndex("id")));
		setName(c.getString(c.getColumnIndex("name")));
		setRank(c.getInt(c.getColumnIndex("rank")));
        setProductId(c.getLong(c.getColumnIndex("product_id")));

        setContent(c.getString(c
                .getColumnIndex("parts")));

		setIntroduction(c.getString(c
				.getColumnIndex("introduction")));

		setIntroduction2(c.getString(c
				.getColumnIndex("introduction2")));
		
		setTitle(c.getString(c	.getColumnIndex("title")));
		setTitle2(c.getString(c	.getColumnIndex("title2")));
		setPage_num(c.getInt(c.getColumnIndex("page_num")));

		setUpdateTime(c.getLong(c
				.getColumnIndex("update_time")));
		setCreateTime(c.getLong(c
				.getColumnIndex("create_time")));
		setDelete(c.getInt(c
				.getColumnIndex("is_delete")) > 0 ? true
				: false);
		setFinishsync(c
				.getInt(c
						.getColumnIndex("is_finishsync")));
		setLastAction(c.getInt(c
				.getColumnIndex("last_action")));

	}

	public String getIntroduction() {
		return introduction;
	}

	public void setIntroduction(String introduction) {
		this.introduction = introduction;
	}


	public ArrayList<StoryItem> getParts() {
		return parts;
	}

	public void setParts(ArrayList<StoryItem> parts) {
		this.parts = parts;
	}

	public String getContent() {
		return Content;
	}

	public void setContent(String content) {
		Content = content;
	}

	public int getPage_num() {
		return page_num;
	}

	public void setPage_num(int page_num) {
		this.page_num = page_num;
	}

	public String getIntroduction2() {
		return introduction2;
	}

	public void setIntroduction2(String introduction2) {
		this.introduction2 = introduction2;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getTitle2() {
		return title2;
	}

	public void setTitle2(String title2) {
		this.title2 = title2;
	}

}
