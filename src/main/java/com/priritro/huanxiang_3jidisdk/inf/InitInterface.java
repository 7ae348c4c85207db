/*
 * Two-outcome initialisation callback; neither onSuccess nor onFail carries any data.
 */
package com.priritro.huanxiang_3jidisdk.inf;

public interface InitInterface {
    void onSuccess();
    void onFail();
}
