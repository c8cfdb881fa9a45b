package lwsv.app.f.model;

/**
 * Paste operation enum class
 */
public enum Result {
    /**
     * Outcomes of paste and delete operations, reported through onPasteEnd.
     */
    COPY_FAIL, COPY_SUCCESS, CUT_SUCCESS, CUT_FAIL, INSUFFICIENT_MEMORY,
    /** Paste/cut file to itself, more specifically, file source path is same as the destination path. */
    PASTE_SAME_FOLDER,
    OPERATION_SUCCESS,
    /** Delete file operation failed. */
    DELETE_FAIL,
    /** Delete file operation has been denied. */
    DELETE_DENY,
    PASTE_FAIL
}
