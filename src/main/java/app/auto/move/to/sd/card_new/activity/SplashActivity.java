/*
 * Shows the splash screen, loads ad settings, and sends the user on to the next screen. onCreate
 * sizes the logo and text, starts Firebase and subscribes to a messaging topic, then calls
 * loadAdConfig. loadAdConfig reads cached ad ids from the "bdcPref" preferences and, when online,
 * fetches a remote '#'/'$' list that overwrites the static fields and is saved back. Whether the
 * fetch succeeds or not, navigateNext runs on the UI thread and either opens MainActivity for
 * request 100 or calls checkConsentThenLoad. That path ends in startProgressAndAds, whose
 * 60-second countdown shows the app-open ad or opens StartActivity.
 */
package app.auto.move.to.sd.card_new.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;

import app.auto.move.to.sd.card_new.FileUtils;
import app.auto.move.to.sd.card_new.MyApplication;
import app.auto.move.to.sd.card_new.R;
import app.auto.move.to.sd.card_new.LayoutScaler;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.messaging.FirebaseMessaging;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Headers;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import java.io.IOException;
import java.util.List;

import org.fenvevel.Functionalities;
import org.fenvevel.HelperResizer;
import org.fenvevel.android.client.MainActivity;

public class SplashActivity extends AppCompatActivity {
    /**
     * Public static ad ids and flags that other screens read. These initial values stay until
     * loadAdConfig replaces them with cached preferences or fetched values. vpnFlag is set only by
     * the fetched config. It is never read from or written to preferences, so each new process
     * starts with the value given here.
     */
    public static String fullscreenSplashAdId = "11", fullscreenStartAdId = "11", fullscreenExitAdId = "11", nativeExitAdId = "11", nativeMainAdId = "11", nativeSettingAdId = "11", nativeStartAdId = "11", nativeMoreOptionsAdId = "11",vpnFlag = "1",nativeVpnDetailsAdId = "11",fullscreenVpnDetailsAdId = "11";
    public static String adsLoadingFlag = "1", adsLoadingFlagActivity = "0", finishFlag = "1", qurekaExitBanner1Flag = "1", qurekaExitBanner2Flag = "1", qurekaLink = "1", appOpenAdId = "11", pubId = "pub-0123456789012345";
    public static int launchCount = 1;
    /**
     * countryMatched is static, so it keeps its last value across splash instances in the same
     * process; navigateNext saves it as "hasMatch" even on paths that do not recompute it.
     */
    public static boolean countryMatched = false, animationDone = false;
    /**
     * Each of these is read from "bdcPref" under its snake-case key in loadAdConfig and written
     * back under the same key after a successful fetch.
     */
    public static String bannerAutoTransferAdId = "11", bannerCopyAdId = "11", bannerFileAdId = "11", bannerHomeAdId = "11", bannerImageAdId = "11", bannerMainAdId = "11", fullscreenCopyAdId = "11", fullscreenFileAdId = "11", fullscreenHomeAdId = "11", fullscreenHomeBackAdId = "11", fullscreenMoreBackAdId = "11", fullscreenMainAdId = "11";
    ImageView splashLogo, splashMainText;
    ProgressBar progressBar;
    Context context;
    private com.ayoubfletcher.consentsdk.ConsentSDK consentForm;
    SharedPreferences prefs;
    SharedPreferences.Editor prefsEditor;
    /**
     * Holds the two-letter country codes, run together, from the config key "AUTOkeyl". It is not
     * cached, so it stays empty on any launch where the fetch fails or the device is offline.
     */
    public String countryCodes = "";
    /**
     * Set from the config key "AUTOfirstconn". When it is "1", navigateNext checks the stored
     * "isFirstUser" flag before the country test. It is not cached, so offline launches use "0".
     */
    public String firstConnectFlag = "0";

    /**
     * Asks ConnectivityManager for the VPN-type network. It returns false when there is no such
     * network and true while one is connected or connecting.
     */
    private Boolean checkVPNStatus() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getNetworkInfo(android.net.ConnectivityManager.TYPE_VPN);
        return networkInfo != null && networkInfo.isConnectedOrConnecting();
    }
    /**
     * Whole seconds left, rounded up by onTick. For example, 58,400 ms left gives 58 + 1 = 59.
     */
    private long timeLeft;
    private CountDownTimer countDownTimer;

    /**
     * Counts down one-second ticks, then either shows the app-open ad or goes to StartActivity.
     * Every path that moves on also calls finish(), so the splash is left only once. A splash the
     * user has left starts no countdown, and onDestroy cancels a running one.
     */
    private void startCountdown(long timeInSeconds) {
        if (isDestroyed()) return;

        // For the 60 seconds passed by startProgressAndAds, this is a 60,000 ms timer with a tick
        // every 1,000 ms.
        countDownTimer = new CountDownTimer(timeInSeconds * 1000, 1000) {

            public void onTick(long millisUntilFinished) {
                // Right after start, about 59,990 ms remain, which gives 59 + 1 = 60. Since 60 <
                // 60 is false, the first tick does nothing, and the three checks below begin with
                // the next tick (59).
                timeLeft = millisUntilFinished / 1000 + 1;

                // Once offline, the user goes straight to StartActivity with no ad. cancel() stops
                // later ticks and onFinish, so this exit fires once.
                if (timeLeft < timeInSeconds && !isOnline()) {
                    MyApplication.isAdShowing = false;
                    FileUtils.prepare(getApplicationContext());
                    startActivity(new Intent(getApplicationContext(), StartActivity.class).putExtra("isVpnConneted", FileUtils.isVpnConnected));

                    finish();
                    cancel();
                    return;
                }

                // Clearing loadFailed before leaving means the next splash does not see this old
                // failure and skip its ad at once.
                if (timeLeft < timeInSeconds && ((MyApplication) getApplication()).adManager.isLoadFailed()) {

                    MyApplication.isAdShowing = false;
                    ((MyApplication) getApplication()).adManager.loadFailed = false;
                    FileUtils.prepare(getApplicationContext());
                    startActivity(new Intent(getApplicationContext(), StartActivity.class).putExtra("isVpnConneted", FileUtils.isVpnConnected));

                    finish();
                    cancel();
                    return;
                }

                // When an ad is ready, control passes to showAdIfAvailable, and the listener below
                // does the navigation. cancel() right after stops further ticks and onFinish, so
                // they cannot open StartActivity a second time while the ad shows.
                if (timeLeft < timeInSeconds && ((MyApplication) getApplication()).adManager.isAdAvailable()) {

                    Application application = getApplication();

                    if (!(application instanceof MyApplication)) {
                        MyApplication.isAdShowing = false;
                        FileUtils.prepare(getApplicationContext());
                        startActivity(new Intent(getApplicationContext(), StartActivity.class).putExtra("isVpnConneted", FileUtils.isVpnConnected));

                        finish();
                        cancel();
                        return;
                    }

                    ((MyApplication) application).showAdIfAvailable(SplashActivity.this, new MyApplication.AdCompleteListener() {
                        @Override
                        public void onComplete() {
                            MyApplication.isAdShowing = false;
                            FileUtils.prepare(getApplicationContext());
                            startActivity(new Intent(getApplicationContext(), StartActivity.class).putExtra("isVpnConneted", FileUtils.isVpnConnected));

                            finish();
                        }
                    });
                    cancel();
                }
            }

            // Reached only if 60 seconds pass without any tick exit, for example while the ad is
            // still loading. It still asks showAdIfAvailable, and StartActivity opens only from
            // the listener.
            public void onFinish() {
                timeLeft = 0;
                Application application = getApplication();
                if (!(application instanceof MyApplication)) {
                    MyApplication.isAdShowing = false;
                    FileUtils.prepare(getApplicationContext());
                    startActivity(new Intent(getApplicationContext(), StartActivity.class).putExtra("isVpnConneted", FileUtils.isVpnConnected));

                    finish();
                    return;
                }

                ((MyApplication) application).showAdIfAvailable(SplashActivity.this, new MyApplication.AdCompleteListener() {
                    @Override
                    public void onComplete() {
                        MyApplication.isAdShowing = false;
                        FileUtils.prepare(getApplicationContext());
                        startActivity(new Intent(getApplicationContext(), StartActivity.class).putExtra("isVpnConneted", FileUtils.isVpnConnected));

                        finish();
                    }
                });
            }
        }.start();
    }


    /**
     * Sets prefs and prefsEditor first. navigateNext, onActivityResult and onResume all use these
     * fields, and onCreate calls this method before any of them can run.
     */
    private void loadAdConfig() {
        prefs = getSharedPreferences("bdcPref", MODE_PRIVATE);
        prefsEditor = prefs.edit();

        // These cached values come from the last successful fetch. If a key is missing, as on
        // first install, the value is "11".
        bannerAutoTransferAdId = prefs.getString("banner_autoTransfer", "11");
        bannerCopyAdId = prefs.getString("banner_copy", "11");
        bannerFileAdId = prefs.getString("banner_file", "11");
        bannerHomeAdId = prefs.getString("banner_home", "11");
        bannerImageAdId = prefs.getString("banner_image", "11");
        bannerMainAdId = prefs.getString("banner_main", "11");
        fullscreenCopyAdId = prefs.getString("fullscreen_copy", "11");
        fullscreenFileAdId = prefs.getString("fullscreen_file", "11");
        fullscreenHomeAdId = prefs.getString("fullscreen_home", "11");
        fullscreenHomeBackAdId = prefs.getString("fullscreen_home_back", "11");
        fullscreenMoreBackAdId = prefs.getString("fullscreen_more_back", "11");
        fullscreenMainAdId = prefs.getString("fullscreen_main", "11");
        fullscreenStartAdId = prefs.getString("fullscreen_start", "11");
        fullscreenExitAdId = prefs.getString("fullscreen_exit", "11");
        fullscreenSplashAdId = prefs.getString("fullscreen_splash", "11");
        fullscreenVpnDetailsAdId = prefs.getString("fullscreen_VPN_details_screen", "11");

        nativeMainAdId = prefs.getString("nativeid_main", "11");
        nativeExitAdId = prefs.getString("nativeid_exit", "11");
        nativeSettingAdId = prefs.getString("nativeid_setting", "11");
        nativeMoreOptionsAdId = prefs.getString("nativeid_moreOptions", "11");
        nativeVpnDetailsAdId = prefs.getString("nativeid_VPN_details_screen", "11");
        nativeStartAdId = prefs.getString("nativeid_start", "11");

        adsLoadingFlag = prefs.getString("ads_loading_flg", "11");
        adsLoadingFlagActivity = prefs.getString("ads_loading_flgactivity", "11");
        appOpenAdId = prefs.getString("appopen", "11");
        pubId = prefs.getString("pubid", "11");

        // When offline, no request is made and navigateNext runs at once with the cached values.
        if (isOnline()) {
            try {

                OkHttpClient client = new OkHttpClient();
                // The base comes from the system property "ads.config.base", or the built-in
                // default if that is unset, followed by the application's package name and
                // "V2.txt".
                String strUrl = System.getProperty("ads.config.base", "https://ads-config.example/AdsIDNew/") + getPackageName() + "V2.txt";
                Request.Builder builder = new Request.Builder();
                builder.url(strUrl);
                Request request = builder.build();
                // enqueue returns at once, and OkHttp runs the callbacks on a background thread.
                // That is why both callbacks post navigateNext through runOnUiThread, which
                // touches views and starts activities.
                client.newCall(request).enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                navigateNext();
                            }
                        });
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        // Only a 2xx body is parsed. Other codes go on as a failed fetch does.
                        if (!response.isSuccessful()) {
                            onFailure(call, new IOException("Unexpected code " + response));
                            return;
                        }
                        // Prints each response header to standard output as "name: value". Parsing
                        // does not depend on it.
                        Headers responseHeaders = response.headers();
                        for (int i = 0; i < responseHeaders.size(); i++) {
                            System.out.println(responseHeaders.name(i) + ": " + responseHeaders.value(i));
                        }
                        String all = response.body().string().trim();
                        // Entries are separated by '#', each one is "key$value"
                        String[] entries = all.split("#");
                        for (int i = 0; i < entries.length; i++) {
                            // '$' is a regex metacharacter, hence the escaped split. Unknown keys
                            // are ignored and a repeated key keeps its last value. Example:
                            // "banner_main$abc#vpn_flg$0" sets bannerMainAdId to "abc" and vpnFlag
                            // to "0". An entry with no value after '$' is skipped.
                            if (entries[i].split("\\$").length < 2) continue;
                            // Only the text between the first and second '$' is used as the value,
                            // so "appopen$a$b" sets appOpenAdId to "a". Keys must match case
                            // exactly after trimming.
                            switch (entries[i].split("\\$")[0].trim()) {
                                case "fullscreen_start":
                                    fullscreenStartAdId = entries[i].split("\\$")[1].trim();
                                    break;
                                case "fullscreen_exit":
                                    fullscreenExitAdId = entries[i].split("\\$")[1].trim();
                                    break;
                                case "fullscreen_splash":
                                    fullscreenSplashAdId = entries[i].split("\\$")[1].trim();
                                    break;
                                case "nativeid_exit":
                                    nativeExitAdId = entries[i].split("\\$")[1].trim();
                                    break;
                                case "nativeid_main":
                                    nativeMainAdId = entries[i].split("\\$")[1].trim();
                                    break;
                                case "nativeid_setting":
                                    nativeSettingAdId = entries[i].split("\\$")[1].trim();
                                    break;
                                case "nativeid_moreOptions":
                                    nativeMoreOptionsAdId = entries[i].split("\\$")[1].trim();
                                    break;
                                case "vpn_flg":
                                    vpnFlag = entries[i].split("\\$")[1].trim();
                                    break;
                                case "nativeid_start":
                                    nativeStartAdId = entries[i].split("\\$")[1].trim();
                                    break;
                                case "nativeid_VPN_details_screen":
                                    nativeVpnDetailsAdId = entries[i].split("\\$")[1].trim();
                                    break;
                                case "banner_main":
                                    bannerMainAdId = entries[i].split("\\$")[1].trim();
                                    break;
                                case "banner_home":
                                    bannerHomeAdId = entries[i].split("\\$")[1].trim();
                                    break;
                                case "banner_image":
                                    bannerImageAdId = entries[i].split("\\$")[1].trim();
                                    break;
                                case "banner_file":
                                    bannerFileAdId = entries[i].split("\\$")[1].trim();
                                    break;
                                case "banner_copy":
                                    bannerCopyAdId = entries[i].split("\\$")[1].trim();
                                    break;
                                case "banner_autoTransfer":
                                    bannerAutoTransferAdId = entries[i].split("\\$")[1].trim();
                                    break;
                                case "qureka_exit_banner1_flg":
                                    qurekaExitBanner1Flag = entries[i].split("\\$")[1].trim();
                                    break;
                                case "fullscreen_main":
                                    fullscreenMainAdId = entries[i].split("\\$")[1].trim();
                                    break;
                                case "fullscreen_home":
                                    fullscreenHomeAdId = entries[i].split("\\$")[1].trim();
                                    break;
                                case "fullscreen_file":
                                    fullscreenFileAdId = entries[i].split("\\$")[1].trim();
                                    break;
                                case "fullscreen_copy":
                                    fullscreenCopyAdId = entries[i].split("\\$")[1].trim();
                                    break;
                                case "fullscreen_more_back":
                                    fullscreenMoreBackAdId = entries[i].split("\\$")[1].trim();
                                    break;
                                case "fullscreen_home_back":
                                    fullscreenHomeBackAdId = entries[i].split("\\$")[1].trim();
                                    break;
                                case "fullscreen_VPN_details_screen":
                                    fullscreenVpnDetailsAdId = entries[i].split("\\$")[1].trim();
                                    break;
                                case "qureka_exit_banner2_flg":
                                    qurekaExitBanner2Flag = entries[i].split("\\$")[1].trim();
                                    break;
                                case "qureka_link":
                                    qurekaLink = entries[i].split("\\$")[1].trim();
                                    break;
                                case "ads_loading_flg":
                                    adsLoadingFlag = entries[i].split("\\$")[1].trim();
                                    break;
                                case "ads_loading_flgactivity":
                                    adsLoadingFlagActivity = entries[i].split("\\$")[1].trim();
                                    break;
                                case "appopen":
                                    appOpenAdId = entries[i].split("\\$")[1].trim();
                                    break;
                                case "pubid":
                                    pubId = entries[i].split("\\$")[1].trim();
                                    break;
                                // Two-letter codes run together. navigateNext splits them in
                                // pairs, so "INUS" is meant as IN and US.
                                case "AUTOkeyl":
                                    try {
                                        countryCodes = entries[i].split("\\$")[1].trim();
                                    } catch (Exception e) {
                                    }
                                    break;
                                // Parsed as a double into the shared Functionalities.DATA_LIMIT. A
                                // value that does not parse leaves the previous limit unchanged.
                                case "AUTO_lmt":
                                    try {
                                        Functionalities.DATA_LIMIT = Double.parseDouble(entries[i].split("\\$")[1].trim());
                                    } catch (Exception e) {
                                    }
                                    break;
                                case "AUTOfirstconn":
                                    firstConnectFlag = entries[i].split("\\$")[1].trim();
                                    break;
                                // Both delays are parsed as longs into static fields of
                                // MainActivity. A value that does not parse leaves that field
                                // unchanged.
                                case "DelyWebLoad":
                                    try {
                                        MainActivity.DelyWebLoad = Long.parseLong(entries[i].split("\\$")[1].trim());
                                    } catch (Exception e) {
                                    }
                                    break;
                                case "DelyURLLoad":
                                    try {
                                        MainActivity.DelyURLLoad = Long.parseLong(entries[i].split("\\$")[1].trim());
                                    } catch (Exception e) {
                                    }
                                    break;
                            }
                        }

                        // Only the ad ids, appopen, pubid and finish_flg are saved. vpnFlag, both
                        // ads-loading flags, the two exit-banner flags, the link value,
                        // countryCodes, firstConnectFlag and the numeric limits live only in
                        // memory for this process.
                        prefsEditor.putString("banner_main", bannerMainAdId);
                        prefsEditor.putString("banner_home", bannerHomeAdId);
                        prefsEditor.putString("banner_autoTransfer", bannerAutoTransferAdId);
                        prefsEditor.putString("banner_copy", bannerCopyAdId);
                        prefsEditor.putString("banner_file", bannerFileAdId);
                        prefsEditor.putString("banner_image", bannerImageAdId);
                        prefsEditor.putString("fullscreen_more_back", fullscreenMoreBackAdId);

                        prefsEditor.putString("fullscreen_home_back", fullscreenHomeBackAdId);
                        prefsEditor.putString("finish_flg", finishFlag);
                        prefsEditor.putString("fullscreen_splash", fullscreenSplashAdId);
                        prefsEditor.putString("fullscreen_main", fullscreenMainAdId);
                        prefsEditor.putString("fullscreen_home", fullscreenHomeAdId);
                        prefsEditor.putString("fullscreen_copy", fullscreenCopyAdId);
                        prefsEditor.putString("fullscreen_file", fullscreenFileAdId);

                        prefsEditor.putString("fullscreen_start", fullscreenStartAdId);
                        prefsEditor.putString("fullscreen_exit", fullscreenExitAdId);
                        prefsEditor.putString("fullscreen_VPN_details_screen", fullscreenVpnDetailsAdId);
                        prefsEditor.putString("nativeid_VPN_details_screen", nativeVpnDetailsAdId);

                        prefsEditor.putString("nativeid_exit", nativeExitAdId);
                        prefsEditor.putString("nativeid_main", nativeMainAdId);
                        prefsEditor.putString("nativeid_setting", nativeSettingAdId);
                        prefsEditor.putString("nativeid_moreOptions", nativeMoreOptionsAdId);
                        prefsEditor.putString("nativeid_start", nativeStartAdId);
                        prefsEditor.putString("appopen", appOpenAdId);
                        prefsEditor.putString("pubid", pubId);
                        // commit writes to disk before it returns. Here that happens on the OkHttp
                        // thread, so the UI does not wait, and the values are stored before
                        // navigateNext is posted.
                        prefsEditor.commit();

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                navigateNext();
                            }
                        });
                    }

                });

            } catch (Exception e) {
                // Catches exceptions thrown while the request is built or queued, for example a
                // bad URL from the system property. These go on exactly as an offline start does.
                navigateNext();
            }
        } else {
            navigateNext();
        }
    }

    @Override
    protected void onDestroy() {
        // Cancelling here stops a timer that would otherwise keep ticking and open StartActivity
        // after this activity is gone.
        if (countDownTimer != null) countDownTimer.cancel();
        super.onDestroy();
    }


    /**
     * The form uses the privacy-policy string resource and pubId. pubId must already hold the
     * cached or fetched id, which it does, because this is reached only after loadAdConfig.
     */
    private void initConsentForm(Context context) {

        com.ayoubfletcher.consentsdk.ConsentSDK.Builder consentBuilder = new com.ayoubfletcher.consentsdk.ConsentSDK.Builder(this);

        consentBuilder.addCustomLogTag("CUSTOM_TAG");

        // Set the privacy policy url
        consentBuilder.addPrivacyPolicy(getString(R.string.privacy_link));
        consentBuilder.addPublisherId(pubId);
        // Build the consent form
        consentForm = consentBuilder.build();


    }

    /**
     * Returns true only when there is an active network and it is connected. A network that is
     * still connecting counts as offline here.
     */
    private boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        return netInfo != null && netInfo.isConnected();
    }

    private void startConfigLoad() {
        loadAdConfig();
    }

    /**
     * onCreate calls this only after findViewById has assigned splashLogo and splashMainText,
     * because the sizing calls take those views.
     */
    private void setupLayout() {
        LayoutScaler.initScreenSize(this);
        LayoutScaler.setSizeForContext(context, splashLogo, 1080, 1106);
        LayoutScaler.setViewSize(splashMainText, 706, 49);
        LayoutScaler.setMargins(splashMainText, 0, 105, 0, 0);

    }

    /**
     * The bar fills from 0 to its maximum over 6 seconds, with no link to the 60-second countdown.
     * The bar can be full long before the ad or the timer moves on.
     */
    public void startProgressAndAds() {

        ValueAnimator animator = ValueAnimator.ofInt(0, progressBar.getMax());
        animator.setDuration(6000);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                progressBar.setProgress((int) animator.getAnimatedValue());
            }
        });

        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
            }

        });
        animator.start();

        // An ad load is asked for only when none is already available, so an ad cached by an
        // earlier screen is reused. The countdown then watches for it to become available or to
        // fail.
        timeLeft = 0;
        if (!((MyApplication) getApplication()).adManager.isAdAvailable()) {
            ((MyApplication) getApplication()).adManager.loadAd(this);
        }
        startCountdown(60);
    }

    /**
     * The default is false, so on a fresh install, or after app data is cleared, consent counts as
     * not done.
     */
    boolean isConsentDone() {
        return getSharedPreferences("consentpreff", MODE_PRIVATE).getBoolean("isDone", false);
    }

    /**
     * Decides between MainActivity (request 100) for users whose country is in countryCodes and
     * the consent-then-ads path for everyone else. "hasMatch" is always saved before either route.
     * A splash the user has left moves on nowhere.
     */
    void navigateNext() {
        if (isDestroyed()) return;

        // country codes from the remote config, two letters each
        List<String> countryCodeList = HelperResizer.splitEqually(countryCodes, 2);
        //current user's country code
        String userCountry = HelperResizer.getUserCountry(SplashActivity.this);

        // With the flag at "1", a user whose stored "isFirstUser" is already true skips the
        // country test entirely and goes straight to consent and ads.
        if (firstConnectFlag.equalsIgnoreCase("1"))//check for connection screen
        {
            if (!prefs.getBoolean("isFirstUser", false))//check for first time user
            {
                if (userCountry != null) {
                    try {
                        countryMatched = countryCodeList.contains(userCountry);
                    } catch (Exception e) {

                    }
                    if (countryMatched)//For specific country user
                    {
                        try {
                            prefsEditor.putBoolean("hasMatch", countryMatched).commit();
                        } catch (Exception e) {

                        }

                        // When a VPN is up and a time-limit handler exists, its pending callbacks
                        // are cleared and Functionalities.startTimer runs again. When the handler
                        // is null, no timer is started here.
                        if (checkVPNStatus()) {
                            if (Functionalities.handlerTimeLimit != null) {
                                Functionalities.handlerTimeLimit.removeCallbacksAndMessages(null);
                                Functionalities.handlerTimeLimit = null;
                                Functionalities.startTimer(this);
                            }
                        }

                        Intent mainIntent = new Intent(this, MainActivity.class).putExtra("from", "SplashActivity");
                        // The result comes back through onActivityResult with request code 100,
                        // which then continues to checkConsentThenLoad.
                        startActivityForResult(mainIntent, 100);
                    } else {
                        try {
                            prefsEditor.putBoolean("hasMatch", countryMatched).commit();
                        } catch (Exception e) {

                        }

                        checkConsentThenLoad();
                    }
                } else {
                    // With no user country, the country test is skipped. The saved "hasMatch" is
                    // whatever countryMatched already holds: false, unless an earlier call in this
                    // process set it.
                    try {
                        prefsEditor.putBoolean("hasMatch",countryMatched).commit();
                    } catch (Exception e) {

                    }

                    checkConsentThenLoad();
                }
            }
            else
            {
                checkConsentThenLoad();
            }
        } else {
            // This branch runs when firstConnectFlag is not "1". It makes the same country
            // decision as the branch above, but without checking "isFirstUser", so matched users
            // reach MainActivity on every launch.
            if (userCountry != null) {
                try {
                    countryMatched = countryCodeList.contains(userCountry);
                } catch (Exception e) {

                }
                if (countryMatched)//For specific country user
                {
                    try {
                        prefsEditor.putBoolean("hasMatch", countryMatched).commit();
                    } catch (Exception e) {

                    }

                    if (checkVPNStatus()) {
                        if (Functionalities.handlerTimeLimit != null) {
                            Functionalities.handlerTimeLimit.removeCallbacksAndMessages(null);
                            Functionalities.handlerTimeLimit = null;
                            Functionalities.startTimer(this);
                        }
                    }

                    Intent mainIntent = new Intent(this, MainActivity.class).putExtra("from", "SplashActivity");
                    startActivityForResult(mainIntent, 100);
                } else {
                    try {
                        prefsEditor.putBoolean("hasMatch", countryMatched).commit();
                    } catch (Exception e) {

                    }

                    checkConsentThenLoad();
                }
            } else {
                try {
                    prefsEditor.putBoolean("hasMatch",countryMatched).commit();
                } catch (Exception e) {

                }

                checkConsentThenLoad();
            }
        }
    }

    /**
     * The consent form is built on every call. It is shown only when consent is not yet recorded,
     * the device is online, and ConsentSDK.isUserLocationWithinEea returns true.
     */
    void checkConsentThenLoad() {
        initConsentForm(getApplicationContext());
        boolean isConsentDone = isConsentDone();


        if (!isConsentDone && isOnline() && com.ayoubfletcher.consentsdk.ConsentSDK.isUserLocationWithinEea(getApplicationContext())) {
            // Either result of onResult records consent as done, closes the builder's static
            // dialog and starts progress and ads. The form is therefore not shown again on later
            // launches.
            consentForm.checkConsent(new com.ayoubfletcher.consentsdk.ConsentSDK.ConsentCallback() {
                @Override
                public void onResult(boolean error) {
                    saveConsentDone();
                    com.ayoubfletcher.consentsdk.ConsentSDK.Builder.dialog.dismiss();
                    startProgressAndAds();
                }
            });
        } else {
            startProgressAndAds();
        }
    }

    /**
     * apply writes in the background and returns at once. isConsentDone reads from the same
     * in-memory preferences, so a later check in this process sees true straight away.
     */
    void saveConsentDone() {
        SharedPreferences.Editor editor = getSharedPreferences("consentpreff", MODE_PRIVATE).edit();
        editor.putBoolean("isDone", true);
        editor.apply();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 100) {
            // Only RESULT_OK marks the user as no longer first-time,
            // but any result for code 100 goes on to consent and ads.
            if (resultCode == RESULT_OK) {
                prefsEditor.putBoolean("isFirstUser", true);
                prefsEditor.commit();
            }

            checkConsentThenLoad();
        }

    }

    /**
     * Firebase is set up before FirebaseMessaging.getInstance is called. The topic subscription's
     * outcome is not checked, and startConfigLoad starts only after the views are found and sized.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        context = this;
        splashLogo = findViewById(R.id.splash_logo);
        splashMainText = findViewById(R.id.splash_main_text);
        progressBar = findViewById(R.id.progressBar);
        FirebaseApp.initializeApp(this);

        FirebaseMessaging.getInstance()
                .subscribeToTopic("Auto_Move_Sample")
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(Task<Void> task) {

                    }
                });
        setupLayout();
        startConfigLoad();
    }


    @Override
    protected void onResume() {
        super.onResume();

        // Any exception while reading or resetting the flag is swallowed, so onResume never fails
        // because of it.
        try {
            // "isFromVpnFinish" is read from the same "bdcPref" file. It is reset to "0" with
            // commit before acting, so the consent and ads path runs once for each time the flag
            // is set.
            if (getSharedPreferences("bdcPref", MODE_PRIVATE).
                    getString("isFromVpnFinish", "0").equalsIgnoreCase("1")) {

                getSharedPreferences("bdcPref", MODE_PRIVATE).edit()
                        .putString("isFromVpnFinish", "0").commit();

                // Returning this way counts the user as no longer first-time, just as a RESULT_OK
                // from request 100 does.
                prefsEditor.putBoolean("isFirstUser", true);
                prefsEditor.commit();
                checkConsentThenLoad();

            }
        } catch (Exception ex) {
        }

    }

}
