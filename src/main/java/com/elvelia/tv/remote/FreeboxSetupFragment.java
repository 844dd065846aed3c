/*
 * Walks the user through a setup screen. It checks Wi-Fi, probes the `freebox` remote object for a
 * device in the background, then validates a code in the background and reflects each step in
 * OK/KO views. onResume drives the chain: checkWifi and checkFreebox start a DetectTask, whose
 * result calls showCodeSection, which starts a CodeCheckTask that ends in onCodeResult. A local
 * "CodeTest" broadcast carrying a "code" extra restarts the check with the new code. The two tasks
 * and the three flags are shared state that onPause cancels or resets.
 */
package com.elvelia.tv.remote;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elvelia.tv.dialog.CodeInputDialog;
import com.elvelia.tv.manager.FreeConnectManager;
import com.elvelia.tv.manager.FreeboxRemote;
import com.elvelia.tv.manager.InAppMasterFragment;
import com.elvelia.tv.view.R;

@SuppressLint("ValidFragment")
public class FreeboxSetupFragment extends InAppMasterFragment {

	/**
	 * Keeps the latest code check so that starting a new one or pausing can cancel it.
	 */
	private CodeCheckTask checkTask;
	private DetectTask detectTask;
	private FreeboxRemote freebox;
	private boolean wifiConnected = false;
	private boolean freeboxFound = false;
	private boolean codeReceived = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// Registered here and unregistered in onDestroyView, so codes arrive for as long as the
		// view exists.
		IntentFilter filter = new IntentFilter("CodeTest");
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(codeReceiver, filter);
		return inflater.inflate(R.layout.reglage, container, false);

	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}

	@Override
	public void onResume() {

		FreeConnectManager.getInstance(getActivity());
		// The code checker object is fetched again on each resume, and both tasks call it from
		// their background threads.
		freebox = (FreeboxRemote) FreeConnectManager.getCodeChecker();

		bindPreferenceCheckBoxes();

		// checkWifi must run before checkFreebox because it sets wifiConnected, which showCodeSection
		// reads once detection finishes.
		checkWifi();
		checkFreebox();
		super.onResume();
	}

	/**
	 * Returns null when Wi-Fi is not connected or the connection reports a null or blank SSID, so
	 * callers treat null as "no Wi-Fi".
	 */
	public static String getWifiSsid(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

		NetworkInfo wifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

		if (wifi.isConnected()) {
			WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
			WifiInfo wifiInfo = wm.getConnectionInfo();

			if (wifiInfo != null && !isBlank(wifiInfo.getSSID())) {
				return wifiInfo.getSSID();
			}
		}
		return null;
	}

	/**
	 * Returns true for null, "" or whitespace-only text such as " \t"; " a" returns false at its
	 * first non-whitespace character.
	 */
	public static boolean isBlank(String string) {
		if (string == null) {
			return true;
		}

		int l = string.length();
		if (l == 0) {
			return true;
		}

		for (int i = 0; i < l; i++) {
			if (!Character.isWhitespace(string.charAt(i))) {
				return false;
			}
		}

		return true;
	}

	/**
	 * Preferences live under group "telec" as "1" or "0". Any other stored value, including a
	 * missing one, leaves the box unchecked, and each click writes the new state at once.
	 */
	public void bindPreferenceCheckBoxes() {
		String val = FreeConnectManager.getInstance(getActivity()).getPreference("telec", "vibe");
		CheckBox box = (CheckBox) getView().findViewById(R.id.checkBoxVibe);
		box.setChecked("1".equals(val));
		box.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String vibe = ((CheckBox) v).isChecked() ? "1" : "0";
				FreeConnectManager.getInstance(getActivity()).savePreference("telec", "vibe", vibe);
			}
		});
		String val2 = FreeConnectManager.getInstance(getActivity()).getPreference("telec", "notif");
		CheckBox box2 = (CheckBox) getView().findViewById(R.id.checkBoxNotif);
		box2.setChecked("1".equals(val2));
		box2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String notif = ((CheckBox) v).isChecked() ? "1" : "0";
				FreeConnectManager.getInstance(getActivity()).savePreference("telec", "notif", notif);
			}
		});
	}

	public void showCodeSection() {
		RelativeLayout codeLayout = (RelativeLayout) getView().findViewById(R.id.contentCode);
		codeLayout.setVisibility(RelativeLayout.VISIBLE);

		// The layout is first made visible, then hidden again unless both checks passed, so a
		// failed Wi-Fi or detection step leaves it gone.
		if (wifiConnected && freeboxFound) {

			EditText et = (EditText) getView().findViewById(R.id.codeValeur);
			// The field is prefilled with the current code so the automatic check below has
			// something to validate.
			et.setText(freebox.getCurrentCode());
			et.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					final CodeInputDialog dialog = CodeInputDialog.newInstance();
					if (getActivity() != null && !getActivity().isFinishing()) {
						dialog.show(getActivity().getSupportFragmentManager(), "dialog");
					}

				}

			});

			// A check that does not come from a received code shows no resultText when it fails.
			codeReceived = false;
			startCodeCheck();
		} else {
			codeLayout.setVisibility(RelativeLayout.GONE);
		}

	}

	/**
	 * A cancelled AsyncTask does not run onPostExecute, so cancelling the previous check keeps a
	 * stale result from overwriting the newest one.
	 */
	public void startCodeCheck() {
		if (checkTask != null) {
			checkTask.cancel(true);
		}
		checkTask = new CodeCheckTask();
		checkTask.execute(((EditText) getView().findViewById(R.id.codeValeur)).getText().toString());
	}

	public class CodeCheckTask extends AsyncTask<Object, Object, Object> {

		@Override
		protected Object doInBackground(Object... params) {
			return verifyCode(params);
		}

		@Override
		public void onPostExecute(Object params) {
			handleVerifyResult((Integer) params);
		}

		protected Integer verifyCode(Object... params) {
			// The code is the first task parameter, taken from the field text when startCodeCheck
			// ran.
			return freebox.checkCode((String) params[0], true);
		}

		public void handleVerifyResult(Integer value) {
			onCodeResult(value);
		}

	}

	// rc: 0 = invalid code, 1 = valid code, -1 = error
	public void onCodeResult(int rc) {
		TextView status = (TextView) getView().findViewById(R.id.codeStatus);
		// Invalid (0) and error (-1) get the same UI apart from the broadcast action: the field is
		// re-enabled, KO is shown, the help for status 2 or other status appears, and a video link
		// appears. Any other value changes nothing.
		if (rc == 0) {
			LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(new Intent("INVALID_CODE"));
			getView().findViewById(R.id.codeValeur).setEnabled(true);
			((EditText) getView().findViewById(R.id.codeValeur)).setCursorVisible(true);
			status.setText("KO");
			status.setTextColor(Color.RED);
			// resultText appears only for a check started by a received code.
			if (codeReceived)
				getView().findViewById(R.id.resultText).setVisibility(View.VISIBLE);
			if (freebox.getStatus() == 2) {
				getView().findViewById(R.id.recoV6).setVisibility(View.VISIBLE);
			} else {
				getView().findViewById(R.id.recoV5).setVisibility(View.VISIBLE);
			}
			getView().findViewById(R.id.episodePrev).setVisibility(View.VISIBLE);

			getView().findViewById(R.id.episodePrev).setOnClickListener(youtubeListener);
		} else if (rc == 1) {
			LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(new Intent("VALID_CODE"));
			getView().findViewById(R.id.codeValeur).setEnabled(false);
			((EditText) getView().findViewById(R.id.codeValeur)).setCursorVisible(false);
			status.setText("OK");
			status.setTextColor(Color.GREEN);
			// The accepted code is saved, and the help views are hidden because no further action
			// is needed.
			FreeConnectManager.getInstance(getActivity()).saveCodeChecker();
			getView().findViewById(R.id.recoV5).setVisibility(View.GONE);
			getView().findViewById(R.id.recoV6).setVisibility(View.GONE);

			getView().findViewById(R.id.episodePrev).setVisibility(View.GONE);

		}
		// Kept separate from the chain above, but -1 cannot match 0 or 1, so at most one branch
		// runs.
		if (rc == -1) {

			LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(new Intent("ERROR_CODE"));
			getView().findViewById(R.id.codeValeur).setEnabled(true);
			((EditText) getView().findViewById(R.id.codeValeur)).setCursorVisible(true);
			status.setText("KO");
			status.setTextColor(Color.RED);
			if (codeReceived)
				getView().findViewById(R.id.resultText).setVisibility(View.VISIBLE);
			if (freebox.getStatus() == 2) {
				getView().findViewById(R.id.recoV6).setVisibility(View.VISIBLE);
			} else {
				getView().findViewById(R.id.recoV5).setVisibility(View.VISIBLE);
			}
			getView().findViewById(R.id.episodePrev).setVisibility(View.VISIBLE);

			getView().findViewById(R.id.episodePrev).setOnClickListener(youtubeListener);
		}
	}

	public class DetectTask extends AsyncTask<Object, Object, Object> {

		@Override
		protected Object doInBackground(Object... params) {
			return detectModel(params);
		}

		@Override
		public void onPostExecute(Object params) {
			// The returned probe value is passed in, but the branch below reads the outcome from
			// freebox.getStatus().
			showDetectResult((Integer) params);
		}

		protected Integer detectModel(Object... params) {
			return freebox.probeServer();
		}

		public void showDetectResult(Integer value) {
			TextView name = (TextView) getView().findViewById(R.id.freeboxName);
			TextView status = (TextView) getView().findViewById(R.id.detectionStatus);
			if (freebox.getStatus() == 2) {
				name.setText("Freebox V6 Révolution.");
				status.setText("OK");
				status.setTextColor(Color.GREEN);
				// freeboxFound must be set before showCodeSection, which checks it to decide whether to
				// show the code section.
				freeboxFound = true;
				getView().findViewById(R.id.contentCode).setVisibility(View.VISIBLE);
				// Runs on the UI thread after detection, so the code check starts only after a
				// device was found.
				showCodeSection();

			} else if (freebox.getStatus() == 1) {
				name.setText("Freebox V5 HD.");
				status.setText("OK");
				status.setTextColor(Color.GREEN);
				freeboxFound = true;
				getView().findViewById(R.id.contentCode).setVisibility(View.VISIBLE);
				showCodeSection();

			} else {
				name.setText("Aucune Freebox détectée.");
				status.setText("KO");
				status.setTextColor(Color.RED);
				freeboxFound = false;
				getView().findViewById(R.id.contentCode).setVisibility(View.GONE);

			}

		}

	}

	public void checkFreebox() {

		// Hidden up front so the code section shows only after a successful detection.
		getView().findViewById(R.id.contentCode).setVisibility(View.GONE);

		TextView name = (TextView) getView().findViewById(R.id.freeboxName);
		TextView status = (TextView) getView().findViewById(R.id.detectionStatus);
		String wifiSsid = getWifiSsid(getActivity());
		// With no SSID no probe is started and KO is shown at once.
		if (wifiSsid != null) {
			if (detectTask != null) {
				detectTask.cancel(true);
			}
			detectTask = new DetectTask();
			// Executes with no parameters because the probe needs none.
			detectTask.execute();
		} else {
			name.setText("Aucune Freebox détectée.");
			status.setText("KO");
			status.setTextColor(Color.RED);
			freeboxFound = false;
		}

	}

	public void checkWifi() {
		TextView status = (TextView) getView().findViewById(R.id.wifiStatus);
		TextView name = (TextView) getView().findViewById(R.id.wifiName);
		RelativeLayout okLayout = (RelativeLayout) getView().findViewById(R.id.contentOk);
		RelativeLayout koLayout = (RelativeLayout) getView().findViewById(R.id.contentKo);
		String wifiSsid = getWifiSsid(getActivity());
		if (wifiSsid != null) {
			status.setText("OK");
			status.setTextColor(Color.GREEN);
			name.setText(wifiSsid);
			okLayout.setVisibility(RelativeLayout.VISIBLE);
			koLayout.setVisibility(RelativeLayout.GONE);
			wifiConnected = true;
		} else {
			status.setText("KO");
			status.setTextColor(Color.RED);
			koLayout.setVisibility(RelativeLayout.VISIBLE);
			okLayout.setVisibility(RelativeLayout.GONE);
			wifiConnected = false;

		}
		// The button opens the system Wi-Fi settings so the user can connect and then return,
		// which re-runs the checks in onResume.
		getView().findViewById(R.id.activer).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
			}
		});

	}

	@Override
	public void onPause() {
		// Cancelling both tasks keeps their onPostExecute from touching the view after the
		// fragment has paused.
		if (checkTask != null) {
			checkTask.cancel(true);
		}
		if (detectTask != null) {
			detectTask.cancel(true);
		}

		InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		// Hides the keyboard opened for the code field.
		imm.hideSoftInputFromWindow(getView().findViewById(R.id.codeValeur).getWindowToken(), 0);
		super.onPause();
	}

	private BroadcastReceiver codeReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			((EditText) getView().findViewById(R.id.codeValeur)).setText(intent.getStringExtra("code"));
			codeReceived = true;
			// Hidden before the new check so it only reappears if this code fails.
			getView().findViewById(R.id.resultText).setVisibility(View.GONE);
			startCodeCheck();

		}
	};

	@Override
	public void onDestroyView() {
		// Any IllegalArgumentException from unregistering is logged, and view teardown still
		// completes.
		try {
			if (getActivity() != null) {

				LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(codeReceiver);
			}
		} catch (IllegalArgumentException iae) {
			iae.printStackTrace();
		}
		super.onDestroyView();
	}

	private View.OnClickListener youtubeListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Opens a fixed video page in whichever app handles the view intent; the link only
			// becomes visible after a failed code check.
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri
					.parse(String.format("http://www.youtube.com/watch?v=%1$s", "1xBnwBeWWHI")));
			startActivity(intent);
		};
	};
}
