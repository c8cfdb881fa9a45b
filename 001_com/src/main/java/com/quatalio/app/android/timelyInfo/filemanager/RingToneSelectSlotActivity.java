/*
 * Lets the user pick one of two slots to receive a ringtone whose URI arrives in the launching
 * intent. onCreate maps the intent's "type" extra to a pair of profile codes and a title, reads
 * each slot's current ringtone summary through the helper, and shows two rows through
 * RingToneSelectSlotAdapter. onItemClick then writes the URI under the profile code of the tapped
 * row, shows a success or failure toast and closes the screen. The two profile fields set in
 * onCreate are the only state carried from setup to the click.
 */
package com.quatalio.app.android.timelyInfo.filemanager;

import amigoui.app.AmigoActivity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import com.quatalio.app.android.timelyInfo.R;
import com.quatalio.app.android.timelyInfo.domain.SlotItem;
import com.quatalio.app.android.timelyInfo.model.DefaultRingToneSetHelper;
import com.quatalio.app.android.timelyInfo.model.IRingToneSetHelper;
import com.quatalio.app.android.timelyInfo.utils.LogUtil;
import com.quatalio.app.android.timelyInfo.utils.ToastUtil;
import com.quatalio.app.android.timelyInfo.view.BaseListView;

import java.util.ArrayList;
import java.util.List;

public class RingToneSelectSlotActivity extends AmigoActivity implements AdapterView.OnItemClickListener {
    private static final String     TAG             = "FileManager_RingToneSelectSlotActivity";

    private BaseListView            mSlotListView;
    private RingToneSelectSlotAdapter mAdapter;

    /**
     * Codes for row 0 and row 1; both stay 0 when the type extra matches neither case of the
     * switch.
     */
    private int                     mProfileType1;
    private int                     mProfileType2;
    private Uri                     mUri;

    private IRingToneSetHelper mHelper;

    /**
     * Stays empty, giving a blank action bar title, when the type is neither 100 nor 101.
     */
    private String titleText = "";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        // A missing extra gives -1, which no case matches, so the profile codes and title keep
        // their defaults.
        int type = intent.getIntExtra("type", -1);
        mUri = (Uri)intent.getParcelableExtra("uri");
        Log.d(TAG, "mType: " + type + ", mUri: " + (mUri == null ? "null" : mUri.toString()));
        // Type 101 gives slot codes 32 and 64; type 100 gives 1 and 16.
        switch (type){
            // message ringtone
            case 101:{
                mProfileType1 = 32;
                mProfileType2 = 64;
                titleText = getString(R.string.dialog_radiobtn_mms);
                break;
            }
            // phone call ringtone
            case 100:{
                mProfileType1 = 1;
                mProfileType2 = 16;
                titleText = getString(R.string.dialog_radiobtn_phone_call);
                break;
            }
        }

        getAmigoActionBar().setDisplayHomeAsUpEnabled(true);
        getAmigoActionBar().setTitle(titleText);

        setContentView(R.layout.selectslot_activity);

        mSlotListView = (BaseListView)findViewById(R.id.slot_list);
        mSlotListView.setDividerPaddingStart((int)getResources().getDimension(R.dimen.listview_diretory_margin_left));
        mSlotListView.setOnItemClickListener(this);

        mHelper = new DefaultRingToneSetHelper();
        List<SlotItem> data = new ArrayList<SlotItem>();
        // Each slot is queried with its own profile code; a null summary is shown as the silence
        // text below.
        String ringSummary1 = mHelper.getRingtoneSummaryQc(this, mProfileType1);
        String ringSummary2 = mHelper.getRingtoneSummaryQc(this, mProfileType2);
        Log.d(TAG, "ringSummary1 = " + ringSummary1 + ", ringSummary2 = " + ringSummary2);
        // The ids 0 and 1 match the list positions that onItemClick switches on.
        SlotItem item1 = new SlotItem(0, getString(R.string.slot_one), (ringSummary1 == null ? getString(R.string.bell_silence) : ringSummary1));
        SlotItem item2 = new SlotItem(1, getString(R.string.slot_two), (ringSummary2 == null ? getString(R.string.bell_silence) : ringSummary2));
        data.add(item1);
        data.add(item2);

        mAdapter = new RingToneSelectSlotAdapter(RingToneSelectSlotActivity.this, data);
        mSlotListView.setAdapter(mAdapter);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        LogUtil.d(TAG, "onItemClick, position: " , String.valueOf(i), ", id: "
                , String.valueOf(l));
        // Position 0 writes under mProfileType1 and position 1 under mProfileType2; any other
        // position does nothing and leaves the screen open.
        switch (i) {
            case 0:{
                boolean ret = mHelper.setRingTone(this, mProfileType1, mUri);
                ToastUtil.showToast(RingToneSelectSlotActivity.this, getString(ret ? R.string.bell_set_success: R.string.bell_set_fail));
                // The screen closes whether the write succeeded or failed; only the toast text
                // differs.
                finish();
                break;
            }
            case 1:{
                boolean ret = mHelper.setRingTone(this, mProfileType2, mUri);
                ToastUtil.showToast(RingToneSelectSlotActivity.this, getString(ret ? R.string.bell_set_success: R.string.bell_set_fail));
                finish();
                break;
            }
        }
    }
}
