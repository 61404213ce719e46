package com.lanmera.sdk.sdk.plugs;

import org.json.JSONObject;

/**
 * The plug that fetches and answers remote config.
 */
public interface IRemoteConfigPlug {
    interface IReqRemoteConfig {
        void callback(JSONObject config);
    }

    void reqRemoteConfig(IReqRemoteConfig reqRemoteConf);

    String getRemoteConfig(String key);

    JSONObject getAllRemoteConfig();
}
