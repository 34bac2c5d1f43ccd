/*
 * A Runnable that, when run, has UrlImageViewHelper load the drawable at the stored URL, but only
 * if Utils.isWifiConnection returns true for the stored context.
 */
package utilities.threading;

import android.content.Context;

import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;

import utilities.Utils;

@SuppressWarnings("deprecation")
public class PreloadImageUrl implements Runnable {

	private Context mCtx;
	private String mUrl;

	public PreloadImageUrl(Context ctx, String url) {
		mCtx = ctx;
		mUrl = url;
	}

	@Override
	public void run() {
		if (Utils.isWifiConnection(mCtx)) {
			UrlImageViewHelper.loadUrlDrawable(mCtx, mUrl);
		}
	}
}
