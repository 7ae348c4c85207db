/*
 * Single-method callback; gradeZtVideo receives its result as one raw string.
 */
package com.priritro.huanxiang_3jidisdk.inf;

public interface GradeZtVideoListInterface {
    void gradeZtVideo(String result);
}
