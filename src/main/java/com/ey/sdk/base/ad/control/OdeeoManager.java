/*
 * Keeps one IOde plugin from PluginInfo and initializes it with the activity and the plugin's
 * params; other plugin types are skipped with a warning.
 */
package com.ey.sdk.base.ad.control;

import android.app.Activity;

import com.ey.sdk.base.common.log.Log;
import com.ey.sdk.base.plugin.itf.IOde;

public class OdeeoManager {
    public static OdeeoManager instance;

    public IOde plugin = null;

    public static OdeeoManager getInstance() {
        if (instance == null) {
            instance = new OdeeoManager();
        }
        return instance;
    }

    /**
     * An init failure is only logged, and plugin stays set.
     */
    public void initPlugin(Activity activity, PluginInfo info) {
        if (!(info.getPlugin() instanceof IOde)) {
            Log.w("initPlugin in OdeeoManager failed. plugin is not implement Iode");
            return;
        }
        try {
            plugin = (IOde) info.getPlugin();
            plugin.init(activity, info.getParams());
        } catch (Exception ex) {
            ex.printStackTrace();
            Log.d("odeeo initPlugin error:" + ex.getMessage());
        }
    }
}
