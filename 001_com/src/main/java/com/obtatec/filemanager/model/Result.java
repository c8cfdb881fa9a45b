/*
 * Outcome codes of copy, cut, paste and delete operations, passed to onPasteEnd.
 */
package com.obtatec.filemanager.model;

public enum Result {
    COPY_FAIL,
    COPY_SUCCESS,
    CUT_SUCCESS,
    CUT_FAIL,
    INSUFFICIENT_MEMORY,
    PASTE_SAME_FOLDER,

    OPERATION_SUCCESS,
    DELETE_FAIL,
    DELETE_DENY,
    PASTE_FAIL
}
