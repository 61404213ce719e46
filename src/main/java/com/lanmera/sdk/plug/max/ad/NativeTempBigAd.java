/*
 * Uses the native ad behaviour of NativeBaseAd unchanged, adding no members.
 */
package com.lanmera.sdk.plug.max.ad;

public class NativeTempBigAd extends NativeBaseAd {
}
