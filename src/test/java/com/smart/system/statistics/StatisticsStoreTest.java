package com.smart.system.statistics;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.smart.system.statistics.bean.StatisticsBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;

/** The statistics store keeps what the info stream registers and reports, as it reports it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class StatisticsStoreTest {

    private static SQLiteDatabase openStore(Application app) {
        return SQLiteDatabase.openDatabase(app.getDatabasePath(StatisticsSdk.DB_NAME).getPath(), null,
                SQLiteDatabase.OPEN_READONLY);
    }

    @Test
    public void keepsSourcesAndEventsInOrder() {
        Application app = RuntimeEnvironment.getApplication();
        StatisticsSdk.getInstance().init(app);
        StatisticsSdk.getInstance().registerSource(new StatisticsBean("8010000", "Smart_InfoStream_Sdk_12900002"));
        // The info stream registers the source again when the server gives another upload interval.
        StatisticsBean again = new StatisticsBean("8010000", "Smart_InfoStream_Sdk_12900002");
        again.setInterval(3600000L);
        StatisticsSdk.getInstance().registerSource(again);

        StatisticsAgent agent = new StatisticsAgent(app, "8010000");
        agent.onCommonEvent(8010002, Arrays.asList("1.29.2", "pid", "cid", null));
        agent.onCommonEvent(8010003, Arrays.asList("1.29.2", "pid2"));

        try (SQLiteDatabase db = openStore(app)) {
            try (Cursor c = db.rawQuery("SELECT source_id, upload_interval FROM sources", null)) {
                assertEquals(1, c.getCount());
                c.moveToFirst();
                assertEquals("8010000", c.getString(0));
                assertEquals(3600000L, c.getLong(1));
            }
            try (Cursor c = db.rawQuery("SELECT source_id, event_id, event_values FROM events ORDER BY _id", null)) {
                assertEquals(2, c.getCount());
                c.moveToFirst();
                assertEquals("8010000", c.getString(0));
                assertEquals(8010002, c.getInt(1));
                assertEquals("[\"1.29.2\",\"pid\",\"cid\",null]", c.getString(2));
                c.moveToNext();
                assertEquals(8010003, c.getInt(1));
                assertEquals("[\"1.29.2\",\"pid2\"]", c.getString(2));
            }
        }
    }

    @Test
    public void anAgentOpensTheStoreItself() {
        Application app = RuntimeEnvironment.getApplication();
        // The info stream's policy reports without calling StatisticsSdk.init first.
        new StatisticsAgent(app, "8010000").onCommonEvent(8010001, Arrays.asList("a"));

        try (SQLiteDatabase db = openStore(app);
             Cursor c = db.rawQuery("SELECT event_id FROM events", null)) {
            assertEquals(1, c.getCount());
        }
    }
}
