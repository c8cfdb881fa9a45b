/*
 * Lets the user pick which of two slots receives the ringtone whose Uri arrives in the launching
 * intent. onCreate maps the intent's "type" extra to a pair of profile types and a title, then
 * builds a two-row list. Each row's summary is the helper's current ringtone for that profile
 * type, or the silence label when the helper returns null. Clicking a row sets the Uri for the
 * matching profile type through the same helper, shows a success or failure toast, and closes the
 * screen.
 */
package com.vivo.wingman.lwsv.filemanager;

import amigoui.app.AmigoActivity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import com.baidu.wingman.lwsv.ad.view.BaseListView;
import com.huawei.wingman.lwsv.domain.SlotItem;
import com.oppo.wingman.lwsv.ad.utils.LogUtil;
import com.oppo.wingman.lwsv.ad.utils.ToastUtil;
import com.vivo.wingman.lwsv.model.DefaultRingToneSetHelper;
import com.vivo.wingman.lwsv.model.IRingToneSetHelper;

import java.util.ArrayList;
import java.util.List;

public class RingToneSelectSlotActivity extends AmigoActivity implements AdapterView.OnItemClickListener {

    private static final String TAG = "FileManager_RingToneSelectSlotActivity";
    private BaseListView mSlotListView;
    private IRingToneSetHelper mHelper;
    private RingToneSelectSlotAdapter mAdapter;
    private int mProfileType1; // ringtone type for slot 1
    private int mProfileType2; // ringtone type for slot 2
    private Uri mUri;
    /**
     * Starts empty, so an unrecognised type leaves the action bar title blank.
     */
    private String titleText = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        // A missing extra reads as -1; it and every value other than 100 or 101 fall to default,
        // which leaves both profile types at 0 and the title empty.
        int mType = intent.getIntExtra("type", -1);
        // May be null; it is passed unchanged to setRingTone when a row is clicked.
        mUri = intent.getParcelableExtra("uri");
        Log.d(TAG, "mType: " + mType + ", mUri: " + (mUri == null ? "null" : mUri.toString()));
        switch (mType) {
            case 100: // phone call
                mProfileType1 = 1;
                mProfileType2 = 16;
                titleText = getString(R.string.dialog_radiobtn_phone_call);
                break;
            case 101: // message
                mProfileType1 = 32;
                mProfileType2 = 64;
                titleText = getString(R.string.dialog_radiobtn_mms);
                break;
            default:
                break;
        }
        getAmigoActionBar().setDisplayHomeAsUpEnabled(true);
        getAmigoActionBar().setTitle(titleText);
        setContentView(R.layout.selectslot_activity);

        mSlotListView = (BaseListView) findViewById(R.id.slot_list);
        mSlotListView.setDividerPaddingStart((int) getResources()
                .getDimension(R.dimen.listview_diretory_margin_left));
        mSlotListView.setOnItemClickListener(this);
        mHelper = new DefaultRingToneSetHelper();

        // all ringtone summary
        String ringSummary1 = mHelper.getRingtoneSummaryQc(this, mProfileType1);
        String ringSummary2 = mHelper.getRingtoneSummaryQc(this, mProfileType2);
        Log.d(TAG, "ringSummary1 = " + ringSummary1 + ", ringSummary2 = " + ringSummary2);
        List<SlotItem> mData = new ArrayList<SlotItem>();
        // Slot ids 0 and 1 follow the list order that onItemClick relies on.
        SlotItem itemOne = new SlotItem(0, getString(R.string.slot_one),
                ringSummary1 == null ? getString(R.string.bell_silence) : ringSummary1);
        SlotItem itemTwo = new SlotItem(1, getString(R.string.slot_two),
                ringSummary2 == null ? getString(R.string.bell_silence) : ringSummary2);
        mData.add(itemOne);
        mData.add(itemTwo);
        mAdapter = new RingToneSelectSlotAdapter(this, mData);
        mSlotListView.setAdapter(mAdapter);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        LogUtil.d(TAG, "onItemClick, position: ", String.valueOf(position), ", id: ", String.valueOf(id));
        boolean isSetOk;
        // Positions follow mData order, so itemOne is at 0 and itemTwo at 1; any other position
        // does nothing and leaves the activity open.
        switch (position) {
            case 0: // select slot1
                isSetOk = mHelper.setRingTone(this, mProfileType1, mUri);
                ToastUtil.showToast(this, isSetOk ? getString(R.string.bell_set_success) : getString(R.string.bell_set_fail));
                // The screen closes whether or not the ringtone was set.
                finish();
                break;
            case 1: // select slot2
                isSetOk = mHelper.setRingTone(this, mProfileType2, mUri);
                ToastUtil.showToast(this, isSetOk ? getString(R.string.bell_set_success) : getString(R.string.bell_set_fail));
                finish();
                break;
            default:
                break;
        }
    }

}
