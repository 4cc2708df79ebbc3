/*
 * A dialog in the full-screen, untitled theme whose only content is a WebView filling it. The page
 * starts loading as soon as the dialog is constructed, and setWebViewClient lets the caller decide
 * how links open.
 */
package com.galsalix.cos.id;

import android.app.Dialog;
import android.content.Context;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class WebBrowser extends Dialog {
	/* a full-screen dialog showing a web page */

	private WebView mWebView;

	public WebBrowser(Context context, String url) {
		super(context, android.R.style.Theme_NoTitleBar_Fullscreen);
		mWebView = new WebView(context);
		setContentView(mWebView, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		mWebView.loadUrl(url);
	}

	public void setWebViewClient(WebViewClient client) {
		mWebView.setWebViewClient(client);
	}
}
