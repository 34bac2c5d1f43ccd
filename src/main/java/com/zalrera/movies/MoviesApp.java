/*
 * Groups application-wide constants in nested holders: names of Intent extras, integer codes, a
 * base web URL, and default location and image folder strings.
 */
package com.zalrera.movies;

public class MoviesApp {

    /**
     * Sender and receiver of an Intent must use the same key. For example, launchInfoActivity
     * writes the URL under ATTR_URL.
     */
    public static class Intents {
        public static final String ATTR_URL                 = "attr.url";
        public static final String ATTR_URL_REVIEWS         = "attr.reviews.url";
        public static final String ATTR_DETAILS_MODE        = "attr.details.screen.mode";
        public static final String ATTR_DETAILS_MOVIE_ID    = "attr.details.movie.id";
        public static final String ATTR_DETAILS_THEATRE_ID  = "attr.details.theatre.id";
        public static final String ATTR_THEATRE_ID          = "attr.theatre.id";
        public static final String ATTR_SHOULD_UPDATE_PROXY = "attr.should.update.proxy";
        
        /**
         * Plain int codes kept next to the keys; their meaning comes from the code that reads
         * them.
         */
        public static final int ACTIVITY_TABBED = 0;
        public static final int RELOAD = 1;
    }
    
    public static class Web {
        public static final String BASE_URL = "http://movies.example/";
    }
    
    // ----- Application common constants
    
    public final static String DEFAULT_LAT = "40.2";
    public final static String DEFAULT_LON = "-111.6";

    public final static String IMAGES_FOLDER = "posters";
    
    public static final String URL = "http://www.google.com";

}
