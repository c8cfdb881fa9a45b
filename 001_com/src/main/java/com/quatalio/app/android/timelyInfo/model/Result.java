/*
 * Outcome codes for copy, cut, paste and delete, reported to onPasteEnd.
 */
package com.quatalio.app.android.timelyInfo.model;

public enum Result {
	COPY_FAIL,
	COPY_SUCCESS,
	CUT_SUCCESS,
	CUT_FAIL,
	INSUFFICIENT_MEMORY,
	PASTE_SAME_FOLDER,
	OPERATION_SUCCESS,
	DELETE_FAIL,
	DELETE_DENY, PASTE_FAIL,
	;
}
