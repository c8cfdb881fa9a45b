/*
 * Holds the values that MacroReplaceHelper pastes into ad URL macros: touch-down and touch-up
 * coordinates, sizes, an install package name, the referring page, a position and video playback
 * progress. Every field starts as an empty string, so a macro whose value was never set is
 * replaced by nothing rather than left in the URL. Only the setters for position, referPage and
 * the video fields return the bean; the others return void, so chaining works only through those
 * five.
 */
package com.quatalio.android.LookWorldShortVideo.infostream.macroreplace;

public class MacroReplaceBean {
    /**
     * Values meant for referPage; they are plain strings and setReferPage accepts any text.
     */
    public static final String REFER_PAGE_LIST = "list";
    public static final String REFER_PAGE_DETAIL = "detail";
    /**
     * Values meant for videoState, written into the __VIDEO_STATE__ macro as they are.
     */
    public static final String VIDEO_STATE_AUTO_COMPLETE = "0";
    public static final String VIDEO_STATE_RESET = "1";
    /**
     * Each value is a string because it is only pasted into URLs, so numbers must be formatted by
     * the caller. A null set here makes MacroReplaceHelper.getMacroReplaceUrl throw, since
     * String.replace rejects a null replacement.
     */
    private String dnX = "";
    private String dnY = "";
    private String upX = "";
    private String upY = "";
    private String dnAX = "";
    private String dnAY = "";
    private String upAX = "";
    private String upAY = "";
    private String width = "";
    private String height = "";
    private String rqWidth = "";
    private String rqHeight = "";
    private String installPkgName = "";
    private String referPage = "";
    private String position = "";

    /**
     * Video progress values for the __VIDEO_START__ and __VIDEO_END__ macros; like the others they
     * default to empty.
     */
    private String videoStart = "";
    private String videoEnd = "";
    private String videoState = "";

    public String getDnAX() {
        return dnAX;
    }

    public void setDnAX(String dnAX) {
        this.dnAX = dnAX;
    }

    public String getDnAY() {
        return dnAY;
    }

    public void setDnAY(String dnAY) {
        this.dnAY = dnAY;
    }

    public String getDnX() {
        return dnX;
    }

    public void setDnX(String dnX) {
        this.dnX = dnX;
    }

    public String getDnY() {
        return dnY;
    }

    public void setDnY(String dnY) {
        this.dnY = dnY;
    }

    public String getHeight() {
        return height;
    }

    public void setHeight(String height) {
        this.height = height;
    }

    public String getInstallPkgName() {
        return installPkgName;
    }

    public void setInstallPkgName(String installPkgName) {
        this.installPkgName = installPkgName;
    }

    public String getPosition() {
        return position;
    }

    /**
     * Returns this so calls can chain, e.g. new
     * MacroReplaceBean().setPosition("3").setReferPage(REFER_PAGE_LIST).
     */
    public MacroReplaceBean setPosition(String position) {
        this.position = position;
        return this;
    }

    public String getReferPage() {
        return referPage;
    }

    public MacroReplaceBean setReferPage(String referPage) {
        this.referPage = referPage;
        return this;
    }

    public String getRqHeight() {
        return rqHeight;
    }

    public void setRqHeight(String rqHeight) {
        this.rqHeight = rqHeight;
    }

    public String getRqWidth() {
        return rqWidth;
    }

    public void setRqWidth(String rqWidth) {
        this.rqWidth = rqWidth;
    }

    public String getUpAX() {
        return upAX;
    }

    public void setUpAX(String upAX) {
        this.upAX = upAX;
    }

    public String getUpAY() {
        return upAY;
    }

    public void setUpAY(String upAY) {
        this.upAY = upAY;
    }

    public String getUpX() {
        return upX;
    }

    public void setUpX(String upX) {
        this.upX = upX;
    }

    public String getUpY() {
        return upY;
    }

    public void setUpY(String upY) {
        this.upY = upY;
    }

    public String getVideoEnd() {
        return videoEnd;
    }

    public MacroReplaceBean setVideoEnd(String videoEnd) {
        this.videoEnd = videoEnd;
        return this;
    }

    public String getVideoStart() {
        return videoStart;
    }

    public MacroReplaceBean setVideoStart(String videoStart) {
        this.videoStart = videoStart;
        return this;
    }

    public String getVideoState() {
        return videoState;
    }

    public MacroReplaceBean setVideoState(String videoState) {
        this.videoState = videoState;
        return this;
    }

    public String getWidth() {
        return width;
    }

    public void setWidth(String width) {
        this.width = width;
    }
}
