/*
 * Builds a star-rating bitmap off the UI thread, reusing the one stored in Directory.CACHE for the
 * same rating and otherwise creating it with MovieHelper.createRatings and storing it first.
 */
package com.zalrera.movies.modelcore.tasks;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.zalrera.yp.Directory;
import com.zalrera.movies.modelcore.utils.MovieHelper;

@Deprecated
public class RatingBitmapTask extends AsyncTask<Double, Integer, Bitmap> {
    private Context mCtx;

    public RatingBitmapTask(Context ctx) {
        mCtx = ctx;
    }

    @Override
    protected Bitmap doInBackground(Double... params) {
        // Only the first rating passed to execute is used; a call with no arguments throws here.
        double rating = params[0];

        if (Directory.CACHE.get(rating) == null) {
            Directory.CACHE.put(rating, MovieHelper.createRatings(mCtx, null, rating));
        }

        Bitmap bm = Directory.CACHE.get(rating);
        return bm;
    }
}
