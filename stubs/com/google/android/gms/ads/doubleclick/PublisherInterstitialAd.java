// Stand-in for the Google Mobile Ads interstitial: there is no ad service here, so no ad ever
// loads and there is nothing to show.
package com.google.android.gms.ads.doubleclick;

import android.content.Context;

public class PublisherInterstitialAd {
    public PublisherInterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void loadAd(PublisherAdRequest request) {
    }

    public boolean isLoaded() {
        return false;
    }

    /**
     * Empty here; the library's show displays a loaded ad full-screen.
     */
    public void show() {
    }
}
