/*
 * Shared base for ad wrappers around a typed ad object. init stores the SDK object and context
 * before calling createAd, so subclasses can use both while building the ad. showAd records the
 * scene, which getSceneJsonObject later copies into each analytics payload.
 */
package com.sdk.maxsdk;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class MaxAdBase<T> {
    protected T instanceAd;
    protected MaxSdk maxSdk;
    protected Context context;
    protected int retryAttempt;
    private String curScene = "";

    public void init(MaxSdk maxSdk, Context context)
    {
        this.maxSdk = maxSdk;
        this.context = context;
        this.createAd();
    }
    public abstract void createAd();

    public void showAd(String scene)
    {
        curScene = scene;
    }
    public void showAd()
    {
        this.showAd("");
    }
    public abstract void hideAd();

    public abstract boolean isReady();

    public String getCurScene() {
        return curScene;
    }

    public void setCurScene(String curScene) {
        this.curScene = curScene;
    }

    /**
     * Builds a new object on each call; on a JSONException the object is returned without the
     * scene.
     */
    protected JSONObject getSceneJsonObject(){
        JSONObject extraObj = new JSONObject();
        try {
            extraObj.put("scene", this.getCurScene());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return extraObj;
    }
}
