package com.lanmera.sdk.sdk.plugs;

import com.lanmera.sdk.sdk.ad.AdCtrl;

/**
 * An ad plug hands XASdkAD the controller that serves every show.
 */
public interface IAdPlug {
    AdCtrl getCtrl();
}
