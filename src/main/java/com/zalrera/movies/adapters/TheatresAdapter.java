/*
 * Binds an expandable list in which each group is a theatre and its children are the movies
 * showing there; listMovies is indexed in step with listTheatres. Group rows show the theatre's
 * name, address, distance and favourite star, and open map directions. Child rows show a movie's
 * poster, rating, length, showtimes at that theatre and an optional trailer link. Views are
 * recycled through holders kept in the view tag, and posters come from a disk cache or an
 * ImageLoader download. Toggling a favourite writes to DataStore and notifies an optional
 * OnFavouritesListener; expanding a theatre with no movies is undone and explained in a dialog.
 */
package com.zalrera.movies.adapters;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import com.zalrera.movies.interfaces.OnFavouritesListener;
import com.zalrera.movies.model.factory.vo.GeoPointVO;
import com.zalrera.movies.model.factory.vo.MovieVO;
import com.zalrera.movies.model.factory.vo.TheatreListVO;
import com.zalrera.movies.model.tasks.ImageLoader;
import com.zalrera.movies.model.utils.MoviesHelper;
import com.zalrera.movies.utils.DataStore;
import com.zalrera.movies.utils.Utils;
import com.zalrera.wny.R;

import java.io.File;
import java.util.List;

public class TheatresAdapter extends BaseExpandableListAdapter {

	private Context                 context;
    private LayoutInflater          inflater;
    /**
     * listMovies.get(g) holds the movies for listTheatres.get(g). Child lookups index both lists
     * with the same group position, so both need the same length.
     */
    private List<List<MovieVO>>     listMovies;
    private List<TheatreListVO>     listTheatres;
    private OnFavouritesListener    favsListener;


    public TheatresAdapter(Context theContext,
    		                 List<List<MovieVO>> theListMovies,
    		                 List<TheatreListVO> theListTheatres) {
        listMovies = theListMovies;
        listTheatres = theListTheatres;
        
        inflater = LayoutInflater.from(theContext);
        context = theContext;
}

	/**
	 * Children are the MovieVO objects themselves; group and child ids are simply their positions.
	 */
	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return listMovies.get(groupPosition).get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return listMovies.get(groupPosition).size();
	}

	/**
	 * Binds one movie row, passing the group's theatre id so that the showtimes shown belong to
	 * this theatre.
	 */
	@Override
	public View getChildView(int groupPosition,
			                 int childPosition,
			                 boolean isLastChild,
			                 View theView,
			                 ViewGroup parent) {

        ViewChildHolder holder = null;
        if (theView == null) {
            theView = inflater.inflate(R.layout.theatres_sub_item, null);
            holder = new ViewChildHolder();
            
            holder.theaterBottom = (LinearLayout)theView.findViewById(R.id.theater_item_bottom);
            holder.layoutPoster = (LinearLayout)theView.findViewById(R.id.layout_image_poster);
            holder.buttonPlay = (LinearLayout)theView.findViewById(R.id.button_trailer);
            holder.textTitle = (TextView)theView.findViewById(R.id.text_movie_title);
            holder.layoutRating = (LinearLayout)theView.findViewById(R.id.layout_rating);
            holder.textRange = (TextView)theView.findViewById(R.id.text_range);
            holder.textDuration = (TextView)theView.findViewById(R.id.text_duration);
            holder.layoutShowtimes = (TableLayout)theView.findViewById(R.id.layout_showings);

            theView.setTag(holder);
        }
        else {
            holder = (ViewChildHolder)theView.getTag();
        }

        // Only the last movie in a theatre shows the bottom strip, which closes off the group.
        // Other rows use GONE so the strip takes no space.
        if (isLastChild) {
            holder.theaterBottom.setVisibility(View.VISIBLE);
        }
        else {
            holder.theaterBottom.setVisibility(View.GONE);
        }
        
        MovieVO vo = listMovies.get(groupPosition).get(childPosition);
        String thId = listTheatres.get(groupPosition).id;
        populateChild(vo, holder, thId);
		
		return theView;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return listTheatres.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return listTheatres.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	/**
	 * Draws one theatre header. When asked to draw a group as expanded that has no movies, it
	 * collapses the group, draws the header collapsed and shows a dialog.
	 */
	@Override
	public View getGroupView(final int groupPosition,
			                 boolean isExpanded,
			                 View theView,
			                 ViewGroup parent) {
		
        ViewGroupHolder holder = null;
        if (theView == null) {
            theView = inflater.inflate(R.layout.theatres_list_item, null);
            holder = new ViewGroupHolder();
            
            holder.theaterItem = (LinearLayout)theView.findViewById(R.id.theater_item);
            holder.layoutImageExpand = (LinearLayout)theView.findViewById(R.id.layout_image_expand);
            holder.title = (TextView)theView.findViewById(R.id.text_theatre_title);
            holder.address = (TextView)theView.findViewById(R.id.text_theatre_address);
            holder.imageStar = (ImageView)theView.findViewById(R.id.image_star);
            holder.textDistance = (TextView)theView.findViewById(R.id.text_distance);
            holder.imageMap = (ImageView)theView.findViewById(R.id.image_map);
            
            theView.setTag(holder);
        }
        else {
            holder = (ViewGroupHolder)theView.getTag();
        }

        final TheatreListVO vo = listTheatres.get(groupPosition);
        if (isExpanded  &&
            listMovies.get(groupPosition).isEmpty()) {
            // Resetting the local flag makes populateGroupView draw the collapsed background and
            // arrow in this same pass. The cast that follows requires the parent to be an
            // ExpandableListView.
            isExpanded = false;
            
            ((ExpandableListView)parent).collapseGroup(groupPosition);

            // setCancelable(true) lets the back key dismiss the dialog as well as the OK button.
            AlertDialog alt_bld = new AlertDialog.Builder(context).create();
            alt_bld.setMessage("Sorry, this theater has no movies listed at this time.");
            alt_bld.setCancelable(true);
            alt_bld.setButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            alt_bld.show();
        }
        populateGroupView(vo, holder, isExpanded);
        
		return theView;
	}

	/**
	 * Ids are the group and child positions, and the adapter reports them as stable.
	 */
	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

    /**
     * Resets each field of the child holder, since a recycled view may carry another movie's
     * title, rating, poster, showtimes and trailer handler.
     */
    private void populateChild(final MovieVO vo,
    		                   final ViewChildHolder holder,
    		                   final String theTheatreId) {
    	
        holder.textTitle.setText(vo.name);

        MoviesHelper.createRatingLayout(holder.layoutRating, vo.overall);

        // A rating of "R" shows as "(R)"; a null or empty rating clears the text.
        holder.textRange.setText(TextUtils.isEmpty(vo.rating) ? "" : ("(" + vo.rating + ")"));
        
        // TextUtils.isEmpty treats null as empty, so a missing length shows nothing; "110" shows
        // as "110 min".
        if (!TextUtils.isEmpty(vo.length)) {
        	holder.textDuration.setText(vo.length + " min");
        }
        else {
        	holder.textDuration.setText("");
        }
        
        // Empty URL shows the placeholder. A cached file is drawn from disk. Otherwise the
        // placeholder shows while ImageLoader downloads and then sets the poster on this holder
        // if the row is still bound to the same poster URL.
        final String url = vo.posters;
        holder.layoutPoster.setTag(url);
        String filename = Utils.getFileName(url);
        File cacheDir = context.getCacheDir();
        if (url.length() > 0) {
            if (Utils.isFileExists(Utils.getPathToSaveImages(cacheDir), filename)) {
                Drawable drawable = Drawable.createFromPath(Utils.getPathToSaveImages(cacheDir)+"/"+filename);
                holder.layoutPoster.setBackgroundDrawable(drawable);
            }
            else {
                holder.layoutPoster.setBackgroundResource(R.drawable.movieplaceholder2x);
                ImageLoader loader = new ImageLoader() {
                    @Override
                    protected void onPostExecute(String result) {
                        super.onPostExecute(result);
                        if (url.equals(holder.layoutPoster.getTag())) {
                            Drawable drawable = Drawable.createFromPath(result);
                            holder.layoutPoster.setBackgroundDrawable(drawable);
                        }
                    }
                };
                loader.execute(url, Utils.getPathToSaveImages(cacheDir));
            }
        }
        else {
            holder.layoutPoster.setBackgroundResource(R.drawable.movieplaceholder2x);
        }
        
        // Passes the group's theatre id along with the movie so the helper builds this row's
        // showtime table.
        MoviesHelper.createShowtimesLayout(holder.layoutShowtimes, vo, theTheatreId);
        
        // vo.trailer must be non-null; trimming hides the button for blank values. Returning false
        // from onTouch leaves the event for the view's own click handling.
        final String trailerUrl = vo.trailer.trim();
        if (trailerUrl.length() > 0) {
            holder.buttonPlay.setVisibility(View.VISIBLE);
            holder.buttonPlay.setClickable(true);
            holder.buttonPlay.setOnTouchListener(new View.OnTouchListener() {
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
            // INVISIBLE keeps the button's space, so the row looks the same with or without a
            // trailer.
            holder.buttonPlay.setVisibility(View.INVISIBLE);
        }
        
    }
    
    /**
     * isExpanded picks the background and arrow drawables. The star and map handlers are installed
     * again on each bind so they act on the vo now shown.
     */
    private void populateGroupView(final TheatreListVO vo,
                                   final ViewGroupHolder holder,
                                   boolean isExpanded) {
        if (isExpanded) {
            holder.theaterItem.setBackgroundResource(R.drawable.theater_item_bg_expanded);
            holder.layoutImageExpand.setBackgroundResource(R.drawable.expandedarrowblack2x);
        }
        else {
            holder.theaterItem.setBackgroundResource(R.drawable.theater_item_bg_collapsed);
            holder.layoutImageExpand.setBackgroundResource(R.drawable.collapsedarrowblack2x);
        }
        
        holder.title.setText(vo.title);
        holder.address.setText(vo.address);
        holder.textDistance.setText(vo.distance);
        
        if (vo.isFavourite) {
        	holder.imageStar.setImageResource(R.drawable.favorites_btn_selected);
        }
        else {
        	holder.imageStar.setImageResource(R.drawable.favorites_btn);
        }
        holder.imageStar.setClickable(true);
        holder.imageStar.setOnTouchListener(new View.OnTouchListener() {
        	
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Each tap flips vo.isFavourite in memory, swaps the icon, and saves or removes
                // the theatre id in DataStore. The row therefore keeps its state when rebound. The
                // listener is told only after the store is updated.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    DataStore store = new DataStore(context);
                	if (vo.isFavourite) {
                		holder.imageStar.setImageResource(R.drawable.favorites_btn);
                		vo.isFavourite = false;
                		
                		store.removeFromFavorites(vo.id);
                	}
                	else {
                		holder.imageStar.setImageResource(R.drawable.favorites_btn_selected);
                		vo.isFavourite = true;
                		
                		store.saveToFavorites(vo.id);
                	}
                	if (favsListener != null) {
                		favsListener.onTheatreFavsChange();
                	}
                }
                return false;
            }
        });
        
        holder.imageMap.setClickable(true);
        holder.imageMap.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Builds a directions query from the stored current location to the theatre's
                // point. For example, stored "1.5" and "2.5" with point 3.25, 4.75 give
                // &saddr=1.5,2.5&daddr=3.25,4.75. vo.point must be non-null. ACTION_VIEW lets the
                // system choose an app that handles the URI.
                if (event.getAction() == MotionEvent.ACTION_UP) {
					GeoPointVO point = vo.point;
		            String sourceLat = DataStore.getCurrentLatitude(context);
		            String sourceLon = DataStore.getCurrentLongitude(context);
		            Double destLan = point.latitude;
		            Double destLon = point.longitude;

		            String urlParams = "&saddr=" + sourceLat + "," + sourceLon + "&daddr=" + destLan + "," + destLon;
		            Uri uri = Uri.parse("http://maps.google.com/maps?" + urlParams);
		            Intent intent = new Intent(android.content.Intent.ACTION_VIEW, uri);
		            context.startActivity(intent);
                }
                return false;
            }
        });

    }

    /**
     * Can be set at any time, because the star handlers read the field only when tapped.
     */
    public void setFavsListener(OnFavouritesListener favsListener) {
        this.favsListener = favsListener;
    }

	/**
	 * Holds the movie row's views in the view's tag, so findViewById runs only when a row is
	 * inflated.
	 */
	class ViewChildHolder {
		
	    LinearLayout theaterBottom;
		LinearLayout layoutPoster;
		LinearLayout buttonPlay;
		TextView textTitle;
		LinearLayout layoutRating;
		TextView textRange;
		TextView textDuration;
		TableLayout layoutShowtimes;
	}
	
	/**
	 * Holds the theatre header's views in the view's tag, so recycled headers skip the view
	 * lookups.
	 */
	class ViewGroupHolder {
		
	    LinearLayout theaterItem;
	    LinearLayout layoutImageExpand;
	    TextView title;
	    TextView address;
	    ImageView imageStar;
	    TextView textDistance;
	    ImageView imageMap;
	}

}
