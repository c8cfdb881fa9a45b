/*
 * Runs wallpaper carousel test cases from files on the device and shows which ones failed. A
 * worker thread lists every .xml file in WallpapersTest on external storage and parses its content
 * as JSON into wallpapers and test cases sorted by order. It replays each case's operations
 * against the UpgradeNotifier singleton, then counts how often getNextWallpaper returns each
 * wallpaper and compares the counts with the expected ones. Mismatches are gathered into
 * BaseCallBack objects in testResults, and the handler puts them in the list view once all files
 * are done. The fields currentWallpaper and currentXmlPath are shared state written by the worker
 * thread while the tests run.
 */
package com.smart.app.jijia.android.LookWorldSmallVideo.keyguard.carousel.test;

import android.app.Activity;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.widget.ExpandableListView;
import android.widget.Toast;

import com.pritevik.storylocker.debug.DebugLogUtil;
import com.pritevik.storylocker.entity.Wallpaper;
import com.pritevik.storylocker.entity.Wallpaper.ExposureInfo;
import com.pritevik.storylocker.entity.WallpaperList;
import com.pritevik.storylocker.util.DateUtils;
import com.smart.app.jijia.android.LookWorldSmallVideo.keyguard.carousel.test.BaseCallBack.OrderResult;
import com.smart.app.jijia.android.LookWorldSmallVideo.keyguard.carousel.test.ShowRecord.ShowCountEntry;
import com.smart.system.keyguard.R;

import engine.UpgradeNotifier;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import logging.Logger;
import testcase.CarouselTest;
import testcase.CarouselXml;
import testcase.ResultsAdapter;

public class TestWEActivity extends Activity {
	private static final String TAG = "TestWEActivity";
	private ExpandableListView resultsListView;
	/**
	 * Filled only by the worker thread, and handed to the adapter by message 1, which is sent
	 * after the last file has been processed.
	 */
	private List<BaseCallBack> testResults = new ArrayList<BaseCallBack>();
	/** 当前壁纸 */
	private Wallpaper currentWallpaper;
	/**
	 * Set before each file is parsed, so that a reset or refresh step in checkCarouselTest
	 * re-reads the same file.
	 */
	private String currentXmlPath;

	/**
	 * Built while the activity is constructed, so its messages run on that thread's looper; the
	 * worker thread reaches the UI only by sending it messages. Code 1 means all files are done, 2
	 * means a file could not be parsed, and 3 means a file could not be opened.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			Logger.d(TAG,"mCarouselTestResultList:"+testResults);
			switch (msg.what) {
			case 1:
				// The adapter receives the whole result list, one BaseCallBack for each file that
				// parsed.
				ResultsAdapter testListAdapter =  new ResultsAdapter(testResults,TestWEActivity.this);
				resultsListView.setAdapter(testListAdapter);
				Toast.makeText(getApplicationContext(), R.string.dialog_see_you_soon, Toast.LENGTH_SHORT).show();
				break;
			case 2:
				String xmlPath=(String) msg.obj;
				Toast.makeText(getApplicationContext(), "Can not resolve "+xmlPath+"!", Toast.LENGTH_LONG).show();
				break;
			case 3:
				xmlPath=(String) msg.obj;
				Toast.makeText(getApplicationContext(), "Can not find "+xmlPath+"!", Toast.LENGTH_LONG).show();
			default:
				break;
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lwsv_activity_carouseltest);
		resultsListView = (ExpandableListView) findViewById(R.id.listview_carouseltest);
		// File reading, parsing and test replay all run off the UI thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				currentWallpaper = new Wallpaper();
				// The first getNextWallpaper call receives this wallpaper with id -1 unless a test
				// names a current wallpaper found in the list. The field is set only once, so the
				// last shown wallpaper carries over into later tests and later files.
				currentWallpaper.setwallpaperId(-1L);
				String xmlFilePath = Environment.getExternalStorageDirectory() + "/WallpapersTest/";
				List<String> xmlNames=listXmlFiles(xmlFilePath);
				for (String xmlFileName : xmlNames) {
					BaseCallBack xmlResults = new BaseCallBack();
					Logger.d(TAG,"xmlFileName:"+xmlFileName);
					try {
						currentXmlPath=xmlFilePath+xmlFileName;
						CarouselXml carouselXml = parseCarouselXml(currentXmlPath);
						// A null result means parseCarouselXml has already sent message 2 or 3, so
						// the file gets no result entry.
						if(carouselXml==null){
							continue;
						}
						boolean result = checkResults(carouselXml,xmlResults);
						Logger.d(TAG,"checkWallpaperResult---"+xmlFileName +"----"+"result: "+result);
						xmlResults.setXmlResult(xmlFileName +"----"+"result: "+result);
						Logger.d(TAG,"xmlTestResults.xmlResult:"+xmlResults.xmlResult);
						Logger.d(TAG,"carouselTestOrderList:"+xmlResults.carouselTestOrderList);
						testResults.add(xmlResults);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				Message message=new Message();
				message.what = 1;
				handler.sendMessage(message);
			}
		}).start();
	};
	
	private List<String> listXmlFiles(String path) {
		List<String> xmlNames = new ArrayList<String>();
		File file = new File(path);
		// list() returns null when the path is not a readable directory; the method then returns
		// an empty list, and message 1 shows an empty result.
		String[] fileNames = file.list();
		if (fileNames != null) {
			for(String fileName :fileNames){
				if(fileName.endsWith(".xml")){
					xmlNames.add(fileName);
				}
			}
		}
		return xmlNames;
	}

	/**
	 * Replays one test case once and returns the mismatch text, which is empty when every expected
	 * count matches. The order matters: the clock is set first, then the notifier's state is reset
	 * or reloaded, and only then are locks, detail and click applied before the showings. Reset
	 * and refresh give the notifier a freshly parsed list. The lock, detail and click steps act on
	 * wallpaperList, the list parsed when the file was first loaded.
	 */
	private String checkCarouselTest(CarouselTest test,List<Wallpaper> wallpaperList) throws JSONException{
		/** 1、设置系统时间 */
		setSystemTime(test);
		/*2、删除状态缓存文件，重新加载xml*/
		if(test.isReset()){
			UpgradeNotifier.getInstance().reset(getApplicationContext());
			CarouselXml currentCarouselXml = parseCarouselXml(currentXmlPath);
			List<Wallpaper> newWallpaperList = currentCarouselXml.getWallpapers();
			UpgradeNotifier.getInstance().setWallpapers(newWallpaperList);
		}
		/*3、重新加载xml*/
		else if(test.isRefresh()){
			CarouselXml currentCarouselXml = parseCarouselXml(currentXmlPath);
			List<Wallpaper> newWallpaperList = currentCarouselXml.getWallpapers();
			UpgradeNotifier.getInstance().setWallpapers(newWallpaperList);
		}
		/*4、解锁*/
		unlockWallpaper(test,wallpaperList);
		/*5、加锁*/
		lockWallpaper(test,wallpaperList);
		/*6、查看详情*/
		showWallpaperDetail(test,wallpaperList);
		/*7、点击*/
		clickWallpaperLink(test,wallpaperList);
		/*8、设置当前壁纸  1、上次的壁纸  2、壁纸曝光状态 */
		Wallpaper currentWallpaperNow = getCurrentWallpaper(test,wallpaperList);
		// If the test's current wallpaper id is not in the list, the wallpaper from the previous
		// showing stays current.
		if(currentWallpaperNow!=null){
			currentWallpaper = currentWallpaperNow;
		}
		/*获取期望展示记录*/
		ShowRecord expectResult=test.getResult();
		/*初始化展示记录*/
		ShowRecord result=copyShowRecord(expectResult);
		
		/*9、执行展示*/
		showWallpapers(test,result);
		/*10、比较展示记录*/
		String repeatResult=compareShowCounts(expectResult,result);
		return repeatResult;
	}

	/**
	* 比较展示次数记录
	*
	* @param expect
	* @param actual
	* @return 不一致的记录，全部一致时为空
	*/
	private String compareShowCounts(ShowRecord expect, ShowRecord actual) {
		// actual is built by copyShowRecord from expect, so both lists have the same length and
		// order, and index i pairs entries with the same wallpaper id.
		List<ShowCountEntry> expectCounts = expect.getShowCounts();
		List<ShowCountEntry> actualCounts = actual.getShowCounts();
		ShowCountEntry expectCount = null;
		ShowCountEntry actualCount = null;
		StringBuffer repeatResult = new StringBuffer();
		for (int i = 0; i < expectCounts.size(); i++) {
			expectCount = (ShowCountEntry) expect.getShowCounts().get(i);
			actualCount = actualCounts.get(i);
			// Example: expected id 5 with count 2 but shown 3 times gives the lines
			// wallpaperId:_5, expectShowCount:_2 and actualShowCount:_3.
			if (expectCount.showCount != actualCount.showCount) {
				repeatResult.append("\n");
				repeatResult.append("wallpaperId:" + "_" + actualCount.wallpaperId);
				repeatResult.append("\n");
				repeatResult.append("expectShowCount:" + "_" + expectCount.showCount);
				repeatResult.append("\n");
				repeatResult.append("actualShowCount:" + "_" + actualCount.showCount);
				repeatResult.append("\n");
			}
		}
		return repeatResult.toString();
	}

	/**
	 * Runs every test case in sorted order and returns false once any of them fails. Only failing
	 * cases get an OrderResult, labelled for example "order3 : false". The list is always stored
	 * on results, and it is empty when everything passes.
	 */
	private boolean checkResults(CarouselXml xml,BaseCallBack results) throws JSONException {
		boolean result=true;
		List<Wallpaper> wallpaperList = xml.getWallpapers();
		List<CarouselTest> resultsList = xml.getCarouselTests();
		boolean repeatResult = true;
		List<OrderResult> carouselTestOrderList=new ArrayList<>();
		Logger.d(TAG,"resultsList.size:"+resultsList.size());
		for (int i = 0; i < resultsList.size(); i++) {
			OrderResult carouselTestOrder=new OrderResult();
			CarouselTest test = resultsList.get(i);
			//对测试入口进行重复展示次数统计测试
			repeatResult = checkRepeatedly(test,wallpaperList,carouselTestOrder);
			if(!repeatResult){
				carouselTestOrder.setOrderResult("order"+test.getOrder()+" : " + repeatResult);
				carouselTestOrderList.add(carouselTestOrder);
			}
			if (result && repeatResult) {
				result = true;
				continue;
			}
			result = false;
		}
		results.setCarouselTestOrderList(carouselTestOrderList);
		return result;
	}

	/**
	 * Replays the same test repeatCount times against the notifier state as it changes. A count of
	 * zero or less runs nothing and returns true. Each failing repetition j adds
	 * "No.j_repeatCount:false" followed by its mismatch lines. After the first failure
	 * repeatResult stays false, so result remains false.
	 */
	private boolean checkRepeatedly(CarouselTest test,List<Wallpaper> wallpaperList,OrderResult carouselTestOrder) throws JSONException {
		boolean result = true;
		List<String> repeatCountList=new ArrayList<>();
		//循环展示入口壁纸repeatCount次，检查预期展示次数和实际展示次数
		boolean repeatResult =  true;
		for (int j = 1; j <= test.getRepeatCount(); j++) {
			String noResult=checkCarouselTest(test,wallpaperList);
			if (!TextUtils.isEmpty(noResult)) {
				repeatResult = false;
				noResult = "No."+j + "_repeatCount:" + repeatResult + "\n" + noResult;
				DebugLogUtil.d(TAG, "repeatCount" + "----" + noResult);
				result = false;
				repeatCountList.add(noResult);
			}
			if (result && repeatResult) {
				result = true;
				continue;
			}
			result = false;
		}
		carouselTestOrder.setRepeatCountList(repeatCountList);
		return result;
	}

	/** 执行展示 */
	private void showWallpapers(CarouselTest test, ShowRecord actual) {
		// These are the entries of the record passed in as actual, all starting at zero, and they
		// are incremented here.
		List<ShowCountEntry> expectShowCounts = actual.getShowCounts();
		int willShowCount = test.getWillShowCount();
		for (int i = 1; i <= willShowCount; i++) {
			Wallpaper nextWallpaper = UpgradeNotifier.getInstance().getNextWallpaper(currentWallpaper);
			// The detail wallpaper is cleared after each request, so one set by the test is in
			// place for the first request only.
			UpgradeNotifier.getInstance().setDetailWallpaper(null);
			currentWallpaper=nextWallpaper;
			// A shown wallpaper whose id is not in the record is not counted.
			for (ShowCountEntry showCount : expectShowCounts) {
				if (showCount.wallpaperId == nextWallpaper.getWallpaperId()) {
					showCount.showCount++;
					break;
				}
			}
		}
	}

	private Wallpaper getCurrentWallpaper(CarouselTest test,List<Wallpaper> wallpaperList){
		Logger.d(TAG,"getCurrentWallpaper:"+test.getCurrentWallpaper());
		// optLong gives 0 for a missing key, so a test without currentWallpaper matches only a
		// wallpaper with id 0.
		Wallpaper currentWallpaper = findWallpaper(wallpaperList, test.getCurrentWallpaper());
		if (currentWallpaper == null) {
			return null;
		}
		return currentWallpaper;
	}
	
	/**
	 * Linear scan that returns the first wallpaper with this id, or null.
	 */
	private Wallpaper findWallpaper(List<Wallpaper> wallpaperList, long id) {
		for (Wallpaper wallpaper : wallpaperList) {
			if (id == wallpaper.getWallpaperId()) {
				return wallpaper;
			}
		}
		return null;
	}
	
	/**
	 * Makes a record with the same wallpaper ids in the same order and every count at zero. The
	 * expectShow value is not copied.
	 */
	private ShowRecord copyShowRecord(ShowRecord showRecord) {
		ShowRecord newShowRecord = new ShowRecord();
		List<ShowCountEntry> showCountEntries = new ArrayList<ShowRecord.ShowCountEntry>();
		for (int i = 0; i < showRecord.getShowCounts().size(); i++) {
			ShowCountEntry showCountEntry = new ShowCountEntry();
			showCountEntry.wallpaperId = ((ShowCountEntry) showRecord.getShowCounts().get(i)).wallpaperId;
			showCountEntry.showCount = 0;
			showCountEntries.add(showCountEntry);
		}
		newShowRecord.setShowCounts(showCountEntries);
		return newShowRecord;
	}

	/** 设置系统时间 */
	private void setSystemTime(CarouselTest test) {
		// Expected as "HH:MM" on today's date. For example "08:30" sets the clock to 08:30:00
		// today, keeping the current milliseconds. An empty or missing time leaves the clock
		// unchanged.
		String systemTime = test.getTime();
		Logger.d(TAG,"setSystemTime:"+systemTime);
		if (!TextUtils.isEmpty(systemTime)) {
			Calendar calendar = Calendar.getInstance();
			// 设置系统时间
			calendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(systemTime.split(":")[0]));
			calendar.set(Calendar.MINUTE, Integer.parseInt(systemTime.split(":")[1]));
			calendar.set(Calendar.SECOND, 0);
			SystemClock.setCurrentTimeMillis(calendar.getTimeInMillis());
		}
	}

	private void clickWallpaperLink(CarouselTest test, List<Wallpaper> wallpaperList) {
		Logger.d(TAG,"getClickWallpaperLink:"+test.getClickWallpaperLink());
		// The id comes from optInt, so a missing key gives 0.
		Wallpaper clickWallpaper = findWallpaper(wallpaperList, test.getClickWallpaperLink());
		if (clickWallpaper != null) {
			UpgradeNotifier.getInstance().clickWallpaper(clickWallpaper);
		}
	}

	/** 解锁壁纸 */
	private void unlockWallpaper(CarouselTest test, List<Wallpaper> wallpaperList) {
		for (Wallpaper wallpaper : wallpaperList) {
			if (wallpaper.getWallpaperId() == test.getUnlockWallpaper()) {
				Logger.d(TAG,"getUnlockWallpaper:"+test.getUnlockWallpaper());
				wallpaper.setLocked(false);
				break;
			}
		}
	}
	
	/** 加锁壁纸 */
	private void lockWallpaper(CarouselTest test, List<Wallpaper> wallpaperList) {
		for (Wallpaper wallpaper : wallpaperList) {
			if (wallpaper.getWallpaperId() == test.getLockWallpaper()) {
				Logger.d(TAG,"getLockWallpaper:"+test.getLockWallpaper());
				wallpaper.setLocked(true);
				break;
			}
		}
	}

	/** 查看壁纸详情 */
	private void showWallpaperDetail(CarouselTest test, List<Wallpaper> wallpaperList) {
		Logger.d(TAG,"getShowWallpaperDetail:"+test.getShowWallpaperDetail());
		Wallpaper wallpaper = findWallpaper(wallpaperList, test.getShowWallpaperDetail());
		if (wallpaper != null) {
			UpgradeNotifier.getInstance().setDetailWallpaper(wallpaper);
		}
	}
	
	/**
	 * Sorts ascending by order. Collections.sort is stable, so cases with equal order keep their
	 * order in the file.
	 */
	private static class ResultsComparato implements Comparator<CarouselTest>, Serializable {
		@Override
		public int compare(CarouselTest left, CarouselTest right) {
			return left.getOrder() - right.getOrder();
		}
	}
	
	/**
	 * Turns each carouselTests entry into a CarouselTest. Missing operation fields default to 0 or
	 * an empty string through the opt getters. The "result" object is required, and getJSONObject
	 * throws when it is missing.
	 */
	private List<CarouselTest> parseCarouselTests(JSONArray resultsArray) throws JSONException {
		List<CarouselTest> resultsList = new ArrayList<CarouselTest>();
		CarouselTest test ;
		ShowRecord result;
		JSONObject operationObj;
		for (int i = 0; i < resultsArray.length(); i++) {
			test = new CarouselTest();
			result=new ShowRecord();
			JSONObject carouselTestObj = new JSONObject(resultsArray.optString(i));
			test.setOrder(carouselTestObj.optInt("order"));
			test.setRepeatCount(carouselTestObj.optInt("repeatCount"));
			operationObj = new JSONObject(
					carouselTestObj.optString("operation"));
			test.setIsReset(operationObj.optInt("isReset"));
			test.setIsRefresh(operationObj.optInt("isRefresh"));
			test.setTime( operationObj.optString("time"));
			test.setWillShowCount(operationObj.optInt("willShowCount"));
			test.setUnlockWallpaper(operationObj.optInt("unlockWallpaper"));
			test.setLockWallpaper(operationObj.optInt("lockWallpaper"));
			test.setCurrentWallpaper(operationObj.optLong("currentWallpaper"));
			test.setClickWallpaperLink(operationObj.optInt("clickWallpaperLink"));
			test.setShowWallpaperDetail(operationObj.optInt("showWallpaperDetail"));
			Logger.d(TAG,"WillShowCount:"+test.getWillShowCount());
			JSONObject resultObj = carouselTestObj.getJSONObject("result");
			Logger.d(TAG,"resultObj:"+resultObj);
			ShowRecord.ShowCountEntry showCount;
			List<ShowRecord.ShowCountEntry> showCountList=new ArrayList<ShowRecord.ShowCountEntry>();
			result.setExpectShow(resultObj.optInt("expectShow"));
			Logger.d(TAG,"ExpectShow:"+resultObj.optInt("expectShow"));
			JSONArray resultWallpapersArray =new JSONArray();
			// shownWallpapers may be an array or a single object, and a single object is wrapped
			// into a one-element array. get() throws if the key is absent.
			if (resultObj.get("shownWallpapers") instanceof JSONArray) {
				resultWallpapersArray = resultObj.getJSONArray("shownWallpapers");
			}else{
				resultWallpapersArray.put(resultObj.getJSONObject("shownWallpapers"));
			}
			for (int m = 0; m < resultWallpapersArray.length(); m++) {
				showCount=new ShowRecord.ShowCountEntry();
				JSONObject shownWallpapers = new JSONObject(resultWallpapersArray.optString(m));
				showCount.wallpaperId=shownWallpapers.optLong("wallpaperId");
				showCount.showCount=shownWallpapers.optInt("showCount");
				Logger.d(TAG,"readWallpaperId:"+showCount.wallpaperId);
				showCountList.add(showCount);
			}
			result.setShowCounts(showCountList);
			test.setResult(result);
			resultsList.add(test);
		}
		//升序
		Collections.sort(resultsList,new ResultsComparato());
		return resultsList;
	}
	
	/**
	 * Builds one Wallpaper per element of the wallpapers array. Flags stored as 1 in the file
	 * become booleans, and isTodayImage 1 stores today's date from DateUtils, otherwise "0".
	 */
	private List<Wallpaper> parseWallpapers(JSONArray wallpapersArray) throws JSONException {
		List<Wallpaper> wallpaperList = new WallpaperList();
		JSONObject wallpaperObj;
		Wallpaper spot;
		ExposureInfo exposureInfo;
		JSONArray wallpaperSpotsArray;
		Logger.d(TAG,"mWallpapersObj.length:"+wallpapersArray.length());
		for (int i = 0; i < wallpapersArray.length(); i++) {
			spot = new Wallpaper();
			List<ExposureInfo> spotExposureInfos = new ArrayList<>();
			wallpaperObj = new JSONObject(wallpapersArray.optString(i));
			wallpaperSpotsArray = new JSONArray();
			// timeShow may be missing or null, which gives no exposure entries, a single object,
			// which is wrapped, or an array. Any other type leaves the array empty.
			if (!wallpaperObj.isNull("timeShow")) {
				Object timeShow = wallpaperObj.get("timeShow");
				if (timeShow instanceof JSONArray) {
					wallpaperSpotsArray = wallpaperObj.getJSONArray("timeShow");
				} else if (timeShow instanceof JSONObject) {
					wallpaperSpotsArray.put(wallpaperObj.getJSONObject("timeShow"));
				}
			} else {
				wallpaperSpotsArray = null;
			}
			if (wallpaperSpotsArray != null) {
				for (int j = 0; j < wallpaperSpotsArray.length(); j++) {
					exposureInfo = new ExposureInfo();
					JSONObject timeShowObj = new JSONObject(wallpaperSpotsArray.optString(j));
					exposureInfo.showTimeRange = timeShowObj.optString("showTime");
					exposureInfo.expect = timeShowObj.optInt("expect");
					// The value stored in maxShowTimes is read from the minShowCount key.
					exposureInfo.maxShowTimes = timeShowObj.optInt("minShowCount");
					//曝光次数
					exposureInfo.forceViewCount = timeShowObj.optInt("forceViewCount");
					spotExposureInfos.add(exposureInfo);
					Logger.d(TAG,"showTimeRange:"+exposureInfo.showTimeRange);
				}
			}
			spot.setwallpaperId(wallpaperObj.optLong("wallpaperId"));
			spot.setSort(wallpaperObj.optInt("sort"));
			spot.setDetailOpenMode(wallpaperObj.optInt("urlDetailOpenMode"));
			spot.setGeneralExpect(wallpaperObj.optInt("expect"));
			spot.setLocked(1 == wallpaperObj.optInt("isLocked") ? true : false);
			spot.setDate(1 == wallpaperObj.optInt("isTodayImage") ? DateUtils.currentSimpleDate() : "0");
			spot.setType(wallpaperObj.optInt("wallpaperType"));
			spot.setPraiseStatus(wallpaperObj.optInt("praiseStatus"));
			spot.setForceViewCount(wallpaperObj.optInt("forceViewCount"));
			Logger.d(TAG,"forceViewCount:"+spot.getForceViewCount());
			spot.setExposureInfo(spotExposureInfos);
			wallpaperList.add(spot);
		}
		return wallpaperList;
	}
	
	/**
	 * Returns the file's lines joined without line breaks, which is enough for JSON content. When
	 * the file cannot be opened it sends message 3 and returns an empty string. A read error
	 * returns whatever text was collected before it, which is an empty string here.
	 */
	private String readFile(String xmlPath){
		Message message;
		FileInputStream fis = null;
		try {
			fis = new FileInputStream(xmlPath);
		} catch (FileNotFoundException e) {
			message=new Message();
			message.obj=xmlPath;
			message.what = 3;
			handler.sendMessage(message);
			e.printStackTrace();
		}
		String respond = "";
		if (fis != null) {
			try {
				BufferedReader reader = new BufferedReader(new InputStreamReader(fis, "utf-8"));
				StringBuffer sb = new StringBuffer("");
				String line = null;
				while ((line = reader.readLine()) != null) {
					sb.append(line);
				}
				respond = sb.toString();
				reader.close();
				return respond;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return respond;
	}
	
	/**
	 * Returns null after sending message 2 when the root has no CarouselXml object, when
	 * wallpapers is not an array, or when any wallpaper or test entry fails to parse. An error
	 * parsing the root text is thrown to the caller instead.
	 */
	private CarouselXml parseCarouselXml(String xmlPath) throws JSONException {
		CarouselXml carouselXml = new CarouselXml();
		String xml = readFile(xmlPath);
		Logger.d(TAG,"xml:"+xml);
		JSONObject rootObj = new JSONObject(xml);
		JSONObject carouselXmlObj = null;
		try {
			carouselXmlObj = rootObj.getJSONObject("CarouselXml");
			JSONArray wallpapersArray = carouselXmlObj.getJSONArray("wallpapers");
			JSONArray resultsArray = new JSONArray();
			// As with shownWallpapers, a single carouselTests object is accepted and wrapped into
			// a one-element array.
			if (carouselXmlObj.get("carouselTests") instanceof JSONArray) {
				resultsArray = carouselXmlObj.getJSONArray("carouselTests");
			}else{
				resultsArray.put(carouselXmlObj.getJSONObject("carouselTests"));
			}

			Logger.d(TAG,"wallpapersArray:" + wallpapersArray);
			Logger.d(TAG,"resultsArray:" + resultsArray);
			
			List<Wallpaper> wallpaperList = parseWallpapers(wallpapersArray);
			List<CarouselTest> resultsList = parseCarouselTests(resultsArray);
			carouselXml.setWallpapers(wallpaperList);
			carouselXml.setCarouselTests(resultsList);
		} catch (Exception e) {
			Message message=new Message();
			message.obj=xmlPath;
			message.what = 2;
			handler.sendMessage(message);
			e.printStackTrace();
			return null;
		}
		return carouselXml;
	}
}
