/*
 * Runs the start screen. onCreate inflates the layout, starts one native ad request whose result
 * fills the ad view, sizes the home views through LayoutScaler and wires four buttons, which share
 * one click debounce with the back key. The start button and the back key each go through an
 * interstitial step before opening MainActivity or ExitActivity: they show the shared ad held in
 * FileUtils, load a fresh one behind a progress dialog, or skip ads entirely. Storage permissions
 * go through ensurePermissions, and the request code it picks decides in
 * onRequestPermissionsResult whether HomeActivity opens or an SD root value is saved.
 */
package app.auto.move.to.sd.card_new.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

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

import java.util.ArrayList;
import java.util.List;

public class StartActivity extends AppCompatActivity {
    /**
     * Static, so the last native ad delivered by loadNativeAd stays reachable from other classes
     * and outlives this activity instance.
     */
    public static UnifiedNativeAd nativeAd;
    /**
     * One timestamp shared by the back key and the start, share, rate and privacy buttons, so a
     * tap on any of them blocks all of them for 1500 ms. For example, after a tap at 10000 ms, a
     * back press at 11000 ms is ignored (1000 < 1500), and one at 11600 ms is handled.
     */
    long lastClickTime = 0;
    /**
     * The two storage permissions that ensurePermissions checks one by one.
     */
    String[] permissions = {
            "android.permission.WRITE_EXTERNAL_STORAGE",
            "android.permission.READ_EXTERNAL_STORAGE"
    };
    List<NativeAd> mNativeAd = new ArrayList<>();
    private AdLoader adLoader;
    public UnifiedNativeAdView nativeAdView;
    private FrameLayout adContainer;
    ImageView startButton, mainLogo, homeScreenMainText, shareButton, rateButton, privacyButton;
    Context context;

    /**
     * Called after the screen requested with code 111 returns. On Android 11 and later it asks for
     * permissions only if all-files access is now granted, and does nothing otherwise. On older
     * versions it always asks, using the "false" mode, so a request goes out with code 23.
     */
    private void checkStorageAccess() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            if (Environment.isExternalStorageManager()) {
                ensurePermissions("false");
            }
        } else
            ensurePermissions("false");
    }

    /**
     * Binds each child view of the native ad layout to its role before any ad arrives, so
     * populateAdView can later read them through the getters. Needs setContentView to have run
     * first, or findViewById returns null.
     */
    private void setupNativeAd() {
        nativeAdView = findViewById(R.id.ad_view);
        nativeAdView.setMediaView(nativeAdView.findViewById(R.id.ad_media));
        nativeAdView.setHeadlineView(nativeAdView.findViewById(R.id.ad_headline));
        nativeAdView.setBodyView(nativeAdView.findViewById(R.id.ad_body));
        nativeAdView.setCallToActionView(nativeAdView.findViewById(R.id.ad_call_to_action));
        nativeAdView.setIconView(nativeAdView.findViewById(R.id.ad_icon));
        nativeAdView.setStarRatingView(nativeAdView.findViewById(R.id.ad_stars));
        nativeAdView.setAdvertiserView(nativeAdView.findViewById(R.id.ad_advertiser));

        loadNativeAd();
    }

    /**
     * Reports connected only when an active network exists and is connected. A null active
     * network, as in airplane mode, counts as offline.
     */
    private boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = cm.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * Writes the given value to the default preferences under "Root_of_SD_Card". apply() saves in
     * the background, so the call returns at once.
     */
    private void saveSdRoot(int rootPosition) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt("Root_of_SD_Card", rootPosition);
        editor.apply();
    }

    /**
     * Hides the logo while the ad loads; the failure listener shows it again, so the screen never
     * shows both logo and ad. Video ads start with sound on.
     */
    private void loadNativeAd() {
        findViewById(R.id.main_logo).setVisibility(View.INVISIBLE);
        VideoOptions videoOptions = new VideoOptions.Builder()
                .setStartMuted(false)
                .build();
        NativeAdOptions adOptions = new NativeAdOptions.Builder()
                .setVideoOptions(videoOptions)
                .build();

        AdLoader.Builder builder = new AdLoader.Builder(this, SplashActivity.nativeStartAdId);
        // The builder result is stored in adLoader before loadAd runs, so the callback's
        // adLoader.isLoading() check always sees a built loader.
        adLoader = builder.forUnifiedNativeAd(
                new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
                    @Override
                    public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
                        // With a single request the loader is done once this fires, so the else
                        // branch runs. It is the only place that reveals the container that
                        // onCreate set to GONE.
                        if (adLoader.isLoading()) {
                            // The AdLoader is still loading ads.
                        } else {
                            adContainer.setVisibility(View.VISIBLE);
                            // The AdLoader has finished loading ads.
                            nativeAd = unifiedNativeAd;
                            populateAdView(unifiedNativeAd, nativeAdView);
                        }
                    }
                })
                .withAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                        Log.e("MainActivity", "The previous native ad failed to load. Attempting to load another.");
                        findViewById(R.id.main_logo).setVisibility(View.VISIBLE);
                    }
                })
                .withNativeAdOptions(adOptions)
                .build();
        adLoader.loadAd(ConsentSDK.getAdRequest(this));
    }

    /**
     * Fills the views bound in setupNativeAd from the ad's fields. Headline, body and call to
     * action are always set. Icon, rating and advertiser are optional and made INVISIBLE when
     * null, which keeps their layout space. setNativeAd comes last, after all assets are in place.
     */
    private void populateAdView(UnifiedNativeAd nativeAd, UnifiedNativeAdView adView) {
        VideoController vc = nativeAd.getVideoController();
        vc.setVideoLifecycleCallbacks(new VideoController.VideoLifecycleCallbacks() {
            @Override
            public void onVideoEnd() {
                super.onVideoEnd();
            }
        });

        ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());
        ((TextView) adView.getBodyView()).setText(nativeAd.getBody());
        ((Button) adView.getCallToActionView()).setText(nativeAd.getCallToAction());
        NativeAd.Image icon = nativeAd.getIcon();

        if (icon == null) {
            adView.getIconView().setVisibility(View.INVISIBLE);
        } else {
            ((ImageView) adView.getIconView()).setImageDrawable(icon.getDrawable());
            adView.getIconView().setVisibility(View.VISIBLE);
        }

        if (nativeAd.getStarRating() == null) {
            adView.getStarRatingView().setVisibility(View.INVISIBLE);
        } else {
            ((RatingBar) adView.getStarRatingView())
                    .setRating(nativeAd.getStarRating().floatValue());
            adView.getStarRatingView().setVisibility(View.VISIBLE);
        }

        if (nativeAd.getAdvertiser() == null) {
            adView.getAdvertiserView().setVisibility(View.INVISIBLE);
        } else {
            ((TextView) adView.getAdvertiserView()).setText(nativeAd.getAdvertiser());
            adView.getAdvertiserView().setVisibility(View.VISIBLE);
        }
        adView.setNativeAd(nativeAd);
    }
    /**
     * Tries the store app first through a market URI. If starting it throws, for example because
     * no app handles that scheme, it falls back to the web listing for the same package name.
     */
    public static void rateApp(Context mcontext) {
        try {
            mcontext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + mcontext.getPackageName())));
        } catch (Exception e) {
            mcontext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + mcontext.getPackageName())));
        }
    }

    /**
     * Must run after the six views are looked up, since each is passed to LayoutScaler, and
     * initScreenSize is called before any sizing or margin call. onCreate keeps this order.
     */
    private void applyLayoutSizes() {
        LayoutScaler.initScreenSize(this);
        LayoutScaler.setSize(startButton, 724, 444);
        LayoutScaler.setSizeForContext(context, mainLogo, 1080, 1345);
        LayoutScaler.setSize(homeScreenMainText, 706, 111);
        LayoutScaler.setSize(shareButton, 94, 94);
        LayoutScaler.setSize(rateButton, 94, 94);
        LayoutScaler.setSize(privacyButton, 94, 94);
        LayoutScaler.setMargins(startButton, 50, 0, 10, 65);
        LayoutScaler.setMargins(mainLogo, 0, 10, 0, 0);
        LayoutScaler.setMargins(homeScreenMainText, 0, 0, 0, 70);
        LayoutScaler.setMargins(shareButton, 0, 0,40, 0);
        LayoutScaler.setMargins(rateButton, 0, 0, 0, 140);
        LayoutScaler.setMargins(privacyButton, 40, 0, 0, 0);
    }

    /**
     * Sends a plain-text share containing the store link built from the package name, shown
     * through a chooser so the user picks the target app.
     */
    private void shareApp() {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        String shareMessage = "\nLet me recommend you this application\n\n" + "https://play.google.com/store/apps/details?id=" + this.getApplicationContext().getPackageName() + "\n\n";
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Download this amazing app");
        shareIntent.putExtra(Intent.EXTRA_TEXT, shareMessage);
        startActivity(Intent.createChooser(shareIntent, "Share"));
    }

    /**
     * Collects the permissions not yet granted. If any are missing it requests them with code 1
     * when openHome is "true" and code 23 when it is "false". Any other string requests nothing but
     * still returns false. Returns true only when every permission is already granted.
     */
    public boolean ensurePermissions(String openHome) {
        // Checks each permission against the application context and keeps only the ones not
        // granted. For example, if read is granted but write is not, the request carries write
        // alone.
        List<String> permissionsToRequest = new ArrayList<>();
        for (String permission : this.permissions) {
            if (ContextCompat.checkSelfPermission(getApplicationContext(), permission) != PackageManager.PERMISSION_GRANTED) {
                permissionsToRequest.add(permission);
            }
        }
        if (!permissionsToRequest.isEmpty()) {
            if (openHome.equals("true"))
                ActivityCompat.requestPermissions(this, permissionsToRequest.toArray(new String[permissionsToRequest.size()]), 1);
            else if (openHome.equals("false")) {
                ActivityCompat.requestPermissions(this, permissionsToRequest.toArray(new String[permissionsToRequest.size()]), 23);
            }
            return false;
        }
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (requestCode == 111) {
            checkStorageAccess();
        }
    }

    @Override
    public void onBackPressed() {
        // mis-clicking prevention, using threshold of 1500 ms
        if (SystemClock.elapsedRealtime() - lastClickTime < 1500) {
            return;
        }
        lastClickTime = SystemClock.elapsedRealtime();

                try {
                    // The count is stored as a string and parsed back. "4" becomes "5", and
                    // commit() writes it synchronously. An unparsable value is caught by the inner
                    // catch, so the count stays unchanged and the rest of the block still runs.
                    SharedPreferences mPreferences = getSharedPreferences("bdcPref", Context.MODE_PRIVATE);
                    SharedPreferences.Editor countPreferenceEditor = mPreferences.edit();
                    try {
                        int count = Integer.parseInt(mPreferences.getString("disconnect_count", "0"));
                        countPreferenceEditor.putString("disconnect_count", "" + (count + 1)).commit();
                    } catch (Exception e) {
                    }

                    // When the client reports its status as true, the back press runs the page
                    // function customConnectionToggle inside that client's web view. The
                    // surrounding catch keeps any failure here from stopping the exit flow below.
                    if (org.fenvevel.android.client.MainActivity.checkVPNStatus()) {
                        org.fenvevel.android.client.MainActivity.appViewClone.loadUrl("javascript:customConnectionToggle()");
                    }
                }catch (Exception e){

                }

        try{

            // The first branch reuses the interstitial already cached in FileUtils. It applies
            // only when the exit ad id is not "11" and that ad has finished loading.
            if((!SplashActivity.fullscreenExitAdId.equalsIgnoreCase("11")) && (FileUtils.interstitialAd.isLoaded())){
                MyApplication.isAdShowing = true;
                // Replaces the cached ad's listener, so closing it reloads the cache right away,
                // since a shown ad cannot be shown again, and then opens ExitActivity.
                FileUtils.interstitialAd.setAdListener(new AdListener() {
                    @Override
                    public void onAdClosed() {
                        MyApplication.isAdShowing = false;
                        FileUtils.loadInterstitialAd(getApplicationContext());
                        Intent intent = new Intent(StartActivity.this, ExitActivity.class);
                        startActivity(intent);
                    }
                });
                FileUtils.interstitialAd.show();
            }else if((!SplashActivity.fullscreenExitAdId.equalsIgnoreCase("11")) && SplashActivity.adsLoadingFlagActivity.equalsIgnoreCase("1")){
                final ProgressDialog progressDialog = new ProgressDialog(StartActivity.this);
                progressDialog.setCancelable(false);
                progressDialog.setMessage("Showing Ads...");
                progressDialog.show();

                final InterstitialAd interstitialAd = new InterstitialAd(StartActivity.this);
                interstitialAd.setAdUnitId(SplashActivity.fullscreenExitAdId);
                interstitialAd.setAdListener(new AdListener() {
                    @Override
                    public void onAdClosed() {
                        if (progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        MyApplication.isAdShowing = false;
                        // Refills the shared cache only when it is neither loaded nor loading, so
                        // two loads never overlap on the same object.
                        if (!FileUtils.interstitialAd.isLoaded() && !FileUtils.interstitialAd.isLoading()) {
                            FileUtils.loadInterstitialAd(getApplicationContext());
                        }
                        Intent intent = new Intent(StartActivity.this, ExitActivity.class);
                        startActivity(intent);
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError adError) {
                        if (progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        if (!FileUtils.interstitialAd.isLoaded() && !FileUtils.interstitialAd.isLoading()) {
                            FileUtils.loadInterstitialAd(getApplicationContext());
                        }
                        Intent intent = new Intent(StartActivity.this, ExitActivity.class);
                        startActivity(intent);
                    }

                    @Override
                    public void onAdLoaded() {
                        // Shows the ad as soon as it loads and only then dismisses the dialog; the
                        // closing handler above opens ExitActivity.
                        MyApplication.isAdShowing = true;
                        interstitialAd.show();
                        if (progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                    }
                });
                interstitialAd.loadAd(ConsentSDK.getAdRequest(this));
            }else{
                // The third branch runs when no ad is shown: it keeps the cache warm and opens
                // ExitActivity at once.
                if (!FileUtils.interstitialAd.isLoaded() && !FileUtils.interstitialAd.isLoading()) {
                    FileUtils.loadInterstitialAd(getApplicationContext());
                }
                Intent intent = new Intent(StartActivity.this, ExitActivity.class);
                startActivity(intent);
            }
        }catch(Exception e) {

            // Any exception in the ad step, such as a failing call on the shared ad, ends here.
            // The user still reaches ExitActivity.
            if (!FileUtils.interstitialAd.isLoaded() && !FileUtils.interstitialAd.isLoading()) {
                FileUtils.loadInterstitialAd(getApplicationContext());
            }
            Intent intent = new Intent(StartActivity.this, ExitActivity.class);
            startActivity(intent);
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start);
        context = this;
        // The container is hidden before setupNativeAd starts loading, and only the loaded
        // callback reveals it. adContainer must be assigned before setupNativeAd runs, because
        // that callback uses it.
        adContainer = findViewById(R.id.flNativeAds);
        adContainer.setVisibility(View.GONE);
        setupNativeAd();
        // Offline devices show the logo at once instead of waiting for the ad failure callback to
        // do it.
        if(!isNetworkConnected()){
            findViewById(R.id.main_logo).setVisibility(View.VISIBLE);
        }
        startButton = findViewById(R.id.start);
        mainLogo = findViewById(R.id.main_logo);
        homeScreenMainText = findViewById(R.id.home_screen_main_text);
        shareButton = findViewById(R.id.share);
        rateButton = findViewById(R.id.rate);
        privacyButton = findViewById(R.id.privacy);

        applyLayoutSizes();

        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // mis-clicking prevention, using threshold of 1500 ms
                if (SystemClock.elapsedRealtime() - lastClickTime < 1500) {return;}
                lastClickTime = SystemClock.elapsedRealtime();
                try{

                    // Same three-branch flow as the back key, but it uses the start ad id and the
                    // adsLoadingFlag value and leads to MainActivity.
                    if((!SplashActivity.fullscreenStartAdId.equalsIgnoreCase("11")) && (FileUtils.interstitialAd.isLoaded())){
                        MyApplication.isAdShowing = true;
                        // Replaces the cached ad's listener, so closing it reloads the shared ad
                        // and then opens MainActivity.
                        FileUtils.interstitialAd.setAdListener(new AdListener() {
                            @Override
                            public void onAdClosed() {
                                MyApplication.isAdShowing = false;
                                FileUtils.loadInterstitialAd(getApplicationContext());
                                Intent intent = new Intent(StartActivity.this, MainActivity.class);
                                startActivity(intent);
                            }
                        });
                        FileUtils.interstitialAd.show();
                    }else if((!SplashActivity.fullscreenStartAdId.equalsIgnoreCase("11")) && SplashActivity.adsLoadingFlag.equalsIgnoreCase("1")){
                        final ProgressDialog progressDialog = new ProgressDialog(StartActivity.this);
                        progressDialog.setCancelable(false);
                        progressDialog.setMessage("Showing Ads...");
                        progressDialog.show();

                        // A one-off ad for this click only; it is not stored in FileUtils, so the
                        // shared cache is refilled separately once this ad closes or fails.
                        final InterstitialAd interstitialAd = new InterstitialAd(StartActivity.this);
                        interstitialAd.setAdUnitId(SplashActivity.fullscreenStartAdId);
                        interstitialAd.setAdListener(new AdListener() {
                            @Override
                            public void onAdClosed() {
                                if (progressDialog.isShowing()) {
                                    progressDialog.dismiss();
                                }
                                MyApplication.isAdShowing = false;
                                if (!FileUtils.interstitialAd.isLoaded() && !FileUtils.interstitialAd.isLoading()) {
                                    FileUtils.loadInterstitialAd(getApplicationContext());
                                }
                                Intent intent = new Intent(StartActivity.this, MainActivity.class);
                                startActivity(intent);
                            }

                            @Override
                            public void onAdFailedToLoad(LoadAdError adError) {
                                if (progressDialog.isShowing()) {
                                    progressDialog.dismiss();
                                }
                                if (!FileUtils.interstitialAd.isLoaded() && !FileUtils.interstitialAd.isLoading()) {
                                    FileUtils.loadInterstitialAd(getApplicationContext());
                                }
                                Intent intent = new Intent(StartActivity.this, MainActivity.class);
                                startActivity(intent);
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
                        interstitialAd.loadAd(ConsentSDK.getAdRequest(StartActivity.this));
                    }else{
                        // No ad shown: refill the cache if idle, then go straight to MainActivity.
                        if (!FileUtils.interstitialAd.isLoaded() && !FileUtils.interstitialAd.isLoading()) {
                            FileUtils.loadInterstitialAd(getApplicationContext());
                        }
                        Intent intent = new Intent(StartActivity.this, MainActivity.class);
                        startActivity(intent);
                    }
                }catch(Exception e) {

                    // Any exception in the ad step falls back to refilling the cache and opening
                    // MainActivity.
                    if (!FileUtils.interstitialAd.isLoaded() && !FileUtils.interstitialAd.isLoading()) {
                        FileUtils.loadInterstitialAd(getApplicationContext());
                    }
                    Intent intent = new Intent(StartActivity.this, MainActivity.class);
                    startActivity(intent);
                }


            }
        });




        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shares the same debounce clock as the other buttons and the back key.
                if (SystemClock.elapsedRealtime() - lastClickTime < 1500) {
                    return;
                }
                lastClickTime = SystemClock.elapsedRealtime();

                shareApp();
            }
        });

        rateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (SystemClock.elapsedRealtime() - lastClickTime < 1500) {
                    return;
                }
                lastClickTime = SystemClock.elapsedRealtime();

                // Uses the static helper with this activity as context, so the store intent starts
                // from this screen.
                rateApp(StartActivity.this);
            }
        });

        privacyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (SystemClock.elapsedRealtime() - lastClickTime < 1500) {
                    return;
                }
                lastClickTime = SystemClock.elapsedRealtime();

                // Opens the privacy policy screen; this is the only button that stays inside the
                // app with no ad step.
                Intent privacyIntent = new Intent(StartActivity.this, PrivacyPolicyActivity.class);
                startActivity(privacyIntent);
            }
        });
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Collects the name of every permission in the request, each on a new line, when the first
        // result is a denial.
        String message = "";
        switch (requestCode) {
            // Code 1 comes from ensurePermissions("true"). Only the first result is checked, so
            // with two permissions requested, granting the first and denying the second still
            // opens HomeActivity.
            case 1:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Intent i = new Intent(StartActivity.this, HomeActivity.class);
                    startActivity(i);

                } else {
                    for (String permission : permissions) {
                        message += "\n" + permission;
                    }

                }
                break;

            // Code 23 comes from ensurePermissions("false"), as called by checkStorageAccess. A
            // grant of the first permission stores 1 as the SD root value through saveSdRoot.
            case 23:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    saveSdRoot(1);
                } else {
                    for (String permission : permissions) {
                        message += "\n" + permission;
                    }
                }
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

}
