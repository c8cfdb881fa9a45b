/*
 * Runs carousel test cases from device storage. On create, a background thread lists each file
 * ending in .xml under WallpapersTest on external storage and parses the file's text as JSON into
 * wallpapers and sorted test orders. It then replays each order against the CarouselManager
 * singleton: it sets the clock, resets or reloads the wallpapers, applies the lock, unlock, detail
 * and click actions, and asks for the next wallpaper a given number of times. The tallied shows
 * are compared with the expected counts, and each parsed file's outcome is added to testResults.
 * The worker reports through uiHandler: what 1 shows the results, 2 names a file that could not be
 * resolved, and 3 names a file that was not found.
 */
package com.pritevik.navi.keyguard.carousel.test;

import android.app.Activity;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.widget.ExpandableListView;
import android.widget.Toast;

import com.pritevik.navi.keyguard.carousel.CarouselManager;
import com.pritevik.navi.keyguard.carousel.test.ExpectedShowResult.ShowRecord;
import com.pritevik.navi.keyguard.carousel.test.XmlTestResult.OrderResult;
import com.pritevik.storylocker.debug.DebugLogUtil;
import com.pritevik.storylocker.entity.Wallpaper;
import com.pritevik.storylocker.entity.Wallpaper.ExposureInfo;
import com.pritevik.storylocker.entity.WallpaperList;
import com.pritevik.storylocker.util.DateUtils;
import com.smart.system.keyguard.R;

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

public class TestWEActivity extends Activity {
    private ExpandableListView resultListView;

    /**
     * Wallpaper that the next show is asked to follow. It starts as a placeholder with id -1, is
     * replaced by an order's currentWallpaper when that id is in the list, and after each
     * simulated show becomes the wallpaper just shown. It carries over between orders, repeats and
     * files.
     */
    private Wallpaper currentWallpaper;

    /**
     * Path of the file being checked. The worker sets it before loadTestCase, so that
     * applyWallpapers re-reads that same file when an order asks for a reset or refresh.
     */
    private String xmlPath;
    /**
     * Filled by the worker thread and read by the adapter only after message 1, so the list is
     * complete before it is shown. A file that fails to parse adds no entry.
     */
    private List<XmlTestResult> testResults = new ArrayList<XmlTestResult>();


    /**
     * Created while the activity is constructed, so it handles messages on the main thread, where
     * it may safely touch views and toasts.
     */
    private Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            DebugLogUtil.d("TestWEActivity", "mCarouselTestResultList:" + testResults);
            switch (msg.what) {
                // Sent once after all files are processed; it builds the adapter from the finished
                // testResults.
                case 1:
                    TestResultAdapter adapter = new TestResultAdapter(testResults, TestWEActivity.this);
                    resultListView.setAdapter(adapter);
                    Toast.makeText(getApplicationContext(), R.string.dialog_see_you_soon,
                            Toast.LENGTH_SHORT).show();
                    break;
                // obj carries the path of the file whose JSON lacked a required key or value.
                case 2:
                    String cantResolveXml = (String) msg.obj;
                    Toast.makeText(getApplicationContext(), "Can not resolve " + cantResolveXml + "!", Toast.LENGTH_LONG).show();
                    break;
                // obj carries the path that could not be opened.
                case 3:
                    String cantFindXml = (String) msg.obj;
                    Toast.makeText(getApplicationContext(), "Can not find " + cantFindXml + "!", Toast.LENGTH_LONG).show();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_carouseltest);
        resultListView = (ExpandableListView) findViewById(R.id.listview_carouseltest);
        // Parsing and replay run off the main thread because they read files and may simulate many
        // shows.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Placeholder start with id -1, set once for the whole run and not again for each
                // file.
                currentWallpaper = new Wallpaper();
                currentWallpaper.setwallpaperId(-1);
                String basePath = Environment.getExternalStorageDirectory()
                        + "/WallpapersTest/";
                List<String> xmlList = listXmlFiles(basePath);
                for (String xmlFileName : xmlList) {
                    XmlTestResult xmlTestResult = new XmlTestResult();
                    DebugLogUtil.d("TestWEActivity", "xmlFileName:" + xmlFileName);
                    String xmlFilePath;
                    try {
                        xmlFilePath = basePath + xmlFileName;
                        xmlPath = xmlFilePath;
                        CarouselTestConfig xmlConfig = loadTestCase(xmlFilePath);
                        // null means the text was a JSON object but a required key failed. The
                        // handler has already been sent message 2, and this file gets no result.
                        if (xmlConfig == null) {
                            continue;
                        }
                        boolean result = checkTestCase(xmlConfig, xmlTestResult);
                        DebugLogUtil.d("TestWEActivity", "checkWallpaperResult---" + xmlFileName + "----result: " + result);
                        xmlTestResult.setXmlResult(xmlFileName + "----result: " + result);
                        DebugLogUtil.d("TestWEActivity", "xmlTestResults.xmlResult:" + xmlTestResult.xmlResult);
                        DebugLogUtil.d("TestWEActivity", "carouselTestOrderList:" + xmlTestResult.orderResults);
                        testResults.add(xmlTestResult);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // Sent even when no file was found, so an empty list is shown.
                Message completeMsg = new Message();
                completeMsg.what = 1;
                uiHandler.sendMessage(completeMsg);
            }
        }).start();
    }

    /**
     * Returns bare names, not paths, of entries whose names end in lower-case ".xml". A missing or
     * unreadable directory makes list() return null, which yields an empty list. The order follows
     * File.list, which gives no ordering guarantee.
     */
    private List<String> listXmlFiles(final String rootPath) {
        List<String> allXmlFileName = new ArrayList<String>();
        File dirFile = new File(rootPath);
        String fileName[] = dirFile.list();

        if (fileName != null) {
            for (String file : fileName) {
                if (file.endsWith(".xml")) {
                    allXmlFileName.add(file);
                }
            }
        }
        return allXmlFileName;
    }

    /**
     * Reads the text as JSON: the root key CarouselXml holds a wallpapers array and a
     * carouselTests value, which may be a single object or an array. A failure inside the try
     * sends message 2 and returns null, while a failure to parse the root object is thrown to the
     * caller.
     */
    private CarouselTestConfig loadTestCase(String xmlPath) throws JSONException {

        CarouselTestConfig carouselXmlTest = new CarouselTestConfig();
        String xmlFormattedString = readFileText(xmlPath);
        DebugLogUtil.d("TestWEActivity", "xml:" + xmlFormattedString);
        JSONObject carouselXml = new JSONObject(xmlFormattedString);
        try {
            JSONObject carouselXmlJSONObj = carouselXml.getJSONObject("CarouselXml");
            JSONArray wallpapersArray = carouselXmlJSONObj.getJSONArray("wallpapers");
            JSONArray resultsArray = new JSONArray();
            // A single test may be written as an object instead of a one-element array, and
            // wrapping it lets parseOrders treat both forms alike. get throws if carouselTests is
            // absent, which lands in the catch.
            if (carouselXmlJSONObj.get("carouselTests") instanceof JSONArray) {
                resultsArray = carouselXmlJSONObj.getJSONArray("carouselTests");
            } else {
                resultsArray.put(carouselXmlJSONObj.getJSONObject("carouselTests"));
            }
            DebugLogUtil.d("TestWEActivity", "wallpapersArray:" + wallpapersArray);
            DebugLogUtil.d("TestWEActivity", "resultsArray:" + resultsArray);

            List<Wallpaper> wallpapers = parseWallpapers(wallpapersArray);
            List<TestOrder> results = parseOrders(resultsArray);
            carouselXmlTest.setWallpapers(wallpapers);
            carouselXmlTest.setOrders(results);
            return carouselXmlTest;
        } catch (Exception e) {
            Message message = new Message();
            message.obj = xmlPath;
            message.what = 2;
            uiHandler.sendMessage(message);
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Lines are joined with no separator, so line breaks vanish; the JSON parser ignores them
     * between tokens. A missing file sends message 3 and returns empty text.
     */
    private String readFileText(String path) {
        FileInputStream inputStream = null;
        try {
            inputStream = new FileInputStream(path);
        } catch (FileNotFoundException e) {
            Message message = new Message();
            message.obj = path;
            message.what = 3;
            uiHandler.sendMessage(message);
            e.printStackTrace();
        }

        String text = "";

        if (inputStream != null) {
            try {
                BufferedReader fileReader = new BufferedReader(new InputStreamReader(inputStream, "utf-8"));
                String line = "";
                StringBuffer textBuffer = new StringBuffer("");
                while ((line = fileReader.readLine()) != null) {
                    textBuffer.append(line);
                }
                text = textBuffer.toString();
                fileReader.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return text;
    }

    /**
     * Runs every order, in sorted order, against the same wallpaperList, so lock changes carry
     * forward from one order to the next. Only failing orders get an OrderResult, titled for
     * example "order3 : false"; passing orders leave nothing. Returns true only if all orders
     * pass, and also true when there are no orders.
     */
    private boolean checkTestCase(CarouselTestConfig testCase, XmlTestResult xmlResult) throws JSONException {
        List<Wallpaper> wallpaperList = testCase.getWallpapers();
        List<TestOrder> orderList = testCase.getOrders();
        boolean result = true;
        List<OrderResult> results = new ArrayList<>();
        DebugLogUtil.d("TestWEActivity", "resultsList.size:" + orderList.size());

        for (int i = 0; i < orderList.size(); i++) {
            OrderResult orderResult = new OrderResult();

            TestOrder currentOrder = orderList.get(i);
            // Called before the && is evaluated, so one failure never stops later orders from
            // running.
            boolean resultPart = checkRepeatCount(currentOrder, wallpaperList, orderResult);
            if (!resultPart) {
                orderResult.setTitle("order" + currentOrder.getOrder() + " : " + resultPart);
                results.add(orderResult);
            }
            result = result && resultPart;
        }
        xmlResult.setOrderResults(results);
        return result;
    }


    /**
     * Turns each element into a TestOrder with its operation fields and expected show records.
     * Absent optional keys read as 0, false or empty text. A missing operation becomes empty text,
     * which throws JSONException, and a missing result object also throws. The list is returned
     * sorted by order number.
     */
    private List<TestOrder> parseOrders(JSONArray jsonArray) throws JSONException {
        List<TestOrder> orderList = new ArrayList<>();
        for (int i = 0; i < jsonArray.length(); i++) {
            TestOrder carouselOrder = new TestOrder();
            ExpectedShowResult mResult = new ExpectedShowResult();

            // The element's text is parsed again into a new object, so an element that is not an
            // object throws.
            JSONObject aResultObj = new JSONObject(jsonArray.optString(i));
            carouselOrder.setOrder(aResultObj.optInt("order"));
            carouselOrder.setRepeatCount(aResultObj.optInt("repeatCount"));

            JSONObject operationObj = new JSONObject(aResultObj.optString("operation"));

            carouselOrder.setReset(operationObj.optInt("isReset"));
            carouselOrder.setRefresh(operationObj.optInt("isRefresh"));
            carouselOrder.setTime(operationObj.optString("time"));
            carouselOrder.setWillShowCount(operationObj.optInt("willShowCount"));
            carouselOrder.setUnlockWallpaper(operationObj.optInt("unlockWallpaper"));
            carouselOrder.setLockWallpaper(operationObj.optInt("lockWallpaper"));
            carouselOrder.setCurrentWallpaper(operationObj.optLong("currentWallpaper"));
            carouselOrder.setClickWallpaperLink(operationObj.optInt("clickWallpaperLink"));
            carouselOrder.setShowWallpaperDetail(operationObj.optInt("showWallpaperDetail"));
            DebugLogUtil.d("TestWEActivity", "WillShowCount:" + carouselOrder.getWillShowCount());

            JSONObject resultObj = aResultObj.getJSONObject("result");

            DebugLogUtil.d("TestWEActivity", "resultObj:" + resultObj);
            List<ShowRecord> showResults = new ArrayList<>();
            mResult.setExpectShow(resultObj.optInt("expectShow"));
            DebugLogUtil.d("TestWEActivity", "ExpectShow:" + resultObj.optInt("expectShow"));
            JSONArray showWallpapers = new JSONArray();
            // As with carouselTests, one record may be written without an array; a missing
            // shownWallpapers key throws.
            if (resultObj.get("shownWallpapers") instanceof JSONArray) {
                showWallpapers = resultObj.getJSONArray("shownWallpapers");
            } else {
                showWallpapers.put(resultObj.getJSONObject("shownWallpapers"));
            }
            for (int j = 0; j < showWallpapers.length(); j++) {
                ShowRecord shownWallPaper = new ShowRecord();
                JSONObject showWallPaperObj = new JSONObject(showWallpapers.optString(j));
                shownWallPaper.wallpaperId = showWallPaperObj.optLong("wallpaperId");
                shownWallPaper.showCount = showWallPaperObj.optInt("showCount");
                DebugLogUtil.d("TestWEActivity", "readWallpaperId:" + shownWallPaper.wallpaperId);
                showResults.add(shownWallPaper);
            }
            mResult.setShowRecords(showResults);
            carouselOrder.setResult(mResult);
            orderList.add(carouselOrder);
        }
        Collections.sort(orderList, new ResultsComparato());
        return orderList;
    }

    /**
     * Builds Wallpaper entities in file order. timeShow may be missing or null, which gives no
     * exposure entries, a single object, or an array; any other type gives an empty exposure list.
     * Flags stored as 1 or 0 become booleans, and isTodayImage set to 1 dates the wallpaper today
     * while any other value stores "0".
     */
    private List<Wallpaper> parseWallpapers(JSONArray wallpapersObj) throws JSONException {
        List<Wallpaper> wallpapers = new WallpaperList();
        DebugLogUtil.d("TestWEActivity", "mWallpapersObj.length:" + wallpapersObj.length());
        for (int i = 0; i < wallpapersObj.length(); i++) {
            Wallpaper wallpaper = new Wallpaper();
            List<ExposureInfo> exposureInfoList = new ArrayList<>();
            JSONObject wallpaperObj = new JSONObject(wallpapersObj.optString(i));
            JSONArray timeArray = new JSONArray();
            if (!wallpaperObj.isNull("timeShow")) {
                Object timeShowObj = wallpaperObj.get("timeShow");
                if (timeShowObj instanceof JSONArray) {
                    timeArray = wallpaperObj.getJSONArray("timeShow");
                } else if (timeShowObj instanceof JSONObject) {
                    timeArray.put(wallpaperObj.getJSONObject("timeShow"));
                }
            } else {
                timeArray = null;
            }
            if (timeArray != null) {
                for (int j = 0; j < timeArray.length(); j++) {
                    ExposureInfo exposureInfo = new ExposureInfo();
                    JSONObject timeInfoObj = new JSONObject(timeArray.optString(j));
                    exposureInfo.showTimeRange = timeInfoObj.optString("showTime");
                    exposureInfo.expect = timeInfoObj.optInt("expect");
                    // The file's minShowCount key fills maxShowTimes.
                    exposureInfo.maxShowTimes = timeInfoObj.optInt("minShowCount");
                    exposureInfo.forceViewCount = timeInfoObj.optInt("forceViewCount");
                    exposureInfoList.add(exposureInfo);
                    DebugLogUtil.d("TestWEActivity", "showTimeRange:" + exposureInfo.showTimeRange);
                }
            }
            wallpaper.setwallpaperId(wallpaperObj.optLong("wallpaperId"));
            wallpaper.setSort(wallpaperObj.optInt("sort"));
            wallpaper.setDetailOpenMode(wallpaperObj.optInt("urlDetailOpenMode"));
            wallpaper.setGeneralExpect(wallpaperObj.optInt("expect"));

            wallpaper.setLocked(wallpaperObj.optInt("isLocked") == 1);
            wallpaper.setDate(wallpaperObj.optInt("isTodayImage") == 1 ? DateUtils.currentSimpleDate() : "0");
            wallpaper.setType(wallpaperObj.optInt("wallpaperType"));
            wallpaper.setPraiseStatus(wallpaperObj.optInt("praiseStatus"));
            wallpaper.setForceViewCount(wallpaperObj.optInt("forceViewCount"));

            DebugLogUtil.d("TestWEActivity", "forceViewCount:" + wallpaper.getForceViewCount());
            wallpaper.setExposureInfo(exposureInfoList);

            wallpapers.add(wallpaper);
        }
        return wallpapers;
    }


    /**
     * Re-parses the current file and hands the manager new Wallpaper objects. These are separate
     * from the wallpaperList objects that lock and unlock edit during replay.
     */
    private void applyWallpapers() throws JSONException {
        CarouselTestConfig testCase = loadTestCase(xmlPath);
        List<Wallpaper> wallpaperList = testCase.getWallpapers();
        CarouselManager.getInstance().refreshWallpaperList(wallpaperList);
    }

    /**
     * Makes one pass of an order. The clock is moved first, so the reset, reload and shows all
     * happen at the order's time, and lock state changes before the shows so they see it. Returns
     * empty text when everything matches, or one block for each mismatching wallpaper.
     */
    private String verifyOrder(TestOrder orderCase, List<Wallpaper> wallpaperList) throws JSONException {
        setSystemTime(orderCase);
        prepareWallpapers(orderCase);
        unlockWallpaper(orderCase, wallpaperList);
        lockWallpaper(orderCase, wallpaperList);
        showWallpaperDetail(orderCase, wallpaperList);
        clickWallpaperLink(orderCase, wallpaperList);
        // An absent currentWallpaper key reads as 0 and only matches a wallpaper whose id is 0.
        // With no match, the previous current wallpaper is kept.
        Wallpaper current = getCurrentWallpaper(orderCase, wallpaperList);
        if (current != null) {
            currentWallpaper = current;
        }
        ExpectedShowResult expectedShowResult = orderCase.getResult();
        ExpectedShowResult actualShowResult = createEmptyResult(expectedShowResult);
        simulateShows(orderCase, actualShowResult);
        return compareShowCounts(expectedShowResult, actualShowResult);
    }

    private Wallpaper getCurrentWallpaper(TestOrder orderCase, List<Wallpaper> wallpaperList) {
        DebugLogUtil.d("TestWEActivity", "getCurrentWallpaper:" + orderCase.getCurrentWallpaper());
        Wallpaper current = findWallpaperById(wallpaperList, orderCase.getCurrentWallpaper());
        if (current == null) {
            return null;
        } else {
            return current;
        }
    }

    /**
     * Clicking goes to the manager's updateExposure, for the first wallpaper whose id matches.
     */
    private void clickWallpaperLink(TestOrder orderCase, List<Wallpaper> wallpaperList) {
        DebugLogUtil.d("TestWEActivity", "getClickWallpaperLink:" + orderCase.getClickWallpaperLink());
        Wallpaper w = findWallpaperById(wallpaperList, orderCase.getClickWallpaperLink());
        if (w != null) {
            CarouselManager.getInstance().updateExposure(w);
        }
    }

    /**
     * Viewing the detail goes to the manager's recordWallpaperView, for the first wallpaper whose
     * id matches.
     */
    private void showWallpaperDetail(TestOrder orderCase, List<Wallpaper> wallpaperList) {
        DebugLogUtil.d("TestWEActivity", "getShowWallpaperDetail:" + orderCase.getShowWallpaperDetail());
        Wallpaper w = findWallpaperById(wallpaperList, orderCase.getShowWallpaperDetail());
        if (w != null) {
            CarouselManager.getInstance().recordWallpaperView(w);
        }
    }

    /**
     * Changes only the first wallpaper with a matching id. An absent key reads as 0, so a
     * wallpaper with id 0 is locked whenever the order gives no lockWallpaper.
     */
    private void lockWallpaper(TestOrder orderCase, List<Wallpaper> wallpaperList) {
        for (Wallpaper w : wallpaperList) {
            if (w.getWallpaperId() == orderCase.getLockWallpaper()) {
                DebugLogUtil.d("TestWEActivity", "getLockWallpaper:" + orderCase.getLockWallpaper());
                w.setLocked(true);
                break;
            }
        }
    }

    /**
     * Runs before lockWallpaper in verifyOrder, so an id given in both ends up locked.
     */
    private void unlockWallpaper(TestOrder orderCase, List<Wallpaper> wallpaperList) {
        for (Wallpaper w : wallpaperList) {
            if (w.getWallpaperId() == orderCase.getUnlockWallpaper()) {
                DebugLogUtil.d("TestWEActivity", "getUnlockWallpaper:" + orderCase.getUnlockWallpaper());
                w.setLocked(false);
                break;
            }
        }
    }

    /**
     * Pairs records by index, which relies on createEmptyResult having copied the expected ids in
     * the same order. For example, expected id 7 with count 3 against an actual count of 2 appends
     * "\nwallpaperId:_7\nexpectShowCount:_3\nactualShowCount:_2\n". If all counts match the text
     * is empty, which checkRepeatCount reads as a pass.
     */
    private String compareShowCounts(ExpectedShowResult expected, ExpectedShowResult actual) {
        List<ShowRecord> expectRecords = expected.getShowRecords();
        List<ShowRecord> actualRecords = actual.getShowRecords();

        StringBuffer message = new StringBuffer();
        for (int i = 0; i < expectRecords.size(); i++) {
            ShowRecord eRecord = expected.getShowRecords().get(i);
            ShowRecord aRecord = actualRecords.get(i);
            if (eRecord.showCount != aRecord.showCount) {
                message.append("\nwallpaperId:_");
                message.append(aRecord.wallpaperId);
                message.append("\nexpectShowCount:_");
                message.append(eRecord.showCount);
                message.append("\nactualShowCount:_");
                message.append(aRecord.showCount);
                message.append("\n");
            }
        }
        return message.toString();
    }

    /**
     * Asks the manager willShowCount times for the wallpaper after currentWallpaper and advances
     * currentWallpaper each time, so the sequence continues across calls. Each shown wallpaper
     * adds one to the first record with its id, and wallpapers missing from the expected result
     * are not counted. For example, three shows of 5, 7, 5 with records for 5 and 7 give counts of
     * 2 and 1.
     */
    private void simulateShows(TestOrder testOrder, ExpectedShowResult actual) {
        List<ShowRecord> showRecords = actual.getShowRecords();
        for (int i = 1; i <= testOrder.getWillShowCount(); i++) {
            Wallpaper showWallpaper = CarouselManager.getInstance().getNextWallpaper(
                    currentWallpaper);
            CarouselManager.getInstance().recordWallpaperView(null);
            currentWallpaper = showWallpaper;
            for (ShowRecord result : showRecords) {
                if (result.wallpaperId == showWallpaper.getWallpaperId()) {
                    result.showCount++;
                    break;
                }
            }
        }
    }


    /**
     * Copies the same ids in the same order as the expected result, with every count set to 0, so
     * compareShowCounts can match records by index.
     */
    private ExpectedShowResult createEmptyResult(ExpectedShowResult expected) {
        ExpectedShowResult actual = new ExpectedShowResult();
        List<ShowRecord> showRecords = new ArrayList<>();
        for (int i = 0; i < expected.getShowRecords().size(); i++) {
            ShowRecord result = new ShowRecord();
            result.wallpaperId = expected.getShowRecords().get(i).wallpaperId;
            result.showCount = 0;
            showRecords.add(result);
        }
        actual.setShowRecords(showRecords);
        return actual;
    }

    /**
     * time is "HH:MM" on today's date; for example, "08:30" sets today at 08:30:00 and keeps the
     * current milliseconds. Empty or absent time leaves the clock alone. A value without ":" or
     * with non-numeric parts throws a runtime exception, which the JSONException handler in
     * onCreate does not catch.
     */
    private void setSystemTime(TestOrder orderCase) {
        String timeString = orderCase.getTime();
        DebugLogUtil.d("TestWEActivity", "setSystemTime:" + timeString);
        if (!TextUtils.isEmpty(timeString)) {
            Calendar calendar = Calendar.getInstance();
            calendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(timeString.split(":")[0]));
            calendar.set(Calendar.MINUTE, Integer.parseInt(timeString.split(":")[1]));
            calendar.set(Calendar.SECOND, 00);
            SystemClock.setCurrentTimeMillis(calendar.getTimeInMillis());
        }
    }

    /**
     * Reset takes precedence over refresh: reset clears the carousel and then reloads, refresh
     * only reloads, and with neither the manager keeps its list from earlier orders.
     */
    private void prepareWallpapers(TestOrder orderCase) throws JSONException {
        if (orderCase.isReset()) {
            CarouselManager.getInstance().resetCarousel(
                    getApplicationContext());
            applyWallpapers();
        } else if (orderCase.isRefresh()) {
            applyWallpapers();
        }
    }

    /**
     * Replays the order repeatCount times. Each repeat is a full verifyOrder, including clock,
     * reset and actions, and its shows continue from wherever the previous repeat left
     * currentWallpaper. A repeatCount of 0 or less runs nothing and passes. Each failing repeat
     * adds a message such as "No.2_repeatCount:false" followed by the mismatch text.
     */
    private boolean checkRepeatCount(TestOrder orderCase, List<Wallpaper> wallpaperList, OrderResult orderResult) throws JSONException {
        List<String> messageStrings = new ArrayList<>();
        boolean result = true;
        for (int i = 1; i <= orderCase.getRepeatCount(); i++) {

            String message = verifyOrder(orderCase, wallpaperList);
            boolean resultPartial = TextUtils.isEmpty(message);
            if (!resultPartial) {
                String notEqualMessage = "No." + i + "_repeatCount:" + resultPartial + "\n" + message;
                DebugLogUtil.d("TestWEActivity", "repeatCount----" + notEqualMessage);
                messageStrings.add(notEqualMessage);
            }
            result = result && resultPartial;
        }
        orderResult.setMessages(messageStrings);
        return result;
    }

    /**
     * Sorts orders in ascending order number. Collections.sort is stable, so orders with equal
     * numbers keep their file order.
     */
    private static class ResultsComparato implements Comparator<TestOrder>,
            Serializable {
        @Override
        public int compare(TestOrder object1, TestOrder object2) {
            return object1.getOrder() - object2.getOrder();
        }
    }

    /**
     * Linear search that returns the first wallpaper with the given id, or null if none has it.
     */
    private Wallpaper findWallpaperById(List<Wallpaper> wallpaperList,
                                        long wallpaperId) {
        for (Wallpaper w : wallpaperList) {
            if (wallpaperId == w.getWallpaperId()) {
                return w;
            }
        }
        return null;
    }


}
