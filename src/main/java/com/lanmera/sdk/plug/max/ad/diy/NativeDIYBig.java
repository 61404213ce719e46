/*
 * Uses the native ad behaviour of NativeBaseAd unchanged, adding no members.
 */
package com.lanmera.sdk.plug.max.ad.diy;

import com.lanmera.sdk.plug.max.ad.NativeBaseAd;

public class NativeDIYBig extends NativeBaseAd {
}
