/*
 * Handles taps on private-space list or grid items. init must run first to supply the secret
 * service, the item list and the owning fragment. Tapping a folder loads its data through the
 * service and moves the fragment into it. Tapping a file opens it through the service, with
 * gallery parameters that depend on whether the fragment is the category view or the directory
 * view.
 */
package com.quatalio.app.android.LookWorldSmallVideo.privatespace;

import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import com.quatalio.app.android.LookWorldSmallVideo.filemanager.FileInfo;
import com.quatalio.app.android.LookWorldSmallVideo.privatespace.crypt.ISecretService;
import com.quatalio.app.android.LookWorldSmallVideo.utils.GalleryParams;

import java.util.ArrayList;
import java.util.List;

public class PrivateOnItemClickListener implements AdapterView.OnItemClickListener{
    private ISecretService mSecretService;
    /**
     * Raw list whose items are cast to FileInfo on each tap, so it must hold only FileInfo
     * objects.
     */
    private List mList;
    private static final String TAG = "FileManager_PrivateOnItemClickListener";
    private PrivateFragment mFragment;
    public void init(ISecretService service, List list, PrivateFragment f){
        this.mSecretService = service;
        this.mList = list;
        this.mFragment = f;
    }
    
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
        Log.d(TAG, "onItemClick.position: " + position
                + " view.id: " + view.getId() + " parent.id:" + parent.getId());
        // Position indexes the same list the adapter shows, so both must refer to the same
        // contents.
        final FileInfo info = (FileInfo)mList.get(position);
        if(info.isDir){
            // Asks the service for the folder's data before the fragment navigates into that path.
            mSecretService.getDataByFilePath(info.filePath);
            mFragment.goToChildDir(info.filePath);
        } else {
            // Category view opens files with parameters that carry no folder list.
            if(mFragment instanceof PrivateCategoryFragment)  {
                mSecretService.viewFile(info, new GalleryParams(1, null, 1, 3));
            } else {
                String mPath = info.filePath;
                ArrayList<String> NameList = new ArrayList<String>();
                // The parent folder is the text before the last slash, so "/a/b/c.jpg" gives
                // "/a/b". A path without a slash makes lastIndexOf return -1, and substring then
                // throws.
                NameList.add(mPath.substring(0, mPath.lastIndexOf("/")));
                 
                // Directory view passes the single parent folder, presumably so the viewer can
                // browse within it.
                mSecretService.viewFile(info, new GalleryParams(0, NameList, 0, 3));
            }
        }
    }

}
