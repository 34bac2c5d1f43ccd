package com.zalrera.movies.view.movieprofile;

import com.zalrera.yp.ui.web.WebFragment;

/**
 * Shows a movie's page on a rating site (Rotten Tomatoes, Flixster, IMDB or Metacritic) in the web
 * view of WebFragment. Call setProfileUrl before the fragment is shown.
 */
public class MovieProfileFragment extends WebFragment
{
    public void setProfileUrl(String profileUrl)
    {
        setUrl(profileUrl);
    }
}
