/*
 * Base fragment that shows a banner ad in a layout slot, or a fallback panel that starts an in-app
 * purchase when tapped. onViewCreated finds the two layouts in the view, and onResume calls
 * refreshAd each time the fragment comes back. refreshAd checks the screen size and the subclass,
 * drops any previous AdView, asks BillingManager whether ads are wanted, and builds a new AdView.
 * Its unit ID and size depend on whether this is a RemoteFragment, a ChaineFragment or another
 * subclass. The ad listener then toggles between the banner and the fallback panel, and a
 * successful purchase is recorded in BillingManager and saved.
 */
package com.elvelia.tv.manager;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.elvelia.tv.billing.BillingManager;
import com.elvelia.tv.billing.IabHelper;
import com.elvelia.tv.billing.Purchase;
import com.elvelia.tv.billing.PurchaseResult;
import com.elvelia.tv.remote.ChaineFragment;
import com.elvelia.tv.remote.RemoteFragment;
import com.elvelia.tv.util.AppUtils;
import com.elvelia.tv.view.R;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

public class InAppMasterFragment extends Fragment  {

    private IabHelper iabHelper;
    private LinearLayout pubLayout;
    private RelativeLayout failedLayout;
    /**
     * Never changed in this class; onAdLoaded reveals the banner only while it is true.
     */
    private boolean showAdOnLoad = true;
    private AdView adView;

    public InAppMasterFragment() {
        super();
    }

    @Override
    public void onDestroy() {
        // Each step has its own try so that super.onDestroy still runs even if destroying the
        // AdView throws.
        try {
            if (adView != null)
                adView.destroy();
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            super.onDestroy();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshAd();
    }

    IabHelper.PurchaseFinishedListener purchaseListener = new IabHelper.PurchaseFinishedListener() {
        @Override
        public void onPurchaseFinished(PurchaseResult result, Purchase purchase) {
            Log.d("InAppMasterFragment", "--- Purchase finished: " + result + ", purchase: "
                    + purchase);
            // On failure nothing is recorded, so BillingManager's purchased state stays as it was.
            if (result.isFailure()) {
                Log.d("InAppMasterFragment", "Purchase failed.");
                return;
            }
            BillingManager.getInstance(getContext()).setPurchased(BillingManager.PRODUCT_ID, true);
            BillingManager.getInstance(getContext()).save();
            Log.d("InAppMasterFragment", "Purchase successful.");
        }
    };

    public void startPurchase() {
        Log.d("InAppMasterFragment", "--- Purchase start: ");
        iabHelper = BillingManager.getInstance(getContext()).getIabHelper();
        if (iabHelper != null) {
            // Ends any pending async work on the shared helper before launching the flow.
            iabHelper.endAsync();
            try {
                iabHelper.launchPurchaseFlow(getActivity(), BillingManager.PRODUCT_ID, 10001,
                        purchaseListener);
            } catch (IabHelper.IabAsyncInProgressException e) {
                // Both exceptions are only logged, so a tap during another operation simply does
                // nothing.
                Log.d("InAppMasterFragment", "Error launching purchase flow. Another async operation in progress.");
            } catch (IllegalStateException e) {
                Log.d("InAppMasterFragment", "Error launching purchase flow. Another async operation in progress.");
            }
        }

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        try {
            // If either view is missing or of another type, the catch nulls pubLayout, and
            // refreshAd then only logs.
            pubLayout = (LinearLayout) getView().findViewById(R.id.pubLayout);
            failedLayout = (RelativeLayout) getView().findViewById(R.id.pubLayoutFailed);
            failedLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    startPurchase();
                }
            });
        } catch (Exception e) {
            pubLayout = null;
            adView = null;
        }
    }


    public void refreshAd() {
        if (pubLayout != null && shouldShowAd()) {

                //CREATE THE View
                if (adView != null) {
                    // Destroys the previous banner and shows the fallback panel, so each refresh
                    // starts from a clean slot with no stale ad.
                    adView.destroy();
                    pubLayout.removeAllViews();
                    pubLayout.setVisibility(View.GONE);
                    failedLayout.setVisibility(View.VISIBLE);
                }
                // When no ads should be shown, both the banner slot and the fallback panel end up
                // hidden.
                if(!BillingManager.getInstance(getContext()).shouldShowAds()) {
                    failedLayout.setVisibility(View.GONE);
                    return;
                }
                adView = new AdView(getActivity());


                // A RemoteFragment uses the remote's unit ID, a ChaineFragment the channel list's,
                // and any other subclass the settings ID.
                if (this instanceof RemoteFragment) {
                    adView.setAdUnitId(getString(R.string.ADMOB_ID_TELECOMMANDE));
                } else {
                    if (this instanceof ChaineFragment) {
                        adView.setAdUnitId(getString(R.string.ADMOB_ID_CHAINE));
                    } else {
                        adView.setAdUnitId(getString(R.string.ADMOB_ID_REGLAGE));
                    }
                }

                adView.setAdSize(getAdSize());

                //Load the banner
                adView.setAdListener(new AdListener() {
                    @Override
                    public void onAdLoaded() {
                        try {
                            // Only reveals the banner if the slot still exists; the try keeps a
                            // late callback from crashing the app.
                            if (pubLayout != null && showAdOnLoad) {
                                pubLayout.setVisibility(View.VISIBLE);
                                failedLayout.setVisibility(View.GONE);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onAdFailedToLoad(int i) {
                        // On failure the half-built ad is removed and the tappable purchase panel
                        // takes its place.
                        if (pubLayout != null) {
                            pubLayout.removeAllViews();
                            pubLayout.setVisibility(View.GONE);
                            failedLayout.setVisibility(View.VISIBLE);
                        }
                    }
                });

                AdRequest request = new AdRequest.Builder()
                        .build();


                adView.loadAd(request);
                // The view is added right after loadAd is requested; the listener later switches
                // visibility once loading succeeds or fails.
                pubLayout.addView(adView);

        } else {
            // Also reached when shouldShowAd returns false, not only when pubLayout is null.
            Log.e(this.getClass().getName(), "No pubLayout");
        }

    }

    /**
     * Shows no ad for the remote on a large screen, nor for the channel list on an x-large screen.
     */
    private boolean shouldShowAd() {
        // Example: a RemoteFragment on a large screen returns false here without reaching the
        // second test; a ChaineFragment on an x-large screen that is not a large-screen remote
        // reaches the second test and also gets false.
        if (!AppUtils.isLargeScreen(getActivity()) || !(this instanceof RemoteFragment))
            return !AppUtils.isXLargeScreen(getActivity()) || !(this instanceof ChaineFragment);
        return false;
    }

    private AdSize getAdSize() {
        // A ChaineFragment on a large screen and a RemoteFragment on an x-large screen get
        // FULL_BANNER; every other case gets BANNER.
        if (AppUtils.isLargeScreen(getActivity()) && this instanceof ChaineFragment) {
            return AdSize.FULL_BANNER;
        } else if (AppUtils.isXLargeScreen(getActivity()) && this instanceof RemoteFragment)
            return AdSize.FULL_BANNER;
        else
            return AdSize.BANNER;
    }

}
