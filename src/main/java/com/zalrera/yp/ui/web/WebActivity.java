package com.zalrera.yp.ui.web;

import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;

import com.zalrera.wny.R;
import com.zalrera.yp.utils.YPUtils;

/**
 * This Activity wraps the {@link WebFragment}. It shows the page at the intent's data URL; Back
 * goes back in the page's history first and leaves the screen only from the first page.
 */
public class WebActivity extends ActionBarActivity {

    private static final String FRAGMENT = "web";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_default_frame);
        YPUtils.setUpActionBar(getSupportActionBar());
        // On recreation the fragment manager restores the fragment itself, and WebFragment keeps
        // its URL, so adding it again would stack a second page.
        if (savedInstanceState == null) {
            Uri uri = getIntent().getData();
            WebFragment frag = new WebFragment();
            // A missing URL is set as null, so WebFragment tells the user and closes this screen
            // instead of showing the page of an earlier launch.
            frag.setUrl(uri == null ? null : uri.toString());
            getSupportFragmentManager().beginTransaction().add(R.id.default_frame, frag, FRAGMENT).commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        WebFragment frag = (WebFragment) getSupportFragmentManager().findFragmentByTag(FRAGMENT);
        View view = frag == null ? null : frag.getView();
        WebView webView = view == null ? null : (WebView) view.findViewById(R.id.webview);
        if (webView != null && webView.canGoBack()) {
            frag.back();
        } else {
            super.onBackPressed();
        }
    }
}
