package lwsv.app.f.filemanager;

import android.app.Fragment;
import android.view.Menu;
import android.view.MenuItem;

import lwsv.app.f.utils.LogUtil;

/**
 * Base fragment whose Amigo options-menu hooks only log. Subclasses override the hooks they
 * handle.
 */
public class AmigoFragment extends Fragment {

	private static final String TAG = "FileManager_"
			+ AmigoFragment.class.getSimpleName();

	/**
	 * 判断是否捕获，这个函数是在menu键按下时被调用
	 * 
	 * @return boolean 按键捕获体，true 捕获到了执行体 false 继续向下传递
	 */
	public boolean onMenuKeyDown() {
		LogUtil.i(TAG, "onMenuKeyDown.");
		return false;
	}

	public void onPrepareAmigoOptionsMenu(Menu menu) {

		LogUtil.i(TAG, "onPrepareAmigoOptionsMenu.");

	}

	/**
	 * amigo menu create
	 * 
	 * @param menu
	 *            amigo menu
	 */
	public void onCreateAmigoOptionsMenu(Menu menu) {

		LogUtil.i(TAG, "onCreateAmigoOptionsMenu.");

	}

	/**
	 * amigo menu selected
	 * 
	 * @param item
	 *            item
	 */
	public void onAmigoOptionsItemSelected(MenuItem item) {
		LogUtil.i(TAG, "onAmigoOptionsItemSelected.");
	}

	/**
	 * Empty here, so fragments that do not override it do nothing when action mode ends.
	 */
	public void refreshUIAfterExitActionMode() {
	}
}
