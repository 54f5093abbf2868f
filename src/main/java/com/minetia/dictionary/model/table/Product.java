/*
 * Maps a row of tb_product, an item with Android and iOS price ids, a price, a bought flag and a
 * virtual-money amount, to an object and back. The Cursor constructor fills it through
 * setDataByCursor, and getValues writes it out keyed by the same columns. toProduct builds a
 * partial, already-bought Product from a ProductUserinfoTb. The numeric key is product_id, exposed
 * by getId and named by getIdColumnName.
 */
package com.minetia.dictionary.model.table;

import android.content.ContentValues;
import android.database.Cursor;

public class Product extends DBObject {

    protected long product_id;
    protected String product_name;
    protected String price_android;
    protected String price_ios;
    protected double price;
    protected String description;
    protected boolean is_buy;

    private int support_buy_type;
    private long virtual_money;

    private int category_id;
    private String content;
    private int order_num;

    public Product(Cursor cursor) {
        this();
        setDataByCursor(cursor);
    }

    public static Product toProduct(ProductUserinfoTb tb) {
        // Copies only timestamps, flags, id and the Android price id. Name, price, description and
        // the other fields keep their defaults, and is_buy is forced to true.
        Product product = new Product();
        product.setCreateTime(tb.getCreateTime());
        product.setDelete(tb.isDelete());
        product.setFinishsync(tb.isFinishsync());
        // tb.getId() becomes product_id, so the result lines up with the tb_product row of that
        // key.
        product.setId(tb.getId());
        product.setPriceAndroidId(tb.getPrice_android());
        product.setUpdateTime(tb.getUpdateTime());
        product.setBuy(true);
        return product;
    }

    public Product() {
        super();
        setType("tb_product");
        // Defaults support_buy_type to 1 for new products; the Cursor constructor replaces it with
        // the row's value after this() returns.
        setSupportBuyType(1);
    }

    @Override
    public ContentValues getValues() {
        ContentValues values = new ContentValues();
        // getId returns product_id, so the key column is written along with the rest.
        values.put("product_id", getId());
        values.put("product_name", getName());
        values.put("price_android", getPriceAndroidId());
        values.put("price_ios", getPriceIosId());
        values.put("price", getPrice());
        values.put("description", getDescription());
        values.put("is_buy", isBuy());
        values.put("update_time", getUpdateTime());
        values.put("create_time", getCreateTime());
        values.put("is_delete", isDelete());
        values.put("last_action", getLastAction());
        values.put("is_finishsync", isFinishsync());
        values.put("virtual_money", getVirtualMoney());
        values.put("support_buy_type", getSupportBuyType());
        // category_id and content are written even when setDataByCursor skipped them, and then
        // hold 0 and null.
        values.put("category_id", getCategory_id());
        values.put("content", getContent());
        values.put("order_num", getOrder_num());
        return values;    }

    @Override
    public long getId() {
        // Returns product_id, the column named in getIdColumnName.
        return product_id;
    }

    public void setId(long product_id) {
        this.product_id = product_id;
    }

    public String getName() {
        return product_name;
    }

    public void setName(String product_name) {
        this.product_name = product_name;
    }

    public String getPriceAndroidId() {
        return price_android;
    }

    public void setPriceAndroidId(String price_android) {
        this.price_android = price_android;
    }

    public String getPriceIosId() {
        return price_ios;
    }

    public void setPriceIosId(String price_ios) {
        this.price_ios = price_ios;
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public boolean isBuy() {
        return is_buy;
    }

    public void setBuy(boolean is_buy) {
        this.is_buy = is_buy;
    }

    @Override
    public void setDataByCursor(Cursor cursor) {
            // The cursor must be on a row with every column read outside the category_id check
            // below.
            setId(cursor.getLong(cursor.getColumnIndex("product_id")));
            setName(cursor.getString(cursor.getColumnIndex("product_name")));
            setPriceAndroidId(cursor.getString(cursor.getColumnIndex("price_android")));
            setPriceIosId(cursor.getString(cursor.getColumnIndex("price_ios")));
            setPrice(cursor.getDouble(cursor.getColumnIndex("price")));
            setDescription(cursor.getString(cursor.getColumnIndex("description")));
            // Any is_buy value above 0 counts as bought.
            setBuy(cursor.getInt(cursor.getColumnIndex("is_buy")) > 0);
            setUpdateTime(cursor.getLong(cursor.getColumnIndex("update_time")));
            setCreateTime(cursor.getLong(cursor.getColumnIndex("create_time")));
            setDelete(cursor.getInt(cursor.getColumnIndex("is_delete")) > 0);
            setFinishsync(cursor.getInt(cursor.getColumnIndex("is_finishsync")));
            setLastAction(cursor.getInt(cursor.getColumnIndex("last_action")));
            setSupportBuyType(cursor.getInt(cursor.getColumnIndex("support_buy_type")));
            setVirtualMoney(cursor.getLong(cursor.getColumnIndex("virtual_money")));
        // getColumnIndex gives -1 when the cursor lacks a column, so queries without category_id
        // skip both it and content; content is read only when category_id is present.
        if (cursor.getColumnIndex("category_id") != -1) {
            setCategory_id(cursor.getInt(cursor.getColumnIndex("category_id")));
            setContent(cursor.getString(cursor.getColumnIndex("content")));
        }
        // Read without a check, so order_num must be in every cursor passed here.
        setOrder_num(cursor.getInt(cursor.getColumnIndex("order_num")));
    }

    public int getSupportBuyType() {
        return support_buy_type;
    }

    public void setSupportBuyType(int support_buy_type) {
        this.support_buy_type = support_buy_type;
    }

    public long getVirtualMoney() {
        return virtual_money;
    }

    public void setVirtualMoney(long virtual_money) {
        this.virtual_money = virtual_money;
    }

    public int getCategory_id() {
        return category_id;
    }

    public void setCategory_id(int category_id) {
        this.category_id = category_id;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getOrder_num() {
        return order_num;
    }

    public void setOrder_num(int order_num) {
        this.order_num = order_num;
    }

    @Override
    public String getIdColumnName() {
        return "product_id";
    }
}
