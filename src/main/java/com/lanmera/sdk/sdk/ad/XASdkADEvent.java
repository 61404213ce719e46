package com.lanmera.sdk.sdk.ad;

import org.json.JSONObject;

/**
 * One ad event, as the ad instances fill it and the report plugs read it.
 */
public class XASdkADEvent {
    public AdInst.AdType type;
    public AdInst.InstType instType;
    public JSONObject eventParams;
    public boolean isReward = false;
    public boolean success = false;
    public String message;
    public long loadAdTime;
    public String plugName;
    public double revenue;
    public String revenueCurrency;
    public String adChannel;
    public String adGroup;
    public String adIdea;
    public String adChannelIdea;
    public String adChannelIdeaPos;
    public String displayName;
    public int rewardAmount;
    public String rewardLabel;
}
