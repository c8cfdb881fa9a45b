/*
 * Declares the operations that the file module's screens call on the service. These cover menu
 * actions such as copy, cut, encrypt, search, detail, favorite and share, as well as delete,
 * rename, viewing, category loading, sorting, and setting ringtones or a picture. It inherits
 * ISecretService, so an implementation must also supply that interface's methods. Every method
 * except renameFile returns void, so callers get the outcome of those operations some way other
 * than a return value.
 */
package lwsv.app.f.model;

import java.io.File;
import java.util.List;

import lwsv.app.f.domain.CategoryItem;
import lwsv.app.f.filemanager.FileCategoryHelper;
import lwsv.app.f.filemanager.FileInfo;
import lwsv.app.f.filemanager.FileSortHelper;
import lwsv.app.f.privatespace.crypt.ISecretService;
import lwsv.app.f.utils.GalleryParams;

public interface IFileOperationService extends ISecretService {

    /**
     * MENU
     */
    // sort menu
    public void sortVideoCategory();

    // edit, copy menu
    public void copyFiles(List<File> files, String destDir);

    public void cancelPasteFiles();

    // cut menu
    public void cutFiles(List<File> files, String dir);

    // encrypt menu
    public void encryptFiles(List<FileInfo> fileInfos);

    // search menu
    public void search();

    // file detail menu
    public void showFileDetail(List<FileInfo> infoList);

    // favorite menu
    public void favoriteFiles(List<FileInfo> infoList);

    // share menu
    public void shareFiles(List<FileInfo> infoList);

    /**
     * OPERATION
     */
    // delete operation
    public void cancelDeleteFiles();

    public void deleteFiles(List<FileInfo> infoList);

    // rename operation
    public boolean renameFile(FileInfo info, String newName);

    public void sortInCategoryDetail(String path, FileCategoryHelper.FileCategory fc);

    public void viewFile(String path);

    @Override
    public void viewFile(FileInfo info, GalleryParams params);

    public void getDataOfVideoCategory(FileSortHelper.SortMethod sortmethod);

    public void addCategory(List<FileInfo> infoList);

    public void deleteCategory(List<CategoryItem> categoryItems);

    public void getDataOfPictureCategory();

    public void getDataByCategory(FileCategoryHelper.FileCategory fc, FileSortHelper.SortMethod sortmethod);

    public void getDataByCategoryItem(String path, FileCategoryHelper.FileCategory fc, FileSortHelper.SortMethod sortmethod);

    public void sortByCategory(FileCategoryHelper.FileCategory fc);

    public void setMessageRingTone(List<FileInfo> infoList);

    public void setIncomingCallRingTone(List<FileInfo> infoList);

    public void setPictureAs(List<FileInfo> infoList);

}
