/*
 * Reads and rewrites the label_info table of a content provider as RuleInfo objects holding label,
 * condition and behavior strings. Writing replaces the table wholesale: one batch first deletes
 * the rows and then inserts one row per rule. Reading walks a full-table cursor into a list. A
 * pair of converters maps each row to and from a RuleInfo, so the column names must match in both
 * directions.
 */
package com.pritevik.storylocker.db.config;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.pritevik.storylocker.config.RuleInfo;
import com.pritevik.storylocker.db.BaseDBManager;
import com.pritevik.storylocker.debug.DebugLogUtil;

import java.util.ArrayList;
import java.util.List;

public class LabelDBManager extends BaseDBManager {

    private static final String TAG = "LabelDBManager";
    private static final Uri TABLE_URI = Uri.parse("content://com.pritevik.keyguard.storylocker.dbprovider/storylocker/label_info");
    /**
     * Created lazily under the class lock in getInstance; only the first caller's context reaches
     * the constructor, and later arguments are ignored.
     */
    private static LabelDBManager mInstance;

    private LabelDBManager(Context context) {
        super(context);
    }

    public static synchronized LabelDBManager getInstance(Context context) {
        if (null == mInstance) {
            mInstance = new LabelDBManager(context);
        }
        return mInstance;
    }

    private RuleInfo transCursorToRuleInfo(Cursor cursor) {
        RuleInfo ruleInfo = new RuleInfo();
        String label = cursor.getString(cursor.getColumnIndex("label"));
        String condition = cursor.getString(cursor.getColumnIndex("condition"));
        String behavior = cursor.getString(cursor.getColumnIndex("behavior"));
        ruleInfo.setLabel(label);
        ruleInfo.setCondition(condition);
        ruleInfo.setBehavior(behavior);
        return ruleInfo;
    }

    /**
     * A null cursor yields an empty list rather than null; otherwise rows are read from the
     * cursor's current position onward, which for a fresh query is the start.
     */
    private List<RuleInfo> transCursorToRuleInfoList(Cursor cursor) {
        List<RuleInfo> ruleInfos = new ArrayList<>();
        if (cursor != null) {
            while (cursor.moveToNext()) {
                ruleInfos.add(transCursorToRuleInfo(cursor));
            }
        }
        return ruleInfos;
    }

    private ContentValues transRuleInfoToContentValues(RuleInfo ruleInfo) {
        ContentValues values = new ContentValues();
        values.put("label", ruleInfo.getLabel());
        values.put("condition", ruleInfo.getCondition());
        values.put("behavior", ruleInfo.getBehavior());
        return values;
    }

    private ContentProviderOperation getInsertProviderOperation(RuleInfo ruleInfo) {
        ContentValues values = transRuleInfoToContentValues(ruleInfo);//加入标签信息
        ContentProviderOperation.Builder builder = ContentProviderOperation.newInsert(TABLE_URI);
        builder.withValues(values);
        return builder.build();
    }

    private ArrayList<ContentProviderOperation> getInsertProviderOperations(List<RuleInfo> ruleInfos) {
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();
        for (RuleInfo ruleInfo : ruleInfos) {
            ContentProviderOperation operation = getInsertProviderOperation(ruleInfo);
            operations.add(operation);
        }
        return operations;
    }

    /**
     * A null or empty list returns before anything is sent, so calling this with no rules leaves
     * the old rows in place.
     */
    public void insertAffterDeleteAllLabelInfo(List<RuleInfo> ruleInfos) {
        if (ruleInfos == null || ruleInfos.isEmpty()) {
            return;
        }
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();
        ContentResolver contentResolver = mContext.getContentResolver();
        // The delete carries no selection, so it targets all rows. It must sit first in the batch,
        // or it would also remove the rows this same batch inserts.
        ContentProviderOperation operation = ContentProviderOperation.newDelete(TABLE_URI).build();
        ArrayList<ContentProviderOperation> insertOperations = getInsertProviderOperations(ruleInfos);
        operations.add(operation);
        operations.addAll(insertOperations);
        try {
            // This authority must match the one in TABLE_URI, since every operation in the batch
            // targets that URI. Failures are logged and swallowed, so the caller cannot tell
            // whether the table was replaced.
            contentResolver.applyBatch("com.pritevik.keyguard.storylocker.dbprovider", operations);
        } catch (Exception e) {
            DebugLogUtil.e(TAG, "--insertAffterDeleteAllLabelInfo--exception!", e);
            e.printStackTrace();
        }
    }

    public List<RuleInfo> queryRuleInfos() {
        Cursor cursor = null;
        List<RuleInfo> ruleInfos = null;
        try {
            cursor = mContext.getContentResolver().query(TABLE_URI, null, null, null, null);
            ruleInfos = transCursorToRuleInfoList(cursor);
        } catch (Exception e) {
            DebugLogUtil.e(TAG, "--queryLabelInfos--exception!", e);
            e.printStackTrace();
        } finally {
            closeCursor(cursor);
        }
        // The result is null when the query or conversion throws, and an empty list when the table
        // has no rows, so callers must handle both.
        return ruleInfos;
    }
}
