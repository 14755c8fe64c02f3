/*
 * Shows a screen with share, rate and privacy-policy rows plus a native ad, and tries to show an
 * interstitial ad when the user leaves. onCreate scales the layout through LayoutScaler, hides the
 * ad container, and calls setupAdView, which registers the native ad asset views and then starts
 * loadNativeAd. The loader's callback unhides the container and fills it through populateAdView.
 * onBackPressed drops rapid repeat presses, then shows the preloaded FileUtils.interstitialAd,
 * loads and shows a new one behind a progress dialog, or finishes at once. In the ad cases,
 * finish() runs when the ad closes or, for the new ad, when it fails to load.
 */
package app.auto.move.to.sd.card_new.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.auto.move.to.sd.card_new.FileUtils;
import app.auto.move.to.sd.card_new.LayoutScaler;
import app.auto.move.to.sd.card_new.MyApplication;
import app.auto.move.to.sd.card_new.R;

import com.ayoubfletcher.consentsdk.ConsentSDK;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;

public class LargeFileActivity extends AppCompatActivity {
    private AdLoader adLoader;

    private FrameLayout adContainer;

    /**
     * elapsedRealtime of the last back press that was acted on; its starting value of 0 lets the
     * first press through.
     */
    private long lastBackPressTime = 0;
    Context context;
    ImageView backButton;
    ImageView headerImage;

    /**
     * Static, so the last loaded native ad stays referenced after this activity finishes and is
     * shared by every instance.
     */
    public static UnifiedNativeAd nativeAd = null;

    public UnifiedNativeAdView adView;

    /**
     * Asset views must be registered on the UnifiedNativeAdView before populateAdView calls
     * setNativeAd, so registration happens here, before the load starts.
     */
    private void setupAdView() {
        adView = findViewById(R.id.ad_view);
        adView.setMediaView(adView.findViewById(R.id.ad_media));
        adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
        adView.setBodyView(adView.findViewById(R.id.ad_body));
        adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action));
        adView.setIconView(adView.findViewById(R.id.ad_icon));
        adView.setStarRatingView(adView.findViewById(R.id.ad_stars));
        adView.setAdvertiserView(adView.findViewById(R.id.ad_advertiser));
        loadNativeAd();
    }

    /**
     * Video assets start with sound on. The loaded callback acts only once adLoader.isLoading() is
     * false, meaning the loader has finished its requests; it then shows the container, keeps the
     * ad in nativeAd and fills the views. A failed load is only logged, and the container is left
     * as it was.
     */
    private void loadNativeAd() {
        VideoOptions videoOptions = new VideoOptions.Builder().setStartMuted(false).build();

        NativeAdOptions adOptions = new NativeAdOptions.Builder().setVideoOptions(videoOptions).build();

        adLoader = new AdLoader.Builder(this, SplashActivity.nativeMoreOptionsAdId)
                .forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
                    @Override
                    public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {

                        if (adLoader.isLoading()) {
                        } else {
                            adContainer.setVisibility(View.VISIBLE);
                            nativeAd = unifiedNativeAd;
                            populateAdView(nativeAd, adView);
                        }
                    }
                })
                .withAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(int i) {
                        Log.e("StartPage", "The previous native ad failed to load. Attempting to load another.");
                        if (adLoader.isLoading()) {
                        } else {
                        }
                    }
                })
                .withNativeAdOptions(adOptions)
                .build();

        adLoader.loadAd(ConsentSDK.getAdRequest(this));
    }

    /**
     * Headline, body and call-to-action are always set. Icon, star rating and advertiser are
     * optional, and a missing one is made INVISIBLE so it keeps its space in the layout.
     * setNativeAd comes last, so the ad is bound to views that already hold its assets.
     */
    private void populateAdView(UnifiedNativeAd unifiedNativeAd, UnifiedNativeAdView unifiedNativeAdView) {
        unifiedNativeAd.getVideoController().setVideoLifecycleCallbacks(new VideoController.VideoLifecycleCallbacks() {
            @Override
            public void onVideoEnd() {
                super.onVideoEnd();
            }
        });


        ((TextView) unifiedNativeAdView.getHeadlineView()).setText(unifiedNativeAd.getHeadline());
        ((TextView) unifiedNativeAdView.getBodyView()).setText(unifiedNativeAd.getBody());
        ((Button) unifiedNativeAdView.getCallToActionView()).setText(unifiedNativeAd.getCallToAction());

        NativeAd.Image icon = unifiedNativeAd.getIcon();
        if (icon == null) {
            unifiedNativeAdView.getIconView().setVisibility(View.INVISIBLE);
        } else {
            ((ImageView) unifiedNativeAdView.getIconView()).setImageDrawable(icon.getDrawable());
            unifiedNativeAdView.getIconView().setVisibility(View.VISIBLE);
        }

        Float starRating = unifiedNativeAd.getStarRating();
        if (starRating == null) {
            unifiedNativeAdView.getStarRatingView().setVisibility(View.INVISIBLE);
        } else {
            ((RatingBar) unifiedNativeAdView.getStarRatingView()).setRating(unifiedNativeAd.getStarRating().floatValue());
            unifiedNativeAdView.getStarRatingView().setVisibility(View.VISIBLE);
        }

        if (unifiedNativeAd.getAdvertiser() == null) {
            unifiedNativeAdView.getAdvertiserView().setVisibility(View.INVISIBLE);
        } else {
            ((TextView) unifiedNativeAdView.getAdvertiserView()).setText(unifiedNativeAd.getAdvertiser());
            unifiedNativeAdView.getAdvertiserView().setVisibility(View.VISIBLE);
        }

        unifiedNativeAdView.setNativeAd(unifiedNativeAd);
    }

    public static void rateApp(Context context) {
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName())));
        } catch (Exception e) {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + context.getPackageName())));
        }
    }

    /**
     * Sizes the options card and its three 120×120 icons, then sets margins on the card, on each
     * icon (indent 40) and on each label (indent 60). All values are in the units LayoutScaler
     * takes.
     */
    private void applyLayoutSizes() {

        LayoutScaler.init(context);


        LayoutScaler.setLayoutSize(context, findViewById(R.id.linMoreSetting), 930, 560);
        LayoutScaler.setLayoutSize(context, findViewById(R.id.imgShareApp), 120, 120);
        LayoutScaler.setLayoutSize(context, findViewById(R.id.imgRateUs), 120, 120);
        LayoutScaler.setLayoutSize(context, findViewById(R.id.imgPrivacyPolicy), 120, 120);


        LayoutScaler.setMargins(findViewById(R.id.linMoreSetting), 0, 20, 0, 0);
        LayoutScaler.setMargins(findViewById(R.id.imgShareApp), 40, 20, 0, 20);
        LayoutScaler.setMargins(findViewById(R.id.imgRateUs), 40, 20, 0, 20);
        LayoutScaler.setMargins(findViewById(R.id.imgPrivacyPolicy), 40, 20, 0, 20);
        LayoutScaler.setMargins(findViewById(R.id.txtShareApp), 60, 0, 0, 0);
        LayoutScaler.setMargins(findViewById(R.id.txtRateApp), 60, 0, 0, 0);
        LayoutScaler.setMargins(findViewById(R.id.txtPrivacyPolicy), 60, 0, 0, 0);
    }

    /**
     * Sends a plain-text message holding this package's store link through a chooser, so the user
     * picks the target app each time.
     */
    private void shareApp() {
        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        String shareMessage = "\nLet me recommend you this application\n\n";
        shareMessage = shareMessage + "https://play.google.com/store/apps/details?id=" + getApplicationContext().getPackageName() + "\n\n";
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Download this amazing app");
        sendIntent.putExtra(Intent.EXTRA_TEXT, shareMessage);
        startActivity(Intent.createChooser(sendIntent, "Share"));
    }

    /**
     * A result with request code 101 reloads the native ad through setupAdView, which registers
     * the asset views again first; other codes are ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 101) {
            setupAdView();
        }
    }

    /**
     * A press within 1500 ms of the last handled one is dropped without updating the time.
     * Example: if a press is handled at 10000 ms, one at 11200 is ignored and one at 11600 goes
     * through. SystemClock.elapsedRealtime is used because it does not jump when the wall clock is
     * changed.
     */
    @Override
    public void onBackPressed() {
        if (SystemClock.elapsedRealtime() - lastBackPressTime < 1500) {
            return;
        }
        lastBackPressTime = SystemClock.elapsedRealtime();
        try {
            // When fullscreenMoreBackAdId equals "11", ignoring case, both ad branches are skipped
            // and control goes to the last branch. Otherwise a preloaded interstitial is shown
            // first, and the activity then finishes only from onAdClosed, after asking FileUtils
            // to load the next ad.
            if (!SplashActivity.fullscreenMoreBackAdId.equalsIgnoreCase("11") && FileUtils.interstitialAd.isLoaded()) {
                MyApplication.isAdShowing = true;

                FileUtils.interstitialAd.setAdListener(new AdListener() {
                    @Override
                    public void onAdClosed() {
                        MyApplication.isAdShowing = false;

                        FileUtils.loadInterstitialAd(getApplicationContext());
                        finish();
                    }
                });
                FileUtils.interstitialAd.show();
            } else if (!SplashActivity.fullscreenMoreBackAdId.equalsIgnoreCase("11") && SplashActivity.adsLoadingFlagActivity.equalsIgnoreCase("1")) {
                final ProgressDialog progressDialog = new ProgressDialog(this);
                progressDialog.setCancelable(false);
                progressDialog.setMessage("Showing Ads...");
                progressDialog.show();
                final InterstitialAd interstitialAd = new InterstitialAd(this);
                interstitialAd.setAdUnitId(SplashActivity.fullscreenMoreBackAdId);
                interstitialAd.setAdListener(new AdListener() {
                    @Override
                    public void onAdClosed() {
                        if (progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }

                        MyApplication.isAdShowing = false;

                        // The shared FileUtils ad is reloaded only when it is neither loaded nor
                        // loading, so a request already in progress is not started a second time.
                        if (!FileUtils.interstitialAd.isLoaded() && !FileUtils.interstitialAd.isLoading()) {
                            FileUtils.loadInterstitialAd(getApplicationContext());
                        }
                        finish();
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        if (progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        if (!FileUtils.interstitialAd.isLoaded() && !FileUtils.interstitialAd.isLoading()) {
                            FileUtils.loadInterstitialAd(getApplicationContext());
                        }
                        finish();
                    }

                    @Override
                    public void onAdLoaded() {
                        MyApplication.isAdShowing = true;
                        interstitialAd.show();
                        if (progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                    }
                });

                interstitialAd.loadAd(ConsentSDK.getAdRequest(this));

            } else {
                if (!FileUtils.interstitialAd.isLoaded() && !FileUtils.interstitialAd.isLoading()) {
                    FileUtils.loadInterstitialAd(getApplicationContext());
                }
                finish();
            }
        } catch (Exception e) {
            if (!FileUtils.interstitialAd.isLoaded() && !FileUtils.interstitialAd.isLoading()) {
                FileUtils.loadInterstitialAd(getApplicationContext());
            }
            finish();
        }
    }

    /**
     * The header and back button are sized here, and applyLayoutSizes handles the option rows. The
     * ad container starts GONE and becomes visible only from the native ad loaded callback.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_large_file);
        context = this;

        headerImage = findViewById(R.id.large_file_header);
        backButton = findViewById(R.id.large_file_back_btn);

        LayoutScaler.init(this);


        LayoutScaler.setLayoutSize(context, headerImage, 1080, 140);
        LayoutScaler.setViewSize(backButton, 90, 90);


        LayoutScaler.setMargins(backButton, 30, 0, 0, 0);
        applyLayoutSizes();


        adContainer = findViewById(R.id.flNativeAds);
        adContainer.setVisibility(View.GONE);


        setupAdView();


        // Routes the on-screen back button through onBackPressed, so it gets the same debounce and
        // interstitial handling as the system back key.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        View linShareApp = findViewById(R.id.linShare);
        linShareApp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareApp();
            }
        });

        View linRateUs = findViewById(R.id.linRateApp);
        linRateUs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rateApp(LargeFileActivity.this);
            }
        });

        View linPrivacyPolicy = findViewById(R.id.linPrivacyPolicy);
        linPrivacyPolicy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(LargeFileActivity.this, PrivacyPolicyActivity.class);
                startActivity(intent);
            }
        });
    }
}
