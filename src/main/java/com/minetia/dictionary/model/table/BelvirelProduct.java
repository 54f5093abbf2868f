package com.minetia.dictionary.model.table;

/**
 * The camera translation (scan) product, set in code like LinkWordProduct. It is bought with
 * real money only and sits in store category 1, which MaterialsSndActivity sells through the
 * same store id.
 */
public class BelvirelProduct extends Product {

    public BelvirelProduct() {
        super();
        price_android = "com.minetia.wccdictionary.belvirel_translate";
        price_ios = "com.minetia.wccdictionary.belvirel_translate";
        // the price shown when the store has given none
        price = 14.99;
        setCategory_id(1);
        setSupportBuyType(0);
    }

    public String getPriceAndroid() {
        return price_android;
    }
}
