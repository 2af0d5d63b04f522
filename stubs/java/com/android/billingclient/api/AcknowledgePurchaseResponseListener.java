// Stand-in for Google Play Billing (com.android.billingclient.api), under the member names
// the app calls. Play Billing is a billing service that cannot be reached here; this is a
// plain stand-in that answers "not paid" unless a test arranges otherwise (see BillingClient).
package com.android.billingclient.api;

public interface AcknowledgePurchaseResponseListener {
    void onAcknowledgePurchaseResponse(BillingResult billingResult);
}
