/*
 * Runs one profile fetch off the main thread and hands the result to the callback given at
 * construction. A fetch that throws sets fetchFailed and cancels the task, so onCancelled runs
 * instead of onPostExecute and still delivers the result built from the query alone.
 */
package com.zalrera.yp.search.profile;

import android.os.AsyncTask;

public class ProfileSearch extends AsyncTask <ProfileQuery, Void, ProfileResult>{

	private ProfileResponse callback;
	private boolean fetchFailed;


	public ProfileSearch(ProfileResponse inCallback) {
		callback = inCallback;
	}


	@Override
	protected ProfileResult doInBackground(ProfileQuery... query) {
		// Only the first query is used; at least one must be passed.
		ProfileQuery profileQuery = query[0];

		ProfileResult profileResult = new ProfileResult(profileQuery);
		try {
			ProfileClient profileClient = new ProfileClient();
			profileResult = profileClient.fetchProfileWithQuery(profileQuery);

		} catch (Exception e) {
			e.printStackTrace();
			fetchFailed = true;
			cancel(true);
		}

		return profileResult;

	}


	@Override
	protected void onPostExecute(ProfileResult profileResult) {

		if (profileResult != null) {
			callback.onProfileReceived(profileResult);
		}
		super.onPostExecute(profileResult);
	}


	@Override
	protected void onCancelled(ProfileResult profileResult) {
		// A cancel from outside the task, with fetchFailed unset, reports nothing.
		if (fetchFailed && profileResult != null) {
			callback.onProfileReceived(profileResult);
		}
		super.onCancelled(profileResult);
	}

}
