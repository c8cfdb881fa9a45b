package com.pritevik.storylocker.db.statistics;

import com.pritevik.storylocker.analysis.entity.CommonEventLog;
import com.pritevik.storylocker.analysis.entity.EventLog;
import com.pritevik.storylocker.analysis.entity.RevertLog;
import java.util.List;

import android.content.Context;

public class CommonStatisticDB {
    private static CommonStatisticDB sInstance;


    public static synchronized CommonStatisticDB getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new CommonStatisticDB();
        }
        return sInstance;
    }

    public void revertCommonLog(RevertLog revertLog) {
    }

    public void deleteById(List<Integer> list) {
    }

    public void saveLog(CommonEventLog commonEventLog) {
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
