/*
 * Keeps the set of bought product ids in one shared instance, loaded from and saved to the
 * "billing"/"purchases" entry of ObjectFileStore. getInstance stores the Context that start() and
 * save() use, so it must be called before either of them. Ads show while PRODUCT_ID is missing
 * from the set. start() replaces the in-memory set with the saved one, so changes made without
 * save() are lost.
 */
package com.elvelia.tv.billing;

import android.content.Context;

import java.util.HashSet;

import com.elvelia.tv.manager.ObjectFileStore;

public class BillingManager {

    /** The product that removes the ads. */
    public static final String PRODUCT_ID = "remove_ads";

    private static BillingManager instance;
    private static Context context;

    /**
     * Starts empty, so isPurchased() is false and ads show until start() loads a saved set.
     */
    private HashSet<String> purchases = new HashSet<String>();
    private IabHelper iabHelper;

    /**
     * Every call replaces the stored context, as in the other managers.
     */
    public static BillingManager getInstance(Context context) {
        BillingManager.context = context;
        if (instance == null)
            instance = new BillingManager();
        return instance;
    }

    /**
     * Reads the purchases kept by save() at the last run and creates the billing client.
     */
    @SuppressWarnings("unchecked")
    public void start() {
        HashSet<String> saved = (HashSet<String>) ObjectFileStore.load(context, "billing", "purchases");
        // A null load result gives an empty set, so nothing counts as bought.
        purchases = saved != null ? saved : new HashSet<String>();
        iabHelper = new IabHelper();
    }

    public IabHelper getIabHelper() {
        return iabHelper;
    }

    /**
     * Changes stay in memory until save(). Adding an id that is already present, or removing one
     * that is absent, changes nothing.
     */
    public void setPurchased(String productId, boolean purchased) {
        if (purchased) {
            purchases.add(productId);
        } else {
            purchases.remove(productId);
        }
    }

    public void save() {
        ObjectFileStore.save(context, purchases, "billing", "purchases");
    }

    public boolean isPurchased() {
        return purchases.contains(PRODUCT_ID);
    }

    /**
     * Premium status and the ad decision both come from the same membership test, so
     * shouldShowAds() is always the opposite of isPremium().
     */
    public boolean isPremium() {
        return isPurchased();
    }

    public boolean shouldShowAds() {
        return !isPurchased();
    }
}
