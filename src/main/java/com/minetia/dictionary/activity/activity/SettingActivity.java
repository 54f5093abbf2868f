/*
 * Shows and edits the app's stored settings: character set, tone display, tone colors, advanced
 * characters, font size, cache size, and the red dots that flag unseen settings rows. onCreate
 * looks up the views and sends row and button clicks to onClick. Then initData loads each
 * preference into the fields and widgets and attaches listeners that write changes back and log a
 * Flurry event, and refresh syncs the red dots. Character set and tone display are picked in
 * ChoosesetActivity and come back through onActivityResult. Purchase restore, defaults and cache
 * clearing go through two-button dialogs whose Handler acts only on message 1.
 */
package com.minetia.dictionary.activity.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.minetia.core.util.FileUtil;
import com.minetia.dictionary.util.PurchaseUtil;
import com.minetia.dictionary.util.http.DicHttp;
import com.minetia.wcc.dictionary.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 设置
 */
public class SettingActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Request codes that let onActivityResult tell a character-set answer from a tone-display
     * answer, since both start ChoosesetActivity.
     */
    private static final int CHARACTER_REQUEST_CODE = 256;
    private static final int TONE_REQUEST_CODE = 257;
    /**
     * Cached copies of the boolean preferences. isTc and isToneDisplay choose the preselected item
     * when ChoosesetActivity opens, and they are re-read after each answer so they match what was
     * saved.
     */
    boolean isTc;
    boolean isToneDisplay;
    boolean isAdvanced;
    boolean isToneColor;
    private TextView tvSim, tvToneDisplay, tvCacheSize;
    private Button bt_defaults, bt_purchase;

    private CheckBox cbToneColor, cbAdvanced;
    private RadioGroup rg_textsize;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_appsetting);

        tvSim = (TextView) findViewById(R.id.tv_simplified);
        tvToneDisplay = (TextView) findViewById(R.id.tv_tone);
        tvCacheSize = (TextView) findViewById(R.id.tvCacheSize);


        cbAdvanced = (CheckBox) findViewById(R.id.cb_advanced);
        cbToneColor = (CheckBox) findViewById(R.id.cb_tonecolor);
        rg_textsize = (RadioGroup) findViewById(R.id.rg_textsize);
        bt_defaults = (Button) findViewById(R.id.bt_defaults);
        bt_purchase = (Button) findViewById(R.id.bt_purchase);

        // Each row sends its clicks to onClick, which switches on the clicked view's id.
        findViewById(R.id.ll_characterset).setOnClickListener(this);
        findViewById(R.id.ll_managerappstore).setOnClickListener(this);
        findViewById(R.id.ll_tonedisplay).setOnClickListener(this);
        findViewById(R.id.ll_Cache).setOnClickListener(this);
        findViewById(R.id.ll_detaildisplay).setOnClickListener(this);

        bt_defaults.setOnClickListener(this);
        bt_purchase.setOnClickListener(this);

        // initData must come after the view lookups above, because it writes into those widgets.
        initData();
        refresh();
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Called on every stop of this screen, so it comes after any change made here.
        DicHttp.uploadSettingInfo(null);
    }

    private void initData() {
        isTc = pref.getPreferenceBooleanValue("characters_set");
        isToneDisplay = pref.getPreferenceBooleanValue("tone_display");

        isAdvanced = pref.getPreferenceBooleanValue("advanced_character");
        isToneColor = pref.getPreferenceBooleanValue("tone_color");
        // Maps the stored size to a radio child: 1 selects the first, 2 the second, and any other
        // value, such as 3 or an unset one, the third. performClick checks the button as if it
        // were tapped.
        int f_pos = pref.getPreferenceIntValue("fontSize");
        if (f_pos == 1) {
            rg_textsize.getChildAt(0).performClick();
        } else if (f_pos == 2) {
            rg_textsize.getChildAt(1).performClick();
        } else {
            rg_textsize.getChildAt(2).performClick();
        }
        if (!isTc) {
            tvSim.setText(R.string.worddetails_txt_simplified);
        } else {
            tvSim.setText(R.string.worddetails_txt_traditional);
        }
        if (isToneDisplay) {
            tvToneDisplay.setText(R.string.app_setting_txt_tonemarks);
        } else {
            tvToneDisplay.setText(R.string.app_setting_txt_tonenum);
        }
        cbAdvanced.setChecked(isAdvanced);
        cbToneColor.setChecked(isToneColor);
        // On the first call these listeners are not yet attached when setChecked and performClick
        // run above, so loading writes and logs nothing. When restoreDefault calls initData again,
        // the earlier listeners are still attached and fire for any widget whose state changes,
        // saving the value and logging an event. Each call replaces the listeners.
        cbToneColor.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean isCheck) {
                pref.setPreferenceBooleanValue("tone_color", isCheck);
                if (isCheck) {
                    FlurryAgent.logEvent("user_select_tonecoloron_setting");
                } else {
                    FlurryAgent.logEvent("user_select_tonecoloroff_setting");
                }
            }
        });
        cbAdvanced.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean isCheck) {
                pref.setPreferenceBooleanValue("advanced_character", isCheck);
                if (isCheck) {
                    FlurryAgent.logEvent("user_select_adcharon_setting");
                } else {
                    FlurryAgent.logEvent("user_select_adcharoff_setting");
                }
            }
        });
        // Writes 1, 2 or 3 for small, medium or large, the same scale initData reads back. A
        // checked id that is none of the three buttons changes nothing.
        rg_textsize.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(final RadioGroup group, int checkedId) {
                // 字号：小
                if (checkedId == R.id.rb_textsize1) {
                    pref.setPreferenceIntValue("fontSize", 1);
                    FlurryAgent.logEvent("user_select_fontsizesmall_setting");
                }
                // 字号：中
                if (checkedId == R.id.rb_textsize2) {
                    pref.setPreferenceIntValue("fontSize", 2);
                    FlurryAgent.logEvent("user_select_fontsizemedium_setting");
                }
                // 字号：大
                if (checkedId == R.id.rb_textsize3) {
                    pref.setPreferenceIntValue("fontSize", 3);
                    FlurryAgent.logEvent("user_select_fontsizelarge_setting");
                }
            }
        });
        showCacheSize();
    }

    /**
     * Shows the cache size from FileUtil with its unit localised. If the lookup throws, the label
     * falls back to zero in the localised byte unit.
     */
    public void showCacheSize() {
        try {
            tvCacheSize.setText(localSizeStr(FileUtil.getTotalCacheSize(this,1)));
        } catch (Exception e) {
            e.printStackTrace();
            tvCacheSize.setText("0" + localStr("app_txt_b"));
        }
    }

    /**
     * Replaces only the first unit found with its localised text and leaves the number as it is.
     * For example, "3.2MB" fails the KB check, matches MB, and becomes 3.2 followed by the
     * app_txt_mb string. A string with no B at all comes back unchanged.
     */
    public String localSizeStr(String string) {

        // Multi-letter units first, since every unit contains "B"
        if (string.contains("KB")) {
            string = string.replace("KB", localStr("app_txt_kb"));
        } else if (string.contains("MB")) {
            string = string.replace("MB", localStr("app_txt_mb"));
        } else if (string.contains("GB")) {
            string = string.replace("GB", localStr("app_txt_gb"));
        } else if (string.contains("B")) {
            string = string.replace("B", localStr("app_txt_b"));
        }
        return string;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_characterset:
                /**
                 * Goto character set activity
                 */

                Intent intent = new Intent(this, ChoosesetActivity.class);
                List<String> quickList = new ArrayList<String>();
                // The option order is the index contract with ChoosesetActivity: 0 is simplified
                // and 1 is traditional. That is why chooseItem is 1 when isTc is true, and why
                // onActivityResult maps 0 back to simplified.
                quickList.add(lanPref.getPreferenceStringValue("worddetails_txt_simplified"));
                quickList.add(lanPref.getPreferenceStringValue("worddetails_txt_traditional"));
                // The option list travels under the key "last_post_date" and is cast to
                // Serializable so putExtra accepts it.
                intent.putExtra("last_post_date", (Serializable) quickList);
                intent.putExtra("title", lanPref.getPreferenceStringValue("app_setting_txt_characterset"));
                intent.putExtra("chooseItem", isTc ? 1 : 0);
                startActivityForResult(intent, CHARACTER_REQUEST_CODE);
                break;
            case R.id.ll_managerappstore:
                /**
                 * Goto manage app store
                 */
                pref.setPreferenceBooleanValue("PREF_SETTING_STOREAGE_DOT_HAS_SHOW", false);
                refresh();
                gotoPager(DownloadActivity.class, null);
                break;
            case R.id.ll_tonedisplay:

                intent = new Intent(this, ChoosesetActivity.class);
                quickList = new ArrayList<String>();
                quickList.add(lanPref.getPreferenceStringValue("app_setting_txt_tonemarks"));
                quickList.add(lanPref.getPreferenceStringValue("app_setting_txt_tonenum"));
                intent.putExtra("title", lanPref.getPreferenceStringValue("app_setting_txt_tonedisplay"));
                intent.putExtra("last_post_date", (Serializable) quickList);
                // Here the index runs opposite to the boolean: tone marks are index 0 and stored
                // as true, so true preselects 0 and false preselects 1.
                intent.putExtra("chooseItem", isToneDisplay ? 0 : 1);
                startActivityForResult(intent, TONE_REQUEST_CODE);
                break;
            case R.id.bt_purchase:
                // The dialog reports back through this Handler. Only a message whose what is 1
                // creates a PurchaseUtil, keeps it in purchaseUtil and starts the restore; any
                // other message is ignored.
                Handler handler = new Handler() {

                    @Override
                    public void handleMessage(Message msg) {
                        switch (msg.what) {
                            case 1:
                                purchaseUtil = new PurchaseUtil(SettingActivity.this);
                                purchaseUtil.restorePurchase();
                                break;
                        }
                    }
                };
                showTwoBtnsDialog("restorePurchases", getString(R.string.restore_purchases_title),
                        getString(R.string.restore_purchases_content), getString(R.string.Cancel),
                        getString(R.string.restore), handler);
                break;

            case R.id.bt_defaults:

                // As with the purchase dialog, only what equal to 1 resets the preferences, and
                // restoreDefault then reloads every widget.
                Handler handler1 = new Handler() {

                    @Override
                    public void handleMessage(Message msg) {
                        switch (msg.what) {
                            case 1:
                                restoreDefault();
                                break;
                        }
                    }
                };
                showTwoBtnsDialog("restoreDefaults", getString(R.string.restore_default_title),
                        getString(R.string.restore_default_content), getString(R.string.Cancel),
                        getString(R.string.restore), handler1);
                break;
            case R.id.ll_detaildisplay:
                pref.setPreferenceBooleanValue("PREF_SETTING_DETAILDISPLAY_DOT_HAS_SHOW", false);
                refresh();
                FlurryAgent.logEvent("user_click_on_detailsdisplay_button");
                startActivity(new Intent(this, DetailDiplayActivity.class));
                break;
            case R.id.ll_Cache:
                // The cache dot flag is cleared before the dialog appears, and refresh below runs
                // right after the dialog is shown. So the dot is hidden whether or not the user
                // goes on to clear the cache.
                pref.setPreferenceBooleanValue("PREF_SETTING_CACHE_DOT_HAS_SHOW", false);
                // 弹出对话框
                final Handler handler2 = new Handler() {

                    @Override
                    public void handleMessage(Message msg) {
                        switch (msg.what) {
                            case 1:
                                // After clearing, showCacheSize reads the size again so the label
                                // shows what remains.
                                FileUtil.clearAllCache(SettingActivity.this);

                                showCacheSize();
                                break;
                        }
                    }
                };

                showTwoBtnsDialog("clearCache", null, localStr("app_txt_clearcacheconfirm"), localStr("app_button_cancel"), localStr("app_button_clear"), handler2);
                refresh();
                break;
        }
    }


    @Override
    protected void onResume() {

        super.onResume();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled picks, and results without data, leave both the label and the preference as
        // they were.
        if (resultCode == RESULT_OK) {
            if (requestCode == CHARACTER_REQUEST_CODE) {
                if (data != null) {
                    // A missing extra defaults to 0, which counts as simplified.
                    int chosen = data.getIntExtra("chooseItem", 0);
                    if (chosen == 0) {
                        tvSim.setText(R.string.worddetails_txt_simplified);
                        FlurryAgent.logEvent("user_select_simplified_setting");
                        pref.setPreferenceBooleanValue("characters_set", false);
                    } else {
                        tvSim.setText(R.string.worddetails_txt_traditional);
                        FlurryAgent.logEvent("user_select_traditional_setting");
                        pref.setPreferenceBooleanValue("characters_set", true);
                    }
                    // Re-reading the preference keeps isTc equal to what was stored, so the next
                    // launch of the picker preselects the new choice.
                    isTc = pref.getPreferenceBooleanValue("characters_set");
                }
            } else if (requestCode == TONE_REQUEST_CODE) {
                if (data != null) {
                    // Index 0 means tone marks, stored as true, and 1 means tone numbers, stored
                    // as false. A missing extra falls back to 0.
                    int chosen = data.getIntExtra("chooseItem", 0);
                    if (chosen == 0) {
                        tvToneDisplay.setText(R.string.app_setting_txt_tonemarks);
                        FlurryAgent.logEvent("user_select_tonemark_setting");
                        pref.setPreferenceBooleanValue("tone_display", true);
                    } else {
                        tvToneDisplay.setText(R.string.app_setting_txt_tonenum);
                        FlurryAgent.logEvent("user_select_tonenumber_setting");
                        pref.setPreferenceBooleanValue("tone_display", false);
                    }
                    isToneDisplay = pref.getPreferenceBooleanValue("tone_display");
                }
            }
        }
    }

    /**
     * Opens a help dialog for the tapped info icon, taking the message and title from lanPref. The
     * help_dialog3 text is paired with the advanced-characters title, dialog2 with tone display,
     * and dialog4 with tone colors. Views with other ids do nothing.
     */
    public void showinfo(View view) {
        switch (view.getId()) {
            case R.id.iv_sfadvanceset:
                String string = lanPref.getPreferenceStringValue("help_dialog3_content");

                showMemberShipTipDialog(string, lanPref.getPreferenceStringValue("app_setting_txt_advancedcharacters"));

                break;
            case R.id.iv_sfcharacterset:
                showMemberShipTipDialog(lanPref.getPreferenceStringValue("app_setting_txt_inforcharacterset"), lanPref.getPreferenceStringValue("app_setting_txt_characterset"));
                break;
            case R.id.iv_sfworddetailset:
                string = lanPref.getPreferenceStringValue("help_dialog2_content");

                showMemberShipTipDialog(string, lanPref.getPreferenceStringValue("app_setting_txt_tonedisplay"));
                break;
            case R.id.iv_sfctonecolorset:
                string = lanPref.getPreferenceStringValue("help_dialog4_content");

                showMemberShipTipDialog(string, lanPref.getPreferenceStringValue("app_setting_txt_tonecolors"));
                break;
            case R.id.iv_sftextsizeset:
                string = lanPref.getPreferenceStringValue("app_setting_txt_fontsizeinfo");
                showMemberShipTipDialog(string, lanPref.getPreferenceStringValue("app_setting_txt_fontsize"));
                break;
            case R.id.iv_sfdetaildisplay:
                string = lanPref.getPreferenceStringValue("app_txt_detailsdisplayinfo");
                showMemberShipTipDialog(string, lanPref.getPreferenceStringValue("app_txt_detailsdisplay"));
                break;
        }
    }

    public void restoreDefault() {
        // The stored preferences are reset first so that initData then loads the defaults into the
        // fields and widgets. The red dots are not refreshed here.
        pref.setDefaultValue();

        initData();
    }

    /**
     * Each of the three red dots is shown when its flag preference is true, and removed from the
     * layout with GONE otherwise. Rows clear their flag before calling this, so their dot
     * disappears once the row is opened.
     */
    public void refresh()
    {
        if (pref.getPreferenceBooleanValue("PREF_SETTING_CACHE_DOT_HAS_SHOW")) {
            findViewById(R.id.iv_cache_redbot).setVisibility(View.VISIBLE);
        }
        else
        {
            findViewById(R.id.iv_cache_redbot).setVisibility(View.GONE);
        }
        if (pref.getPreferenceBooleanValue("PREF_SETTING_DETAILDISPLAY_DOT_HAS_SHOW")) {
            findViewById(R.id.iv_detaildisplay_redbot).setVisibility(View.VISIBLE);
        }
        else
        {
            findViewById(R.id.iv_detaildisplay_redbot).setVisibility(View.GONE);
        }
        if (pref.getPreferenceBooleanValue("PREF_SETTING_STOREAGE_DOT_HAS_SHOW")) {
            findViewById(R.id.iv_storeage_redbot).setVisibility(View.VISIBLE);
        }
        else
        {
            findViewById(R.id.iv_storeage_redbot).setVisibility(View.GONE);
        }
    }
}
