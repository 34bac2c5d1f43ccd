/*
 * Checks a batch of business image URLs on a background thread and reports those that answer with
 * a 4xx client error. Each URL is probed with a GET, and each 4xx response becomes a
 * FourOFourUrlEvent holding the image and the code. Once every probe has finished, each event is
 * posted on the app event bus. Then each bad image is flagged to a remote endpoint with
 * status_flag=5, its provider, its id and the app's stats parameters. The task returns null, so
 * callers learn of results only through the events.
 */
package com.zalrera.yp.tasks;

import android.content.Context;
import android.os.AsyncTask;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.zalrera.yp.Directory;
import com.zalrera.yp.events.FourOFourUrlEvent;
import com.zalrera.yp.model.BusinessImage;
import com.zalrera.yp.utils.YPSearchHelper;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeoutException;

import org.json.JSONObject;

import utilities.log.Dlog;

public class BadImageTask extends AsyncTask<ArrayList<BusinessImage>, Integer, List<BusinessImage>> {

    private final Context mCtx;

    public BadImageTask(Context context) {
        mCtx = context;
    }

    @Override
    protected List<BusinessImage> doInBackground(ArrayList<BusinessImage>... params) {
        // Only the first list passed to execute is read.
        List<BusinessImage> badImages = params[0];
        List<FourOFourUrlEvent> events = new ArrayList<>();
        for (BusinessImage image : badImages) {
            HttpURLConnection huc = null;
            try {
                URL u = new URL(image.getUrl());
                huc = (HttpURLConnection) u.openConnection();
                huc.setRequestMethod("GET");
                huc.connect();
                int code = huc.getResponseCode();
                // Every code from 400 to 499 counts, not only 404; 3xx and 5xx answers, and URL or
                // connection failures, produce no event.
                if (code >= 400 && code < 500) {
                    FourOFourUrlEvent event = new FourOFourUrlEvent();
                    event.setBadImage(image);
                    event.setCode(code);
                    events.add(event);
                }
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                // Disconnecting in finally releases the connection after both successful and
                // failed probes.
                if (huc != null) {
                    huc.disconnect();
                }
            }
        }
        // Events are posted from the worker thread, only after all probes are done and before any
        // flag request is sent.
        for (FourOFourUrlEvent event : events) {
            Directory.getEventBus().post(event);
        }
        for (FourOFourUrlEvent event : events) {
            try {
                String str = "http://scores.example/flag_business_image.php?status_flag=5&provider=" + event.getBadImage().getProvider() + "&id=" + event.getBadImage().getId() + Directory.getStats(mCtx).getUrlParams(mCtx, true);
                Dlog.d("query", ""+str);
                // Spaces in the provider, the id or the stats values become %20; no other
                // characters are encoded.
                str = str.replaceAll(" ", "%20");
                // Building a URL checks the string; a malformed one throws, is caught below, and
                // that image is skipped.
                new URL(str);
                JSONObject jsonObject = YPSearchHelper.getCustomObjectResponse(str, "flag_business_image", new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Dlog.d("BadImageTask", "Volley Error :" + error.getMessage());
                    }
                });
                // If the helper returns null, toString throws and the last catch prints it; the
                // loop goes on with the next event.
                String feedStr = jsonObject.toString();
                Dlog.d("BadImageTask", "feed = " + feedStr);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (TimeoutException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

}
