/*
 * Robolectric tests that walk the screens the splash hands over to: StartActivity, the app's
 * MainActivity menu, HomeActivity, ImageActivity, LargeFileActivity, PrivacyPolicyActivity and
 * ExitActivity. Each screen is built from the intent the previous one recorded, as the app would
 * start it. setUp resets the static ad ids, the VPN page references and HomeActivity's file lists,
 * which outlive a test, and moves the clock past the tap guard. The VPN page is replaced by a
 * proxy that records the URLs it is asked to load, so tests can see the toggle script the screens
 * send. One shared check covers share, rate and privacy on both screens that offer them.
 */
package app.auto.move.to.sd.card_new.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;

import org.apache.cordova.CordovaWebView;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Scanner;

import app.auto.move.to.sd.card_new.FileUtils;
import app.auto.move.to.sd.card_new.R;

/** The start screen, the app's MainActivity, More, Privacy and Exit, joined as the app joins them. */
@RunWith(RobolectricTestRunner.class)
public class StartScreensTest {
    /**
     * Script URL sent to the VPN page to switch its connection. Tests expect exactly this entry in
     * vpnPageUrls.
     */
    private static final String TOGGLE = "javascript:customConnectionToggle()";
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Filled by the proxy from vpnUp. JUnit builds a new instance per test, so the list starts
     * empty each time.
     */
    private final List<String> vpnPageUrls = new ArrayList<>();

    @Before
    public void setUp() {
        // With every id at "11", taps go straight on; startOpensMainActivity sets a different
        // start id to reach the ad path.
        SplashActivity.fullscreenStartAdId = SplashActivity.fullscreenExitAdId = SplashActivity.fullscreenMoreBackAdId = "11";
        SplashActivity.fullscreenHomeBackAdId = SplashActivity.fullscreenMainAdId = "11";
        // A loading flag of "1" makes a fresh ad load behind a dialog when a start ad id is set.
        SplashActivity.adsLoadingFlag = "1";
        // Nulled so that no test sees a page left behind by an earlier one; vpnUp sets both when a
        // test needs them.
        org.fenvevel.android.client.MainActivity.context = null;
        org.fenvevel.android.client.MainActivity.appViewClone = null;
        // HomeActivity's lists are static and are filled by the media scan, so they are emptied
        // before each test.
        HomeActivity.filesByFolder.clear();
        HomeActivity.selectedFiles.clear();
        FileUtils.prepare(app);
        idle(2000); // the clock starts near 0, inside the 1.5 s tap guard
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * setup() runs create, start, postCreate, resume and visible, so the returned activity is
     * showing.
     */
    private static <T extends Activity> T start(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private StartActivity startScreen() { // as SplashActivity starts it
        // Carries the same isVpnConneted extra the splash passes.
        return start(StartActivity.class, new Intent(app, StartActivity.class).putExtra("isVpnConneted", false));
    }

    private static Intent next(Activity a) {
        // Pops the record, so each call returns the next start, or null once none are left.
        return shadowOf(a).getNextStartedActivity();
    }

    private static String target(Intent i) {
        // Short class name relative to the package, for example ".activity.MainActivity".
        return i.getComponent().getShortClassName();
    }

    /** A VPN up, and the VPN page's web view recording what it is asked to load. */
    private void vpnUp() {
        // Registers a connected VPN network so the screens take their VPN-up path.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setNetworkInfo(ConnectivityManager.TYPE_VPN, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_VPN, 0, true, NetworkInfo.State.CONNECTED));
        org.fenvevel.android.client.MainActivity.context = app;
        // Dynamic proxy for CordovaWebView: loadUrl records its URL and every other method returns
        // null.
        org.fenvevel.android.client.MainActivity.appViewClone = (CordovaWebView) Proxy.newProxyInstance(
                CordovaWebView.class.getClassLoader(), new Class<?>[]{CordovaWebView.class}, (p, m, args) -> {
                    if (m.getName().equals("loadUrl")) vpnPageUrls.add((String) args[0]);
                    return null;
                });
    }

    private void handle(String uri) {
        // An empty ResolveInfo is enough for the package manager to report a handler for exactly
        // this intent.
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)), info);
    }

    /** Share, Rate (web page when nothing handles market://, else the market) and Privacy. */
    private void checkShareRatePrivacy(Activity screen, View share, View rate, View privacy) {
        String id = app.getPackageName();
        share.performClick();
        Intent chooser = next(screen);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the actual send intent in EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The shared text carries the app's store page for this package id.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("https://play.google.com/store/apps/details?id=" + id));

        shadowOf(app).checkActivities(true);
        handle("http://play.google.com/store/apps/details?id=" + id);
        // 2 s between taps clears the 1.5 s tap guard.
        idle(2000);
        rate.performClick();
        assertEquals("http://play.google.com/store/apps/details?id=" + id, next(screen).getDataString());
        handle("market://details?id=" + id);
        idle(2000);
        rate.performClick();
        assertEquals("market://details?id=" + id, next(screen).getDataString());
        // Checking is turned off again so later starts in the test are not affected.
        shadowOf(app).checkActivities(false);

        idle(2000);
        privacy.performClick();
        assertEquals(".activity.PrivacyPolicyActivity", target(next(screen)));
    }

    @Test
    public void startScreenShowsLogoWhenNativeAdDoesNotFill() {
        StartActivity screen = startScreen();
        idle(100);
        // No ad fills in tests, so the logo stays visible and the ad frame is hidden.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.main_logo).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.flNativeAds).getVisibility());
    }

    @Test
    public void startOpensMainActivityThroughTheAdGate() {
        StartActivity screen = startScreen();
        screen.findViewById(R.id.start).performClick();
        // With the "11" start id, start opens MainActivity at once.
        assertEquals(".activity.MainActivity", target(next(screen)));

        // With a start ad id and loading flag "1", a fresh ad loads behind a dialog; no fill goes on.
        SplashActivity.fullscreenStartAdId = "ca-app-pub-start";
        // Moves past the tap guard before the second tap.
        idle(2000);
        screen.findViewById(R.id.start).performClick();
        // Nothing starts while the loading dialog is up.
        assertNull(next(screen));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // 100 ms later the ad has not filled, so the dialog is closed and MainActivity is started.
        idle(100);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(".activity.MainActivity", target(next(screen)));
    }

    @Test
    public void startScreenSharesRatesAndOpensPrivacy() {
        StartActivity s = startScreen();
        checkShareRatePrivacy(s, s.findViewById(R.id.share), s.findViewById(R.id.rate), s.findViewById(R.id.privacy));
    }

    @Test
    public void backCountsDisconnectTogglesVpnPageAndOpensExit() {
        StartActivity screen = startScreen();
        vpnUp();
        // One back press counts a disconnect, sends the toggle to the VPN page and opens
        // ExitActivity.
        screen.onBackPressed();
        // The count is kept as a string in "bdcPref"; "1" after the first disconnect.
        assertEquals("1", app.getSharedPreferences("bdcPref", 0).getString("disconnect_count", null));
        assertEquals(Arrays.asList(TOGGLE), vpnPageUrls);
        assertEquals(".activity.ExitActivity", target(next(screen)));
    }

    @Test
    public void tapsWithin1500msOfTheLastAreIgnored() {
        StartActivity screen = startScreen();
        screen.findViewById(R.id.share).performClick();
        assertNotNull(next(screen));
        // At 1400 ms after the share tap, both the privacy tap and back are dropped, and back
        // counts no disconnect.
        idle(1400);
        screen.findViewById(R.id.privacy).performClick();
        screen.onBackPressed();
        assertNull(next(screen));
        assertNull(app.getSharedPreferences("bdcPref", 0).getString("disconnect_count", null));
        // 1400 + 100 = 1500 ms: the guard lets a tap exactly 1.5 s later through.
        idle(100);
        screen.findViewById(R.id.privacy).performClick();
        assertEquals(".activity.PrivacyPolicyActivity", target(next(screen)));

        MainActivity main = start(MainActivity.class, new Intent(app, MainActivity.class));
        // MainActivity has its own guard: of two taps at the same instant, only the first starts a
        // screen.
        button(main, 0).performClick();
        button(main, 0).performClick();
        assertNotNull(next(main));
        assertNull(next(main));
    }

    private static View button(MainActivity main, int index) {
        // The menu buttons are children of the content's root layout. Index 0 is Storage, 1 leads
        // to ImageActivity and 2 to LargeFileActivity.
        return ((ViewGroup) ((ViewGroup) main.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(index);
    }

    @Test
    public void mainStorageOpensHomeAndHomeComesBackToIt() {
        // Registers sizes for the external storage directory so the storage screen has statistics
        // to read.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 400, 400); // a real volume's size
        StartActivity screen = startScreen();
        screen.findViewById(R.id.start).performClick();
        // MainActivity is built from the intent that start recorded.
        MainActivity main = start(MainActivity.class, next(screen));
        button(main, 0).performClick();
        Intent home = next(main);
        assertEquals(".activity.HomeActivity", target(home));
        HomeActivity homeScreen = start(HomeActivity.class, home);
        idle(2000);
        homeScreen.onBackPressed();
        assertTrue(homeScreen.isFinishing());
        // Without the "back" extra, Home finishes and starts nothing.
        assertNull(next(homeScreen)); // back to the MainActivity below it

        // Opened with "back" (as from the auto-transfer screen), Home's back starts the menu again.
        homeScreen = start(HomeActivity.class, new Intent(app, HomeActivity.class).putExtra("back", true));
        idle(2000);
        homeScreen.onBackPressed();
        Intent again = next(homeScreen);
        assertTrue(again.getBooleanExtra("back", false));
        main = start(MainActivity.class, again);
        // The relaunched menu is built: its first button reads "Storage".
        assertEquals("Storage", ((Button) button(main, 0)).getText().toString());
    }

    @Test
    public void mainMediaOpensImageActivityWithListsReady() throws Exception {
        ShadowEnvironment.addExternalDir("emulated"); // the primary volume isExternalStorageManager asks about
        File root = Environment.getExternalStorageDirectory();
        // One file for each category. The file under the hidden ".thumbnails" folder is expected
        // to be left out of the image list.
        File image = make(root, "DCIM/a.jpg"), video = make(root, "Movies/b.mp4"),
                audio = make(root, "Music/c.mp3"), doc = make(root, "Documents/d.pdf");
        make(root, "DCIM/.thumbnails/t.jpg");
        MainActivity main = start(MainActivity.class, new Intent(app, MainActivity.class));

        // MODE_ERRORED denies all-files access, so the media tap opens the system settings page
        // for it.
        allFilesAccess(AppOpsManager.MODE_ERRORED);
        button(main, 1).performClick();
        assertEquals(android.provider.Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION, next(main).getAction());

        allFilesAccess(AppOpsManager.MODE_ALLOWED);
        idle(2000);
        button(main, 1).performClick();
        // The static wait dialog shows while the scan runs off the main thread.
        assertTrue(HomeActivity.waitDialog.isShowing());
        Intent media = null;
        // Polls for up to 10 s of real time, idling 10 ms each round so that the posted result
        // runs.
        for (long end = System.currentTimeMillis() + 10_000; media == null && System.currentTimeMillis() < end; ) {
            Thread.sleep(20);
            idle(10);
            media = next(main);
        }
        assertEquals(".activity.ImageActivity", target(media));
        assertEquals("Image", media.getStringExtra("title"));
        // selectedFiles holds the image category, matching the "Image" title.
        assertEquals(Arrays.asList(image), HomeActivity.selectedFiles);
        assertEquals(Arrays.asList(Arrays.asList(image), Arrays.asList(video), Arrays.asList(audio), Arrays.asList(doc)),
                Arrays.asList(HomeActivity.filesByFolder.get("image"), HomeActivity.filesByFolder.get("video"),
                        HomeActivity.filesByFolder.get("audio"), HomeActivity.filesByFolder.get("document")));
        start(ImageActivity.class, media);
        // Starting ImageActivity closes the wait dialog that Home opened.
        assertFalse(HomeActivity.waitDialog.isShowing());
    }

    private void allFilesAccess(int mode) {
        // Sets the app op for managing external storage for this app's uid and package.
        shadowOf(app.getSystemService(AppOpsManager.class)).setMode("android:manage_external_storage",
                app.getApplicationInfo().uid, app.getPackageName(), mode);
    }

    private static File make(File root, String path) throws Exception {
        File f = new File(root, path);
        // createNewFile returns false if the file already exists, so the assertion catches a
        // duplicate path.
        f.getParentFile().mkdirs();
        assertTrue(f.createNewFile());
        return f;
    }

    @Test
    public void moreSharesRatesOpensPrivacyAndBackFinishes() {
        MainActivity main = start(MainActivity.class, new Intent(app, MainActivity.class));
        button(main, 2).performClick();
        LargeFileActivity more = start(LargeFileActivity.class, next(main));
        checkShareRatePrivacy(more, more.findViewById(R.id.linShare), more.findViewById(R.id.linRateApp),
                more.findViewById(R.id.linPrivacyPolicy));
        idle(2000);
        // The back button on More finishes it.
        more.findViewById(R.id.large_file_back_btn).performClick();
        assertTrue(more.isFinishing());
    }

    @Test
    public void privacyShowsThePageFromTheAppsAsset() throws Exception {
        StartActivity screen = startScreen();
        screen.findViewById(R.id.privacy).performClick();
        PrivacyPolicyActivity privacy = start(PrivacyPolicyActivity.class, next(screen));
        // The page's WebView is the first child of the content view.
        WebView web = (WebView) ((ViewGroup) privacy.findViewById(android.R.id.content)).getChildAt(0);
        String url = shadowOf(web).getLastLoadedUrl();
        assertEquals("file:///android_asset/privacy_policy.html", url);
        // Strips the asset URL prefix to get the asset path, and reads the whole file using the \A
        // delimiter.
        try (Scanner page = new Scanner(app.getAssets().open(url.substring("file:///android_asset/".length())))) {
            assertTrue(page.useDelimiter("\\A").next().contains("Privacy Policy"));
        }
    }

    @Test
    public void exitTogglesVpnPageThenClosesAfter3Seconds() {
        StartActivity screen = startScreen();
        // Back from the start screen opens ExitActivity, which is built from the recorded intent.
        screen.onBackPressed();
        ExitActivity exit = start(ExitActivity.class, next(screen));
        // The VPN is set up after back, so the one recorded toggle comes from the exit button.
        vpnUp();
        exit.findViewById(R.id.exit_btn).performClick();
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(Arrays.asList(TOGGLE), vpnPageUrls);
        // At 2.9 s the screen is still open; at 3.1 s it has finished and its dialog is closed.
        idle(2900);
        assertFalse(exit.isFinishing());
        idle(200);
        assertTrue(exit.isFinishing());
        assertFalse(dialog.isShowing());
    }
}
