/*
 * Runs the launch screen. onCreate starts a StartThread that is given a Handler, and the messages
 * that reach that Handler decide what happens next: an error toast, going straight to
 * MainActivity, or a database upgrade pass followed by startup work. During an upgrade pass the
 * databases are backed up once and SQLUpgradeUtil runs. When more work remains, myThread repeats
 * the upgrade in the background and posts -1 again, so the same case runs once more. Deep links
 * containing /worddetail/ are parsed by onNewIntent into fields that toMainActivity forwards as
 * extras. A three-page image pager may appear before MainActivity, and only a click on its last
 * page leaves it.
 */
package com.minetia.dictionary.activity.activity;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.minetia.core.util.LanguagePreferences;
import com.minetia.dictionary.Constant;
import com.minetia.dictionary.DicApplication;
import com.minetia.dictionary.UI.dialog.LoadingDialog;
import com.minetia.dictionary.db.DBManager;
import com.minetia.dictionary.db.IDAO;
import com.minetia.dictionary.memberShip.MemberShipManager;
import com.minetia.dictionary.model.table.SingleCharacters;
import com.minetia.dictionary.thread.StartThread;
import com.minetia.dictionary.updateDB.SQLUpgradeUtil;
import com.minetia.dictionary.util.DMPUtil;
import com.minetia.dictionary.util.FileUtil;
import com.minetia.dictionary.util.PurchaseUtil;
import com.minetia.dictionary.util.ThreadWrap;
import com.minetia.dictionary.util.http.DicHttp;
import com.minetia.wcc.dictionary.R;
import com.google.firebase.appindexing.Action;
import com.google.firebase.appindexing.FirebaseUserActions;
import com.google.firebase.appindexing.builders.Actions;

import java.io.File;
import java.util.ArrayList;

public class SplashActivity extends BaseActivity implements ViewPager.OnPageChangeListener, View.OnClickListener {
    private static final Uri APP_URI = Uri.parse("android-app://com.minetia.wcc.dictionary/https/dictionary.example");
    private static final Uri WEB_URL = Uri.parse("https://dictionary.example");

    StartThread startThread;
    private SQLUpgradeUtil sqlUpgrade;
    final int PERMISSIONS_REQUEST_READ = 243;

    private LinearLayout dotLayout;
    private View dotView1;
    private View dotView2;
    private View dotView3;

    private int insertStence;
    private Handler handler;

    /**
     * Set to true only by onNewIntent, when a worddetail link has at least four segments and the
     * three numeric ones parse. The next four fields hold those values and are read only by
     * toMainActivity.
     */
    private boolean mIsOpenByAppIndex;
    private String mPinyin;
    private int mWordId;
    private int mTableId;
    private int mFantiOrJianti;

    /**
     * Runs on the main thread for messages sent to handler by StartThread or myThread. Code 4 goes
     * straight on, -1 does the upgrade and startup work, and 2 and 3 show a toast while leaving
     * the splash screen up. Returning false lets Handler also run its own handleMessage.
     */
    private Handler.Callback callback = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 4:
                    toMainActivity();
                    break;
                case -1:

                    DicApplication app = (DicApplication) getApplication();
                    app.initDbManager();

                    // Null only on the first -1 message, so both databases are copied out before
                    // the first upgrade attempt and not again when myThread reports back.
                    if (sqlUpgrade == null) {
                        FileUtil.UserInfoDBToSD(SplashActivity.this);//更新之前先备份
                        FileUtil.DictionaryDBToSD(SplashActivity.this);//更新之前先备份
                    }
                    // upgrade() runs here on the main thread and runs again in myThread whenever
                    // isNeedUpgrade() still reports work. The pref_updating flag set below makes
                    // showNewFeaturePic return early while that is in progress.
                    sqlUpgrade = new SQLUpgradeUtil(SplashActivity.this);
                    sqlUpgrade.upgrade();
                    if (sqlUpgrade.isNeedUpgrade()) {
                        showUpdateDialog("update", LoadingDialog.class);
                        new myThread().start();
                        pref.setPreferenceBooleanValue("pref_updating", true);
                    } else {
                        dismissDialog("update");
                        pref.setPreferenceBooleanValue("pref_updating", false);
                        app.updateRequest();
                        // Once no upgrade remains, the feature tour keeps appearing on each launch
                        // until its last-page click stores this flag; after that, launches go
                        // straight to MainActivity.
                        if (!pref.getPreferenceBooleanValue("first_enter_version2.0.0"))
                            showNewFeaturePic();
                        else
                            toMainActivity();
                    }

                    // Runs off the main thread on every -1 message, including the repeat posted
                    // after a background upgrade, so this work can run more than once per launch.
                    new ThreadWrap(new Runnable() {
                        @Override
                        public void run() {
                            DicApplication.searchDataManager.setMappingsInMyGroup(DMPUtil.getDBManager().getAllMappingsInMyGroup());
                            MemberShipManager.getInstance().updateUserInfo(null);

                            deleteUselessFile();

                            pref.setPreferenceIntValue("syncing_status", 0);

                            // An absolute RTC trigger time, not a period: the current time plus 7
                            // × 86,400,000 ms, which is 604,800,000 ms from now.
                            long intervalMillis = System.currentTimeMillis() + AlarmManager.INTERVAL_DAY * 7;
                            AlarmManager alarmMgr = (AlarmManager) getSystemService(ALARM_SERVICE);
                            Intent notificationIntent = new Intent("com.minetia.dictionary.reminder.notification");
                            notificationIntent.putExtra("alarm_after_7days", true);
                            // The action and request code 2 are the same on every launch, so with
                            // FLAG_UPDATE_CURRENT this PendingIntent matches the earlier one and
                            // set() replaces the pending alarm. The reminder therefore fires only
                            // after seven days with no new launch.
                            PendingIntent pi = PendingIntent.getBroadcast(SplashActivity.this, 2, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                            alarmMgr.set(AlarmManager.RTC_WAKEUP, intervalMillis, pi);
                        }

                        private void deleteUselessFile() {
                            // The flag is stored before anything is deleted, so the cleanup is
                            // attempted once per install even if some deletions fail. Only the
                            // directory's direct children are removed, then the directory itself.
                            if (!pref.getPreferenceBooleanValue("pref_first_enter_version6")) {
                                pref.setPreferenceBooleanValue("pref_first_enter_version6", true);
                                File file = new File(Constant.PATH_DATA_FILE);
                                File[] files = file.listFiles();
                                if (files != null) {
                                    for (File f : files) {
                                        boolean res = f.delete();
                                        Log.v("splashActivity", f.getAbsolutePath() + "   " + res);
                                    }
                                }
                                file.delete();
                            }
                        }
                    }).start();
                    // Runs on the main thread right after the background work is started, so it
                    // does not wait for that work to finish.
                    PurchaseUtil pu = new PurchaseUtil(DicApplication.context);
                    pu.setAllProductPrice(IDAO.getAllProductPriceID());

                    break;
                case 2:
                    Toast.makeText(SplashActivity.this, getString(R.string.decompression_failure), Toast.LENGTH_LONG).show();
                    break;
                case 3:
                    Toast.makeText(SplashActivity.this, getString(R.string.no_space), Toast.LENGTH_LONG).show();

                    break;
            }
            return false;
        }

    };


    /**
     * Builds the three-image tour. It is skipped while pref_updating is set, so it never overlaps
     * an upgrade in progress.
     */
    protected void showNewFeaturePic() {
        if (pref.getPreferenceBooleanValue("pref_updating"))
            return;
        View view1 = new ImageView(this);
        ((ImageView) view1).setBackgroundResource(R.drawable.new_feature_a);
        View view2 = new ImageView(this);
        ((ImageView) view2).setBackgroundResource(R.drawable.new_feature_b);
        View view3 = new ImageView(this);
        ((ImageView) view3).setBackgroundResource(R.drawable.new_feature_c);
        // Only the third page listens for clicks, so leaving the tour requires swiping to its end;
        // onClick then records that the tour was seen.
        view3.setOnClickListener(this);

        dotLayout = (LinearLayout) findViewById(R.id.llLayout);
        dotLayout.setVisibility(View.VISIBLE);
        dotView1 = findViewById(R.id.dot1);
        dotView2 = findViewById(R.id.dot2);
        dotView3 = findViewById(R.id.dot3);
        final ArrayList<ImageView> viewList = new ArrayList<ImageView>();

        viewList.add((ImageView) view1);
        viewList.add((ImageView) view2);
        viewList.add((ImageView) view3);

        ViewPager vpPager = (ViewPager) findViewById(R.id.viewpager);
        vpPager.setVisibility(View.VISIBLE);
        // The adapter reuses the same three ImageView instances. instantiateItem adds the view and
        // returns it as the page key, which is why isViewFromObject can compare by identity.
        vpPager.setAdapter(new PagerAdapter() {
            @Override
            public boolean isViewFromObject(View arg0, Object arg1) {
                return arg0 == arg1;
            }

            @Override
            public int getCount() {
                return viewList.size();
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                ((ViewPager) container).removeView(viewList.get(position));
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                ImageView iv = viewList.get(position);
                ((ViewPager) container).addView(iv);
                return iv;
            }
        });
        vpPager.setOnPageChangeListener(this);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // createTime is taken before any setup and startTime after the layout is set, so the two
        // mark different points of the launch.
        DicApplication.createTime=System.currentTimeMillis();
        // Called before super.onCreate and before any layout is inflated.
        LanguagePreferences.setLanguage(getApplicationContext(), "en","");
        super.onCreate(savedInstanceState);

        // When the activity is relaunched by bringing an existing task to the front, the splash
        // work is skipped: the intent is still parsed for a deep link and MainActivity opens at
        // once.
        if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            onNewIntent(getIntent());
            toMainActivity();
            return;
        }

        setContentView(R.layout.activity_splash);

        DicApplication.startTime=System.currentTimeMillis();
        handler = new Handler(callback);
        pref.setPreferenceBooleanValue("isBackGround", false);
        pref.setPreferenceBooleanValue("first_enter_version2.2.0_main", true);

        // The handler is passed in so this thread can post its result codes back to callback on
        // the main thread.
        startThread = new StartThread(getApplicationContext(), handler);
        startThread.start();

        // Called directly so a deep link in the launching intent is parsed before any message can
        // trigger toMainActivity.
        onNewIntent(getIntent());
        DicHttp.updateSettingInfo(null);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Reset first so a later plain launch intent does not reuse an earlier link's values.
        mIsOpenByAppIndex = false;

        String action = intent.getAction();
        String data = intent.getDataString();
        Log.e("aaaaaaaaaa", "data: " + data);
        if (Intent.ACTION_VIEW.equals(action) && data != null &&
                data.contains("/worddetail/")) {
            try {
                // For example, ".../worddetail/ni3/12/3/1" gives "ni3/12/3/1", which splits into
                // pinyin "ni3", word id 12, table id 3 and variant 1.
                String uri = data.split("/worddetail/")[1];
                if (uri != null && uri.trim().length() > 0) {
                    String[] split = uri.split("/");
                    // With fewer than four segments, the method returns and the flag stays false,
                    // so MainActivity opens normally.
                    if (split.length < 4) {
                        return;
                    }
                    mIsOpenByAppIndex = true;
                    mPinyin = split[0];
                    mWordId = Integer.parseInt(split[1].trim());
                    mTableId = Integer.parseInt(split[2].trim());
                    mFantiOrJianti = Integer.parseInt(split[3].trim());
                }
            } catch (Exception e) {
                Log.e("SplashActivity", "onNewIntent : " + e.toString());
                mIsOpenByAppIndex = false;
            }

        }
    }

    /**
     * App Indexing view action for this screen.
     */
    public Action getAction() {
        return Actions.newView("Chinese Dictionary", WEB_URL.toString());
    }

    @Override
    public void onStart() {
        super.onStart();

        try {
            // Any exception from the indexing call is discarded, so the lifecycle call always
            // completes. onStop ends the same action that this starts.
            FirebaseUserActions.getInstance().start(getAction());
        } catch (Exception e) {
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        try {
            FirebaseUserActions.getInstance().end(getAction());
        } catch (Exception e) {
        }
    }

    /**
     * Repeats the upgrade off the main thread. It posts -1 only when upgrade() returns true, which
     * sends control back into the -1 case of callback.
     */
    public class myThread extends Thread {
        @Override
        public void run() {
            if (sqlUpgrade.upgrade()) {
                Message message = handler.obtainMessage(-1);//更新任务完成
                handler.sendMessage(message);
            }
        }
    }

    /**
     * Walks tb_single_characters by id from 1 upward. For each row it copies the simplified
     * character's gif, then the gif of its traditional form when that form differs. It counts only
     * successful copies, deletes each source after it is copied, and stops at 500.
     */
    private void getGifFile() {
        File file3 = new File(Environment.getExternalStorageDirectory() + "/Download/Gif500");
        if (!file3.exists()) {
            file3.mkdir();
        }
        int counter = 0;
        int i = 1;
        while (counter < 500) {
            String sql = String.format("select * from %s where id = %d ", "tb_single_characters", i);
            SingleCharacters singleCharacters = DBManager.getInstance().getOne(sql, SingleCharacters.class);
            if (singleCharacters != null) {
                if (FileUtil.copyFile2(Environment.getExternalStorageDirectory() + "/Download/reGif2/" + singleCharacters.getSc() + ".gif", file3.getAbsolutePath() + "/" + singleCharacters.getSc() + ".gif")) {
                    counter++;
                    FileUtil.deleteFile(Environment.getExternalStorageDirectory() + "/Download/reGif2/" + singleCharacters.getSc() + ".gif");
                }
                // The traditional form is looked up as another row whose sc equals this row's tc,
                // and that row's file is copied under its own sc name.
                if (!singleCharacters.getSc().equals(singleCharacters.getTc())) {
                    String sql2 = String.format("select * from %s where sc = '%s' ", "tb_single_characters", singleCharacters.getTc());
                    SingleCharacters singleCharacters2 = DBManager.getInstance().getOne(sql2, SingleCharacters.class);
                    if (singleCharacters2 != null) {
                        if (FileUtil.copyFile2(Environment.getExternalStorageDirectory() + "/Download/reGif2/" + singleCharacters2.getSc() + ".gif", file3.getAbsolutePath() + "/" + singleCharacters2.getSc() + ".gif")) {
                            counter++;
                            FileUtil.deleteFile(Environment.getExternalStorageDirectory() + "/Download/reGif2/" + singleCharacters2.getSc() + ".gif");
                        }
                    }
                }
            }
            i++;
        }
    }

    /**
     * Same walk as getGifFile, but with different directories and file names that have no .gif
     * suffix.
     */
    private void getGifFile2() {
        File file4 = new File(Environment.getExternalStorageDirectory() + "/Gif500");
        if (!file4.exists()) {
            file4.mkdir();
        }
        int counter = 0;
        int i = 1;
        while (counter < 500) {
            String sql = String.format("select * from %s where id = %d ", "tb_single_characters", i);
            SingleCharacters singleCharacters = DBManager.getInstance().getOne(sql, SingleCharacters.class);
            if (singleCharacters != null) {
                if (FileUtil.copyFile2(Environment.getExternalStorageDirectory() + "/reGif2/" + singleCharacters.getSc(), file4.getAbsolutePath() + "/" + singleCharacters.getSc())) {
                    counter++;
                    FileUtil.deleteFile(Environment.getExternalStorageDirectory() + "/reGif2/" + singleCharacters.getSc());
                }
                if (!singleCharacters.getSc().equals(singleCharacters.getTc())) {
                    String sql2 = String.format("select * from %s where sc = '%s' ", "tb_single_characters", singleCharacters.getTc());
                    SingleCharacters singleCharacters2 = DBManager.getInstance().getOne(sql2, SingleCharacters.class);
                    if (singleCharacters2 != null) {
                        if (FileUtil.copyFile2(Environment.getExternalStorageDirectory() + "/reGif2/" + singleCharacters2.getSc(), file4.getAbsolutePath() + "/" + singleCharacters2.getSc())) {
                            counter++;
                            FileUtil.deleteFile(Environment.getExternalStorageDirectory() + "/reGif2/" + singleCharacters2.getSc());
                        }
                    }
                }
            }
            i++;
        }
    }

    @Override
    public void onPageScrolled(int i, float v, int i1) {

    }

    /**
     * Pages 0 and 1 turn the first or second dot red and the other grey. The last page hides the
     * dots because its image itself is the exit control.
     */
    @Override
    public void onPageSelected(int position) {
        if (position == 0) {
            dotLayout.setVisibility(View.VISIBLE);
            dotView1.setBackgroundResource(R.drawable.circle_red);
            dotView2.setBackgroundResource(R.drawable.circle_grey);
        } else if (position == 1) {
            dotLayout.setVisibility(View.VISIBLE);
            dotView1.setBackgroundResource(R.drawable.circle_grey);
            dotView2.setBackgroundResource(R.drawable.circle_red);
        } else {
            dotLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onPageScrollStateChanged(int i) {

    }

    @Override
    public void onClick(View v) {
        // Storing this flag stops the tour from being shown on later launches.
        pref.setPreferenceBooleanValue("first_enter_version2.0.0", true);
        toMainActivity();

    }

    @Override
    public void onBackPressed() {
        // Back is ignored on the splash screen
        return;
    }

    /**
     * Deep-link extras are added only when onNewIntent parsed a complete link. Otherwise
     * MainActivity receives just isOpenByAppIndex set to false.
     */
    private void toMainActivity() {
        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra("isOpenByAppIndex", mIsOpenByAppIndex);
        if (mIsOpenByAppIndex) {
            Bundle bundle = new Bundle();
            bundle.putString("pinyinFromAppIndex", mPinyin);
            bundle.putInt("wordIdFromAppIndex", mWordId);
            bundle.putInt("tableIdFromAppIndex", mTableId);
            bundle.putInt("fantiOrjiantiFromAppIndex", mFantiOrJianti);
            intent.putExtras(bundle);
        }
        startActivity(intent);
        // Disables the transition animation, and finish() removes the splash screen so Back from
        // MainActivity does not return to it.
        overridePendingTransition(0, 0);
        finish();
    }
}
