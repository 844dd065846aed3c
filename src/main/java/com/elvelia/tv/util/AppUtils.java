/*
 * Static helpers for pixel conversion, Wi-Fi connectivity, running AsyncTasks in parallel and
 * screen-size checks.
 */
package com.elvelia.tv.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Build;
import android.util.DisplayMetrics;

public class AppUtils {

    /**
     * Scales by densityDpi over the 160 dpi baseline and truncates: 10 dp at 320 dpi gives 20 px,
     * while 3 dp at 240 dpi gives 4.5, stored as 4.
     */
    public static int dpToPx(float dp, Context context){
        Resources r = context.getResources();
        int px = (int)(dp * ((float)r.getDisplayMetrics().densityDpi/ DisplayMetrics.DENSITY_DEFAULT));
        return px;
    }


    /**
     * Only the Wi-Fi network counts, and connecting counts as connected; mobile data alone gives
     * false.
     */
    public static boolean isNetworkAvailable(Context context){
        boolean connected = false;
        if(context == null)
            return false;
        ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);

        if(cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI)!=null && cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI).isConnectedOrConnecting())
        {
            connected = true;
        }
        return connected;
    }


    /**
     * Executes an asynchronous task on a thread pool, if possible.
     */
    @SuppressLint("NewApi")
    public static <P,T extends AsyncTask<P,?,?>> void executeAsync(T task, P... params) {
        // From Honeycomb on, plain execute runs tasks one at a time, so the thread pool executor
        // is named to let them run side by side.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
        else
            task.execute(params);
    }

    public static boolean isXLargeScreen(Context context) {
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE;
    }

    /**
     * Compares the size bits exactly, so an xlarge screen is not reported as large here.
     */
    public static boolean isLargeScreen(Context context) {
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE;
    }


}
