package com.lanmera.sdk.sdk.plugs;

import org.json.JSONObject;

/**
 * Gets every event and user property that the SDK reports.
 */
public interface IReportPlug {
    void customEvent(String eventName, JSONObject params);

    void customEvent(int level, String eventName, JSONObject params);

    void setUserProperty(JSONObject params);
}
