package com.pritevik.storylocker.dynamic.video;

public class Video {

    private String clickContent;
    private String clickType;
    private int height;
    private int left;
    private int looping;
    private String name;
    private String path;
    private boolean play;
    private int radius;
    private boolean silent;
    private String src;
    private int top;
    private int width;

    /** The video a detail page plays. */
    public static class DetailVideo {
        private String name;
        private String src;
        private String orientation;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getSrc() {
            return src;
        }

        public void setSrc(String src) {
            this.src = src;
        }

        public String getOrientation() {
            return orientation;
        }

        public void setOrientation(String orientation) {
            this.orientation = orientation;
        }
    }

    public void setClickContent(String string) {
        this.clickContent = string;
    }

    public void setClickType(String string) {
        this.clickType = string;
    }

    public void setSilent(boolean flag) {
        this.silent = flag;
    }

    public String getClickContent() {
        return clickContent;
    }

    public DetailVideo getDetailVideo() {
        return detailVideo;
    }

    public void setPlay(boolean flag) {
        this.play = flag;
    }

    public void setLooping(int value) {
        this.looping = value;
    }

    public void setName(String string) {
        this.name = string;
    }

    public void setPath(String string) {
        this.path = string;
    }

    public String getClickType() {
        return clickType;
    }

    public void setHeight(int value) {
        this.height = value;
    }

    public void setRadius(int value) {
        this.radius = value;
    }

    public void setSrc(String string) {
        this.src = string;
    }

    public void setWidth(int value) {
        this.width = value;
    }

    public int getLooping() {
        return looping;
    }

    public void setLeft(int value) {
        this.left = value;
    }

    public int getHeight() {
        return height;
    }

    public int getRadius() {
        return radius;
    }

    public void setTop(int value) {
        this.top = value;
    }

    public int getWidth() {
        return width;
    }

    public boolean isSilent() {
        return silent;
    }

    public int getLeft() {
        return left;
    }

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }

    public String getSrc() {
        return src;
    }

    public int getTop() {
        return top;
    }

    public boolean isPlay() {
        return play;
    }

    private DetailVideo detailVideo;

    public void setDetailVideo(DetailVideo detailVideo) {
        this.detailVideo = detailVideo;
    }
}
