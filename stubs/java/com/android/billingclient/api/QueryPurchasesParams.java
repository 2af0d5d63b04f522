// Stand-in for Google Play Billing (com.android.billingclient.api), under the member names
// the app calls. Play Billing is a billing service that cannot be reached here; this is a
// plain stand-in that answers "not paid" unless a test arranges otherwise (see BillingClient).
package com.android.billingclient.api;

public class QueryPurchasesParams {
    private final String productType;

    private QueryPurchasesParams(String productType) {
        this.productType = productType;
    }

    // A new builder.
    public static Builder a() {
        return new Builder();
    }

    public String getProductType() {
        return productType;
    }

    public static class Builder {
        private String productType;

        // Sets the product type ("inapp" or "subs").
        public Builder b(String productType) {
            this.productType = productType;
            return this;
        }

        // Builds the params.
        public QueryPurchasesParams a() {
            return new QueryPurchasesParams(productType);
        }
    }
}
