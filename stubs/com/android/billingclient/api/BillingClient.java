// Stand-in for Google Play Billing (v4 client): the client that newBuilder(..).build() returns
// answers unpaid, as a device with no Play store account would. It connects, finds no products
// and no purchases, and every purchase flow ends without paying (USER_CANCELED). Its answers
// come on the main looper. Only test code (its own BillingClient subclass) stocks products or pays.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;

public abstract class BillingClient {

    public static final class BillingResponseCode {
        public static final int SERVICE_DISCONNECTED = -1;
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int ITEM_NOT_OWNED = 8;
    }

    public static final class SkuType {
        public static final String INAPP = "inapp";
        public static final String SUBS = "subs";
    }

    public abstract boolean isReady();

    public abstract void startConnection(BillingClientStateListener listener);

    public abstract void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener listener);

    public abstract BillingResult launchBillingFlow(Activity activity, BillingFlowParams params);

    public abstract void queryPurchasesAsync(String skuType, PurchasesResponseListener listener);

    public abstract void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener listener);

    /**
     * The context is ignored here, whereas Play Billing's build rejects a null context.
     */
    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * Does nothing in this stub, while in Play Billing v4 build throws unless this was called.
         */
        public Builder enablePendingPurchases() {
            return this;
        }

        /**
         * No checks here: a null listener is accepted, which Play Billing's build refuses, and a
         * later purchase flow then throws NullPointerException.
         */
        public BillingClient build() {
            return new UnpaidClient(listener);
        }
    }

    /** The only client outside tests: nothing for sale, nothing owned, nothing paid. */
    private static final class UnpaidClient extends BillingClient {
        private final Handler main = new Handler(Looper.getMainLooper());
        private final PurchasesUpdatedListener listener;
        private boolean ready;

        UnpaidClient(PurchasesUpdatedListener listener) {
            this.listener = listener;
        }

        private static BillingResult result(int code) {
            return new BillingResult(code, "");
        }

        @Override
        public boolean isReady() {
            return ready;
        }

        @Override
        public void startConnection(BillingClientStateListener stateListener) {
            main.post(() -> {
                ready = true;
                stateListener.onBillingSetupFinished(result(BillingResponseCode.OK));
            });
        }

        @Override
        public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener l) {
            main.post(() -> l.onSkuDetailsResponse(result(ready ? BillingResponseCode.OK : BillingResponseCode.SERVICE_DISCONNECTED), new ArrayList<>()));
        }

        @Override
        public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
            if (!ready) {
                return result(BillingResponseCode.SERVICE_DISCONNECTED);
            }
            main.post(() -> listener.onPurchasesUpdated(result(BillingResponseCode.USER_CANCELED), null));
            return result(BillingResponseCode.OK);
        }

        @Override
        public void queryPurchasesAsync(String skuType, PurchasesResponseListener l) {
            main.post(() -> l.onQueryPurchasesResponse(result(ready ? BillingResponseCode.OK : BillingResponseCode.SERVICE_DISCONNECTED), new ArrayList<>()));
        }

        @Override
        public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener l) {
            main.post(() -> l.onAcknowledgePurchaseResponse(result(BillingResponseCode.ITEM_NOT_OWNED)));
        }
    }
}
