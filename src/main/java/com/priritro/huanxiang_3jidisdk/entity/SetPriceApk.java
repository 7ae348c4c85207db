/*
 * Plain bean for one goods item, reached as SetPriceRes.apk inside SetPriceResVo's result list.
 * Every field except setprice is a String, coin and deadline included, so any numeric or date
 * parsing is up to the caller. Only auto_grade, entity_picture, id and the two prcture fields can
 * be read back; the other fields have setters only.
 */
package com.priritro.huanxiang_3jidisdk.entity;

/**
 * 商品
 */
public class SetPriceApk {
    private String auto_grade;
    private String auto_subject;
    /**
     * Kept as text; no conversion to a number happens in this class.
     */
    private String coin;
    private String deadline;
    /**
     * Separate from the entity_picture inside the nested SetPice; setting one does not touch the
     * other.
     */
    private String entity_picture;
    private String id;
    private String privilege;
    /**
     * Nested SetPice, write-only here because the class has no getter for it.
     */
    private SetPice setprice;
    private String setprice_apk_big_prcture;
    private String setprice_apk_name;
    private String setprice_apk_small_prcture;

    public String getAuto_grade() {
        return auto_grade;
    }

    public void setAuto_grade(String auto_grade) {
        this.auto_grade = auto_grade;
    }

    public void setAuto_subject(String auto_subject) {
        this.auto_subject = auto_subject;
    }

    public void setCoin(String coin) {
        this.coin = coin;
    }

    public void setDeadline(String deadline) {
        this.deadline = deadline;
    }

    public String getEntity_picture() {
        return entity_picture;
    }

    public void setEntity_picture(String entity_picture) {
        this.entity_picture = entity_picture;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setPrivilege(String privilege) {
        this.privilege = privilege;
    }

    public void setSetprice(SetPice setprice) {
        this.setprice = setprice;
    }

    public String getSetprice_apk_big_prcture() {
        return setprice_apk_big_prcture;
    }

    public void setSetprice_apk_big_prcture(String setprice_apk_big_prcture) {
        this.setprice_apk_big_prcture = setprice_apk_big_prcture;
    }

    public void setSetprice_apk_name(String setprice_apk_name) {
        this.setprice_apk_name = setprice_apk_name;
    }

    public String getSetprice_apk_small_prcture() {
        return setprice_apk_small_prcture;
    }

    public void setSetprice_apk_small_prcture(String setprice_apk_small_prcture) {
        this.setprice_apk_small_prcture = setprice_apk_small_prcture;
    }
}
