package com.cymelia.courier.view;

import android.app.Activity;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Keeps the info pages (FAQ, terms, user guide) and the links in them inside the screen's WebView.
 */
public class InfoWebViewClient extends WebViewClient {

	private final Activity activity;

	public InfoWebViewClient(Activity activity) {
		this.activity = activity;
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		view.loadUrl(url);
		return true;
	}
}
