/*
 * Init callback with success and failure, plus onUpdate passing an int state and text.
 */
package com.priritro.huanxiang_3jidisdk.inf;

public interface InitLiveInterface {
    void onSuccess();
    void onFail();
    void onUpdate(int state, String info);
}
