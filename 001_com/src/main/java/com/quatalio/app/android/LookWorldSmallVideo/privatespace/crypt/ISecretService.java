/*
 * Contract for the private-space operations a caller can request. Callers can encrypt or decrypt a
 * list of files into a path and cancel either, open a file with or without gallery parameters,
 * delete encrypted files, clear the temporary directory, and query by category or file path. Every
 * method returns void, so no result comes back from the call itself.
 */
package com.quatalio.app.android.LookWorldSmallVideo.privatespace.crypt;

import com.quatalio.app.android.LookWorldSmallVideo.filemanager.FileCategoryHelper.FileCategory;
import com.quatalio.app.android.LookWorldSmallVideo.filemanager.FileInfo;
import com.quatalio.app.android.LookWorldSmallVideo.utils.GalleryParams;

import java.util.List;

public interface ISecretService {
    
    public void encryptFiles(List<FileInfo> fileList, String path);

    public void cancelEncryptFiles();

    public void decryptFiles(List<FileInfo> fileList, String path);
    
    public void cancelDecryptFiles();

    public void viewFile(FileInfo item);

    public void viewFile(FileInfo item, GalleryParams params);
    
    public void release();
    
    public void deleteEncryptedFiles(List<FileInfo> fileList);
    
    public void clearSecretTmpDir();
    
    public void getInfoByCategory(final FileCategory fc);
    
    public void getDataByCategory(final FileCategory fc);
    
    public void getDataByFilePath(final String filePath);
}
