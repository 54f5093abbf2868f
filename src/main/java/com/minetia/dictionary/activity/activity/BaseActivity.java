/*
 * Shared base for the dictionary's screens, covering lifecycle housekeeping, coin bonuses,
 * clipboard search, purchases and dialog display. When the whole app leaves the foreground, onStop
 * records a flag and a timestamp. The next onResume calls comebackFromBack, which refreshes data,
 * syncs products and checks the clipboard, then clears the flag. The purchase flow goes through
 * the shared fields payId, price and purchaseDialogTitle: buyCreateList sets them, picks a buy
 * dialog and hands it one of the purchase handlers, and those handlers later read the same fields.
 * Dialogs are looked up by fragment tag, so an existing instance is reused rather than stacked.
 * The static pref, lanPref and frontActivity are shared by every subclass instance.
 */
package com.minetia.dictionary.activity.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.minetia.common.platforms.GBUserInfo;
import com.minetia.core.util.LanguagePreferences;
import com.minetia.dictionary.DicApplication;
import com.minetia.dictionary.PreferencesWrapper;
import com.minetia.dictionary.UI.dialog.BonusDialog;
import com.minetia.dictionary.UI.dialog.CreateNewListDialog;
import com.minetia.dictionary.UI.dialog.EditMyGroupDialog;
import com.minetia.dictionary.UI.dialog.FaceBookEditDialog;
import com.minetia.dictionary.UI.dialog.FeelGoodDialog;
import com.minetia.dictionary.UI.dialog.LoadingDialog;
import com.minetia.dictionary.UI.dialog.OperateMyGroupDialog;
import com.minetia.dictionary.UI.dialog.ReInputPasswordDialog;
import com.minetia.dictionary.UI.dialog.SearchDialog;
import com.minetia.dictionary.UI.dialog.SelectDialog;
import com.minetia.dictionary.UI.dialog.SelectQuickListDialog;
import com.minetia.dictionary.UI.dialog.SelectStudyListDialog;
import com.minetia.dictionary.UI.dialog.SelectWordDialog;
import com.minetia.dictionary.UI.dialog.ThreeBtnsDialog;
import com.minetia.dictionary.UI.dialog.TwoBtnsDialog;
import com.minetia.dictionary.UI.dialog.VirtualPurchaseDialog;
import com.minetia.dictionary.UI.dialog.memberShipTipDialog;
import com.minetia.dictionary.activity.customview.MyButton;
import com.minetia.dictionary.activity.customview.MyTextView;
import com.minetia.dictionary.activity.fragment.BaseFragment;
import com.minetia.dictionary.activity.fragment.NewStudyFlashCardFragment;
import com.minetia.dictionary.activity.fragment.StudyStoruesFragment;
import com.minetia.dictionary.activity.helper.OnScreenshotTakenListener;
import com.minetia.dictionary.activity.helper.ScreenshotObserver;
import com.minetia.dictionary.datasync.impl.DoSyncManagerImpl;
import com.minetia.dictionary.db.DataManageFactory;
import com.minetia.dictionary.db.IDAO;
import com.minetia.dictionary.db.IDataManage;
import com.minetia.dictionary.memberShip.MemberShipManager;
import com.minetia.dictionary.model.table.CharacterBaseInfo;
import com.minetia.dictionary.model.table.Learntarget;
import com.minetia.dictionary.model.table.MyGroup;
import com.minetia.dictionary.search.SearchUtil;
import com.minetia.dictionary.service.DataService;
import com.minetia.dictionary.util.DMPUtil;
import com.minetia.dictionary.util.LogUtil;
import com.minetia.dictionary.util.PurchaseUtil;
import com.minetia.dictionary.util.ThreadUtil;
import com.minetia.dictionary.util.VoiceUtil;
import com.minetia.dictionary.util.http.DicHttp;
import com.minetia.dictionary.util.permission.PermissionHelper;
import com.minetia.dictionary.view.GuideView;
import com.minetia.wcc.dictionary.R;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base activity that every screen extends. Its static preference holders are created lazily from
 * onCreate, onRestart and onResume, so subclass code should run only after super.onCreate.
 */
@SuppressLint("Registered")
public class BaseActivity extends FragmentActivity implements OnScreenshotTakenListener {

    /**
     * Points at the most recently resumed screen. This class sets it only in onResume and never
     * clears it, so it can still reference an activity that has since stopped.
     */
    public static BaseActivity frontActivity = null;
    /**
     * Static so that all screens share one language-preference instance. It is filled whenever it
     * is found null in onCreate, onRestart, onResume or localStr.
     */
    public static LanguagePreferences lanPref;
    /**
     * Shared app-preference store. It holds the one-time flags this class reads and clears, such
     * as isBackGround, login_first_time and purchaseFlag.
     */
    public static PreferencesWrapper pref;

    private ScreenshotObserver mScreenshotObserver = null;

    /**
     * One guide overlay per activity, created by the first showGuideDialog call and reused by both
     * overloads afterwards.
     */
    private GuideView guideView;

    public VoiceUtil voiceUtil;

    /**
     * Goes through the LanguagePreferences singleton directly instead of the static lanPref, so it
     * works even before any lifecycle method has initialised lanPref.
     */
    public String getValueStrByKey(String key) {
        return LanguagePreferences.getInstanse(BaseActivity.this).getPreferenceStringValue(key);
    }

    /**
     * The order of steps matters here. The top activity name, the preferences, the application
     * context and frontActivity are all set before any dialog can be shown. After that come the
     * background return, the feedback bonus, the first-login dialog (which returns early), the
     * after-login dialog and finally pending coins.
     */
    @Override
    protected void onResume() {
        super.onResume();
        DicApplication app = (DicApplication) getApplication();
        if (app != null) {
            app.setTopActivityName(getClass().getName());
        }
        if (pref == null) {
            pref = PreferencesWrapper.getInstanse(getApplicationContext());
        }
        if (lanPref == null) {
            lanPref = LanguagePreferences.getInstanse(getApplicationContext());
        }
        DicApplication.setContext(this);
        frontActivity = this;
        // The isBackGround flag is written by onStop only when the app as a whole went to the
        // background. Switching between screens of the app therefore does not trigger a refresh.
        if (pref.getPreferenceBooleanValue("isBackGround")) {
            comebackFromBack();
        }

        if (pref.getPreferenceBooleanValue("pref_has_feedback")) {
            // The flag is set before the coins are added, so the feedback bonus is attempted only
            // once even if the account check refuses it.
            if (!pref.getPreferenceBooleanValue("HAS_GET_FEEDBACK_BONUS")) {
                pref.setPreferenceBooleanValue("HAS_GET_FEEDBACK_BONUS", true);
                int bonus = lanPref.getPreferenceIntValue("coin_txt_feedback");
                MemberShipManager mManager = MemberShipManager.getInstance();
                // The bonus dialog appears only when addCoinsAccChecking returns true; otherwise
                // the bonus is silently skipped.
                if (mManager.addCoinsAccChecking(this, bonus)) {
                    Bundle bundle = new Bundle();
                    bundle.putLong("bonus", bonus);
                    bundle.putString("note", "Email");
                    // This remembers the source label of the last bonus in this instance. The
                    // pending-coins request below reuses it, so it is null in a freshly created
                    // activity.
                    lastAddCoinstypeString = "Email";
                    bundle.putBoolean("isStore", true);
                    // showCallBackDialog appends the note to the tag, so this dialog is registered
                    // as "BonusDialogEmail".
                    showCallBackDialog("BonusDialog", BonusDialog.class, null, bundle);
                }
            }
        }
        if (pref.getPreferenceBooleanValue("login_first_time")) {
            // The flag is cleared first, so the after-signup dialog appears on one resume only.
            pref.setPreferenceBooleanValue("login_first_time", false);

            // The Handler is created on the main thread here, so handleMessage runs there too.
            // FeelGoodDialog receives it, and only message code 5 shows the register bonus, tagged
            // "BonusDialogRegister".
            Handler handler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    if (msg.what == 5) {
                        int bonus = LanguagePreferences.getInstanse(DicApplication.getContext()).getPreferenceIntValue("coin_txt_register");
                        Bundle bundle = new Bundle();
                        bundle.putLong("bonus", bonus);
                        bundle.putString("note", "Register");
                        lastAddCoinstypeString = "Register";
                        bundle.putBoolean("isStore", true);
                        showCallBackDialog("BonusDialog", BonusDialog.class, null, bundle);
                    }
                }
            };
            showFeelGoodDialog(R.layout.dialog_after_signup, lanPref.getPreferenceStringValue("tutorial_txt_afcreateanaccount"), handler);
            // This return skips the after-login and pending-coin checks for this resume. Those
            // checks run again on the next onResume.
            return;
        }

        // This flag is one-time as well: it is reset before the after-login dialog is shown.
        if (pref.getPreferenceBooleanValue("back_to_account")) {
            pref.setPreferenceBooleanValue("back_to_account", false);
            showFeelGoodDialog(R.layout.dialog_after_login, lanPref.getPreferenceStringValue("tutorial_txt_aflogin"));
        }

        // Pending coins are handled only for a logged-in user, meaning one with a nickname.
        if (MemberShipManager.getInstance().getNickName() != null) {
            if (pref.getPreferenceIntValue("not_adding_coins") != 0) {
                final long notAddingCoins = pref.getPreferenceLongValue("not_adding_coins");

                // The stored amount is reset before the network call, so a later resume cannot
                // resubmit the same coins.
                pref.setPreferenceIntValue("not_adding_coins", 0);

                MemberShipManager.getInstance().addCoins(notAddingCoins, lastAddCoinstypeString, new MemberShipManager.memberShipCallBack() {
                    @Override
                    public void success(Object response) {
                        final Runnable r = new Runnable() {
                            @SuppressWarnings("deprecation")
                            public void run() {
                                Bundle bundle = new Bundle();
                                bundle.putLong("bonus", notAddingCoins);
                                bundle.putLong("amount", IDAO.getBalance());
                                bundle.putBoolean("hasAdd", true);
                                showCallBackDialog("BonusDialog", BonusDialog.class, null, bundle);
                            }
                        };
                        // The dialog is posted through runOnUiThread so that the fragment
                        // transaction happens on the main thread, whichever thread the callback
                        // arrives on.
                        BaseActivity.this.runOnUiThread(r);
                    }

                    @Override
                    public void fail(Object response) {

                    }

                    @Override
                    public void cancel() {

                    }

                    @Override
                    public void timeOut() {

                    }
                }, this, false);
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (isBackground()) {
            pref.setPreferenceBooleanValue("isBackGround", true);
            pref.setPreferenceLongValue("onBackGroundTime", System.currentTimeMillis());
        }
        if (mScreenshotObserver != null) {
            mScreenshotObserver.stop();
        }
        mScreenshotObserver = null;
    }

    /**
     * Example: returning two hours later gives diffTime 7,200,000 ms, which is within the limit,
     * so the service restart, database re-init, clipboard check and sync all run. The product sync
     * and the final flag reset run whatever the elapsed time.
     */
    protected void comebackFromBack() {
        long now = System.currentTimeMillis();
        long backGoundTime = pref.getPreferenceLongValue("onBackGroundTime");
        long diffTime = now - backGoundTime;

        // refresh only when the app has been in the background for at most three hours
        if (diffTime <= 10800000L) {

            LogUtil.v("comebackFromBack");
            DMPUtil.log("comebackFromBack");

            // DataService is started first and the database manager is re-initialised next. After
            // that, getClip can open a search against fresh data.
            Intent serviceIntent = new Intent(this, DataService.class);
            startService(serviceIntent);

            DicApplication app = (DicApplication) getApplication();
            app.updateRequest();
            app.initDbManager();
            getClip();

            // Data sync and the user-info refresh only make sense with a logged-in account, so
            // they are skipped when there is no user info.
            if (MemberShipManager.getInstance().getUserInfo() != null) {
                DoSyncManagerImpl.getInstance().doSyncByTime(null);
                MemberShipManager.getInstance().updateUserInfo(null);
            }
        }
        if (MemberShipManager.getInstance().getNickName() != null) {
            DMPUtil.log("BaseActivity:用户已登录,向服务器请求最新的已购买产品信息");
            MemberShipManager mManager = MemberShipManager.getInstance();
            mManager.syncProduct(new MemberShipManager.memberShipCallBack() {
                @Override
                public void success(Object response) {
                    // onActivityResult sets purchaseFlag to true right after a store purchase, and
                    // in that case this backup is skipped. The flag is reset to false afterwards
                    // in every case.
                    if (pref.getPreferenceBooleanValue("purchaseFlag") == false) {
                        MemberShipManager.getInstance().backUpOwnedProducts(null);
                    }
                    pref.setPreferenceBooleanValue("purchaseFlag", false);

                    BaseActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The register bonus is offered once the product sync finishes, but
                            // only when the user has no coins flag set and has not bought the coin
                            // product.
                            if (!pref.getPreferenceBooleanValue("pref_has_coins") && !IDAO.getProductIsBuy("com.minetia.wccdictionary.coins")) {
                                int bonus = lanPref.getPreferenceIntValue("coin_txt_register");
                                Bundle bundle = new Bundle();
                                bundle.putLong("bonus", bonus);
                                bundle.putString("note", "Register");
                                lastAddCoinstypeString = "Register";
                                bundle.putBoolean("isStore", true);
                                showCallBackDialog("BonusDialog", BonusDialog.class, null, bundle);
                            }
                        }
                    });
                }

                @Override
                public void fail(Object response) {

                }

                @Override
                public void cancel() {

                }

                @Override
                public void timeOut() {

                }
            });
        }
        // Clearing the flag here means later resumes do nothing more until the next onStop finds
        // the app in the background again.
        pref.setPreferenceBooleanValue("isBackGround", false);
        DicHttp.updateSettingInfo(null);
    }

    /**
     * Finds this app's own process entry by package name. It returns true only when the importance
     * is 400 (the framework's background/cached level) or 230 (its perceptible level). If no entry
     * matches, it returns false, and a null list from the system is replaced with an empty one so
     * the loop simply finds nothing.
     */
    protected boolean isBackground() {
        ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
        if (appProcesses == null) {
            appProcesses = new ArrayList<ActivityManager.RunningAppProcessInfo>();
        }
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            if (appProcess.processName.equals(this.getPackageName())) {
                Log.v(getClass().getSimpleName(), "appProcess.importance:" + appProcess.importance);
                // importance 400 or 230 is treated as running in the background
                if (appProcess.importance == 400
                        || appProcess.importance == 230) {
                    return true;
                } else {
                    return false;
                }
            }
        }
        return false;
    }

    @SuppressLint("NewApi")
    public void getClip() {
        // On the very first call it only sets the flag and returns. That way, whatever happens to
        // be on the clipboard when the app first opens never starts a search.
        if (pref.getPreferenceBooleanValue("pref_first_enter_version7") == false) {
            pref.setPreferenceBooleanValue("pref_first_enter_version7", true);
            return;
        }
        String clipStr = "";
        // On API 11 and later the clip must be plain text or HTML and contain at least one Chinese
        // character, as counted by SearchUtil. Any other MIME type leaves clipStr empty, and the
        // empty check below stops there. Older APIs accept any text.
        if (Build.VERSION.SDK_INT >= 11) {
            ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            if (!(clipboard.hasPrimaryClip())) {
                return;
            }
            if (clipboard.getPrimaryClipDescription().hasMimeType(ClipDescription.MIMETYPE_TEXT_PLAIN)
                    || clipboard.getPrimaryClipDescription().hasMimeType(ClipDescription.MIMETYPE_TEXT_HTML)) {
                ClipData.Item item = clipboard.getPrimaryClip().getItemAt(0);
                if (item.getText() == null) {
                    return;
                }
                clipStr = item.getText().toString();
                int nChineseNum = SearchUtil.getChineseNums(clipStr);
                if (nChineseNum <= 0) {
                    return;
                }
            }

        } else {
            android.text.ClipboardManager clipboard = (android.text.ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            if (!clipboard.hasText()) {
                return;
            }
            clipStr = clipboard.getText().toString();
        }

        // Comparing with the last clip that was searched stops the same clipboard text from
        // starting a search on every return to the app.
        String lastClip = pref.getPreferenceStringValue("lastClipText");
        if (!TextUtils.isEmpty(clipStr) && !clipStr.equals(lastClip)) {
            pref.setPreferenceStringValue("lastClipText", clipStr);
            String searchText;
            // When the current screen is already the search screen, its own search box is filled
            // instead of starting another copy of the activity.
            if (this instanceof SearchResultActivity) {
                EditText etSearch = ((EditText) findViewById(R.id.etSearch));
                // The text is cut to 600 characters. For example, a 750-character clip puts only
                // its first 600 characters into the box.
                searchText = (clipStr.length() > 600) ? clipStr.substring(0, 600) : clipStr;
                etSearch.setText(searchText);
            } else {
                Intent intent = new Intent(this, SearchResultActivity.class);
                if (clipStr.length() > 600) {
                    // The KEY_SEARCH_TEXT_CLIP_MAX extra tells the search screen that the text was
                    // cut. The extra is added only when the clip is longer than 600 characters.
                    intent.putExtra("KEY_SEARCH_TEXT_CLIP_MAX", 0);
                    searchText = clipStr.substring(0, 600);
                    clipStr = searchText;
                }
                intent.putExtra("searchText", clipStr);
                startActivity(intent);
            }
        }
    }

    /**
     * VirtualPurchase相关
     */
    public Handler initVirtualPurchaseHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                if (MemberShipManager.getInstance().purchaseAccChecking(BaseActivity.this)) {
                    showCallBackDialog("VirtualPurcahseDialog", VirtualPurchaseDialog.class, null, null);
                }
            }
        }
    };

    /**
     * The product being bought. Both purchase paths read it: PurchaseUtil gets it when a store
     * purchase starts, and VirtualPurchaseDialog gets it when the dialog is created.
     */
    public String payId;
    /**
     * The source label of the latest coin grant ("Email", "Register", "Review" or "Recharge"). The
     * pending-coins request in onResume reuses it.
     */
    String lastAddCoinstypeString;
    /**
     * The coin price of payId. buyCreateList takes it from the product's virtual money, and
     * VirtualPurchaseDialog receives it when it is created.
     */
    public long price;

    /**
     * PurchaseUtil receives this handler through setHandler. Message code 1000 calls buyItem on
     * the purchaseUtil that one of the init handlers created, so it must not fire before one of
     * them has run.
     */
    public Handler purchaseHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1000) {
                Log.e("payId2", payId);
                purchaseUtil.buyItem(payId);
            }
        }
    };

    /**
     * Both fragments are looked up in MainActivity's fragment manager, not this activity's. They
     * are found by class-name tag, the same scheme gotoPager and checkFragment use, and the unlock
     * is applied only to those that exist.
     */
    public void buytoUnlock(String flashcardId) {

        String tag = StudyStoruesFragment.class.getName();
        StudyStoruesFragment fr_stories = (StudyStoruesFragment) MainActivity.mainActivity.getSupportFragmentManager().findFragmentByTag(tag);
        if (fr_stories != null) {
            fr_stories.unlockStory(flashcardId);
        }

        String newFragmentTag = NewStudyFlashCardFragment.class.getName();
        NewStudyFlashCardFragment flashCardFragment = (NewStudyFlashCardFragment) MainActivity.mainActivity.getSupportFragmentManager().findFragmentByTag(newFragmentTag);
        if (flashCardFragment != null) {
            flashCardFragment.unlockFlashCard(flashcardId);
        }
    }


    /*Real purchase*/

    protected PurchaseUtil purchaseUtil;
    /**
     * Message code 1 starts a store purchase after the account check. It replaces purchaseUtil
     * with a new instance bound to the current payId and wires purchaseHandler to it for the later
     * buy step.
     */
    public Handler initRealPurchaseHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                if (MemberShipManager.getInstance().purchaseAccChecking(BaseActivity.this)) {
                    purchaseUtil = new PurchaseUtil(BaseActivity.this);
                    purchaseUtil.setProductId(payId);
                    Log.e("payId", payId);
                    purchaseUtil.initPurchase();
                    purchaseUtil.setHandler(purchaseHandler, true);
                }
            }
        }
    };

    /*BOTH purchase*/
    public Handler initBothPurchaseHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 2:
                    if (MemberShipManager.getInstance().purchaseAccChecking(BaseActivity.this)) {
                        purchaseUtil = new PurchaseUtil(BaseActivity.this);
                        purchaseUtil.setProductId(payId);
                        purchaseUtil.initPurchase();
                        purchaseUtil.setHandler(purchaseHandler, true);
                    }
                    break;
                case 3:
                    if (MemberShipManager.getInstance().purchaseAccChecking(BaseActivity.this)) {
                        showCallBackDialog("VirtualPurcahseDialog", VirtualPurchaseDialog.class, null, null);
                    }
                    break;
            }
        }
    };
    /**
     * Title passed to VirtualPurchaseDialog when it is created. buyCreateList sets it next to
     * payId.
     */
    public String purchaseDialogTitle;

    /**
     * Request code for the login screen. A RESULT_OK reply with this code makes onActivityResult
     * refresh the login state here and in MainActivity.
     */
    public static int MAIN_LOGIN = 210;
    /**
     * Request code for the store page. Any reply with this code, whatever the result, lets
     * onActivityResult grant the one-time review bonus.
     */
    public static final int Rqst_ToMarket = 291;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The flag is reset so that the isDestroyed fallback reports false for this new instance.
        mIsDestory = false;
        Log.e("aaaaaa", "onCreate: " + getClass().getName());
        voiceUtil = new VoiceUtil(this);
        if (pref == null) {
            pref = PreferencesWrapper.getInstanse(getApplicationContext());
        }
        if (lanPref == null) {
            lanPref = LanguagePreferences.getInstanse(getApplicationContext());
        }
        DicApplication.setContext(this);

        GBUserInfo userInfo = MemberShipManager.getInstance().getUserInfo();
        if (userInfo != null && !TextUtils.isEmpty(userInfo.getEmail())) {
            // For a logged-in user with an email, learn-target sync IDs of 100 or more characters
            // that contain '+' are renumbered in the background. Each one becomes a running
            // counter plus its last '+' segment. For example, a long "a+b+c" becomes "0+c", and
            // the next match gets "1+...". The counter is local to the task, so it restarts at 0
            // on every onCreate.
            ThreadUtil.run(new Runnable() {
                @Override
                public void run() {
                    int x = 0;
                    IDataManage dm = DataManageFactory.getDataManageInstance(0);
                    List<Learntarget> learnTargets = dm.getallLearntarget();
                    if (learnTargets != null && learnTargets.size() > 0) {
                        for (Learntarget learnTarget : learnTargets) {
                            String syncId = learnTarget.getSyncID();
                            if (syncId.length() >= 100 && syncId.contains("+")) {
                                String[] ids = syncId.split("\\+");
                                dm.updateLearnTargetSyncId(syncId, x + "+" + ids[ids.length - 1]);
                                x++;
                            }
                        }
                    }
                }
            });
            // The phone permission is requested only once, and only for a logged-in user who has
            // an email.
            if (!pref.getPreferenceBooleanValue("FIRST_ENTER_APP")) {
                pref.setPreferenceBooleanValue("FIRST_ENTER_APP", true);
                PermissionHelper.requestPhone(BaseActivity.this, null);
            }
        }
    }

    @Override
    protected void onRestart() {
        // The shared statics and the app context are restored before super.onRestart. The
        // lifecycle calls that follow, onStart and then onResume, can then rely on them.
        if (pref == null) {
            pref = PreferencesWrapper.getInstanse(getApplicationContext());
        }
        if (lanPref == null) {
            lanPref = LanguagePreferences.getInstanse(getApplicationContext());
        }
        DicApplication.setContext(this);
        super.onRestart();
    }


    /**
     * Only the translucent-status bit is set or cleared. OR-ing in the bit, or AND-ing with its
     * complement, leaves every other window flag unchanged.
     */
    public void setTranslucentStatus(boolean on) {
        Window win = getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        if (on) {
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        win.setAttributes(winParams);
    }

    /**
     * An Activity class is started with the given extras. A BaseFragment class is added to
     * R.id.container on first use, or shown if it already exists, and goes on the back stack under
     * its class name either way. Other fragments are not hidden. Any other class returns false and
     * nothing happens.
     */
    public boolean gotoPager(Class<?> newPagerClass, Bundle args) {
        if (Activity.class.isAssignableFrom(newPagerClass)) {
            Intent intent = new Intent(this, newPagerClass);
            if (args != null) {
                intent.putExtras(args);
            }
            startActivity(intent);
            return true;
        } else if (BaseFragment.class.isAssignableFrom(newPagerClass)) {
            String tag = newPagerClass.getName();
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            BaseFragment fragment = (BaseFragment) getSupportFragmentManager().findFragmentByTag(tag);
            if (fragment == null) {
                fragment = (BaseFragment) Fragment.instantiate(this, tag);
                ft.add(R.id.container, fragment, tag);
                ft.addToBackStack(tag);
                // commitAllowingStateLoss stops the commit from throwing after
                // onSaveInstanceState, at the cost that the change can be lost if the state is
                // restored.
                ft.commitAllowingStateLoss();
            } else {
                ft.show(fragment);
                ft.addToBackStack(tag);
                ft.commitAllowingStateLoss();
            }
            return true;
        }


        return false;
    }

    /**
     * Returns the attached fragment with the class-name tag, or a new unattached instance. The
     * caller must add a new instance itself.
     */
    public BaseFragment getFragment(Class<?> fragmentClass) {
        String tag = fragmentClass.getName();
        BaseFragment fragment = (BaseFragment) getSupportFragmentManager().findFragmentByTag(tag);

        if (fragment == null) {
            fragment = (BaseFragment) Fragment.instantiate(this, tag);
        }
        return fragment;
    }

    public void goBack() {
        // Pending transactions are run first so that the back-stack count includes entries
        // committed just before. One entry is then popped, or the activity finishes when the stack
        // is empty.
        getSupportFragmentManager().executePendingTransactions();
        int nSize = getSupportFragmentManager().getBackStackEntryCount();
        Log.i("goBackCheck", "count:" + nSize);
        for (int i = 0; i < nSize; i++) {
            android.support.v4.app.FragmentManager.BackStackEntry entry = getSupportFragmentManager().getBackStackEntryAt(i);
            if (null != entry) {
                Log.i("goBackCheck", "nSize:" + i + "Entry name:" + entry.getName() + "toString" + entry.toString());
            } else {
                Log.i("goBackCheck", "nSize:" + i + " Empty entry");
            }
        }
        if (nSize > 0)
            getSupportFragmentManager().popBackStackImmediate();
        else {
            finish();
        }
    }

    Toast toast;

    /**
     * Safe to call from any thread, because the toast is posted to the UI thread. The message is
     * also logged.
     */
    public void showToast(final String message) {
        Log.e("toast", message);

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                DMPUtil.showWhiteToast(message);
            }
        });
    }


    public void onBackButtonClick(View view) {
        // 如果点击后退按钮时，输入法正在弹出，则此时应该先隐藏掉输入法，再调用 onBackPressed()
        InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        View v = getCurrentFocus();
        if (v != null)
            im.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

        onBackPressed();
    }


    /**
     * The shorter overloads use the dialog class's simple name as the tag, so each dialog type
     * appears at most once.
     */
    public <T extends DialogFragment> void showDialog(Class<T> pClass) {
        showDialog(pClass.getSimpleName(), pClass);
    }

    public <T extends DialogFragment> void showDialog(Class<T> pClass, Bundle args) {
        showDialog(pClass.getSimpleName(), pClass, args);
    }

    public <T extends DialogFragment> void showDialog(String tag, Class<T> pClass) {
        showDialog(tag, pClass, null);
    }

    /**
     * Passing an empty but non-null Bundle is what makes showDialog fill in the loading text:
     * "Loading" for SearchDialog and the updating string for LoadingDialog.
     */
    public <T extends DialogFragment> void showLoadingDialog(String tag, Class<T> pClass) {
        Bundle args = new Bundle();
        showDialog(tag, pClass, args);
    }

    public <T extends DialogFragment> void showUpdateDialog(String tag, Class<T> pClass) {
        Bundle args = new Bundle();
        showDialog(tag, pClass, args);
    }

    @SuppressWarnings("unchecked")
    public <T extends DialogFragment> void showDialog(String tag, Class<T> pClass, Bundle args) {
        Fragment f = getSupportFragmentManager().findFragmentByTag(tag);
        DialogFragment dialog;
        if (f instanceof DialogFragment) {
            dialog = (DialogFragment) f;
        } else {
            dialog = null;
        }
        if (dialog == null) {
            dialog = (DialogFragment) DialogFragment.instantiate(this, pClass.getName());
            if (dialog instanceof SearchDialog) {
                SearchDialog dialog1 = (SearchDialog) dialog;
                if (args != null) {
                    dialog1.mStrName = "Loading";
                }
                FragmentTransaction mft = getSupportFragmentManager().beginTransaction();
                mft.add(dialog, tag);
                mft.commitAllowingStateLoss();
                // The pending transaction is run at once, so the SearchDialog is in place before
                // hideLoading can look for it by tag.
                getSupportFragmentManager().executePendingTransactions();
                return;
            } else if (dialog instanceof LoadingDialog) {
                LoadingDialog dialog1 = (LoadingDialog) dialog;
                if (args != null) {
                    dialog1.mStrName = getResources().getString(R.string.updatingStence);
                    args = null;
                }
            } else if (dialog instanceof memberShipTipDialog) {

                memberShipTipDialog dialog1 = (memberShipTipDialog) dialog;
                if (args != null) {
                    String content = args.getString("memberShipDialogContentTextBundleKey");
                    String title = args.getString("memberShipDialogTitleTextBundleKey");
                    String button = args.getString("memberShipDialogTitleButtonBundleKey");
                    if (content != null)
                        dialog1.content = content;
                    if (title != null)
                        dialog1.title = title;
                    if (button != null)
                        dialog1.button = button;

                    args = null;
                }
            } else if (dialog instanceof OperateMyGroupDialog) {
                OperateMyGroupDialog dialog1 = (OperateMyGroupDialog) dialog;
                if (args != null) {
                    // When args is non-null, it must contain a Serializable MyGroup under
                    // "myGroup", because its title and sync ID are read without a null check.
                    MyGroup myGroup = (MyGroup) args.getSerializable("myGroup");
                    dialog1.groupName = myGroup.getTitle();
                    dialog1.groupSyncID = myGroup.getSyncID();
                    args = null;
                }
            } else if (dialog instanceof EditMyGroupDialog) {
                EditMyGroupDialog dialog1 = (EditMyGroupDialog) dialog;
                if (args != null) {
                    dialog1.groupName = args.getString("groupName");
                    dialog1.groupSyncID = args.getString("groupSyncID");
                    args = null;
                }
            } else if (dialog instanceof SelectDialog) {
                SelectDialog dialog1 = (SelectDialog) dialog;
                if (args != null) {
                    dialog1.charSizeByNum = args.getInt("charSizeByNum");
                    dialog1.locations = args.getIntArray("location");
                    args = null;
                }
            }
        }
        if (dialog.isAdded()) return;
        if (dialog.isVisible()) {
            dialog.dismissAllowingStateLoss();
        }
        if (args != null) {
            dialog.setArguments(args);
        }
        // Showing on a destroyed activity is skipped. isDestroyed falls back to the onDestroy flag
        // on platforms without the framework method.
        if (isDestroyed()) return;
        onPostResume();
        dialog.show(getSupportFragmentManager(), tag);
    }

    /**
     * Dismisses the DialogFragment under the tag with dismissAllowingStateLoss, whether or not it
     * is visible. If nothing, or something that is not a dialog, has that tag, it only logs.
     */
    public void dismissDialog(String stringTag) {
        Log.e("ringo", "dialog = null");
        Fragment dialog = getSupportFragmentManager().findFragmentByTag(stringTag);

        if (dialog instanceof DialogFragment) {
            dialog = (DialogFragment) dialog;
            Log.e("ringo", "dialog = DialogFragment");
        } else {
            dialog = null;
        }

        if (dialog != null) {
            if (((DialogFragment) dialog).isVisible()) {
                Log.e("ringo", "dismissDialog 消失前");
                ((DialogFragment) dialog).dismissAllowingStateLoss();
                Log.e("ringo", "dismissDialog调用了dialog.dismissAllowingStateLoss()");

            } else {
                Log.e("ringo", "dismissDialog 消失前1");
                ((DialogFragment) dialog).dismissAllowingStateLoss();
                Log.e("ringo", "dismissDialog调用了1 dialog.dismissAllowingStateLoss()");

            }
        } else {
            Log.v("ringo", stringTag + " dialog is null");
        }
    }

    public void showMemberShipNoTitleDialog(String content) {
        showMemberShipTipDialog(content, null);
    }

    public void showMemberShipTipDialog(String content, String title) {
        showMemberShipTipDialog(content, title, null);
    }

    /**
     * Runs on the UI thread, so network callbacks can call it. Null parts are left out of the
     * bundle, which lets showDialog keep the dialog's own default for them.
     */
    public void showMemberShipTipDialog(final String content, final String title, final String button) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Bundle bundle = new Bundle();
                if (content != null)
                    bundle.putString("memberShipDialogContentTextBundleKey", content);
                if (title != null)
                    bundle.putString("memberShipDialogTitleTextBundleKey", title);
                if (button != null)
                    bundle.putString("memberShipDialogTitleButtonBundleKey", button);

                showDialog(memberShipTipDialog.class, bundle);
            }
        });
    }

    /**
     * Maps known membership error codes onto four messages. Several codes share the same message,
     * and any unlisted code shows the generic sync-failed text.
     */
    protected void errorCodeDo(String responseError) {
        DMPUtil.log("memberShip网络请求收到错误码:" + responseError);
        if (responseError.equals("GB0105113")) {
            showMemberShipNoTitleDialog(getResources().getString(R.string.memberShip_EmailPsw_MatchError));
        } else if (responseError.equals("GB0105101")) {
            showMemberShipNoTitleDialog(getResources().getString(R.string.memberShip_EmailPsw_MatchError));
        } else if (responseError.equals("GB2411059")) {
            showMemberShipNoTitleDialog(getResources().getString(R.string.app_setting_txt_syfa));
        } else if (responseError.equals("GB0105121")) {
            showMemberShipNoTitleDialog(getResources().getString(R.string.memberShip_Email_Existed));
        } else if (responseError.equals("GB0105109")) {
            showMemberShipNoTitleDialog(getResources().getString(R.string.memberShip_Email_Existed));
        } else if (responseError.equals("GB0103201")) {
            showMemberShipNoTitleDialog(getResources().getString(R.string.memberShip_Email_FormatError));
        } else if (responseError.equals("GB0105104")) {
            showMemberShipNoTitleDialog(getResources().getString(R.string.memberShip_EmailPsw_MatchError));
        } else if (responseError.equals("GB0103203")) {
            showMemberShipNoTitleDialog(getResources().getString(R.string.memberShip_Email_FormatError));
        } else if (responseError.equals("GB0105105")) {
            showMemberShipNoTitleDialog(getResources().getString(R.string.memberShip_EmailPsw_MatchError));
        } else {
            showMemberShipNoTitleDialog(getResources().getString(R.string.appsetting_txt_syncfailed));
        }
    }

    /**
     * Uses the single guideView. If a guide is currently showing, this request is deferred through
     * a dismiss listener that calls this method again. Only the latest deferred request survives,
     * because each call replaces the listener.
     */
    public void showGuideDialog(final View paramView) {
        if (guideView == null) {
            Rect rect = new Rect();
            guideView = new GuideView(this, rect, GuideView.ShowPlace.SCREEN_CENTER, paramView, false);
            guideView.setAnimationCacheEnabled(false);
            guideView.show();
        } else if (guideView.isShowing()) {
            guideView.setOnDismissListener(new GuideView.OnDismissListener() {
                public void onDismiss(GuideView guideview1) {
                    BaseActivity.this.showGuideDialog(paramView);
                }
            });
            return;
        } else {
            guideView.setShowPlace(GuideView.ShowPlace.SCREEN_CENTER);
            guideView.setShow(false);
            guideView.settvText(paramView);
            guideView.show();
        }
    }

    /**
     * Does nothing when paramView is null. Otherwise the work is posted to the view, so it runs on
     * the UI thread after the current pass, and follows the same create, defer or reuse logic as
     * the other overload.
     */
    public void showGuideDialog(final View paramView, final GuideView.ShowPlace showPlace, final String text, final boolean show) {
        if (paramView != null)
            paramView.post(new Runnable() {
                public void run() {
                    if (guideView == null) {
                        LogUtil.v("Tips----Activity Name:" + getClass().getSimpleName() + ":" + text);
                        guideView = new GuideView(BaseActivity.this, paramView, showPlace, text, show);
                        guideView.show();
                    } else if (guideView.isShowing()) {
                        guideView.setOnDismissListener(new GuideView.OnDismissListener() {
                            public void onDismiss(GuideView guideview1) {
                                BaseActivity.this.showGuideDialog(paramView, showPlace, text, show);
                            }
                        });
                        return;
                    } else {
                        LogUtil.v("Tips----Activity Name:" + getClass().getSimpleName() + ":" + text);
                        guideView.setRect(paramView);
                        guideView.setShowPlace(showPlace);
                        guideView.setText(text);
                        guideView.setShow(show);
                        guideView.show();
                    }
                }
            });
    }

    /**
     * Works like showDialog, but with handlers, and it configures only newly created dialogs.
     * FaceBookEditDialog and SelectStudyListDialog read the bundle without a null check, so
     * callers must pass one for those types.
     */
    @SuppressWarnings("unchecked")
    public <T extends DialogFragment> void showCallBackDialog(String tag, Class<T> pClass, Handler handler, Bundle bundle) {
        if (BonusDialog.class.isAssignableFrom(pClass) && bundle != null) {
            // Bonus dialogs get their note added to the tag, so bonuses from different sources can
            // coexist while a repeat of the same source is deduplicated. For example, note
            // "Review" gives "BonusDialogReview", and a missing note gives "BonusDialognull".
            tag += bundle.getString("note");
        }
        Fragment f = getSupportFragmentManager().findFragmentByTag(tag);
        DialogFragment dialog;
        if (f instanceof DialogFragment) {
            dialog = (DialogFragment) f;
        } else {
            dialog = null;
        }
        if (dialog == null) {
            dialog = (DialogFragment) DialogFragment.instantiate(this, pClass.getName());

            if (dialog instanceof SelectQuickListDialog && bundle != null) {
                SelectQuickListDialog dialog1 = (SelectQuickListDialog) dialog;
                dialog1.word = (CharacterBaseInfo) bundle.getSerializable("word");
                dialog1.setHandler(handler);
            } else if (dialog instanceof CreateNewListDialog) {
                CreateNewListDialog dialog1 = (CreateNewListDialog) dialog;
                dialog1.setHandler(handler);
                if (bundle != null)
                    dialog1.word = (CharacterBaseInfo) bundle.getSerializable("word");

            } else if (dialog instanceof ReInputPasswordDialog) {
                ReInputPasswordDialog dialog1 = (ReInputPasswordDialog) dialog;
                dialog1.setHandler(handler);
            } else if (dialog instanceof SelectWordDialog) {
                SelectWordDialog dialog1 = (SelectWordDialog) dialog;
                if (bundle != null) {
                    dialog1.selectViewList = (ArrayList) bundle.getSerializable("selectViewList");
                    dialog1.selectWord = (CharacterBaseInfo) bundle.getSerializable("selectWord");
                    dialog1.isTc = bundle.getBoolean("isTc");
                    dialog1.noResult = bundle.getBoolean("noResult");
                    dialog1.charSizeByNum = bundle.getInt("charSizeByNum");
                }
            } else if (dialog instanceof VirtualPurchaseDialog) {
                VirtualPurchaseDialog dialog1 = (VirtualPurchaseDialog) dialog;
                // The dialog takes the product, title and price from the shared purchase fields,
                // so they must be set before this point.
                dialog1.productID = payId;
                dialog1.strDialogTitle = purchaseDialogTitle;
                dialog1.price = price;
            } else if (dialog instanceof BonusDialog) {
                BonusDialog dialog1 = (BonusDialog) dialog;
                if (bundle != null) {
                    dialog1.bonus = bundle.getLong("bonus");
                    dialog1.amount = bundle.getLong("amount");
                    dialog1.isStore = bundle.getBoolean("isStore");
                    dialog1.hasAdd = bundle.getBoolean("hasAdd");
                    dialog1.note = bundle.getString("note");
                    dialog1.setHandler(handler);
                }
            } else if (dialog instanceof FaceBookEditDialog) {
                FaceBookEditDialog dialog1 = (FaceBookEditDialog) dialog;
                dialog1.bitmap = bundle.getParcelable("share_view");
                dialog1.shareText = bundle.getString("share_text");
                if (handler != null)
                    dialog1.setHandler(handler);
            } else if (dialog instanceof SelectStudyListDialog) {
                SelectStudyListDialog dialog1 = (SelectStudyListDialog) dialog;
                if (bundle.getBoolean("flashcard")) {
                    dialog1.setFlash_story(true);
                }
                if (handler != null)
                    dialog1.setHandler(handler);
            }
        }
        if (dialog.isAdded()) return;
        if (isDestroyed()) return;
        onPostResume();
        dialog.show(getSupportFragmentManager(), tag);
    }


    /**
     * Prepares the list-unlock purchase. It sets payId, price and purchaseDialogTitle first, then
     * chooses a dialog by buy type. Type 0 offers only the store price through
     * initRealPurchaseHandler, type 1 only coins, and type 2 both. Any other type shows nothing.
     * For example, a virtual money value of 100 shows "100 COINS".
     */
    public void buyCreateList() {
        String strDialogTitle = lanPref.getPreferenceStringValue("app_flashcard_title_crunli");
        String strDialogContent = lanPref.getPreferenceStringValue("app_flashcard_content_crunli");
        payId = new String("com.minetia.wccdictionary.unlimited_flashcard_list");
        price = IDAO.getProduct(payId).getVirtualMoney();
        String coinPrice = price + " COINS";
        String purchasePrice = pref.getPreferenceStringValue(payId);
        // The store price saved in preferences under the product ID is preferred. Without it, the
        // product's own price is shown with a "$" prefix.
        if (purchasePrice == null) {
            purchasePrice = "$" + IDAO.getProduct(payId).getPrice();
        }
        String close = lanPref.getPreferenceStringValue("app_button_cancel");
        purchaseDialogTitle = strDialogTitle;

        switch (IDAO.getProductBuyType(payId)) {
            case 0:
                showTwoBtnsDialog("flashcardBuy", strDialogTitle, strDialogContent, close, purchasePrice, initRealPurchaseHandler);
                break;
            case 1:
                showTwoBtnsDialog("flashcardBuy", strDialogTitle, strDialogContent, close, coinPrice, initVirtualPurchaseHandler);
                break;
            case 2:
                showThreeBtnsDialog("flashcardBuy", strDialogTitle, strDialogContent, coinPrice, purchasePrice, close, initBothPurchaseHandler, 0);
        }
    }

    /**
     * Shown and hidden only when checkStateLoss passes, so a dialog is never committed after the
     * state is saved. Both calls share the "loginLoading" tag.
     */
    public void showLoading() {
        if (checkStateLoss())
            showLoadingDialog("loginLoading", SearchDialog.class);
    }

    public void hideLoading() {
        if (checkStateLoss()) {
            dismissDialog("loginLoading");
        }
    }

    /**
     * The checkbox tag must hold a CharacterBaseInfo, and otherwise nothing happens. With more
     * than one group, a picker opens, and any message from it resets the checkbox from the current
     * quick-list membership. Otherwise the word is added directly and the result code is handled
     * below.
     */
    public void clickAdd(final CheckBox checkBox) {
        if (checkBox.getTag() != null) {
            if (checkBox.getTag() instanceof CharacterBaseInfo) {
                final CharacterBaseInfo characterInfo = (CharacterBaseInfo) checkBox.getTag();

                final IDataManage dataManager = DataManageFactory.getDataManageInstance(0);
                ArrayList<MyGroup> groups = dataManager.getAllMyGroup();
                if (groups != null && groups.size() > 1) {
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("word", characterInfo);
                    showCallBackDialog("SelectQuickListDialog", SelectQuickListDialog.class, new Handler() {
                        @Override
                        public void handleMessage(Message msg) {
                            if (dataManager.isInQuickList(characterInfo)) {
                                checkBox.setChecked(true);
                            } else {
                                checkBox.setChecked(false);
                            }
                        }
                    }, bundle);
                } else {
                    String toastInfo = "";
                    // Result 1 ticks the box and increments addQuickTime. Results 0 and 2 untick
                    // it with their own messages. Result 3 unticks it and returns straight into
                    // buyCreateList, skipping the mapping refresh and the toast. Any other value
                    // shows an empty toast.
                    switch (dataManager.addToQuickList(characterInfo)) {
                        case 0:
                            checkBox.setChecked(false);
                            toastInfo = lanPref.getPreferenceStringValue("app_flashcard_fle_addcardfailed");
                            break;
                        case 1:
                            checkBox.setChecked(true);
                            toastInfo = getString(R.string.quick_success);

                            int quickListTime = pref.getPreferenceIntValue("addQuickTime") + 1;
                            pref.setPreferenceIntValue("addQuickTime", quickListTime);
                            break;
                        case 2:
                            toastInfo = lanPref.getPreferenceStringValue("app_txt_wordsremoved");
                            checkBox.setChecked(false);
                            break;
                        case 3:
                            checkBox.setChecked(false);
                            buyCreateList();
                            return;
                    }
                    // The search data manager's group mappings are reloaded, so search results
                    // reflect the change to the quick list.
                    DicApplication.searchDataManager.setMappingsInMyGroup(dataManager.getAllMappingsInMyGroup());
                    DMPUtil.showWhiteToast(toastInfo);
                }
            }
        }
    }

    /**
     * A layout of 0 means the dialog gets no image.
     */
    public void showTwoBtnsDialog(String tag, String title, String content, String close, String ok, Handler handler) {
        showTwoBtnsDialog(tag, title, content, close, ok, handler, 0);
    }

    /**
     * Any DialogFragment found under the tag is cast to TwoBtnsDialog, so this tag must be used
     * only for that type. If the dialog is already added, the call does nothing. After showing,
     * the dismiss broadcast is sent.
     */
    public void showTwoBtnsDialog(String tag, String title, String content, String close, String ok, Handler handler, int layout) {
        Log.v("Dictionary", "show dialog:" + tag);
        TwoBtnsDialog dialog = null;
        Fragment f = getSupportFragmentManager().findFragmentByTag(tag);

        if (f instanceof DialogFragment) {
            dialog = (TwoBtnsDialog) f;
        } else {
            dialog = null;
        }

        if (dialog == null) {
            dialog = (TwoBtnsDialog) DialogFragment.instantiate(this, TwoBtnsDialog.class.getName());
        }
        if (dialog.isAdded()) return;
        dialog.setTextInfo(title, content, close, ok, handler);
        if (layout != 0) {
            dialog.setImg(layout);
        }
        if (isDestroyed()) return;
        onPostResume();
        dialog.show(getSupportFragmentManager(), tag);
        sendBroadcast(new Intent("com.minetia.dictionary.dismiss.dialog"));
    }

    public void showThreeBtnsDialog(String tag, String title, String content, String ok, String continueStr, String close, Handler handler, int layout) {
        Log.v("Dictionary", "show dialog:" + tag);
        ThreeBtnsDialog dialog = null;
        Fragment f = getSupportFragmentManager().findFragmentByTag(tag);

        if (f instanceof DialogFragment) {
            dialog = (ThreeBtnsDialog) f;
        } else {
            dialog = null;
        }

        if (dialog == null) {
            dialog = (ThreeBtnsDialog) DialogFragment.instantiate(this, ThreeBtnsDialog.class.getName());
        }

        if (dialog.isAdded()) return;
        // setTextInfo takes continueStr before ok, which is not the parameter order. buyCreateList
        // therefore ends up passing the store price as continueStr and the coin price as ok.
        dialog.setTextInfo(title, content, continueStr, ok, close, handler);
        if (layout != 0) {
            dialog.setImg(layout);
        }
        dialog.show(getSupportFragmentManager(), tag);
        sendBroadcast(new Intent("com.minetia.dictionary.dismiss.dialog"));
    }

    /**
     * These overloads fill in the missing arguments: buy and rate default to "", except in the
     * firstBuy overload, which passes null for them and for the handler.
     */
    public void showFeelGoodDialog(int layout, String content) {
        showFeelGoodDialog(layout, content, "", "", null);
    }

    public void showFeelGoodDialog(int layout, String content, String firstBuy) {
        showFeelGoodDialog(layout, content, null, null, null, firstBuy);
    }

    public void showFeelGoodDialog(int layout, String content, Handler handler) {
        showFeelGoodDialog(layout, content, "", "", handler);
    }

    public void showFeelGoodDialog(int layout, String content, String buy, Handler handler) {
        showFeelGoodDialog(layout, content, buy, "", handler);
    }

    public void showFeelGoodDialog(int layout, String content, String buy, String rate, Handler handler) {
        showFeelGoodDialog(layout, content, buy, rate, handler, null);
    }

    /**
     * All feel-good dialogs share a single tag, so only one can be added at a time. It is shown
     * only when checkStateLoss passes, but the dismiss broadcast is sent either way.
     */
    public void showFeelGoodDialog(int layout, String content, String buy, String rate, Handler handler, String firstBuy) {
        FeelGoodDialog dialog = null;
        Fragment f = getSupportFragmentManager().findFragmentByTag(FeelGoodDialog.class.getSimpleName());

        if (f instanceof DialogFragment) {
            dialog = (FeelGoodDialog) f;
        } else {
            dialog = null;
        }

        if (dialog == null) {
            dialog = (FeelGoodDialog) DialogFragment.instantiate(this, FeelGoodDialog.class.getName());
        }
        if (dialog.isAdded()) return;
        dialog.setTextInfo(layout, content, buy, rate, handler, firstBuy);

        if (checkStateLoss()) {
            dialog.show(getSupportFragmentManager(), FeelGoodDialog.class.getSimpleName());
        }
        sendBroadcast(new Intent("com.minetia.dictionary.dismiss.dialog"));
    }

    /**
     * Calls the fragment manager's private checkStateLoss method through reflection. That method
     * fails once the state has been saved, and the failure reaches this code wrapped or unwrapped.
     * It returns true only when the method is found and runs without error; any failure, including
     * the method being missing, gives false, so callers skip the transaction.
     */
    public boolean checkStateLoss() {
        try {
            java.lang.reflect.Method checkStateLossMethod = getSupportFragmentManager().getClass().getDeclaredMethod("checkStateLoss");
            checkStateLossMethod.setAccessible(true);
            checkStateLossMethod.invoke(getSupportFragmentManager());
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
            return false;
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            return false;
        } catch (InvocationTargetException e) {
            e.printStackTrace();
            return false;
        } catch (IllegalStateException e) {
            return false;
        } catch (Exception e) {
            return false;
        }
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Returning from the store page grants the review bonus once, whatever the result code.
        // The return after the dialog skips the rest of this method for that call.
        if (requestCode == Rqst_ToMarket) {
            if (!pref.getPreferenceBooleanValue("has_get_rate_bonus")) {
                pref.setPreferenceBooleanValue("has_get_rate_bonus", true);
                int bonus = lanPref.getPreferenceIntValue("coin_txt_review");
                MemberShipManager mManager = MemberShipManager.getInstance();
                if (mManager.addCoinsAccChecking(this, bonus)) {
                    Bundle bundle = new Bundle();
                    bundle.putLong("bonus", bonus);
                    bundle.putString("note", "Review");
                    lastAddCoinstypeString = "Review";
                    bundle.putBoolean("isStore", true);
                    showCallBackDialog("BonusDialog", BonusDialog.class, null, bundle);
                    return;
                }
            }
        }

        if (resultCode == RESULT_OK) {
            if (requestCode == MAIN_LOGIN) {
                checklogin();
                // The login result refreshes this screen, and also MainActivity when this is a
                // different screen. MainActivity.mainActivity must therefore be set.
                if (!(this instanceof MainActivity))
                    MainActivity.mainActivity.checklogin();
            }
            // For request 1001, the purchase data is read as JSON. optString returns "" for
            // missing fields, so purchase data without a productId does nothing, and any parse
            // error is only printed.
            if (requestCode == 1001) {
                String resultData = data.getStringExtra("INAPP_PURCHASE_DATA");
                if (resultData != null) {
                    try {
                        JSONObject jo = new JSONObject(resultData);
                        String inAppId = jo.optString("productId");
                        String purchaseToken = jo.optString("purchaseToken");
                        if (!TextUtils.isEmpty(inAppId)) {
                            // Coin products are credited as their virtual money value through
                            // addCoins. On success the UI refresh broadcast is sent and the login
                            // state is reloaded on the UI thread.
                            if (inAppId.contains("com.minetia.wccdictionary.coin")) {
                                long bonus = IDAO.getVirtualMoney(inAppId);
                                Bundle bundle = new Bundle();
                                bundle.putLong("bonus", bonus);
                                bundle.putString("note", "Recharge");
                                lastAddCoinstypeString = "Recharge";
                                bundle.putBoolean("isStore", true);
                                MemberShipManager.getInstance().addCoins(bonus, "Recharge", new MemberShipManager.memberShipCallBack() {
                                    @Override
                                    public void success(Object response) {
                                        DicApplication.sendBroadCast(new Intent("com.minetia.dictionary.intent.refresh.ui"));
                                        BaseActivity.this.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                checklogin();
                                            }
                                        });
                                    }

                                    @Override
                                    public void fail(Object response) {

                                    }

                                    @Override
                                    public void cancel() {

                                    }

                                    @Override
                                    public void timeOut() {

                                    }
                                }, this, true);

                            } else {
                                if (inAppId.equals("com.minetia.wccdictionary.belvirel_translate")) {
                                    showFeelGoodDialog(R.layout.dialog_after_buy_ocr, lanPref.getPreferenceStringValue("tutorial_txt_afpurcahseocr"));
                                }
                                // Any other product is first marked as bought in the local
                                // database, then flagged with purchaseFlag for comebackFromBack,
                                // and finally reported to the server with its stored price,
                                // currency and token.
                                DMPUtil.getDBManager().updateProduct(inAppId);
                                pref.setPreferenceBooleanValue("purchaseFlag", true);
                                MemberShipManager.getInstance().postProductInfoWithNoChecking(inAppId, pref.getPreferenceStringValue(inAppId),
                                        pref.getPreferenceStringValue("PRICE_Currency"), "", inAppId, purchaseToken, new MemberShipManager.memberShipCallBack() {
                                            @Override
                                            public void success(Object response) {
                                                DicApplication.sendBroadCast(new Intent("com.minetia.dictionary.intent.refresh.ui"));
                                            }

                                            @Override
                                            public void fail(Object response) {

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
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Walks the view tree depth-first and sets the app typeface on every TextView except
     * MyTextView and MyButton. Views that are already bold get the bold typeface. Any exception
     * stops the walk and is only printed.
     */
    public void applyFont(View v) {
        try {
            if (v instanceof ViewGroup) {
                ViewGroup vg = (ViewGroup) v;
                for (int i = 0; i < vg.getChildCount(); i++) {
                    View child = vg.getChildAt(i);
                    applyFont(child);
                }
            } else if (v instanceof TextView) {
                if (v instanceof MyTextView || v instanceof MyButton) {

                } else if (((TextView) v).getTypeface() != null && ((TextView) v).getTypeface().isBold()) {
                    ((TextView) v).setTypeface(DicApplication.getBoldTypeface());
                } else {
                    ((TextView) v).setTypeface(DicApplication.getDefaultTypeface());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The font is applied to the whole decor view on every start, so views added in onCreate
        // already have it.
        applyFont(getWindow().getDecorView());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {

        }
    }


    /**
     * Hides every known fragment, then adds the target to the given container or shows it if it
     * already exists. The change is not put on the back stack. The commit is asynchronous, so the
     * returned fragment may not be attached yet.
     */
    public Fragment checkFragment(Class<?> fragmentClass, int container) {

        String tag = fragmentClass.getName();
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

        hideFragments(ft);


        BaseFragment fragment = (BaseFragment) getSupportFragmentManager().findFragmentByTag(tag);

        if (fragment == null) {
            fragment = (BaseFragment) Fragment.instantiate(this, tag);
            ft.add(container, fragment, tag);
        } else {
            ft.show(fragment);
        }
        ft.commitAllowingStateLoss();

        return fragment;
    }

    /**
     * Null entries are skipped, because the support fragment list can contain nulls.
     */
    public void hideFragments(FragmentTransaction ft) {
        List<android.support.v4.app.Fragment> fs = getSupportFragmentManager().getFragments();
        if (fs != null) {
            for (android.support.v4.app.Fragment f : getSupportFragmentManager().getFragments()) {
                if (f != null) ft.hide(f);
            }
        }
    }

    @Override
    public void onScreenshotTaken(String path) {
        // A screenshot goes straight to the share flow with empty share text.
        DMPUtil.goToShare(path, "");
    }

    /**
     * Creates lanPref itself if needed, so it can be called before the lifecycle methods have set
     * it.
     */
    public String localStr(String key) {
        if (lanPref == null) {
            lanPref = LanguagePreferences.getInstanse(getApplicationContext());
        }
        return lanPref.getPreferenceStringValue(key);
    }

    public void hideKeyBoard() {
        InputMethodManager imm = (InputMethodManager) this
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        if (this.getCurrentFocus() != null)
            imm.hideSoftInputFromWindow(this.getCurrentFocus()
                    .getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * Empty hook. onActivityResult calls it after a login result or a coin recharge, so subclasses
     * can refresh their login-dependent UI.
     */
    public void checklogin() {

    }

    /**
     * Fallback destroyed state: reset in onCreate and set in onDestroy.
     */
    private boolean mIsDestory = false;


    @Override
    public boolean isDestroyed() {
        try {
            Class<?>[] params = new Class[]{};
            Activity.class.getMethod("isDestroyed", params);
            return super.isDestroyed();
        } catch (Exception e) {
            return mIsDestory;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mIsDestory = true;
    }
}
