/*
 * Build-time constants that pick one of two app variants, YP or WP. The static getters return the
 * name, public name or version for the variant in APPLICATION_TYPE, and setAppBarTheme applies the
 * matching logo and top-bar drawables. Each ternary compares against the same constant, so
 * changing APPLICATION_TYPE switches every getter and the app bar theme at once. Any value other
 * than YP selects the WP strings, and any value other than WP selects the YP drawables.
 */
package com.zalrera.yp;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.zalrera.wny.R;

public class LocalConfig 
{
	public static final boolean DEVELOPER_MODE = true;
	//Application type: YP or WP.
	public static final ApplicationType APPLICATION_TYPE = ApplicationType.WP;

	//Google tracker code will be obtained from field below.
	public static final String GOOGLE_TRACKER_CODE_DIRECTORY = "UA-XXXXXXXX-X";

	//Application names and versions for yp or wp.
	public static final String YP_APPLICATION_NAME = "yellowpages";
	public static final String WP_APPLICATION_NAME = "whiteyellowpages";
	public static final String PUBLIC_YP_APP_NAME = "Yellow Pages";
	public static final String PUBLIC_WP_APP_NAME = "White & Yellow";

	/**
	 * Both versions are equal, so getApplicationVersion returns "4.0" whichever variant is
	 * selected.
	 */
	public static final String YP_APPLICATION_VERSION = "4.0";
	public static final String WP_APPLICATION_VERSION = "4.0";

    public static enum ApplicationType
    {
        YP,
        WP
    }

    /*method for getting application name*/
	public static String getApplicationName()
	{
		return APPLICATION_TYPE == ApplicationType.YP ? YP_APPLICATION_NAME : WP_APPLICATION_NAME;
	}

    //public name
    public static String getPublicAppName()
    {
        return APPLICATION_TYPE == ApplicationType.YP ? PUBLIC_YP_APP_NAME : PUBLIC_WP_APP_NAME;
    }

    /*method for getting google tracker code*/
	public static String getGoogleTrackerCode()
	{
        return GOOGLE_TRACKER_CODE_DIRECTORY;
	}


    /*method for getting version*/
	public static String getApplicationVersion()
	{
		return APPLICATION_TYPE == ApplicationType.YP ? YP_APPLICATION_VERSION : WP_APPLICATION_VERSION;
	}

	/**
	 * The view tree must contain R.id.logo as an ImageView and R.id.topBar as a RelativeLayout. If
	 * findViewById returns null for either, the setter call that follows throws a
	 * NullPointerException; a view of another type fails the cast. Both branches change the same
	 * two views and differ only in which drawables they load.
	 */
	public static void setAppBarTheme(View mainView)
	{
		if(APPLICATION_TYPE == ApplicationType.WP)
		{
			ImageView companyLogo = (ImageView) mainView.findViewById(R.id.logo);
			companyLogo.setImageDrawable(mainView.getResources().getDrawable(R.drawable.wp_logo));

			RelativeLayout topBar = (RelativeLayout) mainView.findViewById(R.id.topBar);
			topBar.setBackgroundDrawable(mainView.getResources().getDrawable(R.drawable.wp_top_bar));
		}
		else
		{
			ImageView companyLogo = (ImageView) mainView.findViewById(R.id.logo);
			companyLogo.setImageDrawable(mainView.getResources().getDrawable(R.drawable.yp_logo));

			RelativeLayout topBar = (RelativeLayout) mainView.findViewById(R.id.topBar);
			topBar.setBackgroundDrawable(mainView.getResources().getDrawable(R.drawable.titlebar_bg_gradient2));
		}
	}
}
