/*
 * Logs a user in to Twitter through twitter4j's OAuth flow and posts tweets, with or without an
 * image. Login checks the network, fetches a request token for the redirect URL, and loads the
 * authentication page in a WebView, which is shown in a full-screen dialog once the page finishes
 * loading. When the WebView is sent to the redirect URL, a background thread trades the
 * oauth_verifier for an access token, stores the token and secret, loads the profile and friends,
 * and reports to the listener through a main-looper Handler. The Twitter client and request token
 * are static, so every instance shares them, and the later steps rely on requestToken having run
 * first. Posting builds a StatusUpdate and sends it on a new thread.
 */
package com.minetia.common.platforms;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.minetia.dictionary.PreferencesWrapper;
import com.minetia.core.util.FileUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import twitter4j.PagableResponseList;
import twitter4j.Status;
import twitter4j.StatusUpdate;
import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.User;
import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;
import twitter4j.conf.Configuration;
import twitter4j.conf.ConfigurationBuilder;

public class GBTwitter extends GBPlatform {

	private static final String TAG = "GBTwitter";

	/**
	 * Substring that marks a redirect as a refused authorization.
	 */
	private static final String TWITTER_DENIED = "?denied";

	/**
	 * Query parameter read from the callback URL to get the verifier for the access-token
	 * exchange.
	 */
	private static final String IEXTRA_OAUTH_VERIFIER = "oauth_verifier";

	private Dialog loginDialog;
	/**
	 * Static and shared: requestToken sets both, and requestAccessToken, the WebView callbacks,
	 * requestFriendList and postPhoto read them, so a new login replaces them for every instance.
	 */
	private static Twitter twitter;
	private static RequestToken requestToken;

	private WebView webView;
	private String loadingUrl = null;
	private ProgressDialog progressDialog;
	/**
	 * Set when the authentication page fails to load, and cleared when any other page starts;
	 * onPageFinished checks it so the dialog is not shown after a failure.
	 */
	private boolean isError = false;

	/**
	 * Used to post the WebView setup onto the main looper from whatever thread requestToken runs
	 * on.
	 */
	private Handler ttHandler = new Handler(Looper.getMainLooper());
	
	/**
	 * Message codes understood by the Handler that uiThreadHandler builds.
	 */
	private static final int TIMEOUT = 1;//超时
	private static final int ERROR = 2;//错误
	private static final int SUCCESS = 3;//成功

	public GBTwitter(Context context) {
		super(context);
		read();
	}

	@Override
	public PLATFORM_TYPE getPlatformType() {
		return PLATFORM_TYPE.EN_TWITTER_PLATFORM;
	}
	
	public String getTokenSecretKey(){
		// For this class the key is "GBTwitter_tokenSecret"; a subclass gets a key from its own
		// simple name.
		return getClass().getSimpleName()+"_tokenSecret";
	}
	
	public void setTokenSecret(String tokenSecret){
		PreferencesWrapper.getInstanse(context.getApplicationContext()).setPreferenceStringValue(getTokenSecretKey(), tokenSecret);
}
	
	public String getTokenSecret(){
		return PreferencesWrapper.getInstanse(context.getApplicationContext()).getPreferenceStringValue(getTokenSecretKey());
	}

	@Override
	public void IsLogin(GBUserActionHandler listener) {

	}

	@Override
	public void regist(GBUserActionHandler listener) {
	}

	@Override
	public void login(GBUserActionHandler listener) {
		// Without a network the listener gets a timeout, and no token request is made.
		if (!isNetworkAvailable()) {
			this.listenOnTimeOutMainThread(listener);
		} else {
			requestToken(listener);
		}

	}
	
	@Override
	public void logout(GBUserActionHandler listener) {
		logs("Twitter登出操作");
		setTokenSecret(null);
		super.logout(listener);
		// Reads getToken through getAccessToken, so success is logged only if super.logout cleared
		// the stored token.
		if (getAccessToken() == null) {
			logs("Twitter登出成功");
		} else {
			logs("Twitter登出失败");
		}
	}

	@Override
	public void requestFollowsList(final GBUserActionHandler listener) {

	}

	@Override
	public void requestFollowedList(final GBUserActionHandler listener) {

	}

	@Override
	public void requestFriendList(final GBUserActionHandler listener) {
		// Uses the static client and the stored user id, and asks for one page from cursor -1, the
		// first page. The SUCCESS message sent here is also how a login reports success.
		final Handler handler = uiThreadHandler(listener);
		try {
			PagableResponseList<User> list = twitter.getFriendsList(Long
					.parseLong(getUserInfo().getUserId()), -1);
			ArrayList<GBUserInfo> userInfos = new ArrayList<GBUserInfo>();
			for (User user : list) {
				userInfos.add(GBUserFromTwitterUser(user));
			}
			addFriendList(userInfos);
			handler.sendMessage(handler.obtainMessage(SUCCESS));
		} catch (TwitterException e) {
			Log.e(TAG, e.getMessage());
			e.printStackTrace();
			handler.sendMessage(handler.obtainMessage(ERROR, e.getMessage()));
		}
	}

	/**
	 * description:容器外线程使用handler绑定容器内主线程的looper,让容器外线程(例如子线程)同步到容器内主线程工作中
	 * 
	 * @param listener
	 * @return
	 */
	private Handler uiThreadHandler(final GBUserActionHandler listener) {

		// Bound to the main looper, so dismissals and listener callbacks run on the UI thread
		// whichever thread sends the message. Each handled code closes both dialogs first.
		return new Handler(Looper.getMainLooper()) {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case TIMEOUT://超时处理
					dismissLoadingDialog();
					dismissLoginDialog();
					listener.onTimeout();
					break;

				case ERROR://错误处理
					dismissLoadingDialog();
					dismissLoginDialog();
					if (msg.obj != null) {
						listener.onError(msg.obj.toString());
					} else {
						// An ERROR sent without an object, as requestToken sends it, reaches the
						// listener as null.
						listener.onError(null);
					}
					break;
					
				case SUCCESS:
					dismissLoadingDialog();
					dismissLoginDialog();
					listener.onSuccess(null);
					break;

				default:
					break;
				}
			}
		};
	}

	private void loginFromWebView(final GBUserActionHandler listener) {
		// Built once and reused until dismissLoginDialog clears it, so the client keeps the
		// listener from the call that created it.
		if (webView == null) {
			webView = new WebView(getContext());
			// 授权时需要跳转页面加载原网页提供的登陆页面
			webView.setWebViewClient(new WebViewClient() {

				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					logs("webView正在跳转页面,Url是:" + url);
					// 取消授权
					if (url.contains(TWITTER_DENIED)) {
						logs("TWITTER_DENIED_URL");
						if (loginDialog != null && loginDialog.isShowing()) {
							dismissLoginDialog();
						}
						listener.onCannel();
						return true;
					}
					// 授权成功
					else if (url.startsWith(getStrRedirectURL())) {
						logs("webView跳转的url与成功回调Url相同");
						if (loginDialog != null && loginDialog.isShowing()) {
							dismissLoginDialog();
						}
						requestAccessToken(url, listener);
						return true;
					}

					// Any other URL loads normally inside the WebView.
					return super.shouldOverrideUrlLoading(view, url);
				}

				@Override
				public void onPageStarted(WebView view, String url,
						Bitmap favicon) {
					// Loading any page other than the authentication URL clears a previous error
					// flag.
					if (!url.equals(requestToken.getAuthenticationURL())) {
						logs("\nwebView开始读取Url:" + url + "\t操作是否在主线程:"
								+ (Looper.getMainLooper() == Looper.myLooper()));
						isError = false;
					}
				}

				@Override
				public void onReceivedError(WebView view, int errorCode,
						String description, String failingUrl) {
					logs("\nwebView页面读取出错:" + failingUrl + "\t操作是否在主线程:"
							+ (Looper.getMainLooper() == Looper.myLooper()));
					// Only failures of the authentication page end the flow. A host lookup failure
					// is reported as a timeout, and any other failure as an error with its
					// description.
					if (failingUrl.equals(requestToken.getAuthenticationURL())) {
						isError = true;
						if (errorCode == ERROR_HOST_LOOKUP) {
							logs("\nwebView页面读取超时:" + failingUrl + "\t操作是否在主线程:"
									+ (Looper.getMainLooper() == Looper
											.myLooper()));
							listener.onTimeout();
						} else {
							logs("\nwebView页面读取出错:" + failingUrl + "\t操作是否在主线程:"
									+ (Looper.getMainLooper() == Looper
											.myLooper()));
							listener.onError(description);
						}
						dismissLoadingDialog();
						dismissLoginDialog();
					}
				}

				@Override
				public void onPageFinished(WebView view, String url) {
					logs("\nwebView页面读取完毕:" + url + "\t操作是否在主线程:"
							+ (Looper.getMainLooper() == Looper.myLooper()));
					// The WebView loads while hidden, and the dialog appears only after the
					// authentication page has loaded without error.
					if (url.equals(requestToken.getAuthenticationURL())
							&& !isError) {
						dismissLoadingDialog();
						showLoginDialog(listener);
					}
				}

			});
		}
		webView.loadUrl(requestToken.getAuthenticationURL());
	}

	private Twitter createTwitter() throws TwitterException {
		ConfigurationBuilder confbuilder = new ConfigurationBuilder();
		// The consumer key and secret are always set. The access token pair is added only when a
		// token is stored, which gives a client that can post without a new login.
		confbuilder.setOAuthConsumerKey(getStrAppKey())
				.setOAuthConsumerSecret(getStrAppSecret());
		if(getToken()!=null){
			confbuilder.setOAuthAccessToken(getToken());
			confbuilder.setOAuthAccessTokenSecret(getTokenSecret());
		}
		Configuration conf = confbuilder.build();
		return new TwitterFactory(conf).getInstance();
	}

	private void requestToken(final GBUserActionHandler listener) {
		final Handler handler = uiThreadHandler(listener);
		try {
			twitter = createTwitter();
			// The callback URL passed here is the one the WebView client later matches to detect
			// success.
			requestToken = twitter.getOAuthRequestToken(getStrRedirectURL());
			if (requestToken != null) {
				// On success the WebView is created and loaded on the main looper.
				ttHandler.post( new Runnable() {
					@Override
					public void run() {
						Log.e(TAG, "requestToken received");
							loginFromWebView(listener);
						}
				});
						}
		} catch (TwitterException e1) {
			Log.e(TAG, "TwitterException:"+e1.getMessage());
			e1.printStackTrace();
			handler.sendMessage(handler.obtainMessage(ERROR));
		}
				
	}

	private void requestAccessToken(final String redirectUrl,
			final GBUserActionHandler listener) {

		final Handler handler = uiThreadHandler(listener);
		new Thread(new Runnable(){

			@Override
			public void run() {

				// 从回调网址中解析oauth_verifier
				Uri uri = Uri.parse(redirectUrl);
				String oauth_verifier = uri.getQueryParameter(IEXTRA_OAUTH_VERIFIER);
			

			try {
				// Needs the static request token from the same login; the token and secret are
				// stored before the profile request.
				AccessToken accessToken = twitter.getOAuthAccessToken(
						requestToken, oauth_verifier);
				setToken(accessToken.getToken());
				setTokenSecret(accessToken.getTokenSecret());
				
				User user = twitter.showUser(accessToken.getUserId());
				GBUserInfo userInfo = GBUserFromTwitterUser(user);
				Log.e(TAG, "twitter登录成功,获取到的用户信息是:" + userInfo);
				setUserInfo(userInfo);
				save();
				// Runs on this background thread. The listener hears onSuccess only after the
				// friend list is loaded.
				requestFriendList(listener);
				
			} catch (Exception e) {
				Log.e(TAG, "" + e.getMessage());
				e.printStackTrace();
				// Any failure in the exchange, the profile request or the storing steps reaches
				// the listener as ERROR with the exception message.
				handler.sendMessage(handler.obtainMessage(ERROR, e.getMessage()));
			}
			}
		}).start();

	}

	private GBUserInfo GBUserFromTwitterUser(User user) {
		GBUserInfo userInfo = new GBUserInfo();
		// The numeric id is kept as a decimal string, the display name as the user name and the
		// screen name as the nickname.
		userInfo.setUserId(Long.toString(user.getId()));
		userInfo.setUserName(user.getName());
		userInfo.setEnUserType(PLATFORM_TYPE.EN_TWITTER_PLATFORM);
		userInfo.setNickName(user.getScreenName());
		userInfo.setAvatarURL(user.getProfileImageURL());
		return userInfo;
	}

	private void showLoadingDialog() {

	}

	private void showLoginDialog(final GBUserActionHandler listener) {

		if (webView == null) {
			return;
		}		
		// The top of the visible frame is the height taken by the status bar. The dialog uses the
		// full screen width and the screen height minus that top, so it fills the area below the
		// bar.
		Rect outRect=new Rect();
		((Activity)getContext()).getWindow().getDecorView().getWindowVisibleDisplayFrame(outRect);
		if (loginDialog == null) {
			loginDialog = new Dialog(getContext());
			final Window window =loginDialog.getWindow();
			// Android requires requestFeature before setContentView, so this call comes first.
			window.requestFeature( Window.FEATURE_NO_TITLE);
			WindowManager.LayoutParams wl = new WindowManager.LayoutParams();
			wl.width=getContext().getResources().getDisplayMetrics().widthPixels;
			wl.height=getContext().getResources().getDisplayMetrics().heightPixels-outRect.top;
			window.setAttributes(wl);
			window.setBackgroundDrawableResource(android.R.color.transparent);
			android.view.ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(wl.width, wl.height);

			loginDialog.setContentView(webView,lp);
		} 
		
		// Set on each show, so a back-press cancel reaches the listener passed to this call.
		loginDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				dismissLoginDialog();
				listener.onCannel();
				
			}
		});
		
		loginDialog.show();

	}

	private void dismissLoginDialog() {
		if (loginDialog != null) {
			loginDialog.dismiss();
			loginDialog=null;
		}
		// Clearing the WebView means the next login builds a new WebView and a new client with the
		// new listener.
		webView=null;
		

	}

	private void dismissLoadingDialog() {
			if(progressDialog!=null){
			progressDialog.dismiss();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

	}

	@Override
	public String getAccessToken() {
		// Returns JSON such as {"token":"t","tokenSecret":"s"}, or null when no token is stored.
		// putOpt skips null values, so a missing secret leaves only the token key.
		if(getToken()==null){
			return null;
		}
		final JSONObject json = new JSONObject();
		try {
			json.putOpt("token", getToken());
			json.putOpt("tokenSecret", getTokenSecret());
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return json.toString();
	}

	@Override
	public void postPhoto(final Bitmap bitmap, final String message,
			final GBUserActionHandler listener) {
			if (!isNetworkAvailable()) {
				listenOnTimeOutMainThread(listener);
				return;
			}
			try {
				// The client is rebuilt whenever a token is stored or no client exists, which
				// applies the stored access token pair.
				if (getAccessToken()!=null||twitter == null) {
					logs("twitter连接无效,重新创建twitter");
					twitter = createTwitter();
				}
			} catch (Exception e) {
				e.printStackTrace();
				logs("Share fail ");
				listenOnErrorMainThread(listener, null);
				return;
			}
		final StatusUpdate status = new StatusUpdate(message);
		if (bitmap != null) {
			// The bitmap is written to the cache as a PNG and attached as media; PNG is lossless,
			// so the quality value 0 has no effect.
			status.setMedia(FileUtil.saveBitmapToCacheDir(context, bitmap,
					"twitterShare", Bitmap.CompressFormat.PNG, 0));
		}
		// 分享tweet
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					// The network call runs on its own thread, and the listenOn...MainThread
					// methods report the outcome.
					Status twitterStatus = twitter.updateStatus(status);
					if (twitterStatus != null) {
						logs("Share Succeessfully " + twitterStatus.getText()
								+ "id:" + twitterStatus.getId());
						listenOnSuccessMainThread(listener, null);
					} else {
						logs("Share fail ");
						listenOnErrorMainThread(listener, null);
					}

				} catch (Exception e1) {
					e1.printStackTrace();
					logs("Share fail ");
					listenOnErrorMainThread(listener, null);
				}

			}
		}).start();
	}

	@Override
	public List<GBUserInfo> getFollowsList() {
		return null;
	}

	@Override
	public List<GBUserInfo> getFollowedList() {
		return null;
	}

	@Override
	public boolean sendEmailToFriends(ArrayList<String> reciversEmailList,
			String message, String subjectTitle, GBUserActionHandler listener) {
		return false;
	}

	@Override
	public String getFriendAvaterUrlByThirdId(String thirdId) {
		return null;
	}
	
	@Override
	public String getThirtyId(GBUserActionHandler listener) {
		return null;
	}
	@Override
	protected void logs(String logMsg) {
		Log.v(TAG, logMsg);
	}

	@Override
	protected String networkCheckURL() {
		return "https://twitter.com/?lang=en";
	}
	
	@Override
	public boolean isNetworkAvailable() {
		// Only logs the superclass result and returns it unchanged.
		boolean isNetworkAvailable = super.isNetworkAvailable();
		logs("检测网络是否可用:" + isNetworkAvailable);
		return isNetworkAvailable;
	}
}
