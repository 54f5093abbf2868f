/*
 * Shows the download list screen once storage permission is granted. When permission is denied it
 * shows a no-access panel linking to the app settings instead. Otherwise work() builds the list
 * (GIF item first, then bought stories, then any item passed in the launching intent), attaches it
 * to the ListView adapter and registers a receiver for download broadcasts. If the GIF item's
 * total size is still 0, a background thread reads its Content-Length and refreshes the list on
 * the UI thread. The receiver updates item progress and shows dialogs on failures, including a
 * retry that restarts DownloadServiceNew. The receiver is unregistered in onDestroy.
 */
package com.minetia.dictionary.activity.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ListView;

import com.minetia.core.util.ActivityUtil;
import com.minetia.dictionary.DicApplication;
import com.minetia.dictionary.activity.adapter.DownloadAdapter;
import com.minetia.dictionary.model.DownloadBean;
import com.minetia.dictionary.model.table.Story;
import com.minetia.dictionary.service.DownloadServiceNew;
import com.minetia.dictionary.util.DMPUtil;
import com.minetia.dictionary.util.ThreadUtil;
import com.minetia.dictionary.util.permission.PermissionHelper;
import com.minetia.wcc.dictionary.R;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class DownloadActivity extends BaseActivity {

    public int DOWNLOAD_SOUND = 0;
    public int DOWNLOAD_SENTENCE = 1;
    public int DOWNLOAD_GIF = 2;
    private DownloadAdapter adapter;
    private ListView listview;
    private ArrayList<DownloadBean> downloadList = new ArrayList<>();
    private ConnectivityManager manager;
    private boolean allowMobileData;
    private UIReceiver uiReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_down);

        // work() runs only when permission is granted, so on denial adapter and uiReceiver stay
        // null; onResume and onDestroy check for this.
        PermissionHelper.requestStorage(this, new PermissionHelper.PermissionHelperResult() {
            @Override
            public void onResult(boolean isPermit) {
                if (isPermit) {
                    work();
                } else {
                    findViewById(R.id.rlNoAccess).setVisibility(View.VISIBLE);
                    findViewById(R.id.tvEnableAccess).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            ActivityUtil.toAppDetailSetting(DownloadActivity.this);
                        }
                    });
                }
            }
        });
    }


    private void work(){
        initData();
        adapter = new DownloadAdapter(downloadList, this);
        listview = (ListView) findViewById(R.id.downloadlistview);
        listview.setAdapter(adapter);
        uiReceiver = new UIReceiver();
        // The receiver registered here is unregistered in onDestroy, and only when it was created.
        IntentFilter filter = addReceiverAction(new IntentFilter());
        registerReceiver(uiReceiver, filter);

        // A total size of 0 means the length has not been read yet. If the server sends no length,
        // getContentLength returns -1, which is stored; since -1 is not 0, the lookup is not
        // repeated on a later call.
        if (DicApplication.getGifBean().getTotalSize() == 0) {
            ThreadUtil.run(new Runnable() {
                @Override
                public void run() {
                    try {
                        HttpURLConnection connection = (HttpURLConnection) new URL(DicApplication.getGifBean().getUrl()).openConnection();
                        // getContentLength opens the connection itself and reads only the response
                        // header, so no body is downloaded before disconnect.
                        long totalSize = connection.getContentLength();
                        connection.disconnect();
                        DicApplication.getGifBean().setTotalSize(totalSize);
                        // notifyDataSetChanged must run on the UI thread, and this code is on the
                        // ThreadUtil worker.
                        DownloadActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                adapter.notifyDataSetChanged();
                            }
                        });
                    } catch (MalformedURLException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Rebuilds downloadList in place, so the adapter keeps the same list object. The GIF bean is
     * always at index 0. Example: the intent carries bean "A" and story "A" is bought with a
     * non-zero preference. The story adds its bean from the database, curStoryName is cleared, and
     * the intent bean is not added a second time.
     */
    public void initData() {
        downloadList.clear();
        downloadList.add(DicApplication.getGifBean());
        String curStoryName = "";
        DownloadBean downItem = (DownloadBean) getIntent().getSerializableExtra("key_download_bean");
        if (downItem != null) curStoryName = downItem.getName();

        List<Story> list = DMPUtil.getDBManager().getAllStory();


        for (Story story : list) {
            // add story
            if (story.isHaveBuy() && pref.getPreferenceIntValue(story.getName()) != 0) {
                DownloadBean bean = DMPUtil.getDBManager().storyToDownloadBean(story);
                // storyToDownloadBean may return null; such stories are skipped.
                if (bean != null) {
                    downloadList.add(bean);
                }
                if (story.getName().equals(curStoryName)) {
                    curStoryName = "";
                }
            }
        }

        // A non-empty name here means the intent bean matched no listed story. With no intent bean
        // the name stays "" and nothing is added.
        if (!curStoryName.equals("")) {
            downloadList.add(downItem);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A null adapter means work() never ran because permission was denied, so there is no list
        // to refresh.
        if (adapter != null){
            if (pref.getPreferenceBooleanValue("pref_refresh_downloadlist")){
                // The flag is reset before the reload, so a single request reloads the list only
                // once.
                pref.setPreferenceBooleanValue("pref_refresh_downloadlist", false);
                initData();
            }
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Only some of these actions have a branch in UIReceiver. The others (refresh.ui, complete and
     * the download.complete ones) still reach the final notifyDataSetChanged there.
     */
    protected IntentFilter addReceiverAction(IntentFilter filter) {
        filter.addAction("com.minetia.dictionary.intent.refresh.ui");
        filter.addAction("com.minetia.dictionary.intent.progress");
        filter.addAction("com.minetia.dictionary.intent.failure");
        filter.addAction("com.minetia.dictionary.intent.complete");
        filter.addAction("com.minetia.dictionary.intent.download.complete.gif");
        filter.addAction("com.minetia.dictionary.intent.download.complete.sentence");
        filter.addAction("com.minetia.dictionary.intent.download.complete.sounds");
        filter.addAction("com.minetia.dictionary.intent.timeout");
        filter.addAction("com.minetia.dictionary.intent.connect.internet.wrong");
        filter.addAction("com.minetia.dictionary.intent.outofstorage");
        return filter;
    }



    /**
     * Gets the connectivity service, stores it in the manager field and checks that the active
     * network is connected with a type name equal to "WIFI", ignoring case. The elapsed time is
     * logged only on the false path.
     */
    public boolean isConnectedWIFI() {
        long start = System.currentTimeMillis();
        manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        if (info != null && info.isConnected()
                && info.getTypeName().equalsIgnoreCase("WIFI")) {
            return true;

        } else {
            Log.v("downloadSpendTime", "" + (System.currentTimeMillis() - start));
            return false;
        }
    }

    /**
     * A null item is ignored. When called before work() the item is still added, but no refresh
     * happens because the adapter does not exist yet.
     */
    public void addDownloadItem(DownloadBean item) {
        if (item != null && downloadList != null) {
            downloadList.add(item);
            if (adapter != null) adapter.notifyDataSetChanged();
        }
    }

    /**
     * Returns the same list the adapter shows, so changes by callers appear after the next
     * refresh.
     */
    public ArrayList<DownloadBean> getDownloadList() {
        return downloadList;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        downloadList.clear();
        if (uiReceiver != null){
            unregisterReceiver(uiReceiver);
        }
    }


    /**
     * Needs work() to have run, since the adapter is created there.
     */
    public void fresh() {
        adapter.notifyDataSetChanged();
    }


    private class UIReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Looks for the item whose key equals the "download_item" extra and stores size and
            // progress, both defaulting to 0. It returns early, so the final notifyDataSetChanged
            // is skipped and notifyProgress updates the item alone.
            if (intent.getAction().equals("com.minetia.dictionary.intent.progress")) {
                int filesize = intent.getIntExtra("filesize", 0);
                int progress = intent.getIntExtra("progress", 0);
                String filename = intent.getStringExtra("download_item");
                for (DownloadBean item : downloadList) {
                    if (filename.equals(item.getKey())) {
                        item.setTotalSize(filesize);
                        item.setCurrentSize(progress);
                        item.notifyProgress();
                        break;
                    }
                }
                return;
            } else if (intent.getAction().equals("com.minetia.dictionary.intent.failure")) {

                // key is final so the Handler below can use it when the dialog answers.
                final String key = intent.getStringExtra("download_item");
                Handler mHandler = new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        // A message with what == 1 starts the service again with the bean whose
                        // key matches. If no bean matches, the service is started without the
                        // "key_download_bean" extra.
                        if (msg.what == 1) {
                            Intent intent = new Intent(DownloadActivity.this, DownloadServiceNew.class);
                            for (DownloadBean item : downloadList) {
                                if (item.getKey().equals(key)) {
                                    intent.putExtra("key_download_bean", item);
                                    break;
                                }
                            }
                            startService(intent);
                        }
                    }

                };

                String title = lanPref.getPreferenceStringValue("app_download_txt_connectionproblem");
                // msg and lag hold the "later" and "retry" button labels, not a message body.
                String msg = lanPref.getPreferenceStringValue("app_btn_later");
                String lag = lanPref.getPreferenceStringValue("app_btn_retry");
                String text;
                // The "downloadingNewGif" key picks a different explanation text than the story
                // downloads.
                if (key.equals("downloadingNewGif")) {
                    text = lanPref.getPreferenceStringValue("app_download_txt_infoconnectionproblem1");
                } else {
                    text = lanPref.getPreferenceStringValue("app_download_txt_infoconnectionproblem3");
                }
                showTwoBtnsDialog("downloadFailDialog", title, text, msg, lag, mHandler);
            } else if (intent.getAction().equals("com.minetia.dictionary.intent.timeout")) {
                showMemberShipTipDialog(localStr("app_txt_networktimeout"), localStr("app_download_txt_connectionproblem"), localStr("app_btn_ok"));
            } else if (intent.getAction().equals("com.minetia.dictionary.intent.connect.internet.wrong")) {
                showMemberShipTipDialog(localStr("app_txt_networkinterrupted"), localStr("app_download_txt_connectionproblem"), localStr("app_btn_ok"));
            } else if (intent.getAction().equals("com.minetia.dictionary.intent.outofstorage")) {
                showMemberShipTipDialog(localStr("app_txt_nomemory"), localStr("app_download_txt_connectionproblem"), localStr("app_btn_ok"));
            }
            // Reached by every action except progress, including the ones with no branch above.
            if (adapter != null) adapter.notifyDataSetChanged();
        }
    }
}
