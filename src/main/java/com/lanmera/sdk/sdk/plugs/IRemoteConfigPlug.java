package com.lanmera.sdk.sdk.plugs;

import org.json.JSONObject;

/**
 * The plug that fetches and answers remote config.
 */
public interface IRemoteConfigPlug {
    interface IReqRemoveConfig {
        void callback(JSONObject config);
    }

    void reqRemotveConfig(IReqRemoveConfig reqRemoveConf);

    String getRemoteConfig(String key);

    JSONObject getAllRemoteConfig();
}
