/*
 * Immutable event carrying one flag that reports whether action mode is now on or off.
 */
package com.obtatec.filemanager.domain;

/**
 * ActionMode 切换事件
 * 
 *
 */
public class ActionModeEvent {

	private boolean isInActionMode;

	public ActionModeEvent(boolean isInActionMode) {
		this.isInActionMode = isInActionMode;
	}
	
	public boolean isInActionMode(){
		return this.isInActionMode;
	}
}
