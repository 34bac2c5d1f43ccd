/*
 * Sends a flag request with status_flag=3 for each FlagImage passed in, one after another on the
 * worker thread. It then posts a single BusinessPhotoFlaggedEvent from that thread, telling
 * whether every request went through. The task itself returns null.
 */
package com.zalrera.yp.tasks;

import android.content.Context;
import android.os.AsyncTask;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.zalrera.yp.Directory;
import com.zalrera.yp.events.BusinessPhotoFlaggedEvent;
import com.zalrera.yp.model.temp.FlagImage;
import com.zalrera.yp.utils.YPSearchHelper;

import org.json.JSONObject;

import utilities.log.Dlog;

public class FlagBusinessImagePhotoTask extends AsyncTask<FlagImage, Integer, FlagImage> {

    private final Context mCtx;

    public FlagBusinessImagePhotoTask(Context context) {
        mCtx = context;
    }

    @Override
    protected FlagImage doInBackground(FlagImage... params) {
        // Starts true and becomes false on the first request that throws, so one failure marks the
        // whole batch as not flagged. With no params, the event still reports true.
        boolean flagged = true;

        for (FlagImage event : params) {
            try {
                // The query holds the FlagImage's provider and id followed by the app's stats
                // parameters; spaces are then escaped as %20.
                String str = "http://scores.example/flag_business_image.php?status_flag=3&provider=" + event.getProvider()
                        + "&id=" + event.getId() + Directory.getStats(mCtx).getUrlParams(mCtx, true);
                Dlog.d("Flag business image query", ""+str);
                str = str.replaceAll(" ", "%20");
                JSONObject jsonObject = YPSearchHelper.getCustomObjectResponse(str, "flag_business_image", new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Dlog.d("FlagBusinessImagePhotoTask", "Volley Error :" + error.getMessage());
                    }
                });
                // A null response makes toString throw, and the catch below counts that as a
                // failure.
                String feedStr = jsonObject.toString();
                Dlog.d("FlagBusinessImagePhotoTask", "feed = " + feedStr);
            } catch (Exception e) {
                e.printStackTrace();
                flagged = false;
            }
        }

        BusinessPhotoFlaggedEvent event = new BusinessPhotoFlaggedEvent();
        event.setFlagged(flagged);
        Directory.getEventBus().post(event);
        return null;
    }

}
