/*
 * Hosts the user profile screen by adding a UserProfileFragment to the default frame on first
 * launch, or finding the existing one by tag when the activity is recreated. It sets the
 * fragment's static IS_ACTIVITY flag from whether the launching intent carries EXTRA_ACTIVITY, and
 * both the fragment's layout and this menu read that flag. While resumed it is registered on the
 * shared event bus. UserResult replies are passed to the fragment, and a logout reply also
 * finishes the screen. Picture-expanded events open a full-screen image on the back stack.
 */
package com.zalrera.yp.ui.user.profile;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;

import com.zalrera.movies.modelcore.enums.ResponseType;
import com.zalrera.movies.view.image.ImageFragment;
import com.zalrera.wny.R;
import com.zalrera.yp.Directory;
import com.zalrera.yp.events.UserPictureExpandedEvent;
import com.zalrera.yp.model.enums.UserActions;
import com.zalrera.yp.model.results.UserResult;
import com.zalrera.yp.ui.user.UserAccountActivity;
import com.zalrera.yp.ui.user.loginCreate.CreateAccountFragment;
import com.zalrera.yp.ui.user.loginCreate.LoginCreateAccountActivity;
import com.zalrera.yp.utils.CameraUtil;
import com.zalrera.yp.utils.UserUtils;
import com.zalrera.yp.utils.YPUtils;
import com.flurry.android.FlurryAgent;
import com.squareup.otto.Subscribe;

import utilities.log.Dlog;

public class UserProfileActivity extends ActionBarActivity {

	/**
	 * Only the presence of this extra matters, because the code checks it with hasExtra and never
	 * reads its value.
	 */
	public static final String			EXTRA_ACTIVITY	= "activity";
	public static final String EXTRA_ACCOUNT = "account";
	
	/**
	 * The same tag is used to add the fragment and to find it again after recreation, so both
	 * branches of onCreate depend on it.
	 */
	private final String				FRAGMENT_TAG	= "profile";
	private UserProfileFragment			fragment;

	private ProgressDialog				progDialog;


	/********************************************************************
	 ** Activity lifecycle
	 ********************************************************************/
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate( savedInstanceState );
		setContentView( R.layout.activity_default_frame );
		YPUtils.setUpActionBar( getSupportActionBar() );
		YPUtils.removePagerBackground(findViewById(R.id.default_frame)); 

		// A null bundle means a fresh launch; on recreation the fragment manager restores the
		// fragment itself, and adding it again here would stack a second copy.
		if (savedInstanceState == null) {
			fragment = new UserProfileFragment();
			if(getIntent().hasExtra(EXTRA_ACTIVITY)) {
				// IS_ACTIVITY is set before the commit, so the fragment's bindView sees the right
				// value when its view is built later.
				UserProfileFragment.IS_ACTIVITY = true;
			} else {
				UserProfileFragment.IS_ACTIVITY = false;
			}
			CameraUtil.clear(false);
			getSupportFragmentManager().beginTransaction().add( R.id.default_frame, fragment, FRAGMENT_TAG ).commit();
		} else {
			fragment = (UserProfileFragment) getSupportFragmentManager().findFragmentByTag( FRAGMENT_TAG );
			// Static fields are lost if the process is killed, so the flag is recomputed from the
			// intent on recreation.
			UserProfileFragment.IS_ACTIVITY = getIntent().hasExtra(EXTRA_ACTIVITY);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate( R.menu.user_profile_menu, menu );
		
		// onCreate sets the flag before the menu is built, so in activity mode the edit-info item
		// is removed.
		if(UserProfileFragment.IS_ACTIVITY) {
			menu.removeItem(R.id.menu_edit_info);
		}
		
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				onBackPressed();
				break;
			case R.id.menu_edit_info:
				Intent i = new Intent(getApplicationContext(), LoginCreateAccountActivity.class);
				// The static flag is reset before the edit screen is opened with the "create"
				// extra set to true.
				CreateAccountFragment.deletedPhoto = false;
				i.putExtra("create", true);
				startActivity(i);
				break;
			case R.id.menu_sign_out:
				// signOut receives the current dialog and returns the one to keep, which is stored
				// so onReceived can dismiss it when the LOGOUT reply arrives.
				progDialog = UserUtils.signOut(this, progDialog);
				break;
		}
		
		// Every item still reaches super, including the ones handled above.
		return super.onOptionsItemSelected( item );
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Registration is paired with the unregister in onPause, so the @Subscribe methods fire
		// only while this activity is resumed.
		Directory.getEventBus().register( this );
		CameraUtil.isActive = false;
	}

	@Override
	public void onPause() {
		super.onPause();
		Directory.getEventBus().unregister( this );
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState( outState );
		outState.putBoolean("profile", fragment == null);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		//flurry
		FlurryAgent.onStartSession(this, Directory.APPLICATION_TYPE.getFlurryKey());
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		//flurry
		FlurryAgent.onEndSession(this);		
	}
	
	@Subscribe
	public void onReceived(UserResult result) {
		Dlog.d("userProfileActivity", "onReceived");
		// Only successful replies whose action is USER_ACTIVITY or LOGOUT are handled; all other
		// replies are ignored.
		if (result.getResponseType() == ResponseType.GOOD_TO_GO) {
			if (result.getQuery().getUserAction() == UserActions.USER_ACTIVITY || result.getQuery().getUserAction() == UserActions.LOGOUT) {
				UserUtils.onUserReceived(result, this, progDialog);
				// The fragment also receives LOGOUT replies, but it changes no text for them and
				// only dismisses its own dialog.
				fragment.receivedData(result);
				if (result.getQuery().getUserAction() == UserActions.LOGOUT) {
					UserUtils.clearUserInfo(this);
					if (progDialog != null)
						progDialog.dismiss();
					// The static flag is set before finish so UserAccountActivity can read it
					// after this screen closes.
					UserAccountActivity.LOGGING_OUT = true;
					finish();
				}
			}
		}
	}
	
	@Subscribe
	public void onShowUserImage(UserPictureExpandedEvent event) {
		// The image fragment is added on top of the profile in the same container, with an "image"
		// back-stack entry so Back removes it and shows the profile again.
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		ImageFragment frag = new ImageFragment();
		frag.setColorBackground( true );
		frag.setTempFile( Directory.TEMP_FILE_PATH );
		frag.setPosterUrl( UserUtils.getLargestImageUrl(getApplicationContext() ) );
		ft.add( R.id.default_frame , frag).addToBackStack("image").commit();		
	}
	
}
