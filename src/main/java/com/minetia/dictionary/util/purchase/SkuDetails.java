/*
 * Parses one product's details JSON into plain fields that are exposed by getters. Both
 * constructors keep the raw text for toString and read each field with optString, so a missing key
 * gives an empty string while malformed JSON throws JSONException. The one-argument constructor
 * assumes the item type inapp.
 */
package com.minetia.dictionary.util.purchase;

import org.json.JSONException;
import org.json.JSONObject;

public class SkuDetails {
    String mItemType;
    String mSku;
    String mType;
    String mPrice;
    String mTitle;
    String mDescription;
    String mCurrency_code;
    String mJson;
    
    public SkuDetails(String jsonSkuDetails) throws JSONException {
        this("inapp", jsonSkuDetails);
    }

    public SkuDetails(String itemType, String jsonSkuDetails) throws JSONException {
        mItemType = itemType;
        mJson = jsonSkuDetails;
        JSONObject o = new JSONObject(mJson);
        mSku = o.optString("productId");
        mType = o.optString("type");
        mPrice = o.optString("price");
        mTitle = o.optString("title");
        mDescription = o.optString("description");
        mCurrency_code = o.optString("price_currency_code");
    }
    
    public String getSku() { return mSku; }
    /**
     * Returns the JSON type field, which is separate from the item type passed to the constructor;
     * that item type has no getter.
     */
    public String getType() { return mType; }
    public String getPrice() { return mPrice; }
    public String getTitle() { return mTitle; }
    public String getDescription() { return mDescription; }
    public String getCurrency() { return mCurrency_code; }

    @Override
    public String toString() {
        return "SkuDetails:" + mJson;
    }
    
    
}
