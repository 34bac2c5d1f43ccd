/*
 * Shows the review page named by the attr.reviews.url extra in a WebView added to the layout at
 * runtime, with buttons to leave or to open the page in the browser. onCreate reads the URL, wires
 * the buttons and builds the WebView, in that order. onResume loads the page and shows a
 * cancelable progress dialog. The dialog closes when a page finishes loading or when the activity
 * pauses.
 */
package com.zalrera.movies.view;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.zalrera.movies.utils.UIUtils;
import com.zalrera.wny.R;

public class ReviewActivity extends Activity {
	private WebView webView;
	private ProgressDialog dialog;
	
	private String url = "http://www.google.com";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.review_site);
		
		initModel();
		initWidgets();
		addWebView();
	}
	
	private void initModel() {
		Intent intent = getIntent();
		// The extra replaces the default address; without it, getStringExtra returns null and url
		// becomes null.
		url = intent.getStringExtra("attr.reviews.url");
	}
	
	private void initWidgets() {
		UIUtils.setActionToView(findViewById(R.id.button_back), new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		UIUtils.setActionToView(findViewById(R.id.button_open_browser), new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
	        	startActivity(intent);	
			}
		});
	}
	
	/**
	 * The WebView is built here rather than in the layout, filling the layout_web_view container;
	 * onResume depends on it existing.
	 */
	private void addWebView() {
		webView = new WebView(this);
        ViewGroup.LayoutParams params = 
            new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
        webView.setLayoutParams(params);

        webView.setWebViewClient(new OnFinishListener());

        LinearLayout layoutContent = (LinearLayout) findViewById(R.id.layout_web_view);
        layoutContent.addView(webView);
	}
	
	@Override
	protected void onResume() {
		super.onResume();

        // This runs on every resume, so coming back to the screen reloads the page and shows a new
        // dialog.
        webView.loadUrl(url);
        
        dialog = ProgressDialog.show(this, "", "Loading... Please wait...");
        dialog.setCancelable(true);
	}
	 
	@Override
	public void onPause() {
		super.onPause();
		// Dismissing here keeps the dialog from outliving the visible activity when the page has
		// not finished.
		if (dialog != null) {
			dialog.dismiss();
		}
	}
	
	class OnFinishListener extends WebViewClient {
		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			if (dialog != null) {
				dialog.dismiss();
			}
		}
		
	    @Override
	    public boolean shouldOverrideUrlLoading(WebView view, String url){
	            view.loadUrl(url);
	            return true;
	    }
	}
}
