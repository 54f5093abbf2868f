/*
 * Shows a coin guide page bundled in the app's assets inside a WebView and intercepts link
 * navigation. One particular URL opens the recharge screen and closes this one, and mailto links
 * become an email send intent. Everything else falls back to WebViewClient's default handling. A
 * helper can also copy a raw resource into a file when that file is missing.
 */
package com.minetia.dictionary.activity.activity;

import android.content.Intent;
import android.net.MailTo;
import android.os.Bundle;
import android.util.Log;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.minetia.wcc.dictionary.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

public class CoinsGuideActivity extends BaseActivity{
	private WebView mWebView;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guide_coins);
		initView();
		initData();
	}

	private void initView(){
		mWebView=(WebView) findViewById(R.id.webview);
	}

	private void initData() {
		mWebView.loadUrl("file:///android_asset/coin guide/WCCVirtualCurrencyGuide.html");
		// 窄列布局
		mWebView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
		// 以概览模式加载页面
		mWebView.getSettings().setLoadWithOverviewMode(true);
		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				Log.e("guideURL",url);
				if(url.equals("https://www.baidu.com/")) {
					Intent intent=new Intent(CoinsGuideActivity.this,RechargeActivity.class);
					startActivity(intent);
					finish();
					return true;
				}else if (url.startsWith("mailto")) {
					// The mailto link is parsed into recipient and CC. The CC extra is null when
					// the link has none, and the rfc822 type targets email apps.
					MailTo mt = MailTo.parse(url);
					Intent i = new Intent(Intent.ACTION_SEND);
					i.putExtra(Intent.EXTRA_EMAIL, new String[]{mt.getTo()});
					i.putExtra(Intent.EXTRA_CC, mt.getCc() == null ? null : new String[]{mt.getCc()});
					i.setType("message/rfc822");
					startActivity(i);
					// Returning true stops the WebView from following the mailto link itself, and
					// the guide page is reloaded.
					mWebView.reload();
					return true;
				} else {
					// The default client returns false, so the WebView loads the URL itself.
					return super.shouldOverrideUrlLoading(view, url);
				}
			}
		});
	}

	/**
	 * 若文件不存在，则从raw文件夹中拷贝出来
	 */
	private void copyFileIfNeed(File fileName, int rawId) {
		// Existing files are left untouched. Otherwise the raw resource is read with one read into
		// a buffer sized by available() and written out.
		if (!fileName.exists()) {
			InputStream input = null;
			FileOutputStream output = null;
			try {
				input = getResources().openRawResource(rawId);
				output = new FileOutputStream(fileName);
				byte[] buffer = new byte[input.available()];
				input.read(buffer);
				output.write(buffer);
				output.flush();
			} catch (Exception ex) {
				ex.printStackTrace();
			} finally {
				try {
					input.close();
					output.close();
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}

		}
	}
}
