/*
 * Operations the private space offers its callers: encrypting into and decrypting out of a path,
 * viewing, deleting and querying encrypted files by category or path, cancelling running crypt
 * work, and cleanup. Every method returns void, so any result must come back another way.
 */
package com.obtatec.filemanager.privatespace.crypt;

import com.obtatec.filemanager.FileCategoryHelper;
import com.obtatec.filemanager.FileInfo;
import com.obtatec.filemanager.utils.GalleryParams;

import java.util.List;

public interface ISecretService {
    
    public void encryptFiles(List<FileInfo> fileInfoList, String path);
    
    public void viewFile(FileInfo file);
    
    public void decryptFiles(List<FileInfo> fileInfoList, String path);

    public void deleteEncryptedFiles(List<FileInfo> fileInfoList);
   
    public void getInfoByCategory(FileCategoryHelper.FileCategory category);
    
    public void getDataByCategory(FileCategoryHelper.FileCategory category);

    public void getDataByFilePath(String filePath);
    
    public void cancelEncryptFiles();
    
    public void cancelDecryptFiles();

    public void release();

    public void viewFile(FileInfo mfile,GalleryParams params);

    public void clearSecretTmpDir();
                               
}
