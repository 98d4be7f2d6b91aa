/*
 * Holds a banner's title, integer type and url as a Serializable value. Each setter returns the
 * same instance, so all three fields can be filled in one chained expression.
 */
package com.Valrerel.Carry_S.model;

import java.io.Serializable;

public class Banner implements Serializable {
    private String title;
    private int type;
    private String url;

    public String getTitle() {
        return title;
    }

    public Banner setTitle(String title) {
        this.title = title;
        return this;
    }

    public int getType() {
        return type;
    }

    public Banner setType(int type) {
        this.type = type;
        return this;
    }

    public String getUrl() {
        return url;
    }

    public Banner setUrl(String url) {
        this.url = url;
        return this;
    }
}
