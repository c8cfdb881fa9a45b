/*
 * Maps book records between RecommendBookInfo objects and content-provider rows keyed by short
 * column names, and exposes the two content URIs those rows live under. parseBookInfo and
 * toContentValues handle the full column set, including last-read time and current chapter. The
 * Brief variants handle the same columns minus those reading-position fields. Each parse method
 * reads the row the cursor is currently on, so the caller must move the cursor to a row first, and
 * the column names read must match the keys the ContentValues builders write.
 */
package com.smart.app.jijia.novel.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;

import com.smart.app.jijia.novel.DebugLogUtil;
import com.smart.app.jijia.novel.entity.RecommendBookInfo;

public class RecommendNovelTable {
	/**
	 * Both URIs append a path segment to JJNovelContentProvider.CONTENT_URI, so they share its
	 * authority and differ only in the last segment; they are built once when the class loads.
	 */
	private final static Uri recommendUri= Uri.withAppendedPath(JJNovelContentProvider.CONTENT_URI, "jj_recommend_novel");
	private final static Uri readingHistoryUri= Uri.withAppendedPath(JJNovelContentProvider.CONTENT_URI, "jj_records_reading_novel");
	public static Uri getRecommendUri() {
		return recommendUri;
	}
	/**
	 * Builds a full RecommendBookInfo from the cursor's current row. Cursor.getString yields null
	 * for a NULL cell and the setters store whatever they get, so fields that default to an empty
	 * string can come back null. The row's _ID is read only for the debug log and is never copied
	 * into the result, so getId stays -1.
	 */
	public static RecommendBookInfo parseBookInfo(Cursor c) {
		DebugLogUtil.debug("jiating","cusurvalue ..id="+c.getInt(c.getColumnIndex(BaseColumns._ID))+c);
		String bookName = c.getString(c.getColumnIndex("book_name"));
		String bookAuthur= c.getString(c.getColumnIndex("book_authur"));
		String bookImageUrl=  c.getString(c.getColumnIndex("bookImgUrl"));
		String bookReaderUrl=  c.getString(c.getColumnIndex("bookRUrl"));
		String bookId=  c.getString(c.getColumnIndex("bookId"));
		String logId=  c.getString(c.getColumnIndex("logId"));
		String channelId=  c.getString(c.getColumnIndex("channelId"));
		String recommendTxt=  c.getString(c.getColumnIndex("rTxt"));
		String categoryID=  c.getString(c.getColumnIndex("cid"));
		String categoryName=  c.getString(c.getColumnIndex("caname"));
		String childcategoryID=  c.getString(c.getColumnIndex("subcid"));
		String childcategoryName=  c.getString(c.getColumnIndex("subcname"));
		DebugLogUtil.debug("jiating","cusurvalue"+childcategoryName);
		// Read as long and float, matching how toContentValues puts them, so a row it wrote
		// returns the same millisecond time and progress value.
		long lastReadTime=  c.getLong(c.getColumnIndex("lastreadt"));
		DebugLogUtil.debug("jiating","cusurvalue11111"+lastReadTime);
		float progress=  c.getFloat(c.getColumnIndex("readp"));
		DebugLogUtil.debug("jiating","cusurvalue2222"+progress);
		// No chapter id is read here, so the result keeps currentChapterId at its empty-string
		// default whatever the row holds.
		String currentChapterName=c.getString(c.getColumnIndex("cc_name"));
		DebugLogUtil.debug("jiating","cusurvalue444"+currentChapterName);
		RecommendBookInfo rb = new RecommendBookInfo();
		rb.setRecommendTxt(recommendTxt);
		rb.setBookAuthur(bookAuthur);
		rb.setBookId(bookId);
		rb.setLogId(logId);
		rb.setBookName(bookName);
		rb.setChannelId(channelId);
		rb.setBookImgUrl(bookImageUrl);
		rb.setBookReaderUrl(bookReaderUrl);
		rb.setCategoryID(categoryID);
		rb.setCategoryName(categoryName);
		rb.setChildcategoryID(childcategoryID);
		rb.setChildcategoryName(childcategoryName);
		rb.setProgress(progress);
		rb.setLastReadTime(lastReadTime);
		rb.setCurrentChapterName(currentChapterName);
		return rb;
	}
	public static Uri getReadingHistoryUri() {
		return readingHistoryUri;
	}
	/**
	 * Same as parseBookInfo, but it skips the last-read time and current-chapter columns and logs
	 * nothing. Those fields keep the defaults RecommendBookInfo sets at construction, so
	 * lastReadTime becomes the moment this call created the object rather than any stored time.
	 */
	public static RecommendBookInfo parseBookInfoBrief(Cursor c) {
		String bookName = c.getString(c.getColumnIndex("book_name"));
		String bookAuthur= c.getString(c.getColumnIndex("book_authur"));
		String bookImageUrl=  c.getString(c.getColumnIndex("bookImgUrl"));
		String bookReaderUrl=  c.getString(c.getColumnIndex("bookRUrl"));
		String bookId=  c.getString(c.getColumnIndex("bookId"));
		String logId=  c.getString(c.getColumnIndex("logId"));
		String channelId=  c.getString(c.getColumnIndex("channelId"));
		String recommendTxt=  c.getString(c.getColumnIndex("rTxt"));
		String categoryID=  c.getString(c.getColumnIndex("cid"));
		String categoryName=  c.getString(c.getColumnIndex("caname"));
		String childcategoryID=  c.getString(c.getColumnIndex("subcid"));
		String childcategoryName=  c.getString(c.getColumnIndex("subcname"));
		float progress=  c.getFloat(c.getColumnIndex("readp"));
		RecommendBookInfo rb = new RecommendBookInfo();
		rb.setRecommendTxt(recommendTxt);
		rb.setBookAuthur(bookAuthur);
		rb.setBookId(bookId);
		rb.setLogId(logId);
		rb.setBookName(bookName);
		rb.setChannelId(channelId);
		rb.setBookImgUrl(bookImageUrl);
		rb.setBookReaderUrl(bookReaderUrl);
		rb.setCategoryID(categoryID);
		rb.setCategoryName(categoryName);
		rb.setChildcategoryID(childcategoryID);
		rb.setChildcategoryName(childcategoryName);
		rb.setProgress(progress);
		return rb;
	}
	/**
	 * Writes every persisted field, including last-read time, progress and current chapter, so the
	 * row can be read back with parseBookInfo; a null getter value goes in as a NULL cell.
	 */
	public static ContentValues toContentValues(RecommendBookInfo bookInfo) {
		ContentValues values = new ContentValues();
		DebugLogUtil.debug("RecommendNovelTable","putHistoryValues"+bookInfo);
		values.put("book_name", bookInfo.getBookName());
		values.put("book_authur", bookInfo.getBookAuthur());
		values.put("bookImgUrl", bookInfo.getBookImgUrl());
		values.put("bookRUrl", bookInfo.getBookReaderUrl());
		values.put("bookId", bookInfo.getBookId());
		values.put("logId", bookInfo.getLogId());
		values.put("channelId", bookInfo.getChannelId());
		values.put("rTxt", bookInfo.getRecommendTxt());
		values.put("cid", bookInfo.getCategoryID());
		values.put("caname", bookInfo.getCategoryName());
		values.put("subcid", bookInfo.getChildcategoryID());
		values.put("subcname", bookInfo.getChildcategoryName());
		values.put("lastreadt", bookInfo.getLastReadTime());
		values.put("readp", bookInfo.getProgress());
		values.put("cc_id ", bookInfo.getCurrentChapterId());
		values.put("cc_name", bookInfo.getCurrentChapterName());
		return values;
	}
	/**
	 * Writes the same columns as toContentValues minus last-read time and current chapter, pairing
	 * with parseBookInfoBrief. Used for an update, these values leave any stored last-read time
	 * and chapter untouched, since ContentValues carries only the keys put into it.
	 */
	public static ContentValues toBriefContentValues(RecommendBookInfo bookInfo) {
		ContentValues values = new ContentValues();
		DebugLogUtil.debug("RecommendNovelTable","putValue"+bookInfo.getBookName());
		values.put("book_name", bookInfo.getBookName());
		values.put("book_authur", bookInfo.getBookAuthur());
		values.put("bookImgUrl", bookInfo.getBookImgUrl());
		values.put("bookRUrl", bookInfo.getBookReaderUrl());
		values.put("bookId", bookInfo.getBookId());
		values.put("logId", bookInfo.getLogId());
		values.put("channelId", bookInfo.getChannelId());
		values.put("rTxt", bookInfo.getRecommendTxt());
		values.put("cid", bookInfo.getCategoryID());
		values.put("caname", bookInfo.getCategoryName());
		values.put("subcid", bookInfo.getChildcategoryID());
		values.put("subcname", bookInfo.getChildcategoryName());
		values.put("readp", bookInfo.getProgress());
		return values;
	}

}
