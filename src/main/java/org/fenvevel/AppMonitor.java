/*
 * Polls once a second, after the first call to checkAppIsKilled, until neither MainActivity nor
 * the web flag in Functionalities reports running. At that point it runs customDisconnect in the
 * web view if a VPN is up, increments the stored disconnect_count and stops polling.
 */
package org.fenvevel;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;

import org.fenvevel.android.client.MainActivity;

public class AppMonitor {
    public static Handler handler;
    public static boolean isSplashRunning = false;
    public static boolean isExitScreenRunning = false;

    public static void checkAppIsKilled() {
        // The static handler doubles as a guard: once set it is never cleared here, so only the
        // first call starts a loop and later calls do nothing.
        if (handler == null) {
            handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The repost is queued before the check, so the stop call below must also
                    // remove this queued run.
                    handler.postDelayed(this, 1000);
                    if (!MainActivity.isRunning && !Functionalities.webrunning) {
                        if (MainActivity.checkVPNStatus()) {
                            if (MainActivity.appViewClone != null) {
                                MainActivity.appViewClone.loadUrl("javascript:customDisconnect()");
                            }
                        }
                        try {
                            SharedPreferences sharedPreferences = MainActivity.mainActivity.getSharedPreferences("bdcPref", Context.MODE_PRIVATE);
                            // The count is kept as a string, so it is parsed and written back
                            // incremented, e.g. "4" becomes "5". A missing key reads as "0", and
                            // any failure is swallowed, leaving the count unchanged.
                            String disconnectCount = sharedPreferences.getString("disconnect_count", "" + 0);
                            int count = Integer.parseInt(disconnectCount);
                            SharedPreferences.Editor Ed = sharedPreferences.edit();
                            Ed.putString("disconnect_count", "" + (count + 1)).commit();
                        } catch (Exception ignored) {
                        }
                        // Clears every pending message on this handler, including the repost
                        // queued at the top of run, which ends the loop.
                        handler.removeCallbacksAndMessages(null);
                    }
                }
            }, 1000);
        }
    }
}
