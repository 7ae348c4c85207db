/*
 * Plain holder of a category's id and display name, filled through setters; both start null.
 */
package com.minetro.channel;

// 分类：id 与显示名称
public class Category {
    private String id;
    private String name;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
