package de.evvenix.apps.mevents.euretina2014.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.DisplayMetrics;

import java.util.Collection;
import java.util.Date;

public class Utils {

    public static boolean isConnectingToInternet(Context context) {
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = connectivity.getActiveNetworkInfo();
        return info != null && info.isConnectedOrConnecting();
    }

    /**
     * The Date stored under key in the PREFS_NAME file, or null if none is stored.
     */
    public static Date getDateForKey(Context context, String key) {
        SharedPreferences settings = context.getSharedPreferences(Constant.PREFS_NAME, Context.MODE_PRIVATE);
        return settings.contains(key) ? new Date(settings.getLong(key, 0)) : null;
    }

    /**
     * A null date removes the key, so it reads back as null.
     */
    public static void saveDateForKey(Context context, String key, Date date) {
        SharedPreferences.Editor editor = context.getSharedPreferences(Constant.PREFS_NAME, Context.MODE_PRIVATE).edit();
        if (date == null) {
            editor.remove(key);
        } else {
            editor.putLong(key, date.getTime());
        }
        editor.commit();
    }

    public static String getAppVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /**
     * "widthxheight" in pixels.
     */
    public static String getScreenResolution(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return metrics.widthPixels + "x" + metrics.heightPixels;
    }

    /**
     * Search rule: the search text, as one phrase, occurs in text, ignoring case (as the SQL LIKE
     * searches do). Accents are compared as they are. A null text or search never matches.
     */
    public static boolean contains(String text, String search) {
        return text != null && search != null && text.toLowerCase().contains(search.toLowerCase());
    }

    public static boolean isNullOrEmpty(String s) {
        return s == null || s.length() == 0;
    }

    public static boolean isNullOrEmpty(Collection<?> c) {
        return c == null || c.isEmpty();
    }
}
