/*
 * Single WebView screen reached only through the static open helpers, which put the url and two
 * flags in the Intent. A close action cannot travel as an Intent extra, so open parks it in the
 * static pendingClose; onCreate then moves it into the instance field and clears the static slot.
 * handleUrl keeps web and file links inside the view, and onDestroy runs the close action once,
 * after the WebView has been destroyed.
 */
package com.mellevia.sdk.moduel.web;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.mellevia.sdk.base.BaseActivity;
import com.mellevia.sdk.local.SdkSession;
import com.mellevia.sdk.moduel.h5.GetPwsList;
import com.mellevia.sdk.moduel.h5.PasswordResetH5;
import com.mellevia.sdk.utils.LogUtil;
import com.mellevia.sdk.utils.ViewUtil;

/**
 * Shows a page in a WebView: a remote address (documents, pay pages), a page of the unpacked html
 * bundle (SdkSession.getHtmlDir()) or the customer-service page. The action given when opening
 * runs once when the page closes.
 */
public class ProxyWebActivity extends BaseActivity {

    public static final String EXTRA_URL = "url";
    public static final String EXTRA_ALIPAY_CODE = "alipay_code";
    public static final String EXTRA_FIND_PWD = "find_pwd";

    /**
     * Name of the customer-service page inside the html bundle.
     */
    private static final String KF_PAGE = "Kefu";

    // A Runnable cannot travel in an Intent; the page being opened picks it up in onCreate.
    private static Runnable pendingClose;

    /**
     * Owned by this page alone; it is cleared before it runs, so it fires at most once.
     */
    private Runnable onClose;
    private WebView webView;
    /**
     * Read from the Intent; it changes how handleUrl treats links that are not web or file
     * addresses.
     */
    private boolean alipayCode;
    private boolean findPwd;

    public static void openWebView(Activity activity, String url, Runnable onClose) {
        open(activity, url, onClose, false, false);
    }

    /**
     * For a page that shows a pay code to be scanned: its links stay in the WebView instead of
     * being handed to an installed app.
     */
    public static void openWebViewIsAlipayCode(Activity activity, String url, Runnable onClose) {
        open(activity, url, onClose, true, false);
    }

    /**
     * 打开 html 包中的本地页面，name 不带后缀
     */
    public static void loadLocalHtml(Activity activity, String name) {
        // Passing null as the close action also discards any action still parked from an earlier
        // open.
        open(activity, localUrl(name), null, false, false);
    }

    /**
     * 打开客服页面，客服 QQ 和公众号随地址传给页面；findPwd 为 true 时页面用于找回密码
     */
    public static void openKf(Activity activity, boolean findPwd) {
        // Both contacts are URL-encoded and a missing one is sent empty, so the page always gets
        // both parameters, e.g. qq 12345 with no gzh gives Kefu.html?qq=12345&gzh=.
        String url = localUrl(KF_PAGE)
                + "?qq=" + Uri.encode(nonNull(SdkSession.getInstance().getQq()))
                + "&gzh=" + Uri.encode(nonNull(SdkSession.getInstance().getGzh()));
        open(activity, url, null, false, findPwd);
    }

    public static void start(Activity activity, String name) {
        loadLocalHtml(activity, name);
    }

    public static void start(Activity activity, boolean findPwd) {
        openKf(activity, findPwd);
    }

    private static String localUrl(String name) {
        return "file://" + SdkSession.getInstance().getHtmlDir() + name + ".html";
    }

    private static String nonNull(String s) {
        return s == null ? "" : s;
    }

    private static void open(Activity activity, String url, Runnable onClose, boolean alipayCode, boolean findPwd) {
        LogUtil.debugLog("ProxyWebActivity open " + url);
        // There is one slot for all pages, so a second open before the first page's onCreate
        // replaces the parked action.
        pendingClose = onClose;
        Intent intent = new Intent(activity, ProxyWebActivity.class);
        intent.putExtra(EXTRA_URL, url);
        intent.putExtra(EXTRA_ALIPAY_CODE, alipayCode);
        intent.putExtra(EXTRA_FIND_PWD, findPwd);
        // No new-task flag is added, which is why an Activity is required to start the page.
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before the setContentView call below.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        onClose = pendingClose;
        // Taking the action and then clearing the static slot gives it to this instance only and
        // stops the static from holding it afterwards.
        pendingClose = null;
        Intent intent = getIntent();
        String url = intent.getStringExtra(EXTRA_URL);
        alipayCode = intent.getBooleanExtra(EXTRA_ALIPAY_CODE, false);
        findPwd = intent.getBooleanExtra(EXTRA_FIND_PWD, false);

        setContentView(ViewUtil.getLayoutRs(this, "fjd_activity_web"));
        webView = getView("fjd_web_view");
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setAllowFileAccess(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return handleUrl(url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                TextView title = getView("fjd_web_title");
                // The title view keeps its layout text when the page has no title of its own.
                if (!TextUtils.isEmpty(view.getTitle())) {
                    title.setText(view.getTitle());
                }
            }
        });
        // The bridges are added before loadUrl so that the first page load can already reach them.
        addJavascriptInterfaces(webView);

        getView("fjd_web_close").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // With no url the WebView stays blank, but the close button still works.
        if (!TextUtils.isEmpty(url)) {
            webView.loadUrl(url);
        }
    }

    /**
     * http(s) and local pages load in the WebView; other schemes (an app's pay link) go to the app
     * that handles them, except on a pay-code page.
     */
    private boolean handleUrl(String url) {
        // A prefix test, so https also matches; returning false lets the WebView load the link
        // itself.
        if (url.startsWith("http") || url.startsWith("file")) {
            return false;
        }
        if (!alipayCode) {
            try {
                // A link that no app can handle is logged and dropped, not thrown.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            } catch (Exception e) {
                LogUtil.errorLog("ProxyWebActivity", "no app for " + url);
            }
        }
        // Returning true stops the WebView from loading the link, whether or not an app was
        // opened.
        return true;
    }

    /**
     * The JavaScript bridges of the pages opened here are registered in this one place (findPwd
     * tells the customer-service page opened to recover a password).
     */
    protected void addJavascriptInterfaces(WebView webView) {
        // Only the password-recovery use of the customer-service page gets the bridges; subclasses
        // may override this to add others.
        if (findPwd) {
            webView.addJavascriptInterface(new GetPwsList(this, webView), "GetPwsList");
            webView.addJavascriptInterface(new PasswordResetH5(this, webView), "PasswordResetH5");
        }
    }

    @Override
    public void onBackPressed() {
        // Back walks through the page history first and closes the screen only at its start.
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        if (webView != null) {
            // The WebView is destroyed before the activity finishes its own teardown.
            webView.destroy();
        }
        super.onDestroy();
        // The close action runs after super.onDestroy, so the page has been torn down when it
        // fires.
        if (onClose != null) {
            Runnable r = onClose;
            onClose = null;
            r.run();
        }
    }
}
