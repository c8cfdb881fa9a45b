/*
 * Declares the private-space operations: encrypting, decrypting and deleting file lists, querying
 * data and info by category or path, viewing files, cancelling an encrypt or decrypt, clearing the
 * temporary directory and releasing resources.
 */
package lwsv.app.f.privatespace.crypt;

import java.util.List;

import lwsv.app.f.filemanager.FileCategoryHelper;
import lwsv.app.f.filemanager.FileInfo;
import lwsv.app.f.utils.GalleryParams;

public interface ISecretService {

    /**
     * clear secret temp dir.
     */
    void clearSecretTmpDir();

    void decryptFiles(List<FileInfo> fileInfolist, String dstPath);

    void deleteEncryptedFiles(List<FileInfo> fileInfolist);

    void encryptFiles(List<FileInfo> fileInfolist, String dstPath);

    /**
     * Returns nothing, so any result must reach the caller by some path other than the return
     * value.
     */
    void getDataByCategory(FileCategoryHelper.FileCategory category);

    void getDataByFilePath(String filePath);

    void getInfoByCategory(FileCategoryHelper.FileCategory category);

    void viewFile(FileInfo fileInfo);

    void viewFile(FileInfo fileInfo, GalleryParams galleryParams);

    /**
     * Cancel current decrypt action.
     */
    void cancelDecryptFiles();

    /**
     * Cancel current encrypt action.
     */
    void cancelEncryptFiles();

    void release();
}
