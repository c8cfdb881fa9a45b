/*
 * Runs file searches against the media store on one background HandlerThread and reports the
 * results through a single registered SearchListener. startQuery posts the keyword as an
 * EVENT_QUERY message, and handleMessage routes it to handleQueryEvent on that thread.
 * handleQueryEvent matches the keyword against the full stored path, then keeps rows whose file
 * name contains it and that pass the hidden-file setting. The listener receives an unmodifiable
 * list paired with the keyword, on the background thread, so it has to switch to the main thread
 * before touching views.
 */
package com.quatalio.app.android.timelyInfo.filemanager;

import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;

import com.quatalio.app.android.timelyInfo.utils.LogUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

// 执行搜索的服务类，这里执行查询操作并将查询结果返回给调用者
public class SearchAsyncQueryHandler extends Handler {	
	private final static String TAG = "FileManager_SearchAsyncQueryHandler";
	
	private final static int EVENT_QUERY = 1;	
	private static SearchAsyncQueryHandler instance = null;
	/**
	 * Only the id and path columns are fetched; COLUMN_PATH indexes the path within this array.
	 */
	private static final String[] PROJECTION = {
	    MediaStore.Files.FileColumns._ID, // 0
	    MediaStore.Files.FileColumns.DATA, // 1
	};	
	private final static int COLUMN_PATH = 1;
	private SearchListener callBack;
			
	/**
	 * Pairs a result list with the keyword that produced it.
	 */
	class DataMap {
		public String keyWord;
		public List<FileInfo> data;
		
		DataMap(String keyWord, List<FileInfo> data) {
			this.keyWord = keyWord;
			this.data = data;
		}
	}
	
	public interface SearchListener {
		public void onQueryComplete(DataMap dataMap);
	}
	
	private SearchAsyncQueryHandler(Looper looper) {
		super(looper);
	}
	
	/**
	 * Returns the text after the last "/": "/sdcard/a/b.txt" gives "b.txt", a path with no slash
	 * is returned whole, and a trailing slash gives "".
	 */
	private String getFileName(String filePath) {
		String fileName = filePath;
		int index = fileName.lastIndexOf("/");
		if (index >= 0) {
			fileName = fileName.substring(index + 1, fileName.length());
		}		
		return fileName;
	}
	
	/**
	 * The first call starts the "SearchThread" looper, and later calls return the same handler on
	 * that thread.
	 */
	public static SearchAsyncQueryHandler getInstance() {
		if (instance == null) {
			HandlerThread thread = new HandlerThread("SearchThread");
			thread.start();
			instance = new SearchAsyncQueryHandler(thread.getLooper());
		}
		return instance;
	}
	
	// 查询操作
	private void handleQueryEvent(Message msg) {
		List<FileInfo> files = new ArrayList<FileInfo>();		
		String keyWord = (String) msg.obj;
		// 为确保模糊查询准确性，对"%"字符需要转义处理。
		String escapedKeyWord = keyWord.replaceAll("%", "\\%");
		// Searches the "external" volume's files table; the LIKE pattern wraps the keyword in "%"
		// so it matches anywhere in the DATA path.
		Uri uri = MediaStore.Files.getContentUri("external");
		String dataName = PROJECTION[COLUMN_PATH];
		
		String where = null;		
	    boolean isShow = Settings.instance().getShowDotAndHiddenFiles();
	    where = "(" + dataName + " LIKE ? ESCAPE '\\' )";
	    String[] whereArgs = new String[] { "%" + escapedKeyWord + "%" };
	 
	    LogUtil.i(TAG, "uri= " + uri.toString() + ",where= " + where);
	    
		Cursor cursor = null;
		try {
			cursor = AmigoFileManagerApp.getInstance().getContentResolver().query(
					uri,
					PROJECTION,
					where,
					whereArgs,  
					"title asc"
					);
			if (cursor != null) {
				while (cursor.moveToNext()) {
					String filePath = cursor.getString(COLUMN_PATH);
					String fileName = getFileName(filePath);
					// 判断上面的查询能否过滤掉所有隐藏文件，这里过滤一遍
					// 万一还是会有隐藏文件蔓延进来
					if(fileName.toLowerCase().contains(keyWord)){
						if((isShow==false) && isHideFile(fileName)){
							continue;
						}
						FileInfo fileInfo = new FileInfo();
						fileInfo.filePath = filePath;
						fileInfo.fileName = fileName;
						files.add(fileInfo);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
				cursor = null;
			}
		}
		
		files  = Collections.unmodifiableList(files);
		// The listener is read at delivery time; if none is set, the result is discarded.
		if (null != callBack) {
			DataMap data = new DataMap(keyWord, files);
			callBack.onQueryComplete(data);		
		}
	}
	
	// 文件名以"."开头的视为隐藏文件
	private boolean isHideFile(String fileName) {
		// Example: ".nomedia" counts as hidden and is skipped unless the show-hidden setting is
		// on.
		return fileName.startsWith(".");
	}
	
	@Override
	public void handleMessage(Message msg) {
		LogUtil.i(TAG, "处理消息 what = " + msg.what);
		// Only EVENT_QUERY is handled; other message codes are ignored.
		switch (msg.what) {
		case EVENT_QUERY: {
			handleQueryEvent(msg);		
			break;
		}
		}
	}
		
	public void setSearchListener(SearchListener handler) {
		callBack = handler;
	}	
	
	/*
	 * @param message
	 * 查询操作入口函数，查询在后台线程中执行
	 * */
	public void startQuery(String message) {			
		// Discards any query still waiting in the queue, so only the newest keyword runs next. A
		// query that is already running is not interrupted, and its result is still delivered.
		removeMessages(EVENT_QUERY);
				
		Message msg = obtainMessage();
		msg.what = EVENT_QUERY;
		msg.obj = message;
		msg.sendToTarget();
	}
}
