/*
 * Keeps one shared manager that checks a code in the background and reports the outcome through
 * local broadcasts. getInstance replaces the static Context on every call but builds the instance
 * and loads the CodeChecker only the first time, reading a stored FreeboxRemote or falling back to
 * a new one. startCodeCheck announces a search, then either turns Wi-Fi on when no network is
 * available or starts a CodeCheckTask. That task runs checkCode off the main thread and turns its
 * result into a broadcast in onPostExecute. saveCodeChecker writes the same checker back under the
 * name pair it was read from.
 */
package com.elvelia.tv.manager;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.support.v4.content.LocalBroadcastManager;

import com.elvelia.tv.util.AppUtils;

public class FreeConnectManager {

  /**
   * Static so every caller shares one checker; it is set only on the first getInstance call and
   * persisted by saveCodeChecker.
   */
  private static CodeChecker codeChecker;
  /**
   * Overwritten by each getInstance call, so every method, including the inner task, uses the most
   * recently passed Context.
   */
  private static Context context;
  private static FreeConnectManager instance;
  private CodeCheckTask codeTask;
  public static Integer interstitialClickInterval = 8;
  private boolean checking = false;

  public FreeConnectManager() {
  }

  public static CodeChecker getCodeChecker() {
    return codeChecker;
  }

  public static FreeConnectManager getInstance(Context context) {
    FreeConnectManager.context = context;
    if (instance == null) {
      instance = new FreeConnectManager();
      codeChecker = loadCodeChecker(context);
    }
    return instance;
  }

  private static CodeChecker loadCodeChecker(Context context) {
    // A null result means nothing is stored under this name pair, so a fresh checker is returned
    // instead.
    FreeboxRemote freeboxRemote = (FreeboxRemote) ObjectFileStore.load(context, "free-connect", "mapping");
    if (freeboxRemote != null) {
      return freeboxRemote;
    } else {
      return new FreeboxRemote();

    }
  }

  public void saveCodeChecker() {
    ObjectFileStore.save(context, codeChecker, "free-connect", "mapping");
  }

  public void savePreference(String filename, String key, String value) {
    SharedPreferences.Editor editor = context.getSharedPreferences(filename, Context.MODE_PRIVATE).edit();
    // Concatenation turns a null value into the string "null" rather than failing.
    editor.putString(key, "" + value);
    editor.commit();
  }

  public String getPreference(String filename, String key) {
    String result = "";
    try {
      SharedPreferences sharedPreferences = context.getSharedPreferences(filename, Context.MODE_PRIVATE);
      // A missing key yields "1"; the empty string is returned only if the lookup throws a
      // NullPointerException.
      result = sharedPreferences.getString(key, "1");
    } catch (NullPointerException nullPointerException) {
    }
    return result;
  }

  public synchronized void startCodeCheck() {
    if (isChecking())
      return;
    // Sent on every call that gets past the isChecking test, before the network test, so listeners
    // hear of the attempt even when Wi-Fi must be switched on first.
    LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("teleSearch"));
    if (!AppUtils.isNetworkAvailable(context)) {
      WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
      // No task is started on this path; a later call is needed once the network is up.
      wifiManager.setWifiEnabled(true);
      LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("wifiLoading"));
    } else {
      // An earlier task that is still running is cancelled so only the newest one broadcasts;
      // checking is cleared only when that cancel succeeds.
      if (codeTask != null && codeTask.cancel(true)) {
        checking = false;
      }
      codeTask = new CodeCheckTask();
      AppUtils.executeAsync(codeTask);
    }
  }

  public boolean isChecking() {
    return checking;
  }

  public class CodeCheckTask extends AsyncTask {
    public CodeCheckTask() {
    }

    @Override
    protected Object doInBackground(Object[] param) {
      return runCheck(param);
    }

    @Override
    public void onPostExecute(Object result) {
      broadcastResult((Integer) result);
    }

    protected Integer runCheck(Object... param) {
      return codeChecker.checkCode();
    }

    /**
     * Maps 0, 1 and -1 to INVALID_CODE, VALID_CODE and ERROR_CODE; any other value sends nothing.
     */
    public void broadcastResult(Integer result) {
      if (result.intValue() == 0) {
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("INVALID_CODE"));
      } else if (result.intValue() == 1) {
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("VALID_CODE"));
      } else if (result.intValue() == -1) {
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("ERROR_CODE"));
      }
    }
  }
}
