/*
 * Handles taps on private-space list or grid items. A folder tap loads that path through
 * ISecretService and tells the fragment to enter it. A file tap asks the service to view the file,
 * with gallery parameters chosen by the fragment type. init must be called first, since mList, the
 * service and the fragment are all null until then.
 */
package com.quatalio.app.android.timelyInfo.privatespace;

import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import com.quatalio.app.android.timelyInfo.filemanager.FileInfo;
import com.quatalio.app.android.timelyInfo.privatespace.crypt.ISecretService;
import com.quatalio.app.android.timelyInfo.utils.GalleryParams;

import java.util.ArrayList;
import java.util.List;

public class PrivateOnItemClickListener implements AdapterView.OnItemClickListener {
    private static final String TAG = "FileManager_PrivateOnItemClickListener";

    private ISecretService mSecretService;
    private List mList;
    private PrivateFragment mFragment;

    public void init(ISecretService secretService, List list, PrivateFragment fragment) {
        mSecretService = secretService;
        mList = list;
        mFragment = fragment;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Log.d(TAG, "onItemClick.position: " + position + " view.id: " + view.getId() + " parent.id:"
                + parent.getId());
        // The position indexes the list passed to init, which must be the same list the clicked
        // adapter shows.
        FileInfo fileInfo = (FileInfo)mList.get(position);
        if (fileInfo.isDir) {
            mSecretService.getDataByFilePath(fileInfo.filePath);
            mFragment.goToChildDir(fileInfo.filePath);
        } else {
            PrivateFragment fragment = mFragment;
            if (fragment instanceof PrivateCategoryFragment) {
                GalleryParams galleryParams = new GalleryParams(1,
                        null, 1, 3);
                mSecretService.viewFile(fileInfo, galleryParams);
            }else{
                // Takes the file's parent directory, so "/a/b/c.jpg" gives "/a/b". The path is
                // expected to contain a slash.
                String directory = fileInfo.filePath.substring(0,fileInfo.filePath.lastIndexOf("/"));
                ArrayList<String> directories = new ArrayList<String>();
                directories.add(directory);
                GalleryParams galleryParams = new GalleryParams(0,
                        directories, 0, 3);
                mSecretService.viewFile(fileInfo, galleryParams);
            }
        }
    }

}
