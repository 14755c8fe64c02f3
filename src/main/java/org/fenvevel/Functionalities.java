/*
 * Meters VPN data use and ends the session through the web view's customDisconnect script,
 * incrementing a stored disconnect_count each time. startTimer records the Context and resets the
 * byte baselines. If no loop exists, it seeds usedMegabytes from SpManager and starts a 500 ms
 * loop. Each tick re-reads the network type and fires a disconnect if none of the activity flags
 * or webrunning is set. It then adds the bytes received since the last tick to the day's total,
 * and stops when the stored usage reaches DATA_LIMIT or the VPN is down. The baselines,
 * connectionType and handlerTimeLimit are static state shared by all these calls.
 */
package org.fenvevel;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.TrafficStats;
import android.os.Handler;
import android.text.format.DateFormat;
import android.widget.Toast;

import java.util.Date;

import org.fenvevel.android.client.MainActivity;

public class Functionalities {

    /**
     * Counter values at the last sample; each tick's usage is the current counter minus these.
     */
    private static long mStartRX = 0;
    private static long mStartTX = 0;
    private static final String TAG = "Functionalities";
    static double usedMegabytes = 0;
    /**
     * Network type last seen by initializeBytes, starting at 0. 1 (ConnectivityManager.TYPE_WIFI)
     * selects the total counters, and any other value selects the mobile ones.
     */
    static int connectionType;
    public static final int TIME_LIMIT = 10;
    /**
     * Daily limit in megabytes, compared against the persisted usage.
     */
    public static double DATA_LIMIT = 30;
    static Context context;
    /**
     * Non-null while the timer loop is scheduled. removeCallBacks nulls it, which ends the loop
     * and lets startTimer create a new one.
     */
    public static Handler handlerTimeLimit;
    /**
     * When true, the timer loop and AppMonitor treat the app as running and skip their disconnect.
     */
    public static boolean webrunning=false;

    /**
     * Returns the active network's type. With no connected network it shows a toast, fires a
     * disconnect, stops the loop and returns 0, which initializeBytes treats like mobile.
     */
    public static int checkNetworkConnection() {
        NetworkInfo nwk = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        if (nwk != null && nwk.isConnected()) {
            return nwk.getType();
        } else {
            Toast.makeText(context, "Check Your Network Connection", Toast.LENGTH_SHORT).show();
            disconnected();
            removeCallBacks();
        }
        return 0;
    }

    /**
     * Uses the static context, so startTimer must have set it first. A missing count key reads as
     * "0", and failures leave the count unchanged.
     */
    static void disconnected() {
        if (MainActivity.appViewClone != null) {
            MainActivity.appViewClone.loadUrl("javascript:customDisconnect()");
        }
        try {
            SharedPreferences sharedPreferences = context.getSharedPreferences("bdcPref", Context.MODE_PRIVATE);
            String disconnectCount = sharedPreferences.getString("disconnect_count", "" + 0);
            int count = Integer.parseInt(disconnectCount);
            SharedPreferences.Editor Ed = sharedPreferences.edit();
            Ed.putString("disconnect_count", "" + (count + 1)).commit();
        } catch (Exception ignored) {
        }
    }

    /**
     * Rebaselines only when the type changes, so bytes counted on one set of counters are never
     * subtracted from the other. For example, a change from 0 to 1 reads fresh total counters.
     */
    public static void initializeBytes(int con) {
        if (connectionType != con) {
            if (con == 1) {
                mStartRX = TrafficStats.getTotalRxBytes();
                mStartTX = TrafficStats.getTotalTxBytes();
            } else {
                mStartRX = TrafficStats.getMobileRxBytes();
                mStartTX = TrafficStats.getMobileTxBytes();
            }
            connectionType = con;
        }
    }

    public static boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isConnected();
    }

    private static void monitorDataUsage() {
        // TrafficStats.UNSUPPORTED means the device offers no counters, so nothing is measured.
        if (mStartRX == TrafficStats.UNSUPPORTED || mStartTX == TrafficStats.UNSUPPORTED) {
            return;
        } else {
            long RX = 0;
            long TX = 0;
            String currDate = DateFormat.format("yyyy-MM-dd", new Date()).toString();
            // On the first tick of a new calendar day, both the stored total and the in-memory
            // total restart at zero.
            if (!SpManager.getDATE().equals(currDate)) {
                SpManager.saveDateInSp(currDate);
                SpManager.saveDataUsage("0.0");
                usedMegabytes = 0;
            }
            if (connectionType == 1) {
                RX = TrafficStats.getTotalRxBytes() - mStartRX;
                TX = TrafficStats.getTotalTxBytes() - mStartTX;
            } else {
                RX = TrafficStats.getMobileRxBytes() - mStartRX;
                TX = TrafficStats.getMobileTxBytes() - mStartTX;
            }

            // Example: 3,145,728 received bytes give 3.0 MB.
            double mbUsage = RX / (Math.pow(1024, 2));

            // Rebaselining after each sample makes the next tick count only the bytes since this
            // one.
            if (connectionType == 1) {
                mStartRX = TrafficStats.getTotalRxBytes();
                mStartTX = TrafficStats.getTotalTxBytes();
            } else {
                mStartRX = TrafficStats.getMobileRxBytes();
                mStartTX = TrafficStats.getMobileTxBytes();
            }
            usedMegabytes += mbUsage;
            // Usage is persisted only below 100 MB and while a network is active. With no network,
            // a disconnect fires instead.
            if (usedMegabytes < 100) {
                if (isNetworkConnected()) {
                    SpManager.saveDataUsage(String.valueOf(usedMegabytes));
                } else {
                    disconnected();
                }
            }
            // Compares the persisted value: with DATA_LIMIT at 30, a saved "30.5" disconnects and
            // stops the loop.
            if (Double.parseDouble(SpManager.getDataUsage()) >= DATA_LIMIT) {
                disconnected();
                removeCallBacks();
            }
        }
    }

    /**
     * Nulling after clearing lets the loop's final check skip its repost and lets startTimer build
     * a fresh handler.
     */
    private static void removeCallBacks() {
        if (handlerTimeLimit != null) {
            handlerTimeLimit.removeCallbacksAndMessages(null);
            handlerTimeLimit = null;
        }
    }

    public static void startTimer(Context context1) {
        context = context1;
        // These baselines follow the type seen last, until initializeBytes sees a type change and
        // replaces them.
        mStartRX = connectionType == 1 ? TrafficStats.getTotalRxBytes() : TrafficStats.getMobileRxBytes();
        mStartTX = connectionType == 1 ? TrafficStats.getTotalTxBytes() : TrafficStats.getMobileTxBytes();
        // When offline, this call can itself fire a disconnect and stop any running loop.
        initializeBytes(checkNetworkConnection());
        if (handlerTimeLimit == null) {
            handlerTimeLimit = new Handler();
            // Seeds the total from storage, so a restarted timer keeps adding to the same day's
            // usage.
            usedMegabytes = Double.parseDouble(SpManager.getDataUsage());

            handlerTimeLimit.postDelayed(new Runnable() {
                @Override
                public void run() {
                    initializeBytes(checkNetworkConnection());
                    // Any of these flags leaves the session alone. Only when all are false does
                    // the tick disconnect and stop the loop.
                    if (AppMonitor.isSplashRunning || MainActivity.isRunning || ConnectionActivity.isRunning || AppMonitor.isExitScreenRunning||webrunning) {
                    } else {
                        if (MainActivity.appViewClone != null) {
                            MainActivity.appViewClone.loadUrl("javascript:customDisconnect()");
                        }
                        try {
                            SharedPreferences sharedPreferences = context1.getSharedPreferences("bdcPref", Context.MODE_PRIVATE);
                            String disconnectCount = sharedPreferences.getString("disconnect_count", "" + 0);
                            int count = Integer.parseInt(disconnectCount);
                            SharedPreferences.Editor Ed = sharedPreferences.edit();
                            Ed.putString("disconnect_count", "" + (count + 1)).commit();
                        } catch (Exception ignored) {
                        }
                        removeCallBacks();
                    }

                    // Still runs on a tick that has just stopped the loop.
                    monitorDataUsage();
                    // A VPN that is neither connected nor connecting ends the loop.
                    if (!MainActivity.checkVPNStatus()) {
                        removeCallBacks();
                    }
                    // Reposts only if nothing above cleared the handler, so every stop path ends
                    // the loop after this tick.
                    if (handlerTimeLimit != null)
                        handlerTimeLimit.postDelayed(this, 500);
                }
            }, 500);
        }

    }
}
