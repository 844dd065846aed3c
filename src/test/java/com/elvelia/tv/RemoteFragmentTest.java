package com.elvelia.tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.MotionEvent;
import android.view.View;

import com.elvelia.tv.manager.FreeConnectManager;
import com.elvelia.tv.manager.FreeboxRemote;
import com.elvelia.tv.remote.FreeboxSetupFragment;
import com.elvelia.tv.remote.MainActivity;
import com.elvelia.tv.standin.FreeboxStandIn;
import com.elvelia.tv.view.R;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RemoteFragmentTest {

    private FreeboxStandIn box;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.resetManagers();
        // Wi-Fi is connected before the box starts and before any activity, so the remote's
        // startup check can reach the box.
        AppTestSupport.connectWifi(true);
        box = new FreeboxStandIn(AppTestSupport.BOX_CODE, false).start();
    }

    @After
    public void tearDown() {
        box.stop();
    }

    /** Saves the box's code, as the settings screen does, and collects the code checks' results. */
    private void saveTheBoxCode(List<String> codeResults) throws Exception {
        FreeConnectManager manager = FreeConnectManager.getInstance(AppTestSupport.app());
        // A check of the right code returns 1.
        assertEquals(1, ((FreeboxRemote) FreeConnectManager.getCodeChecker()).checkCode(AppTestSupport.BOX_CODE, true));
        manager.saveCodeChecker();
        // The reset comes after the save, so the next FreeConnectManager must read the code from
        // storage.
        AppTestSupport.resetManagers();
        // One receiver collects all three outcomes in the order they arrive, so a test can assert
        // both which result came and how many.
        IntentFilter filter = new IntentFilter("VALID_CODE");
        filter.addAction("INVALID_CODE");
        filter.addAction("ERROR_CODE");
        // Registered before the activity starts, so the result of the startup check is captured.
        LocalBroadcastManager.getInstance(AppTestSupport.app()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                codeResults.add(intent.getAction());
            }
        }, filter);
    }

    private static View startOnTheRemote() {
        return AppTestSupport.screen(AppTestSupport.startMainActivity()).getView();
    }

    @Test
    public void aKnownCodeIsCheckedAndTheKeysReachTheBox() throws Exception {
        List<String> codeResults = new ArrayList<>();
        saveTheBoxCode(codeResults);
        View remote = startOnTheRemote();
        // Keys are pressed only after the startup check has reported the code valid.
        AppTestSupport.waitFor(() -> codeResults.contains("VALID_CODE"));
        remote.findViewById(R.id.freebox_volumePlus).performClick();
        // Each press is awaited before the next, so box.keys() grows by one each time.
        AppTestSupport.waitFor(() -> box.keys().size() == 1);
        remote.findViewById(R.id.freebox_arrowOk).performClick();
        AppTestSupport.waitFor(() -> box.keys().size() == 2);

        // freebox_123 toggles between the arrow pad (contentCroix) and the digit pad
        // (contentChiffre).
        remote.findViewById(R.id.freebox_123).performClick();
        assertEquals(View.VISIBLE, remote.findViewById(R.id.contentChiffre).getVisibility());
        assertEquals(View.GONE, remote.findViewById(R.id.contentCroix).getVisibility());
        remote.findViewById(R.id.freebox_pad7).performClick();
        AppTestSupport.waitFor(() -> box.keys().size() == 3);
        // The volume, OK and 7 keys arrive as "vol_inc", "ok" and "7".
        assertEquals(Arrays.asList("vol_inc", "ok", "7"), box.keys());
        remote.findViewById(R.id.freebox_123).performClick();
        assertEquals(View.VISIBLE, remote.findViewById(R.id.contentCroix).getVisibility());
        assertEquals(View.GONE, remote.findViewById(R.id.contentChiffre).getVisibility());
    }

    @Test
    public void aLongPressSendsItsKeyOnce() throws Exception {
        List<String> codeResults = new ArrayList<>();
        saveTheBoxCode(codeResults);
        View up = startOnTheRemote().findViewById(R.id.freebox_arrowUp);
        AppTestSupport.waitFor(() -> codeResults.contains("VALID_CODE"));
        long down = SystemClock.uptimeMillis();
        // obtain takes the down time, event time, action, x, y and meta state. Only the down event
        // is sent here, so the key stays held.
        up.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 1, 1, 0));
        // Advancing the clock by a second while the key is held triggers the long press.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        AppTestSupport.waitFor(() -> box.keys().contains("up"));
        // Releasing the key must not add another "up".
        up.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 1, 1, 0));
        AppTestSupport.idle();
        up.getRootView().findViewById(R.id.freebox_volumePlus).performClick();
        AppTestSupport.waitFor(() -> box.keys().contains("vol_inc"));
        // Exactly one "up" before "vol_inc" shows that holding and releasing the key sent it once.
        assertEquals(Arrays.asList("up", "vol_inc"), box.keys());
    }

    @Test
    public void withTheBoxOutOfReachTheSavedCodeIsReportedAsAnError() throws Exception {
        List<String> codeResults = new ArrayList<>();
        saveTheBoxCode(codeResults);
        // The box stops before the activity starts, so the startup check cannot reach it.
        box.stop();
        startOnTheRemote();
        AppTestSupport.waitFor(() -> !codeResults.isEmpty());
        // A single ERROR_CODE, and no INVALID_CODE, is the only result.
        assertEquals(Arrays.asList("ERROR_CODE"), codeResults);
    }

    @Test
    public void withoutACodeAKeyOpensTheDialogThatLeadsToTheSettings() throws Exception {
        // No code is saved in this test, so a key press has no code to send with.
        MainActivity activity = AppTestSupport.startMainActivity();
        // The press opens the configuration dialog under the tag "dialogConf" instead of sending a
        // key.
        AppTestSupport.screen(activity).getView().findViewById(R.id.freebox_arrowUp).performClick();
        AppTestSupport.idle();
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("dialogConf");
        ((AlertDialog) dialog.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the transaction that puts the settings screen in place.
        AppTestSupport.idle();
        assertTrue(AppTestSupport.screen(activity) instanceof FreeboxSetupFragment);
        assertTrue(box.keys().isEmpty());
    }
}
