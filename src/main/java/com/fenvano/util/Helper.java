package com.fenvano.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.fenvano.R;
import com.fenvano.models.DeepHowUser;
import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * Static helpers shared by the screens and managers: saved preferences, the saved user, unit and
 * time formatting, and window tweaks.
 */
public class Helper {

    private static final String PREFERENCES = "com.fenvano.preferences";
    private static final String USER_KEY = "USER";

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    /**
     * Returns "" when nothing is saved under key, never null.
     */
    public static String getSavedString(Context context, String key) {
        return getPreferences(context).getString(key, "");
    }

    public static void saveString(Context context, String key, String value) {
        getPreferences(context).edit().putString(key, value).apply();
    }

    /**
     * Returns false when nothing is saved under key.
     */
    public static boolean getSavedBoolean(Context context, String key) {
        return getPreferences(context).getBoolean(key, false);
    }

    public static void saveBoolean(Context context, String key, boolean value) {
        getPreferences(context).edit().putBoolean(key, value).apply();
    }

    /**
     * The user is kept as Gson JSON, so a later getUser returns a copy, not the same object.
     */
    public static void saveUser(Context context, DeepHowUser user) {
        saveString(context, USER_KEY, new Gson().toJson(user));
    }

    /**
     * Returns null when no user has been saved.
     */
    public static DeepHowUser getUser(Context context) {
        String json = getSavedString(context, USER_KEY);

        if (json.isEmpty())
            return null;

        return new Gson().fromJson(json, DeepHowUser.class);
    }

    /**
     * Uses the system display metrics, so it needs no Context and works in field initialisers.
     */
    public static int dpToPx(int dp) {
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }

    /**
     * Formats seconds as minutes and two-digit seconds, e.g. 75 gives "1:15" and 600 gives
     * "10:00".
     */
    public static String getDuration(int seconds) {
        return String.format(Locale.US, "%d:%02d", seconds / 60, seconds % 60);
    }

    /**
     * Relative time for list rows, e.g. "3 days ago". Under a minute, including dates in the
     * future, gives "just now". Months count as 30 days and years as 365.
     */
    public static String convertTimeToText(Date date) {
        if (new Date().getTime() - date.getTime() < TimeUnit.MINUTES.toMillis(1))
            return DeepHowApplication.getAppContext().getString(R.string.just_now);

        return convertTimeToTextLight(date) + " " + DeepHowApplication.getAppContext().getString(R.string.ago);
    }

    /**
     * The same relative time without the "ago" suffix, e.g. "3 days", for the compact rows.
     */
    public static String convertTimeToTextLight(Date date) {
        Context context = DeepHowApplication.getAppContext();
        long seconds = TimeUnit.MILLISECONDS.toSeconds(new Date().getTime() - date.getTime());
        long minutes = seconds / 60;
        long hours = minutes / 60;
        long days = hours / 24;

        if (seconds < 60)
            return context.getString(R.string.just_now);
        else if (minutes < 60)
            return minutes + " " + context.getString(minutes == 1 ? R.string.minute : R.string.minutes);
        else if (hours < 24)
            return hours + " " + context.getString(hours == 1 ? R.string.hour : R.string.hours);
        else if (days < 30)
            return days + " " + context.getString(days == 1 ? R.string.day : R.string.days);
        else if (days < 365)
            return days / 30 + " " + context.getString(days / 30 == 1 ? R.string.month : R.string.months);
        else
            return days / 365 + " " + context.getString(days / 365 == 1 ? R.string.year : R.string.years);
    }

    /**
     * Formats epoch seconds as local date and time, for logs.
     */
    public static String formattedDate(long seconds) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(seconds * 1000));
    }

    /**
     * Joins the parts with "/", e.g. {"org", "images", "avatars"} gives "org/images/avatars".
     */
    public static String pathForDirectories(String[] directories) {
        return TextUtils.join("/", directories);
    }

    /**
     * Orders numeric strings by value, so "360" comes before "1080".
     */
    public static class NumberStringComparator implements Comparator<String> {
        @Override
        public int compare(String first, String second) {
            return Integer.compare(Integer.parseInt(first), Integer.parseInt(second));
        }
    }

    public static void makeNavBarDark(Activity activity) {
        activity.getWindow().setNavigationBarColor(Color.parseColor("#191919"));
    }

    public static void makeNavBarDarkSettings(Activity activity) {
        activity.getWindow().setNavigationBarColor(Color.parseColor("#1E1F22"));
    }

    /**
     * White bar; the buttons are drawn dark from API 26, where that flag exists.
     */
    public static void makeNavBarLight(Activity activity) {
        activity.getWindow().setNavigationBarColor(Color.parseColor("#FFFFFF"));

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            View decorView = activity.getWindow().getDecorView();
            decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR);
        }
    }

    public static void makeSplashNavBarDark(Activity activity) {
        activity.getWindow().setNavigationBarColor(Color.parseColor("#000000"));
    }

    /**
     * Hides the keyboard of the focused view; does nothing when no view has focus.
     */
    public static void hideSoftKeyboard(Activity activity) {
        View view = activity.getCurrentFocus();

        if (view != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
        return activeNetwork != null && activeNetwork.isConnected();
    }
}
