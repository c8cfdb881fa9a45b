/*
 * Handles taps on items in a private-space list or grid. Tapping a directory asks the secret
 * service for that path's data and tells the fragment to open it; tapping a file asks the service
 * to view it, with GalleryParams that depend on the kind of fragment. init must run before the
 * first tap, since every field starts as null.
 */
package com.quatalio.wingman.lwsv.privatespace;

import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import com.quatalio.wingman.lwsv.filemanager.FileInfo;
import com.quatalio.wingman.lwsv.privatespace.crypt.ISecretService;
import com.quatalio.wingman.lwsv.utils.GalleryParams;

import java.util.ArrayList;
import java.util.List;

public class PrivateOnItemClickListener implements AdapterView.OnItemClickListener {

    private static final String TAG = "FileManager_PrivateOnItemClickListener";

    private List mList;
	private ISecretService mSecretService;
	private PrivateFragment mFragment;

	public void init(ISecretService secretService, List list, PrivateFragment fragment) {
		mSecretService = secretService;
		mList = list;
		mFragment = fragment;
	}

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        Log.d(TAG, "onItemClick.position: " + position + " view.id: " + view.getId() + " parent.id:" + parent.getId());
        // The position is used directly as an index into the list given to init, so that has to be
        // the same list the adapter shows.
        FileInfo info = (FileInfo) mList.get(position);
        if (info.isDir) {
			mSecretService.getDataByFilePath(info.filePath);
			mFragment.goToChildDir(info.filePath);
		} else {
			// Category pages and other pages pass different GalleryParams, and only other pages
			// also pass the file's parent folder.
			if(mFragment instanceof PrivateCategoryFragment){
				mSecretService.viewFile(info,new GalleryParams(1, null,
						1, 
						3));
			}else {
				String absolutePath = info.filePath;
				// The folder is the text before the last slash, so /a/b/c.jpg gives /a/b.
				String folder = absolutePath.substring(0, absolutePath.lastIndexOf("/"));
				ArrayList<String> folderList = new ArrayList<String>();
				folderList.add(folder);
				mSecretService.viewFile(info,new GalleryParams(0, folderList,
						0,
						3));
			}
		}
    }
}
