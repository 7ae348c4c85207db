/*
 * Single-method callback; config receives its result as one raw string.
 */
package com.priritro.huanxiang_3jidisdk.inf;

public interface ConfigListInterface {
    void config(String result);
}
