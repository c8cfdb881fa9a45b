/*
 * Abstract AsyncQueryHandler base that requires subclasses to implement a delete over a list of
 * FileInfo entries.
 */
package com.vivo.wingman.lwsv.filemanager;

import android.content.AsyncQueryHandler;
import android.content.ContentResolver;

import java.util.List;

public abstract class AsyncQueryHandlerBase extends AsyncQueryHandler {

    public abstract void delete(List<FileInfo> list);

    public AsyncQueryHandlerBase(ContentResolver cr) {
        super(cr);
    }
}
