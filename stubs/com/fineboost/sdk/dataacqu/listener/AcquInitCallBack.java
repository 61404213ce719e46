// Stand-in for the EAS data agent's init callback: YFDataAgent.init answers through it.
package com.fineboost.sdk.dataacqu.listener;

public interface AcquInitCallBack {
    void onInitSuccess();

    void onInitFailed(String msg);
}
