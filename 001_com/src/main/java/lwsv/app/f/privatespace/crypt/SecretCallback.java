package lwsv.app.f.privatespace.crypt;

import java.util.List;

import lwsv.app.f.filemanager.FileInfo;

/**
 * Listener for every private-space operation. SecretCallbackImpl supplies empty bodies, so callers
 * override only the events they need.
 */
public interface SecretCallback {

    /**
    * Crypt file begin.
    * @param isEncrypt True if it is encrypt file, false otherwise.
    */
     void onCryptBegin(boolean isEncrypt);

     /**
     * Crypting file.
     */
     void onCrypting(ResultInfo result);

     /**
     * Crypt file end.
     */
     void onCryptEnd(boolean isEncrypt, List<String> sourceList, List<String> dstList, int succeeded, int failed);

     /**
     * Crypt file end with cancelled.
     */
     void onCryptCancelled(boolean isEncrypt, List<String> sourcePathList, int cancelType);

     /**
     * Crypt file end with exception.
     */
     void onCryptException(boolean isEncrypt, java.lang.Exception e, int exceptionType);

     /**
     * Delete file begin.
     */
     void onDeleteFileBegin();

     /**
     * Deleting file.
     */
     void onDeletingFile(ResultInfo result);

     /**
     * Delete file end.
     */
     void onDeleteFileEnd(List<FileInfo> deletedList);

     /**
     * Delete file end with cancelled.
     */
     void onDeleteFileCanceled(List<FileInfo> deletedList);

     /**
     * Category info query complete.
     */
     void onCategoryInfoQueryComplete(CategoryInfo categoryInfo);

     /**
     * Category data query complete.
     */
     void onCategoryDataQueryComplete(List<FileInfo> fileInfoList);

     /**
      * DataLoadAsyncTask calls onDataLoading from its worker thread. onDataLoadEnd always receives
      * a non-null list, empty when loading failed.
      */
     void onDataLoadBegin();
     void onDataLoading();
     void onDataLoadEnd(List<FileInfo> fileInfoList);
     void onDataLoadCancelled();

     /**
     * Open encrypt file begin.
     */
     void onOpenFileBegin();

     /**
     * Open encrypt file end.
     */
     void onOpenFileEnd();
}
