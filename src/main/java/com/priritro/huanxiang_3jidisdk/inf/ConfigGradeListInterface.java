/*
 * Single-method callback; configGrade receives its result as one raw string.
 */
package com.priritro.huanxiang_3jidisdk.inf;

public interface ConfigGradeListInterface {
    void configGrade(String result);
}
