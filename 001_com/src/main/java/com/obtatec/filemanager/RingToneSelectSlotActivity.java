/*
 * Lets the user choose which of two SIM slots gets a ringtone. The launching intent supplies a
 * ring type and a sound Uri, and the type selects a pair of profile types and a screen title. A
 * DefaultRingToneSetHelper reads the current ringtone summary of each profile to build two list
 * rows. Tapping a row passes that row's profile type and the Uri to setRingTone, shows a success
 * or failure toast based on its boolean result, and closes the screen.
 */
package com.obtatec.filemanager;

import amigoui.app.AmigoActivity;

import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import com.obtatec.filemanager.domain.SlotItem;
import com.obtatec.filemanager.model.DefaultRingToneSetHelper;
import com.obtatec.filemanager.model.IRingToneSetHelper;
import com.obtatec.filemanager.utils.LogUtil;
import com.obtatec.filemanager.utils.ToastUtil;
import com.obtatec.filemanager.view.BaseListView;

import java.util.ArrayList;
import java.util.List;

public class RingToneSelectSlotActivity extends AmigoActivity implements AdapterView.OnItemClickListener {
    private static final String TAG = "FileManager_RingToneSelectSlotActivity";

    private BaseListView mSlotListView;
    private RingToneSelectSlotAdapter mAdapter;

    /**
     * Profile types for slot one and slot two, both set in onCreate from the ring type;
     * onItemClick passes the one that matches the tapped row.
     */
    private int mProfileType1;
    private int mProfileType2;
    private Uri mUri;
    private IRingToneSetHelper mHelper;

    private String titleText = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // A missing extra gives -1, which matches neither case, so both profile types stay 0 and
        // the title stays empty.
        int mType = intent.getIntExtra("type", -1);
        mUri = intent.getParcelableExtra("uri");
        Log.d(TAG, "mType: " + mType + ", mUri: " + (mUri == null ? "null" : mUri.toString()));

        // 100: phone call ringtone, 101: message ringtone; each maps to a profile type per slot
        switch (mType) {
            case DefaultRingToneSetHelper.RING_TYPE_VOICECALL:
                mProfileType1 = RingtoneManager.TYPE_RINGTONE;
                mProfileType2 = 16;
                titleText = getString(R.string.dialog_radiobtn_phone_call);
                break;
            case DefaultRingToneSetHelper.RING_TYPE_MMS:
                mProfileType1 = 32;
                mProfileType2 = 64;
                titleText = getString(R.string.dialog_radiobtn_mms);
                break;
        }

        getAmigoActionBar().setDisplayHomeAsUpEnabled(true);
        getAmigoActionBar().setTitle(titleText);
        setContentView(R.layout.selectslot_activity);

        mSlotListView = (BaseListView) findViewById(R.id.slot_list);
        mSlotListView.setDividerPaddingStart(
                (int) getResources().getDimension(R.dimen.listview_diretory_margin_left));
        mSlotListView.setOnItemClickListener(this);

        mHelper = new DefaultRingToneSetHelper();
        // Each summary is looked up for its own slot's profile type; a null summary is shown as
        // the silence string when the rows are built below.
        String ringSummary1 = mHelper.getRingtoneSummaryQc(RingToneSelectSlotActivity.this, mProfileType1);
        String ringSummary2 = mHelper.getRingtoneSummaryQc(RingToneSelectSlotActivity.this, mProfileType2);
        Log.d(TAG, "ringSummary1 = " + ringSummary1 + ", ringSummary2 = " + ringSummary2);
        List<SlotItem> data = new ArrayList<SlotItem>();
        // Row order matters: position 0 must be slot one and position 1 slot two, because
        // onItemClick maps those positions to mProfileType1 and mProfileType2.
        SlotItem slot1 = new SlotItem(0, getString(R.string.slot_one),
                ringSummary1 == null ? getString(R.string.bell_silence) : ringSummary1);
        SlotItem slot2 = new SlotItem(1, getString(R.string.slot_two),
                ringSummary2 == null ? getString(R.string.bell_silence) : ringSummary2);
        data.add(slot1);
        data.add(slot2);
        mAdapter = new RingToneSelectSlotAdapter(this, data);
        mSlotListView.setAdapter(mAdapter);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        LogUtil.d(TAG, "onItemClick, position: ", String.valueOf(position), ", id: ", String.valueOf(id));
        // Only two rows are added, so positions 0 and 1 cover every click; in both cases the
        // screen finishes after the toast whether or not setting the ringtone succeeded.
        switch (position) {
            case 0:
                ToastUtil.showToast(RingToneSelectSlotActivity.this,
                        getString(mHelper.setRingTone(RingToneSelectSlotActivity.this, mProfileType1, mUri)
                        ? R.string.bell_set_success
                        : R.string.bell_set_fail));
                finish();
                break;
            case 1:
                ToastUtil.showToast(RingToneSelectSlotActivity.this,
                        getString(mHelper.setRingTone(RingToneSelectSlotActivity.this, mProfileType2, mUri)
                        ? R.string.bell_set_success
                        : R.string.bell_set_fail));
                finish();
                break;
        }
    }
}
