/*
 * Runs one query through a client on a background thread and hands the result back on the main
 * thread. The client must be set with setClient before execute. A non-null result is posted to the
 * bus first, then passed to the callback; either may be null. A failed fetch yields null, and then
 * nothing is delivered.
 */
package com.zalrera.movies.modelcore.search;

import android.content.Context;
import android.os.AsyncTask;

import com.zalrera.movies.interfaces.IClient;
import com.zalrera.movies.interfaces.IYPResponse;
import com.zalrera.movies.modelcore.queries.YPQuery;
import com.zalrera.movies.modelcore.results.YPResult;
import com.squareup.otto.Bus;

public class YPSearch<Q extends YPQuery, R extends YPResult<Q>> extends AsyncTask<Q, Void, R> {

	private Context mCtx;
	private IClient<Q, R> mClient;
	private IYPResponse<Q, R> mCallback;
	private Bus mEventBus;
	
	public YPSearch(Context ctx, 
					IYPResponse<Q, R> response, 
					Bus bus) {
		mCtx = ctx;
		mCallback = response;
		mEventBus = bus;
	}
	
	@Override
	protected R doInBackground(Q... params) {
		R result = null;
		// Only the first query is used; extra arguments to execute are ignored.
		Q query = params[0];
		
		try {
			// Any exception from the client is printed and turns into a null result.
			result = mClient.fetchResults(mCtx, query);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return result;
	}

	@Override
	protected void onPostExecute(R result) {
		if(result != null) {
			if(mEventBus != null) {
				mEventBus.post(result);
			}
			if(mCallback != null) {
				mCallback.onReceived(result);
			}
			super.onPostExecute(result);
		}
	}

	public IClient<Q, R> getClient() {
		return mClient;
	}

	public void setClient(IClient<Q, R> client) {
		this.mClient = client;
	}
}
