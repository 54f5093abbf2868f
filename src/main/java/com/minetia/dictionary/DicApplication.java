/*
 * Holds app-wide state in static fields so any class can reach it without a reference to the
 * Application: the Volley request queue, the application context, the search managers, cached
 * Ubuntu typefaces and the stroke-animation download descriptor. The system calls
 * attachBaseContext first, which installs MultiDex, then onCreate. onCreate starts Flurry and
 * Firebase, fills the shared fields through init, and only then stores the context. Static getters
 * that read the context, such as the typeface getters and getDbManager, are meant for use after
 * onCreate has run, since context stays null until then.
 */
package com.minetia.dictionary;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.NetworkInfo;
import android.support.multidex.MultiDex;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.flurry.android.FlurryAgent;
import com.flurry.android.FlurryAgentListener;
import com.minetia.core.JobDaddy.JobDaddy;
import com.minetia.core.http.HttpRequest;
import com.minetia.core.util.LanguagePreferences;
import com.minetia.dictionary.db.DBManager;
import com.minetia.dictionary.model.DownloadBean;
import com.minetia.dictionary.model.table.CharacterBaseInfo;
import com.minetia.dictionary.search.SearchDataManager;
import com.minetia.dictionary.search.SearchManager;
import com.minetia.dictionary.service.UpgradeAppService;
import com.minetia.dictionary.util.screenshot.ScreenShotWatcher;
import com.minetia.dictionary.waygoscan.SingleLineView;
import com.github.moduth.blockcanary.BlockCanaryContext;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;


public class DicApplication extends Application {
    /**
     * Each typeface is loaded from assets on first request and kept for the life of the process;
     * each getter fills its own field.
     */
    static Typeface mDefaultTypeface;
    static Typeface mBoldTypeface;
    static Typeface mItalicTypeface;
    public static long createTime;

    public static String topActivityName;


    /**
     * Returns null until onCreate has assigned the application instance, unless setContext was
     * called earlier.
     */
    public static Context getContext() {
        return context;
    }

    public static void setContext(Context context) {
        DicApplication.context = context;
    }

    /**
     * Silently drops the intent while no context has been stored.
     */
    public static void sendBroadCast(Intent intent) {
        if (context != null) {
            context.sendBroadcast(intent);
        }
    }

    public static long startTime;//启动程序的启动时间
    public static long searchTime;
    private FirebaseAnalytics mFirebaseAnalytics;


    /**
     * 获取RequestQueue
     */
    public static RequestQueue getRequestQueue() {
        // queue is filled only by init during onCreate, so a null here means the application has
        // not been created yet; callers get an exception rather than a null queue.
        if (queue == null)
            throw new IllegalArgumentException("queue 已经被回收");
        return queue;
    }

    public static RequestQueue queue;
    public static Context context;
    public static NetworkInfo.State wifiState;
    public static SearchDataManager searchDataManager;
    public static SearchManager searchManager;
    public static String havepictruewords;
    public static SingleLineView singleLineView;
    public static DownloadBean gifBean;


    /**
     * The first call reads fonts/Ubuntu-R.ttf through getContext(), so context must already be set
     * or the asset lookup fails.
     */
    public static Typeface getDefaultTypeface() {
        if (mDefaultTypeface == null) {
            mDefaultTypeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/Ubuntu-R.ttf");
        }
        return mDefaultTypeface;
    }

    public static Typeface getBoldTypeface() {
        if (mBoldTypeface == null) {
            mBoldTypeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/Ubuntu-B.ttf");
        }
        return mBoldTypeface;
    }

    public static Typeface getItalicTypeface() {
        if (mItalicTypeface == null) {
            mItalicTypeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/Ubuntu-RI.ttf");
        }
        return mItalicTypeface;
    }

    /**
     * Built once and reused. The key downloadingNewGif identifies this download in stored
     * preferences, and the URL is a path relative to a server base.
     */
    public static DownloadBean getGifBean() {
        if (gifBean == null) {
            gifBean = new DownloadBean();
            gifBean.setUrl("/dictionaryMobile/file/download!rediects3.action?fileName=new_gif_android1703.zip");
            gifBean.setKey("downloadingNewGif");
            gifBean.setStorePath(Constant.PATH_NEW_GIF_ZIP);
            gifBean.setUnzipPath(Constant.PATH_NEW_GIF_FOLDER);
            gifBean.setName("Free Stroke Animations");
        }
        return gifBean;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Must run here, before onCreate, so that classes in secondary dex files can be loaded by
        // the rest of startup.
        MultiDex.install(this);

    }

    @Override
    public void onCreate() {
        super.onCreate();


        // Flurry logs, records uncaught exceptions and uses a 10 ms continue-session window; the
        // session-start listener does nothing.
        FlurryAgent.Builder builder = new FlurryAgent.Builder()
                .withLogEnabled(true)
                .withCaptureUncaughtExceptions(true)
                .withContinueSessionMillis(10L)
                .withListener(new FlurryAgentListener() {
                    @Override
                    public void onSessionStarted() {
                    }
                });


        builder.build(this, getFlurryID());
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        // init uses this directly, so it does not depend on context, which is assigned on the next
        // line.
        init();
        context = DicApplication.this;
        // The watcher receives every activity lifecycle event from here on.
        registerActivityLifecycleCallbacks(new ScreenShotWatcher());
    }

    /**
     * Each shared manager is created only while its field is still null, so a repeated call keeps
     * the existing instances. HttpRequest and JobDaddy are initialised on every call.
     */
    private void init() {
        if (queue == null) {
            queue = Volley.newRequestQueue(this);
        }
        if (searchDataManager == null) {
            searchDataManager = new SearchDataManager(DicApplication.this);
        }
        if (searchManager == null) {
            searchManager = new SearchManager();
        }
        HttpRequest.init(this);
        JobDaddy.getInstance().initDaddy(this);
        havepictruewords = LanguagePreferences.getInstanse(this).getPreferenceStringValue("hanzi_have_gif_key");
    }

    public static ArrayList<CharacterBaseInfo> characterInfoList;

    /**
     * Fills only the dbManager field; getDbManager below does not read it and asks
     * DBManager.getInstance each time.
     */
    public void initDbManager() {
        if (dbManager == null) {
            dbManager = DBManager.getInstance(this);
        }
    }

    public static DBManager getDbManager() {
        return DBManager.getInstance(getContext());
    }

    public static DBManager dbManager;

    public void updateRequest() {
        Intent intent = new Intent(this, UpgradeAppService.class);
        startService(intent);
    }

    /**
     * BlockCanary settings: a main-thread block threshold of 500 ms, and monitoring continues
     * while a debugger is attached.
     */
    class AppContext extends BlockCanaryContext {

        @Override
        public int provideBlockThreshold() {
            return 500;
        }

        @Override
        public boolean stopWhenDebugging() {
            return false;
        }
    }

    public String getTopActivityName() {
        return topActivityName;
    }

    /**
     * Writes the static field, so the value is shared by every caller rather than kept per
     * instance.
     */
    public void setTopActivityName(String topActivityName) {
        DicApplication.topActivityName = topActivityName;
    }


    public static String getFlurryID() {
        return "YOUR_FLURRY_API_KEY";
    }
}
