package app.web;

import android.webkit.WebChromeClient;

/**
 * 实现WebChromeClient的此类作为webview的WebChromeClient的基类.
 *
 */
public abstract class BaseWebChromeClient extends WebChromeClient{

}
