/*
 * Shows a coin purchase confirmation for one product. The caller sets productID, price and
 * strDialogTitle, onCreate reads the coin balance, and onCreateView shows the localized balance,
 * the price and a prompt that depends on whether price exceeds balance. The OK button either opens
 * RechargeActivity or spends coins through MemberShipManager.consumeCoins, showing a blocking
 * progress dialog while it waits. The CallBack object receives the outcome: success syncs products
 * and refreshes a MaterialsSndActivity host, a timeout offers a retry that calls consumeCoins
 * again with the same callback, and a failure offers a restore that syncs and refreshes.
 */
package com.minetia.dictionary.UI.dialog;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.DialogFragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.minetia.core.util.LanguagePreferences;
import com.minetia.dictionary.activity.activity.BaseActivity;
import com.minetia.dictionary.activity.activity.MaterialsSndActivity;
import com.minetia.dictionary.activity.activity.RechargeActivity;
import com.minetia.dictionary.db.IDAO;
import com.minetia.dictionary.memberShip.MemberShipManager;
import com.minetia.dictionary.util.DMPUtil;
import com.minetia.dictionary.util.PurchaseUtil;
import com.minetia.wcc.dictionary.R;

public class VirtualPurchaseDialog extends DialogFragment implements View.OnClickListener{
    private LanguagePreferences lanPref;
    /**
     * Set by the caller before the dialog is shown, since nothing in this class fills them;
     * onCreateView and the purchase call read them.
     */
    public String productID, strDialogTitle;
    /**
     * price comes from the caller and balance is read in onCreate. The same price > balance test
     * picks both the prompt shown in onCreateView and the action taken in onClick.
     */
    public long price, balance;
    private ProgressDialog progressDialog;
    /**
     * Host activity, cast to BaseActivity and kept in a field because the callback methods still
     * use it after this dialog has been dismissed.
     */
    private BaseActivity activity;
    private PurchaseUtil purchaseUtil;

    public VirtualPurchaseDialog(){}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.giftDialog);

        //查询余额
        balance = IDAO.getBalance();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View v = inflater.inflate(R.layout.dialog_purchase, null);
        lanPref = LanguagePreferences.getInstanse(getActivity());

        TextView tvDialogTitle = (TextView) v.findViewById(R.id.tvDialogTitle);
        TextView tvBalance = (TextView) v.findViewById(R.id.tvBalance);
        TextView tvNeed = (TextView) v.findViewById(R.id.tvNeed);
        TextView tvPrice = (TextView) v.findViewById(R.id.tvPrice);
        TextView tvCheck = (TextView) v.findViewById(R.id.tvCheck);
        Button btnCancel = (Button) v.findViewById(R.id.btnCancel);
        Button btnOK = (Button) v.findViewById(R.id.btnOK);

        //set title
        tvDialogTitle.setText(strDialogTitle);

        //set balance text
        String strBalance = lanPref.getPreferenceStringValue("app_setting_txt_coinsbalance");
        // Precondition: the localized text must contain %s. Everything from the first %s to the
        // end is wrapped in red. For example, "Balance: %s coins" becomes "Balance: <font
        // color='#eb0028'>%s coins</font>", and with a balance of 120 it shows "Balance: 120
        // coins" with "120 coins" in red.
        int i = strBalance.indexOf("%s");
        String s = strBalance.substring(i);
        String html = "<font color='#eb0028'>" + s + "</font>";
        strBalance = strBalance.replace(s, html);
        tvBalance.setText(Html.fromHtml(String.format(strBalance, balance)));

        String strNeed = lanPref.getPreferenceStringValue("app_setting_txt_thisdictitemneed");
        tvNeed.setText(strNeed);

        String strPrice = lanPref.getPreferenceStringValue("app_setting_txt_iapcoinsprice");
        html = "<big><big><font color='#6d6e70'>%s</font></big></big>";
        // Every %s is replaced by an enlarged grey %s before String.format fills it in, so with
        // price 30 the text "Price: %s" shows "Price: 30" with only 30 big and grey.
        strPrice = strPrice.replace("%s", html);
        tvPrice.setText(Html.fromHtml(String.format(strPrice, price)));

        //余额小于价格，提示充值
        if(price > balance) {
            // Not enough coins: the prompt turns red and OK becomes a recharge button, which
            // onClick honours by repeating the same comparison.
            tvCheck.setTextColor(Color.RED);
            String strCheck = lanPref.getPreferenceStringValue("app_setting_txt_coinsbanoen");
            tvCheck.setText(strCheck);
            String strOK = lanPref.getPreferenceStringValue("app_btn_recharge");
            btnOK.setText(strOK);
        } else {
            // Enough coins: OK confirms the purchase and the prompt asks for confirmation in
            // black.
            tvCheck.setTextColor(Color.BLACK);
            String strOK = lanPref.getPreferenceStringValue("app_btn_yes");
            btnOK.setText(strOK);
            String strCheck = lanPref.getPreferenceStringValue("app_txt_iapconfirm");
            tvCheck.setText(strCheck);
        }

        String strCancel = lanPref.getPreferenceStringValue("app_button_cancel");
        btnCancel.setText(strCancel);

        btnCancel.setOnClickListener(this);
        btnOK.setOnClickListener(this);

        return v;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(purchaseUtil != null) {
            purchaseUtil.stopPucahse();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnCancel: //cancel
                this.dismiss();
                break;
            case R.id.btnOK: //ok
                this.dismiss();
                // Same comparison as in onCreateView, using the balance read in onCreate.
                if (price > balance) { //充值
                    Intent intent = new Intent(getActivity(), RechargeActivity.class);
                    this.startActivity(intent);
                } else { //购买
                    activity = (BaseActivity) getActivity();

                    // Non-cancellable, so it blocks input until a CallBack method dismisses it;
                    // success, timeOut, fail and cancel each dismiss it.
                    progressDialog = new ProgressDialog(activity);
                    progressDialog.setTitle("");
                    progressDialog.setMessage("");
                    progressDialog.setCancelable(false);
                    progressDialog.show();

                    // The same CallBack instance is passed again on retry in timeOut, so every
                    // attempt ends in the same handlers.
                    MemberShipManager.getInstance().consumeCoins(productID, price, CallBack);
                }
                break;
        }
    }

    /**
     * Outcome handler for consumeCoins. It relies on activity and progressDialog having been set
     * in onClick before the call.
     */
    public MemberShipManager.memberShipCallBack CallBack = new MemberShipManager.memberShipCallBack() {

        @Override
        public void success(Object object) {
            VirtualPurchaseDialog.this.dismiss();
            progressDialog.dismiss();
            /**
             * 刷新service中的product
             */
            MemberShipManager.getInstance().syncProduct(null);

            // The refresh is posted through runOnUiThread so it runs on the main thread, and only
            // a MaterialsSndActivity host is refreshed.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if(activity instanceof MaterialsSndActivity)
                        ((MaterialsSndActivity) activity).onRefresh();
                }
            });
        }

        @Override
        public void timeOut() {
            progressDialog.dismiss();
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    /**
                     * This Handler is used by showTwoBtnsDialog()
                     */
                    Handler mHandler = new Handler() {
                        @Override
                        public void handleMessage(Message m) {
                            // Only what == 1 retries: a fresh blocking progress dialog replaces
                            // the dismissed one and the same productID and price are submitted
                            // again. Any other message leaves the dialog closed.
                            if (m.what == 1) {
                                progressDialog = new ProgressDialog(activity);
                                progressDialog.setTitle("");
                                progressDialog.setMessage("");
                                progressDialog.setCancelable(false);
                                progressDialog.show();
                                MemberShipManager.getInstance().consumeCoins(productID, price, CallBack);
                            }
                        }
                    };

                    // Texts for the connection-problem prompt; the later and retry labels become
                    // its two buttons.
                    String app_download_txt_connectionproblem = lanPref.getPreferenceStringValue("app_download_txt_connectionproblem");
                    String app_download_txt_infoconnectionproblem5 = lanPref.getPreferenceStringValue("app_download_txt_infoconnectionproblem5");
                    String app_btn_later = lanPref.getPreferenceStringValue("app_btn_later");
                    String app_btn_retry = lanPref.getPreferenceStringValue("app_btn_retry");
                    activity.showTwoBtnsDialog("connectionDialog", app_download_txt_connectionproblem, app_download_txt_infoconnectionproblem5, app_btn_later, app_btn_retry, mHandler);
                }
            });
        }

        @Override
        public void fail(Object object) {
            progressDialog.dismiss();
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    /**
                     * This Handler is used by showTwoBtnsDialog()
                     */
                    Handler mHandler = new Handler() {
                        @Override
                        public void handleMessage(Message m) {
                            // On what == 1 it runs the same sync and refresh as success; any other
                            // message does nothing.
                            if (m.what == 1) {
                                MemberShipManager.getInstance().syncProduct(null);
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if(activity instanceof MaterialsSndActivity)
                                            ((MaterialsSndActivity) activity).onRefresh();
                                    }
                                });
                            }
                        }
                    };

                    String txt_notice = lanPref.getPreferenceStringValue("app_txt_notice");
                    String txt_noticerestorepurchase = lanPref.getPreferenceStringValue("app_txt_noticerestorepurchase");
                    String button_cancel = lanPref.getPreferenceStringValue("app_button_cancel");
                    String button_restorepurchase = lanPref.getPreferenceStringValue("app_btn_restorepurchase");
                    activity.showTwoBtnsDialog("restoreVirtualPurchasesDialog", txt_notice, txt_noticerestorepurchase, button_cancel, button_restorepurchase, mHandler);

                }
            });
        }

        @Override
        public void cancel() {
            // Cancellation only shows a toast and removes the progress dialog; no sync or refresh
            // follows.
            DMPUtil.showWhiteToastOnUIThread("Purchase Cancel", activity);
            progressDialog.dismiss();
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
}
