package com.batch.helper;

/**
 * Keeps a batch of texts, each under the index set last: the same store as {@link BatchHelperOne}.
 */
public class BatchHelperTwo extends BatchHelperOne {
}
