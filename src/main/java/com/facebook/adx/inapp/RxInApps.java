/*
 * Wraps the billing processor as cold Rx streams. init must run first, with a Builder supplying
 * the context, license key, optional storage and cache lifetime; get returns null until then.
 * loadPurchasedSubscriptions asks Google for owned items only when the stored "last_load" time is
 * missing or older than the lifetime. It then builds Purchase objects from the processor's local
 * record. subscribe checks a single product against that record.
 */
package com.facebook.adx.inapp;

import android.content.Context;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.TransactionDetails;
import com.facebook.adx.inapp.model.Purchase;
import com.facebook.adx.inapp.util.HawkStorage;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import rx.Observable;

/**
 * The SDK's billing, as Rx streams over the Play billing client (anjlab). Owned subscriptions are read from
 * Google at most once per cache lifetime; in between, the owned ids kept in the storage answer.
 */
public class RxInApps {
    private static RxInApps instance;
    private final BillingProcessor billing;
    private final HawkStorage storage;
    /**
     * Zero unless the Builder set it; with zero, any stored time older than the current
     * millisecond triggers a reload.
     */
    private final long cacheLifetimeMs;

    private RxInApps(Builder builder) {
        billing = new BillingProcessor(builder.context, builder.licenseKey, null);
        storage = builder.storage;
        cacheLifetimeMs = builder.cacheLifetimeMs;
    }

    public static boolean isIabServiceAvailable(Context context) {
        return BillingProcessor.isIabServiceAvailable(context);
    }

    public static void init(Builder builder) {
        instance = new RxInApps(builder);
    }

    public static RxInApps get() {
        return instance;
    }

    public Observable<List<Purchase>> loadPurchasedSubscriptions() {
        return Observable.fromCallable(new Callable<List<Purchase>>() {
            @Override
            public List<Purchase> call() {
                // Without storage there is no timestamp, so every call reloads from Google.
                String last = storage == null ? null : storage.get("last_load");
                if (last == null || System.currentTimeMillis() - Long.parseLong(last) > cacheLifetimeMs) {
                    // The timestamp is written only after a successful reload, so a failed reload
                    // is tried again on the next call. Example: lifetime one hour, last load 30
                    // minutes ago: 1 800 000 is not above 3 600 000, so the local record answers.
                    if (billing.loadOwnedPurchasesFromGoogle() && storage != null) {
                        storage.put("last_load", String.valueOf(System.currentTimeMillis()));
                    }
                }
                List<Purchase> purchases = new ArrayList<>();
                for (String sku : billing.listOwnedSubscriptions()) {
                    TransactionDetails details = billing.getSubscriptionTransactionDetails(sku);
                    // Products without transaction details are left out rather than failing the
                    // stream.
                    if (details != null) purchases.add(new Purchase(details));
                }
                return purchases;
            }
        });
    }

    /** The subscription to that product, when the user owns it; an error otherwise. */
    public Observable<Purchase> subscribe(final String sku) {
        return Observable.fromCallable(new Callable<Purchase>() {
            @Override
            public Purchase call() {
                // Nothing runs until subscription, and the thrown exception reaches the
                // subscriber's onError.
                TransactionDetails details = billing.getSubscriptionTransactionDetails(sku);
                if (details == null || !billing.isSubscribed(sku)) {
                    throw new IllegalStateException("Not subscribed: " + sku);
                }
                return new Purchase(details);
            }
        });
    }

    public static class Builder {
        private final Context context;
        private String licenseKey;
        private HawkStorage storage;
        private long cacheLifetimeMs;

        public Builder(Context context) {
            this.context = context.getApplicationContext();
        }

        public Builder licenseKey(String licenseKey) {
            this.licenseKey = licenseKey;
            return this;
        }

        public Builder storage(HawkStorage storage) {
            this.storage = storage;
            return this;
        }

        public Builder cacheLifetime(long duration, TimeUnit unit) {
            // Converted once to milliseconds, so 6 hours becomes 21 600 000.
            cacheLifetimeMs = unit.toMillis(duration);
            return this;
        }
    }
}
