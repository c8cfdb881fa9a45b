package com.pritevik.storylocker.analysis.entity;

import java.util.List;

public class StatisticsJsonUtils {

    public static MessageModel packEventLogToJson(List<EventLog> list, String string) {
        return null;
    }
}
