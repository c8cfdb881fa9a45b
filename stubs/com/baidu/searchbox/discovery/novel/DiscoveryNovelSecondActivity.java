package com.baidu.searchbox.discovery.novel;

import android.app.Activity;

/**
 * Stand-in for the novel SDK's second-level page (search, categories) that it opens by URL. The
 * stand-in SDK has no such pages; the class only lets the app recognise one.
 */
public class DiscoveryNovelSecondActivity extends Activity {
}
