/*
 * Single-method callback; gradeZt receives its result as one raw string.
 */
package com.priritro.huanxiang_3jidisdk.inf;

public interface GradeListInterface {
    void gradeZt(String result);
}
