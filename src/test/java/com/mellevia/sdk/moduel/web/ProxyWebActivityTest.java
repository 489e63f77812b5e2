/*
 * Checks that ProxyWebActivity's loadLocalHtml and openKf open files that HtmlHandle.copyAssetHtml
 * copied out. Each helper starts an activity, and open replays that intent into a ProxyWebActivity
 * and returns the URL its WebView last loaded. That URL is parsed to check that the file exists
 * with content, and that the qq and gzh values from the session reach the query string.
 */
package com.mellevia.sdk.moduel.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.Uri;
import android.webkit.WebView;

import com.mellevia.sdk.local.HtmlHandle;
import com.mellevia.sdk.local.SdkSession;
import com.mellevia.sdk.utils.ViewUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/** The local-page and customer-service forms open pages of the unpacked html bundle. */
@RunWith(RobolectricTestRunner.class)
public class ProxyWebActivityTest {

    private String open(Activity activity) {
        ProxyWebActivity page = Robolectric.buildActivity(ProxyWebActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        WebView webView = page.findViewById(ViewUtil.getIdRs(page, "fjd_web_view"));
        return shadowOf(webView).getLastLoadedUrl();
    }

    @Test
    public void localAndKefuPagesComeFromTheBundle() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SdkSession.clear();
        SdkSession.init(activity);
        // The files must be copied before the pages open; otherwise the paths point at nothing and
        // the length checks read 0.
        new HtmlHandle(activity).copyAssetHtml();
        SdkSession.getInstance().setQq("555");
        SdkSession.getInstance().setGzh("kf gzh");

        ProxyWebActivity.loadLocalHtml(activity, "Notice");
        Uri notice = Uri.parse(open(activity));
        assertTrue(new File(notice.getPath()).length() > 0);
        // The name passed to loadLocalHtml gains .html to form the file name.
        assertEquals("Notice.html", notice.getLastPathSegment());

        ProxyWebActivity.openKf(activity, true);
        Uri kefu = Uri.parse(open(activity));
        assertTrue(new File(kefu.getPath()).length() > 0);
        assertEquals("555", kefu.getQueryParameter("qq"));
        assertEquals("kf gzh", kefu.getQueryParameter("gzh"));
    }
}
