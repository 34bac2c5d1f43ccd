/*
 * Feeds a list of MovieVO items into a list widget, one row per movie with poster, title, length,
 * release date and a rating layout. getView inflates or recycles a row and then populate fills it.
 * The poster is read from a file in the app cache when it exists; otherwise a placeholder is shown
 * and an ImageLoader is started, whose callback sets the downloaded image only if the row still
 * belongs to the same poster URL.
 */
package com.zalrera.movies.adapters;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalrera.movies.model.factory.vo.MovieVO;
import com.zalrera.movies.model.tasks.ImageLoader;
import com.zalrera.movies.model.utils.MoviesHelper;
import com.zalrera.movies.utils.Utils;
import com.zalrera.wny.R;

import java.io.File;
import java.util.List;

public class UpcomingAdapter extends BaseAdapter {

	/**
	 * Held by reference, not copied; getCount, getItem and getView all read it, so every position
	 * asked for must be below its size.
	 */
	private List<MovieVO> list;
	private LayoutInflater inflater;
	private Context context;
	
	public UpcomingAdapter(Context theContext, List<MovieVO> theList) {
		list = theList;
		inflater = LayoutInflater.from(theContext);
		context = theContext;
	}
	
	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View theView, ViewGroup parent) {
		ViewHolder holder = null;
		// A recycled row already carries its ViewHolder as its tag, so the findViewById lookups
		// run only when a row is first inflated.
		if(theView == null) {
			theView = inflater.inflate(R.layout.movie_upcoming_list_item, null);
			holder = new ViewHolder();
			holder.imagePoster = (ImageView) theView.findViewById(R.id.image_poster);
			holder.textTitle = (TextView) theView.findViewById(R.id.text_movie_title);
			holder.layoutStars = (LinearLayout) theView.findViewById(R.id.layout_rating);
			holder.textLength = (TextView) theView.findViewById(R.id.text_duration);
			holder.textDate = (TextView) theView.findViewById(R.id.text_date);
			theView.setTag(holder);
		} else {
			holder = (ViewHolder) theView.getTag();
		}
		MovieVO movie = list.get(position);
		// Every field is set again on each call because a recycled row still shows the previous
		// movie.
		populate(movie, holder);
		return theView;
	}
	
	private void populate(MovieVO vo, final ViewHolder viewHolder) {
		viewHolder.textTitle.setText(vo.name);
		viewHolder.textLength.setText(vo.length);
		viewHolder.textDate.setText(vo.releaseDate);
		final String url = vo.posters;
		// The URL tag marks which movie this ImageView now belongs to, and the loader callback
		// compares against it before setting the image.
		viewHolder.imagePoster.setTag(url);
		
		String filename = Utils.getFileName(url);
		File cacheDir = context.getCacheDir();

		// A cached poster lives in the images directory under getCacheDir, under the file name
		// taken from the URL; the same directory is handed to the loader as its save path.
		if(Utils.isFileExists(Utils.getPathToSaveImages(cacheDir), filename))	{
			Drawable drawable = Drawable.createFromPath(Utils.getPathToSaveImages(cacheDir) + "/" + filename);
			viewHolder.imagePoster.setImageDrawable(drawable);
		} else {
			viewHolder.imagePoster.setImageResource(R.drawable.movieplaceholder2x);	// show placeholder image till actual image is downloaded
			ImageLoader loader = new ImageLoader() {
				
				@Override
				protected void onPostExecute(String result) {
					super.onPostExecute(result);
					Log.d("UpcomingAdapter", "[populate] file path = " + result);
					if(!url.equals(viewHolder.imagePoster.getTag())) {
						return;	// row was recycled for another movie
					}
					Drawable drawable = Drawable.createFromPath(result);
					viewHolder.imagePoster.setImageDrawable(drawable);
				}
				
			};
			loader.execute(url, Utils.getPathToSaveImages(cacheDir));
		}
		MoviesHelper.createRatingLayout(viewHolder.layoutStars, vo.overall);
	}
	
	private class ViewHolder {
		ImageView imagePoster;
		TextView textTitle;
		LinearLayout layoutStars;
		TextView textLength;
		TextView textDate;
	}

}
