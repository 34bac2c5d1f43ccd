/*
 * Callback handed a finished ProfileResult once a profile fetch completes.
 */
package com.zalrera.yp.search.profile;

public interface ProfileResponse {
	public void onProfileReceived(ProfileResult result);
}
