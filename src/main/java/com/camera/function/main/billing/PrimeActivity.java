/*
 * Shows three buy buttons and a close button; each buy button starts the billing client's
 * subscription or purchase flow for its product id. The flow's result comes back through
 * onActivityResult, which hands it to the billing client, and the client then calls this
 * activity's handler methods. Only onProductPurchased acts: it writes the preference flags and
 * closes the screen. The client lives from onCreate until onDestroy releases it.
 */
package com.camera.function.main.billing;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.TransactionDetails;
import com.galaxys.camera4k.R;

/**
 * The premium offer: monthly or yearly subscription, or a one-time purchase, through the billing
 * client. Only a completed purchase sets the purchase flags (is_remove_ad, is_prime_month); a
 * failed or cancelled one leaves them as they are.
 */
public class PrimeActivity extends Activity implements BillingProcessor.IBillingHandler {
    /**
     * Product ids given to the billing client; the monthly and yearly ones go through subscribe,
     * the one-time one through purchase.
     */
    public static final String MONTH = "com.galaxys.camera4k.month";
    public static final String YEARLY = "com.galaxys.camera4k.yearly";
    public static final String ONE_TIME = "com.galaxys.camera4k.onetime";

    private BillingProcessor billing;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_prime);
        // Built with this activity as both the context and the handler that receives purchase
        // results.
        billing = new BillingProcessor(this, null, this);
        findViewById(R.id.prime_month).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                billing.subscribe(PrimeActivity.this, MONTH);
            }
        });
        findViewById(R.id.prime_year).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                billing.subscribe(PrimeActivity.this, YEARLY);
            }
        });
        findViewById(R.id.prime_once).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                billing.purchase(PrimeActivity.this, ONE_TIME);
            }
        });
        findViewById(R.id.prime_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void onProductPurchased(String productId, TransactionDetails details) {
        // Every product sets the same flags: ads off and prime on even for yearly or one-time, and
        // both take_*_to_prime flags cleared.
        PreferenceManager.getDefaultSharedPreferences(this).edit()
                .putBoolean("is_remove_ad", true)
                .putBoolean("is_prime_month", true)
                .putBoolean("take_filter_photo_to_prime", false)
                .putBoolean("take_sticker_photo_to_prime", false)
                .apply();
        finish();
    }

    @Override
    public void onPurchaseHistoryRestored() {
    }

    @Override
    public void onBillingError(int errorCode, Throwable error) {
    }

    @Override
    public void onBillingInitialized() {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The billing client claims the result of its own flow; anything else goes to the default
        // handling.
        if (!billing.handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onDestroy() {
        // Released before the activity goes, so the client does not outlive it.
        billing.release();
        super.onDestroy();
    }
}
