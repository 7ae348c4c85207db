/*
 * Top-level goods list whose result entries each wrap one SetPriceApk.
 */
package com.priritro.huanxiang_3jidisdk.entity;

import java.util.List;

/**
 * 商品列表
 */
public class SetPriceResVo {
    private List<SetPriceRes> result;

    public List<SetPriceRes> getResult() {
        return result;
    }

    /**
     * Named setSetPriceRes although the getter is getResult; both use the same field.
     */
    public void setSetPriceRes(List<SetPriceRes> result) {
        this.result = result;
    }
}
