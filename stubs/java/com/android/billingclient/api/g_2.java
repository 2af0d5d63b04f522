// Stand-in for Google Play Billing (com.android.billingclient.api), under the member names
// the app calls. Play Billing is a billing service that cannot be reached here; this is a
// plain stand-in that answers "not paid" unless a test arranges otherwise (see BillingClient).
package com.android.billingclient.api;

// Listener of the billing connection.
public interface g_2 {
    // The connection was lost.
    void q();

    // The connection is set up; code 0 means ready.
    void r(BillingResult billingResult);
}
