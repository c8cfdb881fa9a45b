package lib.reader.book.data.model;

/**
 * Stand-in for the reading engine's kinds of book reading (an outside renderer). The order is
 * the engine's: OFFLINE is second.
 */
public enum ReadType {
    ONLINE,
    OFFLINE,
    ONLINE_PAY,
    ONLINE_FREE,
    PLAIN_OFFLINE
}
