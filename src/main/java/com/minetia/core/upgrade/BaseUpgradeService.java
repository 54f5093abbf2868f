package com.minetia.core.upgrade;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.minetia.core.http.HttpUtil;
import com.minetia.core.util.LanguagePreferences;
import com.minetia.core.util.VersionUtil;
import com.minetia.dictionary.PreferencesWrapper;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;

/**
 * Asks the app's servers, on a background thread, for (1) the app configuration, (2) the
 * translated messages newer than the last ones fetched and (3) whether to tell the user about an
 * update, then opens the subclass's dialog or stops.
 * <p>
 * Each is a POST of the JSON {"appId", "platform": "android", "packageName", "versionName",
 * "versionCode", "lang"} (the messages request adds "lastTime"), answered with JSON:
 * <ul>
 * <li>getAppConfigURL: an object whose string members are stored as preferences of the same
 * name, e.g. {"url": "...", "urlcn": "...", "imageresource_url": "..."};</li>
 * <li>getI18NURL: {"lastTime": ms, "messages": {"key": "text", ...}}, stored in the language
 * preferences under key + getLanguageFlag();</li>
 * <li>getUpgradeURL: {"type": 0 forced | 1 optional | other notice, "message": "...",
 * "newPackageName": "..."}; an empty or missing message means there is nothing to show.</li>
 * </ul>
 */
public abstract class BaseUpgradeService extends Service {
    private static final String TAG = "BaseUpgradeService";
    private static final String KEY_I18N_LAST_TIME = "BaseUpgradeServicei18nLastTime";
    /**
     * Seconds.
     */
    private static final int TIME_OUT = 15;

    private boolean mChecking;

    protected abstract String getAppConfigURL();

    protected abstract String getUpgradeURL();

    protected abstract String getI18NURL();

    /**
     * The activity showDialog opens.
     */
    protected abstract Class<?> getDialogClass();

    protected abstract String getAppId();

    protected abstract String getDeviceLang();

    protected abstract String getLanguageFlag();

    /**
     * Time of the messages built into the app; only newer ones are asked for.
     */
    protected abstract long getUpdateStringLastTime();

    /**
     * Shows the update dialog (extras type, message, newPackageName) and stops the service.
     */
    public abstract void showDialog(int type, String message, String newPackageName);

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (!mChecking) {
            mChecking = true;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    check();
                }
            }, TAG).start();
        }
        return START_NOT_STICKY;
    }

    private void check() {
        PreferencesWrapper pref = PreferencesWrapper.getInstanse(getApplicationContext());
        try {
            JSONObject config = post(getAppConfigURL(), request());
            if (config != null) {
                for (Iterator<String> keys = config.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    Object value = config.get(key);
                    if (value instanceof String) {
                        pref.setPreferenceStringValue(key, (String) value);
                    }
                }
            }
        } catch (Exception e) {
            Log.w(TAG, "app config: " + e);
        }
        try {
            long lastTime = Math.max(getUpdateStringLastTime(), pref.getPreferenceLongValue(KEY_I18N_LAST_TIME));
            JSONObject i18n = post(getI18NURL(), request().put("lastTime", lastTime));
            JSONObject messages = i18n == null ? null : i18n.optJSONObject("messages");
            if (messages != null) {
                LanguagePreferences lanPref = LanguagePreferences.getInstanse(getApplicationContext());
                for (Iterator<String> keys = messages.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    lanPref.setPreferenceStringValue(key + getLanguageFlag(), messages.getString(key));
                }
                pref.setPreferenceLongValue(KEY_I18N_LAST_TIME, i18n.optLong("lastTime", lastTime));
            }
        } catch (Exception e) {
            Log.w(TAG, "messages: " + e);
        }
        JSONObject inform = null;
        try {
            inform = post(getUpgradeURL(), request());
        } catch (Exception e) {
            Log.w(TAG, "upgrade: " + e);
        }
        final int type = inform == null ? 0 : inform.optInt("type", 0);
        final String message = inform == null ? null : inform.optString("message", null);
        final String newPackageName = inform == null ? null : inform.optString("newPackageName", null);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                mChecking = false;
                if (TextUtils.isEmpty(message)) {
                    stopSelf();
                } else {
                    showDialog(type, message, newPackageName);
                }
            }
        });
    }

    private JSONObject request() throws JSONException {
        JSONObject request = new JSONObject();
        request.put("appId", getAppId());
        request.put("platform", "android");
        request.put("packageName", getPackageName());
        request.put("versionName", VersionUtil.getVersionName(this));
        request.put("versionCode", VersionUtil.getVersionCode(this));
        request.put("lang", getDeviceLang());
        return request;
    }

    /**
     * The answer as JSON, or null when the server could not be reached or did not answer 2xx.
     */
    private JSONObject post(String url, JSONObject request) throws JSONException {
        HashMap<String, Object> params = new HashMap<>();
        params.put("KEY_REQUEST_CONTENT_URL", url);
        params.put("KEY_REQUEST_TIME_OUT", TIME_OUT);
        params.put("KEY_REQUEST_CONTENT_TYPE", "application/json");
        params.put("KEY_REQUEST_DATA", request.toString());
        HttpUtil httpUtil = new HttpUtil();
        if (httpUtil.httpPost(params) != 0) {
            return null;
        }
        return new JSONObject(httpUtil.getResponseStr());
    }
}
