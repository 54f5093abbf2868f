package com.minetia.dictionary.activity.activity;

import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.minetia.dictionary.UI.dialog.GetMoreCoinDialog;
import com.minetia.dictionary.db.IDAO;
import com.minetia.dictionary.memberShip.MemberShipManager;
import com.minetia.wcc.dictionary.R;

/**
 * Shows the member's coin balance, the amount of the coins row in user_product. The stored
 * balance shows at once; for a logged-in member the owned products, coins included, are then
 * fetched from the membership server and the balance shown again. "How to get coins" shows
 * GetMoreCoinDialog.
 */
public class CoinsBalanceActivity extends BaseActivity {

    private TextView tvCoinsBalance;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_coins_balance);
        tvCoinsBalance = (TextView) findViewById(R.id.tv_coins_balance);
        findViewById(R.id.bt_how_to_get_coins).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDialog(GetMoreCoinDialog.class);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        showBalance();
        if (!MemberShipManager.getInstance().needToLogin()) {
            MemberShipManager.getInstance().syncProduct(new MemberShipManager.memberShipCallBack() {
                @Override
                public void success(Object data) {
                    showBalance();
                }

                @Override
                public void fail(Object data) {
                }

                @Override
                public void cancel() {
                }

                @Override
                public void timeOut() {
                }
            });
        }
    }

    /**
     * The text "app_setting_txt_unowhavecoinqty" takes the balance for its %s, shown in red as in
     * the bonus dialog.
     */
    private void showBalance() {
        long balance = IDAO.getBalance();
        String strBalance = lanPref.getPreferenceStringValue("app_setting_txt_unowhavecoinqty");
        tvCoinsBalance.setText(Html.fromHtml(String.format(strBalance.replace("%s", "<font color='#eb0028'>%s</font>"), balance)));
    }
}
