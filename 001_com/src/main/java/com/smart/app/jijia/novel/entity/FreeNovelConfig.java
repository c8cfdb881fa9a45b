/*
 * Holds the reader app's tunable settings: default page, banner aspect ratios, feed-ad slot
 * positions for several screens, top-banner and block layout, reading alerts, reading-top-ad
 * timing, ad ids, hide/close/reset intervals, audit state and recommend blocks. Every field starts
 * from an in-code default, and the list getters hand back the live lists, so a caller that adds to
 * them changes this config. Only getDefaultPage checks its value, and only getRecommendBlocks is
 * synchronized. Time values are int milliseconds, which caps any one of them near 24.8 days before
 * overflow.
 */
package com.smart.app.jijia.novel.entity;

import com.smart.app.jijia.novel.utils.ListUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 小说阅读器配置属性
 */
public class FreeNovelConfig {
	/** 默认页面，取值1或2，默认为1 */
	private int defaultPage = 1;
	/** 推荐页banner宽高比 */
	private float recommendBannerRatio = 0.15f;
	/** 书城banner宽高比 */
	private float bookcityBannerRatio = 0.15f;
	/** 推荐信息流广告位置 */
	private ArrayList<Integer> recommendFeedAdPositions = new ArrayList<>();
	/**
	 * These lists start empty, unlike recommendFeedAdPositions, because the constructor seeds only
	 * that one.
	 */
	private ArrayList<Integer> recommendPointFeedAdPositions = new ArrayList<>();
	private ArrayList<Integer> readingFeedAdPositions = new ArrayList<>();
	//搜索页
	private ArrayList<Integer> searchFeedAdPositions = new ArrayList<>();
	private ArrayList<Integer> bookFeedAdPositions = new ArrayList<>();
	//聚焦图
	private int topBannerDataCount = 5;
	private int topBannerRotation = 10* 1000;// 默认轮播时间
	/**
	 * Each BlockState carries display type, row count, offset and ratio for one block; both lists
	 * start empty and have getters but no setters.
	 */
	private ArrayList<BlockState> recommendBlockStates = new ArrayList();
	private ArrayList<BlockState> bookBlockStates = new ArrayList();
	private int showXimalayaEntry = 0;
	private int readingInterAdShow =0;
	/**
	 * The first-alert time defaults to 600 * 1000 = 600000 ms (10 minutes) and the interval-alert
	 * time to 900 * 1000 = 900000 ms (15 minutes).
	 */
	private int readingFirstAlertShowTime = 600 * 1000;
	private int readingIntervalAlertShowTime = 900 * 1000;

	/**
	 * Both start as empty strings rather than null, so their getters return non-null until a
	 * setter passes null.
	 */
	private String bmobAppsId = "";
	private String channelId = "";
	// 开关
	private int readingTopAdSwitch = 0;
	// 首次显示时间ms
	private int readingTopAdFirstShowTime = 60 * 1000;
	// 显示间隔ms
	private int readingTopAdShowInterval = 60 * 1000;
	// 单次显示时长ms
	private int readingTopAdShowDuration = 180 * 1000;
	// 广告宽度比例
	private int readingTopAdWidthRatio = 95;
	//关闭广告之后的总的隐藏时间
	private int adHideDuration = 10 * 3600 * 1000;
	//关闭一次广告之后的重新显示时间
	private int adCloseInterval = 5 * 3600 * 1000;
	//重置时间间隔
	private int adResetInterval = 1 * 3600 * 1000;
	//阅读中穿插广告的显示周期
	private int readingAdInterval = 30* 60 *1000;

	/**
	 * The ad app and placement ids, like adUnitId below, default to empty strings, so callers see
	 * "" rather than null until set.
	 */
	private String adAppId = "";
	private String adPlacementId = "";
	//广告位id
	private String adUnitId = "";
	//阅读中插屏广告的显示周期
	private int readingInterstitialInterval = 30* 60 *1000;
	/** 审核状态 */
	private int auditState = 0;
	// 推荐区块数据
	private List<RecommendBlockData> recommendBlocks = new ArrayList<>();

	/**
	 * Field initializers run before this body, so recommendFeedAdPositions is always empty at this
	 * check and every new instance starts with ad positions 3, 6 and 9.
	 */
	public FreeNovelConfig(){
		if (ListUtil.isEmpty(recommendFeedAdPositions)){
			recommendFeedAdPositions.add(3);
			recommendFeedAdPositions.add(6);
			recommendFeedAdPositions.add(9);
		}
	}

	public float getRecommendBannerRatio() {
		return recommendBannerRatio;
	}

	public ArrayList<Integer> getRecommendPointFeedAdPositions(){return recommendPointFeedAdPositions;}

	public ArrayList<Integer> getSearchFeedAdPositions(){
		return searchFeedAdPositions;
	}

	public int getShowXimalayaEntry() {
		return showXimalayaEntry;
	}

	public void setAuditState(int auditState) {
		this.auditState = auditState;
	}

	public void setBmobAppsId(String bmobAppsId) {
		this.bmobAppsId = bmobAppsId;
	}

	public void setBookcityBannerRatio(float bookcityBannerRatio) {
		this.bookcityBannerRatio = bookcityBannerRatio;
	}

	public void setChannelId(String channelId) {
		this.channelId = channelId;
	}

	public void setAdHideDuration(int adHideDuration) {
		this.adHideDuration = adHideDuration;
	}

	public void setDefaultPage(int defaultPage) {
		this.defaultPage = defaultPage;
	}

	public void setAdUnitId(String adUnitId) {
		this.adUnitId = adUnitId;
	}

	public void setReadingAdIntervalValue(int readingAdInterval) {
		this.readingAdInterval = readingAdInterval;
	}

	public void setAdPlacementId(String adPlacementId) {
		this.adPlacementId = adPlacementId;
	}

	public void setAdAppId(String adAppId) {
		this.adAppId = adAppId;
	}

	public void setAdResetInterval(int adResetInterval) {
		this.adResetInterval = adResetInterval;
	}

	public void setReadingFirstAlertShowTime(int readingFirstAlertShowTime) {
		this.readingFirstAlertShowTime = readingFirstAlertShowTime;
	}

	public void setReadingInterAdShow(int readingInterAdShow) {
		this.readingInterAdShow = readingInterAdShow;
	}

	public void setReadingIntervalAlertShowTime(int readingIntervalAlertShowTime) {
		this.readingIntervalAlertShowTime = readingIntervalAlertShowTime;
	}

	public void setAdCloseInterval(int adCloseInterval) {
		this.adCloseInterval = adCloseInterval;
	}

	public void setReadingTopAdFirstShowTime(int readingTopAdFirstShowTime) {
		this.readingTopAdFirstShowTime = readingTopAdFirstShowTime;
	}

	public void setReadingTopAdShowDuration(int readingTopAdShowDuration) {
		this.readingTopAdShowDuration = readingTopAdShowDuration;
	}

	public void setReadingTopAdShowInterval(int readingTopAdShowInterval) {
		this.readingTopAdShowInterval = readingTopAdShowInterval;
	}

	public void setReadingTopAdSwitch(int readingTopAdSwitch) {
		this.readingTopAdSwitch = readingTopAdSwitch;
	}

	public void setReadingTopAdWidthRatio(int readingTopAdWidthRatio) {
		this.readingTopAdWidthRatio = readingTopAdWidthRatio;
	}

	public void setRecommendBannerRatio(float recommendBannerRatio) {
		this.recommendBannerRatio = recommendBannerRatio;
	}

	public void setShowXimalayaEntry(int showXimalayaEntry) {
		this.showXimalayaEntry = showXimalayaEntry;
	}

	public int getAuditState() {
		return auditState;
	}

	public void setTopBannerDataCount(int dataCount) {
		this.topBannerDataCount = dataCount;
	}

	public String getBmobAppsId() {
		return bmobAppsId;
	}

	public void setTopBannerRotation(int topBannerRotation) {
		this.topBannerRotation = topBannerRotation;
	}

	public ArrayList<BlockState> getBookBlockStates() {
		return bookBlockStates;
	}

	public float getBookcityBannerRatio() {
		return bookcityBannerRatio;
	}

	public ArrayList<Integer> getBookFeedAdPositions() {
		return bookFeedAdPositions;
	}

	public String getChannelId() {
		return channelId;
	}

	/**
	 * Defaults to 10 * 3600 * 1000 = 36000000 ms, ten hours. The close interval defaults to 5
	 * hours (18000000 ms) and the reset interval to 1 hour (3600000 ms).
	 */
	public int getAdHideDuration() {
		return adHideDuration;
	}

	/**
	 * Accepts only 1 or 2. Any other stored value, such as 0 or 3, is overwritten with 1 before it
	 * is returned, so the first read after an out-of-range setDefaultPage also repairs the field;
	 * setDefaultPage itself does no check.
	 */
	public int getDefaultPage() {
		boolean isLegal = defaultPage >=1 && defaultPage <=2;
		if (!isLegal){
			defaultPage =1;
		}
		return defaultPage;
	}

	public String getAdUnitId() {
		return adUnitId;
	}

	/**
	 * Defaults to 30 * 60 * 1000 = 1800000 ms, thirty minutes; the matching setter is named
	 * setReadingAdIntervalValue.
	 */
	public int getReadingAdInterval() {
		return readingAdInterval;
	}

	public ArrayList<Integer> getReadingFeedAdPositions() {
		return readingFeedAdPositions;
	}

	public String getAdPlacementId() {
		return adPlacementId;
	}

	public String getAdAppId() {
		return adAppId;
	}

	public int getAdResetInterval() {
		return adResetInterval;
	}

	public int getReadingFirstAlertShowTime() {
		return readingFirstAlertShowTime;
	}

	public int getReadingInterAdShow() {
		return readingInterAdShow;
	}

	public int getReadingIntervalAlertShowTime() {
		return readingIntervalAlertShowTime;
	}

	public int getAdCloseInterval() {
		return adCloseInterval;
	}

	/**
	 * The top-ad timings default to first show 60000 ms, interval 60000 ms and duration 180000 ms
	 * (three minutes), and the width ratio defaults to 95.
	 */
	public int getReadingTopAdFirstShowTime() {
		return readingTopAdFirstShowTime;
	}

	public int getReadingTopAdShowDuration() {
		return readingTopAdShowDuration;
	}

	public int getReadingTopAdShowInterval() {
		return readingTopAdShowInterval;
	}

	public int getReadingTopAdSwitch() {
		return readingTopAdSwitch;
	}

	public int getReadingTopAdWidthRatio() {
		return readingTopAdWidthRatio;
	}

	public ArrayList<Integer> getRecommendFeedAdPositions() {
		return recommendFeedAdPositions;
	}

	/**
	 * The lock covers only the return of the reference, so callers get the live list and need
	 * their own synchronization to iterate it while another thread changes it. No setter replaces
	 * it, so the same list object lasts for the config's life.
	 */
	public synchronized List<RecommendBlockData> getRecommendBlocks() {
		return recommendBlocks;
	}

	public ArrayList<BlockState> getRecommendBlockStates() {
		return recommendBlockStates;
	}
	/**
	 * Leaves out the reading and book feed positions, the ad ids and the hide, close, reset,
	 * reading-ad and interstitial intervals, so those values never appear in this log text.
	 */
	@Override
	public String toString() {
		return "JJFreeNovelConfigData{" +
				"defaultPage=" + defaultPage +
				", recommend_banner_ratio=" + recommendBannerRatio +
				", bookcity_banner_ratio=" + bookcityBannerRatio +
				", recomend_feed_ad_position=" + recommendFeedAdPositions +
				", recommend_point_feed_ad_position=" + recommendPointFeedAdPositions +
				", search__feed_ad_position=" + searchFeedAdPositions +
				", topBannerDataCount=" + topBannerDataCount +
				", topBanner_rotation=" + topBannerRotation +
				", recommendBlockStates=" + recommendBlockStates +
				", bookBlockStates=" + bookBlockStates +
				", ShowXimalayaEntry=" + showXimalayaEntry +
				", reading_inter_ad_show=" + readingInterAdShow +
				", reading_first_alert_show_time=" + readingFirstAlertShowTime +
				", reading_interval_alert_show_time=" + readingIntervalAlertShowTime +
				", bmob_appsid='" + bmobAppsId + '\'' +
				", channel_id='" + channelId + '\'' +
				", reading_top_ad_switch=" + readingTopAdSwitch +
				", reading_top_ad_first_show_time=" + readingTopAdFirstShowTime +
				", reading_top_ad_show_interval=" + readingTopAdShowInterval +
				", reading_top_ad_show_duration=" + readingTopAdShowDuration +
				", reading_top_ad_width_ratio=" + readingTopAdWidthRatio +
				", audit_state=" + auditState +
				", recommendBlockDataList=" + recommendBlocks +
				'}';
	}

	/**
	 * Holds one recommend block's layout and ad settings, with in-code defaults: sort 0, two
	 * lines, view type 1, ad type 1, empty ad ids and preset Chinese category and title strings.
	 * The field comment says blocks are ordered by sort, but this class does no ordering itself.
	 */
	public static class RecommendBlockData {
		//排序使用的数据
		private int sort = 0;
		/** 分类名称 */
		private String category = "现代言情";
		private int contentViewType = 1;
		/** 显示行数 */
		private int showLines = 2;
		/** 栏目名称 */
		private String title = "为你优选";
		/**
		 * Has no setter and starts empty; the getter returns the live list, so positions are added
		 * through it.
		 */
		private ArrayList<Integer> middleAdPositions = new ArrayList<>();
		private String blockAdId = "";
		private int blockAdType = 1;
		private String middleAdId = "";
		public String getBlockAdId() {return blockAdId;
		}

		public int getBlockAdType() {return blockAdType;
		}

		public String getCategory() {
			return category;
		}

		public int getContentViewType() {
			return contentViewType;
		}

		public String getMiddleAdId() {
			return middleAdId;
		}

		public ArrayList<Integer> getMiddleAdPositions() {
			return middleAdPositions;
		}

		public int getShowLines() {
			return showLines;
		}

		public int getSort() {
			return sort;
		}

		public String getTitle() {
			return title;
		}

		public void setBlockAdId(String adId) {this.blockAdId = adId;
		}

		public void setBlockAdType(int blockAdType) {this.blockAdType = blockAdType;
		}

		public void setCategory(String category) {
			this.category = category;
		}

		public void setContentViewType(int contentViewType) {
			this.contentViewType = contentViewType;
		}

		public void setMiddleAdId(String adId) {
			this.middleAdId = adId;
		}

		public void setShowLines(int showLines) {
			this.showLines = showLines;
		}

		public void setSort(int sort) {this.sort =sort;
		}

		public void setTitle(String title) {
			this.title = title;
		}

		@Override
		public String toString() {
			return "RecommendBlockData{" +
					"sort=" + sort +
					", category='" + category + '\'' +
					", contentViewType=" + contentViewType +
					", showLines=" + showLines +
					", title='" + title + '\'' +
					", middle_ad_position=" + middleAdPositions +
					", blockAdId='" + blockAdId + '\'' +
					", block_ad_type=" + blockAdType +
					", middleADID='" + middleAdId + '\'' +
					'}';
		}
	}


	/**
	 * Layout settings for one block, defaulting to display type 1, one row, offset 0 and ratio
	 * 0.25. The fields have package access and only setters, so code outside this package can
	 * write them but cannot read them.
	 */
	public static class BlockState {
		int displayType = 1;
		int rowCount = 1;
		int offset =0;
		float ratio = 0.25f;
		public void setOffset(int offset) {
			this.offset = offset;
		}

		public void setDisplayType(int displayType) {
			this.displayType = displayType;
		}

		public void setRowCount(int rowCount) {
			this.rowCount = rowCount;
		}

		public void setRatio(float ratio) {
			this.ratio = ratio;
		}
	}
}
