package com.lanmera.sdk.sdk.ad;

/**
 * Gets every ad event that XASdkAD dispatches: the event code and its XASdkADEvent.
 */
public interface ISdkADListener {
    void onResult(int event, Object obj);
}
