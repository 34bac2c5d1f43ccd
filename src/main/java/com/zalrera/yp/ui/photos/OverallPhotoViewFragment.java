package com.zalrera.yp.ui.photos;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.zalrera.wny.R;
import com.zalrera.yp.Directory;
import com.zalrera.yp.events.ViewPhotoPositionEvent;
import com.zalrera.yp.model.BusinessImage;
import com.zalrera.yp.ui.adapters.BusinessImageAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A grid view that represents all the photos of the view pager. Clicking a
 * photo moves the pager to it.
 */
public class OverallPhotoViewFragment extends Fragment {

	private BusinessImageAdapter mAdapter;
	private GridView mGridView;
	private List<BusinessImage> images;
	/**
	 * Bundle key. It only has to match between onSaveInstanceState and onCreateView here.
	 */
	private final String EXTRA_IMAGES = "iamges";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_overall_photo_view,
				container, false);
		bindView(view);
		if (savedInstanceState != null)
			images = (List<BusinessImage>) savedInstanceState
					.getSerializable(EXTRA_IMAGES);
		return view;
	}

	/**
	 * Grab the grid view to be filled
	 * 
	 * @param view
	 */
	private void bindView(View view) {
		mGridView = (GridView) view
				.findViewById(R.id.fragment_photos_overall_grid);
	}

	@Override
	public void onResume() {
		super.onResume();
		setupView();
	}

	private void setupView() {
		// get thumbnails of images
		mAdapter = new BusinessImageAdapter(getActivity(), images);
		mGridView.setAdapter(mAdapter);
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// position is incremented here because the pager's first page
				// is not a photo
				ViewPhotoPositionEvent event = new ViewPhotoPositionEvent();
				// For example, grid cell 0 maps to pager page 1.
				event.setPos(position + 1);
				// Posted on the shared bus. ViewPhotosFragment receives it while it is resumed.
				Directory.getEventBus().post(event);
			}
		});
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The cast requires images to be an ArrayList. Any other List type throws
		// ClassCastException here.
		outState.putSerializable(EXTRA_IMAGES, (ArrayList<BusinessImage>) images);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// cleanup objects
		mAdapter = null;

	}

	public List<BusinessImage> getImages() {
		return images;
	}

	public void setImages(List<BusinessImage> images) {
		this.images = images;
	}
}
