/*
 * Operations for protected files: loading them by path or category, encrypting and decrypting with
 * cancel, deleting, viewing a file, clearing the temporary folder and releasing resources.
 */
package com.xiaomi.wingman.lwsv.privatespace.crypt;

import com.oppo.wingman.lwsv.ad.utils.GalleryParams;
import com.vivo.wingman.lwsv.filemanager.FileCategoryHelper;
import com.vivo.wingman.lwsv.filemanager.FileInfo;

import java.util.List;

public interface ISecretService {

    void getDataByFilePath(String filePath);

    void getDataByCategory(FileCategoryHelper.FileCategory fc);

    void getInfoByCategory(FileCategoryHelper.FileCategory fc);

    void encryptFiles(List<FileInfo> sourceList, String targetDir);

    void cancelEncryptFiles();

    void decryptFiles(List<FileInfo> sourceList, String targetDir);

    void cancelDecryptFiles();

    void deleteEncryptedFiles(final List<FileInfo> sourceList);

    void viewFile(FileInfo fileInfo);

    void viewFile(FileInfo fileInfo,GalleryParams glp);

    void clearSecretTmpDir();

    void release();

}
