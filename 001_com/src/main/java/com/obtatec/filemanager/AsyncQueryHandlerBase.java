/*
 * Base for asynchronous ContentResolver handlers; it adds a single abstract operation that deletes
 * a given list of files.
 */
package com.obtatec.filemanager;

import android.content.AsyncQueryHandler;
import android.content.ContentResolver;

import java.util.List;

public abstract class AsyncQueryHandlerBase extends AsyncQueryHandler {

    public AsyncQueryHandlerBase(ContentResolver cr) {
        super(cr);
    }

    public abstract void delete(List<FileInfo> deleteFiles);

}
