package com.minetia.common.platforms;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.minetia.dictionary.PreferencesWrapper;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the third-party platforms (GBTwitter, GBGooglePlus). The sign-in and share services
 * themselves belong to the platforms; this class keeps what the app holds locally: the context,
 * the platform token and user, and the friends fetched. Token and user are stored in the platform
 * preferences under keys made from the runtime class name, e.g. "GBTwitter_token", the same way
 * GBTwitter stores "GBTwitter_tokenSecret".
 */
public abstract class GBPlatform {

    public enum PLATFORM_TYPE {
        EN_TWITTER_PLATFORM,
        EN_GOOGLEPLUS_PLATFORM
    }

    protected Context context;

    private String token;
    private GBUserInfo userInfo;
    private final ArrayList<GBUserInfo> friendList = new ArrayList<GBUserInfo>();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public GBPlatform(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    /**
     * The token of the platform session, or null when not logged in to the platform.
     */
    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public GBUserInfo getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(GBUserInfo userInfo) {
        this.userInfo = userInfo;
    }

    protected void addFriendList(List<GBUserInfo> friends) {
        if (friends != null) {
            friendList.addAll(friends);
        }
    }

    private String getKey(String name) {
        return getClass().getSimpleName() + "_" + name;
    }

    /**
     * Writes the token and the user to the platform preferences; a null token or user removes
     * the stored one.
     */
    public void save() {
        PreferencesWrapper prefs = PreferencesWrapper.getInstanse(context.getApplicationContext());
        prefs.setPreferenceStringValue(getKey("token"), token);
        String strUser = null;
        if (userInfo != null) {
            JSONObject json = new JSONObject();
            try {
                json.putOpt("userId", userInfo.getUserId());
                json.putOpt("userName", userInfo.getUserName());
                json.putOpt("nickName", userInfo.getNickName());
                json.putOpt("email", userInfo.getEmail());
                json.putOpt("avatarURL", userInfo.getAvatarURL());
                if (userInfo.getEnPlatFormType() != null) {
                    json.put("platformType", userInfo.getEnPlatFormType().name());
                }
                strUser = json.toString();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        prefs.setPreferenceStringValue(getKey("userInfo"), strUser);
    }

    /**
     * Loads the token and the user written by save().
     */
    public void read() {
        PreferencesWrapper prefs = PreferencesWrapper.getInstanse(context.getApplicationContext());
        String strToken = prefs.getPreferenceStringValue(getKey("token"));
        token = TextUtils.isEmpty(strToken) ? null : strToken;
        userInfo = null;
        String strUser = prefs.getPreferenceStringValue(getKey("userInfo"));
        if (!TextUtils.isEmpty(strUser)) {
            try {
                JSONObject json = new JSONObject(strUser);
                GBUserInfo user = new GBUserInfo();
                user.setUserId(json.optString("userId", null));
                user.setUserName(json.optString("userName", null));
                user.setNickName(json.optString("nickName", null));
                user.setEmail(json.optString("email", null));
                user.setAvatarURL(json.optString("avatarURL", null));
                if (json.has("platformType")) {
                    user.setEnPlatFormType(PLATFORM_TYPE.valueOf(json.getString("platformType")));
                }
                userInfo = user;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The platform's app key, secret and redirect URL are app settings: string resources named
     * after the class, e.g. "GBTwitter_appKey", "GBTwitter_appSecret", "GBTwitter_redirectURL".
     * Null when the app has none.
     */
    private String getSetting(String name) {
        int resId = context.getResources().getIdentifier(getKey(name), "string", context.getPackageName());
        if (resId == 0) {
            return null;
        }
        return context.getResources().getString(resId);
    }

    public String getStrAppKey() {
        return getSetting("appKey");
    }

    public String getStrAppSecret() {
        return getSetting("appSecret");
    }

    public String getStrRedirectURL() {
        return getSetting("redirectURL");
    }

    public boolean isNetworkAvailable() {
        ConnectivityManager cm = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * Forgets the platform session here: token, user and friends are cleared and the stored
     * values removed. The handler, if any, is told success.
     */
    public void logout(GBUserActionHandler handler) {
        setToken(null);
        setUserInfo(null);
        friendList.clear();
        save();
        listenOnSuccessMainThread(handler, null);
    }

    protected void listenOnSuccessMainThread(final GBUserActionHandler handler, final Object data) {
        if (handler == null) {
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                handler.onSuccess(data);
            }
        });
    }

    protected void listenOnErrorMainThread(final GBUserActionHandler handler, final String errorKey) {
        if (handler == null) {
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                handler.onError(errorKey);
            }
        });
    }

    protected void listenOnTimeOutMainThread(final GBUserActionHandler handler) {
        if (handler == null) {
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                handler.onTimeout();
            }
        });
    }

    /** Page of the platform, to tell whether it can be reached. */
    protected abstract String networkCheckURL();

    public abstract PLATFORM_TYPE getPlatformType();

    public abstract void IsLogin(GBUserActionHandler handler);

    public abstract void login(GBUserActionHandler handler);

    public abstract void regist(GBUserActionHandler handler);

    public abstract void requestFriendList(GBUserActionHandler handler);

    public abstract void requestFollowedList(GBUserActionHandler handler);

    public abstract void requestFollowsList(GBUserActionHandler handler);

    public abstract void onActivityResult(int requestCode, int resultCode, Intent data);

    public abstract String getAccessToken();

    public abstract void postPhoto(Bitmap bitmap, String content, GBUserActionHandler handler);

    public abstract List<GBUserInfo> getFollowedList();

    public abstract List<GBUserInfo> getFollowsList();

    public abstract String getFriendAvaterUrlByThirdId(String thirdId);

    public abstract String getThirtyId(GBUserActionHandler handler);

    public abstract boolean sendEmailToFriends(ArrayList<String> friendList, String title, String content, GBUserActionHandler handler);

    protected abstract void logs(String msg);
}
