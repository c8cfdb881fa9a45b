/*
 * Ties a CrystalBallHolder to a Context and a holder-type string, and hands the real work to the
 * CrystalsBallHelper singleton for that context. showCrystalBall asks the helper to pick a crystal
 * ball by the current time for this holder. onCrystalBallBind registers the holder with
 * CrystalBallRecallManager under its holder type. When the database refresh callback arrives, the
 * holder rebinds itself through the helper, updates link state, and then passes the event on to an
 * optional recall listener.
 */
package com.pritevik.navi.keyguard.view;

import android.content.Context;

import com.pritevik.navi.keyguard.gnpush.CrystalBallRecallManager;
import com.pritevik.storylocker.crystalsball.CrystalBallHolder;
import com.pritevik.storylocker.crystalsball.CrystalBallRecallListener;
import com.pritevik.storylocker.crystalsball.CrystalBallStateListener;
import com.pritevik.storylocker.crystalsball.CrystalsBallHelper;

public class CrystalBallWallpaperHolder extends CrystalBallHolder {
    private Context context;
    private String holderType;
    private CrystalBallRecallListener recallListener;
    /**
     * Fetched once in the constructor and never reassigned, so every later method relies on it
     * being set.
     */
    private CrystalsBallHelper helper;

    public void setRecallListener(CrystalBallRecallListener listener) {
        this.recallListener = listener;
    }
    /**
     * True when the inherited holder currently has a primary crystal ball assigned.
     */
    public boolean hasPrimaryCrystalBall () {
        return getCurrentPrimaryCrystalBall() != null;
    }

    public CrystalBallWallpaperHolder(Context value, String holderType) {
        context = value;
        this.holderType = holderType;
        helper = CrystalsBallHelper.getInstance(context);
    }

    public void showCrystalBall () {
        helper.showCrystalBallByCurrentTime(this);
    }

    @Override
    public String getHolderType() {
        return holderType;
    }

    /**
     * Registers under getHolderType(), so holders built with the same type string share a
     * registration key.
     */
    public void onCrystalBallBind() {
        CrystalBallRecallManager.getInstance().addRecallListener(getHolderType(), this);
    }

    /**
     * Rebinding and the link update run before the recall listener is told, so the listener sees
     * the refreshed binding. With no listener set, the refresh still happens.
     */
    @Override
    public void onCrystalBallDBRefreshed() {
        helper.bindCrystalBallToHolder(this);
        helper.updateCrystalsLinkState(context);
        if (recallListener != null) {
            recallListener.onCrystalBallDBRefreshed();
        }
    }
    /**
     * The listener is added to the shared helper rather than stored in this holder.
     */
    public void addStateListener(CrystalBallStateListener listener) {
        helper.addDataChangeListenter(listener);
    }
    /**
     * Performs the same two steps as onCrystalBallDBRefreshed but does not notify the recall
     * listener.
     */
    public void bindAndRefresh() {
        helper.bindCrystalBallToHolder(this);
        helper.updateCrystalsLinkState(context);
    }
}
