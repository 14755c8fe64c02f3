/*
 * Robolectric tests that drive SplashActivity through start-up. The splash fetches a config from a
 * MockWebServer, whose base URL it receives through the "ads.config.base" system property. The
 * config is a list of key$value entries separated by '#'. The splash copies the ad ids into static
 * fields and into the "bdcPref" preferences, then starts either StartActivity or the VPN
 * MainActivity. setUp puts the statics back to known values, because they outlive a test, and
 * tearDown clears the property and stops the server. The helpers step the main looper's clock and
 * also sleep in real time, so that OkHttp's own thread can deliver the response between steps.
 */
package app.auto.move.to.sd.card_new.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.telephony.TelephonyManager;

import androidx.lifecycle.ProcessLifecycleOwnerInitializer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.concurrent.TimeUnit;

import app.auto.move.to.sd.card_new.FileUtils;
import app.auto.move.to.sd.card_new.MyApplication;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

/** Start-up: the splash loads its ad config from a local server, then hands on. */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
    /**
     * Class name of the VPN screen, compared as a string with the component that the splash starts
     * when the country matches.
     */
    private static final String VPN = "org.fenvevel.android.client.MainActivity";
    private final MockWebServer server = new MockWebServer();
    /**
     * This is the same application instance the activities receive, so preferences written here
     * are the ones the splash reads.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private SharedPreferences prefs;

    @Before
    public void setUp() throws Exception {
        FileUtils.prepare(app);
        // Known starting values for the statics let each test see whether the config, or the saved
        // preferences, replaced them.
        SplashActivity.fullscreenStartAdId = "11";
        SplashActivity.bannerMainAdId = "11";
        SplashActivity.vpnFlag = "1";
        MyApplication.isAdShowing = false;
        // "bdcPref" is the preferences file the splash reads ids from and writes ids, hasMatch and
        // isFirstUser to.
        prefs = app.getSharedPreferences("bdcPref", Context.MODE_PRIVATE);
        // The server must be started before url() is called, and the property must be set before
        // any splash is built, because the request path is made from it.
        server.start();
        System.setProperty("ads.config.base", server.url("/cfg/").toString());
        // The SIM country defaults to "us". Tests change it to "de" to get the consent form and to
        // "in" to get a country match.
        country("us");
    }

    @After
    public void tearDown() throws Exception {
        // System properties are process-wide, so clearing the property keeps later tests from
        // aiming at a stopped server.
        System.clearProperty("ads.config.base");
        server.shutdown();
    }

    private void country(String iso) {
        // The shadow sets the SIM country ISO that the app reads through TelephonyManager.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSimCountryIso(iso);
    }

    private void serve(String body) {
        // Each enqueued response answers exactly one request, in order, so a test that launches
        // the splash twice enqueues twice.
        server.enqueue(new MockResponse().setBody(body));
    }

    /** Runs the looper (and lets OkHttp's thread answer) until the activity starts a screen. */
    private static String nextScreen(Activity activity) throws InterruptedException {
        // Up to 60 rounds of 500 ms give 30 s of looper time. The short real sleep lets OkHttp's
        // thread post its answer back to the main looper. The method returns "none" if nothing was
        // started by then.
        for (int i = 0; i < 60; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            // peek leaves the intent queued, so the caller may still pop or inspect it.
            Intent next = shadowOf(activity).peekNextStartedActivity();
            if (next != null) return next.getComponent().getClassName();
            Thread.sleep(20);
        }
        return "none";
    }

    private static void assertReachesStartActivity(Activity splash) throws InterruptedException {
        assertEquals(StartActivity.class.getName(), nextScreen(splash));
        // Popping the intent means a later check on the same activity sees only starts made after
        // this one.
        shadowOf(splash).getNextStartedActivity();
    }

    @Test
    public void launcherLoadsConfigIdsIntoFieldsAndPrefsThenOpensStartActivity() throws Exception {
        // The config below has no nativeid_main entry, so the static must come from this saved
        // value.
        prefs.edit().putString("nativeid_main", "saved-native").commit();
        // Four entries: two ad ids, vpn_flg mapped to vpnFlag, and an AUTOkeyl value that, with
        // SIM country "us", leaves hasMatch false.
        serve("fullscreen_start$ca-start#banner_main$ca-banner#vpn_flg$0#AUTOkeyl$inbr");
        // Launched with the package's launcher intent, as the home screen would launch it.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();

        assertReachesStartActivity(splash);
        // The request path is the base path plus the package name plus "V2.txt".
        assertEquals("/cfg/" + app.getPackageName() + "V2.txt", server.takeRequest().getPath());
        assertEquals("ca-start", SplashActivity.fullscreenStartAdId);
        assertEquals("ca-banner", SplashActivity.bannerMainAdId);
        assertEquals("0", SplashActivity.vpnFlag);
        assertEquals("saved-native", SplashActivity.nativeMainAdId);
        assertEquals("ca-start", prefs.getString("fullscreen_start", null));
        assertEquals("ca-banner", prefs.getString("banner_main", null));
        // The default of true in the lookup proves that false was actually written.
        assertFalse(prefs.getBoolean("hasMatch", true));
        // Handing on finishes the splash, so back does not return to it.
        assertTrue(splash.isFinishing());
    }

    @Test
    public void userInEeaAnswersConsentFormBeforeAdsAndIsNotAskedAgain() throws Exception {
        // With SIM country "de" a consent form is shown before any ad work.
        country("de");
        serve("fullscreen_start$ca-start");
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Polls for up to 60 steps of 100 ms until the latest dialog is an AlertDialog, since the
        // form appears only after the async work.
        for (int i = 0; i < 60 && !(ShadowDialog.getLatestDialog() instanceof AlertDialog); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        AlertDialog form = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(form.isShowing());
        // Nothing is started while the form is open, so the consent answer comes before the
        // hand-off.
        assertEquals(null, shadowOf(splash).peekNextStartedActivity());

        // Either answer completes the form; the negative button is enough to set isDone in
        // "consentpreff".
        form.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        assertReachesStartActivity(splash);
        assertTrue(app.getSharedPreferences("consentpreff", Context.MODE_PRIVATE).getBoolean("isDone", false));

        // Resetting the dialog record makes the null check at the end prove that the second launch
        // showed no form at all.
        ShadowDialog.reset();
        serve("fullscreen_start$ca-start");
        assertReachesStartActivity(Robolectric.buildActivity(SplashActivity.class).setup().get());
        assertEquals(null, ShadowDialog.getLatestDialog());
    }

    /**
     * Runs a splash with a matching country up to the VPN screen, checks request code 100 and the
     * "from" extra, and pops both the for-result and the plain started records before handing back
     * the live controller.
     */
    private ActivityController<SplashActivity> splashUntilVpnScreen() throws Exception {
        country("in");
        serve("AUTOkeyl$usin#AUTOfirstconn$1");
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class).setup();
        assertEquals(VPN, nextScreen(controller.get()));
        ShadowActivity.IntentForResult forResult = shadowOf(controller.get()).getNextStartedActivityForResult();
        assertEquals(100, forResult.requestCode);
        assertEquals("SplashActivity", forResult.intent.getStringExtra("from"));
        // startActivityForResult is also recorded as a plain start; popping it keeps a later
        // nextScreen on this activity from reporting the VPN screen again.
        shadowOf(controller.get()).getNextStartedActivity();
        assertTrue(prefs.getBoolean("hasMatch", false));
        return controller;
    }

    @Test
    public void matchingCountryOpensVpnScreenAndResultOkMarksFirstUserDone() throws Exception {
        SplashActivity splash = splashUntilVpnScreen().get();
        // The user is not marked before the VPN screen answers.
        assertFalse(prefs.getBoolean("isFirstUser", false));

        // A RESULT_OK from the VPN screen marks isFirstUser and lets the splash go on to
        // StartActivity.
        shadowOf(splash).receiveResult(new Intent(splash, org.fenvevel.android.client.MainActivity.class), Activity.RESULT_OK, null);
        assertTrue(prefs.getBoolean("isFirstUser", false));
        assertReachesStartActivity(splash);

        // With AUTOfirstconn 1, a marked user goes straight on at the next launch.
        serve("AUTOkeyl$usin#AUTOfirstconn$1");
        Activity again = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertReachesStartActivity(again);
    }

    @Test
    public void vpnFinishFlagOnResumeIsConsumedMarksFirstUserAndGoesOn() throws Exception {
        ActivityController<SplashActivity> controller = splashUntilVpnScreen();
        // The flag is written while the splash is stopped, so only the later onResume can see it.
        controller.pause().stop();
        prefs.edit().putString("isFromVpnFinish", "1").commit();
        controller.restart().resume();

        // Consuming the flag resets it to "0", so a further resume does not act on it again.
        assertEquals("0", prefs.getString("isFromVpnFinish", null));
        assertTrue(prefs.getBoolean("isFirstUser", false));
        assertReachesStartActivity(controller.get());
    }

    @Test
    public void entriesWithoutDollarOnGuardedOrUnknownKeysAreSkipped() throws Exception {
        // The static's current value is captured, so the test can show that a bare DelyWebLoad
        // entry did not change it.
        long delay = org.fenvevel.android.client.MainActivity.DelyWebLoad;
        // Of these entries, only fullscreen_start carries a value: "note" is unknown and the
        // others have no '$'.
        serve("DelyWebLoad#fullscreen_start$ca-start#note#AUTOkeyl");
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();

        assertReachesStartActivity(splash);
        assertEquals("ca-start", SplashActivity.fullscreenStartAdId);
        assertEquals(delay, org.fenvevel.android.client.MainActivity.DelyWebLoad);
    }

    @Test
    public void failedFetchKeepsSavedIdsAndStillReachesStartActivity() throws Exception {
        // A saved id and an HTTP 500 response: the splash falls back to the saved id.
        prefs.edit().putString("fullscreen_start", "saved-start").commit();
        server.enqueue(new MockResponse().setResponseCode(500));
        assertReachesStartActivity(Robolectric.buildActivity(SplashActivity.class).setup().get());
        assertEquals("saved-start", SplashActivity.fullscreenStartAdId);

        // With the server down, the fetch fails at the connection instead of with a status code.
        // The static is set back first, so the assertion proves it was reloaded from preferences.
        server.shutdown();
        SplashActivity.fullscreenStartAdId = "11";
        assertReachesStartActivity(Robolectric.buildActivity(SplashActivity.class).setup().get());
        assertEquals("saved-start", SplashActivity.fullscreenStartAdId);
    }

    @Test
    public void appOpenAdIsRequestedWhenTheAppReturnsToTheForeground() throws Exception {
        // ProcessLifecycleOwner needs its initializer provider run, or no process foreground and
        // background events fire.
        Robolectric.setupContentProvider(ProcessLifecycleOwnerInitializer.class);
        MyApplication application = (MyApplication) app;
        ActivityController<StartActivity> screen = Robolectric.buildActivity(StartActivity.class).setup();
        // ProcessLifecycleOwner delays its stop event, so the clock is moved 2 s on each time for
        // the events to dispatch.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        screen.pause().stop();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // Clearing the flag means that a true value afterwards comes from a new request made on
        // return, which fails in the test environment.
        application.adManager.loadFailed = false;

        screen.restart().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(application.adManager.isLoadFailed());
        screen.pause().stop();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    @Test
    public void knownKeyWithoutValueIsSkippedAndSplashGoesOn() throws Exception {
        // fullscreen_exit has no '$' and banner_main has an empty value; both are skipped and the
        // last entry still applies.
        serve("fullscreen_exit#banner_main$#fullscreen_start$ca-start");
        assertReachesStartActivity(Robolectric.buildActivity(SplashActivity.class).setup().get());
        assertEquals("ca-start", SplashActivity.fullscreenStartAdId);
    }

    @Test
    public void splashLeftBeforeItMovesOnOpensNothingLater() throws Exception {
        // The headers delay holds the response back in real time, so it arrives after the activity
        // below is destroyed.
        server.enqueue(new MockResponse().setBody("fullscreen_start$ca-start").setHeadersDelay(500, TimeUnit.MILLISECONDS));
        // Left before it is shown: showing it runs the progress animation, which moves the clock on.
        ActivityController<SplashActivity> fetching = Robolectric.buildActivity(SplashActivity.class).create().start().resume();
        fetching.pause().stop().destroy();
        // "none" after 30 s of looper time shows that the late response starts nothing for a
        // destroyed splash.
        assertEquals("none", nextScreen(fetching.get()));
        // The same check on the matching-country path, which would otherwise open the VPN screen.
        country("in");
        server.enqueue(new MockResponse().setBody("AUTOkeyl$usin#AUTOfirstconn$1").setHeadersDelay(500, TimeUnit.MILLISECONDS));
        ActivityController<SplashActivity> matched = Robolectric.buildActivity(SplashActivity.class).create().start().resume();
        matched.pause().stop().destroy();
        assertEquals("none", nextScreen(matched.get()));

        // With no active network the splash does not use the server; leaving it early must still
        // open nothing later.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        ActivityController<SplashActivity> counting = Robolectric.buildActivity(SplashActivity.class).create().start().resume();
        counting.pause().stop().destroy();
        assertEquals("none", nextScreen(counting.get()));
    }
}
