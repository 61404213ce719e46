// Stand-in for AppLovin MAX: told of the revenue each impression pays.
package com.applovin.mediation;

public interface MaxAdRevenueListener {
    void onAdRevenuePaid(MaxAd ad);
}
