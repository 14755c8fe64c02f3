// Stand-in for the Google Mobile Ads SDK (no served version has this API). An ad service is not
// rebuilt here: nothing ever fills, every load ends in its failure callback on the main looper.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdOpened() {
    }

    public void onAdClosed() {
    }

    public void onAdClicked() {
    }

    /** Older form; the default of the newer one below hands on to it. */
    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdFailedToLoad(LoadAdError error) {
        onAdFailedToLoad(error.getCode());
    }
}
