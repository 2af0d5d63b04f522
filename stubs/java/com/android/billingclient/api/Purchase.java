// Stand-in for Google Play Billing (com.android.billingclient.api), under the member names
// the app calls. Play Billing is a billing service that cannot be reached here; this is a
// plain stand-in that answers "not paid" unless a test arranges otherwise (see BillingClient).
package com.android.billingclient.api;

public class Purchase {
    private final String token;
    private final int state;
    private volatile boolean acknowledged;

    public Purchase(String token, int state, boolean acknowledged) {
        this.token = token;
        this.state = state;
        this.acknowledged = acknowledged;
    }

    // The purchase state: 1 purchased.
    public int b() {
        return state;
    }

    // The purchase token.
    public String c() {
        return token;
    }

    // Whether the purchase has been acknowledged.
    public boolean e() {
        return acknowledged;
    }

    // Called by BillingClient.acknowledgePurchase only.
    void markAcknowledged() {
        acknowledged = true;
    }
}
