/*
 * Handles Google Play in-app purchases and consumes each one that is bought. init builds a
 * BillingClient with pending purchases enabled and connects it. Once setup succeeds, product
 * details for the GB_IN_APP_LIST resource and the owned purchases are loaded into the static
 * skuDetails and purchases lists, which goBuy and getStatus read later. A purchase started by
 * goBuy returns through purchasesUpdatedListener, which consumes it and then calls
 * AbroadNative.paymentCallback with 1 after a successful consume, 2 on a user cancel and 0 on
 * other failures.
 */
package org.cocos2dx.javascript.AbroadSDK;

import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryRecord;
import com.android.billingclient.api.PurchaseHistoryResponseListener;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import mml.studio.brainsurvival.R;

import org.cocos2dx.javascript.AppActivity;

public class GoogleBillingManager {
    private static String TAG = "GoogleBillingManager";

    private static BillingClient billingClient;
    private static AppActivity content;

    public static void init(AppActivity fathContext) {
        Log.d(TAG, "init");
        content = fathContext;
        billingClient = BillingClient
                .newBuilder(fathContext)
                .setListener(purchasesUpdatedListener)
                .enablePendingPurchases()
                .build();
        connectGoogle();
    }

    //发起购买请求后的回调
    private static PurchasesUpdatedListener purchasesUpdatedListener = new PurchasesUpdatedListener() {
        @Override
        public void onPurchasesUpdated(
                @NonNull BillingResult billingResult,
                @Nullable List<Purchase> purchases) {
            // An OK result with a non-null list hands each purchase to usePurchase, which acts
            // only on PURCHASED, so a pending purchase gets no callback here.
            if (billingResult.getResponseCode() == BillingResponseCode.OK && purchases != null) {
                for (Purchase purchase : purchases) {
                    usePurchase(purchase);
                }
            } else if (billingResult.getResponseCode() == BillingResponseCode.USER_CANCELED) {
                // Status 2 tells the script that the user backed out, kept apart from 0, which
                // covers every other code such as item already owned.
                AbroadNative.paymentCallback(2);
            } else {
                // Handle any other error codes.
                AbroadNative.paymentCallback(0);
            }

        }
    };

    /**
     * A linear search of the cached details; an id missing from the loaded details starts no flow
     * and sends no callback.
     */
    public static void goBuy(String productId) {
        //点击购买
        for (int i = 0; i < skuDetails.size(); i++) {
            SkuDetails skuDetails1 = skuDetails.get(i);
            String sku = skuDetails1.getSku();

            if (sku.equals(productId)) {
                buy(skuDetails.get(i));
            }
        }
    }

    private static AcknowledgePurchaseResponseListener acknowledgePurchaseResponseListener = new AcknowledgePurchaseResponseListener() {
        @Override
        public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
            if (billingResult.getResponseCode() != BillingResponseCode.OK) {
                billingResult.getResponseCode();
            }
        }
    };

    private static void connectGoogle() {
        Log.d(TAG, "connectGoogle");

        // Setup is asynchronous, and the queries below are issued only from the success branch, so
        // a failed setup leaves both cached lists unset.
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(@NonNull BillingResult billingResult) {
                if (billingResult.getResponseCode() == BillingResponseCode.OK) {
                    Log.d(TAG, "BillingClient connected.");
                    // The BillingClient is ready. You can query purchases here.
                    getSkuDetails();

                    // History records are only logged; they feed no state.
                    PurchaseHistoryResponseListener purchaseHistoryResponseListener = (billingResult1, purchaseHistoryRecordList) -> {

                        if (billingResult1.getResponseCode() == BillingResponseCode.OK) {
                            Log.d(TAG, "onPurchaseHistoryResponse: " + purchaseHistoryRecordList.size());
                            for (PurchaseHistoryRecord purchase : purchaseHistoryRecordList) {
                                Log.d(TAG, "record: " + purchase.toString());
                            }
                        }
                    };
                    //查询非订阅商品
                    billingClient.queryPurchaseHistoryAsync("inapp", purchaseHistoryResponseListener);

                    PurchasesResponseListener purchasesResponseListener = new PurchasesResponseListener() {
                        @Override
                        public void onQueryPurchasesResponse(@NonNull BillingResult billingResult, @NonNull List<Purchase> list) {
                            if (billingResult.getResponseCode() == BillingResponseCode.OK) {
                                Log.d(TAG, "onQueryPurchasesResponse: " + list.size());
                                // Replaces the whole list that getStatus scans; a non-OK result
                                // keeps the previous list.
                                purchases = list;
                            }
                        }
                    };

                    billingClient.queryPurchasesAsync("inapp", purchasesResponseListener);
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                // Reconnect to Google Play right away.
                Log.d(TAG, "BillingClient reconnect.");
                // Reconnects immediately through a fresh listener, which on success reloads both
                // the details and the purchases.
                connectGoogle();
            }
        });
    }


    /**
     * Each list stays null until its first query callback assigns it, and each callback replaces
     * the list rather than merging into it.
     */
    private static List<SkuDetails> skuDetails = null;
    private static List<Purchase> purchases = null;

    public static void getSkuDetails() {
        Log.d(TAG, "getSkuDetails");
        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();

        // The queried ids come from the GB_IN_APP_LIST string array, so a product missing there
        // cannot be bought through goBuy.
        String[] GB_IN_APP_LIST = content.getResources().getStringArray(R.array.GB_IN_APP_LIST);
        List<String> skuLists = new ArrayList<String>(Arrays.asList(GB_IN_APP_LIST));


        params.setSkusList(skuLists).setType(BillingClient.SkuType.INAPP);

        // Make an asynchronous call to get sku details.
        billingClient.querySkuDetailsAsync(params.build(), (billingResult, list) -> {
            Log.d(TAG, billingResult.getResponseCode() + ":" + billingResult.getDebugMessage());
            // The list is stored whatever the response code, replacing any earlier details.
            skuDetails = list;
            for (SkuDetails sku : list) {
                Log.d(TAG, "skuDetails: " + sku.toString());
            }
        });


    }


    public static void buy(SkuDetails skuDetails) {

        //sku 是初始化 billingClient 过程中 setSkusList skus 中的某个 sku，ID 是在 play 商店中注册的 sku 。
        BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                .setSkuDetails(skuDetails)
                .build();
        // launchBillingFlow only opens the purchase sheet; the code is logged, and the real
        // outcome arrives later in purchasesUpdatedListener.
        int responseCode = billingClient.launchBillingFlow(content, flowParams).getResponseCode();
        Log.d(TAG, "buy: " + responseCode);
    }

    public static void getStatus(String productId) {
        Log.d(TAG, "getStatus: " + productId);
        // Scans the purchases cached at connection time; each matching entry sends its own
        // callback, and a product with no cached purchase sends nothing.
        for (Purchase purchase : purchases) {
            for (String sku : purchase.getSkus()) {
                if (sku.equals(productId)) {
                    Log.d(TAG, "getStatus: " + sku + " -- " + purchase.getPurchaseState());
                    // PURCHASED maps to 1 without a consume; UNSPECIFIED_STATE goes to
                    // usePurchase, which acts only on PURCHASED and so sends nothing; any other
                    // state, such as PENDING, maps to 2.
                    if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                        AbroadNative.paymentCallback(1);
                    } else if (purchase.getPurchaseState() == Purchase.PurchaseState.UNSPECIFIED_STATE) {
                        Log.d(TAG, "getStatus: " + productId + " is already owned");
                        usePurchase(purchase);
                    } else {
                        AbroadNative.paymentCallback(2);
                    }
                }
            }
        }


    }

    //消费
    private static void usePurchase(Purchase purchase) {
        // Only PURCHASED items are consumed, which ends their ownership so that the product can be
        // sold again; the script hears 1 or 0 only after Play answers the consume.
        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {


            // 消耗型的商品需要调用lib的consume进行消耗，才能再次售卖
            ConsumeParams consumeParams =
                    ConsumeParams.newBuilder()
                            .setPurchaseToken(purchase.getPurchaseToken())
                            .build();

            ConsumeResponseListener listener = new ConsumeResponseListener() {
                @Override
                public void onConsumeResponse(@NonNull BillingResult billingResult, @NonNull String s) {
                    if (billingResult.getResponseCode() == BillingResponseCode.OK) {
                        // Handle the success of the consume operation.
                        Log.d(TAG, "成功消耗商品");

                        AbroadNative.paymentCallback(1);
                    } else {

                        AbroadNative.paymentCallback(0);
                    }
                }
            };

            billingClient.consumeAsync(consumeParams, listener);
        }
    }


    // 订阅型订单应递交确认表
    private static void useSubscription(Purchase purchase) {

        // Sends an acknowledgement only for a bought purchase that is not yet acknowledged;
        // pending and already acknowledged purchases are left alone.
        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
            if (!purchase.isAcknowledged()) {
                AcknowledgePurchaseParams acknowledgePurchaseParams =
                        AcknowledgePurchaseParams.newBuilder()
                                .setPurchaseToken(purchase.getPurchaseToken())
                                .build();
                billingClient.acknowledgePurchase(acknowledgePurchaseParams, acknowledgePurchaseResponseListener);
            }
        }
    }
}
