/*
 * Checks the app's start: billing is started, the remote is the first screen, and when the ad
 * fails the failed-banner area replaces the hidden banner.
 */
package com.elvelia.tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.support.v4.app.Fragment;

import com.elvelia.tv.billing.BillingManager;
import com.elvelia.tv.remote.MainActivity;
import com.elvelia.tv.remote.RemoteFragment;
import com.elvelia.tv.view.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Before
    public void setUp() throws Exception {
        AppTestSupport.resetManagers();
    }

    @Test
    public void startsOnTheRemoteWhoseFailedBannerGivesWayToTheRemoveAdsArea() throws Exception {
        MainActivity activity = AppTestSupport.startMainActivity();
        // getIabHelper is non-null only after start(), so this shows start() ran during app
        // startup.
        assertNotNull("CustomApp started billing", BillingManager.getInstance(activity).getIabHelper());
        Fragment remote = AppTestSupport.screen(activity);
        assertTrue(remote instanceof RemoteFragment);
        // Ad failure is reported in the background, so the test waits for the failed-banner area.
        AppTestSupport.waitFor(() -> remote.getView().findViewById(R.id.pubLayoutFailed).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, remote.getView().findViewById(R.id.pubLayout).getVisibility());
    }
}
