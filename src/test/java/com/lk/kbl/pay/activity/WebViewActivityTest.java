/*
 * Opens the web screen with url and title extras. It checks that the title is shown, that the url
 * is loaded with JavaScript on, that a followed link is loaded into the same WebView, and that the
 * object registered under the name Android shows toasts. Last, back finishes the screen. All
 * checks read what ShadowWebView recorded, so no page is fetched.
 */
package com.lk.kbl.pay.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.lk.kbl.pay.R;
import com.lk.kbl.pay.activity.webView.WebAppInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

/**
 * Robolectric's WebView runs no JavaScript, so the page's call of Android.showToast is stood for by calling
 * the registered interface object directly.
 */
@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {

    @Test
    public void loadsUrlWithTitleAndRegistersAndroidInterface() {
        // This address is never contacted, because ShadowWebView only records the urls passed to
        // it.
        String url = "http://127.0.0.1:1/page.html";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class)
                .putExtra("url", url).putExtra("title", "手机充值");
        WebViewActivity a = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        assertEquals("手机充值", ((TextView) a.findViewById(R.id.common_title_name)).getText().toString());

        WebView web = a.findViewById(R.id.dzm_webView);
        ShadowWebView shadow = shadowOf(web);
        assertEquals(url, shadow.getLastLoadedUrl());
        // JavaScript must be on for the page to reach the registered Android object.
        assertTrue(web.getSettings().getJavaScriptEnabled());

        // a link followed inside the page stays in this WebView
        String link = "http://127.0.0.1:1/next.html";
        // A true return means the client handled the link itself. The next check shows that it did
        // so by loading the link into this WebView.
        assertTrue(shadow.getWebViewClient().shouldOverrideUrlLoading(web, link));
        assertEquals(link, shadow.getLastLoadedUrl());

        // The interface is looked up by the same name a page would use, so registering it under
        // another name fails here.
        Object js = shadow.getJavascriptInterface("Android");
        assertTrue(js instanceof WebAppInterface);
        ((WebAppInterface) js).showToast("来自网页的消息");
        // The toast is checked only after the main looper has run whatever showToast posted to it.
        ShadowLooper.idleMainLooper();
        assertEquals("来自网页的消息", ShadowToast.getTextOfLatestToast());

        a.findViewById(R.id.btn_back).performClick();
        assertTrue(a.isFinishing());
    }
}
