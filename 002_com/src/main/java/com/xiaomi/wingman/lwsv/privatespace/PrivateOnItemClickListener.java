/*
 * Handles a tap on a private-space list or grid entry: a folder tap asks the secret service for
 * that folder's data and moves the fragment into it, while a file tap opens the file through the
 * secret service with gallery parameters chosen by the fragment's type. init must be called before
 * the first click, as every field starts null.
 */
package com.xiaomi.wingman.lwsv.privatespace;

import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import com.oppo.wingman.lwsv.ad.utils.GalleryParams;
import com.vivo.wingman.lwsv.filemanager.FileInfo;
import com.xiaomi.wingman.lwsv.privatespace.crypt.ISecretService;

import java.util.ArrayList;
import java.util.List;

public class PrivateOnItemClickListener implements AdapterView.OnItemClickListener {

    private static final String TAG = "FileManager_PrivateOnItemClickListener";
    private List mList;
    private ISecretService mSecretService;
    private PrivateFragment mFragment;

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Log.d(TAG, "onItemClick.position: " + position + " view.id: " + view.getId()
                + " parent.id:" + parent.getId());

        // mList is a raw List, so each element must be a FileInfo or this cast fails.
        FileInfo fileInfo = (FileInfo)mList.get(position);

        if (fileInfo.isDir) {
            // switch to new level dir
            mSecretService.getDataByFilePath(fileInfo.filePath);
            mFragment.goToChildDir(fileInfo.filePath);
        } else {
            if (mFragment instanceof PrivateCategoryFragment) {
                // Category item clicked
                mSecretService.viewFile(fileInfo, new GalleryParams(1, null, 1, 3));
            } else {
                // Directory list item clicked
                String path = fileInfo.filePath;
                ArrayList<String> allData = new ArrayList<>();
                // Parent folder of the file, e.g. "/a/b/c.jpg" gives "/a/b"; a path with no slash
                // makes lastIndexOf return -1 and substring throw.
                String filePath = path.substring(0, path.lastIndexOf("/"));
                allData.add(filePath);
                mSecretService.viewFile(fileInfo, new GalleryParams(0, allData, 0, 3));
            }

        }
    }

    public void init(ISecretService secretService, List list, PrivateFragment fragment) {
        mSecretService = secretService;
        mList = list;
        mFragment = fragment;
    }

}
