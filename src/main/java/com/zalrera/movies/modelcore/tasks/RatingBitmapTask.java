package com.zalrera.movies.modelcore.tasks;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.zalrera.movies.MovieApplication;
import com.zalrera.movies.modelcore.utils.MovieHelper;

@Deprecated
public class RatingBitmapTask extends AsyncTask<Double, Integer, Bitmap> {
    private Context mCtx;

    public RatingBitmapTask(Context ctx) {
        mCtx = ctx;
    }

    @Override
    protected Bitmap doInBackground(Double... params) {
        // The bitmap for each rating value is built only once and then reused from the cache; only
        // the first parameter is read.
        double rating = params[0];

        if (MovieApplication.CACHE.get(rating) == null) {
            MovieApplication.CACHE.put(rating, MovieHelper.createRatings(mCtx, null, rating));
        }

        Bitmap bm = MovieApplication.CACHE.get(rating);
        return bm;
    }
}
