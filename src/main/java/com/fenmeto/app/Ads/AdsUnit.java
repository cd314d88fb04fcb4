/*
 * Loads the banner's ad unit id from resources, makes MAX the AppLovin mediation provider, then
 * starts the SDK with a callback that does nothing.
 */
package com.fenmeto.app.Ads;

import android.content.Context;

import com.applovin.sdk.AppLovinMediationProvider;
import com.applovin.sdk.AppLovinSdk;
import com.fenmeto.app.R;

public class AdsUnit {

    // The banner's ad unit id, read from applovin_ad_unit_id by initialize.
    public static String BANNER;

    public static void initialize(Context context) {
        BANNER = context.getString(R.string.applovin_ad_unit_id);
        AppLovinSdk.getInstance(context).setMediationProvider(AppLovinMediationProvider.MAX);
        AppLovinSdk.initializeSdk(context, configuration -> { });
    }
}
