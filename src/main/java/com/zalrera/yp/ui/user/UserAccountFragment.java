/*
 * A list fragment of account actions. It shows one "Sign In / Create Account" row when no UserInfo
 * is stored, and "User Profile" and "User Activity" rows otherwise. The list is rebuilt on every
 * onResume so it follows sign-in changes made in other screens. The fragment is registered on the
 * event bus between onResume and onPause. The host activity starts sign-out through signOut. A
 * successful logout UserResult then clears the stored user, dismisses the dialog and finishes the
 * activity.
 */
package com.zalrera.yp.ui.user;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.zalrera.movies.modelcore.enums.ResponseType;
import com.zalrera.wny.R;
import com.zalrera.yp.Directory;
import com.zalrera.yp.model.enums.UserActions;
import com.zalrera.yp.model.results.UserResult;
import com.zalrera.yp.ui.adapters.BlandListAdapter;
import com.zalrera.yp.ui.profile.ViewReviewsFragment;
import com.zalrera.yp.ui.user.loginCreate.LoginCreateAccountActivity;
import com.zalrera.yp.ui.user.profile.UserProfileActivity;
import com.zalrera.yp.utils.UserUtils;
import com.zalrera.yp.utils.YPUtils;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

public class UserAccountFragment extends ListFragment implements AdapterView.OnItemClickListener {
	
	/**
	 * Kept from onAttach and used by signOut and onReceived.
	 */
	private Activity mActivity;
	private static final String USER_ACCOUNT = "USER ACCOUNT";
	/**
	 * onItemClick compares each row view's tag with these labels, so the adapter's row tags must
	 * equal them exactly.
	 */
	private static final String SIGN_IN_CREATE_ACCOUNT = "Sign In / Create Account";
	private static final String USER_PROFILE = "User Profile";
	private static final String USER_ACTIVITY_LIST = "User Activity";
	private static final String SIGN_OUT = "Sign Out";
	
	private List<String> items;
	private ProgressDialog mDialog;
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mActivity = activity;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.view_single_topic_list, container, false);
		bindView(view);
		return view;
	}
	
	@Override
	public void onPause() {
		super.onPause();
		Directory.getEventBus().unregister(this);
	}
	
	private void bindView(View view) {
		((TextView)view.findViewById(R.id.single_topic_text)).setText(USER_ACCOUNT);
		((TextView)view.findViewById(R.id.single_topic_text)).setTypeface(null, Typeface.BOLD);
		((TextView)view.findViewById(R.id.single_topic_text)).setTextColor(getResources().getColor(R.color.tab_color));
		((TextView)view.findViewById(R.id.single_topic_text)).setVisibility(View.GONE);

		YPUtils.removePadding(view.findViewById(android.R.id.list));
	}
	
	private void setUpListItems() {
		
		// A new list is built on each call. It always holds one entry when signed out and two when
		// signed in.
		items = new ArrayList<>();
        if(UserUtils.getUserInfo(getActivity())==null){
            items.add(SIGN_IN_CREATE_ACCOUNT);
        }else{
            items.add(USER_PROFILE);
            items.add(USER_ACTIVITY_LIST);
        }
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Registered before the list is rebuilt. The unregister in onPause keeps logout results
		// from arriving while the fragment is paused.
		Directory.getEventBus().register(this);
		setUpListItems();
		setList();
	}
	
	private void setList() {
		setListAdapter(new BlandListAdapter(getActivity(), R.layout.list_bland_item, items));
		// The fragment handles clicks on its own rows.
		getListView().setOnItemClickListener(UserAccountFragment.this);
	}
	
	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		// The action is chosen from the clicked row's tag, not from its position.
		final String tag  = (String) arg1.getTag();
		if(tag.equals(SIGN_IN_CREATE_ACCOUNT)){
            // The store's business listing is cleared before the login screen opens.
            Directory.getStore().clearBusinessListing(arg1.getContext());
			Intent i = new Intent(getActivity(), LoginCreateAccountActivity.class);
			i.putExtra("login", true);
			getActivity().startActivity(i);
		}else if(tag.equals(USER_ACTIVITY_LIST)){
			// The static review-refresh flag is reset before the user's activity list opens.
			ViewReviewsFragment.REFRESH_REVIEW_LIST = false;
			Intent i = new Intent(getActivity(), UserProfileActivity.class);
			i.putExtra("activity", true);
			getActivity().startActivity(i);
		}
		else if(tag.equals(USER_PROFILE)){
			Intent i = new Intent(getActivity(), UserProfileActivity.class);
			i.putExtra("account", true);
			getActivity().startActivity(i);
		}
	}
	
	public void signOut(){
		// The previous dialog is passed in and the returned one is kept, so onReceived can dismiss
		// it when logout completes.
		mDialog = UserUtils.signOut(mActivity, mDialog);
	}
	
	@Subscribe
	public void onReceived(UserResult result) {
		// Only a successful logout is acted on. Any other UserResult is ignored.
		if(result.getResponseType() == ResponseType.GOOD_TO_GO && 
					result.getQuery().getUserAction() == UserActions.LOGOUT){
			UserUtils.clearUserInfo(mActivity);
			if (mDialog != null) {
                mDialog.dismiss();
            }
			// The menu is invalidated only while the fragment is still attached, but the activity
			// is finished in every case.
			if(isAdded()){
				((ActionBarActivity)mActivity).supportInvalidateOptionsMenu();
			}
			mActivity.finish();
		}
	}
}
