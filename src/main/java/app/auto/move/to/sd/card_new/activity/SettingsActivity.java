/*
 * Runs the settings screen: it sizes the header and option rows, loads one native ad into a hidden
 * container, and routes taps to a folder picker, a share sheet, the store page or a privacy
 * screen. onCreate drives it all in order: it hides the ad container, wires the ad view and starts
 * the ad load, looks up the views, scales them through LayoutScaler, then attaches click handlers.
 * A folder chosen in the system tree picker comes back through onActivityResult and is kept in the
 * static selectedFolder with persisted read and write access. The loaded ad is likewise kept in
 * the static nativeAd.
 */
package app.auto.move.to.sd.card_new.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import app.auto.move.to.sd.card_new.LayoutScaler;
import app.auto.move.to.sd.card_new.R;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;

import java.util.ArrayList;

public class SettingsActivity extends AppCompatActivity {
    /**
     * Static, so the last loaded ad stays referenced after this activity instance is destroyed; it
     * is replaced on each successful load.
     */
    public static UnifiedNativeAd nativeAd;
    /**
     * Tree root picked by the user; this class assigns it only in onActivityResult, replacing it
     * on each successful pick.
     */
    public static androidx.documentfile.provider.DocumentFile selectedFolder;
    ImageView backButton;
    /**
     * Ad root view whose asset slots are registered in setupAdView and read back through its
     * getters in populateAdView.
     */
    public UnifiedNativeAdView adView;
    ImageView headerImage;
    /**
     * Kept as a field because the loaded and failed callbacks query it through isLoading.
     */
    private AdLoader adLoader;
    private FrameLayout adContainer;
    ImageView sdCardImage;
    ImageView sdCardPathImage;
    ImageView sdCardTextImage;
    ImageView shareImage;
    ImageView shareNextButton;
    ImageView rateImage;
    ImageView rateNextButton;
    ImageView privacyImage;
    ImageView privacyNextButton;
    ImageView supportBox;
    TextView subtextSdCard;
    TextView supportText;
    TextView shareText;
    TextView rateText;
    TextView privacyText;
    ConstraintLayout shareLayout;
    ConstraintLayout rateLayout;
    ConstraintLayout privacyLayout;

    public SettingsActivity() {
        new ArrayList<>();
    }

    /**
     * Registers seven child views as the ad's asset slots, which populateAdView later reads
     * through the matching getters. The load starts only after every slot is set, so a loaded ad
     * never finds an unregistered slot.
     */
    private void setupAdView() {
        this.adView = findViewById(R.id.ad_view);
        this.adView.setMediaView(this.adView.findViewById(R.id.ad_media));
        this.adView.setHeadlineView(this.adView.findViewById(R.id.ad_headline));
        this.adView.setBodyView(this.adView.findViewById(R.id.ad_body));
        this.adView.setCallToActionView(this.adView.findViewById(R.id.ad_call_to_action));
        this.adView.setIconView(this.adView.findViewById(R.id.ad_icon));
        this.adView.setStarRatingView(this.adView.findViewById(R.id.ad_stars));
        this.adView.setAdvertiserView(this.adView.findViewById(R.id.ad_advertiser));
        loadNativeAd();
    }

    private void loadNativeAd() {
        // Builds a loader for the ad unit id held by SplashActivity, asking for unified native ads
        // whose video starts unmuted.
        this.adLoader = new AdLoader.Builder(this, SplashActivity.nativeSettingAdId).forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
            public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
                // The ad is bound only once the loader reports no request still in progress.
                if (!SettingsActivity.this.adLoader.isLoading()) {
                    // The container is shown only after an ad has loaded, so a failed
                    // load leaves it hidden.
                    SettingsActivity.this.adContainer.setVisibility(View.VISIBLE);
                    SettingsActivity.nativeAd = unifiedNativeAd;
                    SettingsActivity.this.populateAdView(unifiedNativeAd, SettingsActivity.this.adView);
                }
            }
        }).withAdListener(new AdListener() {
            public void onAdFailedToLoad(int errorCode) {
                Log.e("StartPage", "The previous native ad failed to load. Attempting to load another.");
                SettingsActivity.this.adLoader.isLoading();
            }
        }).withNativeAdOptions(new NativeAdOptions.Builder().setVideoOptions(new VideoOptions.Builder().setStartMuted(false).build()).build()).build();
        // The request object comes from ConsentSDK, so how it is built is decided there.
        this.adLoader.loadAd(com.ayoubfletcher.consentsdk.ConsentSDK.getAdRequest(this));
    }

    /**
     * Copies headline, body and call-to-action text without checks, then fills icon, rating and
     * advertiser only when the ad supplies them. The casts rely on the layout using a TextView,
     * Button, ImageView and RatingBar in those slots; any other widget type throws
     * ClassCastException. setNativeAd runs last, so the ad is bound only after its assets are
     * filled in.
     */
    private void populateAdView(UnifiedNativeAd unifiedNativeAd, UnifiedNativeAdView unifiedNativeAdView) {
        unifiedNativeAd.getVideoController().setVideoLifecycleCallbacks(new VideoController.VideoLifecycleCallbacks() {
            public void onVideoEnd() {
                super.onVideoEnd();
            }
        });
        ((TextView) unifiedNativeAdView.getHeadlineView()).setText(unifiedNativeAd.getHeadline());
        ((TextView) unifiedNativeAdView.getBodyView()).setText(unifiedNativeAd.getBody());
        ((Button) unifiedNativeAdView.getCallToActionView()).setText(unifiedNativeAd.getCallToAction());
        NativeAd.Image icon = unifiedNativeAd.getIcon();
        if (icon == null) {
            // INVISIBLE rather than GONE keeps the slot's space, so the other assets do not
            // shift when an ad lacks this field.
            unifiedNativeAdView.getIconView().setVisibility(View.INVISIBLE);
        } else {
            ((ImageView) unifiedNativeAdView.getIconView()).setImageDrawable(icon.getDrawable());
            unifiedNativeAdView.getIconView().setVisibility(View.VISIBLE);
        }
        // The rating arrives as a Double; a value of 4.5 is passed on to the RatingBar as 4.5f.
        if (unifiedNativeAd.getStarRating() == null) {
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

    /**
     * Tries the market: scheme first, which a store app handles; if starting it throws, it opens
     * the web store page for the same package id instead.
     */
    public static void openPlayStore(Context context) {
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName())));
        } catch (Exception unused) {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + context.getPackageName())));
        }
    }

    /**
     * initScreenSize is called before any setSize or setMargins call on this screen. The share,
     * rate and privacy rows use identical numbers (icon 120 by 120, next button 70 by 70, icon
     * margin 30, text margin 40, button margin 50) so they line up. It must run after onCreate has
     * looked up every view, since each field is passed in directly.
     */
    private void applyViewSizes() {
        LayoutScaler.initScreenSize(this);
        LayoutScaler.setSize(this.headerImage, 1080, 140);
        LayoutScaler.setSize(this.backButton, 90, 90);
        LayoutScaler.setSize(this.sdCardPathImage, 930, 220);
        LayoutScaler.setSize(this.sdCardTextImage, 383, 37);
        LayoutScaler.setSize(this.sdCardImage, 82, 104);
        LayoutScaler.setSize(this.shareImage, 120, 120);
        LayoutScaler.setSize(this.shareNextButton, 70, 70);
        LayoutScaler.setSize(this.rateImage, 120, 120);
        LayoutScaler.setSize(this.rateNextButton, 70, 70);
        LayoutScaler.setSize(this.privacyImage, 120, 120);
        LayoutScaler.setSize(this.privacyNextButton, 70, 70);
        LayoutScaler.setSize(this.supportBox, 930, 563);
        LayoutScaler.setMargins(this.backButton, 30, 0, 0, 0);
        LayoutScaler.setMargins(this.sdCardPathImage, 0, 70, 0, 0);
        LayoutScaler.setMargins(this.sdCardTextImage, 60, 65, 0, 0);
        LayoutScaler.setMargins(this.subtextSdCard, 0, 27, 0, 0);
        LayoutScaler.setMargins(this.sdCardImage, 0, 0, 40, 0);
        LayoutScaler.setMargins(this.supportText, 0, 50, 0, 0);
        LayoutScaler.setMargins(this.supportBox, 0, 50, 0, 0);
        LayoutScaler.setMargins(this.shareImage, 30, 0, 0, 0);
        LayoutScaler.setMargins(this.shareText, 40, 0, 0, 0);
        LayoutScaler.setMargins(this.shareNextButton, 0, 0, 50, 0);
        LayoutScaler.setMargins(this.rateImage, 30, 0, 0, 0);
        LayoutScaler.setMargins(this.rateText, 40, 0, 0, 0);
        LayoutScaler.setMargins(this.rateNextButton, 0, 0, 50, 0);
        LayoutScaler.setMargins(this.privacyImage, 30, 0, 0, 0);
        LayoutScaler.setMargins(this.privacyText, 40, 0, 0, 0);
        LayoutScaler.setMargins(this.privacyNextButton, 0, 0, 50, 0);
    }

    /**
     * Builds the store link from the application package name, so the shared text always points at
     * this app's own page, and shows a chooser titled Share.
     */
    private void shareApp() {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        String shareMessage = "\nLet me recommend you this application\n\nhttps://play.google.com/store/apps/details?id=" + getApplicationContext().getPackageName() + "\n\n";
        intent.putExtra(Intent.EXTRA_SUBJECT, "Download this amazing app");
        intent.putExtra(Intent.EXTRA_TEXT, shareMessage);
        startActivity(Intent.createChooser(intent, "Share"));
    }

    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // A cancelled picker leaves selectedFolder unchanged. Only the result
        // code is checked; the one request started here uses code 123.
        if (resultCode == RESULT_OK) {
            Log.i("ContentValues", "onActivityResult: " + intent);
            Uri data = intent.getData();
            // Wraps the returned tree URI so other code can list and create files under the chosen
            // folder.
            selectedFolder = androidx.documentfile.provider.DocumentFile.fromTreeUri(this, data);
            Log.i("ContentValues", "onActivityResult: " + selectedFolder);
            // Grants read and write on the URI to this app's own package, then persists the grant
            // so access survives a device restart.
            grantUriPermission(getPackageName(), data, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            // takePersistableUriPermission exists only from API 19 (KitKat) on.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                getContentResolver().takePersistableUriPermission(data, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            }
        }
    }

    /**
     * The back arrow and the system back key both end the activity through finish.
     */
    public void onBackPressed() {
        finish();
    }

    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_settings);
        // Container around the ad view; its visibility alone decides whether the ad area is shown.
        this.adContainer = findViewById(R.id.flNativeAds);
        // GONE keeps the ad area from taking space until an ad arrives. It must be assigned
        // before setupAdView starts the load, because the loaded callback makes it visible.
        this.adContainer.setVisibility(View.GONE);
        setupAdView();
        this.shareLayout = findViewById(R.id.con_share);
        this.rateLayout = findViewById(R.id.con_rate);
        this.privacyLayout = findViewById(R.id.con_privacy);
        this.headerImage = findViewById(R.id.settings_header);
        this.backButton = findViewById(R.id.settings_back);
        this.sdCardPathImage = findViewById(R.id.set_sd_card_path);
        this.sdCardTextImage = findViewById(R.id.sd_card_text_img);
        this.sdCardImage = findViewById(R.id.sd_card_img);
        this.shareImage = findViewById(R.id.share_img);
        this.shareNextButton = findViewById(R.id.share_next_btn);
        this.rateImage = findViewById(R.id.rate_img);
        this.rateNextButton = findViewById(R.id.rate_next_btn);
        this.privacyImage = findViewById(R.id.privacy_img);
        this.privacyNextButton = findViewById(R.id.privacy_next_btn);
        this.supportBox = findViewById(R.id.support_box);
        this.subtextSdCard = findViewById(R.id.subtext_sd_card);
        this.supportText = findViewById(R.id.support);
        this.shareText = findViewById(R.id.share_text);
        this.rateText = findViewById(R.id.rate_text);
        this.privacyText = findViewById(R.id.privacy_text);
        // Runs after every lookup above, since applyViewSizes reads the fields directly.
        applyViewSizes();
        // On Android 11 (API 30) and later the SD card row is hidden. INVISIBLE keeps its space so
        // the rows below do not move, and Android delivers no touches to invisible views, so the
        // picker listener below cannot fire there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            this.sdCardPathImage.setVisibility(View.INVISIBLE);
            this.sdCardTextImage.setVisibility(View.INVISIBLE);
            this.subtextSdCard.setVisibility(View.INVISIBLE);
            this.sdCardImage.setVisibility(View.INVISIBLE);
        }
        this.backButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                SettingsActivity.this.onBackPressed();
            }
        });
        this.sdCardPathImage.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Opens the system folder picker; onActivityResult checks only the result code,
                // not this 123.
                SettingsActivity.this.startActivityForResult(new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE), 123);
            }
        });
        this.shareLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                SettingsActivity.this.shareApp();
            }
        });
        this.rateLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                SettingsActivity.openPlayStore(SettingsActivity.this);
            }
        });
        // Each row listens on its whole ConstraintLayout, so a tap anywhere in the row triggers
        // it, not only on the icon.
        this.privacyLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Explicit intent, so the privacy screen opens inside this app with no chooser.
                Intent intent = new Intent(SettingsActivity.this, PrivacyPolicyActivity.class);
                SettingsActivity.this.startActivity(intent);
            }
        });
    }

    /**
     * Adds nothing beyond the superclass; the picked folder is handled in onActivityResult, not
     * here.
     */
    protected void onResume() {
        super.onResume();
    }
}
