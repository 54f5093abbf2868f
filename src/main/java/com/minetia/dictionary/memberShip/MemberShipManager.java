package com.minetia.dictionary.memberShip;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.minetia.common.membership_v2.GBMemberShip_V2;
import com.minetia.common.platforms.GBGooglePlus;
import com.minetia.common.platforms.GBPlatform;
import com.minetia.common.platforms.GBTwitter;
import com.minetia.common.platforms.GBUserActionHandler;
import com.minetia.common.platforms.GBUserInfo;
import com.minetia.common.platforms.errorkey.PlatformErrorKeys;
import com.minetia.core.http.HttpListener;
import com.minetia.core.http.HttpRequest;
import com.minetia.core.http.RequestBean;
import com.minetia.core.http.StringResponseBean;
import com.minetia.dictionary.Constant;
import com.minetia.dictionary.DicApplication;
import com.minetia.dictionary.PreferencesWrapper;
import com.minetia.dictionary.activity.activity.BaseActivity;
import com.minetia.dictionary.activity.activity.LoginActivity;
import com.minetia.dictionary.db.DataManageFactory;
import com.minetia.dictionary.db.IDataManage;
import com.minetia.dictionary.model.table.ProductUserinfoTb;
import com.minetia.dictionary.util.ThreadUtil;
import com.minetia.wcc.dictionary.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The member's account, coins and owned products.
 * <p>
 * Locally the account (token and user) is kept in the app preferences, and the owned products and
 * the coin balance in user_info.user_product (the coins are the row
 * "com.minetia.wccdictionary.coins", its amount the balance). A member is logged in while a token
 * is stored.
 * <p>
 * The membership server is reached with JSON POSTs. Every request body carries "appId"
 * (Constant.APP_ID) and, once logged in, "token". Every answer carries "code": "0" for success,
 * otherwise the error code that the screens show (errorCodeDo), e.g. GB0105101 wrong email or
 * password, GB0105121 email already registered, GB0103201 bad email format. Account paths are on
 * Constant.MEMBERSHIP_URL, product and coin paths on Constant.MEMBERSHIP_BILLING_URL:
 * <pre>
 * POST /member/login.json        {appId, email, password}
 *                                -> {code, token, user:{userId, userName, nickName, email}}
 * POST /member/register.json     {appId, userName, nickName, email, password}   (nickName may be null)
 *                                -> {code, token, user:{userId, userName, nickName, email}}  (logged in)
 * POST /member/forgetPsw.json    {appId, email}                     -> {code}   (mails a reset link)
 * POST /member/logout.json       {appId, token}                     -> {code}   (token no longer valid)
 * POST /member/info.json         {appId, token}                     -> {code, user:{userId, userName, nickName, email}}
 * POST /member/product/sync.json {appId, token}
 *                                -> {code, products:[{productId, amount}]}
 *                                   productId is the Android price id (tb_product.price_android); the coins are
 *                                   productId "com.minetia.wccdictionary.coins" with amount = balance, listed
 *                                   once the member has a coin account
 * POST /member/product/backup.json {appId, token, products:[{productId, amount}]}   -> {code}
 *                                   owned products not yet on the server are added to the member
 * POST /member/product/post.json {appId, token, productId, price, currency, orderId, sku, purchaseToken}
 *                                -> {code}   a store purchase, recorded without a receipt check
 * POST /member/coins/add.json    {appId, token, amount, note}       -> {code, balance}
 *                                   note: Register, Review, Email, Homework, Share, Study, Recharge
 * POST /member/coins/consume.json {appId, token, productId, amount} -> {code, balance}
 *                                   spends amount coins on productId, which the member then owns; a balance
 *                                   below amount is refused with an error code
 * </pre>
 * Callbacks run on the main thread. A request that does not reach the server, or whose server
 * does not answer 2xx, reports timeOut(); an answer with an error code reports fail(code); an
 * unreadable answer reports fail("GB2411055").
 * <p>
 * Third-party platforms (Twitter, Google+) are the platforms' own services: they are reached
 * through GBTwitter and GBGooglePlus, bound to the screen that shares. The app has no Facebook
 * platform, so Facebook checks and shares report PlatformErrorKeys.CODE_DEVICE_NOT_SUPPORT.
 */
public class MemberShipManager {

    /**
     * Outcome of one membership call; exactly one method runs, on the main thread. fail carries a
     * String error code.
     */
    public interface memberShipCallBack {
        void success(Object data);

        void fail(Object data);

        void cancel();

        void timeOut();
    }

    private static final String PATH_LOGIN = "/member/login.json";
    private static final String PATH_REGISTER = "/member/register.json";
    private static final String PATH_FORGET_PSW = "/member/forgetPsw.json";
    private static final String PATH_LOGOUT = "/member/logout.json";
    private static final String PATH_INFO = "/member/info.json";
    private static final String PATH_PRODUCT_SYNC = "/member/product/sync.json";
    private static final String PATH_PRODUCT_BACKUP = "/member/product/backup.json";
    private static final String PATH_PRODUCT_POST = "/member/product/post.json";
    private static final String PATH_COINS_ADD = "/member/coins/add.json";
    private static final String PATH_COINS_CONSUME = "/member/coins/consume.json";

    private static final int TIME_OUT = 30;

    private static final String CODE_SUCCESS = "0";
    /** An answer that could not be read; the screens show their general failure for it. */
    private static final String CODE_FAILED = "GB2411055";
    /** A call that needs a login was made without one. */
    private static final String CODE_NEED_LOGIN = "need_login";

    private static final String KEY_TOKEN = "MemberShip_token";
    private static final String KEY_USER_ID = "MemberShip_userId";
    private static final String KEY_USER_NAME = "MemberShip_userName";
    private static final String KEY_NICK_NAME = "MemberShip_nickName";
    private static final String KEY_EMAIL = "MemberShip_email";

    private static MemberShipManager instance;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private GBTwitter mTwitter;
    private GBGooglePlus mGooglePlus;

    public static synchronized MemberShipManager getInstance() {
        if (instance == null) {
            instance = new MemberShipManager();
        }
        return instance;
    }

    private PreferencesWrapper getPref() {
        return PreferencesWrapper.getInstanse(DicApplication.getContext());
    }

    /*************************** account ***************************/

    public String getToken() {
        String token = getPref().getPreferenceStringValue(KEY_TOKEN, null);
        return TextUtils.isEmpty(token) ? null : token;
    }

    public boolean needToLogin() {
        return getToken() == null;
    }

    /**
     * Login is asked for at start unless the member chose to skip it on the login screen.
     */
    public boolean needToLoginWhenNotSkipToLogin() {
        return needToLogin() && !getPref().getPreferenceBooleanValue(Constant.PREF_SKIPTOLOGIN);
    }

    public void setIsSkipToLogin(boolean isSkip) {
        getPref().setPreferenceBooleanValue(Constant.PREF_SKIPTOLOGIN, isSkip);
    }

    /**
     * The logged-in member, or null when nobody is logged in.
     */
    public GBUserInfo getUserInfo() {
        if (needToLogin()) {
            return null;
        }
        PreferencesWrapper pref = getPref();
        GBUserInfo userInfo = new GBUserInfo();
        userInfo.setUserId(pref.getPreferenceStringValue(KEY_USER_ID, null));
        userInfo.setUserName(pref.getPreferenceStringValue(KEY_USER_NAME, null));
        userInfo.setNickName(pref.getPreferenceStringValue(KEY_NICK_NAME, null));
        userInfo.setEmail(pref.getPreferenceStringValue(KEY_EMAIL, null));
        return userInfo;
    }

    /**
     * The name the member is greeted with: the nickname, else the user name, else the email. Null
     * when nobody is logged in.
     */
    public String getNickName() {
        GBUserInfo userInfo = getUserInfo();
        if (userInfo == null) {
            return null;
        }
        if (!TextUtils.isEmpty(userInfo.getNickName())) {
            return userInfo.getNickName();
        }
        if (!TextUtils.isEmpty(userInfo.getUserName())) {
            return userInfo.getUserName();
        }
        return userInfo.getEmail();
    }

    public String getEmail() {
        GBUserInfo userInfo = getUserInfo();
        return userInfo == null ? null : userInfo.getEmail();
    }

    /**
     * Opens the login screen over the screen in front; its result comes back as MAIN_LOGIN.
     */
    public void gotoLoginPage() {
        Activity activity = BaseActivity.frontActivity;
        if (activity != null) {
            activity.startActivityForResult(new Intent(activity, LoginActivity.class), BaseActivity.MAIN_LOGIN);
        } else {
            Context context = DicApplication.getContext();
            Intent intent = new Intent(context, LoginActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    public void login(String email, String psw, final memberShipCallBack callBack) {
        JSONObject body = newBody();
        try {
            body.put("email", email);
            body.put("password", psw);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        request(Constant.MEMBERSHIP_URL + PATH_LOGIN, body, new ResponseHandler() {
            @Override
            public Object onResponse(JSONObject response) throws JSONException {
                return saveAccount(response.getString("token"), response.getJSONObject("user"));
            }
        }, callBack);
    }

    /**
     * Creates the account and logs it in.
     *
     * @param nickName the name to greet the member with; null lets the server take the user name
     */
    public void register(String userName, String psw, String email, String nickName, final memberShipCallBack callBack) {
        JSONObject body = newBody();
        try {
            body.put("userName", userName);
            body.put("password", psw);
            body.put("email", email);
            body.put("nickName", nickName);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        request(Constant.MEMBERSHIP_URL + PATH_REGISTER, body, new ResponseHandler() {
            @Override
            public Object onResponse(JSONObject response) throws JSONException {
                return saveAccount(response.getString("token"), response.getJSONObject("user"));
            }
        }, callBack);
    }

    public void forgetPsw(String email, final memberShipCallBack callBack) {
        JSONObject body = newBody();
        try {
            body.put("email", email);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        request(Constant.MEMBERSHIP_URL + PATH_FORGET_PSW, body, null, callBack);
    }

    /**
     * Ends the session on the server, then forgets the account here. The member's local data is
     * the caller's to clear.
     */
    public void logout(final memberShipCallBack callBack) {
        JSONObject body = newTokenBody();
        if (body == null) {
            clearAccount();
            postSuccess(callBack, null);
            return;
        }
        request(Constant.MEMBERSHIP_URL + PATH_LOGOUT, body, new ResponseHandler() {
            @Override
            public Object onResponse(JSONObject response) {
                clearAccount();
                return null;
            }
        }, callBack);
    }

    /**
     * Fetches the member's user info again and stores it.
     */
    public void updateUserInfo(final memberShipCallBack callBack) {
        JSONObject body = newTokenBody();
        if (body == null) {
            postFail(callBack, CODE_NEED_LOGIN);
            return;
        }
        final String token = getToken();
        request(Constant.MEMBERSHIP_URL + PATH_INFO, body, new ResponseHandler() {
            @Override
            public Object onResponse(JSONObject response) throws JSONException {
                return saveAccount(token, response.getJSONObject("user"));
            }
        }, callBack);
    }

    private GBUserInfo saveAccount(String token, JSONObject user) {
        PreferencesWrapper pref = getPref();
        pref.setPreferenceStringValue(KEY_TOKEN, token);
        pref.setPreferenceStringValue(KEY_USER_ID, user.optString("userId", null));
        pref.setPreferenceStringValue(KEY_USER_NAME, user.optString("userName", null));
        pref.setPreferenceStringValue(KEY_NICK_NAME, user.optString("nickName", null));
        pref.setPreferenceStringValue(KEY_EMAIL, user.optString("email", null));
        return getUserInfo();
    }

    private void clearAccount() {
        PreferencesWrapper pref = getPref();
        pref.removeKey(KEY_TOKEN);
        pref.removeKey(KEY_USER_ID);
        pref.removeKey(KEY_USER_NAME);
        pref.removeKey(KEY_NICK_NAME);
        pref.removeKey(KEY_EMAIL);
    }

    /*************************** products ***************************/

    /**
     * Fetches the products the member owns, coins included, into user_product.
     */
    public void syncProduct(final memberShipCallBack callBack) {
        JSONObject body = newTokenBody();
        if (body == null) {
            postFail(callBack, CODE_NEED_LOGIN);
            return;
        }
        request(Constant.MEMBERSHIP_BILLING_URL + PATH_PRODUCT_SYNC, body, new ResponseHandler() {
            @Override
            public Object onResponse(JSONObject response) throws JSONException {
                IDataManage dataManage = DataManageFactory.getDataManageInstance(0);
                JSONArray products = response.getJSONArray("products");
                ArrayList<String> productIds = new ArrayList<String>();
                for (int i = 0; i < products.length(); i++) {
                    JSONObject product = products.getJSONObject(i);
                    String productId = product.getString("productId");
                    if (Constant.COINS.equals(productId)) {
                        dataManage.updateProduct(productId, product.optLong("amount"));
                    } else {
                        dataManage.updateProduct(productId);
                    }
                    dataManage.updateProductSyncState(productId);
                    productIds.add(productId);
                }
                return productIds;
            }
        }, callBack);
    }

    /**
     * Sends the owned products that the server does not have yet (is_finishsync 0) and marks them
     * as sent. The coins are not among them: their balance is the server's.
     */
    public void backUpOwnedProducts(final memberShipCallBack callBack) {
        JSONObject body = newTokenBody();
        if (body == null) {
            postFail(callBack, CODE_NEED_LOGIN);
            return;
        }
        final ArrayList<String> productIds = new ArrayList<String>();
        JSONArray products = new JSONArray();
        ArrayList<ProductUserinfoTb> owned = DataManageFactory.getDataManageInstance(0).getAllOwnedProduct();
        try {
            if (owned != null) {
                for (ProductUserinfoTb product : owned) {
                    if (product.isFinishsync() == 0 && !product.isDelete()
                            && !product.getPrice_android().contains(Constant.COIN)) {
                        JSONObject item = new JSONObject();
                        item.put("productId", product.getPrice_android());
                        item.put("amount", product.getAmount());
                        products.put(item);
                        productIds.add(product.getPrice_android());
                    }
                }
            }
            body.put("products", products);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        request(Constant.MEMBERSHIP_BILLING_URL + PATH_PRODUCT_BACKUP, body, new ResponseHandler() {
            @Override
            public Object onResponse(JSONObject response) {
                IDataManage dataManage = DataManageFactory.getDataManageInstance(0);
                for (String productId : productIds) {
                    dataManage.updateProductSyncState(productId);
                }
                return productIds;
            }
        }, callBack);
    }

    /**
     * Records a store purchase of productId for the member; the server takes it without checking
     * the receipt. The product is marked as sent once recorded.
     */
    public void postProductInfoWithNoChecking(final String productId, String price, String currency, String orderId,
                                              String sku, String purchaseToken, final memberShipCallBack callBack) {
        JSONObject body = newTokenBody();
        if (body == null) {
            postFail(callBack, CODE_NEED_LOGIN);
            return;
        }
        try {
            body.put("productId", productId);
            body.put("price", price);
            body.put("currency", currency);
            body.put("orderId", orderId);
            body.put("sku", sku);
            body.put("purchaseToken", purchaseToken);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        request(Constant.MEMBERSHIP_BILLING_URL + PATH_PRODUCT_POST, body, new ResponseHandler() {
            @Override
            public Object onResponse(JSONObject response) {
                DataManageFactory.getDataManageInstance(0).updateProductSyncState(productId);
                return productId;
            }
        }, callBack);
    }

    /**
     * Buying needs a logged-in member. Without one, the member is offered the login page and
     * false is returned.
     */
    public boolean purchaseAccChecking(BaseActivity activity) {
        if (!needToLogin()) {
            return true;
        }
        showLoginPrompt(activity);
        return false;
    }

    /*************************** coins ***************************/

    /**
     * Coins can be credited to a logged-in member only. Without one, the coins are kept under
     * "not_adding_coins" (credited once the member has logged in), the member is offered the
     * login page and false is returned.
     */
    public boolean addCoinsAccChecking(BaseActivity activity, long bonus) {
        if (!needToLogin()) {
            return true;
        }
        keepNotAddedCoins(bonus);
        showLoginPrompt(activity);
        return false;
    }

    /**
     * Credits amount coins to the member; success gets the new balance, which is also stored.
     *
     * @param note    why the coins are given (Register, Review, Share, Recharge ...)
     * @param isStore whether coins that could not be credited are kept under "not_adding_coins"
     *                to be credited later
     */
    public void addCoins(final long amount, String note, final memberShipCallBack callBack, Activity activity, final boolean isStore) {
        memberShipCallBack resultCallBack = callBack;
        if (isStore) {
            resultCallBack = new memberShipCallBack() {
                @Override
                public void success(Object data) {
                    if (callBack != null) callBack.success(data);
                }

                @Override
                public void fail(Object data) {
                    keepNotAddedCoins(amount);
                    if (callBack != null) callBack.fail(data);
                }

                @Override
                public void cancel() {
                    keepNotAddedCoins(amount);
                    if (callBack != null) callBack.cancel();
                }

                @Override
                public void timeOut() {
                    keepNotAddedCoins(amount);
                    if (callBack != null) callBack.timeOut();
                }
            };
        }
        JSONObject body = newTokenBody();
        if (body == null) {
            postFail(resultCallBack, CODE_NEED_LOGIN);
            return;
        }
        try {
            body.put("amount", amount);
            body.put("note", note);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        request(Constant.MEMBERSHIP_BILLING_URL + PATH_COINS_ADD, body, new ResponseHandler() {
            @Override
            public Object onResponse(JSONObject response) throws JSONException {
                long balance = response.getLong("balance");
                DataManageFactory.getDataManageInstance(0).updateProduct(Constant.COINS, balance);
                getPref().setPreferenceBooleanValue(Constant.PREF_HAS_COINS, true);
                return balance;
            }
        }, resultCallBack);
    }

    /**
     * Spends price coins on productID. On success the member owns the product and success gets
     * the new balance; both are stored.
     */
    public void consumeCoins(final String productID, long price, final memberShipCallBack callBack) {
        JSONObject body = newTokenBody();
        if (body == null) {
            postFail(callBack, CODE_NEED_LOGIN);
            return;
        }
        try {
            body.put("productId", productID);
            body.put("amount", price);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        request(Constant.MEMBERSHIP_BILLING_URL + PATH_COINS_CONSUME, body, new ResponseHandler() {
            @Override
            public Object onResponse(JSONObject response) throws JSONException {
                long balance = response.getLong("balance");
                IDataManage dataManage = DataManageFactory.getDataManageInstance(0);
                dataManage.updateProduct(Constant.COINS, balance);
                dataManage.updateProduct(productID);
                dataManage.updateProductSyncState(productID);
                return balance;
            }
        }, callBack);
    }

    private void keepNotAddedCoins(long amount) {
        PreferencesWrapper pref = getPref();
        pref.setPreferenceLongValue(Constant.NOT_ADDING_COINS, pref.getPreferenceLongValue(Constant.NOT_ADDING_COINS) + amount);
    }

    /**
     * The same offer as the story list makes: a dialog whose login button opens the login page.
     */
    private void showLoginPrompt(BaseActivity activity) {
        Handler loginHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 1) {
                    gotoLoginPage();
                }
            }
        };
        activity.showTwoBtnsDialog(
                "promptDia",
                activity.getResources().getString(R.string.dialog_prompt_login_title),
                activity.getResources().getString(R.string.dialog_prompt_login_text),
                activity.getResources().getString(R.string.dialog_prompt_login_BtnTitle_Skip),
                activity.getResources().getString(R.string.login_btn_title_login),
                loginHandler);
    }

    /*************************** third-party platforms ***************************/

    /**
     * The app has no Facebook platform: there is none to bind, so null.
     */
    public GBPlatform getFacebook(Activity activity) {
        return null;
    }

    /**
     * Binds a Twitter platform to the activity; its stored session is read.
     */
    public GBTwitter getTwitter(Activity activity) {
        mTwitter = new GBTwitter(activity);
        return mTwitter;
    }

    /**
     * Binds a Google+ platform to the activity; a previous Google sign-in is restored silently.
     */
    public GBGooglePlus getGooglePlus(Activity activity) {
        mGooglePlus = new GBGooglePlus(activity, R.string.google_server_client_id);
        return mGooglePlus;
    }

    private GBPlatform getPlatform(Activity activity, GBMemberShip_V2.MemberShipThirdPartyType type) {
        switch (type) {
            case MemberShip_ThirdParty_Twitter:
                return (mTwitter != null && mTwitter.getContext() == activity) ? mTwitter : getTwitter(activity);
            case MemberShip_ThirdParty_GooglePlus:
                return (mGooglePlus != null && mGooglePlus.getContext() == activity) ? mGooglePlus : getGooglePlus(activity);
            default:
                return getFacebook(activity);
        }
    }

    /**
     * Makes sure the member is signed in to the platform: success at once when a platform session
     * is stored, otherwise the platform's own sign-in runs and reports.
     */
    public void checkThirdPartyOperationVaild(Activity activity, GBMemberShip_V2.MemberShipThirdPartyType type, final memberShipCallBack callBack) {
        final GBPlatform platform = getPlatform(activity, type);
        if (platform == null) {
            postFail(callBack, PlatformErrorKeys.CODE_DEVICE_NOT_SUPPORT);
            return;
        }
        if (!TextUtils.isEmpty(platform.getToken())) {
            postSuccess(callBack, null);
            return;
        }
        ThreadUtil.run(new Runnable() {
            @Override
            public void run() {
                platform.login(toActionHandler(callBack));
            }
        });
    }

    /**
     * Posts the text (with the link, if any) and the picture, if any, to the platform.
     */
    public void postPhotoByThirdParty(String content, String appLink, Bitmap bitmap, Activity activity,
                                      GBMemberShip_V2.MemberShipThirdPartyType type, final memberShipCallBack callBack) {
        GBPlatform platform = getPlatform(activity, type);
        if (platform == null) {
            postFail(callBack, PlatformErrorKeys.CODE_DEVICE_NOT_SUPPORT);
            return;
        }
        if (platform instanceof GBGooglePlus && !TextUtils.isEmpty(appLink)) {
            ((GBGooglePlus) platform).postPhoto(bitmap, appLink, content, toActionHandler(callBack));
        } else {
            String text = TextUtils.isEmpty(appLink) ? content : content + "\n" + appLink;
            platform.postPhoto(bitmap, text, toActionHandler(callBack));
        }
    }

    /**
     * Hands the result of a platform screen (sign-in, share) started from the activity to the
     * platforms bound to it.
     */
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        if (mGooglePlus != null && mGooglePlus.getContext() == activity) {
            mGooglePlus.onActivityResult(requestCode, resultCode, data);
        }
        if (mTwitter != null && mTwitter.getContext() == activity) {
            mTwitter.onActivityResult(requestCode, resultCode, data);
        }
    }

    private GBUserActionHandler toActionHandler(final memberShipCallBack callBack) {
        return new GBUserActionHandler() {
            @Override
            public void onSuccess(Object data) {
                postSuccess(callBack, data);
            }

            @Override
            public void onError(String errorKey) {
                postFail(callBack, errorKey);
            }

            @Override
            public void onTimeout() {
                postTimeOut(callBack);
            }

            @Override
            public void onCannel() {
                if (callBack == null) {
                    return;
                }
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callBack.cancel();
                    }
                });
            }
        };
    }

    /*************************** requests ***************************/

    /**
     * Reads a successful answer on the request thread; what it returns goes to success().
     */
    private interface ResponseHandler {
        Object onResponse(JSONObject response) throws JSONException;
    }

    /**
     * An answer of the membership server, {"code": ...}; "0" is success.
     */
    private static class MemberShipResponse extends StringResponseBean {
        private String errorCode;
        private JSONObject json;

        JSONObject getJson() throws JSONException {
            if (json == null) {
                json = new JSONObject(getResponseData());
            }
            return json;
        }

        @Override
        public boolean isSuccess() {
            try {
                return CODE_SUCCESS.equals(getJson().optString("code"));
            } catch (JSONException e) {
                errorCode = CODE_FAILED;
                return false;
            }
        }

        @Override
        public String getErrorCode() {
            if (errorCode == null) {
                try {
                    errorCode = getJson().optString("code", CODE_FAILED);
                } catch (JSONException e) {
                    errorCode = CODE_FAILED;
                }
            }
            return errorCode;
        }

        @Override
        public void setErrorCode(String errorCode) {
            this.errorCode = errorCode;
        }

        @Override
        public String getErrorMessage() {
            try {
                return getJson().optString("message", null);
            } catch (JSONException e) {
                return null;
            }
        }
    }

    private JSONObject newBody() {
        JSONObject body = new JSONObject();
        try {
            body.put("appId", Constant.APP_ID);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return body;
    }

    /**
     * A request body with the member's token, or null when nobody is logged in.
     */
    private JSONObject newTokenBody() {
        String token = getToken();
        if (token == null) {
            return null;
        }
        JSONObject body = newBody();
        try {
            body.put("token", token);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return body;
    }

    private void request(final String url, final JSONObject body, final ResponseHandler responseHandler, final memberShipCallBack callBack) {
        ThreadUtil.run(new Runnable() {
            @Override
            public void run() {
                RequestBean requestBean = new RequestBean(url, body.toString(), 1, TIME_OUT,
                        MemberShipResponse.class, RequestBean.HttpMethod.POST);
                HttpRequest.httpRequest(requestBean, new HttpListener<MemberShipResponse>() {
                    @Override
                    public void onDoBeforeRequest(RequestBean requestBean) {
                    }

                    @Override
                    public void onSuccess(RequestBean requestBean, MemberShipResponse response) {
                        Object data = null;
                        try {
                            if (responseHandler != null) {
                                data = responseHandler.onResponse(response.getJson());
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            postFail(callBack, CODE_FAILED);
                            return;
                        }
                        postSuccess(callBack, data);
                    }

                    @Override
                    public void onTimeOut(RequestBean requestBean, Exception e) {
                        postTimeOut(callBack);
                    }

                    @Override
                    public void onError(RequestBean requestBean, MemberShipResponse response) {
                        postFail(callBack, response.getErrorCode());
                    }

                    @Override
                    public void onException(RequestBean requestBean, Exception e) {
                        postFail(callBack, CODE_FAILED);
                    }

                    @Override
                    public void onConnectError(RequestBean requestBean, int netErrorCode) {
                        postTimeOut(callBack);
                    }
                });
            }
        });
    }

    private void postSuccess(final memberShipCallBack callBack, final Object data) {
        if (callBack == null) {
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callBack.success(data);
            }
        });
    }

    private void postFail(final memberShipCallBack callBack, final Object data) {
        if (callBack == null) {
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callBack.fail(data);
            }
        });
    }

    private void postTimeOut(final memberShipCallBack callBack) {
        if (callBack == null) {
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callBack.timeOut();
            }
        });
    }
}
