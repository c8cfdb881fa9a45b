/*
 * Reports download and launch events for a package through HKAgent.onCommonEvent, with a different
 * event code for each. Both reports send one fixed list holding the package name, type and id as
 * strings. The constructors build that list once, so setters called afterwards change what the
 * getters return but not what is reported.
 */
package com.pritevik.storylocker.instantapp.statistics;

import android.content.Context;

import com.pritevik.storylocker.analysis.HKAgent;
import com.pritevik.storylocker.analysis.StatsTypeEnum;
import com.pritevik.storylocker.debug.DebugLogUtil;

import java.util.ArrayList;
import java.util.List;

public class BaseStatisticsImpl implements IStatistics {

    private static final String TAG = "keyguard_instantapp_BaseStatisticsImpl";

    public static final String STATISTICS_ID = "id";
    public static final String STATISTICS_TYPE = "type";

    private String mPackageName;
    private int mType;
    private long mId;

    private List<String> mValues;

    public BaseStatisticsImpl(String packageName, int type, long id) {
        setPackageName(packageName);
        setType(type);
        setId(id);

        initValues();
    }

    public BaseStatisticsImpl(String packageName, StatsTypeEnum type, long id) {
        setPackageName(packageName);
        setType(type);
        setId(id);

        initValues();
    }

    /**
     * Package "a.b", type 3 and id 42 give ["a.b", "3", "42"]. A null package name stays null in
     * the list.
     */
    private void initValues() {
        mValues = new ArrayList<>();
        mValues.add(getPackageName());
        mValues.add(String.valueOf(getType()));
        mValues.add(String.valueOf(getId()));
    }

    @Override
    public void downloadStatistics(Context context) {
        DebugLogUtil.d(TAG, "downloadStatistics, values: " + mValues.toString());
        // Sends the same values as launchStatistics; only the event code differs.
        HKAgent.onCommonEvent(context, 2160001, mValues);
    }

    @Override
    public void launchStatistics(Context context) {
        DebugLogUtil.d(TAG, "launchStatistics, values: " + mValues.toString());
        HKAgent.onCommonEvent(context, 2160002, mValues);
    }

    public long getId() {
        return mId;
    }

    public void setId(long id) {
        this.mId = id;
    }

    public String getPackageName() {
        return mPackageName;
    }

    public void setPackageName(String packageName) {
        this.mPackageName = packageName;
    }

    public int getType() {
        return mType;
    }

    public void setType(int type) {
        this.mType = type;
    }

    /**
     * A null enum is stored as -1 instead of throwing.
     */
    public void setType(StatsTypeEnum type) {
        if (type == null) {
            setType(-1);
        } else {
            setType(type.getType());
        }
    }

}
