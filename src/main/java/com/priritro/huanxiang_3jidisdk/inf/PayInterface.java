/*
 * Payment callback passing an int result code and the order number as a string.
 */
package com.priritro.huanxiang_3jidisdk.inf;

public interface PayInterface {
    void pay(int payResult, String orderNumber);
}
