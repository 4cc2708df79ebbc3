/*
 * Makes each link followed in a page load in the same WebView. shouldOverrideUrlLoading loads the
 * URL itself and returns true, so WebView does nothing more with it.
 */
package com.galsalix.cos.id;

import android.webkit.WebView;
import android.webkit.WebViewClient;

public class CosWebViewClient extends WebViewClient {
	/* keeps the links followed in the page inside the WebBrowser it serves */

	public CosWebViewClient(WebBrowser browser) {
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		view.loadUrl(url);
		return true;
	}
}
