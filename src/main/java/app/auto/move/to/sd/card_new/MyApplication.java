/*
 * Sets up Mobile Ads for the app and shows an app open ad when the process returns to the
 * foreground. onCreate registers this object for activity callbacks and process lifecycle events,
 * then creates the AppOpenAdManager. onActivityStarted keeps currentActivity pointing at the last
 * started app activity, which serves as the ad host. The manager holds at most one loaded ad with
 * its load time and flags. Showing either displays that ad or, when none is fresh, completes the
 * listener at once and starts a load; each dismissal or show failure clears the ad and loads the
 * next.
 */
package app.auto.move.to.sd.card_new;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.multidex.MultiDexApplication;

import app.auto.move.to.sd.card_new.activity.PrivacyPolicyActivity;
import app.auto.move.to.sd.card_new.activity.SplashActivity;

import com.ayoubfletcher.consentsdk.ConsentSDK;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.appopen.AppOpenAd;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import java.util.Date;

public class MyApplication extends MultiDexApplication implements Application.ActivityLifecycleCallbacks,
        LifecycleObserver {
    public AppOpenAdManager adManager;
    private AppOpenAd.AppOpenAdLoadCallback loadCallback;
    public Activity currentActivity;

    public MyApplication() {
    }

    /**
     * Static flag read by onMoveToForeground before asking the manager to show; it is separate
     * from the manager's isShowingAd.
     */
    public static boolean isAdShowing = false;

    /**
     * Entry for screens that wait on the ad: listener runs after the ad closes or fails, or right
     * away when no fresh ad is held. If an ad is already showing, the call returns and listener is
     * not run.
     */
    public void showAdIfAvailable(@NonNull final Activity activity, @NonNull final AdCompleteListener listener) {
        this.adManager.showAd(activity, listener);
    }

    @Override
    public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle bundle) {

    }

    @Override
    public void onActivityStarted(@NonNull Activity activity) {
        // While an ad is on screen the started activity is not recorded, so currentActivity keeps
        // the app activity that was in front.
        if (!this.adManager.isShowingAd) this.currentActivity = activity;


    }

    @Override
    public void onActivityResumed(@NonNull Activity activity) {

    }

    @Override
    public void onActivityPaused(@NonNull Activity activity) {

    }

    @Override
    public void onActivityStopped(@NonNull Activity activity) {

    }

    @Override
    public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle bundle) {

    }

    @Override
    public void onActivityDestroyed(@NonNull Activity activity) {

    }

    @Override
    public void onCreate() {
        super.onCreate();
        registerActivityLifecycleCallbacks(this);
        MobileAds.initialize(this,
                new OnInitializationCompleteListener() {
                    @Override
                    public void onInitializationComplete(@NonNull InitializationStatus initializationStatus) {
                    }
                });
        // ProcessLifecycleOwner sends ON_START when the app as a whole comes to the foreground,
        // not for each activity.
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
        // onActivityStarted reads adManager; activity callbacks come after Application.onCreate,
        // so it is set by then.
        this.adManager = new AppOpenAdManager();

    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    protected void onMoveToForeground() {
        final Activity currentActivity = this.currentActivity;
        // The splash and privacy policy screens never trigger an ad here. Before any activity
        // starts, currentActivity is null, and null fails both instanceof checks.
        if (!(currentActivity instanceof SplashActivity) & !(currentActivity instanceof PrivacyPolicyActivity))
            if (!isAdShowing) this.adManager.showAdIfNeeded(currentActivity);

    }

    public interface AdCompleteListener {
        void onComplete();
    }

    public class AppOpenAdManager {
        private AdRequest createAdRequest() {
            try {
                // Any exception from ConsentSDK.getAdRequest falls back to a plain default request.
                return ConsentSDK.getAdRequest(currentActivity);
            } catch (Exception ex) {
                return new AdRequest.Builder().build();
            }
        }

        /**
         * Loaded ad, or null when none is held or after it was shown or failed to show.
         */
        private AppOpenAd appOpenAd = null;
        private boolean isLoading = false;
        public boolean loadFailed = false;
        private boolean isShowingAd = false;
        /**
         * Time of the last successful load; isWithinHours uses it to limit an ad's age to four
         * hours.
         */
        private long loadTimeMillis = 0;

        /**
         * Uses an empty listener, for foreground returns where nothing waits on the ad.
         */
        private void showAdIfNeeded(@NonNull final Activity activity) {
            this.showAd(activity, new AdCompleteListener() {
                @Override
                public void onComplete() {

                }
            });
        }

        private void showAd(@NonNull final Activity activity, @NonNull final AdCompleteListener listener) {
            // A request while an ad is showing is dropped without calling the listener.
            if (this.isShowingAd) return;

            // If the app open ad is not available yet, invoke the callback then load the ad.
            if (!this.isAdAvailable()) {
                listener.onComplete();
                this.loadAd(activity);
                return;
            }

            FullScreenContentCallback fullScreenContentCallback =
                    new FullScreenContentCallback() {
                        @Override
                        public void onAdDismissedFullScreenContent() {
                            // Set the reference to null so isAdAvailable() returns false.
                            appOpenAd = null;
                            isShowingAd = false;
                            listener.onComplete();
                            loadAd(activity);

                        }

                        @Override
                        public void onAdFailedToShowFullScreenContent(AdError adError) {
                            appOpenAd = null;
                            isShowingAd = false;
                            listener.onComplete();
                            loadAd(activity);
                        }

                        @Override
                        public void onAdShowedFullScreenContent() {
                            isShowingAd = true;
                        }
                    };

            // The ad is shown over currentActivity; the activity argument is only the context for
            // the next load.
            this.appOpenAd.show(currentActivity, fullScreenContentCallback);

        }


        /**
         * True when fewer than hour hours have passed since loadTimeMillis. For hour 4 the limit
         * is 4 × 3,600,000 = 14,400,000 ms, so an ad loaded 3 h 59 min ago (14,340,000 ms) is
         * usable and one loaded exactly 4 h ago is not.
         */
        private boolean isWithinHours(long hour) {
            long dateDifference = (new Date()).getTime() - this.loadTimeMillis;
            long maxAgeMillis = hour * 3600000L;
            return dateDifference < maxAgeMillis;
        }

        public boolean isAdAvailable() {

            return this.appOpenAd != null && this.isWithinHours(4L);
        }

        public boolean isLoadFailed() {
            return this.loadFailed;
        }

        public void loadAd(@NonNull final Context context) {
            // No new load starts while one is running or while a fresh ad is held, so repeated
            // calls start at most one load.
            if (!this.isLoading && !this.isAdAvailable()) {
                // loadFailed is reset for each attempt and set only by the failure callback, so
                // isLoadFailed reports the latest attempt.
                this.loadFailed = false;
                this.isLoading = true;
                loadCallback =
                        new AppOpenAd.AppOpenAdLoadCallback() {
                            @Override
                            public void onAppOpenAdLoaded(AppOpenAd appOpenAd) {
                                AppOpenAdManager.this.appOpenAd = appOpenAd;
                                isLoading = false;
                                // The load time starts the four-hour freshness window.
                                loadTimeMillis = (new Date()).getTime();

                            }

                            /**
                             * Called when an app open ad has failed to load.
                             *
                             * @param loadAdError the error.
                             */
                            @Override
                            public void onAppOpenAdFailedToLoad(LoadAdError loadAdError) {

                                // Clearing isLoading lets the next showAd or loadAd call try
                                // again.
                                isLoading = false;
                                loadFailed = true;


                            }
                        };


                AdRequest request = createAdRequest();
                // Loads a portrait ad with the unit id held by SplashActivity; the result arrives
                // in loadCallback.
                AppOpenAd.load(context, SplashActivity.appOpenAdId, request, AppOpenAd.APP_OPEN_AD_ORIENTATION_PORTRAIT, loadCallback);
            }
        }
    }
}
