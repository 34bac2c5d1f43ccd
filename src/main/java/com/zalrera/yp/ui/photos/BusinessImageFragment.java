package com.zalrera.yp.ui.photos;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalrera.movies.modelcore.search.YPSearch;
import com.zalrera.movies.view.alerts.Alerts;
import com.zalrera.wny.R;
import com.zalrera.yp.Directory;
import com.zalrera.yp.events.BusinessPhotoFlaggedEvent;
import com.zalrera.yp.model.BusinessImage;
import com.zalrera.yp.model.queries.BusinessImageVotingQuery;
import com.zalrera.yp.model.results.BusinessImageVotingResult;
import com.zalrera.yp.model.temp.FlagImage;
import com.zalrera.yp.search.clients.BusinessImageVotingClient;
import com.zalrera.yp.tasks.FlagBusinessImagePhotoTask;
import com.squareup.otto.Subscribe;

import utilities.UIUtils;
import utilities.Utils;
import utilities.log.Dlog;

/**
 * This Fragment shows a single business image with its voting and flagging
 * buttons
 */
public class BusinessImageFragment extends Fragment {

	/* Member Variables */
	private BusinessImage image;
	private ImageView ivPhoto, ivUp, ivDown;
	private TextView tvProvider, tvText, tvScore, tvHelpfulText;
	private Button bFlag;
	/**
	 * Shared by the vote and flag buttons. Once set, further taps are ignored until a voting
	 * or flag result arrives on the event bus, or the fragment resumes.
	 */
	private boolean hasBeenClicked;
	private static final String VOTING_TEXT = "Voting is not available for this image.";
	private final String EXTRA_IMAGE = "image";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_business_image,
				container, false);
		bindView(view);
		// On recreation the image comes back from saved state. Otherwise it must be supplied
		// through setImage before onResume, or setupView fills nothing in.
		if (savedInstanceState != null)
			image = (BusinessImage) savedInstanceState
					.getSerializable(EXTRA_IMAGE);

		return view;
	}

	private void bindView(View view) {
		ivPhoto = (ImageView) view.findViewById(R.id.business_image_iv);
		ivUp = (ImageView) view.findViewById(R.id.business_image_up);
		ivDown = (ImageView) view.findViewById(R.id.business_image_down);
		tvProvider = (TextView) view.findViewById(R.id.business_image_provider);
		tvText = (TextView) view.findViewById(R.id.business_image_text);
		tvScore = (TextView) view.findViewById(R.id.business_image_score);
		tvHelpfulText = (TextView) view
				.findViewById(R.id.business_image_text_helpful);
		bFlag = (Button) view.findViewById(R.id.business_image_flag_button);

	}

	@Override
	public void onResume() {
		super.onResume();
		// Subscribed only between onResume and onPause. Voting results posted outside that window
		// do not reach this fragment.
		Directory.getEventBus().register(this);
		hasBeenClicked = false;
		// Runs on every resume, so the images, texts and click listeners are reapplied each time.
		setupView();
	}

	@Override
	public void onPause() {
		super.onPause();
		Directory.getEventBus().unregister(this);
	}

	/**
	 * Set up the view including images, text, and setting all the buttons
	 * onclicks
	 */

	private void setupView() {
		if (image != null) {
			UIUtils.setImageP(ivPhoto, image.getUrl());

			// Set provider if applicable
			if (!TextUtils.isEmpty(image.getProvider())) {
				tvProvider.setText("via " + image.getProvider());
				tvProvider.setVisibility(View.VISIBLE);
			} else
				tvProvider.setVisibility(View.GONE);
			// Set Captions if applicable
			if (!TextUtils.isEmpty(image.getCaption())) {
				tvText.setText(image.getCaption());
				tvText.setMovementMethod(new ScrollingMovementMethod());
			}

			// Concatenating with "" turns the score into text. setText with a bare int would be
			// read as a resource id.
			tvScore.setText(image.getAggreateScore() + "");
			// If the image has an id it can be voted on
			if (!TextUtils.isEmpty(image.getId())) {
				// Set image voting buttons and images
				ivDown.setVisibility(View.VISIBLE);
				ivUp.setVisibility(View.VISIBLE);
				tvHelpfulText.setVisibility(View.VISIBLE);
				bFlag.setVisibility(View.VISIBLE);

				// if they have already voted, change the color of the image for
				// them to look at
				if (image.getUserScore() == -1)
					ivDown.setImageResource(R.drawable.ic_thumbsdownred);
				else if (image.getUserScore() == 1)
					ivUp.setImageResource(R.drawable.ic_thumbsupgreen);
				// set up the onclick methods
				ivUp.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						try {
							if (!hasBeenClicked) {
								boolean hasConnection = Utils
										.getDataConnection(v.getContext());
								if (hasConnection) {
									BusinessImageVotingQuery query = new BusinessImageVotingQuery();
									query.setImageId(image.getId());
									// Local copies of the user's vote (-1, 0 or 1) and the total.
									// The display changes before the server answers.
									int score = image.getUserScore();
									int ascore = image.getAggreateScore();
									// If you have not voted, you're voting to
									// make the score go up (1)
									if (image.getUserScore() == 0) {
										query.setScore(1);
										score += 1;
										ascore += 1;
										ivUp.setImageResource(R.drawable.ic_thumbsupgreen);
									}
									// If you have self voted, you're voting to
									// set your vote back to neutral (0)
									else if (image.getUserScore() == 1) {
										query.setScore(0);
										score -= 1;
										ascore -= 1;
										ivUp.setImageResource(R.drawable.ic_thumbsupwhite);
									}
									// if you have downvoted, changing it to a
									// positive score means that previous
									// downvote went away and they also vouch for
									// the photo
									else {
										// From a downvote (-1): the user score becomes 0 and the
										// total rises by one, so 4 shows as 5.
										score = 0;
										ascore += 1;
									}
									// Stored back on the image so later redraws and saved state
									// show the new numbers.
									image.setUserScore(score);
									image.setAggreateScore(ascore);
									tvScore.setText(image.getAggreateScore()
											+ "");
									// make sure that if you downvoted and are
									// changing to upvoted that the downvote
									// button goes back to neutral
									ivDown.setImageResource(R.drawable.ic_thumbsdownwhite);

									// send the vote to the voting service
									YPSearch<BusinessImageVotingQuery, BusinessImageVotingResult> search = new YPSearch<BusinessImageVotingQuery, BusinessImageVotingResult>(
											v.getContext(), null,
											Directory.getEventBus());
									search.setClient(new BusinessImageVotingClient());
									search.execute(query);
									// Set only after the request starts. With no connection the
									// flag stays false, so the user can try again.
									hasBeenClicked = true;

								} else
									Alerts.generalNoInternetDialogAlert(v
											.getContext());
							}
						} catch (Exception e) {
							e.printStackTrace();
						}

					}
				});
				// down button click
				ivDown.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						try {
							if (!hasBeenClicked) {
								boolean hasConnection = Utils
										.getDataConnection(v.getContext());
								if (hasConnection) {
									BusinessImageVotingQuery query = new BusinessImageVotingQuery();
									query.setImageId(image.getId());
									int score = image.getUserScore();
									int ascore = image.getAggreateScore();
									// After choosing to vote down, if you have
									// not voted, tell the voting service to
									// register a down vote
									if (image.getUserScore() == 0) {
										// From neutral to down: sends -1, and a total of 4 shows
										// as 3.
										query.setScore(-1);
										score -= 1;
										ascore -= 1;
										ivDown.setImageResource(R.drawable.ic_thumbsdownred);
									}
									// if you have previous voted down, you're
									// telling it to set your vote back to
									// neutral (0)
									else if (image.getUserScore() == -1) {
										query.setScore(0);
										score += 1;
										ascore += 1;
										ivDown.setImageResource(R.drawable.ic_thumbsdownwhite);
									}
									// If they've voted up and now down (flagged
									// that vouch as wrong)
									else {
										// From an upvote (1): the user score becomes 0 and the
										// total drops by one, so 4 shows as 3.
										score = 0;
										ascore -= 1;
									}
									image.setUserScore(score);
									image.setAggreateScore(ascore);
									tvScore.setText(image.getAggreateScore()
											+ "");
									// Set the up button back to neutral if it
									// had been previously up
									ivUp.setImageResource(R.drawable.ic_thumbsupwhite);

									// send the vote to the voting service
									YPSearch<BusinessImageVotingQuery, BusinessImageVotingResult> search = new YPSearch<BusinessImageVotingQuery, BusinessImageVotingResult>(
											v.getContext(), null,
											Directory.getEventBus());
									search.setClient(new BusinessImageVotingClient());
									search.execute(query);
									hasBeenClicked = true;

								} else
									Alerts.generalNoInternetDialogAlert(v
											.getContext());
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
				// on click of flag button, start task to send flagging report
				bFlag.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						try {
							if (!hasBeenClicked) {
								// Flagging sends the id and provider. It also sets hasBeenClicked,
								// which the flag result clears.
								FlagImage imageToFlag = new FlagImage();
								imageToFlag.setId(image.getId());
								imageToFlag.setProvider(image.getProvider());
								FlagBusinessImagePhotoTask task = new FlagBusinessImagePhotoTask(
										v.getContext());
								task.execute(imageToFlag);
								hasBeenClicked = true;

							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});

			}
			// This image can't be voted on, so fade out and disable the
			// voting and flag buttons
			else {
				// Replaces any caption set above with the notice.
				tvText.setText(VOTING_TEXT);
				// Non-votable images get controls faded to 30% opacity, and the buttons are
				// disabled.
				tvHelpfulText.setAlpha(.3f);
				ivDown.setAlpha(.3f);
				ivDown.setEnabled(false);
				ivUp.setAlpha(.3f);
				ivUp.setEnabled(false);
				tvScore.setAlpha(.3f);
				bFlag.setAlpha(.3f);
				bFlag.setEnabled(false);

			}

		}
	}

	/**
	 * When you click vote, the fragment waits for results. This is only for
	 * when you are currently viewing the fragment. If you are viewing a
	 * different fragment/ activity you will not receive this.
	 * 
	 * @param event
	 */
	@Subscribe
	public void onClickReturned(BusinessImageVotingResult event) {
		Dlog.d("businessImage", "onreceive");
		// Any voting result re-enables taps, whether or not it succeeded or concerns this image.
		hasBeenClicked = false;
	}

	@Subscribe
	public void onFlagReturned(BusinessPhotoFlaggedEvent event) {
		hasBeenClicked = false;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saved so onCreateView can restore the image after recreation.
		outState.putSerializable(EXTRA_IMAGE, image);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Drops the bitmap reference so its memory can be reclaimed once the fragment is
		// destroyed.
		ivPhoto.setImageBitmap(null);
		ivPhoto.destroyDrawingCache();
	}

	public BusinessImage getImage() {
		return image;
	}

	public void setImage(BusinessImage image) {
		this.image = image;
	}
}
