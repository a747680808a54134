/*
 * Data holder for one home-page grid cell: an image resource id, a color, label text and a url. It
 * has no logic beyond getters and setters.
 */
package com.lk.kbl.pay.beans;

/**
 * 首页功能格子
 */
public class Grid {
    private int imageview;
    private int color;
    private String textview;
    private String url;

    public int getImageview() {
        return imageview;
    }

    public void setImageview(int imageview) {
        this.imageview = imageview;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public String getTextview() {
        return textview;
    }

    public void setTextview(String textview) {
        this.textview = textview;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
