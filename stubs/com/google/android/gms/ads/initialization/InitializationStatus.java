// Stand-in for Google Mobile Ads' InitializationStatus: the status of each mediation adapter by class.
package com.google.android.gms.ads.initialization;

import java.util.Map;

public interface InitializationStatus {
    Map<String, AdapterStatus> getAdapterStatusMap();
}
