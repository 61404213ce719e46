/*
 * Connects MAX mediation callbacks to the shared AdInst lifecycle. Subclasses pass SDK results
 * into onLoad and onShow. These first notify an optional AdListener and then hand off to the base
 * class. Events are built with the gen helpers, so each one carries the plugin name and, when a
 * MaxAd is available, its network, unit id, placement, format and revenue. Some load failures are
 * also passed to a MaxAdFailListener, and paid-revenue callbacks become events dispatched through
 * the XASdkAD singleton.
 */
package com.lanmera.sdk.plug.max.ad;

import android.util.Log;

import com.applovin.mediation.MaxAd;
import com.lanmera.sdk.sdk.ad.AdInst;
import com.lanmera.sdk.sdk.ad.XASdkAD;
import com.lanmera.sdk.sdk.ad.XASdkADEvent;

public class MaxAdInst extends AdInst {
    /**
     * Lets outside code observe results: onShow fires for every ad type, while onLoad fires only
     * for interstitial and video instances.
     */
    public interface AdListener{
        void onShow(AdInst inst);
        void onLoad(AdInst inst, boolean success);
    }

    /**
     * Receives an instance whose failed load onLoad escalates; onLoad calls it directly, so it
     * needs to be set before a failed load reaches that point.
     */
    public interface MaxAdFailListener{
        void adError(AdInst inst);
    }

    protected MaxAdFailListener adFailListener;

    private AdListener adListener;

    /**
     * Replaces the inherited id list; NativeIntersAd.doShow also overwrites the same field
     * directly.
     */
    public void setIdList(String[] idList) {
        this.idList = idList;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void setAdFailListener(MaxAdFailListener adFailListener) {
        this.adFailListener = adFailListener;
    }

    @Override
    protected void onLoad(boolean success, XASdkADEvent event) {
        // Only interstitial and video types notify adListener, if one is set, and they do so
        // before the base class handles the result.
        if( (type == AdType.AdTypeInters || type == AdType.AdTypeVideo) && adListener != null){
            adListener.onLoad(this, success);
        }
        super.onLoad(success, event);
        // A failure whose message starts with the connection-failure prefix is escalated at once.
        // Any other failure is escalated only once the inherited errorLoadNumber, read after
        // super.onLoad has run, is 3 or more.
        if(!success) {
            if(event.message.startsWith("Failed to connect to ms.applvn.com")) {
                adFailListener.adError(this);
            } else if (errorLoadNumber >= 3) {
                // Reached only when the connection-message check did not report this failure.
                adFailListener.adError(this);
            }
        }
    }

    /**
     * Starts from genAdEvent, so plugName is already set, then copies the ad's details and marks
     * the event successful; genMaxErrorEvent reuses this and only adds the message.
     */
    protected XASdkADEvent genMaxEvent(MaxAd ad){
        XASdkADEvent event = genAdEvent();
        event.adChannel = ad.getNetworkName();//渠道
        event.revenue = ad.getRevenue();//收益
        event.adIdea = ad.getAdUnitId();//广告id
        event.adChannelIdeaPos = ad.getNetworkPlacement();//渠道广告位
        // MAX reports revenue in US dollars.
        event.revenueCurrency = "USD";
        event.displayName = ad.getFormat().getDisplayName();//配广告格式标签
        event.success = true;
        return event;
    }

    @Override
    protected XASdkADEvent genAdEvent(){
        XASdkADEvent event = super.genAdEvent();
        event.plugName = "max_ad";
        return event;
    }

    protected XASdkADEvent genErrorEvent(String message) {
        XASdkADEvent event = genAdEvent();
        event.message = message;
        return event;
    }

     protected XASdkADEvent genMaxErrorEvent(MaxAd ad, String message) {
        XASdkADEvent event = genMaxEvent(ad);
        event.message = message;
        return event;
    }

    /**
     * Each subclass's revenue listener routes here; the event goes to the XASdkAD singleton under
     * code 1008.
     */
    protected void onAdRevenue(MaxAd ad) {
        Log.d("XASdk-MaxAdInst", "onAdRevenue ");
        XASdkADEvent event = genMaxEvent(ad);
        XASdkAD.Inst().dispatchEvent(1008, event);
    }

    /**
     * Unlike onLoad, this notifies adListener for any ad type, then returns whatever the base
     * class produces.
     */
    @Override
    protected XASdkADEvent onShow(boolean success, XASdkADEvent event) {
        if(adListener != null){
            adListener.onShow(this);
        }
        return super.onShow(success, event);
    }
}
