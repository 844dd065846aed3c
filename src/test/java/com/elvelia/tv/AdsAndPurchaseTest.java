/*
 * Robolectric tests of the ad banner and the remove-ads purchase. Without a purchase, the
 * failed-banner area appears; clicking it starts a purchase that the store refuses, and the ads
 * stay. A purchase written through BillingManager.save() survives a start() reload and removes the
 * banner.
 */
package com.elvelia.tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;

import com.elvelia.tv.billing.BillingManager;
import com.elvelia.tv.remote.MainActivity;
import com.elvelia.tv.view.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AdsAndPurchaseTest {

    @Before
    public void setUp() throws Exception {
        AppTestSupport.resetManagers();
    }

    @Test
    public void unpaidTheRemoveAdsAreaRunsAPurchaseThatTheStoreRefuses() throws Exception {
        View remote = AppTestSupport.screen(AppTestSupport.startMainActivity()).getView();
        View removeAds = remote.findViewById(R.id.pubLayoutFailed);
        // The failed-banner area becomes visible only after ad loading fails in the background, so
        // the test waits for it.
        AppTestSupport.waitFor(() -> removeAds.getVisibility() == View.VISIBLE);
        removeAds.performClick();
        // The refused purchase is detected only through this log message under the
        // "InAppMasterFragment" tag.
        assertTrue(ShadowLog.getLogsForTag("InAppMasterFragment").stream().anyMatch(log -> log.msg.equals("Purchase failed.")));
        assertFalse(BillingManager.getInstance(AppTestSupport.app()).isPurchased());
        assertTrue(BillingManager.getInstance(AppTestSupport.app()).shouldShowAds());
        assertEquals(View.VISIBLE, removeAds.getVisibility());
    }

    @Test
    public void aSavedPurchaseOutlivesARestartAndRemovesTheBanner() throws Exception {
        BillingManager billing = BillingManager.getInstance(AppTestSupport.app());
        billing.setPurchased(BillingManager.PRODUCT_ID, true);
        billing.save();
        // Clearing the flag in memory and then calling start() shows that the true value comes
        // back from the saved file, not from memory.
        billing.setPurchased(BillingManager.PRODUCT_ID, false);
        billing.start();
        assertTrue(billing.isPurchased());

        MainActivity activity = AppTestSupport.startMainActivity();
        View remote = AppTestSupport.screen(activity).getView();
        // An empty banner container means no ad view was added.
        assertEquals(0, ((ViewGroup) remote.findViewById(R.id.pubLayout)).getChildCount());
        assertEquals(View.GONE, remote.findViewById(R.id.pubLayoutFailed).getVisibility());
        Menu menu = shadowOf(activity).getOptionsMenu();
        // The buy menu item is still present after the purchase.
        assertNotNull(menu.findItem(R.id.action_buy));
    }
}
