/*
 * Outcome codes passed to onPasteEnd for copy, cut, paste and delete operations.
 */
package com.vivo.wingman.lwsv.model;

public enum Result {
	COPY_FAIL, COPY_SUCCESS, CUT_SUCCESS, CUT_FAIL, INSUFFICIENT_MEMORY, PASTE_SAME_FOLDER, OPERATION_SUCCESS, DELETE_FAIL, DELETE_DENY, PASTE_FAIL
}
