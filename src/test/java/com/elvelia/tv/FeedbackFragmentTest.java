/*
 * Tests the feedback screen, opened through menu row 2 in setUp. send() types into the screen's
 * text field and clicks the send menu item. Text is sent as a mail intent wrapped in a chooser;
 * blank text is refused with a toast.
 */
package com.elvelia.tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.widget.EditText;

import com.elvelia.tv.remote.FeedbackFragment;
import com.elvelia.tv.remote.MainActivity;
import com.elvelia.tv.view.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FeedbackFragmentTest {

    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.resetManagers();
        activity = AppTestSupport.startMainActivity();
        AppTestSupport.openScreen(activity, 2);
    }

    private void send(String text) {
        // Fails early if row 2 did not open the feedback screen.
        assertTrue(AppTestSupport.screen(activity) instanceof FeedbackFragment);
        ((EditText) AppTestSupport.screen(activity).getView().findViewById(android.support.v4.R.id.text)).setText(text);
        // Clicks the item in the activity's options menu, where the feedback screen's send action
        // lives.
        shadowOf(activity).clickMenuItem(R.id.action_send);
    }

    @Test
    public void theTextGoesOutByEmailThroughAChooser() {
        send("Merci.\nUne touche Guide ?");
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals(Uri.fromParts("mailto", activity.getString(R.string.textEmailAdress), null), mail.getData());
        assertEquals(activity.getString(R.string.textEmailSubject), mail.getStringExtra(Intent.EXTRA_SUBJECT));
        // The mail body is the typed text, then textEmailFin, then "( AppVersion : 1, OsVersion :
        // <sdk>, Model : <model> )".
        assertEquals("Merci.\nUne touche Guide ?" + activity.getString(R.string.textEmailFin)
                + "( AppVersion : 1, OsVersion : " + Build.VERSION.SDK_INT + ", Model : " + Build.MODEL + " )",
                mail.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void blankTextIsRefusedWithAToast() {
        // Spaces and a newline count as blank text.
        send("  \n ");
        assertEquals(activity.getString(R.string.textToastTextErr), ShadowToast.getTextOfLatestToast());
        // A null result means no activity was started.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
