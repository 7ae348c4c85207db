/*
 * Serializable holder for one update's details: new version, package address, size text, update
 * log, app id and package byte count. The app id and content length have setters but no getters
 * here, so this class cannot read them back.
 */
package com.minetro.up.model;

import java.io.Serializable;

// 更新信息：新版本号、安装包地址、大小、更新说明、应用 id、安装包字节数
public class UpdateInfo implements Serializable {
    private String new_version;
    private String apk_url;
    /**
     * Size is kept as free text, apart from the int content_length.
     */
    private String size;
    private String update_log;
    private String appid;
    private int content_length;

    public String getNew_version() {
        return new_version;
    }

    public void setNew_version(String new_version) {
        this.new_version = new_version;
    }

    public String getApk_url() {
        return apk_url;
    }

    public void setApk_url(String apk_url) {
        this.apk_url = apk_url;
    }

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public String getUpdate_log() {
        return update_log;
    }

    public void setUpdate_log(String update_log) {
        this.update_log = update_log;
    }

    public void setAppid(String appid) {
        this.appid = appid;
    }

    public void setContent_length(int content_length) {
        this.content_length = content_length;
    }
}
