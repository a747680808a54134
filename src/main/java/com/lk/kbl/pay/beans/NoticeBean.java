/*
 * Holds one notice's title, body, id and date as built by NoticeActivity. It implements
 * Serializable, has no setters, and exposes no getter for id.
 */
package com.lk.kbl.pay.beans;

import java.io.Serializable;

/**
 * 公告
 */
public class NoticeBean implements Serializable {
    private String title;
    private String body;
    private String id;
    private String date;

    public NoticeBean(String title, String body, String id, String date) {
        this.title = title;
        this.body = body;
        this.id = id;
        this.date = date;
    }

    public String getTitle() {
        return title;
    }

    public String getBody() {
        return body;
    }

    public String getDate() {
        return date;
    }
}
