package com.zalrera.yp.listeners;

import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

/**
 * Shows the given progress bar while a page loads in the WebView and hides it once the page is
 * done.
 */
public class WebViewProgressClient extends WebViewClient {

	private final ProgressBar mProgressBar;

	public WebViewProgressClient(ProgressBar progressBar) {
		mProgressBar = progressBar;
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		super.onPageStarted(view, url, favicon);
		if (mProgressBar != null) {
			mProgressBar.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);
		if (mProgressBar != null) {
			mProgressBar.setVisibility(View.GONE);
		}
	}
}
