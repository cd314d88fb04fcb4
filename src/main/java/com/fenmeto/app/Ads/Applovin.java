package com.fenmeto.app.Ads;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.applovin.mediation.ads.MaxAdView;
import com.applovin.sdk.AppLovinSdkUtils;

public class Applovin {

    // Puts one 50dp high banner for the ad unit into the layout and loads it.
    public static void showBanner(Activity activity, LinearLayout layout, String adUnitId) {
        MaxAdView adView = new MaxAdView(adUnitId, activity);
        // Width fills the layout; the height is 50dp in pixels, e.g. 150px at density 3.
        adView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, AppLovinSdkUtils.dpToPx(activity, 50)));
        layout.addView(adView);
        adView.loadAd();
    }
}
