/*
 * Downloads and unzips data archives, with each archive's state stored as an int preference under
 * its key. The states are 1 downloading, 2 done, 3 downloaded but not unzipped, and -2 failed or
 * interrupted. onStartCommand filters repeat and finished requests, broadcasts a zero-progress
 * update and runs a DLTask on its own thread. DLTask downloads through HttpRequest, broadcasts
 * progress, unzips and updates the state. Each task removes its key from downloadList, and the
 * service stops once the list is empty.
 */
package com.minetia.dictionary.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.minetia.core.http.HttpListener;
import com.minetia.core.http.HttpRequest;
import com.minetia.core.http.IResponseBean;
import com.minetia.core.http.RequestBean;
import com.minetia.dictionary.Constant;
import com.minetia.dictionary.DicApplication;
import com.minetia.dictionary.PreferencesWrapper;
import com.minetia.dictionary.model.DownloadBean;
import com.minetia.dictionary.util.FileUtil;
import com.minetia.dictionary.util.ThreadWrap;

import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 下载服务
 */
public class DownloadServiceNew extends Service {

    /**
     * Keys of downloads started by this service instance; when the list becomes empty, the service
     * stops.
     */
    private ArrayList<String> downloadList = new ArrayList<>();
    /**
     * The newest task for each key, so a repeat start can cancel the earlier request.
     */
    private HashMap<String, DLTask> mTasks = new HashMap<>();

    @Override
    public IBinder onBind(Intent arg0) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // 获取更新文件相关信息
        if (intent == null || intent.getExtras() == null) {

            return super.onStartCommand(intent, flags, startId);
        }

        final DownloadBean downloadBean = (DownloadBean) intent.getSerializableExtra("key_download_bean");
        if (downloadBean == null) {// 下载内容不能为空
            return super.onStartCommand(intent, flags, startId);
        }

        PreferencesWrapper prefManager = PreferencesWrapper.getInstanse(getApplicationContext());
        // 记录正在下载的文件名称
        if (downloadList.contains(downloadBean.getKey())) {
            if (prefManager.getPreferenceIntValue(downloadBean.getKey()) == 1) {
                return super.onStartCommand(intent, flags, startId);
            }// 防止同一个下载重复调用多次
        } else {
            downloadList.add(downloadBean.getKey());
        }
        int stutas = prefManager.getPreferenceIntValue(downloadBean.getKey());
        if (stutas == 2) {// 已完成
            return super.onStartCommand(intent, flags, startId);
        }

        // State 3 is kept, so DLTask's run skips the download and only unzips again.
        if (stutas != 3) {// 非解压失败状态时标记为下载中
            prefManager.setPreferenceIntValue(downloadBean.getKey(), 1);
        }

        DicApplication.sendBroadCast(new Intent("com.minetia.dictionary.intent.refresh.ui"));

        // 更新进度条
        Intent intentProgress = new Intent(
                "com.minetia.dictionary.intent.progress");
        intentProgress.putExtra("download_item",
                downloadBean.getKey());
        intentProgress.putExtra("filesize", 100);
        intentProgress
                .putExtra("progress", 0);
        sendBroadcast(intentProgress);

        // The previous request for this key is cancelled before the new task replaces it in
        // mTasks.
        DLTask oldTask = mTasks.get(downloadBean.getKey());
        if (oldTask != null) {
            oldTask.stop();
        }
        DLTask task = new DLTask(downloadBean, prefManager);
        mTasks.put(downloadBean.getKey(), task);

        ThreadWrap thread = new ThreadWrap(task);
        thread.start();

        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {

        PreferencesWrapper prefManager = PreferencesWrapper.getInstanse(getApplicationContext());
        // Any download still in state 1 is marked -2 so it is not left showing as downloading.
        if (downloadList.size() != 0) {
            for (String tag : downloadList) {
                if (prefManager.getPreferenceIntValue(tag) == 1) {
                    prefManager.setPreferenceIntValue(tag, -2);
                }
            }
        }

        super.onDestroy();
    }

    /**
     * 获取自动选择的下载地址
     */
    public String getDownloadURL() {
        PreferencesWrapper prefInstance = PreferencesWrapper.getInstanse(DicApplication.getContext().getApplicationContext());
        return prefInstance.getDownloadURLAuto();
    }

    protected boolean isNetworkAvailable() {
        HttpURLConnection con = null;
        try {
            con = (HttpURLConnection) new URL("https://www.baidu.com").openConnection();
            int code = con.getResponseCode();
            // Integer division checks for 2xx: 204 / 100 == 2 counts, while 301 gives 3. Any
            // exception counts as unavailable.
            return code / 100 == 2;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } catch (Throwable e) {
            return false;
        } finally {
            if (con != null) {
                con.disconnect();
            }
        }
    }

    private class DLTask implements Runnable {

        private PreferencesWrapper pref;
        private DownloadBean downloadBean;
        private RequestBean requestBean;
        private boolean isStoped = false;

        public DLTask(DownloadBean downloadBean, PreferencesWrapper pref) {
            this.downloadBean = downloadBean;
            this.pref = pref;
        }

        /**
         * Cancels through requestBean, which is only assigned once run has built the request.
         */
        public void stop() {
            HttpRequest.getInstance().cancel(requestBean);
        }

        @Override
        public void run() {
            final String key = downloadBean.getKey();
            String storePath = downloadBean.getStorePath();
            String url = downloadBean.getUrl();
            // State 3 means the archive is already on disk, so only the unzip is repeated, with
            // progress shown at 100.
            if (pref.getPreferenceIntValue(downloadBean.getKey()) == 3) {
                // 已下载但解压失败，直接重新解压
                pref.setPreferenceIntValue(downloadBean.getKey(), 1);
                // 更新进度条
                Intent intentProgress = new Intent(
                        "com.minetia.dictionary.intent.progress");
                intentProgress.putExtra(
                        "download_item", key);
                intentProgress
                        .putExtra("filesize",
                                100);
                intentProgress.putExtra(
                        "progress", 100);
                sendBroadcast(intentProgress);
                unzip();
                downloadList.remove(downloadBean.getKey());
                if (downloadList.size() == 0) {
                    stopSelf();
                }
                return;
            }
            pref.setPreferenceIntValue(downloadBean.getKey(), 1);
            RequestBean.DownloadBuilder downloadBuilder = new RequestBean.DownloadBuilder();
            downloadBuilder.setUrl(url).setDesFilePath(storePath);

            String tag = "";
            try {
                // The URL-encoded URL is a second preference key: -1 after a successful download
                // and 0 on FileInvalidException. It stays empty if encoding throws.
                tag = URLEncoder.encode(url, "utf-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            // Only this one archive URL gets an MD5 value to check against.
            if (url.contains("/dictionaryMobile/file/download!rediects3.action?fileName=new_gif_android1703.zip")) {
                downloadBuilder.setMD5Code(Constant.MD5_NEW_GIF_ALL);
            }

            HttpRequest.HttpRequestListener progressListener = new HttpRequest.HttpRequestListener() {
                @Override
                public void onProgress(double progress) {
                    // 更新进度条
                    Intent intentProgress = new Intent(
                            "com.minetia.dictionary.intent.progress");
                    intentProgress.putExtra(
                            "download_item", key);
                    intentProgress.putExtra(
                            "filesize", 100);
                    // Progress is truncated to an int percentage out of the fixed 100 "filesize".
                    intentProgress.putExtra(
                            "progress", (int) progress);
                    sendBroadcast(intentProgress);
                }
            };
            // Assigned before request so that stop can cancel this request.
            requestBean = downloadBuilder.build();
            final String finalTag = tag;
            HttpRequest.getInstance().request(requestBean, new HttpListener<IResponseBean>() {
                @Override
                public void onDoBeforeRequest(RequestBean requestBean) {

                }

                @Override
                public void onSuccess(RequestBean requestBean, IResponseBean respond) {
                    pref.setPreferenceIntValue(finalTag, -1);
                    // State 3 is saved before unzipping, so if the unzip does not finish, the next
                    // start unzips again instead of downloading again.
                    pref.setPreferenceIntValue(key, 3);

                    unzip();

                    downloadList.remove(downloadBean.getKey());
                    if (downloadList.size() == 0) {
                        stopSelf();
                    }
                }

                @Override
                public void onError(RequestBean requestBean, IResponseBean errorBean) {

                }

                @Override
                public void onConnectError(RequestBean requestBean, int statusCode) {

                }

                @Override
                public void onTimeOut(RequestBean requestBean, Exception exception) {

                }

                @Override
                public void onException(RequestBean requestBean, Exception exception) {
                    // The file-invalid case marks the URL key 0, and a socket timeout sends its
                    // own timeout broadcast. Every exception then sets state -2 and ends the task
                    // like a completion.
                    if (exception instanceof HttpRequest.FileInvalidException) {
                        pref.setPreferenceIntValue(finalTag, 0);
                    } else if (exception instanceof SocketTimeoutException) {
                        Intent intentTime = new Intent("com.minetia.dictionary.intent.timeout");
                        intentTime.putExtra("download_item", key);

                        sendBroadcast(intentTime);
                    }
                    pref.setPreferenceIntValue(downloadBean.getKey(), -2);

                    DicApplication.sendBroadCast(new Intent("com.minetia.dictionary.intent.refresh.ui"));

                    downloadList.remove(downloadBean.getKey());
                    if (downloadList.size() == 0) {
                        stopSelf();
                    }
                }
            }, progressListener);

        }

        /**
         * On success: state 2, a completion broadcast and deletion of the archive. On failure: the
         * partial folder is deleted and the state is set to 3, while the archive is kept for a
         * later unzip-only retry.
         */
        private void unzip() {
            // 解压到制定文件
            if (FileUtil.unZip(
                    downloadBean.getStorePath(),
                    downloadBean.getUnzipPath())) {
                // 解压成功
                pref.setPreferenceIntValue(
                        downloadBean.getKey(),
                        2);

                // 更新UI进度
                Intent intent = new Intent(
                        "com.minetia.dictionary.intent.complete");
                intent.putExtra(
                        "download_item",
                        downloadBean.getKey());
                DicApplication.sendBroadCast(intent);

                // 删除下载文件
                FileUtil.deleteFile(downloadBean.getStorePath());
            } else {
                // 解压失败
                // 删除解压目录
                FileUtil.deleteFolder(downloadBean.getUnzipPath());
                // 更新按钮UI
                pref.setPreferenceIntValue(
                        downloadBean.getKey(),
                        3);
                DicApplication.sendBroadCast(new Intent(
                        "com.minetia.dictionary.intent.refresh.ui"));
            }
        }
    }
}
