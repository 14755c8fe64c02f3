/*
 * Measures network throughput from the device-wide TrafficStats byte counters. startMeter takes a
 * baseline, then a runnable on the main looper wakes every second, turns the change since the
 * previous reading into bytes per second, logs it and reposts itself. The last readings and the
 * two rates are state shared between startMeter and that runnable.
 */
package org.fenvevel;

import android.net.TrafficStats;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

/**
 * Reads the device's traffic counters once a second and logs the download and upload speed
 * over that second.
 */
public class SpeedMeter {
    private static final long INTERVAL_MS = 1000;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private long lastRxBytes;
    private long lastTxBytes;
    private long downloadBytesPerSecond;
    private long uploadBytesPerSecond;

    public void startMeter() {
        lastRxBytes = TrafficStats.getTotalRxBytes();
        lastTxBytes = TrafficStats.getTotalTxBytes();
        // Devices without counters report UNSUPPORTED; there is nothing to measure then.
        if (lastRxBytes == TrafficStats.UNSUPPORTED || lastTxBytes == TrafficStats.UNSUPPORTED) {
            // No runnable is posted, so no speed is ever logged.
            return;
        }
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                long rxBytes = TrafficStats.getTotalRxBytes();
                long txBytes = TrafficStats.getTotalTxBytes();
                // With a 1000 ms interval the scale factor is 1: a counter going from 5000 to 7500
                // gives 2500 B/s. A drop, such as after a counter reset, is clamped to 0.
                downloadBytesPerSecond = Math.max(0, rxBytes - lastRxBytes) * 1000 / INTERVAL_MS;
                uploadBytesPerSecond = Math.max(0, txBytes - lastTxBytes) * 1000 / INTERVAL_MS;
                lastRxBytes = rxBytes;
                lastTxBytes = txBytes;
                Log.d("SpeedMeter", "down " + downloadBytesPerSecond + " B/s, up " + uploadBytesPerSecond + " B/s");
                handler.postDelayed(this, INTERVAL_MS);
            }
        }, INTERVAL_MS);
    }
}
