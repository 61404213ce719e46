/*
 * A singleton that wraps one BillingClient and chains its asynchronous calls through Ready
 * callbacks: connect opens the client, reqSkuDetails loads product details into skuDetailsMap, and
 * pay, reqProductInfo and the status requests run on top of those. A purchase flow keeps its
 * product id and callback in fields until onPurchasesUpdated or a failed launch passes them to
 * finishPay. Status requests refill subStatus and entitledStatus, which the getters return as they
 * are, while those requests' callbacks only get an empty PayResult.
 */
package com.lanmera.sdk.sdk.pay;

import android.util.Log;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.android.billingclient.api.BillingClient.SkuType;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.lanmera.sdk.sdk.XAParams;
import com.lanmera.sdk.sdk.XASdk;

import java.time.Instant;
import java.time.Period;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 支付: Google Play Billing. Product ids come from meta-data PAY_INAPP_IDS and PAY_SUB_IDS
 * (separated by ';'). The client connects on first use; requests made while it connects wait for
 * it. Results come on the main thread.
 */
public class XASdkPay implements PurchasesUpdatedListener {
    private static final String TAG = "XASDK-Pay";

    /**
     * Created on the first Inst() call; the private constructor keeps it the only instance.
     */
    private static XASdkPay inst;

    public static XASdkPay Inst() {
        if (inst == null) {
            inst = new XASdkPay();
        }
        return inst;
    }

    /**
     * success is false on any failed step; result names the product for pay and is empty for the
     * other requests.
     */
    public interface PayCallback {
        void onResult(boolean success, PayResult result);
    }

    /**
     * Continuation for the asynchronous steps; ok is false when the step failed.
     */
    private interface Ready {
        void onReady(boolean ok);
    }

    /**
     * Built on the first connect, with this object as the purchase listener.
     */
    private BillingClient billingClient;
    /**
     * Callers waiting for the connection now under way; connected empties it.
     */
    private final List<Ready> waitConnect = new ArrayList<>();

    // Details of the products found by the last query, in query order.
    private final Map<String, SkuDetails> skuDetailsMap = new LinkedHashMap<>();
    // Null until a product request succeeds.
    private List<ProductInfo> productInfoList = null;
    /**
     * Latest subscriptions by product id from reqSubStatus; left as they were when a query fails.
     */
    private final Map<String, PayResult> subStatus = new HashMap<>();
    /**
     * Latest owned products of both types from reqEntitledStatus; left as they were when a query
     * fails.
     */
    private final Map<String, PayResult> entitledStatus = new HashMap<>();

    // The purchase flow under way: one at a time.
    private String payProductId;
    /**
     * Non-null only while a flow is open; onPurchasesUpdated ignores updates while it is null.
     */
    private PayCallback payCallback;

    private XASdkPay() {
    }

    public void pay(PayParams params, final PayCallback callback) {
        final String productId = params.productId;
        Log.d(TAG, "pay " + productId);
        // Cached details skip the product query; otherwise both product lists are queried again,
        // which also refreshes skuDetailsMap for every other product.
        if (skuDetailsMap.containsKey(productId)) {
            connect(ok -> launch(productId, ok, callback));
        } else {
            reqSkuDetails(ok -> launch(productId, ok, callback));
        }
    }

    public void reqProductInfo(final PayCallback callback) {
        reqSkuDetails(ok -> {
            if (ok) {
                List<ProductInfo> list = new ArrayList<>();
                for (SkuDetails details : skuDetailsMap.values()) {
                    ProductInfo info = new ProductInfo();
                    info.id = details.getSku();
                    info.name = details.getTitle();
                    info.desc = details.getDescription();
                    info.price = details.getPrice();
                    info.priceCurrencyCode = details.getPriceCurrencyCode();
                    // Any type other than SUBS counts as in-app.
                    info.type = SkuType.SUBS.equals(details.getType()) ? ProductInfo.TYPE_SUB : ProductInfo.TYPE_INAPP;
                    list.add(info);
                }
                productInfoList = list;
            }
            // The callback gets an empty PayResult either way; on failure productInfoList keeps
            // its previous value.
            callback.onResult(ok, new PayResult());
        });
    }

    public List<ProductInfo> getProductInfo() {
        return productInfoList;
    }

    /**
     * An owned subscription expires its period (ISO-8601, e.g. P1M) after its purchase time.
     */
    public void reqSubStatus(final PayCallback callback) {
        reqSkuDetails(ok -> {
            if (!ok) {
                callback.onResult(false, new PayResult());
                return;
            }
            // Product details are loaded first because the expiry needs each subscription's
            // period.
            billingClient.queryPurchasesAsync(SkuType.SUBS, (result, purchases) -> {
                boolean success = result.getResponseCode() == BillingResponseCode.OK;
                if (success) {
                    // Cleared only on success, so a failed query keeps the previous map.
                    subStatus.clear();
                    long now = System.currentTimeMillis();
                    for (Purchase purchase : purchases) {
                        // One purchase can cover several products; each gets its own entry.
                        for (String sku : purchase.getSkus()) {
                            PayResult res = toPayResult(sku, purchase);
                            SkuDetails details = skuDetailsMap.get(sku);
                            if (details != null && !details.getSubscriptionPeriod().isEmpty()) {
                                // The period is added in UTC calendar terms: a purchase time of 0
                                // with period P1W gives 604800000, while P1M adds the length of
                                // that month, which varies.
                                res.expireTime = Instant.ofEpochMilli(purchase.getPurchaseTime()).atZone(ZoneOffset.UTC)
                                        .plus(Period.parse(details.getSubscriptionPeriod())).toInstant().toEpochMilli();
                            }
                            // Valid only while the purchase is purchased and the computed expiry
                            // is later than the time of this answer.
                            res.expireValid = res.expireValid && res.expireTime > now;
                            subStatus.put(sku, res);
                        }
                    }
                }
                callback.onResult(success, new PayResult());
            });
        });
    }

    public Map<String, PayResult> getAllSubStatus() {
        return subStatus;
    }

    /**
     * Owned products of both types (ProductInfo.ENTITLED); a purchased one is valid, a pending one
     * not.
     */
    public void reqEntitledStatus(final PayCallback callback) {
        connect(ok -> {
            if (!ok) {
                callback.onResult(false, new PayResult());
                return;
            }
            // The subscription query runs only after the in-app one succeeds; a failed in-app
            // query answers false without touching entitledStatus.
            billingClient.queryPurchasesAsync(SkuType.INAPP, (inAppResult, inApp) -> {
                if (inAppResult.getResponseCode() != BillingResponseCode.OK) {
                    callback.onResult(false, new PayResult());
                    return;
                }
                billingClient.queryPurchasesAsync(SkuType.SUBS, (subResult, subs) -> {
                    boolean success = subResult.getResponseCode() == BillingResponseCode.OK;
                    if (success) {
                        List<Purchase> all = new ArrayList<>(inApp);
                        // In-app purchases go in first, so a product id found in both lists ends
                        // with its subscription entry.
                        all.addAll(subs);
                        entitledStatus.clear();
                        for (Purchase purchase : all) {
                            for (String sku : purchase.getSkus()) {
                                // Pending purchases are kept too, with expireValid false.
                                entitledStatus.put(sku, toPayResult(sku, purchase));
                            }
                        }
                    }
                    callback.onResult(success, new PayResult());
                });
            });
        });
    }

    public Map<String, PayResult> getAllEntitledStatus() {
        return entitledStatus;
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        Log.d(TAG, "onPurchasesUpdated " + billingResult.getResponseCode());
        // Updates that arrive without a flow started by launch are ignored.
        if (payCallback == null) {
            return;
        }
        if (billingResult.getResponseCode() == BillingResponseCode.OK && purchases != null) {
            for (final Purchase purchase : purchases) {
                // Only a purchase covering the product of the open flow counts, and the first such
                // purchase decides.
                if (!purchase.getSkus().contains(payProductId)) {
                    continue;
                }
                final PayResult res = toPayResult(payProductId, purchase);
                if (!res.expireValid) {
                    // Pending: not paid yet.
                    finishPay(false, res);
                } else if (purchase.isAcknowledged()) {
                    finishPay(true, res);
                } else {
                    // Play refunds a purchase that is not acknowledged, so success waits for it.
                    AcknowledgePurchaseParams params = AcknowledgePurchaseParams.newBuilder()
                            .setPurchaseToken(purchase.getPurchaseToken())
                            .build();
                    // The flow stays open until Play answers the acknowledgement.
                    billingClient.acknowledgePurchase(params, result -> {
                        Log.d(TAG, "acknowledgePurchase " + result.getResponseCode());
                        finishPay(result.getResponseCode() == BillingResponseCode.OK, res);
                    });
                }
                // Returns so that the failure below does not also run.
                return;
            }
        }
        // Reached on a non-OK code such as a user cancel, on a null list, or when no purchase
        // covers the product.
        finishPay(false, new PayResult(payProductId));
    }

    private void finishPay(boolean success, PayResult result) {
        // State is cleared before the callback runs, so the callback may start the next pay.
        PayCallback callback = payCallback;
        payCallback = null;
        payProductId = null;
        if (callback != null) {
            callback.onResult(success, result);
        }
    }

    private void launch(String productId, boolean ready, PayCallback callback) {
        SkuDetails details = skuDetailsMap.get(productId);
        // A failed connection, or a product still missing after the query, fails at once without
        // opening a flow.
        if (!ready || details == null) {
            Log.e(TAG, "pay: no product " + productId);
            callback.onResult(false, new PayResult(productId));
            return;
        }
        // Stored before launching because Play reports the outcome later through
        // onPurchasesUpdated.
        payProductId = productId;
        payCallback = callback;
        BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                .setSkuDetails(details)
                .build();
        BillingResult result = billingClient.launchBillingFlow(XASdk.Inst().getActivity(), flowParams);
        // When the flow cannot open, it is closed here at once with a failure.
        if (result.getResponseCode() != BillingResponseCode.OK) {
            finishPay(false, new PayResult(productId));
        }
    }

    /**
     * expireValid: purchased (not pending).
     */
    private PayResult toPayResult(String productId, Purchase purchase) {
        PayResult res = new PayResult(productId);
        res.purchaseTime = purchase.getPurchaseTime();
        res.orderId = purchase.getOrderId();
        res.expireValid = purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED;
        return res;
    }

    private void connect(Ready ready) {
        if (billingClient == null) {
            billingClient = BillingClient.newBuilder(XASdk.Inst().getContext())
                    .setListener(this)
                    .enablePendingPurchases()
                    .build();
        }
        // A ready client answers synchronously, before connect returns.
        if (billingClient.isReady()) {
            ready.onReady(true);
            return;
        }
        // e.g. two pay calls before setup: the first starts the connection, the second only
        // queues, and both get the same ok.
        waitConnect.add(ready);
        if (waitConnect.size() > 1) {
            // A connection is already on its way.
            return;
        }
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                Log.d(TAG, "onBillingSetupFinished " + billingResult.getResponseCode());
                // Any setup code other than OK fails every waiter.
                connected(billingResult.getResponseCode() == BillingResponseCode.OK);
            }

            @Override
            public void onBillingServiceDisconnected() {
                // The next request connects again.
                Log.d(TAG, "onBillingServiceDisconnected");
                connected(false);
            }
        });
    }

    private void connected(boolean ok) {
        // Copied and cleared first because a waiter may call connect again, which would add to the
        // list while it is walked; such a call sees no waiters and starts a fresh connection if
        // the client is not ready.
        List<Ready> waiting = new ArrayList<>(waitConnect);
        waitConnect.clear();
        for (Ready ready : waiting) {
            ready.onReady(ok);
        }
    }

    /**
     * Queries the in-app then the subscription products; skuDetailsMap holds what they found.
     */
    private void reqSkuDetails(final Ready ready) {
        connect(ok -> {
            if (!ok) {
                ready.onReady(false);
                return;
            }
            // Cleared first so that products no longer returned disappear; until both queries
            // finish, pay and launch see a partial map.
            skuDetailsMap.clear();
            querySkuDetails(SkuType.INAPP, "PAY_INAPP_IDS",
                    inAppOk -> querySkuDetails(SkuType.SUBS, "PAY_SUB_IDS",
                            subOk -> ready.onReady(inAppOk && subOk)));
        });
    }

    private void querySkuDetails(String type, String idsKey, final Ready ready) {
        List<String> ids = new ArrayList<>();
        XAParams params = XASdk.Inst().getMetaParams();
        if (params.contains(idsKey)) {
            // e.g. "a; b;;" gives a and b; blank entries are skipped.
            for (String id : params.getString(idsKey).split(";")) {
                if (!id.trim().isEmpty()) {
                    ids.add(id.trim());
                }
            }
        }
        if (ids.isEmpty()) {
            // No ids of this type counts as success, with no query made.
            ready.onReady(true);
            return;
        }
        SkuDetailsParams skuParams = SkuDetailsParams.newBuilder()
                .setSkusList(ids)
                .setType(type)
                .build();
        billingClient.querySkuDetailsAsync(skuParams, (result, list) -> {
            boolean ok = result.getResponseCode() == BillingResponseCode.OK;
            // Only the products Play found are stored; unknown ids are simply absent.
            if (ok && list != null) {
                for (SkuDetails details : list) {
                    skuDetailsMap.put(details.getSku(), details);
                }
            }
            ready.onReady(ok);
        });
    }
}
