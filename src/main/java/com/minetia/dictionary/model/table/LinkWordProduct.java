/*
 * Defines a fixed catalogue entry for one paid course as a Product subclass. The constructor fills
 * every field with constants, except the bought flag, which comes from a stored preference. The
 * remaining methods are plain accessors over the inherited fields.
 */
package com.minetia.dictionary.model.table;

import com.minetia.dictionary.util.DMPUtil;

public class LinkWordProduct extends Product {

    public LinkWordProduct() {
        product_id = 63;
        product_name = "First Links: Beginner LinkWords";
        // Both store fields hold the same product identifier string rather than an amount; the
        // numeric price is set separately below.
        price_android = new String("com.minetia.wccdictionary.beginner_linkwords");
        price_ios = new String("com.minetia.wccdictionary.beginner_linkwords");
        price = 3.99;
        description = "A short reading course that will teach you 45 characters through stories and colorful pictures!";
        // Read once at construction, keyed by the same identifier; later preference changes show
        // only in objects created afterwards or through setIsBuy.
        is_buy = DMPUtil.getPreferenceBool("com.minetia.wccdictionary.beginner_linkwords");
        // Both timestamps are 0 because the entry is built in code, not loaded from a row.
        setUpdateTime(0L);
        setCreateTime(0L);
    }

    public long getProductId() {
        return product_id;
    }

    public void setProductId(long product_id) {
        this.product_id = product_id;
    }

    public String getProductName() {
        return product_name;
    }

    public void setProductName(String product_name) {
        this.product_name = product_name;
    }

    public String getPriceAndroid() {
        return price_android;
    }

    public void setPriceAndroid(String price_android) {
        this.price_android = price_android;
    }

    public String getPriceIos() {
        return price_ios;
    }

    public void setPriceIos(String price_ios) {
        this.price_ios = price_ios;
    }

    @Override
    public double getPrice() {
        return price;
    }

    @Override
    public void setPrice(double price) {
        this.price = price;
    }

    @Override
    public String getDescription() {
        return description;
    }

    @Override
    public void setDescription(String description) {
        this.description = description;
    }

    public boolean isIsBuy() {
        return is_buy;
    }

    public void setIsBuy(boolean is_buy) {
        this.is_buy = is_buy;
    }

}
