/*
 * Feeds a nested expandable list with one file's failing orders. Each group is an OrderResult
 * shown by its title, and its children are that order's mismatch messages, one text row for each
 * repeat that failed. Every row is a new white TextView, so rows are never reused, ids are just
 * positions, and nothing is selectable.
 */
package com.pritevik.navi.keyguard.carousel.test;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.pritevik.navi.keyguard.carousel.test.XmlTestResult.OrderResult;

import java.util.List;

public class ResultDetailAdapter extends BaseExpandableListAdapter {

    /**
     * Not copied and indexed directly, so each OrderResult needs a non-null messages list;
     * checkRepeatCount always sets one.
     */
    private List<OrderResult> results;
    private Activity activity;

    public ResultDetailAdapter(List<OrderResult> results, Activity activity) {
        this.results = results;
        this.activity = activity;
    }

    /**
     * Builds a fresh row on each call. Padding is in pixels, and the 120 on the left sets these
     * rows further in than the outer list's rows, which use 100.
     */
    private TextView createTextView(String text){
        AbsListView.LayoutParams ngl = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        TextView ngtx = new TextView(activity);
        ngtx.setLayoutParams(ngl);
        ngtx.setGravity(Gravity.CENTER_VERTICAL|Gravity.LEFT);
        ngtx.setPadding(120, 20, 0, 20);
        ngtx .setTextColor(Color.WHITE);
        ngtx.setText(text);
        ngtx.setTextSize(16.0F);
        return ngtx;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return results.get(groupPosition).messages.get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Positions double as ids, which is why hasStableIds returns false.
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {
        // convertView is ignored, so each call allocates a new row.
        return createTextView(results.get(groupPosition).messages.get(childPosition));
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return results.get(groupPosition).messages.size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return results.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return results.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded,
                             View convertView, ViewGroup parent) {
        return createTextView(results.get(groupPosition).title);
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return false;
    }
}
