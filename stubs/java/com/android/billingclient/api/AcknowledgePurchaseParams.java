// Stand-in for Google Play Billing (com.android.billingclient.api), under the member names
// the app calls. Play Billing is a billing service that cannot be reached here; this is a
// plain stand-in that answers "not paid" unless a test arranges otherwise (see BillingClient).
package com.android.billingclient.api;

public class AcknowledgePurchaseParams {
    private final String purchaseToken;

    private AcknowledgePurchaseParams(String purchaseToken) {
        this.purchaseToken = purchaseToken;
    }

    // A new builder.
    public static Builder b() {
        return new Builder();
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public static class Builder {
        private String purchaseToken;

        // Sets the token of the purchase to acknowledge.
        public Builder b(String purchaseToken) {
            this.purchaseToken = purchaseToken;
            return this;
        }

        // Builds the params.
        public AcknowledgePurchaseParams a() {
            return new AcknowledgePurchaseParams(purchaseToken);
        }
    }
}
