/*
 * Handles taps in the private file lists. A folder tap asks the secret service for that folder's
 * data and sends the fragment into it. A file tap opens the file through the service, with
 * GalleryParams that depend on the fragment: the category fragment passes no folder list, while
 * other fragments pass the file's parent folder.
 */
package lwsv.app.f.privatespace;

import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import java.util.ArrayList;
import java.util.List;

import lwsv.app.f.filemanager.FileInfo;
import lwsv.app.f.privatespace.crypt.ISecretService;
import lwsv.app.f.utils.GalleryParams;

public class PrivateOnItemClickListener implements AdapterView.OnItemClickListener {
    private static final String TAG = "FileManager_PrivateOnItemClickListener";
    private ISecretService mSecretService;
    private List mList;
    private PrivateFragment mFragment;

    public PrivateOnItemClickListener() {
    }

    /**
     * Must be called before the first tap, because onItemClick reads all three fields; the list
     * should be the same one the adapter shows so positions match.
     */
    public void init(ISecretService service, List list, PrivateFragment fragment) {
        mSecretService = service;
        mList = list;
        mFragment = fragment;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Log.d(TAG, "onItemClick.position: " + position + " view.id: " + view.getId() + " parent.id:" + parent.getId());
        FileInfo lFile = (FileInfo) mList.get(position);
        if (lFile.isDir) {
            mSecretService.getDataByFilePath(lFile.filePath);
            mFragment.goToChildDir(lFile.filePath);
        } else if (mFragment instanceof PrivateCategoryFragment) {
            mSecretService.viewFile(lFile, new GalleryParams(1, null, 1, 3));
        } else {
            // The path has to contain a '/'. For example, /a/b/c.jpg yields the parent /a/b, which
            // is passed as the only folder in the list.
            String filePath = lFile.filePath;
            ArrayList<String> list = new ArrayList<String>();
            list.add(filePath.substring(0, filePath.lastIndexOf("/")));
            mSecretService.viewFile(lFile, new GalleryParams(0, list, 0, 3));
        }
    }

}
