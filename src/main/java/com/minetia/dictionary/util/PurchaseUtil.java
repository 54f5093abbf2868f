/*
 * Wraps the in-app billing helper for one activity: initPurchase, restorePurchase and
 * setAllProductPrice each build a new IabHelper, run its setup and then query the store inventory,
 * and buyItem launches a purchase on whichever helper was built last. Results arrive on listeners.
 * The plain query caches price and currency in preferences and notifies the PuchaseResult
 * callback, the restore query marks owned products in the database, and the purchase listener
 * consumes coin items. The progress dialog, the helper and the product id array are shared by
 * these calls, and stopPucahse disposes the helper. The context is cast to BaseActivity for
 * dialogs, so callers pass one.
 */
package com.minetia.dictionary.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import com.minetia.core.util.LanguagePreferences;
import com.minetia.dictionary.DicApplication;
import com.minetia.dictionary.PreferencesWrapper;
import com.minetia.dictionary.UI.dialog.TipsDialog;
import com.minetia.dictionary.activity.activity.BaseActivity;
import com.minetia.dictionary.activity.activity.MaterialsSndActivity;
import com.minetia.dictionary.db.DBManager;
import com.minetia.dictionary.db.DataManageFactory;
import com.minetia.dictionary.db.IDataManage;
import com.minetia.dictionary.model.table.Product;
import com.minetia.dictionary.util.purchase.IabHelper;
import com.minetia.dictionary.util.purchase.IabResult;
import com.minetia.dictionary.util.purchase.Inventory;
import com.minetia.dictionary.util.purchase.Purchase;
import com.minetia.dictionary.util.purchase.SkuDetails;
import com.minetia.wcc.dictionary.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

public class PurchaseUtil {




	 /**
	  * Static, so setProductId on any instance changes the ids used by every instance;
	  * mQueryFinishedListener reads only the first entry.
	  */
	 private static String[] productId={"com.minetia.wccdictionary.belvirel_translate"};
	private ProgressDialog progressDialog;
	private List<String> skuList = null;
	private PurchaseUtil.PuchaseResult puchaseResult;
	private PreferencesWrapper pref;
	private Context context;
	/**
	 * Device ANDROID_ID, sent as the developer payload by buyItem and compared with the returned
	 * purchase's payload before that purchase is acted on.
	 */
	private String androidid;
	public static final int PUCHASE_REQUEST_CODE=1001;
	private static final String key = "YOUR_LICENSE_KEY";

	private IabHelper mHelper;


	/**
	 * Set by buyItem so the purchase listener can log it and decide whether to consume the
	 * purchase.
	 */
	private String buyProductId;
	/**
	 * Built during construction, so it runs on the looper of the thread that created this object;
	 * the restore listener posts here from its ThreadWrap so the dialog, toast and broadcast leave
	 * that worker.
	 */
	private Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {//１成功 -1失败 -2未登录GooglePlay
			switch (msg.what) {
				case 1:
					// Only success sends the refresh intent, because only that path changes
					// product rows.
					DicApplication.sendBroadCast(new Intent("com.minetia.dictionary.intent.refresh.ui"));
					progressDialog.dismiss();
					DMPUtil.showWhiteToast(context.getString(R.string.restore_success));
					break;
				case -1:
					progressDialog.dismiss();
					DMPUtil.showWhiteToast(context.getString(R.string.restore_failure));
					break;
				case -2:
					progressDialog.dismiss();
					LanguagePreferences languagePreferences = LanguagePreferences.getInstanse(context);
					Bundle bundle = new Bundle();
					bundle.putString("title", languagePreferences.getPreferenceStringValue("app_txt_notice"));
					bundle.putString("content", languagePreferences.getPreferenceStringValue("app_txt_noticelogingoogle"));

					((BaseActivity) context).showDialog(TipsDialog.class, bundle);
					break;

			}
		}
	};
	/**
	 * Restore flow: on failure posts -2 or -1, on success marks each locally known product found
	 * in the inventory as bought, then posts 1; the database work runs inside a ThreadWrap.
	 */
	IabHelper.QueryInventoryFinishedListener mRestoreQueryFinishedListener = new IabHelper.QueryInventoryFinishedListener() {

		@Override
		public void onQueryInventoryFinished(final IabResult result, final Inventory inv) {
			new ThreadWrap(new Runnable() {
				@Override
				public void run() {
					if (result.isFailure()) {
						// Response 3 maps to message -2 and the sign-in notice; every other
						// failure maps to -1.
						if (result != null && result.getResponse() == 3) {
							handler.sendEmptyMessage(-2); //-2表示未登录
						} else {
							Log.v(getClass().getSimpleName(), "result: " + result.getMessage());
							handler.sendEmptyMessage(-1); //未知原因
						}
						return;
					}
					LogUtil.v(result.getMessage());

					// With no local products there is nothing to mark, and the restore is still
					// reported as a success.
					ArrayList<Product> products = DataManageFactory.getDataManageInstance(0).getAllProduct();
					if (products == null || products.size() == 0) {
						handler.sendEmptyMessage(1);
						return;
					}

					IDataManage dataManage = DataManageFactory.getDataManageInstance(0);
					// One transaction for all updates; a Throwable ends it with false and is
					// rethrown, so no message is posted in that case.
					DBManager.getInstance().beginTransactionNonExclusive();
					try{
						for (Product product: products){
							// Products are matched by their price Android id; products not owned
							// keep their stored state.
							if (inv.hasPurchase(product.getPriceAndroidId()))
							{
								LogUtil.v("hasBuy androidID:" + product.getPriceAndroidId());
								dataManage.updateProduct(product.getPriceAndroidId());
							}
						}
					}catch (Throwable e) {
						DBManager.getInstance().endTransaction(false);
						throw e;
					}
					DBManager.getInstance().endTransaction(true);
					handler.sendEmptyMessage(1);
				}
			}).start();
		}
	};

	public PurchaseUtil(Context context){
		this.context=context;

		// Read once here and reused for every purchase made through this instance.
		androidid= Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}
	/**
	 * Shows a non-cancelable dialog, fixes skuList to the current productId array, then sets up
	 * billing and queries details for those ids.
	 */
	public void initPurchase(){
		 progressDialog=new ProgressDialog(context);
		progressDialog.setTitle("");
		progressDialog.setMessage("");
		progressDialog.setCancelable(false);
		Log.e("pur int", "show0");
		progressDialog.show();
		 Log.e("pur int","show1");
		// Arrays.asList is backed by the array referenced now; a later setProductId(String[])
		// swaps the reference and leaves skuList on the old array.
		skuList= Arrays.asList(productId);
		pref = PreferencesWrapper.getInstanse(context);


		 mHelper =new IabHelper(context.getApplicationContext(), key);
		mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
			public void onIabSetupFinished(IabResult result) {
				DMPUtil.log("onIabSetupFinished result:" + result);
				// The dialog is dismissed only while still showing, and response 3 additionally
				// shows the sign-in notice with a close button.
				if (!result.isSuccess()) {
					Log.e("pur int", "showsfaile");
					// Oh noes, there was a problem.
					LogUtil.v("Problem setting up In-app Billing: " + result);
					if (progressDialog != null && progressDialog.isShowing()) {
						Log.e("pur int","showmiss00");
						progressDialog.dismiss();

						if (result.getResponse() == 3) {
							//没登录GooglePlay
							LanguagePreferences languagePreferences = LanguagePreferences.getInstanse(DicApplication.getContext());
							Bundle bundle = new Bundle();
							bundle.putString("title", languagePreferences.getPreferenceStringValue("app_txt_notice"));
							bundle.putString("content", languagePreferences.getPreferenceStringValue("app_txt_noticelogingoogle"));
							bundle.putString("closeButton", languagePreferences.getPreferenceStringValue("app_btn_close"));
							((BaseActivity) context).showDialog(TipsDialog.class, bundle);
						}

					}
					return;
				}
				Log.e("pur int","showmiss");
				progressDialog.dismiss();

				// Hooray, IAB is fully set up!
				try {
					// true asks for SKU details, which mQueryFinishedListener needs for the price;
					// a throw here disposes the helper.
					mHelper.queryInventoryAsync(true, skuList, mQueryFinishedListener);
				} catch (Exception e) {
					stopPucahse();
				}
			}
		});
	}

	/**
	 * Same setup as initPurchase, but the query passes no SKU list and reports through
	 * mRestoreQueryFinishedListener.
	 */
	public void restorePurchase(){
		progressDialog=new ProgressDialog(context);
		progressDialog.setTitle("");
		progressDialog.setMessage("");
		progressDialog.setCancelable(false);
		progressDialog.show();
		pref = PreferencesWrapper.getInstanse(context);

		mHelper = new IabHelper(context.getApplicationContext(), key);
		mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
			public void onIabSetupFinished(IabResult result) {
				DMPUtil.log("onIabSetupFinished result:" + result);
				if (!result.isSuccess()) {
					// Oh noes, there was a problem.
					LogUtil.v("Problem setting up In-app Billing: " + result);
					if (progressDialog != null && progressDialog.isShowing()) {
						progressDialog.dismiss();

						if (result.getResponse() == 3) {
							//没登录GooglePlay
							LanguagePreferences languagePreferences = LanguagePreferences.getInstanse(DicApplication.getContext());
							Bundle bundle = new Bundle();
							bundle.putString("title", languagePreferences.getPreferenceStringValue("app_txt_notice"));
							bundle.putString("content", languagePreferences.getPreferenceStringValue("app_txt_noticelogingoogle"));
							bundle.putString("closeButton", languagePreferences.getPreferenceStringValue("app_btn_close"));
							((BaseActivity) context).showDialog(TipsDialog.class, bundle);

							((BaseActivity) context).runOnUiThread(new Runnable() {
								@Override
								public void run() {
									if (context instanceof MaterialsSndActivity) {
										((MaterialsSndActivity) context).onRefresh();
									}
								}
							});

						}
					}
					return;
				}

				progressDialog.dismiss();

				// Hooray, IAB is fully set up!
				try {
					mHelper.queryInventoryAsync(true, null, mRestoreQueryFinishedListener);
				} catch (Exception e) {
					stopPucahse();
				}
			}
		});
	}

	/**
	 * Needs mHelper from an earlier setup call; an IllegalStateException from the helper is caught
	 * and the call returns with no message to the user.
	 */
	public void buyItem(String productId){
		try {
			this.buyProductId = productId;

			 mHelper.launchPurchaseFlow((Activity) context, productId, PUCHASE_REQUEST_CODE, mPurchaseFinishedListener,
					androidid);

		}catch (java.lang.IllegalStateException e){

		}


	}

	/**
	 * Failure codes 7 and 3 show dialogs and other failures are only logged; a success is acted on
	 * only if its payload matches androidid.
	 */
	IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener
			= new IabHelper.OnIabPurchaseFinishedListener() {
		public void onIabPurchaseFinished(IabResult result, Purchase purchase) {

			if (result.isFailure()) {
				// Handle error
				LogUtil.v("Error purchasing: " + result + ",productid: " + buyProductId);
				LanguagePreferences languagePreferences = LanguagePreferences.getInstanse(context);
				// Offers a restore dialog whose right button sends 1 to handler1, which calls
				// restorePurchase; the dialog appears only when this context's class name equals
				// DicApplication.topActivityName.
				if (result.getResponse() == 7) {
					Handler handler1 = new Handler() {

						@Override
						public void handleMessage(Message msg) {

							switch (msg.what) {
								case 1:
									restorePurchase();
									break;
							}
						}
					};
					String dialogTitle = languagePreferences.getPreferenceStringValue("app_txt_notice");
					String dialogMsg = languagePreferences.getPreferenceStringValue("app_txt_noticerestorepurchase");
					String dialogLeftBtnTxt = languagePreferences.getPreferenceStringValue("app_button_cancel");
					String dialogRighBtnTxt = languagePreferences.getPreferenceStringValue("app_btn_restorepurchase");
					if (context == null) {
						return;
					}
					if (context.getClass().getName().equals(DicApplication.topActivityName)) {
						((BaseActivity) context).showTwoBtnsDialog("restorePurchasesDialog", dialogTitle, dialogMsg, dialogLeftBtnTxt, dialogRighBtnTxt, handler1);
					}
				} else if (result.getResponse() == 3) {
					Bundle bundle = new Bundle();
					bundle.putString("title", languagePreferences.getPreferenceStringValue("app_txt_notice"));
					bundle.putString("content", languagePreferences.getPreferenceStringValue("app_txt_noticelogingoogle"));

					((BaseActivity) context).showDialog(TipsDialog.class, bundle);
				}
				return;
			}
			// A purchase whose payload differs from this device's ANDROID_ID is ignored.
			if (!purchase.getDeveloperPayload().equals(androidid)) {
				return;
			}
			// Ids containing the coin prefix are consumed so they can be bought again; other
			// products get no further handling here.
			if (buyProductId != null && buyProductId.contains("com.minetia.wccdictionary.coin")){
				mHelper.consumeAsync(purchase, mConsumeFinishedListener);
				return;
			}



		}
	};




	/**
	 * Result of initPurchase's detail query: on failure dismisses the dialog and, for response 6,
	 * may offer a retry; on success notifies the callback, caches price and currency, and signals
	 * the handler set by setHandler.
	 */
	IabHelper.QueryInventoryFinishedListener mQueryFinishedListener = new IabHelper.QueryInventoryFinishedListener() {

		@Override
		public void onQueryInventoryFinished(IabResult result, Inventory inventory) {

			DMPUtil.log("onQueryInventoryFinished result:" + result);
			if (result.isFailure()) {

				if (progressDialog != null && progressDialog.isShowing()) {

					progressDialog.dismiss();

				}
				if (result.getResponse()==6){
					// Message 1 from the right button repeats the same query with the same
					// listener, so each retry can show this dialog again.
					Handler handler= new Handler(){

						@Override
						public void handleMessage(Message msg) {

							switch (msg.what){
								case 1 :

									try {
										mHelper.queryInventoryAsync(true, skuList, mQueryFinishedListener);
									} catch (Exception e) {
										stopPucahse();
									}


									break;
							}

						}
					};

					LanguagePreferences languagePreferences = LanguagePreferences.getInstanse(DicApplication.getContext());
					String dialogTitle = languagePreferences.getPreferenceStringValue("app_download_txt_connectionproblem");
					String dialogMsg = languagePreferences.getPreferenceStringValue("app_download_txt_infoconnectionproblem5");
					String dialogLeftBtnTxt = languagePreferences.getPreferenceStringValue("app_btn_later");
					String dialogRighBtnTxt = languagePreferences.getPreferenceStringValue("app_btn_retry");
					if (context == null) {
						return;
					}
					// Shown only when this context is the top activity, so a stale screen gets no
					// dialog.
					if (context.getClass().getName().equals(DicApplication.topActivityName)) {
						((BaseActivity) context).showTwoBtnsDialog("connectionDialog", dialogTitle, dialogMsg, dialogLeftBtnTxt, dialogRighBtnTxt, handler);
					}


				}

				return;
			}
			DMPUtil.log("onQueryInventoryFinished inventory:" + inventory);
			if(inventory == null){
				if (progressDialog != null && progressDialog.isShowing()){
					progressDialog.dismiss();
				}
				return;
			}

			// Always passes true as isDayReSet.
			if (puchaseResult!=null){
				puchaseResult.getItemIsCanPuchase(inventory, true);
			}
			if (progressDialog!=null&&progressDialog.isShowing()){
				progressDialog.dismiss();

			}
			// Only the first product id's details are read; its price is stored under the id
			// itself and the currency under PRICE_Currency, each only when non-empty.
			SkuDetails skuDetails=inventory.getSkuDetails(productId[0]);
			String price = skuDetails.getPrice();
			String currency =skuDetails.getCurrency();
			Log.v("PurchaseUtil","PurchaseUtil价钱是多少啊"+price);
			if (price!=null&&!price.equals("")){
				pref.setPreferenceStringValue(productId[0],price);
			}
			if (currency!=null&&!currency.equals("")){
				pref.setPreferenceStringValue("PRICE_Currency",currency);
			}

			// Message 1000 is sent only after prices are cached, so the receiver can read them
			// from preferences.
			if (isPurchase){
				purcaseWaygohandler.sendEmptyMessage(1000);
			}

		}
	};

	IabHelper.OnConsumeFinishedListener
			mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
		public void onConsumeFinished(Purchase purchase, IabResult result) {
			if (!result.isSuccess()) {
				// Handle error
				return;
			}

			if (result.isSuccess() && purchase != null){
				purchase.getOrderId();
				purchase.getToken();


			}
			else
				return;
		}
	};


	/**
	 * Both set by setHandler; with isPurchase false, no message is sent after the query.
	 */
	private Handler purcaseWaygohandler;
	private boolean isPurchase=false;

	/**
	 * 调取销毁接口
	 */
	public void stopPucahse(){

		// Disposal errors are printed and swallowed, and mHelper is nulled either way, so a later
		// buyItem needs a new setup call first.
		if (mHelper!=null){
				try {
					mHelper.dispose();

				}catch (Exception e)
				{
					e.printStackTrace();
				}

			mHelper=null;
		}
	}
	public void setPuchaseResult(PuchaseResult puchaseResult){
		this.puchaseResult=puchaseResult;
	}

	public IabHelper getIabHelper(){
		return mHelper;
	}
	/**
	 * Implemented by callers through setPuchaseResult; it is called with the inventory after a
	 * successful initPurchase query.
	 */
	public interface PuchaseResult{
		public void getItemIsCanPuchase(Inventory inventory, boolean isDayReSet);
	}

	/**
	 * 随机生成token
	 */
	public static String generateFakeProductToken(){
		// A random UUID is 36 characters, so the token is 38, for example the UUID followed by _A.
		return UUID.randomUUID().toString()+"_A";
	}



	public void setHandler(Handler handler, boolean isPurchase){
		this.purcaseWaygohandler=handler;
		this.isPurchase=isPurchase;
	}

	public  void setProductId(String productid){
		// Writes the static array, affecting all instances.
		this.productId=new String[]{productid};
	}

	public void setProductId(String[] productid){
		this.productId=productid;
	}

	/**
	 * Caches prices for many ids without a progress dialog; setup or query failures are logged or
	 * ignored and store nothing.
	 */
	public void setAllProductPrice(final ArrayList<String> productIDList) {
		if (productIDList == null) {
			return;
		}
		pref = PreferencesWrapper.getInstanse(context);

		mHelper = new IabHelper(context.getApplicationContext(), key);
		mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {

			public void onIabSetupFinished(IabResult result) {

				if (!result.isSuccess()) {
					return;
				}
				try {
					IabHelper.QueryInventoryFinishedListener m = new IabHelper.QueryInventoryFinishedListener() {

						@Override
						public void onQueryInventoryFinished(
								IabResult result, Inventory inventory) {

							if (result.isFailure() || inventory == null) {
								Log.e("IabHelper", "" + result.getMessage());

								return;
							}
							boolean setCurrency = false;
							for (String id : productIDList) {
								SkuDetails skuDetails = inventory
										.getSkuDetails(id);
								if (skuDetails == null) {
									continue;
								}
								String price = skuDetails.getPrice();
								if (!TextUtils.isEmpty(price)) {
									pref.setPreferenceStringValue(id, price);
									Log.e("setLocalPrice", id + " : " + price);
								}

								// Currency is stored at most once per batch callback, from the
								// first product that has one.
								if (!setCurrency && !TextUtils.isEmpty(skuDetails.getCurrency())) {
									setCurrency = true;
									pref.setPreferenceStringValue("PRICE_Currency", skuDetails.getCurrency());
								}
							}
							Log.e("getProductPrice", "success");

						}
					};
					// 每次最多查询15个商品
					int loopCount = 15;
					// Queries at most 15 ids each; with 32 ids, loop takes 0, 15 and 30, giving
					// subList(0,15), subList(15,30) and subList(30,32) as the last, shorter batch.
					for (int loop = 0; loop < productIDList.size(); loop += loopCount) {
						if (productIDList.size() <= loop + loopCount) {
							mHelper.queryInventoryAsync(true, productIDList.subList(loop, productIDList.size()), m);
						} else {
							mHelper.queryInventoryAsync(true, productIDList.subList(loop, loop + loopCount), m);
						}
					}
				} catch (Exception e) {

					stopPucahse();
				}
			}
		});
	}







}
