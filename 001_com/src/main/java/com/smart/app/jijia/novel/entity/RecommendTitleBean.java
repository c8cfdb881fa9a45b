/*
 * Holds a title string and a view type that starts at 7 until setViewType replaces it; toString
 * prints both values for logging.
 */
package com.smart.app.jijia.novel.entity;

public class RecommendTitleBean {
    private int viewType = 7;
    private String titleText;

    public int getViewType() {
        return viewType;
    }

    public void setTitleText(String titleText) {
        this.titleText = titleText;
    }

    public void setViewType(int viewType) {
        this.viewType = viewType;
    }

    @Override
    public String toString() {
        return "RecommendTitleBean{" +
                "titleText='" + titleText + '\'' +
                ", viewType=" + viewType +
                '}';
    }
}
