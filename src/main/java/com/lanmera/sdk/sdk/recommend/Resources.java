/*
 * Plain holder of string fields describing one promoted app; package-private fields are reachable
 * only within this package.
 */
package com.lanmera.sdk.sdk.recommend;

public class Resources {
    String iconUrl;
    String pictureUrl;
    String ratings;
    String downloads;
    String title;
    String subTitle;
    String shortDes;
    String packageName;
    String impressionTrackingUrl;
    String clickTrackingUrl;
    String targetChannelUrl;
}
