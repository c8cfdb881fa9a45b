/*
 * Base for content resolver async query handlers that must also implement deleting a list of
 * FileInfo entries.
 */
package com.quatalio.app.android.timelyInfo.filemanager;

import android.content.AsyncQueryHandler;
import android.content.ContentResolver;

import java.util.List;

public abstract class AsyncQueryHandlerBase extends AsyncQueryHandler {
    public AsyncQueryHandlerBase(ContentResolver cr) {
        super(cr);
    }

    public abstract void delete(List<FileInfo> files);
}
