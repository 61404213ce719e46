/*
 * Base for the Admob ad instances: it keeps the SDK's current activity from doInit onward and tags
 * every event it generates with the plug name "admob_ad".
 */
package com.lanmera.sdk.plug.admob.ad;

import android.app.Activity;

import com.lanmera.sdk.sdk.XASdk;
import com.lanmera.sdk.sdk.ad.AdInst;
import com.lanmera.sdk.sdk.ad.XASdkADEvent;

public class AdmobAdInst extends AdInst {

    protected static final String TAG = "XASdk-Admob";

    protected Activity activity;

    @Override
    protected void doInit() {
        super.doInit();
        this.activity = XASdk.Inst().getActivity();
    }
    @Override
    protected XASdkADEvent genAdEvent() {
        XASdkADEvent evnt = super.genAdEvent();
        evnt.plugName = "admob_ad";
        return evnt;
    }
}
