/*
 * Lets the user pick whether a share is public or anonymous and hands the choice back to the
 * caller. onCreate binds the two checkmark images and the row clicks, then marks the mode passed
 * in the ShareToAty_ShareMode extra. Binding has to come first because showSelectedMode reads the
 * bound list. Tapping a row moves the checkmark, returns the localised label under the same key
 * with RESULT_OK, and closes the screen.
 */
package com.minetia.dictionary.activity.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;

import butterknife.BindViews;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.minetia.wcc.dictionary.R;

import java.util.List;

public class ShareToActivity extends BaseActivity {
    /**
     * Index 0 is the public checkmark and 1 is the anonymous one, and both methods below rely on
     * this order.
     */
    @BindViews({R.id.ivPublicSelected, R.id.ivAnonymitySelected})
    List<ImageView> ivSelecteds;
    public static String ShareToAty_ShareMode = "ShareToAty_ShareMode";
    public static int ShareToAty_RqstCode = 295;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shareto);
        ButterKnife.bind(this, findViewById(android.R.id.content));
        showSelectedMode(getIntent().getStringExtra(ShareToAty_ShareMode));

    }

    /**
     * Only the exact strings "Public" and "Anonymity" show a mark; any other value leaves both
     * images as the layout set them.
     */
    public void showSelectedMode(String mode) {
        if (mode.equals("Public"))
            ivSelecteds.get(0).setVisibility(View.VISIBLE);
        else if (mode.equals("Anonymity"))
            ivSelecteds.get(1).setVisibility(View.VISIBLE);
    }

    @OnClick({R.id.flPublic, R.id.flAnonymity})
    public void onClickedSelected(View view) {
        for (ImageView iv : ivSelecteds) {
            iv.setVisibility(View.INVISIBLE);
        }
        Intent intent = new Intent();
        if (view.getId() == R.id.flPublic) {
            ivSelecteds.get(0).setVisibility(View.VISIBLE);
            intent.putExtra(ShareToAty_ShareMode, localStr("worddetails_txt_public"));

        } else if (view.getId() == R.id.flAnonymity) {
            ivSelecteds.get(1).setVisibility(View.VISIBLE);
            intent.putExtra(ShareToAty_ShareMode, localStr("common_txt_anonymity"));
        }
        setResult(RESULT_OK, intent);

        finish();
    }
}
