/*
 * Holds one consent plugin implementing IUmp, taken from PluginInfo, and forwards the
 * privacy-options request and the EU region query to it. Until initPlugin has assigned a plugin,
 * showPrivacyOption does nothing and isEURegion returns false.
 */
package com.ey.sdk.base.ad.control;

import android.content.Context;

import com.ey.sdk.base.common.log.Log;
import com.ey.sdk.base.plugin.itf.IUmp;

public class GdprManager {
    public static GdprManager instance = null;

    public IUmp plugin;

    public static GdprManager getInstance() {
        if (instance == null) {
            instance = new GdprManager();
        }
        return instance;
    }

    /**
     * A plugin of another type is ignored with a warning. If init throws, plugin stays assigned
     * anyway.
     */
    public void initPlugin(Context context, PluginInfo info) {
        if (!(info.getPlugin() instanceof IUmp)) {
            Log.w("plugin is not implement GDPR");
            return;
        }

        try {
            plugin = (IUmp) info.getPlugin();
            plugin.init(context, info.getParams());
        } catch (Exception ex) {
            ex.printStackTrace();
            Log.d("GDPR initPlugin error: " + ex.getMessage());
        }
    }

    public void showPrivacyOption() {
        if (plugin != null) {
            try {
                plugin.showPrivacyOption();
            } catch (Exception ex) {
                ex.printStackTrace();
                Log.e("GDPR plugin showPrivacyOptions failed." + plugin.getClass().getName());
            }
        }
    }

    /**
     * An exception from the plugin also yields false.
     */
    public boolean isEURegion() {
        if (plugin != null) {
            try {
                return plugin.isEURegion();
            } catch (Exception ex) {
                ex.printStackTrace();
                Log.e("GDPR plugin isEURegion failed." + plugin.getClass().getName());
                return false;
            }
        }
        Log.d("GDPR plugin is not initialized.");
        return false;
    }
}
