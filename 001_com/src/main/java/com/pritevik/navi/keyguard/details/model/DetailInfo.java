/*
 * Plain mutable holder for one detail entry: a timestamp, path, icon, name, description, url and
 * an untyped extra. Each field is read and written through its own getter and setter with no
 * checks, and the setters store the given reference as is, so strings stay null and the timestamp
 * stays 0 until set.
 */
package com.pritevik.navi.keyguard.details.model;

/**
 * 详情信息，setTag和setVersion为空实现
 */
public class DetailInfo{

    private long timestamp;
    private String path;
    private String icon;
    private String name;
    private String description;
    private String url;
    /**
     * Typed only as Object, so a reader must cast it back to the type the writer stored.
     */
    private Object extra;

    public long getTimestamp() {
        return timestamp;
    }

    public String getPath() {
        return path;
    }

    public String getIcon() {
        return icon;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setTag(String tag) {
    }

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setVersion(long version) {
    }

    public Object getExtra() {
        return extra;
    }

    public String getDescription() {
        return description;
    }

    public void setExtra(Object extra) {
        this.extra = extra;
    }
}
