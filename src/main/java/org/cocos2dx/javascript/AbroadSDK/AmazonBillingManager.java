/*
 * Connects the Amazon in-app purchasing service to the activity. init stores the activity, seeds
 * MySku from the AZ_IN_APP_LIST resource and registers an AmazonListener. onResume refreshes user
 * data, purchase updates and product data for the same SKU list, and buy starts a purchase whose
 * result comes back through the registered listener. init must run before onResume and
 * paymentCallback, which read the stored activity.
 */
package org.cocos2dx.javascript.AbroadSDK;

import android.util.Log;

import com.amazon.device.iap.PurchasingService;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import mml.studio.brainsurvival.R;

import org.cocos2dx.javascript.AbroadSDK.amazon.AmazonListener;
import org.cocos2dx.javascript.AbroadSDK.amazon.MySku;
import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;

public class AmazonBillingManager {
    private static AppActivity content;
    private static final String TAG = "AmazonBillingManager";

    public static void init(AppActivity content) {
        Log.d(TAG, "init");
        AmazonBillingManager.content = content;
        String[] AZ_IN_APP_LIST = content.getResources().getStringArray(R.array.AZ_IN_APP_LIST);
        MySku.init(AZ_IN_APP_LIST);

        //Register the PurchasingListener
        PurchasingService.registerListener(content, new AmazonListener(content));

        Log.d(TAG, "IS_SANDBOX_MODE:" + PurchasingService.IS_SANDBOX_MODE);
    }

    public static void paymentCallback(Number payStatus) {
        content.runOnGLThread(() ->
                Cocos2dxJavascriptJavaBridge.evalString("window.paymentCallback(" + payStatus + ")"));
    }

    public static void onResume() {
        Log.d(TAG, "onResume");
        PurchasingService.getUserData();
        // Passing true asks for the full purchase history rather than only the changes since the
        // last call.
        PurchasingService.getPurchaseUpdates(true);
        String[] AZ_IN_APP_LIST = content.getResources().getStringArray(R.array.AZ_IN_APP_LIST);
        final Set<String> MY_SKUS = new HashSet<String>(Arrays.asList(AZ_IN_APP_LIST));
        PurchasingService.getProductData(MY_SKUS);
    }

    /**
     * PurchasingService.purchase is called inside the log expression, so the request is sent and
     * its request id is logged in one step.
     */
    public static void buy(String productId){
        // **** Initiate a purchase request with the purchase manager. ****
        Log.d(TAG, "onBuyOrangeClick: " +
                "SKU: (" + productId + ") " +
                "requestId (" + PurchasingService.purchase(productId) + ")");
    }
}
