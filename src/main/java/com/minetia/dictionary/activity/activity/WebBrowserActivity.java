/*
 * Shows one web page in a WebView, taken from either a plain URL extra or a Blog extra whose URL
 * wins, and mirrors the page's title, progress and history in a toolbar. The WebViewClient
 * callbacks keep shared UI state: onPageStarted records mLoadingUrl and selects ivRefresh, while
 * onPageFinished and the error callbacks clear that selection. onRefreshClicked reads the
 * selection to choose between stopping and reloading. The mark button is shown only when a Blog
 * was passed, and its selected state comes from DicHttp responses. The fl* area handlers forward
 * taps to the matching icon's click, so both share one code path.
 */
package com.minetia.dictionary.activity.activity;

import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.minetia.core.http.BasicResponse;
import com.minetia.core.util.BaseUtils;
import com.minetia.dictionary.model.table.Blog;
import com.minetia.dictionary.util.http.DicHttp;
import com.minetia.wcc.dictionary.R;

import java.util.HashMap;
import java.util.Map;

import rx.Subscriber;

public class WebBrowserActivity extends BaseActivity {

    /**
     * Intent extra keys: a caller passes either a URL string under the first or a Parcelable Blog
     * under the second, and if both are present the Blog's URL is used.
     */
    public static final String WebBrowserActivity_Url = "WebBrowserActivity_Url";
    public static final String WebBrowserActivity_Blog = "WebBrowserActivity_Blog";

    @BindView(R.id.wbContent) WebView wbContent;
    @BindView(R.id.tvTitle) TextView tvTitle;
    @BindView(R.id.pbLoading) ProgressBar pbLoading;
    @BindView(R.id.ivMark) ImageView ivMark;
    @BindView(R.id.ivRefresh) View ivRefresh;
    @BindView(R.id.ivForward) View ivForward;
    @BindView(R.id.ivBack) View ivBack;

    /**
     * URL of the page most recently started; the error callbacks compare failing URLs against it,
     * so failures of other requests do not hide the page.
     */
    private String mLoadingUrl;
    /**
     * The URL given at launch, kept so onPageStarted can show the mark button only while that
     * starting page is displayed.
     */
    private String mFirstLoadingUrl;
    /**
     * Non-null only when a Blog extra was passed; every mark-related path checks it.
     */
    private Blog mBlog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webbrowser);
        // The BindView fields are null until this call, so it must come before any view access
        // below.
        ButterKnife.bind(this, findViewById(android.R.id.content));

        String url = getIntent().getStringExtra(WebBrowserActivity_Url);
        Blog blog = getIntent().getParcelableExtra(WebBrowserActivity_Blog);
        if (blog != null) {
            url = blog.getUrl();
            mBlog = blog;
            // Errors are ignored, so ivMark keeps whatever selected state it already had.
            DicHttp.isMarked(mBlog, new Subscriber<BasicResponse<Integer>>() {
                @Override
                public void onCompleted() {
                }

                @Override
                public void onError(Throwable e) {
                }

                @Override
                public void onNext(BasicResponse<Integer> response) {
                    // A data value of 0 means not marked; any other value, for example 1, selects
                    // the icon.
                    ivMark.setSelected(response.getData() != 0);
                }
            });
        } else {
            // INVISIBLE rather than GONE keeps the button's space in the toolbar layout.
            ivMark.setVisibility(View.INVISIBLE);
        }

        mFirstLoadingUrl = url;

        // With no URL the WebView is left unconfigured and nothing loads, though the toolbar
        // buttons still respond.
        if (BaseUtils.isNullOrEmpty(url)) {
            return;
        }

        final WebSettings settings = wbContent.getSettings();
        settings.setJavaScriptEnabled(true);
        wbContent.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                tvTitle.setText(title);
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                pbLoading.setProgress(newProgress);
            }
        });
        wbContent.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                if (mBlog != null) {
                    // Example: launched with Blog URL A, the button shows when A starts, hides
                    // when a link to B starts, and shows again on going back to A; the comparison
                    // is exact, so a redirect or an added fragment hides it.
                    ivMark.setVisibility(mFirstLoadingUrl.equals(url) ? View.VISIBLE : View.INVISIBLE);
                }
                // Undoes the GONE set by an error callback, so a reload after a failure shows the
                // page again.
                wbContent.setVisibility(View.VISIBLE);
                pbLoading.setVisibility(View.VISIBLE);
                mLoadingUrl = url;
                pbLoading.setProgress(0);
                // Selected means loading; onRefreshClicked reads this to stop rather than reload.
                ivRefresh.setSelected(true);
                // History buttons are updated at both start and finish because the back/forward
                // list can change at either point.
                ivBack.setEnabled(wbContent.canGoBack());
                ivForward.setEnabled(wbContent.canGoForward());
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                pbLoading.setVisibility(View.INVISIBLE);
                ivRefresh.setSelected(false);
                ivBack.setEnabled(wbContent.canGoBack());
                ivForward.setEnabled(wbContent.canGoForward());
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, final WebResourceRequest request) {
                // Disqus requests are reloaded with a Referer header
                if (Build.VERSION.SDK_INT >= 21 && request.getUrl() != null && request.getUrl().toString().contains("disqus.com/_ax")) {
                    // Returning true tells the WebView the app handled this navigation itself, so
                    // it does not also load the URL without the header.
                    final Map<String, String> header = new HashMap<>();
                    header.put("Referer", "https://app-site.example");
                    // runOnUiThread runs the load at once when already on the UI thread and posts
                    // it otherwise.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            wbContent.loadUrl(request.getUrl().toString(), header);
                        }
                    });
                    return true;
                }
                // Every other URL falls back to the default handling, which lets the WebView load
                // it.
                return super.shouldOverrideUrlLoading(view, request);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                // Uses contains rather than equals, so a failing URL that includes the started URL
                // also counts; GONE hides the broken page until the next onPageStarted makes it
                // visible.
                if (failingUrl.contains(mLoadingUrl)) {
                    wbContent.setVisibility(View.GONE);
                    pbLoading.setVisibility(View.INVISIBLE);
                    pbLoading.setProgress(0);
                    ivRefresh.setSelected(false);
                }
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                // Checked only on API 21 and up, where WebResourceRequest.getUrl is available; the
                // effect matches the URL-based callback above.
                if (Build.VERSION.SDK_INT >= 21) {
                    if (request.getUrl().toString().contains(mLoadingUrl)) {
                        pbLoading.setVisibility(View.INVISIBLE);
                        wbContent.setVisibility(View.GONE);
                        pbLoading.setProgress(0);
                        ivRefresh.setSelected(false);
                    }
                }
            }
        });
        wbContent.loadUrl(url);
    }

    @OnClick(R.id.ivBack)
    public void onBackClicked() {
        // performClick from the flBack area still reaches this method when ivBack is disabled, so
        // this check is what stops a goBack with no history.
        if (wbContent.canGoBack()) {
            wbContent.goBack();
        }
    }

    @OnClick(R.id.flBack)
    public void onBackAreaClick() {
        findViewById(R.id.ivBack).performClick();
    }

    @OnClick(R.id.ivForward)
    public void onForwardClicked() {
        // Same guard as for back, since a tap from the flForward area bypasses the disabled state.
        if (wbContent.canGoForward()) {
            wbContent.goForward();
        }
    }

    @OnClick(R.id.flForward)
    public void onForwardAreaClick() {
        findViewById(R.id.ivForward).performClick();
    }

    @OnClick(R.id.ivMark)
    public void onMarkClicked() {
        // No Blog means the button was hidden; the check also covers a click delivered through
        // flMark by performClick.
        if (mBlog != null) {
            DicHttp.mark(mBlog, new Subscriber<BasicResponse<Blog>>() {
                @Override
                public void onCompleted() {
                }

                @Override
                public void onError(Throwable e) {
                }

                @Override
                public void onNext(BasicResponse<Blog> response) {
                    // Non-null data selects the icon and null clears it, so the icon follows the
                    // server's answer rather than being flipped locally; errors leave it
                    // unchanged.
                    if (response.getData() != null) {
                        ivMark.setSelected(true);
                    } else {
                        ivMark.setSelected(false);
                    }

                }
            });
        }
    }

    @OnClick(R.id.flMark)
    public void onMarkAreaClick() {
        findViewById(R.id.ivMark).performClick();
    }

    @OnClick(R.id.ivRefresh)
    public void onRefreshClicked(ImageView ivRefresh) {
        // The branch depends on the loading state set in onPageStarted and onPageFinished: a
        // loading page is stopped, a loaded one reloaded.
        if (ivRefresh.isSelected()) {
            wbContent.stopLoading();
        } else {
            wbContent.reload();
        }
    }

    @OnClick(R.id.flRefresh)
    public void onRefreshAreaClick() {
        findViewById(R.id.ivRefresh).performClick();
    }

    @OnClick(R.id.ivRetry)
    public void onRetryhClicked() {
        // Reloads without checking the refresh icon's loading state.
        wbContent.reload();
    }
}
