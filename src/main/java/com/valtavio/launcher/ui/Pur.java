/*
 * onCreate builds a billing client with purchaseListener, the buy button starts the "premium" flow
 * on it, and onDestroy releases it. The listener finishes with RESULT_OK only when b() of the
 * result is 0 and at least one purchase arrives; any other outcome keeps the screen open and shows
 * a toast.
 */
package com.valtavio.launcher.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.g_2;

import java.util.List;

import com.valtavio.launcher.R;

// The premium offer. A bought purchase is not stored here: the settings screen's own
// purchase handling (Sa.onResume -> queryPurchases -> handlePurchase) makes the user premium.
public class Pur extends AppCompatActivity implements g_2 {
    /**
     * Stays null if the builder throws; the buy button and onDestroy both test for that.
     */
    public BillingClient billingClient;

    public PurchasesUpdatedListener purchaseListener = new PurchasesUpdatedListener() {
        @Override
        public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
            // A null or empty purchase list also counts as not completed, even when b() is 0.
            if (billingResult.b() == 0 && purchases != null && !purchases.isEmpty()) {
                setResult(RESULT_OK);
                finish();
            } else {
                Toast.makeText(Pur.this, getString(R.string.pur_not_completed), Toast.LENGTH_SHORT).show();
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pur);

        Button buy = (Button) findViewById(R.id.pur_buy);
        Button close = (Button) findViewById(R.id.pur_close);
        buy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (billingClient != null) {
                    // A tap before the client exists does nothing.
                    billingClient.launchBillingFlow(Pur.this, "premium");
                }
            }
        });
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Pur.this.finish();
            }
        });

        try {
            billingClient = BillingClient.newBuilder(this)
                    .setListener(purchaseListener)
                    .b()
                    .a();
            // this is passed as the g_2 implementation, whose q and r bodies below are empty.
            billingClient.i(this);
        } catch (Exception e) {
        }
    }

    @Override
    public void q() {
    }

    @Override
    public void r(BillingResult billingResult) {
    }

    @Override
    public void onDestroy() {
        // The client is released before super.onDestroy, and only when d() returns true.
        if (billingClient != null && billingClient.d()) {
            billingClient.b();
        }
        super.onDestroy();
    }
}
