/*
 * Splits a page of recommended books into a main list and an extra list, optionally mixing ad
 * placeholders into them. insertAds fills both lists: it copies the books, inserts
 * ReaderDisplayConfig ad entries at configured positions, then cuts the mixed list at the original
 * book count. getAllBooks pulls the books back out of both lists, so setAdId, setInsertMode and
 * setInsertPositions must be called before insertAds to affect it.
 */
package com.smart.app.jijia.novel.entity;

import android.text.TextUtils;

import com.smart.app.jijia.novel.DebugLogUtil;

import java.util.ArrayList;
import java.util.List;

public class RecommendBookList {
    /**
     * Both lists may hold RecommendBookInfo and ReaderDisplayConfig entries. After insertAds they
     * are subList views of one backing list, so a structural change through one makes the other
     * throw ConcurrentModificationException on its next use.
     */
    private List<Object> mainItems = new ArrayList<>();
    private List<Object> extraItems = new ArrayList<>();

    private int firstPosition = 0;

    private String title = "现代言情";

    private int insertMode = 1;
    private int adStyle = 2;
    private String tabName = "为你优选";
    private ReaderDisplayConfig adTemplate  = null;
    private String adId = "";
    private ArrayList<Integer> insertPositions = new ArrayList<>();
    private int pageSize = 10;
    private boolean adEnabled = true;

    public String getTitle() {
        return title;
    }

    public int getInsertMode() {
        return insertMode;
    }

    public List<Object> getMainItems() {
        return mainItems;
    }

    public List<Object> getExtraItems() {
        return extraItems;
    }

    public ReaderDisplayConfig getAdTemplate() {
        return adTemplate;
    }

    /**
     * Collects only RecommendBookInfo entries, extra list first and then main. With five books
     * b0..b4 and ad positions 1 and 3 in mode 1, main is b0 ad b1 ad b2 and extra is b3 b4, so
     * this returns b3 b4 b0 b1 b2.
     */
    public List<RecommendBookInfo> getAllBooks() {
        List<RecommendBookInfo> books = new ArrayList<>();
        for (Object item : extraItems) {
            if (item instanceof RecommendBookInfo) {
                books.add((RecommendBookInfo)item);
            }
        }

        for (Object item : mainItems) {
            if (item instanceof RecommendBookInfo) {
                books.add((RecommendBookInfo)item);
            }
        }
        return books;
    }

    public String getTabName() {
        return tabName;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setInsertMode(int insertMode) {
        this.insertMode = insertMode;
    }

    public void setAdId(String adId) {
        this.adId = adId;
    }

    public void setInsertPositions(ArrayList<Integer> insertPositions) {
        this.insertPositions = insertPositions;
    }

    public void insertAds(List<RecommendBookInfo> pointBookDatas){
        int realDataCount = pointBookDatas.size();
        List<Object> tempList = new ArrayList<>();
        tempList.addAll(pointBookDatas);
        // With an empty ad id no ads are inserted, extraItems keeps its previous contents and
        // mainItems becomes all the books.
        if (!TextUtils.isEmpty(adId)){
            if (insertMode ==  1){
                // Positions index the growing list, so each earlier insert shifts later books
                // right. A position must be non-negative or ArrayList.add throws, and a position
                // at or past the book count is skipped.
                for(Integer adp:insertPositions){
                    if (adp<realDataCount){
                        ReaderDisplayConfig ads = new ReaderDisplayConfig();
                        ads.setBackgroundPath(adId);
                        // The ad id travels in the background path field; font size 2 here and 5
                        // in mode 2 let the two modes' entries be told apart.
                        ads.setFontName("adsdf");
                        ads.setLayoutMode(2);
                        ads.setFontSize(2);
                        tempList.add(adp,ads);
                    }
                }
            }

            if (insertMode == 2){

                // Each position is shifted by the number of ads placed before it (i), so positions
                // count books rather than list slots. With five books and positions 2 and 4, ads
                // land at indices 2 and 5, giving b0 b1 ad b2 b3 ad b4. Positions of 0 or less are
                // skipped, and a position is kept only while adp + i does not exceed the book
                // count.
                for (int i=0;i<insertPositions.size();i++) {
                    int adp = insertPositions.get(i);
                    if (adp > 0) {
                        if (pointBookDatas.size() >= adp + i ) {
                            ReaderDisplayConfig ads = new ReaderDisplayConfig();
                            ads.setBackgroundPath(adId);
                            ads.setFontName("adsdf");
                            ads.setLayoutMode(2);
                            ads.setFontSize(5);
                            tempList.add(adp+i, ads);

                        }
                    }
                }
            }

            // Everything after the first realDataCount slots becomes extraItems, whether those are
            // books pushed out by ads or ads themselves.
            extraItems =  tempList.subList(realDataCount,tempList.size());
        }
        DebugLogUtil.debug("jiating","setPointBookDatas..pointBookDatas="+pointBookDatas.size()+"pointBookDatas="+extraItems.size());

        // mainItems always has exactly as many entries as books were passed in, with ads taking
        // the places of pushed-out books; a null argument throws at the first size() call.
        mainItems = tempList.subList(0,realDataCount);
    }

    public void setAdTemplate(ReaderDisplayConfig adTemplate) {
        this.adTemplate = adTemplate;
    }

    public void setAdEnabled(boolean adEnabled) {
        this.adEnabled = adEnabled;
    }

    public void setAdStyle(int adStyle) {
        this.adStyle = adStyle;
    }

    public void setFirstPosition(int firstPosition) {
        this.firstPosition = firstPosition;
    }

    public void setTabName(String tabName) {
        this.tabName = tabName;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }
}
