/*
 * Robolectric tests of MainActivity's in-app browser. Before each test, launch builds and resumes
 * a fresh activity and keeps its WebView along with the WebViewClient and WebChromeClient it
 * installed. Tests then call those clients and onBackPressed directly, as the WebView would, and
 * check the outcome through Robolectric shadows: loaded URLs, started intents, and reload and
 * goBack counts.
 */
package com.fenmeto.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.applovin.mediation.ads.MaxAdView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private MainActivity activity;
    private WebView webView;
    private WebViewClient client;
    private WebChromeClient chrome;

    @Before
    public void launch() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        webView = activity.findViewById(R.id.webview);
        client = shadowOf(webView).getWebViewClient();
        chrome = shadowOf(webView).getWebChromeClient();
    }

    @Test
    public void launchLoadsTheSiteWithJavaScriptAndStorage() {
        assertEquals(activity.getString(R.string.webview_url), shadowOf(webView).getLastLoadedUrl());
        assertTrue(webView.getSettings().getJavaScriptEnabled());
        assertTrue(webView.getSettings().getDomStorageEnabled());
    }

    /**
     * Wraps a URL in a bare GET subresource request with no headers and passes it to the
     * interception hook; a null reply means the WebView would fetch the URL itself.
     */
    private WebResourceResponse request(String url) {
        return client.shouldInterceptRequest(webView, new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return false; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Map.of(); }
        });
    }

    @Test
    public void adRequestsOfListedHostsGetAnEmptyReply() throws Exception {
        // A subdomain of a listed ad host with an /ads/ path gets a reply whose stream is empty at
        // once (read gives -1), and so does the bare host with /banners/. The same host with
        // /video/ passes, and so does an unlisted host with /ads/, so both host and path must
        // match.
        WebResourceResponse ads = request("https://cdn.doubleclick.net/ads/x.js");
        assertEquals(-1, ads.getData().read());
        assertNotNull(request("https://doubleclick.net/banners/top.png"));
        assertNull(request("https://cdn.doubleclick.net/video/1.mp4"));
        assertNull(request("https://example.com/ads/x.js"));
    }

    @Test
    public void linkRules() {
        // true means the app takes the link away from the WebView: a listed outside host is taken,
        // while plain http and https pages stay inside.
        assertTrue(client.shouldOverrideUrlLoading(webView, "https://melbet-ma.com/promo"));
        assertFalse(client.shouldOverrideUrlLoading(webView, "http://example.com/"));
        assertFalse(client.shouldOverrideUrlLoading(webView, "https://example.com/"));
        // A market: link is handed to the system as a browsable VIEW intent that carries the link
        // unchanged.
        assertTrue(client.shouldOverrideUrlLoading(webView, "market://details?id=x"));
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertTrue(started.hasCategory(Intent.CATEGORY_BROWSABLE));
        assertEquals("market://details?id=x", started.getDataString());
        // An intent: URI is parsed, so the started intent gets data rebuilt from its scheme part
        // and the package named inside it.
        assertTrue(client.shouldOverrideUrlLoading(webView, "intent://scan/#Intent;scheme=zxing;package=org.example.scan;end"));
        started = shadowOf(activity).getNextStartedActivity();
        assertEquals("zxing://scan/", started.getDataString());
        assertEquals("org.example.scan", started.getPackage());
        // An unknown scheme is swallowed without starting anything.
        assertTrue(client.shouldOverrideUrlLoading(webView, "ftp://example.com/"));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void popUpWindowsAreRefused() {
        assertFalse(chrome.onCreateWindow(webView, false, true, null));
    }

    @Test
    public void fullscreenVideoShowsOverThePageAndBackRestoresIt() {
        int orientation = activity.getRequestedOrientation();
        View video = new View(activity);
        // One flag per callback, held in an array so the lambdas can set them.
        boolean[] hidden = new boolean[2];
        chrome.onShowCustomView(video, () -> hidden[0] = true);
        assertNotNull(video.getParent());
        assertEquals(View.GONE, webView.getVisibility());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        assertTrue((activity.getWindow().getDecorView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_FULLSCREEN) != 0);

        // A second custom view that arrives while one is showing has its own hide callback run at
        // once, and the first view stays in place.
        chrome.onShowCustomView(new View(activity), () -> hidden[1] = true);
        assertTrue(hidden[1]);
        assertFalse(hidden[0]);

        // Back leaves fullscreen first: the first callback fires, the video's container is
        // detached, and the page, orientation and system UI flags return to their earlier state
        // without finishing.
        activity.onBackPressed();
        assertTrue(hidden[0]);
        assertNull(video.getParent().getParent());
        assertEquals(View.VISIBLE, webView.getVisibility());
        assertEquals(orientation, activity.getRequestedOrientation());
        assertEquals(0, activity.getWindow().getDecorView().getSystemUiVisibility());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void backGoesBackInHistoryElseLeaves() {
        // With history, back calls goBack once and stays; without history the activity finishes.
        shadowOf(webView).setCanGoBack(true);
        activity.onBackPressed();
        assertEquals(1, shadowOf(webView).getGoBackInvocations());
        assertFalse(activity.isFinishing());

        shadowOf(webView).setCanGoBack(false);
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void pullToRefreshReloadsAndAFinishedPageStopsTheSpinner() throws Exception {
        SwipeRefreshLayout swipe = activity.findViewById(R.id.swipeRefresh);
        // SwipeRefreshLayout offers no public getter for its refresh listener, so the private
        // field is read by reflection; if that field is renamed, getDeclaredField throws.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        assertEquals(1, shadowOf(webView).getReloadInvocations());

        swipe.setRefreshing(true);
        client.onPageFinished(webView, "http://localhost:8080/");
        assertFalse(swipe.isRefreshing());
    }

    @Test
    public void oneSignalIsSetUpWithTheAppId() {
        String id = activity.getString(R.string.onesignal_app_id);
        // OneSignal is checked through the log lines Robolectric captures, so this depends on the
        // exact text of that message.
        assertTrue(ShadowLog.getLogs().stream().anyMatch(log -> log.msg.contains("setAppId called with id: " + id)));
    }

    @Test
    public void oneBannerForTheAdUnitIsPutIntoBannerAds() {
        LinearLayout banner = activity.findViewById(R.id.banner_ads);
        assertEquals(1, banner.getChildCount());
        assertEquals(activity.getString(R.string.applovin_ad_unit_id), ((MaxAdView) banner.getChildAt(0)).getAdUnitId());
    }
}
