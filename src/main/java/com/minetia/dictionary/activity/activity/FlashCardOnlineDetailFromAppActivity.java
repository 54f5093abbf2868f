/*
 * Reuses the browser variant's setup, then collapses the create-sub-list view to zero height.
 */
package com.minetia.dictionary.activity.activity;

public class FlashCardOnlineDetailFromAppActivity extends FlashCardOnlineDetailFromBrowserActivity{

    @Override
    protected void init() {
        super.init();
        tvCreateSubList.getLayoutParams().height = 0;
    }

}
