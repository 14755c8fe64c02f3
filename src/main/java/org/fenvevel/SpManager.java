package org.fenvevel;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Today's date and the MB used on it, kept in shared preferences. Until
 * initializingSharedPreference runs, reads give the defaults and writes are dropped.
 */
public class SpManager {
    private static final String PREFS_NAME = "dataUsagePref";
    private static final String KEY_DATE = "date";
    private static final String KEY_DATA_USAGE = "data_usage";
    private static SharedPreferences sharedPreferences;

    public static void initializingSharedPreference(Context context) {
        sharedPreferences = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static String getDATE() {
        return sharedPreferences == null ? "" : sharedPreferences.getString(KEY_DATE, "");
    }

    public static void saveDateInSp(String date) {
        if (sharedPreferences != null) {
            sharedPreferences.edit().putString(KEY_DATE, date).apply();
        }
    }

    /**
     * MB used today, as a number in a String ("0.0" when nothing is stored).
     */
    public static String getDataUsage() {
        return sharedPreferences == null ? "0.0" : sharedPreferences.getString(KEY_DATA_USAGE, "0.0");
    }

    public static void saveDataUsage(String usage) {
        if (sharedPreferences != null) {
            sharedPreferences.edit().putString(KEY_DATA_USAGE, usage).apply();
        }
    }
}
