// Stand-in for the in-app billing service's result of a purchase flow: a store response code,
// 0 meaning success, and its message.
package com.elvelia.tv.billing;

public class PurchaseResult {

    private final int response;
    private final String message;

    public PurchaseResult(int response, String message) {
        this.response = response;
        this.message = message;
    }

    public boolean isFailure() {
        return response != 0;
    }

    @Override
    public String toString() {
        return "PurchaseResult: " + message + " (response " + response + ")";
    }
}
