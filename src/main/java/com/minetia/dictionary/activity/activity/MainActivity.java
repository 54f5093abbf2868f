/*
 * Runs the app's main screen. A bottom radio group swaps a fragment into one content container and
 * flips a matching header panel in with a 3D rotation, while a second radio group switches the
 * study area between flash cards and stories. Red-dot badges come from boolean preferences:
 * handlers clear a flag and then call refresh(), which reads every flag and sets the matching
 * views. onCreate wires the listeners, selects the dashboard tab, starts background database
 * upkeep and a token sync, then opens at most one startup destination. onNewIntent routes
 * app-index extras and browsable links into detail screens.
 */
package com.minetia.dictionary.activity.activity;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Camera;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.minetia.core.util.BaseUtils;
import com.minetia.dictionary.DicApplication;
import com.minetia.dictionary.UI.dialog.ReInputPasswordDialog;
import com.minetia.dictionary.UI.dialog.SelectStudyListDialog;
import com.minetia.dictionary.activity.fragment.DashboardFragment;
import com.minetia.dictionary.activity.fragment.MeFragment;
import com.minetia.dictionary.activity.fragment.NewStudyFlashCardFragment;
import com.minetia.dictionary.activity.fragment.SearchFragment;
import com.minetia.dictionary.activity.fragment.StudyStoruesFragment;
import com.minetia.dictionary.datasync.impl.DoSyncManagerImpl;
import com.minetia.dictionary.datasync.inf.AfterSyncCallBack;
import com.minetia.dictionary.db.DataManageFactory;
import com.minetia.dictionary.db.IDAO;
import com.minetia.dictionary.memberShip.MemberShipManager;
import com.minetia.dictionary.model.table.CharacterBaseInfo;
import com.minetia.dictionary.model.table.Product;
import com.minetia.dictionary.service.DataService;
import com.minetia.dictionary.util.DMPUtil;
import com.minetia.dictionary.util.DateUtils;
import com.minetia.dictionary.util.ThreadUtil;
import com.minetia.dictionary.util.ThreadWrap;
import com.minetia.dictionary.waygoscan.ScanActivity;
import com.minetia.wcc.dictionary.R;

import java.net.URLDecoder;
import java.util.ArrayList;

import rx.Observable;
import rx.Subscriber;
import rx.schedulers.Schedulers;

public class MainActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Compared in onCreate with the int stored under the key below. While the stored value is
     * lower, addRedPointToProduct runs, and it writes this value back when it finishes, so later
     * launches skip it.
     */
    private static final int NEW_PRODUCT_NEED_RED_POINT_MIN_PRODUCT_ID = 103;
    private static final String STR_NEW_PRODUCT_NEED_RED_POINT_MIN_PRODUCT_ID = "newProductNeedRedPointMinId";

    /**
     * Flash-card/stories toggle. The study tab, the library popup item and the dialog handler all
     * read its checked id to decide which study fragment they work with.
     */
    RadioGroup radioGroupfs;
    /**
     * Header panels, one per bottom tab. showrl rotates one into view, and dissrl rotates one away
     * and then sets it GONE.
     */
    RelativeLayout rldashboard;
    RelativeLayout rlstudy;
    RelativeLayout rlsearch;
    RelativeLayout rlme;
    /**
     * Panel currently shown. It is null only until the first tab selection, so the first pick has
     * nothing to rotate away.
     */
    RelativeLayout lastRl;
    TextView tv_me_title;
    TextView tv_me_tig;
    UIReceiver uiReceiver;
    /**
     * Created lazily by initPopuptWindow and reused afterwards. onClick dismisses it, and onClick
     * is only wired to views inside it.
     */
    PopupWindow popupWindow;
    boolean finishable = false;

    /**
     * Set in onCreate to the most recently created instance.
     */
    public static MainActivity mainActivity;

    /**
     * Registered in onCreate and unregistered in onDestroy. On the refresh action it re-reads the
     * badge flags, then refreshes MeFragment and the stories fragment if either is attached.
     */
    private class UIReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.minetia.dictionary.intent.refresh.ui")) {
                refresh();
                String name = MeFragment.class.getName();
                // Fragments are looked up with their class name as the tag. The lookup gives null
                // when that fragment has not been added, so each refresh is guarded.
                MeFragment fragment = (MeFragment) getSupportFragmentManager().findFragmentByTag(name);
                if (fragment != null) {
                    fragment.refresh();
                }
                name = StudyStoruesFragment.class.getName();
                StudyStoruesFragment studyStudyStoruesFragment = (StudyStoruesFragment) getSupportFragmentManager().findFragmentByTag(name);
                if (studyStudyStoruesFragment != null) {
                    studyStudyStoruesFragment.refresh();
                }

            }
        }
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mainActivity = this;
        setContentView(R.layout.activity_main);
        // Sets the badges from preferences before any listener or tab selection runs.
        refresh();
        uiReceiver = new UIReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.minetia.dictionary.intent.refresh.ui");
        // Must be matched by the unregisterReceiver in onDestroy, or the receiver outlives the
        // activity.
        registerReceiver(uiReceiver, intentFilter);

        RadioGroup radioGroup = (RadioGroup) findViewById(R.id.rg_mainbottom);
        radioGroupfs = (RadioGroup) findViewById(R.id.rg_flash_stories);
        rldashboard = (RelativeLayout) findViewById(R.id.rl_dashboard);
        rlstudy = (RelativeLayout) findViewById(R.id.rl_study);
        rlsearch = (RelativeLayout) findViewById(R.id.rl_search);
        rlme = (RelativeLayout) findViewById(R.id.rl_me);

        // On each tab change, rotates the previous panel away, then attaches the tab's fragment,
        // shows its panel and records it in lastRl for the next change.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {

                if (lastRl != null) {
                    dissrl(lastRl);
                }
                switch (checkedId) {
                    case R.id.rb_dashboard:
                        // Dashboard and search flip their panel in only when lastRl is set. On the
                        // very first selection, made by performClick below, the dashboard panel
                        // stays as the layout draws it.
                        DashboardFragment fragment = (DashboardFragment) checkFragment(DashboardFragment.class);
                        if (lastRl != null) {
                            showrl(rldashboard);
                        }
                        lastRl = rldashboard;

                        if (fragment != null) {
                            // Passes 0, where checklogin passes 2000 to the same method.
                            fragment.refresh(0);
                        }

                        break;
                    case R.id.rb_study:
                        // Clears the flag, then refresh() redraws the badges.
                        pref.setPreferenceBooleanValue("has_new_study", false);
                        refresh();

                        // Chooses the study fragment from the toggle's current state. The
                        // flash-card branch also starts DataService and calls initDbManager on
                        // every such selection.
                        if (radioGroupfs.getCheckedRadioButtonId() == R.id.rb_flash_card) {
                            checkFragment(NewStudyFlashCardFragment.class);
                            Intent intent = new Intent(MainActivity.this, DataService.class);
                            startService(intent);
                            ((DicApplication)getApplication()).initDbManager();
                        } else {
                            checkFragment(StudyStoruesFragment.class);
                        }
                        // The study panel is always flipped in; there is no lastRl check as in the
                        // dashboard and search cases.
                        showrl(rlstudy);
                        lastRl = rlstudy;
                        break;
                    case R.id.rb_search:
                        checkFragment(SearchFragment.class);
                        if (lastRl != null) {
                            showrl(rlsearch);
                        }
                        lastRl = rlsearch;
                        break;
                    case R.id.rb_me:
                        // Clearing this flag makes refresh() hide the Me badge.
                        pref.setPreferenceBooleanValue("hasShowResourcesDot", false);
                        refresh();
                        checkFragment(MeFragment.class);
                        showrl(rlme);
                        lastRl = rlme;
                        checklogin();
                        break;
                    default:
                        // Any other id shows the search panel but leaves lastRl unchanged.
                        showrl(rlsearch);
                        break;
                }
            }
        });
        // Simulates a tap on the dashboard button so the listener above runs once at startup and
        // sets lastRl to the dashboard panel.
        radioGroup.findViewById(R.id.rb_dashboard).performClick();

        // Swaps the study fragment, then clears both the flash-card and story badge flags and
        // their drawables, whichever option was picked.
        radioGroupfs.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.rb_stories:
                        checkFragment(StudyStoruesFragment.class);
                        break;
                    case R.id.rb_flash_card:
                        checkFragment(NewStudyFlashCardFragment.class);
                        break;
                }
                pref.setPreferenceBooleanValue("flashcardRedDot", false);
                pref.setPreferenceBooleanValue("storyRedDot", false);
                ((TextView) findViewById(R.id.rb_flash_card)).setCompoundDrawables(null, null, null, null);
                ((TextView) findViewById(R.id.rb_stories)).setCompoundDrawables(null, null, null, null);
            }
        });

        tv_me_title = ((TextView) findViewById(R.id.tv_me_title));
        tv_me_tig = ((TextView) findViewById(R.id.tv_me_tig));
        // checklogin writes to tv_me_title and tv_me_tig, so it must run after they are looked up
        // just above.
        checklogin();

        checkToken();

        // Runs off the main thread through ThreadUtil, so startup does not wait on the database
        // update.
        ThreadUtil.run(new Runnable() {
            @Override
            public void run() {
                DMPUtil.getDBManager().updateInvalidData();
            }
        });

        if (pref.getPreferenceIntValue(STR_NEW_PRODUCT_NEED_RED_POINT_MIN_PRODUCT_ID)
                < NEW_PRODUCT_NEED_RED_POINT_MIN_PRODUCT_ID) {
            // runs once per product id range
            addRedPointToProduct();
        }

        // Only the first matching branch runs: a required login, then the one-time what's-new
        // dialog, then an app-index launch, then reopening a search saved before the app went to
        // the background.
        if (MemberShipManager.getInstance().needToLoginWhenNotSkipToLogin()) {
            Intent intent = new Intent(this, LoginActivity.class);
            startActivityForResult(intent, MAIN_LOGIN);
        } else if (!pref.getPreferenceBooleanValue("first_enter_version2.2.0_main")) {
            showFeelGoodDialog(R.layout.dialog_whatsnew, lanPref.getPreferenceStringValue("app_whatsnew_content_wcc240"), lanPref.getPreferenceStringValue("app_whatsnew_title"));
            // Stored right after the dialog is shown, so it appears only once for as long as this
            // preference is kept.
            pref.setPreferenceBooleanValue("first_enter_version2.2.0_main", true);
        } else if (getIntent().getBooleanExtra("isOpenByAppIndex", false)) {
            // Reuses onNewIntent so a cold start from the app index takes the same path as a warm
            // one.
            onNewIntent(getIntent());
        } else if (!BaseUtils.isNullOrEmpty(pref.getPreferenceStringValue("KEY_SEARCH_TEXT_BEFORE_BACKGROUND"))) {
            Intent intent = new Intent(this, SearchResultActivity.class);
            intent.putExtra("searchText", pref.getPreferenceStringValue("KEY_SEARCH_TEXT_BEFORE_BACKGROUND"));
            startActivity(intent);
        }

        // Runs clearInValidGroups on the RxJava io scheduler, away from the main thread;
        // subscribe() with no arguments only triggers the work.
        Observable.unsafeCreate(new Observable.OnSubscribe<Object>() {
            @Override
            public void call(Subscriber<? super Object> subscriber) {
                DMPUtil.getDBManager().clearInValidGroups();
            }
        }).subscribeOn(Schedulers.io()).subscribe();
    }


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // App-index extras name a word by table id, word id and a script flag. A -1 default marks
        // a missing value.
        if (intent.getBooleanExtra("isOpenByAppIndex", false)) {
            Intent intent_openSearchResultActivity = null;
            Bundle bundle = intent.getExtras();
            bundle.getString("pinyinFromAppIndex", "");
            int wordId = bundle.getInt("wordIdFromAppIndex", -1);
            int tableId = bundle.getInt("tableIdFromAppIndex", -1);
            int fantiOrJianti = bundle.getInt("fantiOrjiantiFromAppIndex", -1);
            // If any of the three ids is missing, nothing opens.
            if (wordId == -1 || tableId == -1 || fantiOrJianti == -1) {
                return;
            }
            CharacterBaseInfo word = IDAO.getFlashcardItem(tableId, wordId);
            if (word == null) {
                // retry in the other character table
                if (tableId == 2) {
                    tableId = 3;
                } else if (tableId == 3) {
                    tableId = 2;
                }
                word = IDAO.getFlashcardItem(tableId, wordId);
                if (word == null) {
                    return;
                }
            }
            // A one-element list with selectPosition 0 makes the definition screen open on this
            // word alone.
            intent_openSearchResultActivity = new Intent(this, DefinitionActivity.class);
            ArrayList<CharacterBaseInfo> characterList = new ArrayList<CharacterBaseInfo>();
            characterList.add(word);

            intent_openSearchResultActivity.putExtra("selectPosition", 0);
            intent_openSearchResultActivity.putExtra("characterList", characterList);
            intent_openSearchResultActivity.putExtra("key_character_word", word);
            // True for any flag value other than 1. For example, 0 and 2 both give true.
            intent_openSearchResultActivity.putExtra("key_character_ts", fantiOrJianti != 1);
            startActivity(intent_openSearchResultActivity);
        } else if ("com.google.android.gms.actions.SEARCH_ACTION".equals(intent.getAction())) {
            intent.getStringExtra("query");
        } else if (Intent.ACTION_VIEW.equals(intent.getAction())&&(intent.getCategories()!=null&&intent.getCategories().contains(Intent.CATEGORY_BROWSABLE))){
            // When login is required, the login screen opens and the link is not handled on this
            // path.
            if(MemberShipManager.getInstance().needToLogin()){
                startActivityForResult(new Intent(this,LoginActivity.class), MAIN_LOGIN);
                return;
            }
            handleShareWithMe(intent);
        }
    }

    // link query: userId, name, optional sync id
    private void handleShareWithMe(Intent intent) {
        // Parameters are read by position, and their keys are ignored. For
        // "…?u=42&n=Ann%20Lee&s=x7", user_id is "42", name is "Ann Lee" and syncId is "x7", giving
        // Key_SyncID "42##x7".
        String url = intent.getDataString();
        // A URL with no '?', fewer than two pairs or a pair without '=' throws here. The exception
        // is caught, and nothing opens.
        try {
            String sectionStrs[] = url.split("\\?")[1].split("&");
            String user_id = sectionStrs[0].split("=")[1];
            String name = URLDecoder.decode(sectionStrs[1].split("=")[1], "UTF-8");
            String syncId = null;
            try {
                // the sync id is optional in the link
                syncId = URLDecoder.decode(sectionStrs[2].split("=")[1], "UTF-8");
            } catch (Exception e) {
            }
            Intent shareIntent = new Intent(this, FlashCardOnlineDetailFromBrowserActivity.class);
            shareIntent.putExtra("Key_SyncID", user_id + "##" + syncId);
            shareIntent.putExtra("Key_UserID", user_id);
            shareIntent.putExtra("Key_Name", name);
            startActivity(shareIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * Runs on its own thread. It loads products, sets badge flags for each one with a recognised
     * category id, and finally stores the threshold constant. It never calls refresh(), so the new
     * badges show at a later refresh (resume, tab change or broadcast).
     */
    private void addRedPointToProduct() {
        new ThreadWrap(new Runnable() {
            @Override
            public void run() {
                // sets red dots for products of category group 102
                com.minetia.dictionary.db.IDataManage idao = DataManageFactory.getDataManageInstance(0);
                ArrayList<Product> products = idao.getAllProductHaveCategoryById(102);
                // An empty or null list skips the loop but still reaches the final write.
                if (products == null || products.size() <= 0) {
                    // no products, nothing to mark
                } else {
                    for (Product product : products) {
                        // Category 3 sets the flash-card flags, 2 the book flags and 4 the bundle
                        // flags. continue skips the later checks, and any other category id sets
                        // nothing.
                        if (product.getCategory_id() == 3) {
                            pref.setPreferenceBooleanValue("has_new_mater_flashcard", true);
                            pref.setPreferenceBooleanValue("hasShowResourcesDot", true);
                            pref.setPreferenceBooleanValue("PREF_Me_MATER_DOT_HAS_SHOW", true);
                            pref.setPreferenceBooleanValue("PREF_Me_MYFAVOURITE_DOT_HAS_SHOW", true);
                            pref.setPreferenceBooleanValue("PREF_Me_MYMEMORY_DOT_HAS_SHOW", true);
                            pref.setPreferenceBooleanValue("PREF_Me_APPSETTING_DOT_HAS_SHOW", true);
                            pref.setPreferenceBooleanValue("PREF_SETTING_DETAILDISPLAY_DOT_HAS_SHOW", true);
                            pref.setPreferenceBooleanValue("PREF_SETTING_CACHE_DOT_HAS_SHOW", true);
                            pref.setPreferenceBooleanValue("PREF_SETTING_STOREAGE_DOT_HAS_SHOW", true);
                            pref.setPreferenceBooleanValue("flashcardRedDot", true);
                            pref.setPreferenceBooleanValue("PREF_MORE_DETAILDISPLAY_DOT_HAS_SHOW", true);
                            continue;
                        }

                        if (product.getCategory_id() == 2) {
                            pref.setPreferenceBooleanValue("has_new_getmore_book", true);
                            pref.setPreferenceBooleanValue("has_new_mater_book", true);
                            pref.setPreferenceBooleanValue("hasShowResourcesDot", true);
                            pref.setPreferenceBooleanValue("PREF_Me_MATER_DOT_HAS_SHOW", true);
                            pref.setPreferenceBooleanValue("PREF_Me_MYFAVOURITE_DOT_HAS_SHOW", true);
                            pref.setPreferenceBooleanValue("PREF_Me_MYMEMORY_DOT_HAS_SHOW", true);
                            pref.setPreferenceBooleanValue("PREF_Me_APPSETTING_DOT_HAS_SHOW", true);
                            pref.setPreferenceBooleanValue("PREF_SETTING_DETAILDISPLAY_DOT_HAS_SHOW", true);
                            pref.setPreferenceBooleanValue("PREF_SETTING_CACHE_DOT_HAS_SHOW", true);
                            pref.setPreferenceBooleanValue("PREF_SETTING_STOREAGE_DOT_HAS_SHOW", true);
                            pref.setPreferenceBooleanValue("PREF_SETTING_STOREAGE_DOT_HAS_SHOW", true);
                            pref.setPreferenceBooleanValue("PREF_MORE_DETAILDISPLAY_DOT_HAS_SHOW", true);
                            continue;
                        }

                        if (product.getCategory_id() == 4) {
                            pref.setPreferenceBooleanValue("has_new_getmor_bundle", true);
                            pref.setPreferenceBooleanValue("has_new_mater_bundle", true);
                            pref.setPreferenceBooleanValue("hasShowResourcesDot", true);
                            pref.setPreferenceBooleanValue("PREF_Me_MATER_DOT_HAS_SHOW", true);
                            pref.setPreferenceBooleanValue("PREF_Me_MYFAVOURITE_DOT_HAS_SHOW", true);
                            pref.setPreferenceBooleanValue("PREF_Me_MYMEMORY_DOT_HAS_SHOW", true);
                            pref.setPreferenceBooleanValue("PREF_Me_APPSETTING_DOT_HAS_SHOW", true);
                            pref.setPreferenceBooleanValue("PREF_SETTING_DETAILDISPLAY_DOT_HAS_SHOW", true);
                            pref.setPreferenceBooleanValue("PREF_SETTING_CACHE_DOT_HAS_SHOW", true);
                            pref.setPreferenceBooleanValue("PREF_SETTING_STOREAGE_DOT_HAS_SHOW", true);
                            pref.setPreferenceBooleanValue("bundleRedDot", true);
                            pref.setPreferenceBooleanValue("PREF_SETTING_STOREAGE_DOT_HAS_SHOW", true);
                            pref.setPreferenceBooleanValue("PREF_MORE_DETAILDISPLAY_DOT_HAS_SHOW", true);
                        }
                    }
                }
                // Written even when no product matched, so the scan runs once until the constant
                // is raised.
                pref.setPreferenceIntValue(STR_NEW_PRODUCT_NEED_RED_POINT_MIN_PRODUCT_ID,
                        NEW_PRODUCT_NEED_RED_POINT_MIN_PRODUCT_ID);
            }
        }).start();
    }

    /**
     * Every bottom-tab and toggle fragment goes into the main_content container through the
     * BaseActivity overload.
     */
    public Fragment checkFragment(Class<?> clazz) {
        return checkFragment(clazz, R.id.main_content);
    }

    public void onItemClick(View view) {
        gotoPager(RadicalActivity.class, null);
    }

    /**
     * Clears the statistics badge before leaving, logs a Flurry event, then opens the statistics
     * screen.
     */
    public void onDashboardClick(View view) {
        pref.setPreferenceBooleanValue("has_new_statistics", false);
        refresh();

        FlurryAgent.logEvent("user_click_on_statistics_button");
        gotoPager(StatisticsActivity.class, null);
    }

    public void onGoSearchClick(View view) {
        gotoPager(SearchResultActivity.class, new Bundle());
    }

    /**
     * Handles the two views inside the study popup. Both first dismiss the popup.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_library:
                popupWindow.dismiss();
                Bundle bundle = new Bundle();
                // Tells the list dialog whether to offer flash-card lists or story lists, based on
                // the toggle.
                bundle.putBoolean("flashcard", radioGroupfs.getCheckedRadioButtonId() == R.id.rb_flash_card);
                // When the dialog reports back, the handler refreshes whichever study fragment
                // matches the toggle at that moment, if it is attached.
                showCallBackDialog("SelectQuickListDialog", SelectStudyListDialog.class, new Handler() {
                            @Override
                            public void handleMessage(Message msg) {
                                if (radioGroupfs.getCheckedRadioButtonId() == R.id.rb_flash_card) {
                                    NewStudyFlashCardFragment studyFlashCardFragment = (NewStudyFlashCardFragment) getSupportFragmentManager().findFragmentByTag(NewStudyFlashCardFragment.class.getName());
                                    if (studyFlashCardFragment != null) {
                                        studyFlashCardFragment.refresh();
                                    }
                                } else {
                                    StudyStoruesFragment studyStoruesFragment = (StudyStoruesFragment) getSupportFragmentManager().findFragmentByTag(StudyStoruesFragment.class.getName());
                                    if (studyStoruesFragment != null) {
                                        studyStoruesFragment.refresh();
                                    }
                                }
                            }
                        }
                        , bundle
                );

                break;
            case R.id.iv_more_dialog:
                popupWindow.dismiss();
                break;
            default:
                break;
        }
    }

    /**
     * Starts a time-based sync. Only the password callback acts; it posts to the UI thread so the
     * dialog is shown on the main thread whatever thread calls back. The other outcomes are
     * ignored.
     */
    private void checkToken() {
        DoSyncManagerImpl.getInstance().doSyncByTime(new AfterSyncCallBack() {
            @Override
            public void onTimeOut() {
            }

            @Override
            public void inputNewPwd() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showCallBackDialog("ReInputPasswordDialog", ReInputPasswordDialog.class, null, null);
                    }
                });
            }

            @Override
            public void onException() {
            }

            @Override
            public void onError(String message) {
            }

            @Override
            public void onSuccess() {
            }
        });
    }

    /**
     * Rotates the panel about its horizontal centre line from 90° to 0° over 200 ms. fillAfter
     * keeps the final state. Before layout, width and height are 0, so the pivot is the top-left
     * corner.
     */
    public void showrl(RelativeLayout rldashboard) {
        rldashboard.setVisibility(View.VISIBLE);
        rldashboard.clearAnimation();
        final Rotate3d rotationAnimation = new Rotate3d();
        rotationAnimation.setDuration(200);
        rotationAnimation.setCenter(rldashboard.getWidth() / 2,
                rldashboard.getHeight() / 2);
        rotationAnimation.setFillAfter(true);
        rotationAnimation.setSaE(90, 0);
        rldashboard.startAnimation(rotationAnimation);
    }

    /**
     * Makes the panel visible so the rotation from 0° to -90° is drawn, then sets it GONE when the
     * animation ends. There is no fillAfter, because the view is hidden anyway.
     */
    public void dissrl(final RelativeLayout rl) {
        rl.setVisibility(View.VISIBLE);
        rl.clearAnimation();
        final Rotate3d rotationAnimation = new Rotate3d();
        rotationAnimation.setDuration(200);
        rotationAnimation.setCenter(rl.getWidth() / 2, rl.getHeight() / 2);
        rotationAnimation.setSaE(0, -90);
        rotationAnimation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                rl.setVisibility(View.GONE);
            }
        });
        rl.startAnimation(rotationAnimation);
    }

    public void gotoSearchReslut(View view) {
        gotoPager(SearchResultActivity.class, new Bundle());
    }

    /**
     * Clears the scan badge, then opens the scanner directly if the translate product was bought.
     * Otherwise it applies the daily limit below.
     */
    public void clickScan(View view) {
        pref.setPreferenceBooleanValue("has_new_scan", false);

        refresh();

        String today = DateUtils.getNowDateString();
        // The key is today's date string, so each new date reads a separate counter. For example,
        // a stored 9 is written as 10 and the scan opens; the next call reads 10 and shows the
        // purchase dialog.
        int scanTimeByToday = pref.getPreferenceIntValue(today);
        boolean isBuy_totalProduct = IDAO.getProductIsBuy("com.minetia.wccdictionary.belvirel_translate");
        if (!isBuy_totalProduct) {
            // Without the purchase, 10 scans a day are allowed. The count is kept in a pref keyed
            // by today's date string, and each scan opened here adds one.
            if (scanTimeByToday < 10) {
                pref.setPreferenceIntValue(today, scanTimeByToday + 1);
                startActivity(new Intent(this, ScanActivity.class));
            } else {
                String title = getResources().getString(R.string.purchaseDlog_belvirel_title);
                String body = getResources().getString(R.string.purchaseDlog_belvirel_body);
                String close = getResources().getString(R.string.purchaseDlog_close);
                String price = pref.getPreferenceStringValue("com.minetia.wccdictionary.belvirel_translate");
                // Falls back to a fixed price label when no price string is stored for the
                // product.
                if (price == null) price = "$14.99";
                // Set to the same product id before the purchase dialog is shown.
                payId = "com.minetia.wccdictionary.belvirel_translate";
                showTwoBtnsDialog("purchaseBelvirel", title, body, close, price, initRealPurchaseHandler);
            }
        } else {
            startActivity(new Intent(this, ScanActivity.class));
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back sends the whole task to the background instead of finishing, so this activity
            // and its fragments stay alive.
            moveTaskToBack(true);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void checklogin() {
        String name = MemberShipManager.getInstance().getNickName();
        if (name == null) {
            tv_me_title.setText("Me");
            tv_me_tig.setVisibility(View.GONE);
        } else {
            String hello = lanPref.getPreferenceStringValue("me_txt_hellouser");
            if (hello == null) {
                hello = "Hello %s!";
            }
            tv_me_title.setText(String.format(hello, name));
            tv_me_tig.setVisibility(View.VISIBLE);
        }
        String name2 = MeFragment.class.getName();
        MeFragment fragment = (MeFragment) getSupportFragmentManager().findFragmentByTag(name2);
        if (fragment != null) {
            fragment.checklogin();
        }

        String name3 = NewStudyFlashCardFragment.class.getName();
        NewStudyFlashCardFragment studyFlashCardFragment = (NewStudyFlashCardFragment) getSupportFragmentManager().findFragmentByTag(name3);
        StudyStoruesFragment studyStoruesFragment = (StudyStoruesFragment) getSupportFragmentManager().findFragmentByTag(StudyStoruesFragment.class.getName());
        if (studyStoruesFragment != null) {
            studyStoruesFragment.refresh();
        }

        DashboardFragment dashboardFragment = (DashboardFragment) getSupportFragmentManager().findFragmentByTag(DashboardFragment.class.getName());
        if (dashboardFragment != null) {
            // Dashboard and search both receive 2000 here, against 0 when the dashboard tab is
            // chosen.
            dashboardFragment.refresh(2000);
        }
        SearchFragment searchFragment = (SearchFragment) getSupportFragmentManager().findFragmentByTag(SearchFragment.class.getName());
        if (searchFragment != null) {
            searchFragment.refreshDates(2000);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-reads every badge flag on each resume, which picks up flags written while the
        // activity was in the background.
        refresh();
    }

    /**
     * Saves recent history on a background thread, then sets each badge from its preference flag.
     * The view updates must run on the main thread, and every caller in this class is a UI
     * callback.
     */
    public void refresh() {
        ThreadUtil.run(new Runnable() {
            @Override
            public void run() {
                DMPUtil.getDBManager().saveRecentHistory(200);
            }
        });


        // INVISIBLE, not GONE, so a hidden badge keeps its layout space and the tab row does not
        // shift.
        if (pref.getPreferenceBooleanValue("hasShowResourcesDot")) {
            findViewById(R.id.iv_me_reddot).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.iv_me_reddot).setVisibility(View.INVISIBLE);
        }
        if (pref.getPreferenceBooleanValue("has_new_statistics")) {
            findViewById(R.id.iv_statistics_reddot).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.iv_statistics_reddot).setVisibility(View.INVISIBLE);
        }
        if (pref.getPreferenceBooleanValue("has_new_manage")) {
            findViewById(R.id.iv_manage_reddot).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.iv_manage_reddot).setVisibility(View.INVISIBLE);
        }
        if (pref.getPreferenceBooleanValue("has_new_getmor_flashcard")) {
            findViewById(R.id.iv_study_reddot).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.iv_study_reddot).setVisibility(View.INVISIBLE);
        }

        // One drawable is shared by both toggle labels and loaded only if a flag needs it. Its
        // bounds use the minimum width for both sides, so a 12-pixel-wide dot gets bounds of 12 by
        // 12.
        Drawable drawable = null;
        if (pref.getPreferenceBooleanValue("flashcardRedDot")) {
            drawable = getResources().getDrawable(R.drawable.dian);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumWidth());
            ((TextView) findViewById(R.id.rb_flash_card)).setCompoundDrawables(null, null, drawable, null);
        } else {
            ((TextView) findViewById(R.id.rb_flash_card)).setCompoundDrawables(null, null, null, null);
        }

        if (pref.getPreferenceBooleanValue("storyRedDot")) {
            if (drawable == null) {
                drawable = getResources().getDrawable(R.drawable.dian);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumWidth());
            }
            ((TextView) findViewById(R.id.rb_stories)).setCompoundDrawables(null, null, drawable, null);
        } else {
            ((TextView) findViewById(R.id.rb_stories)).setCompoundDrawables(null, null, null, null);
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with registerReceiver in onCreate.
        unregisterReceiver(uiReceiver);
    }

    /**
     * Clears the manage badge, logs a Flurry event, builds the popup on first use and drops it
     * down under the top bar.
     */
    public void clickMore(View view) {
        pref.setPreferenceBooleanValue("has_new_manage", false);

        refresh();

        FlurryAgent.logEvent("user_click_on_managelibrary_button");
        initPopuptWindow();
        popupWindow.showAsDropDown(findViewById(R.id.v_top), 0, 0);
    }

    protected void initPopuptWindow() {
        // Built only once. Later calls reuse the same window and its click listeners.
        if (popupWindow == null) {
            View popWindow = null;
            LayoutInflater layoutInflater = getLayoutInflater();
            popWindow = layoutInflater.inflate(R.layout.pop_study_more, null, false);
            ((TextView) popWindow.findViewById(R.id.tv_library)).setOnClickListener(this);
            popWindow.findViewById(R.id.iv_more_dialog).setOnClickListener(this);
            // The final true makes the popup focusable, so it takes key and touch input while
            // shown.
            popupWindow = new PopupWindow(popWindow, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
            popupWindow.setAnimationStyle(0);
            popupWindow.setOutsideTouchable(true);
            // A background drawable, even a transparent one, is needed for an outside touch to
            // dismiss the popup on older Android versions.
            popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            applyFont(popWindow);
        }
    }


    /**
     * A view animation that rotates about the X axis through the pivot set with setCenter,
     * interpolating the angle between the two values given to setSaE.
     */
    class Rotate3d extends Animation {
        /**
         * All four values default to 0, so the animation does nothing visible until setCenter and
         * setSaE are called.
         */
        private float mCenterX = 0;
        private float mCenterY = 0;
        private float mStartrotate = 0;
        private float mEndrotate = 0;

        public void setCenter(float mCenterX, float mCenterY) {
            this.mCenterX = mCenterX;
            this.mCenterY = mCenterY;
        }

        public void setSaE(float mStartrotate, float mEndrotate) {
            this.mStartrotate = mStartrotate;
            this.mEndrotate = mEndrotate;
        }

        @Override
        protected void applyTransformation(float interpolatedTime,
                                           Transformation t) {
            Matrix matrix = t.getMatrix();
            // A fresh Camera is built on each frame, and save/restore keeps its state confined to
            // that frame.
            final Camera camera = new Camera();
            camera.save();
            // Pushes the view back by three quarters of the pivot's y before rotating and pulls it
            // forward after, which changes the perspective depth of the flip.
            camera.translate(0, 0, mCenterY * 3 / 4);
            // Linear blend of the two angles. With 90 and 0 at interpolatedTime 0.5, the rotation
            // is 45°.
            camera.rotateX(mStartrotate * (1 - interpolatedTime) + mEndrotate
                    * interpolatedTime);
            camera.translate(0, 0, -mCenterY * 3 / 4);
            camera.getMatrix(matrix);
            camera.restore();
            // Moves the pivot to the origin before the camera matrix and back after, so the
            // rotation happens about (mCenterX, mCenterY) rather than the top-left corner.
            matrix.preTranslate(-mCenterX, -mCenterY);
            matrix.postTranslate(mCenterX, mCenterY);
        }
    }
}
