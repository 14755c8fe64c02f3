/*
 * Robolectric tests of the embedded VPN client. MainActivity reads access keys from a JSON file in
 * the temp directory named by "firestore.dir", passes one key to its page as customMethod('…') and
 * then sends the connection toggle. It writes isFromVpnFinish to "bdcPref" when it gives up or
 * when the VPN comes up. ConnectionActivity polls the connection status. Functionalities runs a
 * usage timer that SpManager records against a daily limit. Tests change the VPN NetworkInfo, the
 * active network and the TrafficStats counters through shadows, and step the looper. Statics that
 * outlive a test are reset in setUp.
 */
package org.fenvevel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.text.format.DateFormat;
import android.webkit.WebView;
import android.widget.TextView;

import org.fenvevel.android.client.MainActivity;
import org.fenvevel.android.client.R;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowTrafficStats;
import org.robolectric.shadows.ShadowVpnService;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Date;
import java.util.function.BooleanSupplier;

/**
 * The embedded VPN client: the key screen, the connection screen and the usage timer. The app's
 * own classes are instrumented so that their System.currentTimeMillis() follows the looper clock.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "org.fenvevel.")
public class VpnClientTest {
    /**
     * Bytes per MB. Usage is reported in MB, so a rise from 1 MB to 3 MB reads as 2.0.
     */
    private static final int MB = 1024 * 1024;
    private Context app;
    private ConnectivityManager cm;
    /**
     * One NetworkInfo is registered for TYPE_VPN, and tests change its status in place to bring
     * the VPN up or down.
     */
    private NetworkInfo vpn;
    private File store;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        vpn = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_VPN, 0, true, NetworkInfo.State.DISCONNECTED);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_VPN, vpn);
        // A fresh temporary directory per test, named through the property, so that each test's
        // key file is the only one the store sees.
        store = Files.createTempDirectory("store").toFile();
        System.setProperty("firestore.dir", store.getPath());
        // A null prepare result means VPN permission is already granted, so no permission screen
        // is started.
        ShadowVpnService.setPrepareResult(null);
        ShadowTrafficStats.restoreDefaults();
        // statics that outlive a test
        ConnectionActivity.isRunning = false;
        // The handlers are cleared so that a timer left running by an earlier test does not fire
        // here.
        AppMonitor.handler = null;
        Functionalities.handlerTimeLimit = null;
        // The daily limit goes back to 30 because one test lowers it to 10.
        Functionalities.DATA_LIMIT = 30;
    }

    private void keys(String json) throws Exception {
        // Writes the collection file "vpn_accessKey.json", replacing any earlier one.
        Files.write(new File(store, "vpn_accessKey.json").toPath(), json.getBytes(StandardCharsets.UTF_8));
    }

    private ActivityController<MainActivity> openVpnScreen() {
        // Sets the same "from" extra as the splash.
        Intent intent = new Intent(app, MainActivity.class).putExtra("from", "SplashActivity");
        return Robolectric.buildActivity(MainActivity.class, intent).setup();
    }

    private SharedPreferences prefs() {
        return app.getSharedPreferences("bdcPref", Context.MODE_PRIVATE);
    }

    private String page() {
        // String.valueOf turns a null URL into "null", so the string checks still work before the
        // page loads anything.
        return String.valueOf(shadowOf((WebView) MainActivity.appViewClone.getView()).getLastLoadedUrl());
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Runs the main looper (the store answers from its own thread) until done, at most 30 s. */
    private static void idleUntil(BooleanSupplier done) throws InterruptedException {
        // Up to 300 rounds of 100 ms give 30 s of looper time, with a 5 ms real sleep so that the
        // store's thread can answer.
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            idle(100);
            Thread.sleep(5);
        }
        assertTrue(done.getAsBoolean());
    }

    /** Key in the store, page toggled, then the VPN comes up as the OS would report it. */
    private ActivityController<MainActivity> connect() throws Exception {
        // A single document whose key holds three '#'-separated parts.
        keys("[{\"key\":\"a#b#c\"}]");
        ActivityController<MainActivity> screen = openVpnScreen();
        idleUntil(() -> page().equals("javascript:customConnectionToggle()"));
        // Reports the VPN as up, as the OS would; the screen then writes isFromVpnFinish.
        shadowOf(vpn).setConnectionStatus(NetworkInfo.State.CONNECTED);
        idleUntil(() -> prefs().contains("isFromVpnFinish"));
        return screen;
    }

    @Test
    public void keyFromStoreIsHandedToPageAndVpnComingUpReturnsToSplash() throws Exception {
        keys("[{\"key\":\"a#b#c\"}]");
        MainActivity screen = openVpnScreen().get();
        // The first open sets count to "1".
        assertEquals("1", prefs().getString("count", null));
        idleUntil(() -> page().startsWith("javascript:customMethod"));
        // The page receives one of the three parts, a, b or c, not the whole key.
        assertTrue(page(), page().matches("javascript:customMethod\\('[abc]'\\)"));

        idleUntil(() -> page().equals("javascript:customConnectionToggle()"));
        ProgressDialog wait = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertTrue(wait.isShowing());
        assertEquals("Please Wait", shadowOf(wait).getMessage().toString());
        // Back is ignored while the wait dialog shows and the toggle is pending.
        screen.onBackPressed();
        assertFalse(screen.isFinishing());
        assertFalse(prefs().contains("isFromVpnFinish"));

        shadowOf(vpn).setConnectionStatus(NetworkInfo.State.CONNECTED);
        idleUntil(() -> prefs().contains("isFromVpnFinish"));
        assertEquals("1", prefs().getString("isFromVpnFinish", null));
        assertFalse(wait.isShowing());
        assertEquals("1", prefs().getString("connect_count", null));
        // Coming up starts the usage timer and counts one connect.
        assertNotNull(Functionalities.handlerTimeLimit);
    }

    @Test
    public void noUsableKeyReturnsToSplash() throws Exception {
        // no collection, a document without "key", an unreadable collection
        for (String json : new String[] {null, "[{\"name\":\"x\"}]", "not json"}) {
            // In the null case no file is written, so the collection does not exist.
            if (json != null) keys(json);
            // Preferences are cleared each round so that the flag must be written again.
            prefs().edit().clear().commit();
            openVpnScreen();
            idleUntil(() -> prefs().contains("isFromVpnFinish"));
            // 5 s more shows that no script was ever sent to the page.
            idle(5000);
            assertFalse(json, page().startsWith("javascript:"));
        }
    }

    @Test
    public void refusedPermissionOrUnfinishedToggleReturnsToSplash() throws Exception {
        keys("[{\"key\":\"k\"}]");
        // A non-null prepare intent means permission must be asked; the screen starts it with
        // request code 1.
        ShadowVpnService.setPrepareResult(new Intent("android.net.vpn.PREPARE"));
        for (int result : new int[] {Activity.RESULT_CANCELED, Activity.RESULT_OK}) {
            prefs().edit().remove("isFromVpnFinish").commit();
            ShadowActivity screen = shadowOf(openVpnScreen().get());
            idleUntil(() -> screen.peekNextStartedActivityForResult() != null);
            assertEquals("javascript:customMethod('k')", page());
            ShadowActivity.IntentForResult ask = screen.getNextStartedActivityForResult();
            assertEquals(1, ask.requestCode);
            screen.receiveResult(ask.intent, result, null);
            // Cancelled returns to the splash at once with the flag "1". OK sets no flag yet and
            // goes on with the toggle.
            assertEquals(result == Activity.RESULT_OK ? null : "1", prefs().getString("isFromVpnFinish", null));
        }
        // permission granted: the toggle goes on, and with no VPN after 15 s it gives up
        assertEquals("1", prefs().getString("allow_status", null));
        // The last round's grant led to the toggle.
        assertEquals("javascript:customConnectionToggle()", page());
        // Gives up between 14 s and 15.5 s without a VPN, which matches a 15 s limit.
        idle(14000);
        assertFalse(prefs().contains("isFromVpnFinish"));
        idle(1500);
        assertEquals("1", prefs().getString("isFromVpnFinish", null));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // Giving up counts no connect.
        assertFalse(prefs().contains("connect_count"));
    }

    @Test
    public void connectionScreenShowsStatusAndTimesOutUnfinishedToggle() throws Exception {
        // The VPN screen is opened first so that the page exists for the connection screen's
        // toggle.
        openVpnScreen();
        ActivityController<ConnectionActivity> controller = Robolectric.buildActivity(ConnectionActivity.class).setup();
        ConnectionActivity screen = controller.get();
        TextView status = screen.findViewById(R.id.loadingMsg);
        idle(500);
        // The status poll runs within 500 ms of looper time.
        assertEquals("Status ::Disconnected", status.getText().toString());

        screen.findViewById(R.id.btnConnection).performClick();
        assertEquals("javascript:customConnectionToggle()", page());
        ProgressDialog wait = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertEquals("Connecting", shadowOf(wait).getMessage().toString());
        // The dialog is still showing at 6.5 s and gone at 7.5 s, followed by the timeout toast.
        idle(6500);
        assertTrue(wait.isShowing());
        idle(1000);
        assertFalse(wait.isShowing());
        assertEquals("Timeout! :(", ShadowToast.getTextOfLatestToast());

        shadowOf(vpn).setConnectionStatus(NetworkInfo.State.CONNECTED);
        idle(500);
        assertEquals("Status ::Connected", status.getText().toString());

        // a destroyed screen polls no more
        controller.destroy();
        // After destroy the label keeps the last value it showed.
        shadowOf(vpn).setConnectionStatus(NetworkInfo.State.DISCONNECTED);
        idle(500);
        assertEquals("Status ::Connected", status.getText().toString());
    }

    @Test
    public void noVpnNetworkOrNoPageCountsAsDisconnected() throws Exception {
        // A null VPN NetworkInfo is shown as disconnected.
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_VPN, null);
        ConnectionActivity screen = Robolectric.buildActivity(ConnectionActivity.class).setup().get();
        idle(500);
        assertEquals("Status ::Disconnected", ((TextView) screen.findViewById(R.id.loadingMsg)).getText().toString());
        // the usage timer ends on its first tick
        MainActivity.context = app;
        // The timer stops on its first tick because no VPN is connected.
        Functionalities.startTimer(app);
        idle(500);
        assertNull(Functionalities.handlerTimeLimit);

        // offline with no page loaded: the disconnect is still counted
        MainActivity.appViewClone = null;
        // With no active network and no page, startTimer counts the disconnect at once, before any
        // idling.
        shadowOf(cm).setActiveNetworkInfo(null);
        Functionalities.startTimer(app);
        assertEquals("1", prefs().getString("disconnect_count", null));
    }

    private static double usage() {
        // SpManager keeps usage as a string, parsed here into MB.
        return Double.parseDouble(SpManager.getDataUsage());
    }

    @Test
    public void usageAddsUpPerDayAndReachingLimitDisconnects() throws Exception {
        // 1 MB of mobile traffic at connect time becomes the baseline.
        ShadowTrafficStats.setMobileRxBytes(MB);
        ShadowTrafficStats.setMobileTxBytes(0);
        Functionalities.DATA_LIMIT = 10;
        connect();
        // 3 MB − 1 MB gives 2.0 MB used.
        ShadowTrafficStats.setMobileRxBytes(3 * MB);
        idle(500);
        assertEquals(2.0, usage(), 1e-9);
        ShadowTrafficStats.setMobileRxBytes(6 * MB);
        idle(500);
        assertEquals(5.0, usage(), 1e-9);

        // An earlier saved date starts a new day. Counting restarts from the last reading, 6 MB,
        // so 7 MB gives 1.0, and today's date is saved.
        SpManager.saveDateInSp("2000-01-01");
        ShadowTrafficStats.setMobileRxBytes(7 * MB);
        idle(500);
        assertEquals(1.0, usage(), 1e-9);
        assertEquals(DateFormat.format("yyyy-MM-dd", new Date()).toString(), SpManager.getDATE());
        assertNotNull(Functionalities.handlerTimeLimit);

        // 16 MB − 6 MB = 10 MB, which reaches the limit of 10. The timer stops, the page is told
        // to disconnect and one disconnect is counted.
        ShadowTrafficStats.setMobileRxBytes(16 * MB);
        idle(500);
        assertEquals(10.0, usage(), 1e-9);
        assertNull(Functionalities.handlerTimeLimit);
        assertEquals("javascript:customDisconnect()", page());
        assertEquals("1", prefs().getString("disconnect_count", null));
    }

    @Test
    public void wifiUsageCountsFromTheStartWhenTheTimerIsStartedAgain() throws Exception {
        // With Wi-Fi active, the total counters are used instead of the mobile ones.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        ShadowTrafficStats.setTotalRxBytes(50 * MB);
        ShadowTrafficStats.setTotalTxBytes(0);
        ShadowTrafficStats.setMobileRxBytes(MB);
        ShadowTrafficStats.setMobileTxBytes(0);
        connect();
        // as the connection screen does on each tick while its dialog shows
        Functionalities.startTimer(app);
        // Restarting the timer takes the 50 MB total as its new baseline, so 52 MB reads as 2.0.
        ShadowTrafficStats.setTotalRxBytes(52 * MB);
        idle(500);
        assertEquals(2.0, usage(), 1e-9);
        assertNotNull(Functionalities.handlerTimeLimit);
    }

    @Test
    public void lostNetworkOrGoneScreensDisconnect() throws Exception {
        ActivityController<MainActivity> screen = connect();
        // The network is kept so it can be restored before the second part.
        NetworkInfo network = cm.getActiveNetworkInfo();
        // A disconnected mobile network as the active one makes the next tick stop the timer, show
        // the toast and disconnect.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.DISCONNECTED));
        idle(500);
        assertNull(Functionalities.handlerTimeLimit);
        assertEquals("Check Your Network Connection", ShadowToast.getTextOfLatestToast());
        assertEquals("javascript:customDisconnect()", page());
        assertEquals("1", prefs().getString("disconnect_count", null));

        // the usage timer and AppMonitor each count a disconnect once the VPN screen is gone
        shadowOf(cm).setActiveNetworkInfo(network);
        // The timer is started against the screen, and then the screen is destroyed. The count
        // goes from 1 to 3, adding 2.
        Functionalities.startTimer(screen.get());
        screen.destroy();
        idle(1000);
        assertNull(Functionalities.handlerTimeLimit);
        assertEquals("3", prefs().getString("disconnect_count", null));
    }
}
