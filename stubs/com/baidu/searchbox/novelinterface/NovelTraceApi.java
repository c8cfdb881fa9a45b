package com.baidu.searchbox.novelinterface;

/**
 * Stand-in for the novel SDK's trace registry: the one delegate that the SDK's reader tells about
 * opened and closed books.
 */
public class NovelTraceApi {
    private static volatile NovelTraceDelegate delegate;

    public static void setTraceDelegate(NovelTraceDelegate traceDelegate) {
        delegate = traceDelegate;
    }

    public static NovelTraceDelegate getTraceDelegate() {
        return delegate;
    }
}
