/*
 * A singleton that sits between game calls and the ad plug's AdCtrl. Show and hide calls pass
 * through gates here before reaching the controller. Ad events come back through dispatchEvent,
 * which feeds the XASdkADControl first and the listeners after. ctrl stays null until addPlug and
 * every method checks it, so calls made before a plug registers are dropped or answered at once.
 */
package com.lanmera.sdk.sdk.ad;

import com.lanmera.sdk.sdk.plugs.IAdPlug;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Ads of the SDK. Every show goes through the controller of the latest ad plug and is first
 * checked against the control (remote config). Without an ad plug nothing shows and every show
 * answers at once.
 */
public class XASdkAD {

    /**
     * XASdkAD itself calls only onError for a refused interstitial and onResult(null) for a
     * refused video or DIY; the other callbacks come from the controller.
     */
    public interface ShowResult {
        void onShow(XASdkADEvent event);

        void onHide();

        void onError();

        void onClick(XASdkADEvent event);

        void onResult(XASdkADEvent event);
    }

    private static XASdkAD inst = null;

    public static XASdkAD Inst() {
        if (inst == null) inst = new XASdkAD();
        return inst;
    }

    /**
     * Null until addPlug.
     */
    private AdCtrl ctrl = null;
    private XASdkADControl control = null;
    private final List<ISdkADListener> listeners = new ArrayList<>();

    /**
     * The latest plug's controller serves from now on.
     */
    public void addPlug(IAdPlug plug) {
        ctrl = plug.getCtrl();
    }

    /**
     * Made on first use, once XASdk knows its context.
     */
    public XASdkADControl getControl() {
        if (control == null) control = new XASdkADControl();
        return control;
    }

    public void addListener(ISdkADListener listener) {
        listeners.add(listener);
    }

    public void dispatchEvent(int event, XASdkADEvent ev) {
        getControl().onResult(event, ev);
        // Iterates a copy so a listener may add listeners during dispatch; one added that way
        // first hears the next event.
        for (ISdkADListener listener : new ArrayList<>(listeners)) {
            listener.onResult(event, ev);
        }
    }

    public void setAdEventParams(AdInst.AdType type, JSONObject params) {
        if (ctrl != null) ctrl.setAdEvent(type, params);
    }

    public void setAdState(AdInst.AdType type, int state) {
        if (ctrl != null) ctrl.setState(type, state);
    }

    public void setRemoveAd(boolean enable) {
        if (ctrl != null) ctrl.setRemoveAd(enable);
    }

    private boolean isRemoveAd() {
        // False without a controller.
        return ctrl != null && ctrl.isRemoveAd;
    }

    public void showBanner() {
        // A refused banner has no callback; it simply does not show.
        if (ctrl == null || isRemoveAd() || !getControl().getBannerEnable()) return;
        ctrl.showBanner(null);
    }

    public void hideBanner() {
        if (ctrl != null) ctrl.hideBanner();
    }

    public void showInters(ShowResult result) {
        if (ctrl == null || isRemoveAd() || !getControl().getIntersEnable()) {
            // A refused interstitial reports onError, unlike video and DIY.
            if (result != null) result.onError();
            return;
        }
        ctrl.showInters(result);
    }

    public void showVideo(ShowResult result) {
        // Unlike interstitials, video ignores the remove-ad setting; a refused video answers
        // onResult(null), so the caller gets no event.
        if (ctrl == null || !getControl().getVideoEnable()) {
            if (result != null) result.onResult(null);
            return;
        }
        ctrl.showVideo(result);
    }

    public void showDIY(ShowResult result) {
        // DIY checks neither remove-ad nor the control, only that a controller exists.
        if (ctrl == null) {
            if (result != null) result.onResult(null);
            return;
        }
        ctrl.showDIY(result);
    }

    public void hideDIY() {
        if (ctrl != null) ctrl.hideDIY();
    }

    public boolean getIntersFlag() {
        // False without a controller, as for the other two flags.
        return ctrl != null && ctrl.getIntersFlag();
    }

    public boolean getVideoFlag() {
        return ctrl != null && ctrl.getVideoFlag();
    }

    public boolean getDIYFlag() {
        return ctrl != null && ctrl.getDIYFlag();
    }
}
