/*
 * Shows an expandable list in which each group is a theater and each child is a movie playing
 * there, both read from the shared MoviesResult, which setResult can replace. A group row shows
 * the theater's name, address and distance, a favorite toggle saved through DataStore, and a map
 * button that opens directions. A child row shows the movie's title, ratings, poster, IMAX and 3D
 * badges, showtimes and a trailer button. Rows are recycled through holders kept in the view tag,
 * so each bind must set every view it changes.
 */
package com.zalrera.yp.ui.adapters;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalrera.movies.events.ShowPosterEvent;
import com.zalrera.movies.modelcore.Movie;
import com.zalrera.movies.modelcore.MovieShowtime;
import com.zalrera.movies.modelcore.Showtime;
import com.zalrera.movies.modelcore.Theater;
import com.zalrera.movies.modelcore.results.MoviesResult;
import com.zalrera.movies.modelcore.utils.MovieHelper;
import com.zalrera.movies.utils.DataStore;
import com.zalrera.movies.utils.UISetter;
import com.zalrera.wny.R;
import com.zalrera.yp.Directory;
import com.zalrera.yp.utils.UserLocation;
import com.zalrera.yp.utils.UserLocationTools;
import com.zalrera.yp.vaults.NV;
import com.flurry.android.FlurryAgent;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import utilities.UIUtils;
import utilities.location.LatLng;
import utilities.log.Dlog;

public class ShowtimesAdapter extends BaseExpandableListAdapter{

	private Context context;
	private final int widthOfScreen;
	private final LayoutInflater inflater;
	private MoviesResult mResult;
	/**
	 * Filled by UISetter in the constructor and used as a lookup from a movie's rating string to a
	 * drawable resource id.
	 */
	private final Map<String, Integer> ratings;
	/**
	 * Holds the screen's densityDpi, which picks the poster size in populateChild.
	 */
	private final int density;

	private final String IMAX="IMAX";
	private final String THREED="3D";

	/**
	 * The width is passed on to MovieHelper when it builds the showtimes row.
	 */
	public ShowtimesAdapter(Context theContext, MoviesResult result, int width) {
		mResult = result;
		inflater = LayoutInflater.from(theContext);
		context = theContext;
		ratings = new HashMap<String, Integer>();
		UISetter.setUpMovieRatingsMap(ratings);
		widthOfScreen = width;
		
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		density = metrics.densityDpi;
	}

	
	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View theView,
			final ViewGroup parent) {
		ViewGroupHolder holder = null;

		// A new row is inflated only when there is no view to recycle; otherwise its holder comes
		// from the tag.
		if(theView == null) {
			theView = inflater.inflate(R.layout.expandlist_showtimes_parent_item, null);
			holder = new ViewGroupHolder();
			holder.theaterItem = (LinearLayout) theView.findViewById(R.id.theater_item);
			holder.layoutImageExpand = (ImageView) theView.findViewById(R.id.layout_image_expand);
			holder.title = (TextView) theView.findViewById(R.id.text_theatre_title);
			holder.address = (TextView) theView.findViewById(R.id.text_theatre_address);
			holder.address2 = (TextView) theView.findViewById(R.id.text_theatre_address2);
			holder.favorite = (ImageView) theView.findViewById(R.id.image_star);
			holder.textDistance = (TextView) theView.findViewById(R.id.text_distance);
			holder.imageMap = (ImageView) theView.findViewById(R.id.image_map);

			theView.setTag(holder);
		} else {
			holder = (ViewGroupHolder)theView.getTag();
		}
		
		//Check to see if this theater has any movies
		Theater theater = (Theater) getGroup(groupPosition);
		
		// Both branches restyle every view they touch, so a recycled row does not keep the dimmed
		// or normal look of the theater it showed before.
		if(theater.getMovieList().isEmpty())
		{
			disableView(holder);
		}
		else
		{
			enableView(holder);
		}
		
		if(isExpanded&&!theater.getMovieList().isEmpty())
		{

		}
		populateGroupView(theater, holder, isExpanded);

		return theView;
	}

	/**
	 * Used for a theater whose movie list is empty: the expand arrow is hidden, but the row keeps
	 * its space.
	 */
	private void disableView(ViewGroupHolder holder)
	{
		//make different if theater has no movies listed for it
		holder.layoutImageExpand.setVisibility(View.INVISIBLE);

		//if this theater has no movie listings, dim the map and favorite buttons
		UIUtils.setImageAlpha(holder.imageMap, NV.DISABLED_MOVIE_OPACITY);
		UIUtils.setImageAlpha(holder.favorite, NV.DISABLED_MOVIE_OPACITY);
			
		//Dim out the theater title and address
		int color=context.getResources().getColor(R.color.movies_lightened_text);
		holder.address.setTextColor(color);
		holder.address2.setTextColor(color);
		holder.textDistance.setTextColor(color);
		holder.title.setTextColor(color);
	}
	
	/**
	 * Undoes every change disableView makes. Titles and distance use the font color, and both
	 * address lines use the address color.
	 */
	private void enableView(ViewGroupHolder holder)
	{
		holder.layoutImageExpand.setVisibility(View.VISIBLE);
		//undim the map and favorite buttons
		UIUtils.setImageAlpha(holder.imageMap, NV.ENABLED_OPACITY);
		UIUtils.setImageAlpha(holder.favorite, NV.ENABLED_OPACITY);
				
		//undim the theater title and address
		int color=context.getResources().getColor(R.color.theater_address_color);
		int titleColor = context.getResources().getColor(R.color.theater_font_color);
		holder.address.setTextColor(color);
		holder.address2.setTextColor(color);
		holder.textDistance.setTextColor(titleColor);
		holder.title.setTextColor(titleColor);
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View theView, ViewGroup parent) {
		ViewChildHolder holder = null;
		if(theView == null) {
			theView = inflater.inflate(R.layout.expandlist_showtimes_child_item, null);

			holder = new ViewChildHolder();

			holder.layoutPoster = (ImageView) theView.findViewById(R.id.layout_image_poster);
			holder.buttonPlay = (ImageView)theView.findViewById(R.id.button_trailer);
			holder.textTitle = (TextView) theView.findViewById(R.id.text_movie_title);
			holder.movieRating = (ImageView) theView.findViewById(R.id.movieRating);
			holder.imaxView = (ImageView) theView.findViewById(R.id.imaxImageView);
			holder.threeDView = (ImageView) theView.findViewById(R.id.threeDImageView);
			holder.textRange = (TextView) theView.findViewById(R.id.movieRatingText);
			holder.textDuration = (TextView) theView.findViewById(R.id.text_duration);
			holder.layoutShowtimes = (LinearLayout) theView.findViewById(R.id.layout_showings);
			holder.movieRatingText = (TextView) theView.findViewById(R.id.movieRatingText);
			holder.showtimesLayout =  (LinearLayout) theView.findViewById(R.id.theatres_sub_item_showtimes_layout);
			holder.fandangoLayout = (LinearLayout) theView.findViewById(R.id.theatres_sub_item_fandango_items);
			holder.fullStars = (ImageView) theView.findViewById(R.id.fullstars);
			holder.emptyStars = (ImageView) theView.findViewById(R.id.emptystars);
			holder.rating = (ImageView)theView.findViewById(R.id.list_theaters_child_rating_popcorn);
			holder.ratingText = (TextView)theView.findViewById(R.id.list_theaters_child_rating_text);
			holder.ratingArea = (View)theView.findViewById(R.id.list_theaters_child_rating_area);
			holder.moviecardlayout = (LinearLayout) theView.findViewById(R.id.moviecardlayout);
			holder.moviedetails =  (LinearLayout) theView.findViewById(R.id.moviedetails);
			theView.setTag(holder);
		} else {
			holder = (ViewChildHolder)theView.getTag();
		}

		// getChild looks the movie up in the result by the entry at childPosition in this
		// theater's movie list.
		Theater theater = (Theater) getGroup(groupPosition);
		Movie movie = (Movie) getChild(groupPosition, childPosition);
		String thId = theater.getId();
		Dlog.d("ShowtimesAdapter","Group Position : "+ groupPosition);
		Dlog.d("ShowtimesAdapter","Group Chield Count : "+ getChildrenCount(groupPosition));
		populateChild(movie, holder,thId);
		// The layered background is set only on API 21 and later.
		if(Build.VERSION.SDK_INT >= 21){
		theView.findViewById(R.id.moviedetails).setBackgroundResource(
				R.drawable.layer);}
			
			theView.findViewById(R.id.expand_parent_divider).setVisibility(View.GONE);
			// Each child gets 20 px of padding on the left and right and 15 px on top. Only the
			// last child of a theater also gets 15 px at the bottom, which closes off the group.
			if(!isLastChild)
			{
				theView.setPadding(20, 15, 20, 0);
			}
			else
			{
				theView.setPadding(20, 15, 20, 15);
			}
		
		return theView;
	}

	/**
	 * Any exception, such as a null result or an index out of range, is swallowed and gives null.
	 */
	@Override
	public Object getGroup(int groupPosition) {
		Theater result = null;
		try{
			result= mResult.getTheater(groupPosition);
		}catch(Exception e){}

		return result;
	}

	/**
	 * Gives 0 when the result or its theater list can't be read, so the list shows no groups.
	 */
	@Override
	public int getGroupCount() {
		int count=0;
		try{
			count = mResult.getTheatersList().size();
		}catch(Exception e){}

		return count;
	}

	/**
	 * Every group and child id is 0, and hasStableIds returns false.
	 */
	@Override
	public long getGroupId(int groupPosition) {
		return 0;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		Object obj =null;
		try {
			obj = mResult.getMovies().get(mResult.getTheater(groupPosition).getMovieList().get(childPosition));
		} catch (Exception e) {
		}
		return obj;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return 0;
	}

	/**
	 * Gives 0 on any exception, so a theater that can't be read shows no children.
	 */
	@Override
	public int getChildrenCount(int groupPosition) {
		int count = 0;
		try {
			count = mResult.getTheater(groupPosition).getMovieList().size();
		} catch (Exception e) {}

		return count;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	private void populateGroupView(Theater theater, ViewGroupHolder holder, boolean isExpanded) {
		// A new DataStore is made on each bind to check whether the theater is a favorite.
		DataStore store = new DataStore(context);

		if(isExpanded==true){
			holder.layoutImageExpand.setImageResource(R.drawable.ic_movies_arrow_open);
		}else{
			holder.layoutImageExpand.setImageResource(R.drawable.ic_movies_arrow_closed);
		}

		holder.title.setText(theater.getName());
		holder.address.setText(theater.getPlacemark().getAddress1());
		holder.address2.setText(theater.getPlacemark().getAddress2());
		
		UIUtils.setUpDistanceText(holder.textDistance,
									theater.getPlacemark().getDistance());
		
		if(store.isFavorite(theater.getId()))
		{
			holder.favorite.setImageResource(R.drawable.ic_movies_favorite_selected);
		}
		else
		{
			holder.favorite.setImageResource(R.drawable.ic_movies_favorite_default);
		}
		holder.favorite.setClickable(true);
		// The theater id is kept in the view's tag and read when the touch happens, so a recycled
		// view acts on the theater it shows now.
		holder.favorite.setTag(theater.getId());
		holder.favorite.setOnTouchListener(new View.OnTouchListener() {					
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				boolean consume = false;
				String tId = null;
				try {
					tId = (String)v.getTag();

					// Only ACTION_UP toggles the favorite: the icon swaps and the id is removed
					// from or saved to the DataStore. Only this event returns true.
					if(event.getAction() == MotionEvent.ACTION_UP)
					{
						DataStore store = new DataStore(v.getContext());
						if(store.isFavorite(tId))
						{
							holder.favorite.setImageResource(R.drawable.ic_movies_favorite_default);
							store.removeFromFavorites(tId);
						}
						else
						{
							holder.favorite.setImageResource(R.drawable.ic_movies_favorite_selected);
							store.saveToFavorites(tId);
						}
						consume = true;
					}



				} catch (Exception e) {
					e.printStackTrace();
				}			

				return consume;
			}
		});

		holder.imageMap.setClickable(true);
		// The tag holds the theater's LatLng coordinates. On ACTION_UP a directions URL from the
		// user's current location to the theater is opened through a chooser.
		holder.imageMap.setTag(theater.getPlacemark().getCoordinates());
		holder.imageMap.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				try{
					if(event.getAction() == MotionEvent.ACTION_UP)
					{
						LatLng point = (LatLng)v.getTag();
						UserLocation ul = UserLocation.getCurrentLocation(context);
						UserLocation ul2 = new UserLocation(point);
						Uri uri = Uri.parse(UserLocationTools.getDirectionsUrl(ul, ul2));
						Intent intent = new Intent(Intent.ACTION_VIEW, uri);
						context.startActivity(Intent.createChooser(intent, "Directions with:"));
					}
				}catch(Exception e){
					e.printStackTrace();
				}
				// The listener always returns false, so the view's own touch handling still runs.
				return false;
			}
		});
	}

	private void populateChild(Movie movie, ViewChildHolder holder,String theTheatreId){
		holder.textTitle.setText(movie.getTitle());

		// An average rating of exactly 0.00 hides the rating icon and its text. Even so, the text
		// and icon are still set just below.
		if(movie.getAverage().getRating()==0.00 )
		{
			holder.ratingText.setVisibility(View.GONE);
			holder.rating.setVisibility(View.GONE);
		}
		else
		{
			holder.ratingText.setVisibility(View.VISIBLE);
			holder.rating.setVisibility(View.VISIBLE);
		}
		holder.ratingText.setText(movie.getAverage().getRatingStr());
		UIUtils.setImage(holder.rating, movie.getAverage().getIconUrl(), false);

		if(movie.getLength()!=0)
		{
			holder.textDuration.setText(movie.getLength()+ " min");
		}
		else
		{
			holder.textDuration.setText("");
		}
		holder.movieRatingText.setVisibility(View.GONE);
		// If the rating string is not a key in ratings, get returns null, and unboxing it for
		// setImageResource throws. The catch then shows the rating as text instead, e.g. "PG-13"
		// not in the map gives "(PG-13)", and an empty rating gives "".
		try{
			holder.movieRating.setVisibility(View.VISIBLE);
			holder.movieRating.setImageResource(ratings.get(movie.getRating()));
		}catch(Exception e){
			holder.movieRating.setVisibility(View.GONE);
			holder.movieRatingText.setVisibility(View.VISIBLE);
			holder.movieRatingText.setText(TextUtils.isEmpty(movie.getRating())? "" : "(" + movie.getRating() + ")");
		}

		//clear imax and 3D check
		holder.imaxView.setVisibility(View.GONE);
		holder.threeDView.setVisibility(View.GONE);

		//check to see if it has IMAX or 3D
		String[] name = movie.getTitle().split(" ");
		for(String k: name)
		{
			if((k.toUpperCase(Locale.ENGLISH)).equals(IMAX)){
				holder.imaxView.setVisibility(View.VISIBLE);
			}
			if((k.toUpperCase(Locale.ENGLISH)).equals(THREED)){
				holder.threeDView.setVisibility(View.VISIBLE); 
			}
		}

		String url=movie.getSmallPoster();               
		// Screens at 320 dpi or more get the medium poster instead of the small one. If that URL
		// is empty, the placeholder is set as the background.
		if(density>=320)                 {
			url=movie.getMediumPoster();
		}              

		if(!TextUtils.isEmpty(url))
		{
			UIUtils.setImageWithDefault(holder.layoutPoster, url, false, R.drawable.movieplaceholder);
		}
		else
		{
			UIUtils.setBackgroundDrawable(holder.layoutPoster, R.drawable.movieplaceholder);
		}

		Showtime showtime = movie.getShowTime(theTheatreId);
		List<MovieShowtime> listShowtimes = showtime.getShowTimes();

		// Only the first showtime's ticket URL decides whether the ticket row is shown. When there
		// are no showtimes, the row keeps the visibility from the view's last bind.
		if(listShowtimes.size()>0)
		{
			if(TextUtils.isEmpty(listShowtimes.get(0).getTicketUrl()))
			{
				holder.fandangoLayout.setVisibility(View.GONE);
			}
			else
			{
				holder.fandangoLayout.setVisibility(View.VISIBLE);
			}
		}


		// The ticket row's visibility, set just above, is passed in, so this call must come after
		// that check.
		MovieHelper.createShowtimesLayout(holder.layoutShowtimes, movie, theTheatreId,
				widthOfScreen, holder.fandangoLayout.getVisibility() == View.VISIBLE, 0, Directory.IS_CUSTOM_LOCATION, false, true, false);
		
		holder.showtimesLayout.invalidate();
		holder.showtimesLayout.refreshDrawableState();


		if(!TextUtils.isEmpty(movie.getTrailerUrl()))
		{
			// The trimmed URL goes in the button's tag, and the click handler reads it back from
			// there. The click opens it with ACTION_VIEW and logs a "Trailer Clicked" Flurry
			// event.
			final String trailerUrl = movie.getTrailerUrl().trim();
			holder.buttonPlay.setVisibility(View.VISIBLE);	    	
			holder.buttonPlay.setTag(trailerUrl);
			holder.buttonPlay.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					try{
						String tag = (String)v.getTag();

						Dlog.d("showtimesurl", tag);

						Intent viewIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(tag));
						context.startActivity(viewIntent);
						FlurryAgent.logEvent("Trailer Clicked");
					}catch(Exception e){
						e.printStackTrace();
					}
				}
			});
		}
		else
		{
			// INVISIBLE, not GONE, keeps the button's space when there is no trailer.
			holder.buttonPlay.setVisibility(View.INVISIBLE);
		}

		holder.layoutPoster.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View theView)
			{
				try{
					// The large poster is used first and the medium one if it is empty. If both
					// are empty, no ShowPosterEvent is posted to the event bus.
					String posterUrl = movie.getLargePoster();    
					if(posterUrl == null || posterUrl.equals("")){
						posterUrl=movie.getMediumPoster();
					}
					if(posterUrl != null && !posterUrl.equals(""))
					{
						ShowPosterEvent showPosterEvent = new ShowPosterEvent();
						showPosterEvent.setPosterUrl(posterUrl);
						Directory.getEventBus().post(showPosterEvent);
					}
				}catch(Exception e){
					e.printStackTrace();
				}
			};
		});
	}

	public MoviesResult getResult() {
		return mResult;
	}

	/**
	 * Only the field is replaced. The list does not redraw until the caller notifies the adapter.
	 */
	public void setResult(MoviesResult mResult) {
		this.mResult = mResult;
	}

	class ViewGroupHolder{
		ImageView layoutImageExpand;
		TextView address;
		TextView address2;
		TextView title;
		ImageView favorite;
		TextView textDistance;
		ImageView imageMap;
		LinearLayout theaterItem;
	}

	class ViewChildHolder{
		ImageView layoutPoster;
		ImageView movieRating;
		ImageView buttonPlay;
		LinearLayout fandangoLayout;
		TextView textTitle;
		TextView movieRatingText;
		ImageView imaxView;
		ImageView threeDView;
		TextView textRange;
		TextView textDuration;
		LinearLayout layoutRating;
		LinearLayout layoutShowtimes;
		LinearLayout showtimesLayout;
		ImageView fullStars;
		ImageView emptyStars;
		ImageView rating;
		TextView  ratingText;
		View ratingArea;
		LinearLayout moviecardlayout;
		LinearLayout moviedetails;
		boolean hasBeenShown;
	}
}
