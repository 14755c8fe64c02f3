package org.fenvevel;

import android.content.Context;
import android.telephony.TelephonyManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class HelperResizer {

    /**
     * Cuts text into pieces of size characters; the last piece may be shorter. For example
     * "inuspk" with size 2 gives [in, us, pk]. A null text gives an empty list.
     */
    public static List<String> splitEqually(String text, int size) {
        List<String> pieces = new ArrayList<>();
        if (text == null || size <= 0) {
            return pieces;
        }
        for (int start = 0; start < text.length(); start += size) {
            pieces.add(text.substring(start, Math.min(text.length(), start + size)));
        }
        return pieces;
    }

    /**
     * The user's two-letter country code in lower case ("in", "us"), from the SIM, else the
     * network (not on CDMA, where it is unreliable), else the locale; null if none is known.
     */
    public static String getUserCountry(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (tm != null) {
                String simCountry = tm.getSimCountryIso();
                if (simCountry != null && simCountry.length() == 2) {
                    return simCountry.toLowerCase(Locale.US);
                }
                if (tm.getPhoneType() != TelephonyManager.PHONE_TYPE_CDMA) {
                    String networkCountry = tm.getNetworkCountryIso();
                    if (networkCountry != null && networkCountry.length() == 2) {
                        return networkCountry.toLowerCase(Locale.US);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        String localeCountry = Locale.getDefault().getCountry();
        if (localeCountry != null && localeCountry.length() == 2) {
            return localeCountry.toLowerCase(Locale.US);
        }
        return null;
    }
}
