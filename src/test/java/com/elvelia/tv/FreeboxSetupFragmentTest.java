package com.elvelia.tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;
import android.os.Vibrator;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.elvelia.tv.manager.FreeConnectManager;
import com.elvelia.tv.manager.FreeboxRemote;
import com.elvelia.tv.remote.MainActivity;
import com.elvelia.tv.standin.FreeboxStandIn;
import com.elvelia.tv.view.R;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FreeboxSetupFragmentTest {

    /**
     * Stays null in tests that start no box, which is why tearDown checks it.
     */
    private FreeboxStandIn box;
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.resetManagers();
    }

    @After
    public void tearDown() {
        if (box != null) {
            box.stop();
        }
    }

    private View openSettings(boolean wifi, boolean v5) throws Exception {
        AppTestSupport.connectWifi(wifi);
        box = new FreeboxStandIn(AppTestSupport.BOX_CODE, v5).start();
        activity = AppTestSupport.startMainActivity();
        return AppTestSupport.openScreen(activity, 1);
    }

    private static String text(View screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /**
     * First waits for "KO", meaning the screen has finished its initial code check. Clicking
     * codeValeur then opens the code dialog under the tag "dialog", and idle lets it show. OK
     * broadcasts the typed code.
     */
    private void typeCode(View screen, String code) throws Exception {
        AppTestSupport.waitFor(() -> text(screen, R.id.codeStatus).equals("KO"));
        screen.findViewById(R.id.codeValeur).performClick();
        AppTestSupport.idle();
        AlertDialog dialog = (AlertDialog) ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("dialog")).getDialog();
        ((EditText) dialog.findViewById(android.R.id.edit)).setText(code);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void wifiAndAV6AreFoundAndTheRightCodeIsKept() throws Exception {
        // The Wi-Fi status is asserted without waiting, so it is set immediately. Detection
        // finishes later, hence the waitFor.
        View screen = openSettings(true, false);
        assertEquals("OK", text(screen, R.id.wifiStatus));
        assertTrue(text(screen, R.id.wifiName).contains("FreeWifi-Home"));
        AppTestSupport.waitFor(() -> text(screen, R.id.detectionStatus).equals("OK"));
        assertTrue(text(screen, R.id.freeboxName).contains("V6"));

        typeCode(screen, AppTestSupport.BOX_CODE);
        AppTestSupport.waitFor(() -> text(screen, R.id.codeStatus).equals("OK"));
        // After the reset, a new FreeConnectManager has to read the code from storage. Getting it
        // back shows the code was saved, not only held in memory.
        AppTestSupport.resetManagers();
        FreeConnectManager.getInstance(AppTestSupport.app());
        assertEquals(AppTestSupport.BOX_CODE, ((FreeboxRemote) FreeConnectManager.getCodeChecker()).getCurrentCode());
    }

    @Test
    public void aWrongCodeShowsTheHelpForTheDetectedModel() throws Exception {
        View screen = openSettings(true, true);
        // Waits for V5 detection before typing, so the help shown matches that model.
        AppTestSupport.waitFor(() -> text(screen, R.id.freeboxName).contains("V5"));
        typeCode(screen, "999");
        // resultText appears once the wrong code has been checked.
        AppTestSupport.waitFor(() -> screen.findViewById(R.id.resultText).getVisibility() == View.VISIBLE);
        assertEquals("KO", text(screen, R.id.codeStatus));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.recoV5).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.recoV6).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.episodePrev).getVisibility());
    }

    @Test
    public void withoutWifiTheScreenOffersToTurnItOn() throws Exception {
        // Without Wi-Fi every status is final at once, so nothing waits. Detection is KO and the
        // code area stays hidden.
        View screen = openSettings(false, false);
        assertEquals("KO", text(screen, R.id.wifiStatus));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.contentKo).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.activer).getVisibility());
        assertEquals("KO", text(screen, R.id.detectionStatus));
        assertEquals(View.GONE, screen.findViewById(R.id.contentCode).getVisibility());
    }

    @Test
    public void untickingVibrateStopsTheKeysVibration() throws Exception {
        // No box is started here; the power key only has to vibrate.
        AppTestSupport.connectWifi(false);
        activity = AppTestSupport.startMainActivity();
        Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
        // With vibration on by default, a key press vibrates even with no box and no code.
        AppTestSupport.screen(activity).getView().findViewById(R.id.freebox_power).performClick();
        assertTrue(shadowOf(vibrator).isVibrating());
        // Advancing the main looper by a second ends that vibration before the second press.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        // Unticks vibration on the settings screen. Reopening row 0 then builds a new remote,
        // whose power key must not vibrate.
        AppTestSupport.openScreen(activity, 1).findViewById(R.id.checkBoxVibe).performClick();
        AppTestSupport.openScreen(activity, 0).findViewById(R.id.freebox_power).performClick();
        assertFalse(shadowOf(vibrator).isVibrating());
    }
}
