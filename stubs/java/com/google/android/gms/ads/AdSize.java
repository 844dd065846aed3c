// Stand-in for the Google Mobile Ads SDK's AdSize, which the registry does not serve.
package com.google.android.gms.ads;

public class AdSize {

    /**
     * These carry no width or height, unlike the SDK's sizes.
     */
    public static final AdSize BANNER = new AdSize();
    public static final AdSize FULL_BANNER = new AdSize();

    private AdSize() {
    }
}
