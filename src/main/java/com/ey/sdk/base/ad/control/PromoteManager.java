/*
 * Wraps one IPromote plugin. initPlugin assigns and initializes it, then registers
 * promoteListener, whose show and close callbacks reach the app's IAdListener only for the
 * interstitial type. isAdEnabled and showPromote forward to the plugin, returning false or doing
 * nothing before it is set.
 */
package com.ey.sdk.base.ad.control;

import android.app.Activity;

import com.ey.sdk.base.common.log.Log;
import com.ey.sdk.base.listener.IAdListener;
import com.ey.sdk.base.listener.IPromoteListener;
import com.ey.sdk.base.model.AdType;
import com.ey.sdk.base.plugin.itf.IPromote;

public class PromoteManager {
    public static PromoteManager instance = null;
    public IPromote plugin = null;
    public IAdListener adListener;

    /**
     * Clicks are only logged, and callbacks that arrive before setAdListener are dropped.
     */
    public IPromoteListener promoteListener = new IPromoteListener() {
        @Override
        public void onAdShow(String adType) {
            Log.d("promote ==================================== action : onAdShow");
            if (adListener != null && adType.equals(AdType.Inters.getAdType())) {
                adListener.onAdShow(adType);
            }
        }

        @Override
        public void onAdClose(String adType) {
            Log.d("promote  =================================== action : onAdClose");
            if (adListener != null && adType.equals(AdType.Inters.getAdType())) {
                adListener.onAdClose(adType);
            }
        }

        @Override
        public void onAdClick(String adType) {
            Log.d("promote ==================================== action : onAdClick");
        }
    };

    public static PromoteManager getInstance() {
        if (instance == null) {
            instance = new PromoteManager();
        }
        return instance;
    }

    public void initPlugin(Activity activity, PluginInfo info) {
        if (!(info.getPlugin() instanceof IPromote)) {
            Log.w("initPlugin in PromoteMgr failed. plugin is not implement IPromote");
            return;
        }
        try {
            plugin = (IPromote) info.getPlugin();
            plugin.init(activity, info.getParams());
            // Registered after init, so an init failure skips the registration while plugin
            // remains set.
            plugin.setListener(promoteListener);
        } catch (Exception ex) {
            ex.printStackTrace();
            Log.d("promote initPlugin error:" + ex.getMessage());
        }
    }

    public void setAdListener(IAdListener listener) {
        adListener = listener;
    }

    public boolean isAdEnabled(String adType) {
        if (plugin == null) {
            return false;
        }
        return plugin.getAdEnable(adType);
    }

    public void showPromote(String loc) {
        if (plugin == null) {
            return;
        }
        plugin.show(loc);
    }
}
