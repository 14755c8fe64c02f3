// Stand-in for the Google Mobile Ads SDK (no served version has this API). An ad service is not
// rebuilt here: nothing ever fills, every load ends in its failure callback on the main looper.
package com.google.android.gms.ads;

public class AdRequest {
    public static final int ERROR_CODE_NO_FILL = 3;

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
