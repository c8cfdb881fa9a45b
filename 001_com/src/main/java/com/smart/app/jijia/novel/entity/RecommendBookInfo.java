/*
 * Serializable record for one book as the app shows and stores it: identity, cover and reader
 * URLs, recommendation text, two-level category, reading progress and position, creative title and
 * images, plus an int slot kind and a view type. String fields start as empty strings and
 * lastReadTime as the creation time, so a fresh object has usable values before any setter runs.
 * RecommendNovelTable copies most fields to and from content-provider rows, but not the id,
 * creative title, category, pics, service category, slot kind or view type.
 */
package com.smart.app.jijia.novel.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class RecommendBookInfo implements Serializable {
	
	/**
	 * Stays -1 until setId is called; the table parsers never set it, so books read from rows keep
	 * -1.
	 */
	private int id = -1;
	
	/* 置顶书或者推荐书籍类型 */
	
	/** 置顶书 */
	public static final int RECOMMEND_POIONT = 1;
	/** 推荐书 */
	public static final int RECOMMEND_COMMEN = 2;
	/* 聚焦图数据*/
	public static final int RECOMMEND_TOPBANNER = 3;	
	/* 书架数据*/
	public static final int BOOK_SHELF = 4;
	/* 历史书籍*/
	public static final int BOOK_HISTORY = 5;
	/* 历史记录*/
	public static final int BOOK_HISTORY_RECORED = 6;
	/* 锁阅区数据*/
	public static final int BOOK_LOCK_Area = 7;
	/**
	 * Holds one of the kind codes above, 1 through 7, defaulting to RECOMMEND_COMMEN (2);
	 * setRecommend_position stores any int without checking it.
	 */
	private int recommend_position = RECOMMEND_COMMEN;
	
	// 书籍名字
	private String bookName = "";
	// 书籍作者
	private String bookAuthur = "";
	// 书籍图片URL
	private String bookImgUrl = "";
	// 书籍阅读链接
	private String bookReaderUrl = "";
	// 书籍id
	private String bookId = "";
	// 日志id
	private String logId = "";
	// 频道id
	private String channelId = "";
	//推荐语
	private String recommendTxt = "";
	//一级分类id
	private String categoryID = "";
	//一级分类名字
	private String categoryName = "";
	//二级分类id
	private String childcategoryID = "";
	//二级分类名字
	private String childcategoryName = "";
	
	/**
	 * 书籍阅读进度
	 */
	private float progress;
	/**
	 * 当前阅读书籍章节id
	 */
	private String currentChapterId = "";
	/**
	 * 当前阅读书籍章节名字
	 */
	private String currentChapterName = "霸道总裁";
	
	/**
	 * 创意标题
	 */
	private String creativeTitle = "霸道总裁";
	/**
	 * 品类
	 */
	private String category = "";
	/**
	 * 创意图片
	 */
	private List<String> pics = new ArrayList<String>();
	/**
	 * 最后阅读时间
	 */
	private long lastReadTime = System.currentTimeMillis();
	
	private String serviceCategory = "";
	
	/**
	 * 书籍的viewtype，默认为4
	 */
	private int viewType = BOOK_SHELF;

	public String getBookAuthur() {
		return bookAuthur;
	}

	public String getBookId() {
		return bookId;
	}

	public String getBookImgUrl() {
		return bookImgUrl;
	}

	public String getBookName() {
		return bookName;
	}

	public String getBookReaderUrl() {
		return bookReaderUrl;
	}

	public String getCategory() {
		return category;
	}

	public String getCategoryID() {
		return categoryID;
	}

	public String getCategoryName() {
		return categoryName;
	}

	public String getChannelId() {
		return channelId;
	}

	public String getChildcategoryID() {
		return childcategoryID;
	}

	public String getChildcategoryName() {
		return childcategoryName;
	}

	/**
	 * creativeTitle and currentChapterName both start with the same non-empty Chinese placeholder,
	 * so an unset value does not read as empty.
	 */
	public String getCreativeTitle() {
		return creativeTitle;
	}

	public String getCurrentChapterId() {
		return currentChapterId;
	}

	public String getCurrentChapterName() {
		return currentChapterName;
	}

	public int getId() {
		return id;
	}

	/**
	 * Unless setLastReadTime is called, returns the epoch-millisecond time at which this object
	 * was built, since the field is initialised with System.currentTimeMillis().
	 */
	public long getLastReadTime() {
		return lastReadTime;
	}

	public String getLogId() {
		return logId;
	}

	/**
	 * Returns the live list. setPics stores the caller's list as given, so a null argument makes
	 * this return null.
	 */
	public List<String> getPics() {
		return pics;
	}

	public float getProgress() {
		return progress;
	}

	public String getRecommendTxt() {
		return recommendTxt;
	}

	public int getRecommend_position() {
		return recommend_position;
	}

	public String getServiceCategory() {
		return serviceCategory;
	}

	public int getViewType() {
		return viewType;
	}

	/**
	 * Setters store their argument as given, with no null or range checks. For example,
	 * parseBookInfo passes Cursor values, which are null for NULL cells, so getters can then
	 * return null.
	 */
	public void setBookAuthur(String bookAuthur) {
		this.bookAuthur = bookAuthur;
	}

	public void setBookId(String bookId) {
		this.bookId = bookId;
	}

	public void setBookImgUrl(String bookImgUrl) {
		this.bookImgUrl = bookImgUrl;
	}

	public void setBookName(String bookName) {
		this.bookName = bookName;
	}

	public void setBookReaderUrl(String bookReaderUrl) {
		this.bookReaderUrl = bookReaderUrl;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public void setCategoryID(String categoryID) {
		this.categoryID = categoryID;
	}

	public void setCategoryName(String categoryName) {
		this.categoryName = categoryName;
	}

	public void setChannelId(String channelId) {
		this.channelId = channelId;
	}

	public void setChildcategoryID(String childcategoryID) {
		this.childcategoryID = childcategoryID;
	}

	public void setChildcategoryName(String childcategoryName) {
		this.childcategoryName = childcategoryName;
	}

	public void setCreativeTitle(String creativeTitle) {
		this.creativeTitle = creativeTitle;
	}

	public void setCurrentChapterId(String currentChapterId) {
		this.currentChapterId = currentChapterId;
	}

	public void setCurrentChapterName(String currentChapterName) {
		this.currentChapterName = currentChapterName;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setLastReadTime(long lastReadTime) {
		this.lastReadTime = lastReadTime;
	}

	public void setLogId(String logId) {
		this.logId = logId;
	}

	public void setPics(List<String> pics) {
		this.pics = pics;
	}

	public void setProgress(float progress) {
		this.progress = progress;
	}

	public void setRecommendTxt(String recommendTxt) {
		this.recommendTxt = recommendTxt;
	}

	public void setRecommend_position(int recommend_position) {
		this.recommend_position = recommend_position;
	}

	public void setServiceCategory(String serviceCategory) {
		this.serviceCategory = serviceCategory;
	}

	/**
	 * Defaults to BOOK_SHELF (4); this class does not tie viewType to recommend_position, so the
	 * two can hold different codes.
	 */
	public void setViewType(int viewType) {
		this.viewType = viewType;
	}

	/**
	 * Lists every field, including pics through List.toString, for debug logging.
	 */
	@Override
	public String toString() {
		return "RecommendBookInfo{" +
				"id=" + id +
				", recommend_position=" + recommend_position +
				", bookName='" + bookName + '\'' +
				", bookAuthur='" + bookAuthur + '\'' +
				", bookImgUrl='" + bookImgUrl + '\'' +
				", bookReaderUrl='" + bookReaderUrl + '\'' +
				", bookId='" + bookId + '\'' +
				", logId='" + logId + '\'' +
				", channelId='" + channelId + '\'' +
				", recommendTxt='" + recommendTxt + '\'' +
				", categoryID='" + categoryID + '\'' +
				", categoryName='" + categoryName + '\'' +
				", childcategoryID='" + childcategoryID + '\'' +
				", childcategoryName='" + childcategoryName + '\'' +
				", progress=" + progress +
				", currentChapterId='" + currentChapterId + '\'' +
				", currentChapterName='" + currentChapterName + '\'' +
				", creativeTitle='" + creativeTitle + '\'' +
				", category='" + category + '\'' +
				", pics=" + pics +
				", lastReadTime=" + lastReadTime +
				", serviceCategory='" + serviceCategory + '\'' +
				", viewType=" + viewType +
				'}';
	}
}
