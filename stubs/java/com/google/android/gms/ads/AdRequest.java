// Stand-in for the Google Mobile Ads SDK's AdRequest, which the registry does not serve.
package com.google.android.gms.ads;

public class AdRequest {

    /** The error code given to onAdFailedToLoad: there is no ad server here to fill a request. */
    public static final int ERROR_CODE_NO_FILL = 3;

    private AdRequest() {
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
