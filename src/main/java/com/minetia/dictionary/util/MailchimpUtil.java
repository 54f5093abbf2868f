/*
 * Subscribes an email address to a mailing list by building a JSON request body and posting it
 * with HttpUtil. subscribe picks one of two body builders from the type string, hands the work to
 * a ThreadWrap as a Runnable and logs the result code from httpPost. The two builders produce the
 * same structure and differ only in the group name placed in merge_vars.groupings.
 */
package com.minetia.dictionary.util;

import android.text.TextUtils;
import android.util.Log;

import java.nio.charset.Charset;

import org.json.JSONArray;
import org.json.JSONObject;

public class MailchimpUtil {

	private static final String DEFAULT_URL = "https://us9.api.mailchimp.com/2.0/lists/subscribe";
	protected static Charset UTF_8 = Charset.forName("UTF-8");
	private static final String WCC_APIKEY = "YOUR_MAILCHIMP_API_KEY";
	private static final String MAILACIODE = "YOUR_MAILCHIMP_LIST_ID";
	private static final String WCC_MEMBER = "WCC Membership";
	private static final int WCC_MEMBER_ID = 12293;
	private static final String WCC_WING = "WCC Member + Newsletter";
	
	/**
	 * Type "corner" uses the WCC_WING group and "wccmember" the WCC_MEMBER group; any other value
	 * builds no body and sends nothing.
	 */
	public static void subscribe(final String email, final String type) {
		try {
			new ThreadWrap(new Runnable() {
				@Override
				public void run() {	
					String content = null;
					if (type.equals("corner")) {
						content = getEmailContentCorner(email);
					} else if (type.equals("wccmember")) {
						content = getEmailContentWccMember(email);
					}			
					// Also catches a builder that failed and returned null, so no request goes out
					// with an empty body.
					if (TextUtils.isEmpty(content)) {
						return;
					}
					HttpUtil util = new HttpUtil();
					// A fresh HttpUtil per call keeps this request's response and error fields
					// apart from other callers; the timeout is 60 seconds and the body is kept in
					// memory.
					int result = util.httpPost(DEFAULT_URL,
							content, "application/json", 60, null);
					// Codes follow httpPost: 0 is success with the server reply logged, 1 a
					// non-2xx status, 2 a malformed URL and 3 an I/O failure.
					switch (result) {
					case 0:
						Log.e("MailchimpUtil", "success ! " + util.getResponseStr());
						break;
		
					case 1:
						Log.e("MailchimpUtil", "表明这个请求已经拿到了Response，但responseCode%100!=2,如：404等");
						break;
		
					case 2:
						Log.e("MailchimpUtil", "出现了MalformedURLException错误，如：输入的url不是一个正确的url格式");
						break;
		
					case 3:
						Log.e("MailchimpUtil", "出现了IOException错误，如：连接超时，网络连接没打开等");
						break;
					}
				}

			}).start();
		} catch (Throwable e) {
			// Only covers building and starting the wrapper.
			e.printStackTrace();
		}
		
	}

	/*
	 * Builds the JSON body of a Mailchimp lists/subscribe request:
	 * apikey, list id, email, merge_vars.groupings and the subscribe options.
	 */
	private static String getEmailContentCorner(String email) {
		try {
			JSONObject root = new JSONObject();
			root.put("apikey", WCC_APIKEY);
			root.put("id", MAILACIODE);
			
			JSONObject emailObject = new JSONObject();
			emailObject.put("email", email);
			
			root.put("email", emailObject);
			
			JSONObject mergevarsObject = new JSONObject();
			JSONArray groupingsArray = new JSONArray();
			JSONObject itemObject = new JSONObject();
			// Both builders identify the grouping by the numeric WCC_MEMBER_ID and the name
			// "tools"; only the groups array differs.
			itemObject.put("id", WCC_MEMBER_ID);
			itemObject.put("name", "tools");
			JSONArray groupsArray = new JSONArray();
			groupsArray.put(WCC_WING);
			itemObject.put("groups", groupsArray);
			groupingsArray.put(itemObject);
			mergevarsObject.put("groupings", groupingsArray);
			root.put("merge_vars", mergevarsObject);
			
			// Both builders set the same three subscribe options.
			root.put("double_optin", false);
			root.put("update_existing", true);
			root.put("replace_interests", false);
			
			return root.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	/**
	 * Builds the same body as getEmailContentCorner, except that the single group is WCC_MEMBER
	 * instead of WCC_WING; returns null if building fails.
	 */
	private static String getEmailContentWccMember(String email) {
		try {
			JSONObject root = new JSONObject();
			root.put("apikey", WCC_APIKEY);
			root.put("id", MAILACIODE);
			
			JSONObject emailObject = new JSONObject();
			emailObject.put("email", email);
			
			root.put("email", emailObject);
			
			JSONObject mergevarsObject = new JSONObject();
			JSONArray groupingsArray = new JSONArray();
			JSONObject itemObject = new JSONObject();
			itemObject.put("id", WCC_MEMBER_ID);
			itemObject.put("name", "tools");
			JSONArray groupsArray = new JSONArray();
			groupsArray.put(WCC_MEMBER);
			itemObject.put("groups", groupsArray);
			groupingsArray.put(itemObject);
			mergevarsObject.put("groupings", groupingsArray);
			root.put("merge_vars", mergevarsObject);
			
			root.put("double_optin", false);
			root.put("update_existing", true);
			root.put("replace_interests", false);
			
			return root.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
}
