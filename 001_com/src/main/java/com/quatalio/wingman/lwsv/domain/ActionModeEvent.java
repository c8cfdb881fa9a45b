/*
 * Carries one flag, set only in the constructor, saying whether action mode is active.
 */
package com.quatalio.wingman.lwsv.domain;

public class ActionModeEvent {
	

	private boolean isInActionMode;


	public ActionModeEvent(boolean isInActionMode) {
		this.isInActionMode = isInActionMode;
	}
	
	public boolean isInActionMode(){
		return isInActionMode;
	}
}
