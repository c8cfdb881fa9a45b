/*
 * Handles taps on private file entries. init must run before the first tap, because onItemClick
 * reads the list, the service and the fragment that init stores. Tapping a directory asks the
 * service for the data at that path and tells the fragment to move into it. Tapping a file opens
 * it through the service with gallery parameters: image-only across all media on the category
 * page, or all types limited to the file's own folder elsewhere.
 */
package com.obtatec.filemanager.privatespace;

import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import com.obtatec.filemanager.FileInfo;
import com.obtatec.filemanager.privatespace.crypt.ISecretService;
import com.obtatec.filemanager.utils.GalleryParams;

import java.util.ArrayList;
import java.util.List;

public class PrivateOnItemClickListener implements AdapterView.OnItemClickListener {

    private static final String TAG = "FileManager_PrivateOnItemClickListener";

    /**
     * Raw list whose elements are cast to FileInfo when tapped, so it must contain only FileInfo
     * objects.
     */
    private List mList;

    private ISecretService mSecretService;
    
    private PrivateFragment mFragment;

    public void init(ISecretService secretService, List list, PrivateFragment fragment) {
        mSecretService = secretService;
        mList = list;
        mFragment = fragment;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Log.d(TAG, "onItemClick.position: " + position + " view.id: " + view.getId() 
                + " parent.id:" + parent.getId());
        FileInfo cur = (FileInfo) mList.get(position);
        if (cur.isDir) {
            // Data for the path is requested before the fragment navigates to it.
            mSecretService.getDataByFilePath(cur.filePath);
            mFragment.goToChildDir(cur.filePath);

        } else {
            // The category page opens the file among all images with no folder list. Other pages
            // pass the file's parent folder, so browsing stays within that folder.
            if (mFragment instanceof PrivateCategoryFragment) {
                mSecretService.viewFile(cur, new GalleryParams(GalleryParams.GALLERY_TYPE_IMAGE, null, GalleryParams.GALLERY_ALL_MEDIAS_ALL, GalleryParams.GALLERY_SORT_DATE));
            } else {
                String filePath = cur.filePath;
                ArrayList<String> dirList = new ArrayList<String>();
                // Takes the text before the last '/'. For example, "/a/b/c.jpg" gives "/a/b". A
                // path with no '/' makes lastIndexOf return -1, and substring then throws.
                String dirPath = filePath.substring(0, filePath.lastIndexOf("/"));
                dirList.add(dirPath);
                mSecretService.viewFile(cur, new GalleryParams(GalleryParams.GALLERY_TYPE_ALL, dirList, GalleryParams.GALLERY_ALL_MEDIAS_CURRENT_DIRECTORY, GalleryParams.GALLERY_SORT_DATE));
            }
        }
    }

}
