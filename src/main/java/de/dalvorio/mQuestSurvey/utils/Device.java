/*
 * Bundles static device helpers: showing and hiding the soft keyboard, reporting time zone and
 * memory/disk figures as text, and reading recent process-exit records. The keyboard helpers share
 * focusView and the token-based hideKeyboard, so focus and cursor visibility change together with
 * the keyboard. The exit-record methods stack on each other: recentAppExitReason calls
 * recentAppExit, which calls recentAppExits with a limit of 1. Each exit-record method checks the
 * platform level itself and returns a fallback value below Android 11.
 */
package de.dalvorio.mQuestSurvey.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ApplicationExitInfo;
import android.content.Context;
import android.icu.text.TimeZoneFormat;
import android.os.Build;
import android.os.IBinder;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import de.dalvorio.mQuestSurvey.utils.fileexplorer.FilePersistence;

import java.io.File;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class Device {

	/**
	 * Process-wide flag that starts false; no method in this class reads or sets it.
	 */
	public static boolean didShowRecentAppExitInfo = false;
	
    /**
     * Focuses the view first, then asks the activity window to keep the soft keyboard visible,
     * rather than requesting it for one view as showKeyboardOnView does.
     */
    public static void showKeyboardOnWindow(Activity activity, View forFocus) {
        focusView(forFocus);
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    }

    public static void showKeyboardOnView(Activity activity, View forFocus) {
        focusView(forFocus);
        InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.showSoftInput(forFocus, 1);         
    }

    /**
     * Does nothing for a null view; for an EditText it also turns the cursor back on.
     */
    private static void focusView(View view) {
        if (view != null) {
            view.requestFocus();

            if (view instanceof EditText) {
                ((EditText) view).setCursorVisible(true);
            }
        }
    }

    /**
     * Prefers the view-based overload, which also clears focus and hides the cursor, and falls
     * back to the bare window token when no view is given.
     */
    public static void hideKeyboard(Context context, View forFocus, IBinder windowToken) {
        if (forFocus != null) {
            hideKeyboard(context, forFocus);
        } else {
            hideKeyboard(context, windowToken);
        }
    }
    
    public static void hideKeyboard(Context context, IBinder windowToken) {
        InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(windowToken, 0);
    }    

    public static void hideKeyboard(Context context, View forFocus) {
        hideKeyboard(context, forFocus.getWindowToken());
        forFocus.clearFocus();

        if (forFocus instanceof EditText) {
            ((EditText) forFocus).setCursorVisible(false);
        }
    }
    
    public static String getTimeZoneString() {

        // The short name follows whether daylight-saving time is in effect right now.
        String javaTimeZone = java.util.TimeZone.getDefault().getDisplayName(java.util.TimeZone.getDefault().inDaylightTime(new java.util.Date()), java.util.TimeZone.SHORT);
        
        // Concatenating with an empty string turns the ZoneId into its region or offset id.
        String java9ZoneId = java.time.ZoneId.systemDefault() + "";
        
        String androidTimeZone = android.icu.text.TimeZoneFormat.getInstance(Locale.getDefault()).format(TimeZoneFormat.Style.LOCALIZED_GMT, android.icu.util.TimeZone.getDefault(), System.currentTimeMillis());
        
        // The result joins three forms of the same zone with " | ": the short Java display name,
        // the zone id, and a localized GMT offset.
        return javaTimeZone + " | " + java9ZoneId + " | " + androidTimeZone;
    }


    public static String health(Context c) {
        
        // Catches any Throwable, including a failure while looking up the media directory, so
        // callers always get a string back.
        try {
            Runtime runtime = Runtime.getRuntime();
            String memoryInfo = "Memory (in MB): max " + inMB(runtime.maxMemory()) + " / total " + inMB(runtime.totalMemory()) + " / free " + inMB(runtime.freeMemory());

            String mediaDirectoryPath = FilePersistence.getMediaDirectory(c);
            File mediaDirectory = new File(mediaDirectoryPath);
            // Free space is measured on the volume that holds the media directory.
            String diskInfo = "Disk (in MB): free " + inMB(mediaDirectory.getFreeSpace());
            return "Device health: " + memoryInfo + " | " + diskInfo;

        } catch (Throwable x) {
            return "Error getting device-health: " + x.getMessage();
        }
    }
    
    private static long inMB(long value) {
        // Integer division truncates, so 268435456 bytes gives 256 and 1.5 MB gives 1.
        return value / 1024 / 1024;
    }

    
    public static int recentAppExitReason(Context c) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {  // android 11+
            ApplicationExitInfo exitInfo = recentAppExit(c);
            // 0 means there is no exit record, and Integer.MIN_VALUE marks a platform below
            // Android 11.
            return exitInfo != null ? exitInfo.getReason() : 0;
        } 
        return Integer.MIN_VALUE;
    }

    public static ApplicationExitInfo recentAppExit(Context c) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {  // android 11+
            List<ApplicationExitInfo> exits = recentAppExits(c, 1);
            // With a limit of 1 the list holds at most the single entry the platform reports as
            // most recent, or nothing.
            return exits.isEmpty() ? null : exits.get(0);
        } 
        return null;
    }

    public static List<ApplicationExitInfo> recentAppExits(Context c, int maxNum) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {  // android 11+
            ActivityManager am = (ActivityManager) c.getSystemService(Context.ACTIVITY_SERVICE);
            // A pid of 0 asks for records from any process of this package, capped at maxNum
            // entries.
            return am.getHistoricalProcessExitReasons(c.getPackageName(), 0, maxNum);
        } 
        return Collections.emptyList();
    }
}
