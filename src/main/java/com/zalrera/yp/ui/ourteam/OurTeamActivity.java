/*
 * Shows the team screen. onCreate inflates a single-frame layout, sets up the action bar and, on a
 * fresh start, adds an OurTeamFragment to that frame under OURTEAM_TAG. The action bar's home item
 * closes the activity. onStart and onStop open and close a Flurry session.
 */
package com.zalrera.yp.ui.ourteam;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;

import com.zalrera.wny.R;
import com.zalrera.yp.Directory;
import com.zalrera.yp.utils.YPUtils;
import com.flurry.android.FlurryAgent;

public class OurTeamActivity extends ActionBarActivity
{
	/* Local member variables */
	private Fragment mFragment;
	private final String OURTEAM_TAG = "our_team_tag";
	
	////////// CONSTRUCTORS //////////

	/** 
	 * OurTeamActivity Constructor
	 */
	public OurTeamActivity() { }

	
	@Override
	protected void onCreate( Bundle savedInstanceState ) 
	{
		super.onCreate( savedInstanceState );
		
		setContentView( R.layout.activity_default_frame );
		
		YPUtils.setUpActionBar( getSupportActionBar() );

		YPUtils.removePagerBackground( findViewById( R.id.default_frame ) );

		// On recreation the fragment manager restores the earlier fragment itself, so adding only
		// when there is no saved state keeps a second copy out of the frame.
		if ( savedInstanceState == null ) 
		{
			mFragment = new OurTeamFragment();

			getSupportFragmentManager()
			.beginTransaction()
			.add( R.id.default_frame, mFragment, OURTEAM_TAG )
			.commit();
		} 
		else 
		{
			getSupportFragmentManager()
			.findFragmentById( R.id.default_frame );
		}
	}
	
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The home (up) item finishes the activity; other items fall through to the
            // superclass.
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
	
	@Override
	protected void onDestroy() 
	{
		super.onDestroy();
	}
	
	@Override
	protected void onStart() 
	{
		super.onStart();
		
		// A session starts each time the activity becomes visible and is ended by the matching
		// call in onStop.
		FlurryAgent.onStartSession( this, Directory.APPLICATION_TYPE.getFlurryKey() );
	}	
	
	@Override
	protected void onStop() 
	{
		super.onStop();
		
		FlurryAgent.onEndSession( this );
	}
	
}
