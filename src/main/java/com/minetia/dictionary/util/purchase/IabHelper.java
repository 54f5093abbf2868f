package com.minetia.dictionary.util.purchase;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import java.util.List;

/**
 * Entry to in-app billing. The billing service is the device's store app and is not part of this
 * app, so this helper binds to nothing: setup reports that billing is unavailable, and a query, a
 * purchase or a consume that is started anyway reports the same failure to its listener. Nothing
 * is ever reported as bought.
 */
public class IabHelper {
    private static final String TAG = "IabHelper";

    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;

    private static final String UNAVAILABLE_MESSAGE = "Billing service unavailable on device.";

    Context mContext;
    String mSignatureBase64;
    boolean mDisposed = false;

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inv);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    /**
     * @param base64PublicKey the app's licence key, against which purchase signatures are checked
     */
    public IabHelper(Context ctx, String base64PublicKey) {
        mContext = ctx.getApplicationContext();
        mSignatureBase64 = base64PublicKey;
    }

    /**
     * Looks for the billing service. There is none here, so the listener is told at once, on the
     * calling thread, that billing is unavailable.
     */
    public void startSetup(OnIabSetupFinishedListener listener) {
        if (mDisposed) {
            throw new IllegalStateException("IabHelper was disposed of, so it cannot be used.");
        }
        Log.d(TAG, "Starting in-app billing setup: no billing service.");
        if (listener != null) {
            listener.onIabSetupFinished(unavailable());
        }
    }

    public void queryInventoryAsync(boolean querySkuDetails, List<String> moreSkus, QueryInventoryFinishedListener listener) {
        Log.d(TAG, "queryInventory: " + unavailable());
        if (listener != null) {
            listener.onQueryInventoryFinished(unavailable(), null);
        }
    }

    /**
     * The purchase screen belongs to the billing service; without it the listener gets the
     * failure and no purchase.
     */
    public void launchPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener, String extraData) {
        Log.d(TAG, "launchPurchaseFlow " + sku + ": " + unavailable());
        if (listener != null) {
            listener.onIabPurchaseFinished(unavailable(), null);
        }
    }

    public void consumeAsync(Purchase purchase, OnConsumeFinishedListener listener) {
        Log.d(TAG, "consume " + purchase + ": " + unavailable());
        if (listener != null) {
            listener.onConsumeFinished(purchase, unavailable());
        }
    }

    public void dispose() {
        mDisposed = true;
        mContext = null;
    }

    private IabResult unavailable() {
        return new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, UNAVAILABLE_MESSAGE);
    }

    /**
     * Text of a billing response code, e.g. 3 gives "3:Billing Unavailable".
     */
    public static String getResponseDesc(int code) {
        String[] desc = ("0:OK/1:User Canceled/2:Unknown/3:Billing Unavailable/4:Item unavailable/"
                + "5:Developer Error/6:Error/7:Item Already Owned/8:Item not owned").split("/");
        if (code < 0 || code >= desc.length) {
            return String.valueOf(code) + ":Unknown";
        }
        return desc[code];
    }
}
