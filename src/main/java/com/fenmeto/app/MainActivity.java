package com.fenmeto.app;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.fenmeto.app.Ads.AdsUnit;
import com.fenmeto.app.Ads.Applovin;
import com.onesignal.OneSignal;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONObject;

public class MainActivity extends AppCompatActivity {

    private WebView webView;
    private MyWebChromeClient chromeClient;
    private FrameLayout mFullscreenContainer;
    /**
     * Non-null only while a fullscreen custom view is shown; onShowCustomView, onHideCustomView
     * and onBackPressed all test it to tell which mode is active.
     */
    private View mCustomView;
    private WebChromeClient.CustomViewCallback mCustomViewCallback;
    /**
     * Saved on entering fullscreen and restored on exit, because fullscreen forces landscape.
     */
    private int mOriginalOrientation;

    /**
     * Filled by readAdServers before the WebView client is installed; entries are matched as
     * substrings of a request host, not as exact hosts.
     */
    private Set<String> adServers = new HashSet<>(); // Set to hold ad server URLs
    private LinearLayout bannerAds;
    /**
     * Set by loadApplovinBanner and checked in onCreate before a banner is requested.
     */
    private boolean isBannerLoaded = false;
    private SwipeRefreshLayout swipeRefreshLayout;

    /**
     * Installed version code, compared in CheckForUpdateTask.onPostExecute with the server's
     * versionCode.
     */
    private int currentVersionCode;


    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);


        try {
            // If the package lookup fails, the fallback of 1 means any server versionCode above 1
            // still counts as newer.
            currentVersionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            currentVersionCode = 1;  // Default fallback version code
        }


        // Check for updates
        new CheckForUpdateTask().execute(getString(R.string.update_json_url));

        // Initialize OneSignal for Push Notifications
        initOneSignal();

        webView = findViewById(R.id.webview);
        swipeRefreshLayout = findViewById(R.id.swipeRefresh);

        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true); // Enable JavaScript for web pages

        webSettings.setDomStorageEnabled(true); // Enable local storage

        // The host set is loaded before the client is installed and before loadUrl, because
        // shouldInterceptRequest reads it for every request of the first page.
        readAdServers();
        webView.setWebViewClient(new AdBlockWebViewClient());
        // The client is kept in a field because onBackPressed calls onHideCustomView on it
        // directly.
        webView.setWebChromeClient(chromeClient = new MyWebChromeClient()); // For fullscreen support

        // Load URL from strings.xml
        String url = getString(R.string.webview_url);
        webView.loadUrl(url);
        // Pull-to-refresh reloads the current page; the spinner stays on until
        // AdBlockWebViewClient.onPageFinished turns it off.
        swipeRefreshLayout.setOnRefreshListener(() -> {
            webView.reload();
        });

        bannerAds = findViewById(R.id.banner_ads);

        // AdsUnit is initialised before the banner request, which passes AdsUnit.BANNER.
        AdsUnit.initialize(this);

        if(!isBannerLoaded) {
            loadApplovinBanner();
        }

    }

     /**
      * Sets verbose logcat output with no on-screen alerts, binds OneSignal to this context, then
      * applies the app id from resources.
      */
     private void initOneSignal() {
        String oneSignalAppId = getString(R.string.onesignal_app_id);
        OneSignal.setLogLevel(OneSignal.LOG_LEVEL.VERBOSE, OneSignal.LOG_LEVEL.NONE);
        OneSignal.initWithContext(this);
        OneSignal.setAppId(oneSignalAppId);
    }

    private void loadApplovinBanner() {
        // Passes the banner container and unit to the ad helper, then records that a banner was
        // requested.
        Applovin.showBanner(this , bannerAds , AdsUnit.BANNER);
        isBannerLoaded = true;
    }

    private void readAdServers() {
        // Load ad server list from raw resource
        InputStream inputStream = getResources().openRawResource(R.raw.adblockserverlist);
        // Each line is trimmed and added; duplicate lines collapse in the set. On an IOException
        // the stack trace is printed and the lines read so far stay in the set.
        BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
        String line;
        try {
            while ((line = reader.readLine()) != null) {
                adServers.add(line.trim()); // Add each entry to the set
            }
            reader.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        // Back first leaves fullscreen video, then walks WebView history, and only when there is
        // no history falls through to the default behaviour, which closes the activity.
        if (mCustomView != null) {
            chromeClient.onHideCustomView();
        } else if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Applies the host list to each resource request and decides which navigations stay in the
     * WebView.
     */
    private class AdBlockWebViewClient extends WebViewClient {
        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
            if (adServers != null) {
                // A request is blocked only if its host contains a listed entry and its path
                // contains /ads/ or /banners/; e.g. host cdn.example.net with entry example.net
                // and path /ads/x.js is blocked, while the same host with /video/clip.mp4 passes.
                String host = request.getUrl().getHost();
                String path = request.getUrl().getPath(); // Get the path part of the URL

                // Check if the request is for an ad server and has a path
                if (host != null && isAdHost(host) && path != null) {
                    // Block requests if the path contains '/ads/' or '/banners/'
                    if (path.contains("/ads/") || path.contains("/banners/")) {
                        // An empty text/plain body is served in place of the resource, so the page
                        // gets a zero-length response rather than a network error.
                        return new WebResourceResponse("text/plain", "utf-8", new ByteArrayInputStream("".getBytes())); // Block ad request
                    }
                }
            }
            // The superclass returns null here, which lets the WebView fetch the request normally.
            return super.shouldInterceptRequest(view, request); // Allow other requests (e.g., videos)
        }

        /**
         * Linear scan with substring matching, so an entry matches anywhere in the host; e.g.
         * entry ads.com matches both ads.com and myads.com.au.
         */
        private boolean isAdHost(String host) {
            if (adServers == null) {
                return false; // Return false if the ad servers set is not loaded
            }

            for (String adServer : adServers) {
                if (host.contains(adServer)) {
                    return true; // Blocked URL
                }
            }
            return false;
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Block pop-ups and ads from specific domains
            if (url.contains("melbet-ma.com")) {
                Log.e("MainActivity", "Blocked pop-up from melbet-ma.com: " + url);
                return true; // Prevent loading this URL
            }

            if (url.startsWith("http://") || url.startsWith("https://")) {
                return false; // Allow standard web URLs (including iframes)
            }

            // Handle external apps (like Play Store)
            if (url.startsWith("intent://") || url.startsWith("market://")) {
                try {
                    Intent intent = url.startsWith("intent://") ? Intent.parseUri(url, Intent.URI_INTENT_SCHEME) : new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    // Adding BROWSABLE and clearing the component and selector limits the launch
                    // to activities that accept browser links instead of an explicit target named
                    // by the page.
                    intent.addCategory(Intent.CATEGORY_BROWSABLE);
                    intent.setComponent(null);
                    intent.setSelector(null);
                    startActivity(intent);
                } catch (ActivityNotFoundException | URISyntaxException e) {
                    Log.e("MainActivity", "No app found to handle this URL", e);
                }
                // True is returned even when no app handles the link, so the WebView never tries
                // to load these schemes itself.
                return true;
            }

            // Block all other URLs
            Log.e("MainActivity", "Blocked unsupported URL: " + url);
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // Stop the refreshing animation once the page finishes loading
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    /**
     * Implements page fullscreen (such as video) by hiding the WebView and laying the
     * page-supplied view, inside a new FrameLayout, over the activity content.
     */
    private class MyWebChromeClient extends WebChromeClient {
        private ViewGroup mContentView;

        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {
            // Only one custom view at a time: a second request is refused by telling its callback
            // the view is already hidden.
            if (mCustomView != null) {
                callback.onCustomViewHidden();
                return;
            }

            // Saved before landscape is forced so onHideCustomView can restore it.
            mOriginalOrientation = getRequestedOrientation();
            webView.setVisibility(View.GONE);
            mFullscreenContainer = new FrameLayout(MainActivity.this);
            mFullscreenContainer.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            mFullscreenContainer.addView(view);
            ((ViewGroup) findViewById(android.R.id.content)).addView(mFullscreenContainer, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            // Immersive sticky hides the status and navigation bars; a swipe reveals them only
            // briefly.
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
            // Stored last; a non-null mCustomView is what marks fullscreen as active.
            mCustomView = view;
            mCustomViewCallback = callback;
        }

        @Override
        public void onHideCustomView() {
            if (mCustomView == null)
                return;

            ((ViewGroup) findViewById(android.R.id.content)).removeView(mFullscreenContainer);
            mCustomView = null;
            mFullscreenContainer = null;
            // Tells the WebView that fullscreen has ended so the page can return to its inline
            // view.
            mCustomViewCallback.onCustomViewHidden();

            webView.setVisibility(View.VISIBLE);
            setRequestedOrientation(mOriginalOrientation);
            // SYSTEM_UI_FLAG_VISIBLE clears the fullscreen, hide-navigation and immersive flags set
            // in onShowCustomView.
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
        }

        /**
         * Every new-window request is declined and resultMsg is never sent, so no second WebView
         * is created.
         */
        @Override
        public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
            // Prevent opening new windows/pop-ups
            return false;
        }

    }



    // AsyncTask to check for updates
    private class CheckForUpdateTask extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {
            // Runs off the main thread; params[0] is the update JSON URL passed from onCreate.
            String updateJsonUrl = params[0];
            String result = "";
            HttpURLConnection urlConnection = null;
            try {
                urlConnection = (HttpURLConnection) new URL(updateJsonUrl).openConnection();
                BufferedReader reader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                StringBuilder stringBuilder = new StringBuilder();
                String line;
                while ((line = reader.readLine()) != null) {
                    // Lines are joined with no separator, which keeps valid JSON valid since
                    // newlines there are only whitespace.
                    stringBuilder.append(line);
                }
                reader.close();
                result = stringBuilder.toString();
            } catch (Exception e) {
                Log.e("Update Check", "Error checking for updates", e);
            } finally {
                // Disconnecting also closes the reader's stream, on success and on failure alike.
                if (urlConnection != null) {
                    urlConnection.disconnect();
                }
            }
            return result;
        }

        /**
         * Runs on the main thread, so it can start an activity and finish this one.
         */
        @Override
        protected void onPostExecute(String result) {
            try {
                // Unparsable text or any missing key throws, and the catch below only logs it, so
                // a failed check leaves the activity running.
                JSONObject json = new JSONObject(result);
                // All four keys are required: versionCode (int), updateRequired (boolean),
                // updateUrl and message (strings).
                int updateVersionCode = json.getInt("versionCode");
                boolean updateRequired = json.getBoolean("updateRequired");
                String updateUrl = json.getString("updateUrl");
                String message = json.getString("message");

                // Compare versions
                if (updateRequired && currentVersionCode < updateVersionCode) {
                    // Both conditions must hold; e.g. installed 5 and server 6 with updateRequired
                    // true opens the update screen, while server 5, or updateRequired false, does
                    // nothing.
                    Intent intent = new Intent(MainActivity.this, UpdateActivity.class);
                    intent.putExtra("updateUrl", updateUrl);
                    intent.putExtra("message", message);
                    startActivity(intent);
                    finish(); // Close MainActivity if update is required
                }
            } catch (Exception e) {
                Log.e("Update Check", "Error parsing update JSON", e);
            }
        }
    }

}
