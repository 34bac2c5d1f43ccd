/*
 * Displays one item's web page in an embedded WebView and routes link taps. onCreateView inflates
 * the layout, turns on JavaScript, DOM storage and wide-viewport settings, then loads the URL held
 * in the static productURL, so setUrl must run before the view is created. With no URL it shows a
 * toast and finishes the host activity. Link taps pass through an anonymous WebViewProgressClient
 * that is given the progress bar: mailto links open an email intent built by IntentBuilder, and
 * other links load in the same view.
 */
package com.zalrera.yp.ui.web;

import android.content.Intent;
import android.net.MailTo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.zalrera.wny.R;
import com.zalrera.yp.Directory;
import com.zalrera.yp.listeners.WebViewProgressClient;
import com.zalrera.yp.utils.IntentBuilder;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import utilities.log.Dlog;

public class WebFragment extends Fragment {

   public static final String CLASS_NAME = WebFragment.class.getName();
   private static final boolean DEBUG_THIS = false;

   /**
    * Static, so one value is shared by every instance of this fragment and stays until setUrl
    * changes it.
    */
   private static String productURL;
   private static boolean shouldReload = true;

   private WebView wvWebView;
   private ProgressBar pbWebViewProgressBar;

   /********************************************************************************
   FRAGMENT LIFECYCLE METHODS
    ********************************************************************************/


   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

      // attachToRoot is false because the fragment system adds the returned view to container
      // itself.
      View v = inflater.inflate(R.layout.fragment_webview, container, false);

      wvWebView = (WebView)v.findViewById(R.id.webview);
      shouldReload = true;
      pbWebViewProgressBar = (ProgressBar)v.findViewById(R.id.webview_progress);
      wvWebView.getSettings().setAppCacheEnabled(true);
      wvWebView.getSettings().setDatabaseEnabled(true);
      wvWebView.getSettings().setDomStorageEnabled(true);
      wvWebView.setWebChromeClient(new WebChromeClient());

      wvWebView.getSettings().setJavaScriptEnabled(true);
      wvWebView.getSettings().setLoadWithOverviewMode(true);
      wvWebView.getSettings().setAppCacheEnabled(false);
      wvWebView.getSettings().setUseWideViewPort(true);

      // A null or empty URL closes the host activity instead of loading a page, but the rest of
      // the setup still runs and the view is still returned.
      if (productURL != null && !TextUtils.isEmpty(productURL)) {
         wvWebView.loadUrl(productURL);
      }
      else {
         Toast.makeText(getActivity(),
                 "Sorry, we couldn't load the website for that item at this time. Please try again later.",
                 Toast.LENGTH_LONG
         ).show();
         getActivity().finish();
      }
      wvWebView.setWebViewClient(new WebViewProgressClient(pbWebViewProgressBar) {
         @Override
         public boolean shouldOverrideUrlLoading(final WebView view, final String url) {
            Dlog.d(CLASS_NAME, "Should Override url loading called : ", DEBUG_THIS);
            Dlog.d(CLASS_NAME, "url : " + url, DEBUG_THIS);
            boolean override = false;
            if (url.startsWith("mailto:")) {
               // getActivity() is null once the fragment is detached. The link is then not handled
               // here and override stays false, which leaves the WebView to handle it.
               if (getActivity() != null) {
                  MailTo mt = MailTo.parse(url);
                  String subject;
                  // The fallback subject applies only when the link has no subject and its
                  // recipient equals this support address. A link that carries its own subject
                  // keeps it.
                  if (TextUtils.isEmpty(mt.getSubject()) && "androidsupport@helpdesk.example".equals(mt.getTo())) {
                     subject = Directory.getPublicAppName() + " - Support Question";
                  } else {
                     subject = mt.getSubject();
                  }
                  Dlog.d(CLASS_NAME, "To : " + mt.getTo(), DEBUG_THIS);
                  Dlog.d(CLASS_NAME, "Subject : " + subject, DEBUG_THIS);
                  Dlog.d(CLASS_NAME, "Body : " + mt.getBody(), DEBUG_THIS);
                  Dlog.d(CLASS_NAME, "CC : " + mt.getCc(), DEBUG_THIS);
                  Intent i = IntentBuilder.buildEmailIntent(getActivity(), mt.getTo());

                  getActivity().startActivity(i);
                  // Returning true below stops the WebView from navigating to the mailto URL, and
                  // reload redisplays the current page.
                  view.reload();
                  override = true;
               }
            } else {
               override = false;
               // Other URLs are loaded explicitly into this same WebView rather than handed to
               // another app.
               wvWebView.loadUrl(url);
            }
            return override;
         }

         private Intent newEmailIntent(FragmentActivity activity, String to, String subject, String message, String cc) {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.putExtra(Intent.EXTRA_EMAIL, new String[]{to});
            intent.putExtra(Intent.EXTRA_TEXT, message);
            intent.putExtra(Intent.EXTRA_SUBJECT, subject);
            intent.putExtra(Intent.EXTRA_CC, cc);
            intent.setType("message/rfc822");
            return intent;
         }

      });

      return v;
   }

   /**
    * Reads the stream to its end and appends "\n" after each line, so the result ends with a
    * newline even when the input did not. An IOException stops reading and returns what was read
    * so far.
    */
   public String convertToString(InputStream is) {
      StringBuffer sb = new StringBuffer();
      BufferedReader br = new BufferedReader(new InputStreamReader(is));
      String line = null;
      try {
         while ((line = br.readLine()) != null) {
            sb.append(line + "\n");
         }
      } catch (IOException e) {
      }
      return sb.toString();
   }

/********************************************************************************
HELPER METHODS
 ********************************************************************************/

   public String getUrl() {
      return productURL;
   }

   public void setUrl(String url) {
      productURL = url;
   }

   /**
    * Requires onCreateView to have run, since wvWebView is set there. With no back history nothing
    * happens.
    */
   public void back() {
      if (wvWebView.canGoBack()) {
         wvWebView.goBack();
      }
   }

}
