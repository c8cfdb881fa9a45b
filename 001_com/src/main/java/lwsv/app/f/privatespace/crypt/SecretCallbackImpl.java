/*
 * Implements every SecretCallback method with an empty body, so a listener can subclass it and
 * override only the events it needs, such as the data-load or delete notifications sent by
 * DataLoadAsyncTask and DeleteAsyncTask.
 */
package lwsv.app.f.privatespace.crypt;

import java.util.List;

import lwsv.app.f.filemanager.FileInfo;

public class SecretCallbackImpl implements SecretCallback {

    @Override
    public void onCryptBegin(boolean isEncrypt) {
    }

    @Override
    public void onCrypting(ResultInfo result) {
    }

    /**
     * Does nothing by default, so the source list, destination list and success and failure counts
     * are dropped unless a subclass overrides this.
     */
    @Override
    public void onCryptEnd(boolean isEncrypt, List<String> sourceList, List<String> dstList, int succeeded, int failed) {
    }

    @Override
    public void onCryptCancelled(boolean isEncrypt, List<String> sourcePathList, int cancelType) {
    }

    @Override
    public void onCryptException(boolean isEncrypt, Exception e, int exceptionType) {
    }

    @Override
    public void onDeleteFileBegin() {
    }

    @Override
    public void onDeletingFile(ResultInfo result) {
    }

    @Override
    public void onDeleteFileEnd(List<FileInfo> deletedList) {
    }

    @Override
    public void onDeleteFileCanceled(List<FileInfo> deletedList) {
    }

    @Override
    public void onCategoryInfoQueryComplete(CategoryInfo categoryInfo) {
    }

    @Override
    public void onCategoryDataQueryComplete(List<FileInfo> fileInfoList) {
    }

    @Override
    public void onDataLoadBegin() {
    }

    @Override
    public void onDataLoading() {
    }

    /**
     * This callback delivers the final directory listing, so a subclass that shows loaded data
     * must override it.
     */
    @Override
    public void onDataLoadEnd(List<FileInfo> fileInfoList) {
    }

    @Override
    public void onDataLoadCancelled() {
    }

    @Override
    public void onOpenFileBegin() {
    }

    @Override
    public void onOpenFileEnd() {
    }
}
