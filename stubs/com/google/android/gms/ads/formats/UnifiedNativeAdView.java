// Stand-in for the Google Mobile Ads SDK (no served version has this API). An ad service is not
// rebuilt here: nothing ever fills, every load ends in its failure callback on the main looper.
package com.google.android.gms.ads.formats;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/** Holds the asset views a screen registers; with nothing ever filling, it only keeps them. */
public class UnifiedNativeAdView extends FrameLayout {
    private View headline, body, callToAction, icon, starRating, advertiser;
    private MediaView mediaView;

    public UnifiedNativeAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMediaView(MediaView view) { mediaView = view; }

    public void setHeadlineView(View view) { headline = view; }

    public void setBodyView(View view) { body = view; }

    public void setCallToActionView(View view) { callToAction = view; }

    public void setIconView(View view) { icon = view; }

    public void setStarRatingView(View view) { starRating = view; }

    public void setAdvertiserView(View view) { advertiser = view; }

    public MediaView getMediaView() { return mediaView; }

    public View getHeadlineView() { return headline; }

    public View getBodyView() { return body; }

    public View getCallToActionView() { return callToAction; }

    public View getIconView() { return icon; }

    public View getStarRatingView() { return starRating; }

    public View getAdvertiserView() { return advertiser; }

    public void setNativeAd(UnifiedNativeAd ad) {
    }
}
