/*
 * Shows the signed-in user's profile. bindView finds the views, adds a ViewReviewsFragment for the
 * user's uid if none exists yet, and uses the static IS_ACTIVITY flag to show either the account
 * details or that reviews frame. Each onResume refreshes the picture, the business-owner sections
 * and the text from UserUtils.getUserInfo, and shares any pending Directory.SHARE_REVIEW once. The
 * hosting activity passes server replies to receivedData, which fills in the member-since line and
 * the review count, using monthName for the month. Tapping the picture posts a
 * UserPictureExpandedEvent, which the activity handles.
 */
package com.zalrera.yp.ui.user.profile;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalrera.movies.modelcore.enums.ResponseType;
import com.zalrera.wny.R;
import com.zalrera.yp.Directory;
import com.zalrera.yp.events.UserPictureExpandedEvent;
import com.zalrera.yp.interfaces.IUserReceived;
import com.zalrera.yp.model.Review;
import com.zalrera.yp.model.UserInfo;
import com.zalrera.yp.model.enums.UserActions;
import com.zalrera.yp.model.enums.UserImage;
import com.zalrera.yp.model.results.UserResult;
import com.zalrera.yp.socialmedia.ShareHelper;
import com.zalrera.yp.socialmedia.ShareType;
import com.zalrera.yp.ui.profile.ViewReviewsFragment;
import com.zalrera.yp.utils.CameraUtil;
import com.zalrera.yp.utils.UserUtils;
import com.zalrera.yp.utils.YPUtils;

import utilities.UIUtils;
import utilities.log.Dlog;

public class UserProfileFragment extends Fragment implements IUserReceived {

	/**
	 * The reviews fragment is looked up by this tag before it is added, so rebuilding the view
	 * never adds a second copy.
	 */
	private final String		FRAG_TAG			= "activity";
	private ImageView			ivUserImage;
	private TextView			tvUserName;
	private TextView			tvUserSince;
	private TextView			tvReviewTotal;
	private View				accountLayout;
	private FrameLayout			flActivity;
	private ProgressDialog		progDialog;
	private TextView			tvEmail;
	private TextView			tvGender;
	private TextView			tvBirthday;
	private TextView			tvBusinessName;
	private TextView			tvBusinessZipCode;
	private LinearLayout		llBusinessNameSection;
	private LinearLayout		llBusinessZipCodeSection;
	private RelativeLayout      rlBusinessNameSeparate;
	private RelativeLayout      rlBusinessZipCodeSeparate;
	/**
	 * The hosting activity sets this static flag before this view is built: true shows only the
	 * reviews frame, false shows only the account details.
	 */
	public static boolean		IS_ACTIVITY;



	/********************************************************************
	 ** Fragment lifecycle
	 ********************************************************************/
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final View view = inflater.inflate( R.layout.fragment_user_profile, container, false );
		bindView( view );
		// The instance is kept across configuration changes, but the views are recreated, so
		// bindView rebinds every view field on each onCreateView.
		setRetainInstance( true );
		return view;
	}

	private void bindView(View view) {
		
		rlBusinessNameSeparate = (RelativeLayout) view.findViewById(R.id.user_profile_business_name_separate);
		rlBusinessZipCodeSeparate = (RelativeLayout) view.findViewById(R.id.user_profile_business_zip_code_separate);
		llBusinessNameSection = (LinearLayout) view.findViewById(R.id.user_profile_business_name_section);
		llBusinessZipCodeSection = (LinearLayout) view.findViewById(R.id.user_profile_business_zip_code_section);		
		ivUserImage = (ImageView) view.findViewById( R.id.user_profile_image );
		tvUserName = (TextView) view.findViewById( R.id.user_profile_name );
		tvUserSince = (TextView) view.findViewById( R.id.user_profile_user_since );
		tvReviewTotal = (TextView) view.findViewById( R.id.user_profile_review_total );
		tvEmail = (TextView) view.findViewById(R.id.user_profile_tv_email);
		tvGender = (TextView) view.findViewById(R.id.user_profile_tv_gender);
		tvBirthday = (TextView) view.findViewById(R.id.user_profile_tv_birthday);
		tvBusinessName = (TextView) view.findViewById(R.id.user_profile_tv_business_name);
		tvBusinessZipCode = (TextView) view.findViewById(R.id.user_profile_tv_business_zip_code);
		accountLayout = view.findViewById( R.id.user_profile_account_area );

		flActivity = (FrameLayout) view.findViewById( R.id.user_profile_frame );
		// getFragmentManager returns the activity's manager, so the reviews fragment is added
		// there into flActivity, and the tag check keeps only one instance.
		if (getFragmentManager().findFragmentByTag( FRAG_TAG ) == null) {
			ViewReviewsFragment frag = new ViewReviewsFragment();
			frag.setUid( UserUtils.getUserInfo( view.getContext() ).getUid() );
			FragmentTransaction trans = getFragmentManager().beginTransaction();
			trans.add( flActivity.getId(), frag, FRAG_TAG ).commit();
		}

		if (IS_ACTIVITY) {
			accountLayout.setVisibility( View.GONE );
			flActivity.setVisibility( View.VISIBLE );
		}
		else {
			accountLayout.setVisibility( View.VISIBLE );
			flActivity.setVisibility( View.GONE );
		}
		YPUtils.removePadding(view.findViewById(R.id.user_profile_ll_area));
	}

	@Override
	public void onResume() {
		super.onResume();
		setupView();
		// A pending review is copied with only its text, rating and business name, shared, and
		// then cleared so it is shared once.
		if(Directory.SHARE_REVIEW != null) {
			Review r = new Review();
			r.setText(Directory.SHARE_REVIEW.getText());
			r.setRating(Directory.SHARE_REVIEW.getRating());
			r.setBusinessName(Directory.SHARE_REVIEW.getBusinessName());
			ShareHelper helper = new ShareHelper(getActivity(), null, null, r, ShareType.REVIEW);
			helper.share();
			Directory.SHARE_REVIEW = null;
		}
	}

	private void setupView() {
		UserInfo user = UserUtils.getUserInfo( getActivity() );

		// A non-empty TEMP_FILE_PATH means a local photo is shown instead of the 300-size server
		// image, and the cached user image is cleared.
		if (TextUtils.isEmpty( Directory.TEMP_FILE_PATH )) {
			if (user != null && user.getImage300() != null) {
				UserUtils.setUpUserImage( ivUserImage, UserImage.USER_300, user.getImage300() );
			}
		}
		else {
			CameraUtil.setUp( getActivity(), ivUserImage );
			CameraUtil.mCurrentPhotoPath = Directory.TEMP_FILE_PATH;
			CameraUtil.setPic();
			UserUtils.clearUserImageCache(getActivity());
		}

		ivUserImage.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The picture expands only if there is a local temp file or a server URL to show;
				// the activity's handler loads getLargestImageUrl.
				if (!TextUtils.isEmpty( Directory.TEMP_FILE_PATH ) || !TextUtils.isEmpty( UserUtils.getLargestImageUrl(v.getContext() ) )) {
					UserPictureExpandedEvent event = new UserPictureExpandedEvent();
					Directory.getEventBus().post(event);
				}
			}
		});
		
		Dlog.d("UserProfileFragment", "Business Owner :"+user.getBusinessOwner());
		
		// Only the string "1" counts as a business owner; any other value hides both business
		// sections and their separators.
		if (user.getBusinessOwner().equals("1")) {
			rlBusinessNameSeparate.setVisibility(View.VISIBLE);
			rlBusinessZipCodeSeparate.setVisibility(View.VISIBLE);
			llBusinessNameSection.setVisibility(View.VISIBLE);
			llBusinessZipCodeSection.setVisibility(View.VISIBLE);
		} else {
			rlBusinessNameSeparate.setVisibility(View.GONE);
			rlBusinessZipCodeSeparate.setVisibility(View.GONE);
			llBusinessNameSection.setVisibility(View.GONE);
			llBusinessZipCodeSection.setVisibility(View.GONE);
		}
		
		initText(user);
		
	}
	
	private void initText(UserInfo user) {
		tvUserName.setText(user.getFirstName()+" "+user.getLastName());
		tvEmail.setText(user.getEmail());
		
		
		// Gender is matched without regard to case and shown in a fixed form: "MALE" shows "Male",
		// and any value other than male or female shows "Unspecified".
		if (TextUtils.isEmpty(user.getGender())) {
			tvGender.setText("Unspecified");
		}
		else {
			if (user.getGender().equalsIgnoreCase("Male")) {
				tvGender.setText("Male");
			}
			else if (user.getGender().equalsIgnoreCase("Female")) {
				tvGender.setText("Female");
			}
			else {
				tvGender.setText("Unspecified");
			}
		}
		// An empty birthday or "0000-00-00" shows "Unspecified"; otherwise the text is built as
		// "<month> <day>, <year>" from the separate date getters.
		if(TextUtils.isEmpty(user.getBirthday())|| user.getBirthday().equals("0000-00-00")) {
			tvBirthday.setText("Unspecified");
		}
		else {
		String reviewDateText = UIUtils.getFullMonthNumber(user.getMonth())
				+ " " + user.getDay() + ", "
				+ user.getYear();
		tvBirthday.setText(reviewDateText);
		}
		
		if (!TextUtils.isEmpty(user.getBusinessName())) {
			tvBusinessName.setText(user.getBusinessName());
		} else {
			tvBusinessName.setText("Unspecified");
		}
		
		if (!TextUtils.isEmpty(user.getBusinessZip())) {
			tvBusinessZipCode.setText(user.getBusinessZip());
		}else {
			tvBusinessZipCode.setText("Unspecified");
		}
	}


	/**
	 * Converts a 1-based month string to its English name: "03" parses to 3, m becomes 2, and the
	 * result is "March". Numbers outside 1 to 12 return the input unchanged, and text that is not
	 * a number throws NumberFormatException.
	 */
	private String monthName(String month) {
		int m = Integer.parseInt(month);
		m--;
		if (m == 0) {
			month = "January";
		}
		else if (m == 1) {
			month = "February";
		}
		else if (m == 2) {
			month = "March";
		}
		else if (m == 3) {
			month = "April";
		}
		else if (m == 4) {
			month = "May";
		}
		else if (m == 5) {
			month = "June";
		}
		else if (m == 6) {
			month = "July";
		}
		else if (m == 7) {
			month = "August";
		}
		else if (m == 8) {
			month = "September";
		}
		else if (m == 9) {
			month = "October";
		}
		else if (m == 10) {
			month = "November";
		}
		else if (m == 11) {
			month = "December";
		}
		return month;
	}


	@Override
	public void receivedData(UserResult result) {
		if (result != null) {
			Dlog.d("USER ACTIVITY memberSince", result.getMemberSince());
			Dlog.d("UserProfileFragment.receivedData() result", result.toString());
			// A successful non-logout reply fills in the profile fields, a failed non-logout reply
			// shows an error in the member-since field, and a logout reply changes no text.
			if (result.getResponseType() == ResponseType.GOOD_TO_GO && result.getQuery().getUserAction() != UserActions.LOGOUT) {
				if (!TextUtils.isEmpty(result.getMemberSince())) {
					// For a "YYYY-MM-DD hh:mm:ss" value, the part before the space is split on
					// "-", so the first field is the year and a month of "04" becomes "April",
					// giving "April YYYY".
					String[] memberSinceData = result.getMemberSince().split(" ");
					String[] datedata = memberSinceData[0].split("-");
					String year = datedata[0];
					String month = datedata[1];
					String memberSince = monthName( month ) + " " + year;
					tvUserSince.setText( "Member Since: " + memberSince );
					tvUserSince.setVisibility(View.VISIBLE);
				}
				else {
					tvUserSince.setVisibility(View.GONE);;
				}
				// The total is the size of the reviews list in the reply.
				tvReviewTotal.setText( "Reviews: " + result.getReviews().size() );
			}
			else if (result.getQuery().getUserAction() != UserActions.LOGOUT) {
				tvUserSince.setText( "We couldn't load your profile information." );
				tvUserSince.setVisibility(View.VISIBLE);
			}
			// This fragment's own dialog, if any, is dismissed for every non-null result, logout
			// included.
			if (progDialog != null)
				progDialog.dismiss();
		}
		else {
			Dlog.d("UserProfileFragment.receivedData()", "RESULT IS NULL");
		}
	}
}
