// Stand-in for Google Play Billing's BillingClient (com.android.billingclient.api), under the
// member names the app calls. Play Billing is a billing service that cannot be reached here;
// this is a plain stand-in that answers "not paid":
// - the account holds no purchases, and launchBillingFlow answers "user cancelled" (code 1);
// - the account is static, so every client sees the same purchases;
// - only the test hooks addPurchase, setPurchaseSucceeds and reset change it. They are for
//   tests only: nothing in the app may call them.
// Answers are posted to the main Looper, as the real client answers asynchronously.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BillingClient {
    // Connection states as c() reports them.
    private static final int DISCONNECTED = 0;
    private static final int CONNECTED = 2;

    // Response codes.
    private static final int OK = 0;
    private static final int USER_CANCELED = 1;

    // The account: owned purchases by product type ("inapp", "subs"). Guarded by BillingClient.class.
    private static final Map<String, List<Purchase>> ownedPurchases = new HashMap<>();
    private static boolean purchaseSucceeds;
    private static int purchaseCount;

    private final PurchasesUpdatedListener purchasesUpdatedListener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private volatile int connectionState = DISCONNECTED;

    private BillingClient(PurchasesUpdatedListener purchasesUpdatedListener) {
        this.purchasesUpdatedListener = purchasesUpdatedListener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        // Enables pending purchases; nothing to do in the stand-in.
        public Builder b() {
            return this;
        }

        // Builds the client.
        public BillingClient a() {
            return new BillingClient(listener);
        }
    }

    // Starts the connection: the client is connected at once and the listener is told so.
    public void i(final g_2 listener) {
        connectionState = CONNECTED;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (connectionState == CONNECTED && listener != null) {
                    listener.r(new BillingResult(OK));
                }
            }
        });
    }

    // Whether the client is ready.
    public boolean d() {
        return connectionState == CONNECTED;
    }

    // Ends the connection.
    public void b() {
        connectionState = DISCONNECTED;
    }

    // The connection state: 0 disconnected, 2 connected.
    public int c() {
        return connectionState;
    }

    // Answers with the purchases of the product type that the account holds.
    public void queryPurchasesAsync(QueryPurchasesParams params, final n_2 listener) {
        final List<Purchase> purchases = new ArrayList<>();
        synchronized (BillingClient.class) {
            List<Purchase> owned = ownedPurchases.get(params.getProductType());
            if (owned != null) {
                purchases.addAll(owned);
            }
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.h(new BillingResult(OK), purchases);
            }
        });
    }

    // Marks the account's purchase with the params' token acknowledged.
    public void acknowledgePurchase(AcknowledgePurchaseParams params, final AcknowledgePurchaseResponseListener listener) {
        String token = params.getPurchaseToken();
        synchronized (BillingClient.class) {
            for (List<Purchase> owned : ownedPurchases.values()) {
                for (Purchase purchase : owned) {
                    if (purchase.c() != null && purchase.c().equals(token)) {
                        purchase.markAcknowledged();
                    }
                }
            }
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onAcknowledgePurchaseResponse(new BillingResult(OK));
                }
            }
        });
    }

    // Starts buying productId. Unpaid: the listener gets code 1 (user cancelled) and no purchase.
    // Only when a test has called setPurchaseSucceeds(true) does a new purchased, unacknowledged
    // "inapp" purchase go into the account, and the listener gets code 0 with it.
    public BillingResult launchBillingFlow(Activity activity, String productId) {
        final int code;
        final List<Purchase> bought;
        synchronized (BillingClient.class) {
            if (purchaseSucceeds) {
                purchaseCount++;
                Purchase purchase = new Purchase("stub-token-" + productId + "-" + purchaseCount, 1, false);
                addPurchase("inapp", purchase);
                code = OK;
                bought = new ArrayList<>();
                bought.add(purchase);
            } else {
                code = USER_CANCELED;
                bought = null;
            }
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (purchasesUpdatedListener != null) {
                    purchasesUpdatedListener.onPurchasesUpdated(new BillingResult(code), bought);
                }
            }
        });
        return new BillingResult(code);
    }

    // TEST HOOK ONLY, never called by the app (a succeeding launchBillingFlow uses it): puts a purchase of the product type into the account.
    public static void addPurchase(String type, Purchase purchase) {
        synchronized (BillingClient.class) {
            List<Purchase> owned = ownedPurchases.get(type);
            if (owned == null) {
                owned = new ArrayList<>();
                ownedPurchases.put(type, owned);
            }
            owned.add(purchase);
        }
    }

    // TEST HOOK ONLY, never called by the app: whether launchBillingFlow succeeds (false by default).
    public static void setPurchaseSucceeds(boolean succeeds) {
        synchronized (BillingClient.class) {
            purchaseSucceeds = succeeds;
        }
    }

    // TEST HOOK ONLY, never called by the app: empties the account and makes purchases fail again.
    public static void reset() {
        synchronized (BillingClient.class) {
            ownedPurchases.clear();
            purchaseSucceeds = false;
            purchaseCount = 0;
        }
    }
}
