package com.pritevik.storylocker.db.statistics;

import com.pritevik.storylocker.analysis.entity.EventLog;
import com.pritevik.storylocker.analysis.entity.ISCEventLog;
import com.pritevik.storylocker.analysis.entity.RevertLog;
import java.util.List;

import android.content.Context;

public class StatisticsDB {
    private static StatisticsDB sInstance;


    public static synchronized StatisticsDB getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new StatisticsDB();
        }
        return sInstance;
    }

    public void revertLog(RevertLog revertLog) {
    }

    public void saveLog(ISCEventLog iSCEventLog) {
    }

    public List<EventLog> getAllEventMsg(int value) {
        return null;
    }

    public void deleteOutOfRange() {
    }

    public void deleteById(int value) {
    }

    public int queryCount() {
        return 0;
    }
}
