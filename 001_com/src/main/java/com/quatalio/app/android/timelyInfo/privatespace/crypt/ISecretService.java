/*
 * Operations a private-space service offers over FileInfo lists and file categories: encrypting,
 * decrypting, deleting, viewing, cancelling and querying. Every method returns void.
 * SecretCallback in this package declares completion callbacks with matching names, such as
 * onCryptEnd and onCategoryDataQueryComplete.
 */
package com.quatalio.app.android.timelyInfo.privatespace.crypt;

import com.quatalio.app.android.timelyInfo.filemanager.FileCategoryHelper.FileCategory;
import com.quatalio.app.android.timelyInfo.filemanager.FileInfo;
import com.quatalio.app.android.timelyInfo.utils.GalleryParams;

import java.util.List;

public interface ISecretService {
    /* 解密给定列表内的文件 */
    void decryptFiles(List<FileInfo> fileItemList, String path);

    /* 删除给定列表内的文件 */
    void deleteEncryptedFiles(List<FileInfo> fileItemList);

    /* 加密给定列表内的文件 */
    void encryptFiles(List<FileInfo> fileItemList, String path);

    /* 释放资源 */
    void release();

    /* 查看列表内的单个文件 */
    void viewFile(FileInfo item);

    /* 清空加密空间内的缓存目录 */
    void clearSecretTmpDir();

    /* 取消解密 */
    void cancelDecryptFiles();

    /* 取消加密 */
    void cancelEncryptFiles();

    /* 查看列表内的单个文件 */
    void viewFile(FileInfo item, GalleryParams param);

    /* 按照category查询数据 */
    void getDataByCategory(FileCategory category);

    void getDataByFilePath(String filePath);

    void getInfoByCategory(FileCategory category);
}
