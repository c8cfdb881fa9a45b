package lib.reader.book.data.model;

/**
 * Stand-in for the reading engine's download states (an outside renderer).
 */
public enum DownloadState {
    PREPARING,
    DOWNLOADING,
    FINISHED,
    FAILED
}
