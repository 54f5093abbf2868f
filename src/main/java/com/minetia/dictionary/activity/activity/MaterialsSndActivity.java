/*
 * Shows one product picked in MaterialsActivity (image, name and description) with a button that
 * opens the purchase dialog for its category. onResume reloads the product through IDAO, chooses
 * between the buy button and the unlocked label, and parses the product's JSON content for the
 * image file name and text. When a purchase signal arrives, through the refresh-UI broadcast or
 * onActivityResult, onRefresh calls reflash to re-read the product and, once it counts as owned,
 * runs one follow-up step per category. The showdialog flag, cleared on each resume, limits that
 * follow-up to once per visit.
 */
package com.minetia.dictionary.activity.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.GlideDrawableImageViewTarget;
import com.minetia.dictionary.DicApplication;
import com.minetia.dictionary.UI.dialog.ReInputPasswordDialog;
import com.minetia.dictionary.UI.dialog.SearchDialog;
import com.minetia.dictionary.activity.fragment.NewStudyFlashCardFragment;
import com.minetia.dictionary.datasync.impl.DoSyncManagerImpl;
import com.minetia.dictionary.datasync.inf.AfterSyncCallBack;
import com.minetia.dictionary.db.IDAO;
import com.minetia.dictionary.memberShip.MemberShipManager;
import com.minetia.dictionary.model.table.CardGroup;
import com.minetia.dictionary.model.table.Product;
import com.minetia.dictionary.model.table.Story;
import com.minetia.dictionary.util.DMPUtil;
import com.minetia.wcc.dictionary.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

public class MaterialsSndActivity extends BaseActivity {

	ScrollView	sv_materials;
	Button	bt_getit;
	TextView tv_product_des;
	TextView tv_product_des_text;
	TextView tv_product_title;
	ImageView iv_product;

	/**
	 * Receives the refresh-UI action; it is registered in onCreate and unregistered in onDestroy,
	 * so it stays registered for the activity's whole life.
	 */
	UIReceiver	uiReceiver;
	/**
	 * True once onRefresh has run its after-purchase step; reset in onResume so later signals in
	 * the same visit do not repeat it.
	 */
	boolean showdialog = false;
	
	/**
	 * Product on display; replaced from MaterialsActivity.productclick on each resume and refresh,
	 * and otherwise kept from the previous load.
	 */
	Product	product;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_materials_snd);
		
		sv_materials = (ScrollView) findViewById(R.id.sv_materials);
		bt_getit = (Button)findViewById(R.id.bt_getit);
		tv_product_des= (TextView) findViewById(R.id.tv_product_des);
		tv_product_des_text= (TextView) findViewById(R.id.tv_product_des_text);
		tv_product_title= (TextView) findViewById(R.id.tv_product_title);
		iv_product= (ImageView) findViewById(R.id.iv_product);

		uiReceiver = new UIReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.minetia.dictionary.intent.refresh.ui");
		registerReceiver(uiReceiver, filter);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Re-arms the after-purchase step and scrolls back to the top each time the screen
		// returns.
		showdialog = false;
		sv_materials.scrollTo(0, 0);
		
		// The listener reads the product field when clicked, so it uses the product loaded further
		// down in this method.
		bt_getit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				// For category 1 the purchase id is fixed and the texts come from string
				// resources; the price text is the preference stored under that id, or $14.99 when
				// none is stored.
				if( product.getCategory_id() == 1 ){
            		String title = getResources().getString(R.string.purchaseDlog_belvirel_title);
            		String body = getResources().getString(R.string.purchaseDlog_belvirel_body);
            		String cancelText = getResources().getString(R.string.purchaseDlog_close);
            		String priceAndroidId = pref.getPreferenceStringValue("com.minetia.wccdictionary.belvirel_translate");
            		if( priceAndroidId == null ){
            			priceAndroidId = "$14.99";
            		}
        			payId = "com.minetia.wccdictionary.belvirel_translate";
        			showTwoBtnsDialog("purchaseBelvirel", title, body, cancelText, priceAndroidId, initRealPurchaseHandler);
                }else if( product.getCategory_id() == 2){
					if(product != null ) {
						String priceAndroidId = product.getPriceAndroidId();
						String name = product.getName();
						// For category 2 the story row with the product's id supplies the title
						// and introduction; without one, a Story is filled from the product's name
						// and description.
						Story story =  IDAO.getStoryByID((int) product.getId());
						if( story == null ){
							story = new Story();
							story.setTitle(name);
							story.setIntroduction(product.getDescription());
						}
						String purchaseTitle = story.getTitle();
						String purchaseBody = story.getIntroduction();
						// Records the purchase id, coin price and dialog title in inherited fields
						// before any dialog opens.
						payId = priceAndroidId;
						price = product.getVirtualMoney();
						purchaseDialogTitle = purchaseTitle;
						
						String virtualMoneyStr = product.getVirtualMoney() + " COINS";
						String realMoneyStr = pref.getPreferenceStringValue(priceAndroidId);
						String cancelText = lanPref.getPreferenceStringValue("app_button_cancel");
						int buyType= product.getSupportBuyType();
						// An empty or missing stored price falls back to "$" followed by the
						// product's own price.
						if(TextUtils.isEmpty(realMoneyStr)){
							realMoneyStr = "$" + product.getPrice();
						}
						// With any buy type other than 0, 1 or 2 no dialog opens, so the click has
						// no effect; for example, type 2 opens the three-button dialog offering
						// both coins and money.
						switch (buyType) {
							//real buy only
							case 0:{
								showTwoBtnsDialog("storyItem", purchaseTitle, purchaseBody, cancelText, realMoneyStr , initRealPurchaseHandler);
								break;
							}
							//virtual buy only
							case 1:{
								showTwoBtnsDialog("storyItem", purchaseTitle, purchaseBody, cancelText, virtualMoneyStr, initVirtualPurchaseHandler);
								break;
							}
							//both real buy or virtual buy
							case 2:{
								showThreeBtnsDialog("storyItem", purchaseTitle, purchaseBody, virtualMoneyStr, realMoneyStr, cancelText,initBothPurchaseHandler, -1);
								break;
							}
							default:
								break;				
						}
					}
                }else if (product.getCategory_id() == 3){

					String priceAndroidId = product.getPriceAndroidId();
					String name = product.getName();
					// For category 3 the card group with the product's id supplies the title and
					// body; without one, a CardGroup is built from the product's name and
					// description.
					CardGroup cg = IDAO.getCardGroupById(product.getId());
					if( cg == null ){
						cg = new CardGroup();
						cg.setTitle(name);
						cg.setBody(product.getDescription());
					}
					// Attaching the product lets payId be read from the group; here that is the
					// same product object.
					cg.setpProduct(product);
					String purchaseTitle = cg.getTitle();
					String purchaseBody = cg.getBody();
					payId = cg.getpProduct().getPriceAndroidId();
					price = product.getVirtualMoney();
					purchaseDialogTitle = purchaseTitle;

					String virtualMoneyStr = price + " COINS";
					String realMoneyStr = pref.getPreferenceStringValue(priceAndroidId);
					String cancelText = lanPref.getPreferenceStringValue("app_button_cancel");
					// Unlike category 2, the fallback applies only to a null preference and looks
					// the product up again by purchase id; if both sources fail, realMoneyStr
					// stays null.
					if( realMoneyStr == null ){
						Product product = IDAO.getProduct(priceAndroidId);
						if( product != null ){
							realMoneyStr = "$" + product.getPrice();
						}
					}
					// Here the buy type comes from IDAO by purchase id rather than from the
					// product object.
					int buyType = IDAO.getProductBuyType(priceAndroidId);
					switch (buyType) {
						//real buy only
						case 0:{
							showTwoBtnsDialog("flashcardBuy", purchaseTitle, purchaseBody, cancelText, realMoneyStr, initRealPurchaseHandler);
							break;
						}
						//virtual buy only
						case 1:{
							showTwoBtnsDialog("flashcardBuy", purchaseTitle, purchaseBody, cancelText, virtualMoneyStr, initVirtualPurchaseHandler);
							break;
						}
						//both real buy or virtual buy
						case 2:{
							showThreeBtnsDialog("flashcardBuy", purchaseTitle, purchaseBody, virtualMoneyStr, realMoneyStr, cancelText,initBothPurchaseHandler, -1);
							break;
						}
						default:
							break;
					}
				}else if(product.getCategory_id()==4){
					// Category 4 uses the product's own name and description directly, with the
					// same price fallback and buy-type lookup as category 3.
					String priceAndroidId = product.getPriceAndroidId();
					String name = product.getName();
					String description=product.getDescription();
					payId = product.getPriceAndroidId();
					price = product.getVirtualMoney();
					purchaseDialogTitle = name;

					String virtualMoneyStr = price + " COINS";
					String realMoneyStr = pref.getPreferenceStringValue(priceAndroidId);
					String cancelText = lanPref.getPreferenceStringValue("app_button_cancel");
					if( realMoneyStr == null ){
						Product product = IDAO.getProduct(priceAndroidId);
						if( product != null ){
							realMoneyStr = "$" + product.getPrice();
						}
					}
					int buyType = IDAO.getProductBuyType(priceAndroidId);
					switch (buyType) {
						//real buy only
						case 0:{
							showTwoBtnsDialog("BundleBuy",
									name, description, cancelText, realMoneyStr, initRealPurchaseHandler);
							break;
						}
						//virtual buy only
						case 1:{
							showTwoBtnsDialog("BundleBuy", name, description, cancelText, virtualMoneyStr, initVirtualPurchaseHandler);
							break;
						}
						//both real buy or virtual buy
						case 2:{
							showThreeBtnsDialog("BundleBuy", name, description, virtualMoneyStr, realMoneyStr, cancelText,initBothPurchaseHandler, -1);
							break;
						}
						default:
							break;
					}
				}
			}
		});

		
		// The product is reloaded from the database on each resume so the bought state is current.
		// If no item was clicked in MaterialsActivity, the previous product is kept. With none at
		// all there is nothing to show, and the screen closes.
		if(MaterialsActivity.productclick != null) {
			product = IDAO.getProduct(MaterialsActivity.productclick.getId());
		}
		if(product == null) {
			finish();
			return;
		}
		
		// Owned or free items (price zero or less) keep the button's space but hide it (INVISIBLE)
		// and show the unlocked label; otherwise the label is removed from the layout (GONE).
		if(product != null && (product.isBuy() || product.getPrice() <= 0) ) {
			bt_getit.setVisibility(View.INVISIBLE);
			findViewById(R.id.tv_unlocked).setVisibility(View.VISIBLE);
		} else {
			bt_getit.setVisibility(View.VISIBLE);
			findViewById(R.id.tv_unlocked).setVisibility(View.GONE);
		}
		
		Gson gson = new Gson();
		String uploadUrl = DMPUtil.getDefaultDownloadUrl();

		// The image URL is the download base plus a fixed action path, with the image file name
		// substituted for %s.
		String path=uploadUrl + "/dictionaryMobile/file/download!rediects3.action?fileName=%s" ;
		// Product content is a JSON array of objects with imgSrc and description; the TypeToken
		// keeps the list's element type for Gson.
		java.lang.reflect.Type type = new TypeToken<List<UIReceiver.ProductContent>>(){}.getType();
		List<UIReceiver.ProductContent> contents = gson.fromJson(product.getContent(), type);
		// Only the first entry is used, so the content must hold at least one element.
		UIReceiver.ProductContent data = contents.get(0);
		// The loading drawable is set here and again when loading starts or fails, so a failed
		// load leaves the loading image instead of an empty view.
		iv_product.setImageResource(com.minetia.commonuilib.R.drawable.loading);
		Glide.with(this)
				.load(String.format(path, data.imgSrc))
				.into(new GlideDrawableImageViewTarget(iv_product) {
					@Override
					public void onLoadFailed(Exception e, Drawable errorDrawable) {
						super.onLoadFailed(e, errorDrawable);
						iv_product.setImageResource(com.minetia.commonuilib.R.drawable.loading);
					}

					@Override
					public void onLoadStarted(Drawable placeholder) {
						super.onLoadStarted(placeholder);
						iv_product.setImageResource(com.minetia.commonuilib.R.drawable.loading);
					}

					@Override
					public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> animation) {
						super.onResourceReady(resource, animation);
					}
				});
		tv_product_title.setText(product.getName());
		// The description shown comes from the content JSON, not from the product's description
		// field.
		tv_product_des_text.setText(data.description);

	}
	
	/**
	 * Re-reads the product as onResume does, updates the button and label, and returns whether the
	 * product now counts as owned. When it is owned, two preference flags are also set: one keyed
	 * by name (a product named X sets is_newbuy_card_X) and one keyed by the folder id that IDAO
	 * finds for the product.
	 */
	public boolean reflash() {
		if(MaterialsActivity.productclick != null) {
			product = IDAO.getProduct(MaterialsActivity.productclick.getId());
		}
		if(product.isBuy() || product.getPrice() <= 0) {
			bt_getit.setVisibility(View.INVISIBLE);
			findViewById(R.id.tv_unlocked).setVisibility(View.VISIBLE);
			pref.setPreferenceBooleanValue("is_newbuy_card_"+product.getName(), true);
			int folderID=IDAO.getFolderIDbyproductid(product.getId());
			pref.setPreferenceBooleanValue("is_newbuy_card_for_folder"+folderID, true);
			return true;
		} else {
			bt_getit.setVisibility(View.VISIBLE);
			findViewById(R.id.tv_unlocked).setVisibility(View.GONE);
		}
		return false;
	}

	/**
	 * Acts only when reflash reports ownership and no follow-up has run since the last resume.
	 * Category 1 does nothing more, category 2 shows a dialog whose handler opens MainActivity,
	 * category 3 also broadcasts the product so NewStudyFlashCardFragment can show its chapter,
	 * and category 4 starts a sync.
	 */
	public void onRefresh() {
		if(reflash() && !showdialog) {
			switch (product.getCategory_id()) {
				case 1:
					break;
				case 2:
					showFeelGoodDialog(R.layout.dialog_after_buy_book,
							lanPref.getPreferenceStringValue("tutorial_txt_afpurchahsebook"),
							new Handler(new Handler.Callback() {
								@Override
								public boolean handleMessage(Message msg) {
									Intent intent = new Intent(DicApplication.getContext(), MainActivity.class);
									// If MainActivity is already in the task, CLEAR_TOP finishes
									// the activities above it, this one included.
									intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
									MaterialsSndActivity.this.startActivity(intent);
									return false;
								}
							}));
					break;
				case 3:
					// Product id 65 gets no card dialog, but showdialog is still set below.
					if (product.getId() != 65) {
						showFeelGoodDialog(R.layout.dialog_after_buy_card,
								lanPref.getPreferenceStringValue("tutorial_txt_afpurchahseflashcard"),
								new Handler(new Handler.Callback() {
									@Override
									public boolean handleMessage(Message msg) {
										Intent intent = new Intent(NewStudyFlashCardFragment.Action_ShowChapter);
										// The product travels as an intent extra, so Product must
										// be Serializable or Parcelable.
										intent.putExtra(NewStudyFlashCardFragment.Key_chapter, product);
										DicApplication.sendBroadCast(intent);
										Intent intent2 = new Intent(DicApplication.getContext(), MainActivity.class);
										intent2.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
										MaterialsSndActivity.this.startActivity(intent2);
										return false;
									}
								}));
					}
					break;
				case 4:
					syncProduct();
					break;
				default:
					break;
			}
			// Set even when no dialog was shown (category 1, id 65, category 4), so later signals
			// during this visit are ignored.
			showdialog = true;
		}
	}
	/**
	 * With a login token, this requests a product sync, shows the syncing dialog, refreshes user
	 * info, runs a time-based sync and backs up owned products, each reporting through its own
	 * callback. Without a token, it opens the login page and shows a toast.
	 */
	private void syncProduct(){
		if (MemberShipManager.getInstance().getToken() != null) {
            MemberShipManager.getInstance().syncProduct(null);
            showLoadingDialog("syncingDialog", SearchDialog.class);
			MemberShipManager.getInstance().updateUserInfo(new MemberShipManager.memberShipCallBack() {
				@Override
				public void success(Object data) {
				}

				@Override
				public void fail(Object data) {

				}

				@Override
				public void timeOut() {

				}

				@Override
				public void cancel() {

				}
			});

            System.currentTimeMillis();
            // Each outcome of the time-based sync first dismisses the syncing dialog; errors are
            // reported by code, except error_syncing, which is dropped without a message.
            DoSyncManagerImpl.getInstance().doSyncByTime(new AfterSyncCallBack() {
                @Override
                public void onTimeOut() {
                    dismissDialog("syncingDialog");
                    errorCodeDo("GB2411059");
                }

                @Override
                public void onSuccess() {
                    dismissDialog("syncingDialog");
                    String title = getResources().getString(R.string.backup_success);
                    showMemberShipNoTitleDialog(title);
                }

                @Override
                public void onException() {
                    dismissDialog("syncingDialog");
                    errorCodeDo("GB2411055");
                }

                @Override
                public void onError(String errorCode) {
                    dismissDialog("syncingDialog");
                    if (!errorCode.equals("error_syncing")) {
                        errorCodeDo(errorCode);
                    }
                }

                @Override
                public void inputNewPwd() {
                    dismissDialog("syncingDialog");
                    // runOnUiThread puts the dialog and the Handler on the main thread; the
                    // no-argument Handler binds to that thread's looper, and its message shows the
                    // same success text as onSuccess.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Handler handler = new Handler() {
                                @Override
                                public void handleMessage(Message msg) {
                                    String title = getResources().getString(R.string.backup_success);
                                    showMemberShipNoTitleDialog(title);
                                }
                            };
                            showCallBackDialog("ReInputPasswordDialog", ReInputPasswordDialog.class,handler, null);
                        }
                    });
                }
            });
            // A failed, timed-out or cancelled backup shows the backup-fail text and then reports
            // an error code; on fail, the code is the callback data cast to String.
            MemberShipManager.getInstance().backUpOwnedProducts(new MemberShipManager.memberShipCallBack() {
                @Override
                public void success(Object data) {

                }

                @Override
                public void fail(Object data) {
                    String str = getResources().getString(R.string.backup_fail);
                    showMemberShipNoTitleDialog(str);
                    errorCodeDo((String) data);
                }

                @Override
                public void timeOut() {
                    String str = getResources().getString(R.string.backup_fail);
                    showMemberShipNoTitleDialog(str);
                    errorCodeDo("GB2411059");

                }

                @Override
                public void cancel() {
                    String str = getResources().getString(R.string.backup_fail);
                    showMemberShipNoTitleDialog(str);
                    errorCodeDo("GB2411055");
                }
            });
        } else {
			MemberShipManager.getInstance().gotoLoginPage();
			DMPUtil.showWhiteToast("Login to your account to backup your data.");
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Every returning result, whatever its code, triggers the ownership check, so a purchase
		// flow that ends here updates the screen.
		onRefresh();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Matches the registration in onCreate.
		unregisterReceiver(uiReceiver);
	}
	
	/**
	 * Besides reacting to the refresh-UI action, this class holds ProductContent, the shape Gson
	 * fills from the product's content JSON.
	 */
	class UIReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if(action.equals("com.minetia.dictionary.intent.refresh.ui")) {
				onRefresh();
			}
		}


		public class ProductContent {
			/**
			 * The field names must match the JSON keys, because Gson maps fields by name.
			 */
			public String imgSrc;
			public String description;
		}
	}

}
