// Stand-in for the Google Mobile Ads SDK (no served version has this API). An ad service is not
// rebuilt here: nothing ever fills, every load ends in its failure callback on the main looper.
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

/** Posts a load's failure to the main looper, as the real SDK answers asynchronously. */
public final class NoFill {
    private NoFill() {
    }

    public static void post(final Runnable failure) {
        new Handler(Looper.getMainLooper()).post(failure);
    }

    public static void post(final AdListener listener, final Runnable done) {
        post(new Runnable() {
            @Override
            public void run() {
                done.run();
                if (listener != null) listener.onAdFailedToLoad(LoadAdError.noFill());
            }
        });
    }

    public static LoadAdError error() {
        return LoadAdError.noFill();
    }
}
