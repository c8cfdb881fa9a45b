/*
 * Drives the top-level result list with one group for each checked file, labelled with its
 * xmlResult text, such as a file name followed by "----result: true". Each group has a single
 * child, which is a whole nested expandable list. createResultList builds it from that file's
 * failing orders through ResultDetailAdapter, and CustomExpandableListView measures it tall enough
 * to show all its rows inside the outer row. Views are made anew on every call, and ids are
 * positions.
 */
package com.pritevik.navi.keyguard.carousel.test;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import java.util.List;

public class TestResultAdapter extends BaseExpandableListAdapter {

    /**
     * Shared with the activity, which fills it completely before it creates this adapter.
     */
    private List<XmlTestResult> testResults;
    private Activity activity;


    public TestResultAdapter(List<XmlTestResult> testResults,
                             Activity activity) {
        this.testResults = testResults;
        this.activity = activity;
    }

    private TextView createTextView(String text) {
        AbsListView.LayoutParams ngl = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        TextView ngtx = new TextView(activity);
        ngtx.setLayoutParams(ngl);
        ngtx.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        ngtx.setPadding(100, 20, 0, 20);
        ngtx.setText(text);
        ngtx.setTextColor(Color.WHITE);
        ngtx.setTextSize(16.0F);
        return ngtx;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // childPosition is always 0 here, so this returns the file's first failing order.
        return testResults.get(groupPosition).orderResults.get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {
        // The child is the whole nested list, rebuilt with a new adapter each time the row is
        // drawn.
        return createResultList(testResults.get(groupPosition));
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Always one child, because the nested list holds all the orders, even when it has no
        // rows.
        return 1;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return testResults.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return testResults.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded,
                             View convertView, ViewGroup parent) {
        return createTextView(testResults.get(groupPosition).xmlResult);
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return false;
    }

    /**
     * A left padding of 40 pixels indents the nested list, and its own rows add 120 more.
     */
    public ExpandableListView createResultList(XmlTestResult xmlTestResult) {
        ExpandableListView ngList = new CustomExpandableListView(activity);
        ngList.setAdapter(new ResultDetailAdapter(xmlTestResult.orderResults, activity));
        ngList.setPadding(40, 0, 0, 0);
        return ngList;
    }
}
