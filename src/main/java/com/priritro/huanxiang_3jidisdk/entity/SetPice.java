/*
 * Data holder for one price picture string; it has a setter but no getter.
 */
package com.priritro.huanxiang_3jidisdk.entity;

/**
 * 价格图片
 */
public class SetPice {
    private String entity_picture;

    public void setEntity_picture(String entity_picture) {
        this.entity_picture = entity_picture;
    }
}
