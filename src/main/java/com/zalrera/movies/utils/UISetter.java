/*
 * Helpers for views: one marks a view clickable and attaches a listener, skipping a null view; the
 * other fills a caller's map from rating codes to rating icon drawables.
 */
package com.zalrera.movies.utils;

import android.view.View;

import com.zalrera.wny.R;

import java.util.Map;

public class UISetter
{
    public static void setActionToView(View view, View.OnClickListener clickListener)
    {
        if (view != null)
        {
            view.setClickable(true);
            view.setOnClickListener(clickListener);
        }
    }

    public static void setUpMovieRatingsMap(Map<String, Integer> map)
    {
        map.put("G", R.drawable.ic_g);
        map.put("PG", R.drawable.ic_pg);
        map.put("PG-13", R.drawable.ic_pg13);
        map.put("R", R.drawable.ic_r);
        map.put("NC-17", R.drawable.ic_nc17);
        map.put("NR", R.drawable.ic_nr);
    }
}
