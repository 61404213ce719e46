/*
 * Drives the game's purchase bridge, HelperInterface, and checks two things: the scripts handed
 * back to the game, which scripts() reads from the log, and the JSON the bridge's getters return.
 * The nested App sets meta-data before the SDK attaches, and the base class starts a fresh app
 * before each test. A test that needs purchases to go through first swaps a PaidClient into the
 * XASdkPay singleton's billingClient field by reflection. It then stocks or owns products, and
 * only after that makes the bridge call. PaidClient answers each request on the calling thread
 * with an OK result, so idle() on the main looper is enough for the whole exchange to finish.
 */
package com.lanmera.sdk.sdk.pay;

import android.app.Activity;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.lanmera.sdk.cocos.helper.HelperInterface;

import org.cocos2dx.javascript.AppTestBase;
import org.cocos2dx.javascript.TestApp;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/**
 * Purchases through the bridge: the Play client answers unpaid unless a test puts in its own.
 */
@Config(application = PayTest.App.class)
public class PayTest extends AppTestBase {
    /**
     * Meta-data put in before the app attaches. The id lists are ';'-separated. A stocked product
     * only comes back from PaidClient when the SDK's query names its id, so tests stock only ids
     * from these lists.
     */
    public static class App extends TestApp {
        public App() {
            meta("XASDK_PLUGS", "");
            meta("PAY_INAPP_IDS", "coins_100;remove_ads");
            meta("PAY_SUB_IDS", "vip_month;vip_week");
        }
    }

    /**
     * The JSON the game passes to pay: the product id plus a display name.
     */
    private static final String PAY_COINS = "{\"productId\":\"coins_100\",\"productName\":\"Coins\"}";

    @Test
    public void payAnswersFalseWhileUnpaid() {
        HelperInterface.pay(PAY_COINS);
        // Runs the work the bridge posted to the main looper, so the callback script is logged
        // before scripts() reads it.
        idle();
        // With the default client no purchase completes, so the callback carries the id and false.
        assertEquals(Collections.singletonList(
                "if(window.XAAndroidPayCallback){ window.XAAndroidPayCallback(\"coins_100\", false)}"), scripts());
    }

    @Test
    public void payAnswersTrueWhenPlayPaysAndAcknowledges() throws Exception {
        // Installed before the bridge call, so the whole purchase goes through PaidClient.
        PaidClient client = install();
        // launchBillingFlow reads the SkuDetails from its params, so the product must be in stock
        // for the SDK to build a flow.
        client.stock("coins_100", "inapp", "");
        HelperInterface.pay(PAY_COINS);
        idle();
        assertEquals(Collections.singletonList(
                "if(window.XAAndroidPayCallback){ window.XAAndroidPayCallback(\"coins_100\", true)}"), scripts());
        // The token is the "token-" + id that own() gives the purchase launchBillingFlow records.
        assertEquals(Collections.singletonList("token-coins_100"), client.acknowledged);
    }

    @Test
    public void payWithoutIdFailsAtOnce() {
        // No idle() here: the test expects the failure callback, with an empty id, to be logged
        // while pay is still running.
        HelperInterface.pay("{\"productName\":\"x\"}");
        assertEquals(Collections.singletonList(
                "if(window.XAAndroidPayCallback){ window.XAAndroidPayCallback(\"\", false)}"), scripts());
    }

    @Test
    public void productInfoIsNullBeforeAnyRequestAndEmptyWhenNoneStocked() {
        assertNull(HelperInterface.getProductInfo());
        HelperInterface.reqProductInfo();
        idle();
        // Once a request has run and nothing matched, the getter returns an empty JSON array
        // instead of null.
        assertEquals("[]", HelperInterface.getProductInfo());
    }

    @Test
    public void productInfoListsStockedProducts() throws Exception {
        PaidClient client = install();
        client.stock("coins_100", "inapp", "");
        client.stock("vip_month", "subs", "P1M");
        HelperInterface.reqProductInfo();
        idle();
        // The expected type is 1 for the in-app product and 2 for the subscription. Name,
        // description, price and currency come straight from the JSON that stock() builds.
        assertEquals("[{\"id\":\"coins_100\",\"name\":\"coins_100 title\",\"desc\":\"coins_100 desc\",\"type\":1,\"price\":\"$0.99\",\"priceCurrencyCode\":\"USD\"},"
                + "{\"id\":\"vip_month\",\"name\":\"vip_month title\",\"desc\":\"vip_month desc\",\"type\":2,\"price\":\"$0.99\",\"priceCurrencyCode\":\"USD\"}]",
                HelperInterface.getProductInfo());
    }

    @Test
    public void subscriptionExpiresItsPeriodAfterPurchase() throws Exception {
        PaidClient client = install();
        client.stock("vip_month", "subs", "P1M");
        client.stock("vip_week", "subs", "P1W");
        // Purchase times are worked out in UTC calendar terms, so the expected expiry for the
        // one-month period is the purchase time plus one calendar month.
        ZonedDateTime now = Instant.ofEpochMilli(System.currentTimeMillis()).atZone(ZoneOffset.UTC);
        long month = now.minusDays(3).toInstant().toEpochMilli();
        // Worked case: the month plan was bought 3 days ago and still runs for about four more
        // weeks, so it is valid. The week plan was bought 8 days ago and ran out a day ago, so it
        // is not.
        long week = now.minusDays(8).toInstant().toEpochMilli();
        client.own("subs", "vip_month", month, 0);
        client.own("subs", "vip_week", week, 0);
        HelperInterface.reqPaySubInfo();
        idle();
        assertEquals("if(window.XAAndroidReqSubCallback){ window.XAAndroidReqSubCallback(true)}", scripts().get(0));
        JSONObject subs = new JSONObject(HelperInterface.getAllPaySubInfo());
        assertEquals(true, subs.getJSONObject("vip_month").getBoolean("expireVaild"));
        assertEquals(now.minusDays(3).plusMonths(1).toInstant().toEpochMilli(), subs.getJSONObject("vip_month").getLong("expireTime"));
        assertEquals(false, subs.getJSONObject("vip_week").getBoolean("expireVaild"));
        // Both subscriptions are listed, including the expired one.
        assertEquals(2, subs.length());
    }

    @Test
    public void entitledListsOwnedProductsValidOnceBought() throws Exception {
        PaidClient client = install();
        // purchaseState 0 is purchased and 2 is pending. The test expects the pending coins_100 to
        // be listed but not valid.
        client.own("inapp", "remove_ads", 1000, 0);
        client.own("inapp", "coins_100", 2000, 2);
        // A subscription bought just now is still within its period.
        client.own("subs", "vip_month", System.currentTimeMillis(), 0);
        HelperInterface.reqEntitledStatus();
        idle();
        assertEquals("if(window.XAAndroidReqEntitledCallback){ window.XAAndroidReqEntitledCallback(true)}", scripts().get(0));
        JSONObject owned = new JSONObject(HelperInterface.getAllPayEntitledInfo());
        assertEquals(true, owned.getJSONObject("remove_ads").getBoolean("expireVaild"));
        assertEquals(false, owned.getJSONObject("coins_100").getBoolean("expireVaild"));
        assertEquals(true, owned.getJSONObject("vip_month").getBoolean("expireVaild"));
        // All three owned products appear, from both the "inapp" and "subs" queries.
        assertEquals(3, owned.length());
    }

    /**
     * Sets the private field on the singleton that the current test's app uses; the test app makes
     * its singletons anew each test, so the swap does not carry over.
     */
    private PaidClient install() throws Exception {
        PaidClient client = new PaidClient();
        Field field = XASdkPay.class.getDeclaredField("billingClient");
        field.setAccessible(true);
        field.set(XASdkPay.Inst(), client);
        return client;
    }

    /** A Play client with products for sale that pays every purchase flow. */
    static class PaidClient extends BillingClient {
        /**
         * SkuDetails on offer; querySkuDetailsAsync filters this list.
         */
        final List<SkuDetails> stock = new ArrayList<>();
        /**
         * Purchases keyed by SKU type ("inapp" or "subs"); own() and launchBillingFlow add to it,
         * and queryPurchasesAsync reads it.
         */
        final Map<String, List<Purchase>> owned = new HashMap<>();
        /**
         * Purchase tokens in the order acknowledgePurchase received them.
         */
        final List<String> acknowledged = new ArrayList<>();
        /**
         * One OK result shared by every answer.
         */
        final BillingResult ok = new BillingResult(BillingResponseCode.OK, "");

        /**
         * Price and currency are the same for every product; in-app products pass an empty period.
         */
        void stock(String id, String type, String period) throws Exception {
            stock.add(new SkuDetails(new JSONObject().put("productId", id).put("type", type)
                    .put("title", id + " title").put("description", id + " desc").put("price", "$0.99")
                    .put("price_currency_code", "USD").put("subscriptionPeriod", period).toString()));
        }

        /** purchaseState: 0 purchased, 2 pending. */
        Purchase own(String type, String id, long time, int state) throws Exception {
            // The signature is empty and acknowledged is false. The token is "token-" + id, which
            // tests compare against acknowledged.
            Purchase purchase = new Purchase(new JSONObject().put("productId", id).put("orderId", "GPA." + id)
                    .put("purchaseTime", time).put("purchaseState", state).put("purchaseToken", "token-" + id)
                    .put("acknowledged", false).toString(), "");
            // Groups purchases by type, creating the list on first use.
            owned.computeIfAbsent(type, k -> new ArrayList<>()).add(purchase);
            return purchase;
        }

        @Override
        public boolean isReady() {
            return true;
        }

        @Override
        public void startConnection(BillingClientStateListener listener) {
            // Finishes setup at once on the calling thread, with no retries or disconnects.
            listener.onBillingSetupFinished(ok);
        }

        @Override
        public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener listener) {
            List<SkuDetails> found = new ArrayList<>();
            for (SkuDetails details : stock) {
                // A product must match both the queried type and one of the queried ids. Ids that
                // are not stocked are dropped, so an empty list comes back when nothing matches.
                if (details.getType().equals(params.getSkuType()) && params.getSkusList().contains(details.getSku())) {
                    found.add(details);
                }
            }
            listener.onSkuDetailsResponse(ok, found);
        }

        @Override
        public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
            SkuDetails details = params.getSkuDetails();
            try {
                // Records the purchase as owned, then calls the SDK's update listener directly.
                // The result therefore arrives before launchBillingFlow returns, on the same
                // thread.
                Purchase purchase = own(details.getType(), details.getSku(), System.currentTimeMillis(), 0);
                XASdkPay.Inst().onPurchasesUpdated(ok, Arrays.asList(purchase));
            } catch (Exception e) {
                // JSONException from own() is checked, so it is rethrown unchecked.
                throw new RuntimeException(e);
            }
            return ok;
        }

        @Override
        public void queryPurchasesAsync(String skuType, PurchasesResponseListener listener) {
            // A type with nothing owned yields an empty list, not null.
            listener.onQueryPurchasesResponse(ok, owned.getOrDefault(skuType, new ArrayList<>()));
        }

        @Override
        public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener listener) {
            // Records the token, then reports success at once.
            acknowledged.add(params.getPurchaseToken());
            listener.onAcknowledgePurchaseResponse(ok);
        }
    }
}
