/*
 * Adds a tab id, tab name, page number and refresh type for one news request to the inherited
 * device parameters.
 */
package com.quatalio.android.LookWorldShortVideo.infostream.newscard.model;

public class InfoStreamNewsParam extends InfoStreamChannelParam{

    private String mTabId;
    private String mTabName;
    /**
     * Stays an empty string, not null, when the three-argument constructor is used.
     */
    private String mRefreshType = "";
    /**
     * The initial 10 is always overwritten, because both constructors assign pageNumber. Neither
     * constructor sets the inherited device fields, so they stay null until their setters run.
     */
    private int mPageNumber = 10;

    public InfoStreamNewsParam(String tabId, String tabName, int pageNumber) {
        mTabId = tabId;
        mTabName = tabName;
        mPageNumber = pageNumber;
    }

    public int getPageNumber() {
        return mPageNumber;
    }

    public String getRefreshType() {
        return mRefreshType;
    }

    public String getTabId() {
        return mTabId;
    }

    public String getTabName() {
        return mTabName;
    }

    public void setPageNumber(int pageNumber) {
        mPageNumber = pageNumber;
    }

    public void setRefreshType(String refreshType) {
        mRefreshType = refreshType;
    }

    public void setTabId(String tabId) {
        mTabId = tabId;
    }

    public void setTabName(String tabName) {
        mTabName = tabName;
    }

    public InfoStreamNewsParam(String tabId, String tabName, int pageNumber, String refreshType) {
        mTabId = tabId;
        mTabName = tabName;
        mRefreshType = refreshType;
        mPageNumber = pageNumber;
    }

}
