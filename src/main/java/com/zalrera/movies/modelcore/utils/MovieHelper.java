/*
 * Static helpers that turn movie data into views and images. Star ratings become bitmaps by
 * cropping a five-star drawable to a width derived from the rating. Showtimes are laid out as rows
 * of fixed-width cells whose count comes from the screen width, each time formatted to the user's
 * clock style and colored as a link, as past or as plain text. Rating lists fill one of two
 * layouts with a bar per provider, and clicks on a bar post a profile event on the shared event
 * bus. All static fields are constants, so nothing is kept between calls, and each fill method
 * clears its target layouts before adding views, so it can be called again on refresh.
 */
package com.zalrera.movies.modelcore.utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.zalrera.yp.Directory;
import com.zalrera.wny.R;
import com.zalrera.movies.events.ShowMovieProfileEvent;
import com.zalrera.movies.modelcore.Movie;
import com.zalrera.movies.modelcore.MovieProfileUrls;
import com.zalrera.movies.modelcore.MovieRating;
import com.zalrera.movies.modelcore.MovieShowtime;
import com.zalrera.movies.modelcore.Showtime;
import com.flurry.android.FlurryAgent;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import utilities.PrefsManager;
import utilities.UIUtils;
import utilities.log.Dlog;

public class MovieHelper {

    /**
     * Gap between two stars, in pixels of the 150-pixel-wide reference icon; it is added once per
     * whole star except after the fifth.
     */
    private static final double WIDTH_BETWEEN = 3.75;

    /**
     * Height in dp of a rating bar for a rating of 1.0; getHeight scales it linearly by the
     * rating.
     */
    private static final int MAX_COLUMN_HEIGHT = 70;

    /**
     * Width of one star in reference-icon pixels; five stars plus four gaps give 5 * 27 + 4 * 3.75
     * = 150, the full reference width.
     */
    private static final int STAR_SIZE = 27;

    /**
     * Preference key for the user's 24-hour choice, read by formatShowTime with a default of
     * false.
     */
    public static final String PREFERENCE_HOUR_TIME = "preference24hour";

    // Reference width of the star icon that the rating widths are based on.
    private static final double DEFAULT_WIDTH_OF_ICON = 150;

    public static final String ACTION_MOVIE_LISTING = "showtimes.php";

    public static final String ACTION_UPCOMING_MOVIES = "upcoming.php";

    public static final String KEY_WHERE = "where";

    public static final String KEY_DATE = "date";

    public static final String KEY_LAT = "lat";

    public static final String KEY_LON = "lon";

    /**
     * Indices into the two parts of an "HH:mm" string split on the colon.
     */
    private static final int SHOWTIMES_HOUR = 0;

    private static final int SHOWTIMES_MINUTE = 1;

    public static final String KEY_UUID = "uuid";

    public static final String KEY_OFFSET = "offset";

    public static final String KEY_RETURNFMT = "returnfmt";

    public static final String KEY_DEVICE = "device";

    public static final String KEY_APP = "app";

    public static final String KEY_VER = "ver";

    public static final String KEY_SDK = "sdk";

    public static final String KEY_OS = "os";

    private static final String BUY_TICKETS_CLICKED = "Buy Tickets Clicked";

    private static final String SHOWTIMES_AVERAGE = "Showtimes Average";

    private static final String SHOWTIMES_SCORE = "Showtimes Score";

    /**
     * Crops R.drawable.fivefullstars from its left edge to the width for the rating, keeping the
     * full height. The reference width is scaled by the decoded icon width over 150, so a
     * 300-pixel icon and a 3.5 rating give 105 * 2 = 210 pixels.
     */
    public static Bitmap createRatings(Context c, final ImageView full, double rating) {

        final Bitmap icon = BitmapFactory.decodeResource(c.getResources(), R.drawable.fivefullstars);

        int widthOfFullStars = getRatingsWidth(rating);
        // The ratio is a double division because DEFAULT_WIDTH_OF_ICON is a double, so the scale
        // is not truncated to a whole number before the final cast.
        widthOfFullStars = (int) (widthOfFullStars * (icon.getWidth() / DEFAULT_WIDTH_OF_ICON));
        Bitmap newBitmap = null;
        // createBitmap rejects a width of zero or one wider than the icon. A zero width gives a blank
        // one-pixel bitmap; any other failure falls back to the whole uncropped icon.
        try {
            newBitmap = Bitmap.createBitmap(icon, 0, 0, widthOfFullStars, icon.getHeight(),
                    null, false);
        }
        catch (Exception e) {
            newBitmap = widthOfFullStars > 0 ? icon : Bitmap.createBitmap(1, icon.getHeight(), Bitmap.Config.ARGB_8888);
        }
        return newBitmap;

    }

    /**
     * Same cropping as the three-argument form but for any drawable id; when the resource does not
     * decode to a bitmap it returns null instead of failing on icon.getWidth().
     */
    public static Bitmap createRatings(Context c, final ImageView full, double rating, int resourceId) {
        final Bitmap icon = BitmapFactory.decodeResource(c.getResources(), resourceId);
        int widthOfFullStars = getRatingsWidth(rating);
        Bitmap newBitmap = null;
        if (icon != null) {
            widthOfFullStars = (int) (widthOfFullStars * (icon.getWidth() / DEFAULT_WIDTH_OF_ICON));
            try {
                newBitmap = Bitmap.createBitmap(icon, 0, 0, widthOfFullStars, icon.getHeight(),null, false);
            }
            catch (Exception e) {
                newBitmap = widthOfFullStars > 0 ? icon : Bitmap.createBitmap(1, icon.getHeight(), Bitmap.Config.ARGB_8888);
            }
        }

        if(newBitmap == null) {
            newBitmap = null;
        }
        return newBitmap;
    }

    /**
     * Converts a rating of up to 5 into reference-icon pixels: 27 per star, fractions included,
     * plus one 3.75 gap per whole star reached. For 3.5 the floor is 3, so 27 * 3.5 + 3.75 * 3 =
     * 105.75, cast down to 105. A rating of 5 counts only four gaps, giving exactly 150.
     */
    public static int getRatingsWidth(double rating) {
        double betweens = Math.floor(rating);

        // Check if this rating has a full score - we adjust for
        // that b/c there is no gap in the image after the
        // last star
        if (betweens == 5)
            betweens--;
        return (int) (STAR_SIZE * rating + (WIDTH_BETWEEN * betweens));
    }

    /**
     * Rebuilds layoutContent with the showtimes of movie at theaterId, as a grid of rows when
     * there are any and as a single message otherwise. Each cell shows the formatted time and,
     * when it may be booked, opens its ticket URL on tap.
     */
    public static void createShowtimesLayout(LinearLayout layoutContent, Movie movie,
        String theaterId, int widthOfScreen, boolean fandangoDisplayed, int offset,
        boolean isCustomLocation, boolean disableShowtimeUrls, boolean isFandango, boolean fromShowtimes) {
        final Context context = layoutContent.getContext();
        float scale = context.getResources().getDisplayMetrics().density;
        // Old rows are removed first so that repeated calls replace the grid instead of appending
        // to it.
        layoutContent.removeAllViews();
        Showtime showtime = movie.getShowTime(theaterId);
        final List<MovieShowtime> listShowtimes = showtime.getShowTimes();

        if (listShowtimes.size() > 0) {
            int padding = (int) (5 * scale);
            int columns = calculatedColumns(widthOfScreen, fandangoDisplayed, context, padding, isFandango);
            // Past-time checks run only for the device's own location; for a custom location every
            // showtime is treated as upcoming.
            boolean isOld = true;
            if (isCustomLocation)
                isOld = false;
            // Rows run from 0 to size / columns inclusive, so 14 showtimes in 7 columns make rows
            // 0, 1 and 2; the last row holds no items but is still added, and the inner check
            // skips cells past the end of the list.
            for (int rowIndex = 0; rowIndex <= listShowtimes.size() / columns; rowIndex++) {
                LinearLayout row = new LinearLayout(context);
                row.setOrientation(LinearLayout.HORIZONTAL);
                LinearLayout.LayoutParams LLParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                row.setLayoutParams(LLParams);
                for (int j = 0; j < columns; j++) {
                    if (listShowtimes.size() > rowIndex * columns + j) {
                        MovieShowtime movShowtime = listShowtimes.get(rowIndex * columns + j);
                        // The item is inflated against layoutContent without attaching, so it gets
                        // layout params from that parent and is then added to the row.
                        View view = LayoutInflater.from(context).inflate(R.layout.list_showtimes_item, layoutContent, false);
                        String url = movShowtime.getTicketUrl();
                        TextView textShowtime = (TextView) view.findViewById(R.id.showtime_text);
                        textShowtime.setTag(url);
                        int color = Color.BLACK;
                        String time = movShowtime.getTime();
                        // Once a showtime is found not to be past, isOld stays false and later
                        // entries are not rechecked, so all of them count as upcoming. Whether any
                        // check happens at all depends on the offset passed to isOldShowTime.
                        if (isOld)
                            isOld = isOldShowTime(time, Directory.getMoviesFinder().getCurrentOffset());
                        textShowtime.setText(formatShowTime(time, context, fromShowtimes));
                        // Only an upcoming showtime that has a ticket URL, with links enabled,
                        // becomes a blue link. A past one with a URL at the device's location
                        // turns gray, and every other showtime stays black.
                        if (!TextUtils.isEmpty(url) && !isOld && !disableShowtimeUrls) {
                            color = Color.BLUE;
                            // Making the view clickable lets its own touch handling accept
                            // ACTION_DOWN, so the listener still receives ACTION_UP even though it
                            // returns false for every event.
                            textShowtime.setClickable(true);
                            textShowtime.setTextColor(Color.BLUE);
                            textShowtime.setOnTouchListener(new View.OnTouchListener() {
                                @Override
                                public boolean onTouch(View v, MotionEvent event) {
                                    try {
                                        String url = (String) v.getTag();
                                        switch (event.getAction()) {
                                        // The view intent is fired only on ACTION_UP. If parsing
                                        // or starting the activity throws, the method returns
                                        // before the analytics event is logged.
                                        case MotionEvent.ACTION_UP:
                                            Intent viewIntent = new Intent("android.intent.action.VIEW", Uri.parse(url));
                                            Dlog.d("query", "url = " + url);
                                            context.startActivity(viewIntent);
                                            break;
                                        default:
                                            return false;
                                        }
                                    }
                                    catch (Exception e) {
                                        e.printStackTrace();
                                        return false;
                                    }
                                    try {
                                        // Analytics failures are swallowed, so logging can never
                                        // affect the tap.
                                        FlurryAgent.logEvent(BUY_TICKETS_CLICKED);
                                    }
                                    catch (Exception ex) {

                                    }
                                    return false;
                                }
                            });
                        }
                        else if (!TextUtils.isEmpty(url) && !isCustomLocation && isOld) {
                            color = Color.GRAY;
                        }
                        textShowtime.setTextColor(color);
                        row.addView(view);
                    }
                }
                layoutContent.addView(row);
            }
        }
        else {

            // With no showtimes, a single message row takes the place of the grid.
            TableRow row = new TableRow(context);
            TextView textShowtime = new TextView(context);
            textShowtime.setPadding(0, 0, (int) (14 * scale), (int) (5 * scale));
            textShowtime.setTextSize(13);
            textShowtime.setTextColor(Color.BLACK);
            textShowtime.setText("All showtimes have passed");
            row.addView(textShowtime);
            layoutContent.addView(row);
        }
    }

    /**
     * Fits as many 48 dp cells as the adjusted width allows. The width is first cut to 93%, then a
     * 50 dp icon is taken off when the icon flag is set, and a fifth of the 93% width is taken off
     * when the text flag is set. At density 2 and 1080 pixels, with both flags set: 1004.4 - 100 -
     * 200.88 = 703.52, and 703.52 / 96 gives 7 columns.
     */
    private static int calculatedColumns(int widthOfScreen, boolean fandangoDisplayed, Context context, float scale, boolean isFandango) {
        int columns;
        float density = context.getResources().getDisplayMetrics().density;
        double widthOfShowtime = (float) 48f * density;
        double widthOfTheScreen = widthOfScreen * 0.93;
        double fandangoIconSize = 50f * density;
        // This is computed from the 93% width before any subtraction, so it is always 20% of that
        // width and not of what remains.
        double fandangoTextSize = (widthOfTheScreen * 0.2);
        if (fandangoDisplayed) {
            widthOfTheScreen -= fandangoIconSize;
        }
        if (isFandango) {
            widthOfTheScreen -= fandangoTextSize;
        }
        columns = (int) (widthOfTheScreen / widthOfShowtime);
        return columns;
    }

    /**
     * Parses a 24-hour "HH:mm" string and rewrites it in 12- or 24-hour style; an unparsable time
     * falls back to the current time. When fromShowtimes is true the app preference decides the
     * style, otherwise the system setting does. For example, "19:05" in 12-hour style gives
     * "07:05", which is shown as "7:05".
     */
    public static String formatShowTime(String time, Context ctx, boolean fromShowtimes) {
        DateFormat format = new SimpleDateFormat("HH:mm");
        Date date = null;
        try {
            date = format.parse(time);
        }
        catch (ParseException ex) {
            date = new Date();
        }
        String formatStr = "hh:mm";

        // System 24-hour setting
        boolean userSettings = android.text.format.DateFormat.is24HourFormat(ctx);

        // Read user preferences
        boolean user24Pref = PrefsManager.readPreferences(ctx, PREFERENCE_HOUR_TIME, false);
        boolean use24Hours = false;
        use24Hours = (userSettings);
        if (fromShowtimes) {
            use24Hours = user24Pref;
        }
        if (use24Hours) {
            formatStr = "HH:mm";
        }

        SimpleDateFormat sdf = new SimpleDateFormat(formatStr);
        String formattedTime = sdf.format(date);
        // One leading zero is dropped in either style, so "09:30" becomes "9:30".
        if (formattedTime.charAt(0) == '0') {
            formattedTime = formattedTime.substring(1);
        }
        return formattedTime;
    }

    /**
     * Returns true only when offset is 0 and the given hour and minute, placed on today's date,
     * are earlier than now. `then` keeps the current seconds and milliseconds and is created after
     * `now`, so a showtime in the current minute does not count as past. A non-numeric hour or
     * minute returns false.
     */
    private static boolean isOldShowTime(String time, int offset) {
        boolean r = false;
        if (offset == 0) {
            try {
                String[] strings = time.split(":");

                Calendar now = Calendar.getInstance();

                int rHour = Integer.parseInt(strings[SHOWTIMES_HOUR]);
                int rMin = Integer.parseInt(strings[SHOWTIMES_MINUTE]);

                Calendar then = Calendar.getInstance();
                then.set(Calendar.HOUR_OF_DAY, rHour);
                then.set(Calendar.MINUTE, rMin);

                r = now.after(then);
            }
            catch (NumberFormatException e) {

            }
        }
        return r;
    }

    /**
     * Hides the rating section when there are neither ratings nor an average. One to three ratings
     * fill the "less" layout; none, or more than three, fill the "more" layout. Both branches read
     * average, so it must be non-null whenever the section is shown.
     */
    public static void setRatingsViews(View llRatingSection, View llThreeMore,
        View llThreeLess, LinearLayout llThreeMoreArea, LinearLayout llThreeLessArea,
        List<MovieRating> list, final MovieRating average, final MovieProfileUrls movieProfileUrls, TextView tvThreeLess, ImageView ivThreeLess, TextView tvThreeMore,
        ImageView ivThreeMore, TextView tvThreeMoreText, boolean isShowTime) {

        if (list.isEmpty() && average == null) {
            llRatingSection.setVisibility(View.GONE);
        }
        else {
            String text = SHOWTIMES_AVERAGE;
            // The "more" area is emptied on every visible call, while the "less" area is emptied
            // only when it is about to be refilled.
            llThreeMoreArea.removeAllViews();
            llRatingSection.setVisibility(View.VISIBLE);
            if (list.size() <= 3 && !list.isEmpty()) {
                llThreeLessArea.removeAllViews();
                tvThreeLess.setText(average.getRatingStr());
                UIUtils.setImage(ivThreeLess, average.getIconUrl(), false);
                for (MovieRating r : list) {
                    addMovieRating(llThreeLessArea, r, movieProfileUrls, isShowTime);
                }
                llThreeMore.setVisibility(View.GONE);
                llThreeLess.setVisibility(View.VISIBLE);
            }
            else {
                tvThreeMore.setText(average.getRatingStr());
                UIUtils.setImage(ivThreeMore, average.getIconUrl(), false);
                for (MovieRating r : list) {
                    addMovieRating(llThreeMoreArea, r, movieProfileUrls, isShowTime);
                }
                // A zero average hides the numeric score, its icon and the bars, and instead shows
                // the average's provider name, centered, as the label.
                if (average.getRating() == 0.0) {
                    text = average.getProvider();
                    tvThreeMoreText.setGravity(Gravity.CENTER);
                    tvThreeMore.setVisibility(View.GONE);
                    ivThreeMore.setVisibility(View.GONE);
                    llThreeMoreArea.setVisibility(View.GONE);
                }
                else if (list.isEmpty()) {
                    text = SHOWTIMES_SCORE;
                }

                llThreeMore.setVisibility(View.VISIBLE);
                llThreeLess.setVisibility(View.GONE);
            }
            // The label is set for both layouts; the "less" layout always keeps the average text.
            tvThreeMoreText.setText(text);
        }
    }

    /**
     * Inflates one rating item into ll, showing the value, the provider name, the provider icon
     * and a bar whose height follows the rating. In showtime mode the bars use blue colors and
     * nothing is clickable; otherwise the bar, its background and the icon each open the
     * provider's profile.
     */
    private static void addMovieRating(LinearLayout ll, final MovieRating rating, final MovieProfileUrls movieProfileUrls, final boolean isShowTime) {
        LayoutInflater inflater = LayoutInflater.from(ll.getContext());
        View view = inflater.inflate(R.layout.list_movie_ratings, ll, false);

        ImageView ivArea = (ImageView) view.findViewById(R.id.list_movie_ratings_iv);
        TextView tvRating = (TextView) view.findViewById(R.id.list_movie_ratings_tv);
        TextView tvName = (TextView) view.findViewById(R.id.list_movie_ratings_text);
        ImageView ivIcon = (ImageView) view.findViewById(R.id.list_movie_ratings_icon);
        ImageView background = (ImageView) view.findViewById(R.id.list_movie_rating_iv_background);

        tvRating.setText(rating.getRatingStr());
        tvName.setText(rating.getProvider());
        UIUtils.setImage(ivIcon, rating.getIconUrl(), false);
        ivArea.getLayoutParams().height = getHeight(ll.getContext(), rating.getRating());
        //in case is showTime
        if (isShowTime) {
            ivArea.setImageResource(R.color.blue_movies_color);
            background.setImageResource(R.color.blue_movies_color_transparent);
        }
        //only open url if not is showtime
        if (!isShowTime) {
            ivArea.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    redirectRatingsUrl(rating.getProvider(), movieProfileUrls, isShowTime);
                }
            });
            background.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    redirectRatingsUrl(rating.getProvider(), movieProfileUrls, isShowTime);
                }
            });
            ivIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    redirectRatingsUrl(rating.getProvider(), movieProfileUrls, isShowTime);
                }
            });
        }
        ll.addView(view);
    }

    /**
     * Converts the rating times 70 dp into pixels, rounding by adding 0.5 before truncation. A
     * rating of 0.8 at density 2 gives 112.5, so 112 pixels.
     */
    private static int getHeight(Context ctx, double rating) {
        float scale = ctx.getResources().getDisplayMetrics().density;
        int pixels = (int) (MAX_COLUMN_HEIGHT * rating * scale + 0.5f);
        return pixels;
    }

    /**
     * Matches the provider name exactly against four fixed names, takes the matching URL from
     * movieProfileUrls and posts it in a ShowMovieProfileEvent on the event bus. An unknown name
     * or an empty URL posts nothing, and any exception, such as one from a null name, is printed
     * and ignored.
     */
    private static void redirectRatingsUrl(String provideName, MovieProfileUrls movieProfileUrls, boolean isShowTime) {
        try {
            String profileUrls = "";
            if (provideName.equals("Rotten Tomatoes® Score")) {
                if (!TextUtils.isEmpty(movieProfileUrls.getROTTEN_TOMATOES())) {
                    profileUrls = movieProfileUrls.getROTTEN_TOMATOES();
                }
            }
            else if (provideName.equals("Flixster™")) {
                if (!TextUtils.isEmpty(movieProfileUrls.getFLIXSTER())) {
                    profileUrls = movieProfileUrls.getFLIXSTER();
                }
            }
            else if (provideName.equals("IMDB")) {
                if (!TextUtils.isEmpty(movieProfileUrls.getIMDB())) {
                    profileUrls = movieProfileUrls.getIMDB();
                }
            }
            else if (provideName.equals("Metacritic")) {
                if (!TextUtils.isEmpty(movieProfileUrls.getMETACRITIC())) {
                    profileUrls = movieProfileUrls.getMETACRITIC();
                }
            }

            if (!TextUtils.isEmpty(profileUrls)) {
                Dlog.d("MovieHelper", "profileUrls :" + profileUrls);
                ShowMovieProfileEvent event = new ShowMovieProfileEvent();
                event.setProfileUrl(profileUrls);
                Directory.getEventBus().post(event);
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }
}
