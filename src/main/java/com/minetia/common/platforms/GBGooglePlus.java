/*
 * Wraps Google Sign-In and Google+ sharing behind the GBPlatform interface. The constructor builds
 * a sign-in client that asks for email, id, profile and an id token for the given server client
 * id, then tries a silent sign-in at once. The silent sign-in and the interactive one both end in
 * handleSignInResult. Interactive sign-in works this way: login launches the sign-in screen and
 * onActivityResult receives its result. handleSignInResult stores the token and user info, saves
 * them and notifies the pending loginHandler once. Sharing launches a PlusShare intent for result.
 * The host activity must forward onActivityResult with RC_SIGN_IN or REQ_START_SHARE, and its
 * context must be a FragmentActivity.
 */
package com.minetia.common.platforms;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.util.Log;

import com.minetia.common.platforms.errorkey.PlatformErrorKeys;
import com.minetia.core.util.BitmapUtil;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.plus.PlusShare;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import java.util.ArrayList;
import java.util.List;

/**
 * 谷歌账号服务
 * <p/>
 * <p/>
 * 本类实现了登陆，退出，分享以及获取用户信息.
 */
public class GBGooglePlus extends GBPlatform implements GoogleApiClient.OnConnectionFailedListener
{

    private final String TAG = "GBGooglePlus";

    /**
     * The two request codes tell the results apart in onActivityResult, so they must differ from
     * any codes the host activity uses for its own requests.
     */
    private static final int RC_SIGN_IN = 9001;
    private static final int REQ_START_SHARE = 9002;

    private ProgressDialog mProgressDialog;
    private GoogleSignInClient mGoogleSignInClient;

    /**
     * Each field holds the callback for the request in progress. loginHandler is set to null after
     * its one notification.
     */
    private GBUserActionHandler loginHandler = null, shareHandler = null;

    private Boolean afterLoginToShare = false;

    /**
     * 本类的构造函数
     *
     * @param activity             Fragment运行的程序容器
     * @param serverClientIdResId  string resource id of the server client id used to request the id token
     */
    public GBGooglePlus(Activity activity, int serverClientIdResId)
    {
        super(activity);
        // Sign-in options are fixed here. The server client id string is read from resources, and
        // the id token it yields is what handleSignInResult stores.
        mGoogleSignInClient = GoogleSignIn.getClient(activity,
                new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                        .requestEmail()
                        .requestId()
                        .requestProfile()
                        .requestIdToken(getContext().getResources().getString(serverClientIdResId))
                        .build());
        // loginHandler is still null at this point, so a successful silent sign-in only restores
        // the stored token and user info.
        slientLogin();
    }

    private FragmentActivity getFragmentActivity()
    {
        // The cast throws ClassCastException when the context is not a FragmentActivity;
        // setFragmentActivity can replace the context.
        return (FragmentActivity) getContext();
    }

    public void setFragmentActivity(FragmentActivity activity)
    {
        this.setContext(activity);
    }

    @Override
    protected String networkCheckURL()
    {
        return "https://plus.google.com/";
    }

    @Override
    public PLATFORM_TYPE getPlatformType()
    {
        return PLATFORM_TYPE.EN_GOOGLEPLUS_PLATFORM;
    }

    /**
     * 静默登陆连接Google，如果登陆过就能成功连接上
     */
    private void slientLogin()
    {
        mGoogleSignInClient.silentSignIn().addOnCompleteListener(new OnCompleteListener<GoogleSignInAccount>()
        {
            @Override
            public void onComplete(@NonNull Task<GoogleSignInAccount> task)
            {
                handleSignInResult(task);
            }
        });
    }

    @Override
    public void IsLogin(GBUserActionHandler handler)
    {
    }


    @Override
    public void login(GBUserActionHandler _loginHandler)
    {
        logs("登陆");

        // The handler is stored before the checks, so both early failures and the later activity
        // result reach it.
        loginHandler = _loginHandler;

        // When offline, the handler gets the timeout callback and no sign-in screen is shown.
        if (!isNetworkAvailable())
        {
            listenOnTimeOutMainThread(loginHandler);
            return;
        }

        //检测Google play services 是否安装
        if (!checkGooglePlayService())
        {
            listenOnErrorMainThread(loginHandler, PlatformErrorKeys.CODE_DEVICE_NOT_SUPPORT);
        } else
        {
            // Posted to the main looper so startActivityForResult runs on the UI thread whatever
            // thread called login. The result comes back through onActivityResult with RC_SIGN_IN.
            new Handler(Looper.getMainLooper()).post(new Runnable()
            {
                @Override
                public void run()
                {
                    Intent signInIntent = mGoogleSignInClient.getSignInIntent();
                    getFragmentActivity().startActivityForResult(signInIntent, RC_SIGN_IN);
                }
            });
        }
    }


    @Override
    public void logout(GBUserActionHandler logoutHandler)
    {
        // logoutHandler goes only to the base logout. The Google sign-out runs afterwards and its
        // outcome is ignored.
        super.logout(logoutHandler);
        mGoogleSignInClient.signOut().addOnCompleteListener(new OnCompleteListener<Void>()
        {
            @Override
            public void onComplete(@NonNull Task<Void> task)
            {

            }
        });
    }

    private void handleSignInResult(Task<GoogleSignInAccount> completedTask)
    {
        try
        {
            // A failed task returns without notifying anyone. A failed silent sign-in leaves any
            // handler waiting, and onActivityResult reports a failed interactive sign-in before
            // calling here.
            if (!completedTask.isSuccessful())
            {
                return;
            }

            // getResult with ApiException.class rethrows a task failure as ApiException, which the
            // catch below reports.
            GoogleSignInAccount account = completedTask.getResult(ApiException.class);

            // The id token from the account becomes the platform token that getAccessToken
            // returns.
            setToken(account.getIdToken());

            GBUserInfo userInfo = new GBUserInfo();
            userInfo.setUserId(account.getId());
            userInfo.setEnPlatFormType(GBPlatform.PLATFORM_TYPE.EN_GOOGLEPLUS_PLATFORM);
            userInfo.setUserName(account.getDisplayName());
            userInfo.setEmail(account.getEmail());
            logs("获取到用户信息:" + userInfo);
            setUserInfo(userInfo);
            // Token and user info are set first, so save persists both.
            save();
            if (loginHandler != null)
            {
                // Success carries a null payload, and clearing the handler limits each login to a
                // single notification.
                loginHandler.onSuccess(null);
                loginHandler = null;
            }

        } catch (ApiException e)
        {
            Log.w(TAG, "signInResult:failed code=" + e.getStatusCode());
            if (loginHandler != null)
            {
                loginHandler.onError(null);
                loginHandler = null;
            }
        } catch (Exception ex)
        {
            if (loginHandler != null)
            {
                loginHandler.onError(null);
                loginHandler = null;
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        logs("GooglePlus OnActivityResult: requestCode(操作类型) " + requestCode + "resultCode " + resultCode + "intent:" + data);

        if (requestCode == RC_SIGN_IN)
        {
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            // handleSignInResult also takes the silent sign-in, whose failure leaves the handler
            // waiting for this screen; a failed sign-in screen reports the error here.
            if (!task.isSuccessful() && loginHandler != null)
            {
                loginHandler.onError(null);
                loginHandler = null;
            }
            handleSignInResult(task);
        }
        // RESULT_OK counts as success. Any other code, including a cancelled share, is reported as
        // an error with a null code. shareHandler is not cleared here.
        if (requestCode == REQ_START_SHARE)
        {
            logs("收到分享请求结果");
            if (resultCode == Activity.RESULT_OK)
            {
                listenOnSuccessMainThread(shareHandler, null);
            } else
            {
                listenOnErrorMainThread(shareHandler, null);
            }
        }
    }

    @Override
    public String getAccessToken()
    {
        // This is the stored id token from sign-in, not a separate access token.
        return getToken();
    }

    @Override
    public void postPhoto(Bitmap bitmap, String content, GBUserActionHandler handler)
    {
        post(bitmap, content, handler);
    }

    public void postPhoto(Bitmap bitmap, String appLink, String message, GBUserActionHandler handler)
    {
        // The link and message are joined by a newline: "L" and "M" become "L\nM".
        postPhoto(bitmap, appLink + "\n" + message, handler);
    }

    public void post(final Bitmap bitmap, final String content, GBUserActionHandler _shareHandler)
    {
        try
        {
            shareHandler = _shareHandler;

            // When offline, the handler gets a timeout and no share screen opens.
            if (!isNetworkAvailable())
            {
                listenOnTimeOutMainThread(shareHandler);
                return;
            }

            // Everything inside the posted runnable is caught by the inner catch. The outer catch
            // only covers the work done before posting.
            new Handler(Looper.getMainLooper()).post(new Runnable()
            {
                @Override
                public void run()
                {
                    try
                    {
                        //检测Google play services 是否安装
                        if (!checkGooglePlayService())
                        {
                            listenOnErrorMainThread(shareHandler, PlatformErrorKeys.CODE_DEVICE_NOT_SUPPORT);
                            return;
                        }


                        PlusShare.Builder plusShareBuilder = new PlusShare.Builder(getFragmentActivity());
                        // Without a bitmap, the share is plain text. With one, the image is first
                        // inserted through BitmapUtil under a title made unique by the current
                        // millis, then attached as a JPEG stream next to the text.
                        if (bitmap == null)
                        {
                            plusShareBuilder.setType("text/plain");
                            plusShareBuilder.setText(content);
                        } else
                        {
                            String uri = BitmapUtil.insertImage(getContext().getContentResolver(), bitmap, "GPScreenShot" + System.currentTimeMillis(), "");
                            plusShareBuilder.addStream(Uri.parse(uri));

                            plusShareBuilder.setText(content);
                            plusShareBuilder.setType("image/jpeg");
                        }
                        getFragmentActivity().startActivityForResult(plusShareBuilder.getIntent(), REQ_START_SHARE);

                    } catch (Exception ex)
                    {
                        ex.printStackTrace();
                        String error = "";
                        // ActivityNotFoundException means no app handles the share intent, so it
                        // maps to CODE_DEVICE_NOT_SUPPORT. Other failures send an empty code.
                        if (ex instanceof ActivityNotFoundException)
                        {
                            error = PlatformErrorKeys.CODE_DEVICE_NOT_SUPPORT;
                        }
                        listenOnErrorMainThread(shareHandler, error);
                        shareHandler = null;
                    }

                }
            });

        } catch (Exception e)
        {
            // A failure before posting also signs the user out, with no logout callback, and then
            // reports an error to the caller's handler.
            logs("分享出错,登出");
            e.printStackTrace();
            logout(null);

            if (_shareHandler != null)
            {
                listenOnErrorMainThread(_shareHandler, null);
            }
        }
    }

    /**
     * Follower and friend lists, registration, the avatar lookup and email are not provided on
     * this platform. These methods return null or false, or do nothing.
     */
    @Override
    public List<GBUserInfo> getFollowedList()
    {
        return null;
    }

    @Override
    public List<GBUserInfo> getFollowsList()
    {
        return null;
    }

    @Override
    public void regist(GBUserActionHandler handler)
    {

    }

    @Override
    public void requestFriendList(GBUserActionHandler handler)
    {

    }

    @Override
    public void requestFollowedList(GBUserActionHandler handler)
    {

    }

    @Override
    public void requestFollowsList(GBUserActionHandler handler)
    {

    }

    @Override
    public String getFriendAvaterUrlByThirdId(String friednThirdId)
    {
        return null;
    }

    @Override
    public String getThirtyId(GBUserActionHandler handler)
    {

        // The same constant is returned for every user and the handler is ignored.
        return "GooglePlus";
    }

    @Override
    public boolean sendEmailToFriends(ArrayList<String> friendList, String title, String content, GBUserActionHandler handler)
    {
        return false;
    }

    public boolean checkGooglePlayService()
    {

        // Any status other than SUCCESS counts as unavailable, so login and share report
        // CODE_DEVICE_NOT_SUPPORT.
        int statusCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(getContext());


        if (statusCode != ConnectionResult.SUCCESS)
        {
            GooglePlayServicesUtil.getErrorDialog(statusCode,
                    getFragmentActivity(), 0);
            return false;
        }
        return true;

    }

    /**
     * Only logs the failure, since sign-in runs through GoogleSignInClient tasks.
     */
    @Override
    public void onConnectionFailed(ConnectionResult connectionResult)
    {
        logs("连接失败 errorCode:" + connectionResult.getErrorCode() + " errorMsg:" + connectionResult.getErrorMessage());
    }

    @Override
    public void logs(String msg)
    {

        Log.v(TAG, msg);
    }

    /**
     * The dialog is created once and reused. hideProgressDialog only hides it, so the same
     * instance can be shown again.
     */
    private void showProgressDialog()
    {
        if (mProgressDialog == null)
        {
            mProgressDialog = new ProgressDialog(getFragmentActivity());
            mProgressDialog.setIndeterminate(true);
        }

        mProgressDialog.show();
    }

    private void hideProgressDialog()
    {
        if (mProgressDialog != null && mProgressDialog.isShowing())
        {
            mProgressDialog.hide();
        }
    }


    @Override
    public boolean isNetworkAvailable()
    {
        // Defers to the base check and only adds a log line with the result.
        boolean result = super.isNetworkAvailable();

        logs("检测网络是否可用:" + result);

        return result;
    }

}
