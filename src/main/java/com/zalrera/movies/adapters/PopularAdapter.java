/*
 * Binds an expandable list in which each group is a movie row and each child is one theatre's
 * showtimes for that movie. Group rows read listMovies, and child rows read listShowtimes at the
 * same group index; theatre details come from the shared movie listings proxy. Both row kinds
 * reuse inflated views through holder objects kept in the view tag. Posters are drawn from a disk
 * cache or fetched by ImageLoader. Taps open a trailer, open TheatresActivity for a theatre, or
 * report expand and collapse to an optional OnExpandListener.
 */
package com.zalrera.movies.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalrera.movies.interfaces.OnExpandListener;
import com.zalrera.movies.model.Model;
import com.zalrera.movies.model.MovieListingsProxy;
import com.zalrera.movies.model.factory.vo.MovieVO;
import com.zalrera.movies.model.factory.vo.ShowtimeVO;
import com.zalrera.movies.model.factory.vo.TheatreVO;
import com.zalrera.movies.model.tasks.ImageLoader;
import com.zalrera.movies.model.utils.MoviesHelper;
import com.zalrera.movies.utils.Utils;
import com.zalrera.movies.view.TheatresActivity;
import com.zalrera.wny.R;

import java.io.File;
import java.util.List;

public class PopularAdapter extends BaseExpandableListAdapter {

    private LayoutInflater           inflater;
    private List<MovieVO>            listMovies;
    /**
     * Parallel to listMovies: the showtimes at index g belong to the movie at index g, one entry
     * per child row.
     */
    private List<List<ShowtimeVO>>   listShowtimes;

    private Context context;

    /**
     * Fetched once in the constructor from the Model registry; the cast throws ClassCastException
     * if the object registered under that key is not a MovieListingsProxy.
     */
    private MovieListingsProxy proxy;

    /**
     * Optional; while it is null, populateGroupView installs no expand handler.
     */
    private OnExpandListener expandListener;

    public PopularAdapter(Context theContext, List<MovieVO> theListMovies, List<List<ShowtimeVO>> theListShowtimes) {
        listMovies = theListMovies;
        listShowtimes = theListShowtimes;
        inflater = LayoutInflater.from(theContext);
        context = theContext;
        proxy = (MovieListingsProxy)Model.instance().getProxy("proxy.movie.listings");
    }

    /**
     * No backing objects are exposed: rows are built straight from the lists by position, so
     * getChild and getGroup give null to any caller.
     */
    public Object getChild(int groupPosition, int childPosition) {
        return null;
    }

    public long getChildId(int groupPosition, int childPosition) {
        return 0;
    }

    /**
     * Reuses theView when one is given, recovering its holder from the tag; otherwise it inflates
     * the sub-item layout and caches its three views. Then it binds the showtime at
     * listShowtimes[group][child].
     */
    public View getChildView(final int groupPosition,
    		               final int childPosition,
    		               boolean isLastChild,
    		               View theView,
    		               ViewGroup parent) {

        ViewChildHolder holder = null;
        if (theView == null) {
            theView = inflater.inflate(R.layout.popular_list_sub_item, null);
            holder = new ViewChildHolder();

            holder.theaterView = (LinearLayout)theView.findViewById(R.id.theaterView);
            holder.textTheatreName = (TextView)theView.findViewById(R.id.text_theatre_name);
            holder.layoutShowtimes = (LinearLayout)theView.findViewById(R.id.layout_showtimes);

            theView.setTag(holder);
        }
        else {
            holder = (ViewChildHolder)theView.getTag();
        }

        final ShowtimeVO vo = listShowtimes.get(groupPosition).get(childPosition);

        TheatreVO theatre = proxy.getTheatreById(vo.theatreId);
        // Children whose theatre the proxy does not know are cleared instead of bound.
        // populateChildView dereferences the theatre without its own check, so it relies on this
        // test.
        if (theatre != null) {
            populateChildView(listMovies.get(groupPosition), vo, holder);
        }
        else {
            holder.textTheatreName.setText("");
            holder.layoutShowtimes.removeAllViews();
            holder.theaterView.setOnClickListener(null);
        }

        return theView;
    }

    /**
     * Looks the theatre up again by id and names the row. It rebuilds the showtime buttons from
     * scratch and makes the whole theatre row open TheatresActivity.
     */
    private void populateChildView(final MovieVO movie, final ShowtimeVO vo, ViewChildHolder holder) {
        TheatreVO theatre = proxy.getTheatreById(vo.theatreId);
        holder.textTheatreName.setText(theatre.name);

        // Clearing first ensures that showtimes from the movie this recycled view last showed do
        // not stay beside the new ones.
        holder.layoutShowtimes.removeAllViews();

        holder.theaterView.setOnClickListener(
            new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.d("showtimes", "touch");
                    Intent intent = new Intent(context, TheatresActivity.class);
                    // CLEAR_TOP finishes any activities above an existing TheatresActivity in the
                    // task; NO_ANIMATION suppresses the transition.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    intent.putExtra("theater_id", vo.theatreId);
                    intent.putExtra("tab_index", 0);
                    context.startActivity(intent);
                }
        });

        MoviesHelper.createShowtimesLayout(holder.layoutShowtimes, vo, theatre.id);
    }

    /**
     * The count comes from the movie's own showTimes list, while getChildView reads listShowtimes.
     * listShowtimes.get(g) therefore needs at least this many entries, or an
     * IndexOutOfBoundsException follows.
     */
    public int getChildrenCount(int groupPosition) {
        return listMovies.get(groupPosition).showTimes.size();
    }

    public Object getGroup(int groupPosition) {
    	return null;
    }

    public int getGroupCount() {
    	return listMovies.size();
    }

    /**
     * Every group and child id is 0, in line with hasStableIds returning false.
     */
    public long getGroupId(int groupPosition) {
    	return 0;
    }

    public View getGroupView(final int groupPosition, 
                             final boolean isExpanded, 
                             View theView,
                             ViewGroup parent) {

        ViewGroupHolder holder = null;
        if (theView == null) {
            theView = inflater.inflate(R.layout.popular_list_item, null);
            holder = new ViewGroupHolder();
            holder.imagePoster = (LinearLayout)theView.findViewById(R.id.layout_image_poster);
            holder.layoutTrailer = (LinearLayout)theView.findViewById(R.id.button_trailer);
            holder.textTitle = (TextView)theView.findViewById(R.id.text_movie_title);
            holder.layoutStars = (LinearLayout)theView.findViewById(R.id.layout_rating);
            holder.textRating = (TextView)theView.findViewById(R.id.text_range);
            holder.textLength = (TextView)theView.findViewById(R.id.text_duration);
            holder.textDate = (TextView)theView.findViewById(R.id.text_date);
            holder.imageExpand = (ImageView)theView.findViewById(R.id.image_expand);
            holder.layoutExpand = (LinearLayout)theView.findViewById(R.id.layout_exp_theatres);

            theView.setTag(holder);
        }
        else {
            holder = (ViewGroupHolder)theView.getTag();
        }

        MovieVO vo = listMovies.get(groupPosition);
        populateGroupView(vo, holder, isExpanded, groupPosition);
        return theView;
    }

    public boolean hasStableIds() {
    	return false;
    }

    /**
     * Children are not selectable as list items; taps on a child are handled by the theatre row's
     * own click listener.
     */
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return false;
    }

    /**
     * Sets every field on each call, because a recycled holder may still show a previous movie's
     * poster, trailer, texts or arrow.
     */
    private void populateGroupView(final MovieVO vo,
                                   final ViewGroupHolder holder,
                                   final boolean isExpanded,
                                   final int groupViewIndex) {
        // vo.posters, vo.trailer and vo.length must be non-null, since length() and trim() are
        // called on them directly.
        final String url = vo.posters;
        String filename = Utils.getFileName(url);
        File cacheDir = context.getCacheDir();
        holder.imagePoster.setTag(url);
        // Empty URL shows the placeholder. A cached file is drawn from disk. Otherwise the
        // placeholder shows while ImageLoader downloads into the images folder and sets the result
        // on this holder unless the row has since been bound to another poster.
        if (url.length() > 0) {
            if (Utils.isFileExists(Utils.getPathToSaveImages(cacheDir), filename)) {
                Drawable drawable = Drawable.createFromPath(Utils.getPathToSaveImages(cacheDir)+"/"+filename);
                holder.imagePoster.setBackgroundDrawable(drawable);
            }
            else {
                holder.imagePoster.setBackgroundResource(R.drawable.movieplaceholder2x);
                ImageLoader loader = new ImageLoader() {
                    @Override
                    protected void onPostExecute(String result) {
                        super.onPostExecute(result);
                        if (!url.equals(holder.imagePoster.getTag())) {
                            return;
                        }
                        Drawable drawable = Drawable.createFromPath(result);
                        holder.imagePoster.setBackgroundDrawable(drawable);
                    }
                };
                loader.execute(url, Utils.getPathToSaveImages(cacheDir));
            }
        }
        else {
            holder.imagePoster.setBackgroundResource(R.drawable.movieplaceholder2x);
        }

        // Trimming hides the button for a whitespace-only trailer value. The listener acts only on
        // ACTION_UP and returns false, so the touch still reaches the view's own click handling.
        final String trailerUrl = vo.trailer.trim();
        if (trailerUrl.length() > 0) {
            holder.layoutTrailer.setVisibility(View.VISIBLE);
            holder.layoutTrailer.setClickable(true);
            holder.layoutTrailer.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        Intent viewIntent = new Intent("android.intent.action.VIEW", Uri.parse(trailerUrl));
                        context.startActivity(viewIntent);
                    }
                    return false;
                }
            });
        }
        else {
            // INVISIBLE rather than GONE keeps the button's space, so the row layout does not
            // shift.
            holder.layoutTrailer.setVisibility(View.INVISIBLE);
        }

        holder.textTitle.setText(vo.name);

        MoviesHelper.createRatingLayout(holder.layoutStars, vo.overall);
        // A rating of "PG" shows as "(PG)"; a null or empty rating shows nothing.
        holder.textRating.setText(TextUtils.isEmpty(vo.rating) ? "" : ("("+vo.rating+")"));
        
        String length = vo.length;
        // A length of "95" shows as "95 min"; an empty length clears any text left by a reused
        // view.
        if (length.length() > 0) {
            holder.textLength.setText(vo.length + " min");
        }
        else {
            holder.textLength.setText("");
        }
        
        holder.textDate.setText(vo.releaseDate);
        
        if (isExpanded) {
            holder.imageExpand.setImageResource(R.drawable.expandedarrowblack2x);
        }
        else {
            holder.imageExpand.setImageResource(R.drawable.collapsedarrowblack2x);
        }

        // The handler captures isExpanded and the group index at bind time. A tap on a row drawn
        // collapsed therefore calls onExpand, and a tap on one drawn expanded calls onCollapse.
        // Only ACTION_UP acts, and returning false leaves the event to other handlers.
        if (expandListener != null) {
            holder.layoutExpand.setOnTouchListener(
                    new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            if (event.getAction() == MotionEvent.ACTION_UP) {
                                if (!isExpanded) {
                                    expandListener.onExpand(groupViewIndex);
                                }
                                else {
                                    expandListener.onCollapse(groupViewIndex);
                                }
                            }
                            return false;
                        }
            });
        }
        
    }

    /**
     * Rows bound before this call get no expand handler until the list binds them again.
     */
    public void setExpandListener(OnExpandListener listener) {
        expandListener = listener;
    }

    /**
     * Holds the child row's views in the view's tag, so findViewById runs only when a row is first
     * inflated.
     */
    private class ViewChildHolder {
        
        LinearLayout theaterView;
        TextView textTheatreName;
        LinearLayout layoutShowtimes;
    }
    
    private class ViewGroupHolder {
        
        LinearLayout imagePoster;
        LinearLayout layoutTrailer;
        TextView textTitle;
        LinearLayout layoutStars;
        TextView textRating;
        TextView textLength;
        TextView textDate;
        ImageView imageExpand;
        LinearLayout layoutExpand;
    }
    
}
