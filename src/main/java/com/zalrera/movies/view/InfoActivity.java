/*
 * Shows a web page in a WebView under a cancelable progress dialog, with buttons to leave or to
 * open the same address in an external browser. onCreate chooses the address, shows the dialog,
 * then runs WebViewProgress. Its onPreExecute starts the load, and its onPostExecute dismisses the
 * dialog. Because the background step does nothing and loadUrl returns at once, the dialog closes
 * as soon as loading has started, not when the page finishes. Cancelling the dialog finishes the
 * activity.
 */
package com.zalrera.movies.view;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;

import com.zalrera.wny.R;
import com.zalrera.movies.MoviesApp;

public class InfoActivity extends Activity implements View.OnClickListener {
	
	private Button btnBack;
    private Button btnOpenBrowser;
    private WebView webViewReviews;
    private String m_url = "";
    
    ProgressDialog dialog;
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.info);

		btnBack = (Button)findViewById(R.id.btnBack);	
		btnOpenBrowser = (Button)findViewById(R.id.btnOpenBrowser);	
		webViewReviews = (WebView)findViewById(R.id.webViewReviews);	
		btnBack.setOnClickListener(this);	
		btnOpenBrowser.setOnClickListener(this);	
		
		// The built-in address is used unless the launching intent carries a MoviesApp.Intents.ATTR_URL extra.
		m_url = getString(R.string.info_url);
		
		Bundle b = getIntent().getExtras();
	    if (b != null)
	    {
	    	if (b.containsKey(MoviesApp.Intents.ATTR_URL))
	    	{
	    		m_url = b.getString(MoviesApp.Intents.ATTR_URL);
	    	}
	    }
		
	    dialog = ProgressDialog.show(this, "", "Loading info... Please wait...");
        dialog.setCancelable(true);
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				InfoActivity.this.finish();
			}
		});
        
		WebViewProgress progress = new WebViewProgress();
		progress.execute();
	}
	
	@Override
	public void onClick(View v){ 
		if(v == btnBack) {
			finish();
		}
		else if(v == btnOpenBrowser) {
			// m_url is the address the WebView was given, so the browser opens that same page.
			Intent browse = new Intent( Intent.ACTION_VIEW , Uri.parse( m_url ) );
			startActivity( browse );
		}
	}
	
	class WebViewProgress extends AsyncTask<Void, Void, Void> {
		@Override
		protected void onPreExecute() {
			// A WebView may only be called on the UI thread.
			webViewReviews.loadUrl(m_url);
		}
		@Override
		protected Void doInBackground(Void... arg0) {
	        // No work is done here; this step only makes onPostExecute run after onPreExecute, on
	        // the UI thread.
	        return null;
		}
		@Override
		protected void onPostExecute(Void result) {
			dialog.dismiss();
			super.onPostExecute(result);
		}
	}
	
}
