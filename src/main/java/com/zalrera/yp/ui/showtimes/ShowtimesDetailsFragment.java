/*
 * Fills a detail screen for one movie at one theater from two ids. The ids come back from saved
 * state in onCreate, the views are found in onCreateView, and setupView runs in onActivityCreated
 * to fill the theater, the showtimes, the movie and the ratings in that order. Genre, cast and
 * director are hidden when empty instead of left blank.
 */
package com.zalrera.yp.ui.showtimes;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalrera.movies.events.ShowPosterEvent;
import com.zalrera.movies.modelcore.Movie;
import com.zalrera.movies.modelcore.Theater;
import com.zalrera.movies.modelcore.listModel.ShowtimesUrlItem;
import com.zalrera.movies.modelcore.results.MoviesResult;
import com.zalrera.movies.modelcore.utils.MovieHelper;
import com.zalrera.movies.utils.UISetter;
import com.zalrera.movies.utils.textutils.FlowTextHelper;
import com.zalrera.movies.view.adapter.ShowtimesGridAdapter;
import com.zalrera.wny.R;
import com.zalrera.yp.Directory;

import java.util.HashMap;
import java.util.Map;

import utilities.UIUtils;
import utilities.log.Dlog;

/**
 * Shows one movie at one theater: the theater, the movie's showtimes there, its poster, details,
 * plot and ratings. Both are looked up by id in the movies finder's current result, so the ids must
 * come from that result. Call setMovieId and setTheaterid before the fragment is shown; the ids
 * survive recreation through the saved state.
 */
public class ShowtimesDetailsFragment extends Fragment {

    /**
     * Log tag for this class.
     */
    private static final String CLASS_NAME = ShowtimesDetailsFragment.class.getSimpleName();
    /**
     * Keys for the two ids in the saved state bundle.
     */
    private static final String MOVIE_ID = "movieid";
    private static final String THEATER_ID = "theaterid";
    // Lines of the plot left beside the poster's bottom edge, so the text does not touch it.
    private static final int EXTRA_LINES = 1;

    /**
     * Keys into the movie and theater maps of the finder's result. They stay null until a setter
     * or restoration sets them.
     */
    private String movieId;
    private String theaterId;

    private TextView tvTheaterName;
    private TextView tvTheaterAddress;
    private TextView tvTheaterDistance;
    private TextView tvDate;
    private GridView gvShowtimes;
    private ImageView ivPoster;
    private TextView tvTitle;
    private ImageView ivMpaa;
    private TextView tvMpaa;
    private TextView tvLength;
    private TextView tvGenre;
    private ImageView ivStars;
    private TextView tvPlot;
    private TextView tvCast;
    private TextView tvDirector;
    private View llRatingSection;
    private View llThreeMore;
    private View llThreeLess;
    private LinearLayout llThreeMoreArea;
    private LinearLayout llThreeLessArea;
    private TextView tvThreeLess;
    private ImageView ivThreeLess;
    private TextView tvThreeMore;
    private ImageView ivThreeMore;
    private TextView tvThreeMoreText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A fragment the system rebuilds gets no setter calls, so the saved ids are its only
        // source.
        if (savedInstanceState != null) {
            movieId = savedInstanceState.getString(MOVIE_ID);
            theaterId = savedInstanceState.getString(THEATER_ID);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_showtimes_details, container, false);
        // The view fields must be bound here, before setupView reads them in onActivityCreated.
        bindView(view);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The finder result is read with the activity, which exists by this point.
        setupView();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Both ids are written even when null, so recreation restores exactly what was set.
        outState.putString(MOVIE_ID, movieId);
        outState.putString(THEATER_ID, theaterId);
    }

    private void bindView(View view) {
        tvTheaterName = (TextView) view.findViewById(R.id.showtimes_details_theater_name);
        tvTheaterAddress = (TextView) view.findViewById(R.id.showtimes_details_theater_address);
        tvTheaterDistance = (TextView) view.findViewById(R.id.showtimes_details_theater_distance);
        tvDate = (TextView) view.findViewById(R.id.showtimes_details_date);
        gvShowtimes = (GridView) view.findViewById(R.id.showtimes_details_grid);
        ivPoster = (ImageView) view.findViewById(R.id.showtimes_details_poster);
        tvTitle = (TextView) view.findViewById(R.id.showtimes_details_title);
        ivMpaa = (ImageView) view.findViewById(R.id.showtimes_details_mpaa);
        tvMpaa = (TextView) view.findViewById(R.id.showtimes_details_mpaa_text);
        tvLength = (TextView) view.findViewById(R.id.showtimes_details_length);
        tvGenre = (TextView) view.findViewById(R.id.showtimes_details_genre);
        ivStars = (ImageView) view.findViewById(R.id.showtimes_details_stars);
        tvPlot = (TextView) view.findViewById(R.id.showtimes_details_plot);
        tvCast = (TextView) view.findViewById(R.id.showtimes_details_cast);
        tvDirector = (TextView) view.findViewById(R.id.showtimes_details_director);
        llRatingSection = view.findViewById(R.id.showtimes_details_rating_section);
        llThreeMore = view.findViewById(R.id.showtimes_details_three_more);
        llThreeLess = view.findViewById(R.id.showtimes_details_three_less);
        llThreeMoreArea = (LinearLayout) view.findViewById(R.id.showtimes_details_three_more_area);
        llThreeLessArea = (LinearLayout) view.findViewById(R.id.showtimes_details_three_less_area);
        tvThreeLess = (TextView) view.findViewById(R.id.showtimes_details_three_less_rating);
        ivThreeLess = (ImageView) view.findViewById(R.id.showtimes_details_three_less_icon);
        tvThreeMore = (TextView) view.findViewById(R.id.showtimes_details_three_more_rating);
        ivThreeMore = (ImageView) view.findViewById(R.id.showtimes_details_three_more_icon);
        tvThreeMoreText = (TextView) view.findViewById(R.id.showtimes_details_three_more_text);
    }

    /**
     * Leaves the screen empty when the finder has no result, or when the result holds no movie or
     * theater with these ids.
     */
    private void setupView() {
        // A finder with no result yet leaves every view at its layout default.
        MoviesResult result = Directory.getMoviesFinder().getResult(getActivity());
        if (result == null) {
            Dlog.d(CLASS_NAME, "no movies result");
            return;
        }
        final Movie movie = result.getMovies().get(movieId);
        Theater theater = result.getTheaters().get(theaterId);
        if (movie == null || theater == null) {
            Dlog.d(CLASS_NAME, "movie " + movieId + " or theater " + theaterId + " not in the result");
            return;
        }

        setupTheater(theater);
        setupShowtimes(movie);
        setupMovie(movie);
        // Ratings go in last, from the movie's rating list, average and profile URLs.
        MovieHelper.setRatingsViews(llRatingSection, llThreeMore, llThreeLess, llThreeMoreArea,
                llThreeLessArea, movie.getRatingList(), movie.getAverage(), movie.getMovieProfileUrls(),
                tvThreeLess, ivThreeLess, tvThreeMore, ivThreeMore, tvThreeMoreText, false);
    }

    private void setupTheater(Theater theater) {
        tvTheaterName.setText(theater.getName());
        // Joins the two address lines. For example, "12 Main St" and "Suite 4" give "12 Main St,
        // Suite 4". An empty first line gives "Suite 4" alone, and an empty second line leaves the
        // first as it is.
        String address = theater.getPlacemark().getAddress1();
        if (!TextUtils.isEmpty(theater.getPlacemark().getAddress2())) {
            address = TextUtils.isEmpty(address) ? theater.getPlacemark().getAddress2()
                    : address + ", " + theater.getPlacemark().getAddress2();
        }
        tvTheaterAddress.setText(address);
        // The distance is formatted by the shared helper from the placemark's value.
        UIUtils.setUpDistanceText(tvTheaterDistance, theater.getPlacemark().getDistance());
        // The date shown is the finder's current offset date, which matches the showtimes listed.
        tvDate.setText(Directory.getMoviesFinder().getCurrentOffsetDate());
    }

    /**
     * Times are greyed and not tappable once past, as on the showtimes list. A blue time has a
     * ticket URL that is still current, and a tap opens it outside the app.
     */
    private void setupShowtimes(Movie movie) {
        // Builds the grid from this theater's showtimes for the movie and the finder's current day
        // offset. It also passes the custom location flag.
        ShowtimesGridAdapter adapter = new ShowtimesGridAdapter(getActivity(),
                movie.getShowTime(theaterId).getShowTimes(), Directory.getMoviesFinder().getCurrentOffset(),
                Directory.IS_CUSTOM_LOCATION, false, true);
        gvShowtimes.setAdapter(adapter);
        gvShowtimes.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    // Each grid cell is a TextView tagged with its ShowtimesUrlItem. A cell of
                    // another kind, or one without that tag, throws here; the error is printed and
                    // the tap ignored.
                    TextView tv = (TextView) view;
                    String url = ((ShowtimesUrlItem) tv.getTag()).getUrl();
                    // Blue text marks a time that can still be booked. A grey time, or a blue one
                    // with an empty URL, does nothing.
                    if (tv.getCurrentTextColor() == Color.BLUE && !TextUtils.isEmpty(url)) {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void setupMovie(final Movie movie) {
        tvTitle.setText(movie.getTitle());

        // The map is rebuilt on each call and filled by UISetter. It is keyed by the movie's
        // rating text and holds drawable ids.
        Map<String, Integer> ratings = new HashMap<String, Integer>();
        UISetter.setUpMovieRatingsMap(ratings);
        Integer mpaa = ratings.get(movie.getRating());
        // A rating with a drawable shows as an icon. Otherwise it shows as text: a rating "NR"
        // with no entry shows "(NR)", and an empty rating shows nothing.
        if (mpaa != null) {
            ivMpaa.setImageResource(mpaa);
            ivMpaa.setVisibility(View.VISIBLE);
            tvMpaa.setVisibility(View.GONE);
        } else {
            ivMpaa.setVisibility(View.GONE);
            tvMpaa.setVisibility(View.VISIBLE);
            tvMpaa.setText(TextUtils.isEmpty(movie.getRating()) ? "" : "(" + movie.getRating() + ")");
        }

        // A length of 0 means none is known. The view then keeps its layout text instead of being
        // hidden.
        if (movie.getLength() != 0) {
            tvLength.setText(getString(R.string.showtimes_details_length, movie.getLength()));
        }
        setTextOrHide(tvGenre, movie.getGenre());
        // Only a non-empty cast goes through the labelled format string. An empty cast passes
        // null, which hides the view, so the label never shows alone.
        setTextOrHide(tvCast, TextUtils.isEmpty(movie.getCast()) ? null
                : getString(R.string.showtimes_details_cast, movie.getCast()));
        setTextOrHide(tvDirector, TextUtils.isEmpty(movie.getDirector()) ? null
                : getString(R.string.showtimes_details_director, movie.getDirector()));

        // Stars are from 0 to 5; a movie without any (0, or NaN when the response has none) shows
        // no stars.
        if (movie.getStars() > 0) {
            // The star bitmap is drawn by MovieHelper, sized against ivStars.
            ivStars.setImageBitmap(MovieHelper.createRatings(getActivity(), ivStars, movie.getStars()));
            ivStars.setVisibility(View.VISIBLE);
        } else {
            ivStars.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(movie.getSmallPoster()) || !TextUtils.isEmpty(movie.getMediumPoster())) {
            // The medium poster is preferred. For example, an empty medium URL with a small one
            // set loads the small poster, with the placeholder as its default.
            String url = TextUtils.isEmpty(movie.getMediumPoster()) ? movie.getSmallPoster() : movie.getMediumPoster();
            UIUtils.setImageWithDefault(ivPoster, url, false, R.drawable.movieplaceholder);
        } else {
            // With no poster URL at all, the placeholder is set as the background.
            UIUtils.setBackgroundDrawable(ivPoster, R.drawable.movieplaceholder);
        }
        // As on the showtimes list, a poster tap shows the large poster, or the medium one.
        ivPoster.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String posterUrl = movie.getLargePoster();
                if (TextUtils.isEmpty(posterUrl)) {
                    posterUrl = movie.getMediumPoster();
                }
                if (!TextUtils.isEmpty(posterUrl)) {
                    ShowPosterEvent event = new ShowPosterEvent();
                    event.setPosterUrl(posterUrl);
                    // Another component subscribed to the event bus shows the poster. Nothing is
                    // posted when both the large and medium URLs are empty.
                    Directory.getEventBus().post(event);
                }
            }
        });

        if (TextUtils.isEmpty(movie.getPlot())) {
            tvPlot.setVisibility(View.GONE);
        } else {
            tvPlot.setText(movie.getPlot());
            // The plot starts beside the poster and flows under it. The sizes it needs are known
            // only after layout.
            tvPlot.post(new Runnable() {
                @Override
                public void run() {
                    // The posted runnable can run after the fragment is detached. The window
                    // manager is then out of reach, so the flow is skipped and the plot stays as
                    // set above.
                    if (getActivity() != null) {
                        FlowTextHelper.tryFlowText(movie.getPlot(), ivPoster, tvPlot,
                                getActivity().getWindowManager().getDefaultDisplay(), EXTRA_LINES);
                    }
                }
            });
        }
    }

    /**
     * Null or empty text hides the view. Any other text is set and the view made visible.
     */
    private static void setTextOrHide(TextView tv, String text) {
        if (TextUtils.isEmpty(text)) {
            tv.setVisibility(View.GONE);
        } else {
            tv.setText(text);
            tv.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Only stores the id, with no refresh. Call it before onActivityCreated, where setupView reads
     * it.
     */
    public void setMovieId(String movieId) {
        this.movieId = movieId;
    }

    /**
     * Like setMovieId, this only stores the id and must run before setupView.
     */
    public void setTheaterid(String theaterId) {
        this.theaterId = theaterId;
    }
}
