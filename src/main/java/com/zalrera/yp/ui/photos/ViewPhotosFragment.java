package com.zalrera.yp.ui.photos;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalrera.wny.R;
import com.zalrera.yp.Directory;
import com.zalrera.yp.events.FourOFourUrlEvent;
import com.zalrera.yp.events.ScrollViewDisableEvent;
import com.zalrera.yp.events.ViewPhotoPositionEvent;
import com.zalrera.yp.model.BusinessImage;
import com.zalrera.yp.model.results.BusinessImageVotingResult;
import com.zalrera.yp.tasks.BadImageTask;
import com.zalrera.yp.ui.adapters.pagers.BusinessPhotoPager;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

/**
 * The main view for photos, paging through the business images
 */
public class ViewPhotosFragment extends Fragment {

	private ArrayList<BusinessImage> images;
	private ViewPager mPager;
	private TextView tvTotal;
	private Activity mActivity;
	private BusinessPhotoPager mAdapter;
	/**
	 * True once the broken-image check has started. It is kept in saved state so the check runs
	 * only once across recreation.
	 */
	private boolean hasCheckedForErrors;
	private int savedPosition;
	private final String EXTRA_IMAGES = "images";
	private final String EXTRA_POS = "savedPos";
	private final String EXTRA_CHECKED = "checkedErrors";

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mActivity = activity;
	}

	@Override
	public void onDetach() {
		super.onDetach();
		mActivity = null;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)  {

		View view = inflater.inflate(R.layout.fragment_business_photos,
				container, false);
		bindView(view);
		if (savedInstanceState != null) {
			images = (ArrayList<BusinessImage>) savedInstanceState
					.getSerializable(EXTRA_IMAGES);
			// Position 0 is the non-photo first page. That is also the default when no value was
			// saved.
			savedPosition = savedInstanceState.getInt(EXTRA_POS);
			hasCheckedForErrors = savedInstanceState
					.getBoolean(EXTRA_CHECKED);
		}
		return view;

	}

	private void bindView(View view) {
		mPager = (ViewPager) view.findViewById(R.id.pager);
		tvTotal = (TextView) view.findViewById(R.id.business_photos_total);
	}

	@Override
	public void onResume() {
		super.onResume();
		Directory.getEventBus().register(this);
		Directory.getEventBus().post(new ScrollViewDisableEvent());
		setupView(hasCheckedForErrors);
	}

	/**
	 * Sets up the view pager, and then checks the pictures asynchronously
	 * passing it the activity
	 * 
	 * @param checkForFourOFours
	 */
	private void setupView(boolean checkForFourOFours) {
		mAdapter = new BusinessPhotoPager(getChildFragmentManager(), mActivity,
				images);
		mPager.setAdapter(mAdapter);
		// set the total to keep track
		if (savedPosition == 0)
			tvTotal.setText("");
		else {
			// The counter excludes page 0. For example, with 5 pages, page 2 reads "2 of 4".
			tvTotal.setText(savedPosition + " of " + (mAdapter.getCount() - 1));
			mPager.setCurrentItem(savedPosition);
		}
		mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				Log.d("setOnPageChangeListener", "CALLED:ViewPhotosFragment");
				// Page 0 is not a photo, so it shows no counter.
				if (position > 0) {
					tvTotal.setText(position + " of "
							+ (mAdapter.getCount() - 1));
				} else {
					tvTotal.setText("");
				}
				savedPosition = position;
			}

			@Override
			public void onPageScrolled(int i, float f, int i2) {
			}

			@Override
			public void onPageScrollStateChanged(int i) {
			}

		});

		// if there's only 1, just set the main image to the second page (since
		// they are not looking at review card anymore)
		if (images.size() == 1) {
			mPager.setCurrentItem(1);
		}
		// Start the check only when none has been started; afterwards the flag stops repeats.
		if (!checkForFourOFours) {
			BadImageTask task = new BadImageTask(mActivity);
			task.execute(images);

			hasCheckedForErrors = true;
		}

	}

	@Override
	public void onPause() {
		super.onPause();
		Directory.getEventBus().unregister(this);
	}

	/**
	 * The gallery in the business page is clicked so this takes in the position
	 * of the grid. The gallery is represent exactly to the ones here only thing
	 * that is different is the + 1 because of the review card
	 * 
	 * @param event
	 */
	@Subscribe
	public void onViewPhotoPositionEventReceived(ViewPhotoPositionEvent event) {
		// If setting the page throws, the event is reposted one page lower. This repeats until it
		// succeeds or reaches page 1.
		try {
			mPager.setCurrentItem(event.getPos());
		} catch (Exception e) {
			if (event.getPos() > 1) {
				event.setPos(event.getPos() - 1);
				Directory.getEventBus().post(event);
			}
		}
	}

	/**
	 * Listens for when the voting has been processed, and went successfully.
	 * Change the voting numbers and images on the returned image that was
	 * previously clicked
	 * 
	 * @param event
	 */
	@Subscribe
	public void onPhotoVotingReceived(BusinessImageVotingResult event) {
		if (event.isSuccess()) {

			for (BusinessImage image : images) {
				// images without an id can't be voted on
				if (image.getId() != null
						&& image.getId().equals(event.getQuery().getImageId())) {
					int prevScore = image.getUserScore();
					int aggreateScore = image.getAggreateScore();
					image.setUserScore(event.getScore());
					// The total moves by at most one per result, in the direction the user score
					// changed. For example, a previous 1 and a new 0 lowers the total by one.
					if (prevScore > event.getScore())
						aggreateScore--;
					else if (prevScore < event.getScore())
						aggreateScore++;
					image.setAggreateScore(aggreateScore);
				}
			}
		}
	}

	/**
	 * Upon finding out which images are incorrect, remove the images from the
	 * arraylist and re-set up the view.
	 * 
	 * @param event
	 */
	@Subscribe
	public void on404found(final FourOFourUrlEvent event) {

		// The list edit and view rebuild run on the UI thread, because views may only be touched
		// there.
		getActivity().runOnUiThread(new Runnable() {

			@Override
			public void run() {
				for (int i = 0; i < images.size(); i++) {
					if (event.getBadImage().getUrl()
							.equals(images.get(i).getUrl())) {
						images.remove(i);
						// Step back after a removal so the element shifted into index i is checked
						// too. This way every matching URL is removed.
						i--;
					}
				}
				hasCheckedForErrors = true;
				// Passing true rebuilds the pager without starting another check.
				setupView(hasCheckedForErrors);
			}

		});
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putSerializable(EXTRA_IMAGES, images);
		outState.putInt(EXTRA_POS, savedPosition);
		outState.putBoolean(EXTRA_CHECKED, hasCheckedForErrors);
	}

	@Override
	public void onDestroy() {
		System.gc();
		super.onDestroy();
	}

	public List<BusinessImage> getImages() {
		return images;
	}

	public void setImages(ArrayList<BusinessImage> images) {
		this.images = images;
	}

}
