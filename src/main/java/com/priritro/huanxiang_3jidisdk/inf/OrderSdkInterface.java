/*
 * Order callback whose success and failure methods carry no details.
 */
package com.priritro.huanxiang_3jidisdk.inf;

public interface OrderSdkInterface {
    void onSuccessOrder();
    void onFailOrder();
}
