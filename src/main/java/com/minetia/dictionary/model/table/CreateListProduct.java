package com.minetia.dictionary.model.table;

/**
 * The unlimited flashcard lists product, set in code like LinkWordProduct. Its store id is the
 * one that IDAO.getProductIsBuy checks before more lists or words may be added.
 */
public class CreateListProduct extends Product {

    public CreateListProduct() {
        super();
        price_android = "com.minetia.wccdictionary.unlimited_flashcard_list";
        price_ios = "com.minetia.wccdictionary.unlimited_flashcard_list";
    }
}
