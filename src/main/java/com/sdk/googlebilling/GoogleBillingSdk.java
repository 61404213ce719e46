/*
 * Connects the game's script layer to Google Play Billing through GoogleBillingUtil, exposed as
 * one lazily created instance. The game calls the public String methods (item list, subscription
 * remaining time, owned purchases, purchase), which return a placeholder at once. Each call stores
 * a CallBack in a field or a map keyed by product id, then starts an async library request, or
 * fires the callback with its default result right away when billing is not ready. The library's
 * listener methods fill in results and fire those callbacks, and the delivery methods turn them
 * into JSON and evaluate a window.* script on the game thread. init must run first: until it does,
 * googleBillingUtil is null and every request answers with its default.
 */
package com.sdk.googlebilling;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.asc.sdk.ndk.AndroidNDKHelper;
import com.sdk.MySdk;
import com.sdk.SdkInterface;
import com.sdk.utils.AppUtils;
import com.sdk.utils.CallBack;
import com.sdk.utils.LogUtil;
import com.yifants.sdk.purchase.GoogleBillingUtil;
import com.yifants.sdk.purchase.GooglePurchase;
import com.yifants.sdk.purchase.VerifyPurchaseUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import mml.studio.brainsurvival.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GoogleBillingSdk  implements SdkInterface,
        VerifyPurchaseUtil.OnVerifyPurchaseListener,
        GoogleBillingUtil.OnStartSetupFinishedListener,
        GoogleBillingUtil.OnQueryFinishedListener,
        GoogleBillingUtil.OnQueryUnConsumeOrderListener, //未消耗的订单回调
        GoogleBillingUtil.OnPurchaseFinishedListener,//购买结果的回调
        GoogleBillingUtil.OnConsumeFinishedListener,
        GoogleBillingUtil.OnQueryHistoryQurchaseListener,
        GoogleBillingUtil.OnQueryPurchasesAsyncListener
{


    /**
     * Product ids read from resources in init and handed to the billing util as the in-app and
     * subscription lists.
     */
    private String[] goodsIdList;
    private String[] subsIdList;

    /**
     * Created on the first getInstance call and reused afterwards; the constructor is private so
     * this is the only way to obtain one.
     */
    static GoogleBillingSdk instance;
    static String TAG = "GoogleBillingSdk:";

    private Context context;

    private VerifyPurchaseUtil verifyPurchaseUtil = null;

    private GoogleBillingUtil googleBillingUtil = null;

    static String GOODS_TYPE = "inapp";
    static String SUBS_TYPE = "subs";

    private boolean isInit;

    /**
     * Each list request replaces this field, so a query result reaches only the most recent
     * request of that type.
     */
    private CallBack<List<SkuDetails>> goolsListCallback;
    private CallBack<List<SkuDetails>> subsListCallback;
    /**
     * Pending remaining-time requests keyed by subscription id; a second request for the same id
     * replaces the first, and entries are never removed here.
     */
    private Map<String, CallBack<Long>> subsRemainTimeCallbackMap = new HashMap<>();
    /**
     * Pending purchase results keyed by product id, each defaulting to false until a purchase
     * listener sets a value.
     */
    private Map<String, CallBack<Boolean>> purchaseItemCallbackMap = new HashMap<>();
    private CallBack<List<Purchase>> queryPurchasesInAppCallback = null;
    private CallBack<List<Purchase>> queryPurchasesSubsCallback = null;

    private GoogleBillingSdk() {//通过将构造函数私有化，达到外部访问不到构造函数的目的。这样就只存在当前类的一个实例。
    }

    //通过修饰符static，让外界通过访问静态方法达到访问私有化构造函数的目的
    public static GoogleBillingSdk getInstance() {
        if (null == instance) {
            instance = new GoogleBillingSdk();
        }
        return instance;
    }

    @Override
    public void init(Context context) {
        // Later calls return here, so resources are read and listeners registered only once per
        // process.
        if (isInit) {
            return;
        }
        MySdk.reportAnalytics("onCreateActivity","initGoogleBillingSdkStart");
        this.context = context;
        isInit = true;
        AndroidNDKHelper.setPayReceiver(this);



        // The verifier is built first because the billing util receives it through
        // setAutoVerifyPurchase.
        verifyPurchaseUtil = VerifyPurchaseUtil.getInstance()
                .setMaxVerifyTime(15)
                .setOnVerifyPurchaseListener(this)

                .build(context);

        subsIdList = this.context.getResources().getStringArray(R.array.GB_SUBS_LIST);
        goodsIdList = this.context.getResources().getStringArray(R.array.GB_IN_APP_LIST);
        googleBillingUtil = GoogleBillingUtil.
                getInstance()
                .setDebugAble(AppUtils.isApkDebug(context))//是否调试模式
                .setAutoVerifyPurchase(verifyPurchaseUtil)//设置验证函数
                .setInAppSKUS(goodsIdList)//设置商品列表
                .setSubsSKUS(subsIdList)//设置订阅列表
                .setAutoConsumeAsync(this.context.getResources().getBoolean(R.bool.GB_AUTO_RENEW_ENABLED))//设置是否自动消耗未处理的订单
                .setOnStartSetupFinishedListener(this)//设置GBilling链接回调
                .setOnQueryFinishedListener(this)//设置查询完成回调
                .setOnQueryUnConsumeOrderListener(this)//设置未消耗订单回调
                .setOnPurchaseFinishedListener(this)//设置支付回调
                .setOnConsumeFinishedListener(this)
                .setOnQueryHistoryQurchaseListener(this)
                .setOnQueryPurchasesAsyncListener(this)
                .build(context);
        MySdk.reportAnalytics("onCreateActivity","initGoogleBillingSdkEnd");

    }

    /**
     * Wraps each purchase's original JSON in an array; a null list gives "[]", and a JSONException
     * stops the loop, keeping only the entries added before it.
     */
    private String getPurchaseResultListJsonString(List<Purchase> list) {
        JSONArray jsonArray = new JSONArray();
        if (list != null) {
            try {
                for (Purchase purchase : list) {

                    jsonArray.put(new JSONObject(purchase.getOriginalJson()));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return jsonArray.toString();
    }

    private String getSkuResultListJsonString(List<SkuDetails> list) {
        JSONArray jsonArray = new JSONArray();
        if (list != null) {
            try {
                for (SkuDetails skuDetails : list) {

                    jsonArray.put(new JSONObject(skuDetails.getOriginalJson()));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return jsonArray.toString();
    }


    /**
     * Returns "" at once; the list reaches the game later through window.ItemListCallback. The
     * second argument is passed on but not used to pick a path.
     */
    public String checkItemList(final String itemType, final Boolean isActive) {
        _checkItemList(isActive, itemType);
        return "";
    }

    /**
     * Any type other than "inapp" is treated as a subscription query.
     */
    private void _checkItemList(boolean active, String itemType) {
        if (GOODS_TYPE.equals(itemType)) {
            // The callback names goodsListCallback as its receiver, and its default result is an
            // empty list, so a not-ready util still answers the game with an empty list.
            goolsListCallback = new CallBack<List<SkuDetails>>(this, "goodsListCallback", new ArrayList<SkuDetails>());
            if (googleBillingUtil != null && googleBillingUtil.isReady()) {
                googleBillingUtil.queryInventoryInApp();
            } else {
                goolsListCallback.triggerCallback();
            }
        } else {
            subsListCallback = new CallBack<List<SkuDetails>>(this, "subsListCallback", new ArrayList<SkuDetails>());
            if (googleBillingUtil != null && googleBillingUtil.isReady()) {
                googleBillingUtil.queryInventorySubs();
            } else {
                subsListCallback.triggerCallback();
            }
        }
    }

    public void goodsListCallback(final ArrayList<SkuDetails> pList) {
        LogUtil.log_D("SDK_YiFans： window.ItemListCallback");
        AppUtils.runOnGameThread(new Runnable() {
            @Override
            public void run() {

                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("itemType", GOODS_TYPE);
                    jsonObject.put("list", new JSONArray(getSkuResultListJsonString(pList)));
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Backslashes are doubled before quotes are escaped so the JSON fits inside a
                // single-quoted script literal; reversing the order would double the backslash
                // added before each quote. For example, it's becomes it\'s.
                String script = "window.ItemListCallback('" + jsonObject.toString().replace("\\", "\\\\").replace("'", "\\'") + "');";



                LogUtil.log_D("SDK_YiFans：[onQuerySuccess] : " + script);
                AppUtils.evalString(script);
            }
        });

    }

    public void subsListCallback(final ArrayList<SkuDetails> pList) {
        LogUtil.log_D("SDK_YiFans： window.ItemListCallback");
        AppUtils.runOnGameThread(new Runnable() {
            @Override
            public void run() {

                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("itemType", SUBS_TYPE);
                    jsonObject.put("list", new JSONArray(getSkuResultListJsonString(pList)));
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Same escaping as the in-app list, so subscription titles containing quotes or
                // backslashes do not break the script string.
                String script = "window.ItemListCallback('" + jsonObject.toString().replace("\\", "\\\\").replace("'", "\\'") + "');";



                LogUtil.log_D("SDK_YiFans：[onQuerySuccess] : " + script);
                AppUtils.evalString(script);
            }
        });

    }

    @Override
    public void onQuerySuccess(String skuType, List<SkuDetails> list) {
        LogUtil.log_D("SDK_YiFans：[onQuerySuccess] 查询商品详情成功 skuType: " + list.toString());
        // The returned list replaces the empty default before firing, so the game receives the
        // library's details.
        if (GOODS_TYPE.equals(skuType)) {//商品列表的查询回调
            if (goolsListCallback != null) {
                goolsListCallback.setResult(list);
                goolsListCallback.triggerCallback();
            }
        } else {//订阅列表的查询回调
            if (subsListCallback != null) {
                subsListCallback.setResult(list);
                subsListCallback.triggerCallback();
            }
        }

    }

    @Override
    public void onQueryFail(int errorCode, String skuType, List<SkuDetails> list) {
        LogUtil.log_D("SDK_YiFans：[onQuerySuccess] 查询商品详情失败 skuType: " + skuType);

        // On failure the list supplied with the failure is passed on as the result.
        if (GOODS_TYPE.equals(skuType)) {//商品列表的查询回调
            if (goolsListCallback != null) {
                goolsListCallback.setResult(list);
                goolsListCallback.triggerCallback();
            }
        } else {//订阅列表的查询回调
            if (subsListCallback != null) {
                subsListCallback.setResult(list);
                subsListCallback.triggerCallback();
            }
        }
    }

    @Override
    public void onQueryError() {
        // This error carries no type, so both pending list callbacks fire with whatever result
        // they already hold, the empty default unless set earlier.
        LogUtil.log_D("SDK_YiFans：[onQuerySuccess] 查询商品详情错误");
        if (goolsListCallback != null) {
            goolsListCallback.triggerCallback();
        }
        if (subsListCallback != null) {
            subsListCallback.triggerCallback();
        }
    }

    /**
     * 获取订阅的剩余时间(秒数)
     */
    public String getSubsRemainTime(String productId, Boolean isServer) {
        // Returns "0" at once; the real number of seconds arrives through
        // window.SubsRemainTimeCallback.
        _getSubsRemainTime(productId, isServer);
        return "0";
    }

    private void _getSubsRemainTime(final String productId, boolean active) {
        // The default result of -1 is what the game receives when billing is not ready, the id is
        // empty, or no matching purchase is found.
        subsRemainTimeCallbackMap.put(productId, new CallBack<Long>(new CallBack.OnCallbackListener<Long>() {
            @Override
            public void onCallback(final Long remainTime) {
                subsRemainTimeCallback(productId, remainTime);
            }
        }, Long.valueOf(-1)));
        // The remaining time is resolved inside onQueryPurchasesAsyncCallback, which answers every
        // pending id whenever a subscription purchase list arrives.
        if (googleBillingUtil != null && !TextUtils.isEmpty(productId) && googleBillingUtil.isReady()) {
            googleBillingUtil.queryPurchasesSubs();
        } else {
            subsRemainTimeCallbackMap.get(productId).triggerCallback();
        }
    }

    /**
     * 查询购买列表回调
     */
    @Override
    public void onQueryPurchasesAsyncCallback(String skuType, List<Purchase> purchasesOrigin) {
        List<Purchase> purchases;
        // A null list is replaced by an empty one so the lookups below can iterate without checks.
        if(purchasesOrigin == null){
            purchases = new ArrayList<>();
        }else{
            purchases = purchasesOrigin;
        }

        if (GOODS_TYPE.equals(skuType)) {//商品列表的查询回调
            if (queryPurchasesInAppCallback != null) {
                queryPurchasesInAppCallback.setResult(purchases);
                queryPurchasesInAppCallback.triggerCallback();
            }
        }
        // A single subscription purchase list answers both the queryPurchases callback and every
        // pending remaining-time request.
        if (SUBS_TYPE.equals(skuType)) {//订阅列表的查询回调
            if (queryPurchasesSubsCallback != null) {
                queryPurchasesSubsCallback.setResult(purchases);
                queryPurchasesSubsCallback.triggerCallback();
            }

            // Entries stay in the map, so every id ever requested is answered again each time a
            // subscription purchase list arrives.
            for(Map.Entry<String, CallBack<Long>> entry : subsRemainTimeCallbackMap.entrySet()) {
                final String subSKU = entry.getKey();
                Purchase target = getItemInList(subSKU, purchases);
                if(target != null){
                    final GoogleBillingSdk self = this;
                    // The subscription's validity is looked up through the billing util using the
                    // purchase token; the map is read again when the answer arrives because the
                    // entry may have been replaced meanwhile.
                    googleBillingUtil.isValidSubscription(subSKU, target.getPurchaseToken(),new GoogleBillingUtil.OnQuerySubValidListener() {
                        @Override
                        public void onQuerySubValidFinish(GooglePurchase purchase) {

                            LogUtil.log_D("SDK_YiFans：[onQuerySubValidFinish] 查询订阅有效期成功："+ purchase);
                            long remainTime = -1;
                            if(purchase != null){
                                // Milliseconds between expiry and server time, cut to whole
                                // seconds by integer division: 90,500 ms gives 90, and -500 ms
                                // gives 0.
                                remainTime = (purchase.getExpiryTimeMillis() - purchase.getServerTimeMillis())/1000;
                            }
                            CallBack<Long> callBack = self.subsRemainTimeCallbackMap.get(subSKU);
                            if(callBack != null){
                                callBack.setResult(remainTime);
                                callBack.triggerCallback();
                            }
                        }

                        @Override
                        public void onQuerySubValidFail(String s, int errorCode, String message) {
                            LogUtil.log_D("SDK_YiFans：[onQuerySubValidFail]查询订阅有效期失败 subSKU："+ s + "; responseCode: " + errorCode +"; " + "msg: "
                                    + message);
                            CallBack<Long> callBack = self.subsRemainTimeCallbackMap.get(subSKU);
                            if(callBack != null){
                                callBack.setResult(-1L);
                                callBack.triggerCallback();
                            }
                        }
                    });
                }else{
                    // No owned purchase lists this id, so the request is answered with -1.
                    entry.getValue().setResult(-1L);
                    entry.getValue().triggerCallback();
                }
            }
        }
    }

    /**
     * Returns the first purchase whose SKU list contains the id, or null when none does; one
     * purchase can cover several SKUs.
     */
    private Purchase getItemInList(String productId, List<Purchase> list){
        for (Purchase item : list){
            for(String tempPID : item.getSkus()){
                if(productId.equals(tempPID)) {
                    return item;
                }
            }
        }
        return null;
    }

    /**
     * The JSON is built on the calling thread and evaluated on the game thread; unlike the item
     * lists, it is not escaped.
     */
    public void subsRemainTimeCallback(final String productId, final long remainTime) {
        LogUtil.log_D("SDK_YiFans：[subsRemainTimeCallback] : " + remainTime);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("id", productId);
            jsonObject.put("remainTime", remainTime);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String top = "SubsRemainTimeCallback";
        AppUtils.runOnGameThread(new Runnable() {
            @Override
            public void run() {
                LogUtil.log_D("SDK_YiFans：[SubsRemainTimeCallback] : " + remainTime);
                AppUtils.evalString("window." + top + "('" + jsonObject.toString() + "');");
            }
        });
    }

    /**
     * Returns "" at once; both types use onQueryPurchasesInApp as the receiver, so either list
     * arrives through window.QueryPurchasesCallback.
     */
    public String queryPurchases(final String skuType, final Boolean isServer) {
        if (GOODS_TYPE.equals(skuType)) {

            queryPurchasesInAppCallback = new CallBack<List<Purchase>>(this, "onQueryPurchasesInApp", new ArrayList<Purchase>());
        } else {

            queryPurchasesSubsCallback = new CallBack<List<Purchase>>(this, "onQueryPurchasesInApp", new ArrayList<Purchase>());
        }
        // When billing is not ready, the new callback fires with its empty default list, so the
        // game still receives "[]".
        if (googleBillingUtil != null && googleBillingUtil.isReady()) {
            if (GOODS_TYPE.equals(skuType)) {
                googleBillingUtil.queryPurchasesInApp();
            } else {
                googleBillingUtil.queryPurchasesSubs();
            }
        } else {
            if (GOODS_TYPE.equals(skuType)) {
                queryPurchasesInAppCallback.triggerCallback();
            } else {
                queryPurchasesSubsCallback.triggerCallback();
            }
        }
        return "";
    }

    /**
     * Pass the purchase list JSON unescaped into the script call on the game thread.
     */
    public void onQueryPurchasesInApp(final ArrayList<Purchase> pList) {
        AppUtils.runOnGameThread(new Runnable() {
            @Override
            public void run() {
                LogUtil.log_D("SDK_YiFans：[QueryPurchasesCallback] : " + pList.toString());
                AppUtils.evalString("window.QueryPurchasesCallback('" + getPurchaseResultListJsonString(pList) + "');");
            }
        });
    }


    /**
     * Returns "false" at once; the outcome comes later through window.PurchaseItemCallback.
     */
    public String purchaseItem(String productId, final String itemType, final Boolean isServer) {
        LogUtil.log_E(productId + "   SDK_YiFans===  " + itemType);

        final String productIdTemp = productId;
        purchaseItemCallbackMap.put(productId, new CallBack<Boolean>(new CallBack.OnCallbackListener<Boolean>() {
            @Override
            public void onCallback(final Boolean success) {
                purchaseCallBack(productIdTemp, success);
            }
        }, Boolean.valueOf(false)));
        // A type that is neither "subs" nor "inapp" starts no purchase flow, and its callback
        // stays pending until a purchase listener fires.
        if (googleBillingUtil != null && googleBillingUtil.isReady()) {

            if (SUBS_TYPE.equals(itemType)) {
                // The purchase flow runs on the UI thread and needs the context given to init to
                // be an Activity, because of the cast.
                AppUtils.runOnUIThread(new Runnable() {
                    @Override
                    public void run() {//在UI线程中执行
                        googleBillingUtil.purchaseSubs((Activity) context, productId);
                    }
                });
            } else if (GOODS_TYPE.equals(itemType)) {
                AppUtils.runOnUIThread(new Runnable() {
                    @Override
                    public void run() {//在UI线程中执行
                        googleBillingUtil.purchaseInApp((Activity) context, productId);
                    }
                });
            }

        } else {
            // Not ready: the game is told false right away through the callback's default.
            purchaseItemCallbackMap.get(productId).triggerCallback();
        }
        return "false";
    }


    public void purchaseCallBack(String pid, final boolean success) {
        AppUtils.runOnGameThread(new Runnable() {
            @Override
            public void run() {

                LogUtil.log_D("SDK_YiFans：[PurchaseItemCallback] : " + success);
                // The flag is sent as the literal text true or false.
                AppUtils.evalString("window.PurchaseItemCallback('" + (success ? "true" : "false") + "');");
            }
        });
    }

    @Override
    public void onVerifyFinish(GooglePurchase googlePurchase) {

    }

    @Override
    public void onVerifyError(int status, GooglePurchase googlePurchase) {

    }

    /**
     * Setup results are not acted on here; each request instead checks isReady() before querying.
     */
    @Override
    public void onSetupSuccess() {

    }

    @Override
    public void onSetupFail(int responseCode) {

    }

    @Override
    public void onSetupError() {

    }

    @Override
    public void onPurchaseCompleted(int responseCode, Purchase purchase) {
        // Every pending callback whose id appears among the purchase's SKUs is set to true.
        for (String productId : purchase.getSkus()) {
            if (purchaseItemCallbackMap.containsKey(productId)) {
                purchaseItemCallbackMap.get(productId).setResult(true);
                purchaseItemCallbackMap.get(productId).triggerCallback();
            }
        }
    }

    @Override
    public void onPurchasePending(int responseCode, Purchase purchase) {
        LogUtil.log_D(TAG + "sssssss");

    }

    @Override
    public void onPurchaseCanceled() {
        // A cancellation is not tied to a product id, so every registered purchase callback,
        // answered or not, fires with false.
        for (CallBack<Boolean> callBack : purchaseItemCallbackMap.values()) {
            callBack.setResult(false);
            callBack.triggerCallback();
        }
    }

    @Override
    public void onPurchaseFailed(int responseCode) {
        // A failure is not tied to a product id, so every registered purchase callback, answered
        // or not, fires with false.
        for (CallBack<Boolean> callBack : purchaseItemCallbackMap.values()) {
            callBack.setResult(false);
            callBack.triggerCallback();
        }
    }

    @Override
    public void onPurchaseError(String error) {
        // An error is not tied to a product id, so every registered purchase callback, answered or
        // not, fires with false.
        for (CallBack<Boolean> callBack : purchaseItemCallbackMap.values()) {
            callBack.setResult(false);
            callBack.triggerCallback();
        }
    }


    /**
     * Unconsumed-order, consumption and history results are not forwarded to the game.
     */
    @Override
    public void onQueryUnConsumeSuccess(int responseCode, List<GooglePurchase> purchaseList) {

    }

    @Override
    public void onQueryUnConsumeFail(int responseCode, String message) {

    }

    @Override
    public void onConsumeSuccess(String purchaseToken) {

    }

    @Override
    public void onConsumeFail(int responseCode, String message) {

    }

    @Override
    public void onRepeatConsume(String purchaseToken) {

    }

    @Override
    public void onPurchaseHistoryResponse(String skuType, int responseCode, List<Purchase> purchaseHistoryRecordList) {

    }

    /**
     * The user id is ignored by this implementation.
     */
    @Override
    public void setUserId(String userId) {

    }
}
