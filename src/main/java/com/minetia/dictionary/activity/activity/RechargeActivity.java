/*
 * Shows the user's coin balance and one button per coin pack, and on a tap opens a purchase dialog
 * for that pack. onCreate reads the balance, fills the balance text from a localized template,
 * labels each button with the pack's name and price, and sets this activity as click listener on
 * every text view under the coin list. checklogin reruns the balance text after the inherited
 * login check so the shown count follows the stored balance. The confirm action of the dialog is
 * the inherited purchase handler.
 */
package com.minetia.dictionary.activity.activity;

import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.minetia.dictionary.db.IDAO;
import com.minetia.dictionary.model.table.CoinsProduct;
import com.minetia.dictionary.model.table.Product;
import com.minetia.wcc.dictionary.R;

import java.util.ArrayList;

public class RechargeActivity extends BaseActivity implements View.OnClickListener {
    private String replace;
    private long balance;
    private TextView tvBalance;

    private ArrayList<CoinsProduct> productList;

    String coinstring;
    Button c1, c2, c3, c4, c5, c6;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_purchase_coins);
        balance = IDAO.getBalance();
        initView();
        initData();
    }


    private void initView() {
        tvBalance = (TextView) findViewById(R.id.tvBalance);
        // The template's balance marker becomes a red %s, which String.format later fills with the
        // balance.
        replace = lanPref.getPreferenceStringValue("app_setting_txt_rechargeguide").replace("[User’s coins balance]", "<font color='#eb0028'>%s</font>");
        // A balance of exactly 1 turns every "coins" in the template into "coin".
        if (balance == 1) {
            replace = replace.replace("coins", "coin");
        }
        tvBalance.setText(Html.fromHtml(String.format(replace, balance)));

        coinstring = lanPref.getPreferenceStringValue("coin_txt_getxforx");
        // Each button is labelled from the product with the same id that onClick uses for it, so
        // bt_coin2 shows the coin6 pack.
        initcoinstring(R.id.bt_coin1, "com.minetia.wccdictionary.coin1");
        initcoinstring(R.id.bt_coin2, "com.minetia.wccdictionary.coin6");
        initcoinstring(R.id.bt_coin3, "com.minetia.wccdictionary.coin12");
        initcoinstring(R.id.bt_coin4, "com.minetia.wccdictionary.coin18");
        initcoinstring(R.id.bt_coin5, "com.minetia.wccdictionary.coin30");
        initcoinstring(R.id.bt_coin6, "com.minetia.wccdictionary.coin50");
        initchidren(findViewById(R.id.ll_coins));
    }

    public void initcoinstring(int resourse, String productid) {
        Button bt = (Button) findViewById(resourse);
        Product product = IDAO.getProduct(productid);
        String price = pref.getPreferenceStringValue(productid);
        // A price saved in preferences under the product id wins. Otherwise the product's own
        // price is shown with a dollar sign, such as "$0.99".
        if (price == null) {
            price = "$" + product.getPrice();
        }
        String name = "<font color='#eb0028'>" + product.getName() + "</font>";
        // coinstring takes the red product name first and the price second.
        bt.setText(Html.fromHtml(String.format(coinstring, name, price)));
    }

    private void initData() {
        //add producat id
        productList = new ArrayList<>();
        productList.add(new CoinsProduct("com.minetia.wccdictionary.coin1"));
        productList.add(new CoinsProduct("com.minetia.wccdictionary.coin6"));
        productList.add(new CoinsProduct("com.minetia.wccdictionary.coin12"));
        productList.add(new CoinsProduct("com.minetia.wccdictionary.coin18"));
        productList.add(new CoinsProduct("com.minetia.wccdictionary.coin30"));
        productList.add(new CoinsProduct("com.minetia.wccdictionary.coin50"));

    }

    /**
     * Walks the view tree depth first. Buttons count as text views, so each button under the coin
     * list, at any depth, gets this activity as its click listener.
     */
    public void initchidren(View view) {

        if (view instanceof TextView) {
            view.setOnClickListener(this);
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                initchidren(group.getChildAt(i));
            }
        }
    }

    @Override
    public void onClick(View v) {
        CoinsProduct co = null;
        switch (v.getId()) {
            case R.id.bt_coin1:
                co = new CoinsProduct("com.minetia.wccdictionary.coin1");
                break;
            case R.id.bt_coin2:
                co = new CoinsProduct("com.minetia.wccdictionary.coin6");
                break;
            case R.id.bt_coin3:
                co = new CoinsProduct("com.minetia.wccdictionary.coin12");
                break;
            case R.id.bt_coin4:
                co = new CoinsProduct("com.minetia.wccdictionary.coin18");
                break;
            case R.id.bt_coin5:
                co = new CoinsProduct("com.minetia.wccdictionary.coin30");
                break;
            case R.id.bt_coin6:
                co = new CoinsProduct("com.minetia.wccdictionary.coin50");
                break;
        }
        if (co != null) {
            Product product = IDAO.getProduct(co.getProductID());
            if (product != null) {
                String titleString = product.getName();
                String messageString = product.getDescription();
                String leftbtnMsgString = getResources().getString(R.string.Cancel);
                // The dialog's price comes from the product's price id, not the pack id: first
                // from preferences, then from the product stored under that price id.
                payId = product.getPriceAndroidId();
                String rightbtnMsgString = pref.getPreferenceStringValue(payId);
                if (rightbtnMsgString == null) {
                    rightbtnMsgString = "$" + IDAO.getProduct(payId).getPrice();
                }
                // The purchase itself is left to the inherited handler attached to the dialog's
                // buttons.
                showTwoBtnsDialog("storyItem", titleString, messageString,
                        leftbtnMsgString, rightbtnMsgString, initRealPurchaseHandler);

            }
        }
    }

    @Override
    public void checklogin() {
        super.checklogin();

        // Reloads the balance after the inherited login check, then rebuilds the text the same way
        // initView does.
        balance = IDAO.getBalance();

        replace = lanPref.getPreferenceStringValue("app_setting_txt_rechargeguide").replace("[User’s coins balance]", "<font color='#eb0028'>%s</font>");
        if (balance == 1) {
            replace = replace.replace("coins", "coin");
        }
        tvBalance.setText(Html.fromHtml(String.format(replace, balance)));
    }
}
