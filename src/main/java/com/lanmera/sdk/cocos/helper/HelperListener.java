package com.lanmera.sdk.cocos.helper;

/**
 * Hands a JS script to the game. The Cocos activity implements it and evaluates the script.
 */
public interface HelperListener {
    void callToCocos(String js);
}
