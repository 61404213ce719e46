// Stand-in for AppLovin MAX: the SDK configuration handed to the initialization listener.
package com.applovin.sdk;

public class AppLovinSdkConfiguration {
}
