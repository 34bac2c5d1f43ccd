/*
 * Builds Android views from movie data and reshapes parsed movie maps into lists.
 * createRatingLayout fills a row with five star images from a numeric rating string. The two
 * createShowtimesLayout overloads lay out showtimes either as table rows of four clickable times
 * or as plain rows of eight white times, each formatted by formatShowTime. createMoviesList and
 * createListShowtimes turn HashMap values into lists in the maps' iteration order. The string
 * constants hold key names and two .php action names.
 */
package com.zalrera.movies.model.utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.text.Html;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.zalrera.movies.model.factory.vo.MovieShowTimeVO;
import com.zalrera.movies.model.factory.vo.MovieVO;
import com.zalrera.movies.model.factory.vo.ShowtimeVO;
import com.zalrera.wny.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class MoviesHelper {
	
	public static final String KEY_APP = "app";
	public static final String KEY_VER = "ver";
	public static final String KEY_SDK = "sdk";
	public static final String KEY_RETURNFMT = "returnfmt";
	public static final String KEY_WHERE = "where";
	public static final String KEY_UUID = "uuid";
	public static final String KEY_OS = "os";
	public static final String KEY_DEVICE = "device";
	public static final String KEY_OFFSET = "offset";
	public static final String KEY_DATE = "date";
	public static final String KEY_LAT = "lat";
    public static final String KEY_LON = "lon";

	public static final String ACTION_MOVIE_LISTING = "showtimes.php";
	public static final String ACTION_UPCOMING_MOVIES = "upcoming.php";
	
	public static void createRatingLayout(LinearLayout layoutRating, String stars){
		
	 
		Context context = layoutRating.getContext();
		layoutRating.removeAllViews();
		// An empty rating draws five empty stars; a non-numeric string would throw
		// NumberFormatException at the parse below.
		if(stars.length()==0){
			for(int i=0;i<5; i++)
				addStar(context, layoutRating, R.drawable.emptystar2x);
			return;
			
		}
		
		// The cast truncates, so "3.8" gives 3 full stars.
		int fullStars = (int)Double.parseDouble(stars);
		int counter;
		for(counter=0;counter<fullStars; counter++){
			addStar(context, layoutRating, R.drawable.star2x);
		}
		
		// The fraction is already below 1, so the modulo leaves it unchanged: "3.6" gives 0.6 and
		// "3.8" gives 0.8.
		double halfStar = ((Double.parseDouble(stars)-fullStars)%100);
		// A fraction strictly between 0.25 and 0.75 adds a half star, so "3.6" draws 3 full, 1
		// half and 1 empty; exactly 0.25 or less adds nothing.
		if(halfStar>0.25 && halfStar <0.75){
			addStar(context, layoutRating, R.drawable.halfstar2x);
			counter++;
		}
			
		// A fraction of 0.75 or more rounds up to a full star, so "3.8" draws 4 full and 1 empty.
		if(halfStar>=0.75){
			addStar(context, layoutRating, R.drawable.star2x);
			counter++;
		}
			
		// Pads to five stars; a rating of 5 or more adds no empty stars.
		for(; counter<5; counter++){
			addStar(context, layoutRating, R.drawable.emptystar2x);
		}
	}

    private static int ratings_width;
    private static int ratings_height;
	private static void addStar(Context context, LinearLayout layoutRating, int resourceImg){


        float scale = context.getResources().getDisplayMetrics().density;
		ImageView imageStar = new ImageView(context);
		imageStar.setImageResource(resourceImg);


		// Size is 16.88 x 30 in density-independent units converted to pixels; at density 2 each
		// star is 33 x 60 px after truncation.
		imageStar.setLayoutParams(new ViewGroup.LayoutParams((int)(16.88*scale), (int)(30f*scale)));

        layoutRating.addView(imageStar);
	}
	
	public static void createShowtimesLayout(TableLayout layoutContent, MovieVO movie, String theTheatreId){
		Context context = layoutContent.getContext();
        float scale = context.getResources().getDisplayMetrics().density;
		layoutContent.removeAllViews();
		
		ShowtimeVO showtime = movie.getShowTime(theTheatreId);
		ArrayList<MovieShowTimeVO> listShowtimes = showtime.showTimes;
		int size = listShowtimes.size();

		// Runs size/4 + 1 rows, so with 8 showtimes rows 0 and 1 hold four times each and row 2 is
		// added empty; with 0 showtimes one empty row is added.
		int layoutsCount = size/4;
		for(int i = 0; i <=layoutsCount ;i++){ //i per row 

			TableRow row = new TableRow(context);
			for(int j = 0; j< 4; j++){//j per cell  

				// Stops a row early when its flat index i*4 + j passes the list end, e.g. the 7th
				// of 6 showtimes.
				if (listShowtimes.size() <= i*4 + j)//stop when there are no more showtimes for this row
					break;
					
				MovieShowTimeVO movShowtime=listShowtimes.get(i*4 + j);
				final String url = movShowtime.ticketUrl.trim();
				TextView textShowtime = new TextView(context);
                textShowtime.setPadding(0, 0, (int) (12f * scale), (int) (5f * scale));
				textShowtime.setTextSize(13);
				textShowtime.setTypeface(Typeface.DEFAULT_BOLD);
                textShowtime.setTextColor(Color.BLUE);
                textShowtime.setText(formatShowTime(movShowtime.time));
				// A non-empty trimmed ticket URL makes the time clickable and blue; an empty one
				// turns it black, overriding the blue set above.
				if (url.length() > 0) {
                    textShowtime.setClickable(true);
					textShowtime.setTextColor(Color.BLUE);
					textShowtime.setOnTouchListener(new View.OnTouchListener() {

						@Override
						public boolean onTouch(View v, MotionEvent event) {
							 
							// Opens the URL on finger up; returning false leaves the touch event
							// unconsumed.
							if(event.getAction()==MotionEvent.ACTION_UP){
								Intent viewIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
								context.startActivity(viewIntent);
							}
							return false;
						}
					});
                } else
                    textShowtime.setTextColor(Color.BLACK);


				row.addView(textShowtime);
			}//end j
			layoutContent.addView(row);
		} //end i
		
	}
	
	/**
	 * Reads a 24-hour "HH:mm" time and writes it as 12-hour "hh:mm" with no AM/PM marker, dropping
	 * a leading zero: "13:05" becomes "01:05" then "1:05", and "00:15" becomes "12:15".
	 */
	public static String formatShowTime(String originalDate) {
        final SimpleDateFormat isoFormat = new SimpleDateFormat("HH:mm");
        Date date;
		 
		try {
			date = isoFormat.parse(originalDate);
		} catch (ParseException e) {
			// An unparseable time falls back to the current clock time.
			date = new Date();
		}

		final SimpleDateFormat formatter2 = new SimpleDateFormat("hh:mm");
        String formattedDate = formatter2.format(date);
        if (formattedDate.charAt(0) == '0') {
                formattedDate = formattedDate.substring(1);
        }

        return formattedDate;
	}
	
	public static void createShowtimesLayout(LinearLayout layoutContent, ShowtimeVO showtime, String theTheatreId){
        float scale = layoutContent.getContext().getResources().getDisplayMetrics().density;
		layoutContent.removeAllViews();
		ArrayList<MovieShowTimeVO> listShowtimes = showtime.showTimes;
		int size = listShowtimes.size();
			
		// Eight times per row, rounded up: 10 showtimes give 2 rows of 8 and 2, and 0 give no
		// rows.
		int layoutsCount = (int)Math.ceil(size/(double)8);
		for (int i = 0; i < layoutsCount; i++){
			LinearLayout layoutShowtime = new LinearLayout(layoutContent.getContext());
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			layoutShowtime.setLayoutParams(params);
			for (int counter = 0; counter < 8; counter++) {
				int globalCount = (i*8)+counter;
				if(globalCount >= size) break; 
				MovieShowTimeVO movShowtime=listShowtimes.get((i*8)+counter);
				TextView textShowtime = new TextView(layoutContent.getContext());
                textShowtime.setPadding(0, 0, (int) (10f * scale), 0);
				// These times are bold white text with no touch handling, unlike the table
				// version.
				textShowtime.setText(Html.fromHtml("<b>"+formatShowTime(movShowtime.time)+"</b>"));
				textShowtime.setTextColor(Color.WHITE);
				layoutShowtime.addView(textShowtime);
				
			}
			layoutContent.addView(layoutShowtime);
		}
		
	}
	
	public static List<MovieVO> createMoviesList(HashMap<String, MovieVO> map) {
		ArrayList<MovieVO> listMovies = new ArrayList<MovieVO>();

		// A null map yields an empty list; otherwise order follows HashMap iteration, which is
		// unspecified.
		if(map != null) {
			Iterator<String> it = map.keySet().iterator();
						
			while (it.hasNext()) {
				String key = it.next();
				MovieVO vo = map.get(key);
				listMovies.add(vo);
			}
		}

		return listMovies;
	}
	
	/**
	 * Returns one showtime list per movie at the same index as listMovies; inner order follows the
	 * movie's showTimes HashMap iteration.
	 */
	public static List<List<ShowtimeVO>> createListShowtimes(List<MovieVO> listMovies) {
		List<List<ShowtimeVO>> listToReturn = new ArrayList<List<ShowtimeVO>>();
		
		int size = listMovies.size();
		
		for (int i = 0; i < size; i++) {
			MovieVO vo = listMovies.get(i);
			HashMap<String, ShowtimeVO> map = vo.showTimes;
			ArrayList <ShowtimeVO> listShowtimes = new ArrayList<ShowtimeVO>();
			Iterator<String> it = map.keySet().iterator();
			
			while (it.hasNext()) {
				String key = it.next();
				ShowtimeVO showtime = map.get(key);
				listShowtimes.add(showtime);
			}
			
			listToReturn.add(listShowtimes);
		}
		return listToReturn;
	}
	
	
}
