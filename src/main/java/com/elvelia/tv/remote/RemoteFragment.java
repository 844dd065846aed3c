/*
 * Drives an on-screen TV remote: onResume binds every button to a key string from a FreeboxRemote
 * and starts a code check through FreeConnectManager, whose local broadcasts decide whether
 * presses are sent. A press goes through handleKey. It either starts a background HTTP GET of the
 * key URL plus the key string, or shows ConfigDialog when no valid code is known and no config
 * dialog is open. Most presses also feed a click counter that periodically tries to show an
 * interstitial ad. The status receiver is registered in onViewCreated and removed in
 * onDestroyView, which also drops the channel panel child fragment that onResume adds on large
 * screens.
 */
package com.elvelia.tv.remote;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.elvelia.tv.billing.BillingManager;
import com.elvelia.tv.dialog.ConfigDialog;
import com.elvelia.tv.manager.CustomApp;
import com.elvelia.tv.manager.FreeConnectManager;
import com.elvelia.tv.manager.FreeboxRemote;
import com.elvelia.tv.manager.InAppMasterFragment;
import com.elvelia.tv.util.AppUtils;
import com.elvelia.tv.view.R;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.net.SocketTimeoutException;
import java.net.URI;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;

public class RemoteFragment extends InAppMasterFragment {
	/**
	 * Gate for handleKey: only a VALID_CODE broadcast sets it true, and every other status
	 * broadcast resets it, so presses fall back to showing the config dialog.
	 */
	private boolean codeValid = false;
	/**
	 * Counted clicks since the last ad attempt; incrementAdCounter resets it when it reaches the
	 * interval.
	 */
	private Integer clickCount = 0;

	/**
	 * Source of the key strings and the key URL. It stays null until bindButtons first runs and
	 * falls back to a fresh FreeboxRemote, then a VALID_CODE broadcast replaces it with the
	 * manager's checked remote.
	 */
	private FreeboxRemote remoteCodes;
	private InterstitialAd interstitialAd;
	private DialogFragment confDialog;

	private View.OnClickListener toggleNumpadListener = new View.OnClickListener() {
		@Override
		public void onClick(final View v) {
			toggleNumpad();
		}
	};

	/**
	 * Used by most remote keys: counts toward the interstitial interval, then sends the tag stored
	 * on the pressed view.
	 */
	private View.OnClickListener keyClickListener = new View.OnClickListener() {
		@Override
		public void onClick(final View v) {
			incrementAdCounter();
			handleKey((String) v.getTag());
		}
	};

	/**
	 * Sends the tag without touching the ad counter; bound to volume up and down and the ten
	 * digits, so presses there never trigger an ad.
	 */
	private View.OnClickListener directKeyListener = new View.OnClickListener() {
		@Override
		public void onClick(final View v) {
			handleKey((String) v.getTag());
		}
	};

	private View.OnLongClickListener keyLongClickListener = new View.OnLongClickListener() {
		@Override
		public boolean onLongClick(final View v) {
			incrementAdCounter();
			handleKey((String) v.getTag() + remoteCodes.getKeyNone());
			// Consumed, so the click listener does not also run on release: one long press sends
			// tag plus getKeyNone() once and counts once toward the ad counter.
			return true;
		}
	};

	private View.OnLongClickListener padLongClickListener = new View.OnLongClickListener() {
		@Override
		public boolean onLongClick(final View v) {
			handleKey((String) v.getTag() + remoteCodes.getKeyNone());
			// Consumed too, so the plain digit is not sent after this one. Pad keys never count
			// toward the ad counter.
			return true;
		}
	};

	/**
	 * Tracks the code-check status broadcast by FreeConnectManager and updates codeValid, which
	 * handleKey reads on every press.
	 */
	private BroadcastReceiver statusReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(final Context context, final Intent intent) {
			final String message = intent.getAction();
			// Actions are matched with contains, so the order matters: INVALID_CODE is tested
			// before VALID_CODE because "INVALID_CODE".contains("VALID_CODE") is true and would
			// otherwise mark the code valid.
			if (message.contains("wifiKo")) {
				codeValid = false;

			} else if (message.contains("wifiOk")) {
				codeValid = false;

			} else if (message.contains("wifiLoading")) {
				codeValid = false;

			} else if (message.contains("INVALID_CODE")) {
				codeValid = false;

			} else if (message.contains("VALID_CODE")) {
				// Persists the checked code, takes the manager's checker as the new key source and
				// rebinds, so every button tag comes from it.
				codeValid = true;
				FreeConnectManager.getInstance(getActivity()).saveCodeChecker();
				remoteCodes = (FreeboxRemote) FreeConnectManager.getInstance(getActivity()).getCodeChecker();
				bindButtons();
			} else if (message.contains("ERROR_CODE")) {
				codeValid = false;

			}
		}
	};

	/**
	 * Swaps between the arrow-cross layout and the digit layout; the toggle button's text names
	 * the layout that is hidden, "+" while digits show and "123" while the cross shows.
	 */
	public void switchKeypadLayout() {
		final RelativeLayout croixLayout = (RelativeLayout) getView().findViewById(R.id.contentCroix);
		final RelativeLayout numLayout = (RelativeLayout) getView().findViewById(R.id.contentChiffre);
		final Button keypadToggleButton = (Button) getView().findViewById(R.id.freebox_123);
		if (croixLayout.getVisibility() == View.VISIBLE) {
			croixLayout.setVisibility(View.GONE);
			numLayout.setVisibility(View.VISIBLE);
			keypadToggleButton.setText("+");

		} else {
			croixLayout.setVisibility(View.VISIBLE);
			numLayout.setVisibility(View.GONE);
			keypadToggleButton.setText("123");
		}
	}

	public void toggleNumpad() {
		switchKeypadLayout();
	}

	/**
	 * Runs on each onResume. When isPremium() returns false the field is set to null and
	 * showInterstitialAd does nothing; otherwise an ad is requested, and each close requests the
	 * next one with the same AdRequest so an ad can be ready for the following interval.
	 */
	private void loadInterstitialAd() {
		final BillingManager manager = BillingManager.getInstance(getContext());
		if (!manager.isPremium()) {
			interstitialAd = null;
			return;
		}
		interstitialAd = new InterstitialAd(getContext());
		interstitialAd.setAdUnitId(getString(R.string.ADMOB_INTER));
		final AdRequest request = new AdRequest.Builder().build();
		interstitialAd.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded() {
				// Marks the app initialized only once an ad finishes loading.
				CustomApp.setInitialized(true);
			}

			@Override
			public void onAdClosed() {
				super.onAdClosed();
				interstitialAd.loadAd(request);
			}
		});
		interstitialAd.loadAd(request);
	}

	/**
	 * Returns quietly when no ad exists or none has finished loading; incrementAdCounter resets
	 * the count either way.
	 */
	private void showInterstitialAd() {
		if (interstitialAd == null || !interstitialAd.isLoaded()) {
			return;
		}
		interstitialAd.show();
	}

	private void incrementAdCounter() {
		clickCount++;
		// With an interval of 8, the 8th counted click tries to show the ad and the count goes back
		// to 0, so it fires every 8th click. A zero interval would throw ArithmeticException.
		if (clickCount % FreeConnectManager.interstitialClickInterval == 0) {
			showInterstitialAd();
			clickCount = 0;
		}
	}

	public void handleKey(final String button) {
		// Vibrates for 50 ms only when the "vibe" preference under "telec" is exactly "1".
		if ("1".equals(FreeConnectManager.getInstance(getActivity()).getPreference("telec", "vibe"))) {
			if (getActivity() != null) {
				final Vibrator vibe = (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);
				if (vibe != null) {
					vibe.vibrate(50);
				}
			}
		}
		// An open "dialogConf" fragment also allows sending, so keys pressed while the config
		// dialog is up still go out with the current remoteCodes.
		final Fragment dialog = getActivity().getSupportFragmentManager().findFragmentByTag("dialogConf");
		if (codeValid || dialog != null) {
			sendHttpGet(remoteCodes.getKeyUrl(), button);
		} else {
			// A new dialog is created on each rejected press. Showing is skipped while the
			// activity is finishing, and any exception from show is only printed.
			confDialog = ConfigDialog.create();
			try {
				if (getActivity() != null && !getActivity().isFinishing()) {
					confDialog.show(getActivity().getSupportFragmentManager(), "dialogConf");
				}
			} catch (final Exception e) {
				e.printStackTrace();
			}
		}
	}

	// The first argument is the base URL; each following one is appended to it and requested in turn.
	public synchronized void sendHttpGet(final String... rcArgs) {
		// Each call starts its own thread, so synchronized only covers starting it; requests from
		// separate presses can run at the same time and complete in any order. With fewer than two
		// arguments the loop does nothing and the client is just shut down.
		new Thread(new Runnable() {
			@Override
			public void run() {
				final BasicHttpParams httpParameters = new BasicHttpParams();
				final HttpClient httpclient = new DefaultHttpClient(httpParameters);
				final HttpGet httpGet = new HttpGet();
				try {
					// Requests run one after another on the same HttpGet, so for (url, "a", "b")
					// it fetches url+"a" and then url+"b".
					for (int i = 1; i < rcArgs.length; i++) {
						try {
							httpGet.setURI(new URI(rcArgs[0] + rcArgs[i]));
							// The handler hands back the response unchanged, and the value
							// returned by execute is discarded.
							final ResponseHandler<Object> responseHandler = new ResponseHandler<Object>() {
								@Override
								public Object handleResponse(final HttpResponse response) {
									return passThrough(response);
								}

								public HttpResponse passThrough(final HttpResponse response) {
									return response;
								}
							};
							httpclient.execute(httpGet, responseHandler);
						} catch (final SocketTimeoutException e) {
							e.printStackTrace();
						}
					}
				} catch (final Exception e) {
					e.printStackTrace();
				}
				// Reached after success or failure alike, so the client's connections are released
				// every time.
				httpclient.getConnectionManager().shutdown();
			}
		}).start();
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		return inflater.inflate(R.layout.telecommande, container, false);
	}

	@Override
	public void onViewCreated(final View view, final Bundle savedInstanceState) {
		// Registers for the six status actions handled by statusReceiver; onDestroyView
		// unregisters it, keeping registration paired with the view's lifetime.
		final IntentFilter statusIntentFilter = new IntentFilter("wifiKo");
		statusIntentFilter.addAction("wifiOk");
		statusIntentFilter.addAction("wifiLoading");
		statusIntentFilter.addAction("INVALID_CODE");
		statusIntentFilter.addAction("ERROR_CODE");
		statusIntentFilter.addAction("VALID_CODE");
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(statusReceiver, statusIntentFilter);

		super.onViewCreated(view, savedInstanceState);
		// Enables onCreateOptionsMenu, whose menu depends on the purchase state.
		setHasOptionsMenu(true);
	}

	@Override
	public void onCreateOptionsMenu(final Menu menu, final MenuInflater menuinflater) {
		FreeConnectManager.getInstance(getActivity()).getPreference("telec_free", "launch_video");
		// menu_with_buy is inflated when isPurchased() is true and menu_without_buy otherwise;
		// onResume invalidates the menu so a change in purchase state is picked up.
		if (BillingManager.getInstance(getActivity()).isPurchased()) {
			menuinflater.inflate(R.menu.menu_with_buy, menu);
		} else {
			menuinflater.inflate(R.menu.menu_without_buy, menu);
		}
		super.onCreateOptionsMenu(menu, menuinflater);
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		// Refresh restarts the code check, whose outcome arrives later as a broadcast; buy
		// delegates to startPurchase.
		if (item.getItemId() == R.id.action_refresh) {
			FreeConnectManager.getInstance(getActivity()).startCodeCheck();
			return true;
		} else if (item.getItemId() == R.id.action_buy) {
			startPurchase();
			return true;
		}
		return false;
	}

	/**
	 * Shows or hides the channel container and its separator together.
	 */
	private void setChannelPanelVisible(final boolean visible) {
		final int visibilityFlag = visible ? View.VISIBLE : View.GONE;
		getView().findViewById(R.id.fragmentContainerChaine).setVisibility(visibilityFlag);
		getView().findViewById(R.id.verticalSeparator).setVisibility(visibilityFlag);
	}

	@Override
	public void onResume() {
		super.onResume();
		// The ad is rebuilt and the menu invalidated on every resume, so premium and purchase
		// changes made while paused take effect.
		loadInterstitialAd();
		getActivity().supportInvalidateOptionsMenu();
		// Screens that are neither large nor xlarge hide the channel panel. Otherwise a fresh
		// ChaineFragment replaces any previous one in the container, using commitAllowingStateLoss
		// so the commit does not throw if state was already saved.
		if (!AppUtils.isLargeScreen(getActivity()) && !AppUtils.isXLargeScreen(getActivity())) {
			setChannelPanelVisible(false);
		} else {
			final FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
			fragmentTransaction.replace(R.id.fragmentContainerChaine, new ChaineFragment(), "ChaineFragment");
			fragmentTransaction.commitAllowingStateLoss();
		}
		// Binds with the current remoteCodes before the code check starts, so buttons carry
		// default codes until a VALID_CODE broadcast rebinds them.
		bindButtons();
		FreeConnectManager.getInstance(getActivity()).startCodeCheck();
	}

	/**
	 * Stores each key string as the view tag, which the listeners read back when pressed. Setting
	 * a listener replaces the previous one, so the second call after VALID_CODE still leaves one
	 * listener per button.
	 */
	private void bindButtons() {
		if (remoteCodes == null) {
			remoteCodes = new FreeboxRemote();
		}

		final ImageButton imgHome = (ImageButton) getView().findViewById(R.id.freebox_menu);
		imgHome.setTag(remoteCodes.getHomeKey());
		imgHome.setOnClickListener(keyClickListener);
		imgHome.setOnLongClickListener(keyLongClickListener);

		final ImageButton imgUp = (ImageButton) getView().findViewById(R.id.freebox_arrowUp);
		imgUp.setTag(remoteCodes.getUpKey());
		imgUp.setOnClickListener(keyClickListener);
		imgUp.setOnLongClickListener(keyLongClickListener);

		final ImageButton imgLeft = (ImageButton) getView().findViewById(R.id.freebox_arrowLeft);
		imgLeft.setTag(remoteCodes.getLeftKey());
		imgLeft.setOnClickListener(keyClickListener);
		imgLeft.setOnLongClickListener(keyLongClickListener);

		final ImageButton imgOk = (ImageButton) getView().findViewById(R.id.freebox_arrowOk);
		imgOk.setTag(remoteCodes.getOkKey());
		imgOk.setOnClickListener(keyClickListener);
		imgOk.setOnLongClickListener(keyLongClickListener);

		final ImageButton imgRight = (ImageButton) getView().findViewById(R.id.freebox_arrowRight);
		imgRight.setTag(remoteCodes.getRightKey());
		imgRight.setOnClickListener(keyClickListener);
		imgRight.setOnLongClickListener(keyLongClickListener);

		final ImageButton imgDown = (ImageButton) getView().findViewById(R.id.freebox_arrowDown);
		imgDown.setTag(remoteCodes.getDownKey());
		imgDown.setOnClickListener(keyClickListener);
		imgDown.setOnLongClickListener(keyLongClickListener);

		final ImageButton imgRed = (ImageButton) getView().findViewById(R.id.freebox_rButton);
		imgRed.setTag(remoteCodes.getRedKey());
		imgRed.setOnClickListener(keyClickListener);
		imgRed.setOnLongClickListener(keyLongClickListener);

		final ImageButton imgGreen = (ImageButton) getView().findViewById(R.id.freebox_gButton);
		imgGreen.setTag(remoteCodes.getGreenKey());
		imgGreen.setOnClickListener(keyClickListener);
		imgGreen.setOnLongClickListener(keyLongClickListener);

		final ImageButton imgYellow = (ImageButton) getView().findViewById(R.id.freebox_yButton);
		imgYellow.setTag(remoteCodes.getYellowKey());
		imgYellow.setOnClickListener(keyClickListener);
		imgYellow.setOnLongClickListener(keyLongClickListener);

		final ImageButton imgBlue = (ImageButton) getView().findViewById(R.id.freebox_bButton);
		imgBlue.setTag(remoteCodes.getBlueKey());
		imgBlue.setOnClickListener(keyClickListener);
		imgBlue.setOnLongClickListener(keyLongClickListener);

		final ImageButton imgRecord = (ImageButton) getView().findViewById(R.id.freebox_record);
		imgRecord.setTag(remoteCodes.getRecKey());
		imgRecord.setOnClickListener(keyClickListener);
		imgRecord.setOnLongClickListener(keyLongClickListener);

		// Rewind, forward and the channel keys get no long-press listener, so holding them sends
		// only the plain tag through the click listener.
		final ImageButton imgRew = (ImageButton) getView().findViewById(R.id.freebox_reward);
		imgRew.setTag(remoteCodes.getRewindKey());
		imgRew.setOnClickListener(keyClickListener);

		final ImageButton imgFwd = (ImageButton) getView().findViewById(R.id.freebox_forward);
		imgFwd.setTag(remoteCodes.getForwardKey());
		imgFwd.setOnClickListener(keyClickListener);

		final ImageButton imgPlay = (ImageButton) getView().findViewById(R.id.freebox_play);
		imgPlay.setTag(remoteCodes.getPlayKey());
		imgPlay.setOnClickListener(keyClickListener);
		imgPlay.setOnLongClickListener(keyLongClickListener);

		final ImageButton imgChanPlus = (ImageButton) getView().findViewById(R.id.freebox_chainePlus);
		imgChanPlus.setTag(remoteCodes.getChannelUpKey());
		imgChanPlus.setOnClickListener(keyClickListener);

		final ImageButton imgChanMinus = (ImageButton) getView().findViewById(R.id.freebox_chaineMoins);
		imgChanMinus.setTag(remoteCodes.getChannelDownKey());
		imgChanMinus.setOnClickListener(keyClickListener);

		// Volume keys use directKeyListener, so repeated volume presses never count toward an ad.
		final ImageButton imgVolPlus = (ImageButton) getView().findViewById(R.id.freebox_volumePlus);
		imgVolPlus.setTag(remoteCodes.getVolumeUpKey());
		imgVolPlus.setOnClickListener(directKeyListener);

		final ImageButton imgVolMinus = (ImageButton) getView().findViewById(R.id.freebox_volumeMoins);
		imgVolMinus.setTag(remoteCodes.getVolumeDownKey());
		imgVolMinus.setOnClickListener(directKeyListener);

		final ImageButton imgMute = (ImageButton) getView().findViewById(R.id.freebox_volumeMute);
		imgMute.setTag(remoteCodes.getMuteKey());
		imgMute.setOnClickListener(keyClickListener);
		imgMute.setOnLongClickListener(keyLongClickListener);

		// The toggle carries no tag and sends nothing; it only swaps the visible keypad.
		final Button keypadToggle = (Button) getView().findViewById(R.id.freebox_123);
		keypadToggle.setOnClickListener(toggleNumpadListener);

		final ImageButton imgPower = (ImageButton) getView().findViewById(R.id.freebox_power);
		imgPower.setTag(remoteCodes.getPowerKey());
		imgPower.setOnClickListener(keyClickListener);
		imgPower.setOnLongClickListener(keyLongClickListener);

		// Digits send directly without ad counting, and a long press sends the digit plus
		// getKeyNone().
		final ImageButton imgPad1 = (ImageButton) getView().findViewById(R.id.freebox_pad1);
		imgPad1.setTag(remoteCodes.getDigit1());
		imgPad1.setOnClickListener(directKeyListener);
		imgPad1.setOnLongClickListener(padLongClickListener);

		final ImageButton imgPad2 = (ImageButton) getView().findViewById(R.id.freebox_pad2);
		imgPad2.setTag(remoteCodes.getDigit2());
		imgPad2.setOnClickListener(directKeyListener);
		imgPad2.setOnLongClickListener(padLongClickListener);

		final ImageButton imgPad3 = (ImageButton) getView().findViewById(R.id.freebox_pad3);
		imgPad3.setTag(remoteCodes.getDigit3());
		imgPad3.setOnClickListener(directKeyListener);
		imgPad3.setOnLongClickListener(padLongClickListener);

		final ImageButton imgPad4 = (ImageButton) getView().findViewById(R.id.freebox_pad4);
		imgPad4.setTag(remoteCodes.getDigit4());
		imgPad4.setOnClickListener(directKeyListener);
		imgPad4.setOnLongClickListener(padLongClickListener);

		final ImageButton imgPad5 = (ImageButton) getView().findViewById(R.id.freebox_pad5);
		imgPad5.setTag(remoteCodes.getDigit5());
		imgPad5.setOnClickListener(directKeyListener);
		imgPad5.setOnLongClickListener(padLongClickListener);

		final ImageButton imgPad6 = (ImageButton) getView().findViewById(R.id.freebox_pad6);
		imgPad6.setTag(remoteCodes.getDigit6());
		imgPad6.setOnClickListener(directKeyListener);
		imgPad6.setOnLongClickListener(padLongClickListener);

		final ImageButton imgPad7 = (ImageButton) getView().findViewById(R.id.freebox_pad7);
		imgPad7.setTag(remoteCodes.getDigit7());
		imgPad7.setOnClickListener(directKeyListener);
		imgPad7.setOnLongClickListener(padLongClickListener);

		final ImageButton imgPad8 = (ImageButton) getView().findViewById(R.id.freebox_pad8);
		imgPad8.setTag(remoteCodes.getDigit8());
		imgPad8.setOnClickListener(directKeyListener);
		imgPad8.setOnLongClickListener(padLongClickListener);

		final ImageButton imgPad9 = (ImageButton) getView().findViewById(R.id.freebox_pad9);
		imgPad9.setTag(remoteCodes.getDigit9());
		imgPad9.setOnClickListener(directKeyListener);
		imgPad9.setOnLongClickListener(padLongClickListener);

		final ImageButton imgPad0 = (ImageButton) getView().findViewById(R.id.freebox_pad0);
		imgPad0.setTag(remoteCodes.getDigit0());
		imgPad0.setOnClickListener(directKeyListener);
		imgPad0.setOnLongClickListener(padLongClickListener);
	}

	@Override
	public void onDestroyView() {

		// Undoes the registration from onViewCreated; an IllegalArgumentException here is only
		// printed so teardown continues.
		try {
			if (getActivity() != null) {
				LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(statusReceiver);
			}
		} catch (final IllegalArgumentException ex) {
			ex.printStackTrace();
		}

		// Removes the child ChaineFragment that onResume added; commitAllowingStateLoss lets this
		// run even after state has been saved.
		if (getView().findViewById(R.id.fragmentContainerChaine) != null) {
			final ChaineFragment chainFragment = (ChaineFragment) getChildFragmentManager().findFragmentByTag("ChaineFragment");
			if (chainFragment != null) {
				final FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
				transaction.remove(chainFragment);
				transaction.commitAllowingStateLoss();
			}
		}
		super.onDestroyView();
	}

}
