/*
 * Binds crystal balls to an info-zone holder through the shared CrystalsBallHelper, and passes
 * database refreshes on to an optional recall listener. Binding registers the holder with
 * CrystalBallRecallManager under its holder type.
 */
package com.pritevik.navi.keyguard.view;

import android.content.Context;

import com.pritevik.navi.keyguard.gnpush.CrystalBallRecallManager;
import com.pritevik.storylocker.crystalsball.CrystalBallHolder;
import com.pritevik.storylocker.crystalsball.CrystalBallRecallListener;
import com.pritevik.storylocker.crystalsball.CrystalBallStateListener;
import com.pritevik.storylocker.crystalsball.CrystalsBallHelper;

public class KeyguardInfoZoneCrystalBallHolder extends CrystalBallHolder {
	private Context context;
	private CrystalsBallHelper ballHelper;
	private CrystalBallRecallListener recallListener;

	public KeyguardInfoZoneCrystalBallHolder(Context ctx) {
		context = ctx;
		ballHelper = CrystalsBallHelper.getInstance(context);
	}

	public void setRecallListener(CrystalBallRecallListener listener) {
		recallListener = listener;
	}

	public void rebindBall() {
		// Binds first and then updates link states, the same order used in
		// onCrystalBallDBRefreshed.
		ballHelper.bindCrystalBallToHolder(KeyguardInfoZoneCrystalBallHolder.this);
		ballHelper.updateCrystalsLinkState(context);
	}

	public void showCurrentBall() {
		ballHelper.showCrystalBallByCurrentTime(KeyguardInfoZoneCrystalBallHolder.this);
	}

	@Override
	public String getHolderType() {
		// This key is used to register with the recall manager in onCrystalBallBind.
		return "info_zone";
	}

	public void onCrystalBallBind() {
		CrystalBallRecallManager.getInstance().addRecallListener(getHolderType(),
				KeyguardInfoZoneCrystalBallHolder.this);
	}

	@Override
	public void onCrystalBallDBRefreshed() {
		ballHelper.bindCrystalBallToHolder(KeyguardInfoZoneCrystalBallHolder.this);
		// Uses the application context here, where rebindBall passes the stored context.
		ballHelper.updateCrystalsLinkState(context.getApplicationContext());
		// The listener is optional; without one, a refresh only rebinds.
		if (recallListener != null) {
			recallListener.onCrystalBallDBRefreshed();
		}
	}

	public void addStateListener(CrystalBallStateListener stateListener) {
		ballHelper.addDataChangeListenter(stateListener);
	}

	public void bindOtherCrystals() {
		ballHelper.startBindOtherCrystalWork();
	}

}
