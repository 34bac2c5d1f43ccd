package utilities;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;
import com.squareup.picasso.Picasso;

import java.text.DateFormatSymbols;
import java.util.Locale;

import utilities.threading.PreloadImageUrl;

/**
 * View helpers. Methods without a P suffix load images through UrlImageViewHelper (memory cache
 * plus ".urlimage" files in the app's files dir); the ones ending in P go through Picasso.
 */
public class UIUtils {

	private static final String[] SHORT_MONTHS = new DateFormatSymbols(Locale.US).getShortMonths();
	private static final String[] FULL_MONTHS = new DateFormatSymbols(Locale.US).getMonths();

	// ############## KEYBOARD ################# //

	/**
	 * Hides the soft keyboard opened from the window that holds v.
	 */
	public static void closeKeyboard(View v) {
		InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
	}

	/**
	 * Shows the soft keyboard for v, which should hold the focus.
	 */
	public static void openKeyboard(View v) {
		InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(v, InputMethodManager.SHOW_IMPLICIT);
	}

	// ############## IMAGES: UrlImageViewHelper ################# //

	/**
	 * reload drops the cached copy of url first, so the image is fetched again.
	 */
	public static void setImage(ImageView iv, String url, boolean reload) {
		if (reload) {
			removeImage(iv.getContext(), url);
		}
		UrlImageViewHelper.setUrlDrawable(iv, url);
	}

	/**
	 * Like setImage, with defaultRes shown while loading, on failure and for an empty url.
	 */
	public static void setImageWithDefault(ImageView iv, String url, boolean reload, int defaultRes) {
		if (reload) {
			removeImage(iv.getContext(), url);
		}
		UrlImageViewHelper.setUrlDrawable(iv, url, defaultRes);
	}

	public static void setImageIcon(ImageView iv, String url) {
		UrlImageViewHelper.setUrlDrawable(iv, url);
	}

	/**
	 * Loads url into the cache on the main thread (UrlImageViewHelper requires it), and only while
	 * on Wi-Fi (see PreloadImageUrl). Safe to call from a background thread.
	 */
	public static void preloadImage(Context ctx, String url) {
		new Handler(Looper.getMainLooper()).post(new PreloadImageUrl(ctx, url));
	}

	/**
	 * Drops url from the memory cache and deletes its cached file. The library's own remove()
	 * looks for the file in the working directory, not the files dir, hence the deleteFile.
	 */
	public static void removeImage(Context ctx, String url) {
		UrlImageViewHelper.remove(url);
		ctx.deleteFile(UrlImageViewHelper.getFilenameForUrl(url));
	}

	/**
	 * Deletes cached image files older than the library's default age (one week).
	 */
	public static void clearCache(Context ctx) {
		UrlImageViewHelper.cleanup(ctx);
	}

	// ############## IMAGES: Picasso ################# //

	public static void setImageP(ImageView iv, String url) {
		Picasso.with(iv.getContext()).load(url).into(iv);
	}

	/**
	 * Scales the image to width x height, cropping it from the centre.
	 */
	public static void setImagePCenter(ImageView iv, String url, int width, int height) {
		Picasso.with(iv.getContext()).load(url).resize(width, height).centerCrop().into(iv);
	}

	/**
	 * Fetches url into Picasso's caches without showing it.
	 */
	public static void preloadImageP(Context ctx, String url) {
		Picasso.with(ctx).load(url).fetch();
	}

	// ############## VIEWS ################# //

	/**
	 * alpha runs from 0 (transparent) to 255 (opaque).
	 */
	public static void setImageAlpha(ImageView iv, int alpha) {
		iv.setImageAlpha(alpha);
	}

	public static void setBackgroundDrawable(ImageView iv, int res) {
		iv.setBackgroundResource(res);
	}

	/**
	 * Shows the distance text as given (e.g. "2.5 mi"), in kilometres ("4.0 km") while the
	 * settings' "Use Kilometers" preference "kilos" is on; an empty distance hides the view.
	 */
	public static void setUpDistanceText(TextView tv, String distance) {
		if (!TextUtils.isEmpty(distance)) {
			if (PrefsManager.readPreferences(tv.getContext(), "kilos", false) && distance.matches("\\d+(\\.\\d+)? mi")) {
				distance = String.format(Locale.US, "%.1f km", Double.parseDouble(distance.split(" ")[0]) * 1.609344);
			}
			tv.setText(distance);
			tv.setVisibility(View.VISIBLE);
		} else {
			tv.setText(null);
			tv.setVisibility(View.GONE);
		}
	}

	// ############## TEXT ################# //

	public static boolean isValidEmail(String email) {
		return !TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches();
	}

	/**
	 * month runs from 1 (January) to 12, as in "yyyy-MM-dd"; 3 gives "Mar".
	 */
	public static String getShortMonthNumber(int month) {
		return SHORT_MONTHS[month - 1];
	}

	/**
	 * month runs from 1 (January) to 12; 3 gives "March".
	 */
	public static String getFullMonthNumber(int month) {
		return FULL_MONTHS[month - 1];
	}
}
