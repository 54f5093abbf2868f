/*
 * Lists purchasable products grouped by shop category, showing only the rows whose category name
 * contains the first four characters of the selected tab's label. Categories load on the main
 * thread in onCreate, and a worker thread then loads products and posts the row building back to
 * the UI thread. Each row is tagged with its category name so that onCheckedChanged can filter
 * rows again without reloading. Red dots come from preference flags: one per tab, cleared when
 * that tab is selected, and one per product, cleared when its row is tapped. Tapping a row stores
 * the product in productclick before starting MaterialsSndActivity.
 */
package com.minetia.dictionary.activity.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.minetia.dictionary.db.DataManageFactory;
import com.minetia.dictionary.db.IDataManage;
import com.minetia.dictionary.model.table.Product;
import com.minetia.dictionary.model.table.ShopProductCategory;
import com.minetia.wcc.dictionary.R;

import java.util.List;

public class MaterialsActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener {

	List<Product> products;
	List<ShopProductCategory> ShopProductCategorys;
	/**
	 * Static handoff read by MaterialsSndActivity; it is set just before that activity starts.
	 */
	public static Product productclick;
	RadioGroup rg_materials;
	LinearLayout ll_materials;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_materials_r);
		ll_materials = (LinearLayout) findViewById(R.id.ll_materials);
		rg_materials = (RadioGroup) findViewById(R.id.rg_materials);
		rg_materials.setOnCheckedChangeListener(this);
		// The listener is set first, so this check already calls onCheckedChanged, which clears
		// the tab's flag while the list is still empty. Extra value 3 selects stories; any other
		// value, or none, selects flashcards.
		if(getIntent().getIntExtra("selectPosition", 0) != 3 ){  rg_materials.check(R.id.rb_flashcard); pref.setPreferenceBooleanValue("has_new_flashcard",false);}
		else {  rg_materials.check(R.id.rb_stories);pref.setPreferenceBooleanValue("has_new_book",false);}
		// Categories are loaded before the thread starts, so the posted runnable can iterate them.
		ShopProductCategorys = DataManageFactory.getDataManageInstance(0).getShopProductCategorys();

		new LoadDateThread().start();
		checkredbot();
	}

	public class LoadDateThread extends Thread{
		@Override
		public void run() {
			IDataManage dataManage = DataManageFactory.getDataManageInstance(0);
			products = dataManage.getAllProductHaveCategory();
			// A null or empty product list leaves the list with no rows.
			if(products != null && products.size() > 0){
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// The selected tab is read when the runnable runs, so a tab changed during
						// loading still filters the new rows correctly.
						RadioButton radioButton = (RadioButton) findViewById(rg_materials.getCheckedRadioButtonId());
						// Category order decides row groups; a product gets one row for each
						// category whose id equals its category id.
						for (ShopProductCategory shopProductCategory : ShopProductCategorys) {
							for (int i = 0; i < products.size(); i++) {
								final Product product = products.get(i);
								if(product.getCategory_id() == shopProductCategory.getId()){
									final LinearLayout flashcard_materials_item = (LinearLayout) LayoutInflater.from(MaterialsActivity.this).inflate(R.layout.item_materials, null);
									final ImageView redbot = (ImageView) flashcard_materials_item.findViewById(R.id.iv_reddot);
									// Product dots use the flashcard key plus the product id, for
									// products in any category.
									if(pref.getPreferenceBooleanValue("has_new_flashcard"+product.getId())){
										redbot.setVisibility(View.VISIBLE);

									}
					    			TextView tv_title = (TextView) flashcard_materials_item.findViewById(R.id.tv_title);
									TextView tv_free = (TextView) flashcard_materials_item.findViewById(R.id.tv_free);
									// A price of exactly 0 shows the free label.
									if(product.getPrice() == 0){
										tv_free.setVisibility(View.VISIBLE);
									}else
										tv_free.setVisibility(View.GONE);
					    			// getTextSizeId returns pixels, which is why the unit is
					    			// COMPLEX_UNIT_PX.
					    			tv_title.setTextSize(TypedValue.COMPLEX_UNIT_PX, getTextSizeId());
					    			tv_title.setText(product.getName());
									flashcard_materials_item.setOnClickListener(new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											productclick = product;
											pref.setPreferenceBooleanValue("has_new_flashcard"+product.getId(),false);
											redbot.setVisibility(View.GONE);
											Intent intent = new Intent(MaterialsActivity.this , MaterialsSndActivity.class);
											startActivity(intent);

										}
									});
					    			// onCheckedChanged later filters rows using this tag.
					    			flashcard_materials_item.setTag(shopProductCategory.getName());
					    			// Each tab label needs at least four characters, because
					    			// subSequence throws otherwise.
					    			if(shopProductCategory.getName().contains(radioButton.getText().subSequence(0, 4)))
					    			flashcard_materials_item.setVisibility(View.VISIBLE);
					    			else
									flashcard_materials_item.setVisibility(View.GONE);
					    			ll_materials.addView(flashcard_materials_item);
								}
							}
						}
					}
				});
			}
		}
	}
// 	根据是否有新内容显示或隐藏各分类的小红点
   public void checkredbot(){
	   // Reads all three tab flags, so it can be called after clearing any one of them.
	   if(pref.getPreferenceBooleanValue("has_new_flashcard")){
		   findViewById(R.id.iv_flash_redbot).setVisibility(View.VISIBLE);
	   }else {
		   findViewById(R.id.iv_flash_redbot).setVisibility(View.GONE);
	   }
	   if(pref.getPreferenceBooleanValue("has_new_book")){
		   findViewById(R.id.iv_story_redbot).setVisibility(View.VISIBLE);
	   }else{
		   findViewById(R.id.iv_story_redbot).setVisibility(View.GONE);
	   }

	   if(pref.getPreferenceBooleanValue("has_new_bundle")){
		   findViewById(R.id.iv_bundle_redbot).setVisibility(View.VISIBLE);
	   }else{
		   findViewById(R.id.iv_bundle_redbot).setVisibility(View.GONE);
	   }

   }
  public void onCheckedChanged(RadioGroup group, int checkedId) {
	RadioButton radioButton = (RadioButton) findViewById(checkedId);
	// For example, a tab label beginning "Stor" shows every row whose category name contains
	// "Stor" and hides the rest.
	CharSequence tag_materials = radioButton.getText().subSequence(0, 4); 
	for (int i = 0; i < ll_materials.getChildCount(); i++) {
		if(ll_materials.getChildAt(i).getTag().toString().contains(tag_materials))
		ll_materials.getChildAt(i).setVisibility(View.VISIBLE);
		else
		ll_materials.getChildAt(i).setVisibility(View.GONE);
	}
	// Selecting a tab counts as seeing its new items, so its flag is cleared before the dots are
	// redrawn.
	switch (checkedId) {
		case R.id.rb_flashcard:
			pref.setPreferenceBooleanValue("has_new_flashcard",false);
			checkredbot();
			break;
		case R.id.rb_stories:
			pref.setPreferenceBooleanValue("has_new_book",false);
			checkredbot();
			break;
		case R.id.rb_bundles:
			pref.setPreferenceBooleanValue("has_new_bundle",false);
			checkredbot();
			break;
	}
}

	/**
	 * Maps the fontSize preference to a dimension: 1 gives the small size, 2 the middle size, and
	 * any other value gives the third size, including 0 when pref is null.
	 */
	public float getTextSizeId(){
		int textSize=0;
		if(pref != null)
			textSize = pref.getPreferenceIntValue("fontSize");
		if(textSize==1){
			return getResources().getDimension(R.dimen.tv_flashcards_size);
		}
		else if(textSize==2){
			return getResources().getDimension(R.dimen.tv_flashcardn_size);
		}
		else{
			return getResources().getDimension(R.dimen.tv_flashcardl_size);
		}
	}

}
