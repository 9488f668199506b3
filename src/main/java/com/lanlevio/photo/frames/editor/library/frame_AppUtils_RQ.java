/*
 * Holds process-wide state and helpers for the photo frame editor. It keeps values read at class
 * load from the native "keys" library, the current photo, picture path, file extension and filter
 * index, along with unit conversions, share, rate and store intents, and a set of ad and
 * rating-dialog counters. Every counter lives in the "sessionData" preferences. Each check first
 * tests the network and, only when connected, reads one counter, compares it to a fixed or stored
 * threshold, and writes it back either reset to zero or incremented. So each answer depends on how
 * many times it was asked before. Fields are static, so every caller in the process shares one
 * copy.
 */
package com.lanlevio.photo.frames.editor.library;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;

import com.android.volley.RequestQueue;
import com.lanlevio.photo.frames.editor.R;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class frame_AppUtils_RQ {
    public static int selectedFilterIndex;
    public static int scanEnabled,statusEnabled;

    static {
        // Static initializers run in textual order, so this block loads the native library before
        // the field initializers below call its native methods; moving those fields above it would
        // make class loading fail with an UnsatisfiedLinkError.
        System.loadLibrary("keys");
    }

    static {
        scanEnabled = 1;
        statusEnabled = 1;
    }

    // The values below are kept Base64 encoded in the native "keys" library.
    public static native String scandata();
    /**
     * Each pair calls its native getter once at class load and decodes the Base64 result with the
     * platform default charset; a getter returning text that is not valid Base64 throws here,
     * which fails initialization of the whole class.
     */
    public static String scanData = new String(Base64.decode(scandata(), Base64.DEFAULT));

    public static native String statusdata();
    public static String statusData = new String(Base64.decode(statusdata(), Base64.DEFAULT));

    public static native String catdata();
    public static String catData = new String(Base64.decode(catdata(), Base64.DEFAULT));

    public static native String framedata();
    public static String frameData = new String(Base64.decode(framedata(), Base64.DEFAULT));

    public static native String updatedata();
    public static String updateData = new String(Base64.decode(updatedata(), Base64.DEFAULT));

    public static native String storedata();
    public static String storeData = new String(Base64.decode(storedata(), Base64.DEFAULT));

    public static native String storedatathumb();
    public static String storeDataThumb = new String(Base64.decode(storedatathumb(), Base64.DEFAULT));

    public static native String storedatasubthumb();
    public static String storeDataSubThumb = new String(Base64.decode(storedatasubthumb(), Base64.DEFAULT));

    public static native String stykerdata();
    public static String stykerData = new String(Base64.decode(stykerdata(), Base64.DEFAULT));

    public static native String stykerdatapng();
    public static String stykerDataPng = new String(Base64.decode(stykerdatapng(), Base64.DEFAULT));

    public static Bitmap photoBitmap;
    public static int compressQuality = 121;
    public static String fileExtension = ".jpg";
    public static String picturePath;

    public static void setFileExtension(String str) {
        // Keeps ".png" in any letter case as given (for example ".PNG" stays ".PNG") and turns
        // everything else, including ".jpeg" and the empty result for a name with no dot, into
        // ".jpg".
        fileExtension = getFileExtension(str);
        if (!fileExtension.equalsIgnoreCase(".png")) {
            fileExtension = ".jpg";
        }
    }

    public static void setPicturePath(String path) {
        picturePath = path;
    }

    public static int dpToPx(int dp) {
        // Uses the system display metrics rather than an activity's, and truncates: at density
        // 2.0, 10 dp gives 20 px, and at 1.5, 3 dp gives 4 px.
        DisplayMetrics displayMetrics = Resources.getSystem().getDisplayMetrics();
        int px = (int) (dp * displayMetrics.density);
        return px;
    }

    public static int pxToDp(int px) {
        DisplayMetrics displayMetrics = Resources.getSystem().getDisplayMetrics();
        // densityDpi / 160 is the scale factor, and the result truncates: at 480 dpi the factor is
        // 3.0, so 100 px gives 33 dp.
        int dp = (int) (px / (displayMetrics.densityDpi / (float) DisplayMetrics.DENSITY_DEFAULT));
        return dp;
    }

    public static String getFileExtension(String str) {
        int lastIndexOf = str.lastIndexOf(".");
        // Returns the suffix from the last dot, dot included, so "img.tar.PNG" gives ".PNG"; a
        // null name throws NullPointerException.
        return lastIndexOf == -1 ? "" : str.substring(lastIndexOf);
    }


    /**
     * Same dialog as showRateDialog, except that declining ends the app instead of doing nothing.
     */
    public static void showRateDialogWithExit(final Activity activity) {
        final RateDialog.Builder builder = new RateDialog.Builder(activity);

        builder.setTitle(activity.getResources().getString(R.string.rate));
        builder.setMessage(activity.getResources().getString(R.string.rate_msg));
        builder.setNegativeButtonText(activity.getResources().getString(R.string.No_Thanks));
        builder.setPositiveButtonColor("#FF4081");
        builder.setPositiveButtonText(activity.getResources().getString(R.string.now));
        builder.setNegativeButtonColor("#FFA9A7A8");
        builder.setCancelable(true);
        builder.setPositiveListener(new RateDialogListener() {
            @Override
            public void onClick() {
                openPlayStore(activity);
            }
        });
        builder.setNegativeListener(new RateDialogListener() {
            @Override
            public void onClick() {
                activity.finish();
                // Runs after finish() and kills the whole process, so any other open activity and
                // unsaved state go with it.
                System.exit(0);
            }
        });
        builder.show();
    }

    public static void showRateDialog(final Activity activity) {
        final RateDialog.Builder builder = new RateDialog.Builder(activity);

        builder.setTitle(activity.getResources().getString(R.string.rate));
        builder.setMessage(activity.getResources().getString(R.string.rate_msg));
        builder.setNegativeButtonText(activity.getResources().getString(R.string.No_Thanks));
        builder.setPositiveButtonColor("#FF4081");
        builder.setPositiveButtonText(activity.getResources().getString(R.string.now));
        builder.setNegativeButtonColor("#FFA9A7A8");
        builder.setCancelable(true);
        builder.setPositiveListener(new RateDialogListener() {
            @Override
            public void onClick() {
                openPlayStore(activity);
            }
        });
        // Declining only dismisses the dialog, with no further action.
        builder.setNegativeListener(new RateDialogListener() {
            @Override
            public void onClick() {
            }
        });
        builder.show();
    }

    public static void shareApp(Context context) {
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("text/plain");

        // The shared text ends with the store page link built from this app's package name.
        String shareText = context.getResources().getString(R.string.emoji) + "\n\n"
                + context.getResources().getString(R.string. shareApp)
                +"\n\nhttps://play.google.com/store/apps/details?id="
                +context.getPackageName();

        share.putExtra(Intent.EXTRA_TEXT, shareText);
        share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // If no app can handle ACTION_SEND, the exception is swallowed and sharing silently does
        // nothing.
        try {
            context.startActivity(share);
        } catch (ActivityNotFoundException ex) {
        }
    }

    // Each counter returns true once it passes its threshold, then starts over.
    public static Boolean shouldShowFilterAd(Context context) {
        // The counter starts at 0 and returns false while it is 0 through 7. So the 9th connected
        // call returns true and resets it, and after that every 9th connected call does.
        boolean isShowAd = false;
        // When offline, the counter is left untouched and the result is false, so offline calls do
        // not count toward the next ad.
        if (isNetworkAvailable(context)) {
            SharedPreferences sharedPref = context.getSharedPreferences("sessionData", Context.MODE_PRIVATE);
            int filterAdCount = sharedPref.getInt("filterAdCount", 0);
            int jumpTo = 7;
            if (filterAdCount > jumpTo) {
                isShowAd = true;
                SharedPreferences.Editor editor = sharedPref.edit();
                editor.putInt("filterAdCount", 0);
                // apply() updates the in-memory preferences at once and writes to disk in the
                // background, so an immediate next call already sees the new value.
                editor.apply();
            } else {
                isShowAd = false;
                SharedPreferences.Editor editor = sharedPref.edit();
                editor.putInt("filterAdCount", filterAdCount + 1);
                editor.apply();
            }
        }
        return isShowAd;
    }
    public static Boolean shouldShowStickerAd(Context context) {
        boolean isShowAd = false;
        if (isNetworkAvailable(context)) {
            SharedPreferences sharedPref = context.getSharedPreferences("sessionData", Context.MODE_PRIVATE);
            // With threshold 5 and start 0, the values 0 through 5 return false, so every 7th
            // connected call returns true.
            int stickerAdCount = sharedPref.getInt("stickerAdCount", 0);
            int jumpTo = 5;
            if (stickerAdCount > jumpTo) {
                isShowAd = true;
                SharedPreferences.Editor editor = sharedPref.edit();
                editor.putInt("stickerAdCount", 0);
                editor.apply();
            } else {
                isShowAd = false;
                SharedPreferences.Editor editor = sharedPref.edit();
                editor.putInt("stickerAdCount", stickerAdCount + 1);
                editor.apply();
            }
        }
        return isShowAd;
    }

    public static Boolean shouldShowBorderAd(Context context) {
        boolean isShowAd = false;
        if (isNetworkAvailable(context)) {
            SharedPreferences sharedPref = context.getSharedPreferences("sessionData", Context.MODE_PRIVATE);
            // Works the same as the sticker counter but under its own key: every 7th connected
            // call returns true.
            int borderAdCount = sharedPref.getInt("borderAdCount", 0);
            int jumpTo = 5;
            if (borderAdCount > jumpTo) {
                isShowAd = true;
                SharedPreferences.Editor editor = sharedPref.edit();
                editor.putInt("borderAdCount", 0);
                editor.apply();
            } else {
                isShowAd = false;
                SharedPreferences.Editor editor = sharedPref.edit();
                editor.putInt("borderAdCount", borderAdCount + 1);
                editor.apply();
            }
        }
        return isShowAd;
    }

    public static Boolean shouldShowSavedAd(Activity activity) {
        boolean isShowAd = false;
        if (isNetworkAvailable(activity)) {
            SharedPreferences sharedPref = activity.getSharedPreferences("sessionData", Context.MODE_PRIVATE);
            // Defaults to 1 but resets to 0. So the first cycle is true on the 6th connected call
            // (values 1 to 5 are false), and later cycles on every 7th.
            int savedAdCount = sharedPref.getInt("savedAdCount", 1);
            SharedPreferences.Editor editor = sharedPref.edit();
            int jumpTo = 5;
            if (savedAdCount > jumpTo) {
                isShowAd = true;
                editor.putInt("savedAdCount", 0);
                editor.apply();
            } else {
                isShowAd = false;
                editor.putInt("savedAdCount", savedAdCount + 1);
                editor.apply();
            }
        }
        return isShowAd;
    }
    public static Boolean shouldShowRatioAd(Context context) {
        boolean isShowAd = false;
        if (isNetworkAvailable(context)) {
            SharedPreferences sharedPref = context.getSharedPreferences("sessionData", Context.MODE_PRIVATE);
            // Defaults to 1 with threshold 7, so the first true comes on the 8th connected call,
            // and after the reset to 0 on every 9th.
            int ratioAdCount = sharedPref.getInt("ratioAdCount", 1);
            int jumpTo = 7;
            if (ratioAdCount > jumpTo) {
                isShowAd = true;
                SharedPreferences.Editor editor = sharedPref.edit();
                editor.putInt("ratioAdCount", 0);
                editor.apply();

            } else {
                isShowAd = false;
                SharedPreferences.Editor editor = sharedPref.edit();
                editor.putInt("ratioAdCount", ratioAdCount + 1);
                editor.apply();
            }
        }
        return isShowAd;
    }

    public static Boolean shouldShowRatingDialog(Context context) {
        boolean showDialog = false;
        if (isNetworkAvailable(context)) {
            SharedPreferences sharedPref = context.getSharedPreferences("sessionData", Context.MODE_PRIVATE);
            // Both values come from preferences. With neither stored, 15 > 3 makes the first
            // connected call return true and reset the count, and after that, values 0 to 3 are
            // false, so every 5th call is true.
            int ratingDialogCount = sharedPref.getInt("ratingDialogSaveApp", 15);
            int ratingDialogThreshold = sharedPref.getInt("ratingDialogSave", 3);
            if (ratingDialogCount > ratingDialogThreshold) {
                showDialog = true;
                SharedPreferences.Editor editor = sharedPref.edit();
                editor.putInt("ratingDialogSaveApp", 0);
                editor.apply();
            } else {
                showDialog = false;
                SharedPreferences.Editor editor = sharedPref.edit();
                editor.putInt("ratingDialogSaveApp", ratingDialogCount + 1);
                editor.apply();
            }
        }
        return showDialog;
    }

    public static Boolean shouldShowPickAd(Activity activity) {
        boolean isShowAd = false;
        if (isNetworkAvailable(activity)) {
            SharedPreferences sharedPref = activity.getSharedPreferences("sessionData", Context.MODE_PRIVATE);
            // Defaults to 7 against a stored threshold that defaults to 2. So the first connected
            // call returns true, and after the reset, values 0 to 2 are false, making every 4th
            // call true.
            int pickAdCount = sharedPref.getInt("pickAdCount", 7);

            int homeInCount = sharedPref.getInt("homeINCount", 2);
            Log.e("HelloAdisFBad", "hello homeINCount - " + homeInCount);

            if (pickAdCount > homeInCount) {
                isShowAd = true;
                SharedPreferences.Editor editor = sharedPref.edit();
                editor.putInt("pickAdCount", 0);
                editor.apply();

            } else {
                isShowAd = false;
                SharedPreferences.Editor editor = sharedPref.edit();
                editor.putInt("pickAdCount", pickAdCount + 1);
                editor.apply();
            }
        }
        return isShowAd;
    }

    public static Boolean shouldShowCatAd(Context context) {
        boolean isShowAd = false;
        if (isNetworkAvailable(context)) {
            SharedPreferences sharedPref = context.getSharedPreferences("sessionData", Context.MODE_PRIVATE);
            // With the stored threshold at its default of 3, values 0 to 3 are false, so every 5th
            // connected call returns true.
            int catAdCount = sharedPref.getInt("catAdCount", 0);
            int catINCount = sharedPref.getInt("catINCount", 3);
            if (catAdCount > catINCount) {
                isShowAd = true;
                SharedPreferences.Editor editor = sharedPref.edit();
                editor.putInt("catAdCount", 0);
                editor.apply();

            } else {
                isShowAd = false;
                SharedPreferences.Editor editor = sharedPref.edit();
                editor.putInt("catAdCount", catAdCount + 1);
                editor.apply();
            }
        }
        return isShowAd;
    }

    public static Boolean shouldShowCatSubAd(Context context) {
        boolean isShowAd = false;
        if (isNetworkAvailable(context)) {
            SharedPreferences sharedPref = context.getSharedPreferences("sessionData", Context.MODE_PRIVATE);
            // Same scheme as the category counter under separate keys: with the default threshold
            // of 3, every 5th connected call returns true.
            int catSubAdCount = sharedPref.getInt("catSubAdCount", 0);
            int catSubINCount = sharedPref.getInt("catSubINCount", 3);
            if (catSubAdCount > catSubINCount) {
                isShowAd = true;
                SharedPreferences.Editor editor = sharedPref.edit();
                editor.putInt("catSubAdCount", 0);
                editor.apply();

            } else {
                isShowAd = false;
                SharedPreferences.Editor editor = sharedPref.edit();
                editor.putInt("catSubAdCount", catSubAdCount + 1);
                editor.apply();
            }
        }
        return isShowAd;
    }

    public static void saveFbAdStatus(Context context, String isFbAds) {

        Log.e("HelloAdisFBad", "HelloAdisFBad - " + isFbAds);

        SharedPreferences sharedPref = context.getSharedPreferences("sessionData", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        // Stores the string as given, null included, under "isFBad" in the same "sessionData"
        // preferences as the counters.
        editor.putString("isFBad", isFbAds);
        editor.apply();
    }

    /**
     * With no app store to open the page, nothing happens, as with shareApp.
     */
    public static void openPlayStore(Context context) {
        String appPackageName = context.getPackageName();
        // The market: scheme is resolved only by an installed app store; the exception below
        // covers devices without one.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName));
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException ex) {
        }
    }

    /**
     * Ends a catalogue fragment's requests with its view: what is pending is cancelled, so no answer
     * reaches a fragment whose context is gone, the queue stops and the wait dialog closes.
     */
    public static void endRequests(RequestQueue requestQueue, ProgressDialog progressDialog) {
        requestQueue.cancelAll(request -> true);
        // After stop() the queue's dispatchers are halted, so this queue must be started again
        // before any later request on it would run.
        requestQueue.stop();
        // The dialog may never have been created or may already be closed; both cases skip the
        // dismiss.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // This is null when there is no default network, which the check below treats as offline.
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        return activeNetwork != null && activeNetwork.isConnected() && activeNetwork.isAvailable();
    }

    public static Date addDays(Date date, int dayCounts) {
        // The calendar uses the default time zone and locale, and add() carries over month and
        // year: adding 3 days to the 30th of a 31-day month gives the 2nd of the next month, and a
        // negative count goes back.
        GregorianCalendar gregorianCalendar = new GregorianCalendar();
        gregorianCalendar.setTime(date);
        gregorianCalendar.add(Calendar.DAY_OF_MONTH, dayCounts);
        return gregorianCalendar.getTime();
    }

}
