package com.zalrera.yp.facebook;

import com.facebook.android.AsyncFacebookRunner.RequestListener;

/**
 * Base of the Facebook request listeners; each subclass handles only the completed request.
 */
public abstract class BaseRequestListener implements RequestListener {

	@Override
	public abstract void onComplete(String response, Object state);
}
