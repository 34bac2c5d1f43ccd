/*
 * Shows a form for writing a new review of a business listing, or for editing or deleting an
 * existing one. It sends the review through a YPSearch with a ReviewClient and applies the result
 * to the locally stored listing. The review and business live in static fields set through the
 * setters, so every instance shares them until clear() runs. onResume registers on the event bus
 * and rebuilds the listeners through setupView, and onClick validates the form, builds a
 * ReviewQuery and shows a progress dialog. onReceived, called from the bus, dismisses the dialog,
 * updates the cached listing on success and finishes the activity.
 */
package com.zalrera.yp.ui.reviews;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.zalrera.movies.Utilities;
import com.zalrera.movies.modelcore.enums.ResponseType;
import com.zalrera.movies.modelcore.search.YPSearch;
import com.zalrera.movies.view.alerts.Alerts;
import com.zalrera.wny.R;
import com.zalrera.yp.Directory;
import com.zalrera.yp.model.BusinessListing;
import com.zalrera.yp.model.Review;
import com.zalrera.yp.model.UserInfo;
import com.zalrera.yp.model.enums.FLAGTYPE;
import com.zalrera.yp.model.queries.ReviewQuery;
import com.zalrera.yp.model.results.ReviewResult;
import com.zalrera.yp.search.clients.ReviewClient;
import com.zalrera.yp.ui.profile.ViewReviewsFragment;
import com.zalrera.yp.utils.UserUtils;
import com.zalrera.yp.utils.YPUtils;
import com.squareup.otto.Subscribe;

import java.util.Calendar;

import utilities.UIUtils;
import utilities.location.LatLng;
import utilities.location.Placemark;
import utilities.log.Dlog;

public class CreateEditReviewFragment extends Fragment implements View.OnClickListener {

  /**
   * Limit on the character count of the description, not its words. The counter compares against
   * it and onClick refuses anything longer: 1501 characters shows (1501/1500) in red and gives a
   * "too long" toast.
   */
  private static final int WORD_LIMIT = 1500;
  /**
   * Held statically, so a listing set on one instance is seen by any later instance until clear()
   * nulls it.
   */
  private static BusinessListing mBusiness;
  /**
   * A non-null review switches the form into edit mode: the title, the update/delete area and the
   * update-button checks all depend on it.
   */
  private static Review mReview;
  private static final String CLASS_NAME = CreateEditReviewFragment.class.getSimpleName();
  private static final boolean DEBUG_THIS = true;
  /**
   * Blocks a second submission while a request is in flight; it is set after the query is sent and
   * reset in onResume and when a result arrives.
   */
  private boolean hasBeenClicked;
  private ProgressDialog mDialog;
  private RatingBar rbRatings;
  private EditText etDescription;
  private ImageButton ibShare;
  private TextView bSubmit;
  private TextView bUpdate;
  private TextView tvCancel;
  private TextView bDelete;
  private View vSubmitArea;
  private View vUpdateArea;
  private TextView tvWordCount;
  private YPSearch<ReviewQuery, ReviewResult> reviewSearch;
  private TextView tvtitle;
  private CheckBox cbShare;
  private TextWatcher countWatcher;
  private TextWatcher updateWatcher;
  /**
   * Decides whether a successful post is copied to Directory.SHARE_REVIEW. Both the share image
   * button and the checkbox write it, and it defaults to true when still null.
   */
  public static Boolean SHARE;
  /**
   * Set true by the hosting activity before the fragment is created. setupView copies the review
   * into the form only while it is true and then clears it, so later onResume calls do not
   * overwrite the user's edits.
   */
  public static boolean FIRST_TIME;
  private final String NO_RESULT_ERROR = "Oops! That didn't work. Please try again.";

  public CreateEditReviewFragment() {
    // Empty constructor required for fragment subclasses
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

    if (SHARE == null) {
      SHARE = true;
    }

    View view = inflater.inflate(R.layout.fragment_review_create_edit, container, false);
    bindView(view);
    // Set true each time the view is created; onReceived sets it back to false only after a
    // successful response.
    ViewReviewsFragment.REFRESH_REVIEW_LIST = true;

    Dlog.d(CLASS_NAME, "savedInstanceState : " + savedInstanceState, DEBUG_THIS);
    // Set saved review text if orientation change occurs
    if (savedInstanceState != null) {
      etDescription.setText(savedInstanceState.getString("review_text"));
      Dlog.d(CLASS_NAME, "On Create Called", DEBUG_THIS);
      Dlog.d(CLASS_NAME, "etDescription.getText().toString().trim().length() : "
          + etDescription.getText().toString().trim().length(), DEBUG_THIS);
      // The text watchers are attached later in setupView, so the restored text would not update
      // the submit button by itself; the button's state is set here instead.
      if (etDescription.getText().toString().trim().length() > 0) {
        enableButton(bSubmit);
      } else {
        grayOutButton(bSubmit);
      }
    }

    return view;
  }

  private void bindView(View view) {
    rbRatings = (RatingBar) view.findViewById(R.id.fragment_review_ce_ratings);
    etDescription = (EditText) view.findViewById(R.id.fragment_review_ce_review_text);
    tvWordCount = (TextView) view.findViewById(R.id.fragment_review_ce_word_count);
    bSubmit = (TextView) view.findViewById(R.id.fragment_review_ce_submit);
    tvCancel = (TextView) view.findViewById(R.id.fragment_review_ce_cancel);
    bUpdate = (TextView) view.findViewById(R.id.fragment_review_ce_update);
    bDelete = (TextView) view.findViewById(R.id.fragment_review_ce_delete);
    vSubmitArea = view.findViewById(R.id.fragment_review_ce_submit_area);
    vUpdateArea = view.findViewById(R.id.fragment_review_ce_update_area);
    ibShare = (ImageButton) view.findViewById(R.id.fragment_review_ce_share_button);
    YPUtils.removePadding(view.findViewById(R.id.review_create_edit_ll_area));
    tvtitle = (TextView) view.findViewById(R.id.fragment_review_ce_title);
    cbShare = (CheckBox) view.findViewById(R.id.fragment_review_ce_share_checkbox);
    grayOutButton(bSubmit);
  }

  @Override
  public void onResume() {
    super.onResume();
    // Registered only while resumed, so onReceived gets results only in that window.
    Directory.getEventBus().register(this);
    // Runs on every resume; setupView removes its earlier watchers before adding new ones, so
    // repeated resumes don't stack listeners.
    setupView();
    hasBeenClicked = false;
    Dlog.d(CLASS_NAME, "On Resume Called", DEBUG_THIS);
  }

  @Override
  public void onPause() {
    super.onPause();
    Directory.getEventBus().unregister(this);
    Dlog.d(CLASS_NAME, "On pause Called", DEBUG_THIS);
  }

  @Override
  public void onDestroyView() {
    // Dismisses a progress dialog that is still showing so it does not stay attached after the
    // view is torn down.
    if (mDialog != null && mDialog.isShowing()) {
      mDialog.dismiss();
    }
    super.onDestroyView();
  }

  private void setupView() {
    try {

      if (mReview != null) {
        tvtitle.setText("Edit Review");
      }

      etDescription.removeTextChangedListener(countWatcher);
      etDescription.addTextChangedListener(countWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
          // Counts every character, whitespace included, while submit is enabled only for
          // non-empty trimmed text. A field of only spaces therefore shows a count but leaves
          // submit grayed out.
          int length = etDescription.getText().length();
          tvWordCount.setText("(" + length + "/" + WORD_LIMIT + ")");
          if (length > WORD_LIMIT) {
            tvWordCount.setTextColor(Color.RED);
          } else {
            tvWordCount.setTextColor(Color.BLACK);
          }
          Dlog.d(CLASS_NAME, "onTextChanged String : " + s, DEBUG_THIS);
          if (s.toString().trim().length() > 0) {
            enableButton(bSubmit);
          } else {
            grayOutButton(bSubmit);
          }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

        @Override
        public void afterTextChanged(Editable s) {}
      });

      ibShare.setOnClickListener(new View.OnClickListener() {

        @Override
        public void onClick(View v) {
          // Flips the shared SHARE flag and swaps the icon to match; the checkbox is not updated
          // here.
          SHARE = !SHARE;
          int drawableNumber = R.drawable.ic_share_tg_on;
          if (!SHARE) {
            drawableNumber = R.drawable.ic_share_tg_off;
          }
          ibShare.setImageResource(drawableNumber);
        }
      });

      bSubmit.setOnClickListener(this);
      tvCancel.setOnClickListener(this);
      bUpdate.setOnClickListener(this);
      bDelete.setOnClickListener(this);

      // Opening an existing review with rating 4 fills the bar and the text once and puts the
      // cursor at the end. FIRST_TIME then stays false for the rest of this edit.
      if (mReview != null && FIRST_TIME) {
        rbRatings.setRating(mReview.getRating());
        etDescription.setText(mReview.getText());
        etDescription.setSelection(etDescription.getText().length());
        FIRST_TIME = false;
      }

      if (mReview != null) {
        vSubmitArea.setVisibility(View.GONE);
        vUpdateArea.setVisibility(View.VISIBLE);

        // Replaces any earlier update watcher, in the same way as the count watcher above.
        etDescription.removeTextChangedListener(updateWatcher);
        etDescription.addTextChangedListener(updateWatcher = new TextWatcher() {

          @Override
          public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Update stays disabled while the trimmed text and the truncated rating both equal the
            // stored review; a bar showing 3.5 compares as 3.
            if (mReview.getText() != null) {
              if (mReview.getText().trim().equals(s.toString().trim())
                  && mReview.getRating() == (int) rbRatings.getRating()) {
                grayOutButton(bUpdate);
                bUpdate.setClickable(false);
              } else {
                enableButton(bUpdate);
                bUpdate.setClickable(true);
              }
            }
          }

          @Override
          public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

          @Override
          public void afterTextChanged(Editable s) {}
        });

        // update if rating is changed
        rbRatings.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {

          @Override
          public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
            // Only changes made by the user are checked; programmatic setRating calls pass
            // fromUser false and leave the button as it is.
            if (fromUser) {
              if (mReview.getText().equals(etDescription.getText().toString())
                  && mReview.getRating() == (int) rating) {
                grayOutButton(bUpdate);
                bUpdate.setClickable(false);
              } else {
                enableButton(bUpdate);
                bUpdate.setClickable(true);
              }
            }
          }
        });

        // Sets the update button's starting state for this resume: enabled only when the text
        // differs from the stored review while the rating still equals it, otherwise grayed out.
        if (!mReview.getText().equals(etDescription.getText().toString())
            && mReview.getRating() == (int) rbRatings.getRating()) {
          enableButton(bUpdate);
          bUpdate.setClickable(true);
        } else {
          grayOutButton(bUpdate);
          bUpdate.setClickable(false);
        }
      } else {
        // New-review mode shows only the submit area.
        vSubmitArea.setVisibility(View.VISIBLE);
        vUpdateArea.setVisibility(View.GONE);
      }

      // toggle sharing when the checkbox changes
      cbShare.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
          // Copies isChecked into SHARE, the same flag the image button toggles.
          SHARE = isChecked;
          if (!SHARE) {
            cbShare.setChecked(false);
          } else {
            cbShare.setChecked(true);
          }
        }
      });
    } catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  /**
   * Disabling also clears clickability, so the click listener set in setupView does not fire for a
   * grayed button.
   */
  private void grayOutButton(TextView b) {
    b.setTextColor(getResources().getColor(R.color.light_gray));
    b.setClickable(false);
  }

  private void enableButton(TextView b) {
    b.setTextColor(getResources().getColor(R.color.accent_color));
    b.setClickable(true);
  }

  /**
   * Cancel finishes the activity. Submit, update and delete share one path that validates the
   * form, builds the query and sends it.
   */
  @Override
  public void onClick(View v) {
    if (v.getId() == R.id.fragment_review_ce_cancel) {
      getActivity().finish();
    } else {
      int type = 4;// ( type 4 = POST)
      String messageText = "Submitting Review";
      if (v.getId()==R.id.fragment_review_ce_delete) {// ( type 1 = DELETE)
        type = 1;
        messageText = "Deleting Review";
      }

      // The bar's float rating is truncated, so half a star counts as 0 and is refused below.
      int rating = (int)rbRatings.getRating();
      String description = etDescription.getText().toString().trim();
      // Delete sends the stored review's rating and text, so the checks below pass whatever the
      // form currently holds.
      if (type == 1) {
        rating = mReview.getRating();
        description = mReview.getText();
      }
      if (!TextUtils.isEmpty(description)) {
        if (rating == 0) {
          Toast.makeText(getActivity(), "Cannot Submit a review without rating.", Toast.LENGTH_SHORT).show();
        } else if (description.length() > WORD_LIMIT) {
          Toast.makeText(getActivity(), "Your Review is too long", Toast.LENGTH_SHORT).show();
        } else if (!hasBeenClicked) {

          boolean hasConnection = Utilities.getDataConnection(getActivity());
          if (!hasConnection) {
            Alerts.generalNoInternetDialogAlert(getActivity());
          } else {
            UIUtils.closeKeyboard(etDescription);
            // A new search object is made for each submission; its ReviewResult comes back on the
            // event bus to onReceived.
            reviewSearch = new YPSearch<ReviewQuery, ReviewResult>(getActivity(), null, Directory.getEventBus());
            ReviewQuery query = new ReviewQuery();
            query.setFlagType(FLAGTYPE.REVIEW);
            query.setRating(rating);

            Dlog.d("createedit", "" + (type == 4) + (mReview != null));
            // An existing review makes this an update or a delete of that review id; an update
            // still uses type 4.
            if (mReview != null) {
              query.setReviewId(mReview.getReviewId());
              //if user view review Detail Activity 
              if (mBusiness == null) {
                // When no listing was passed in, a minimal one is rebuilt from the review's
                // listing id, phone, provider, name and address, with NaN coordinates because none
                // are known. It is stored in the static field, so later submissions reuse it.
                BusinessListing bl = new BusinessListing();
                bl.setId(mReview.getListingId());
                bl.getDetails().setPhone(mReview.getPhone());
                bl.setProviderName(mReview.getProvider());
                bl.getDetails().setBusinessName(mReview.getBusinessName());
                Placemark p = new Placemark();
                p.setThoroughfare(mReview.getThroughfare());
                p.setLocality(mReview.getLocality());
                p.setAaCode(mReview.getAdministrativeArea());
                p.setCountryCode(mReview.getCountryCode());
                p.setPostalCode(mReview.getPostalCode());
                LatLng lng = new LatLng();
                lng.setLat(Double.NaN);
                lng.setLng(Double.NaN);
                p.setCoordinates(lng);
                bl.setPlacemark(p);
                Dlog.d("create",p.toString());
                mBusiness = bl;
              }
              messageText = "Updating Review";
              if(v.getId()==R.id.fragment_review_ce_delete){
                messageText = "Deleting Review";
              }
            }

            // For a new review this is whatever setBusiness stored.
            query.setListing(mBusiness);

            query.setReviewText(description);
            reviewSearch.setClient(new ReviewClient());
            query.setTYPE(type);
            reviewSearch.execute(query);
            // The dialog is created after execute. The user can cancel it, but the cancel and
            // dismiss handlers are empty, so nothing here stops the request.
            mDialog = new ProgressDialog(getActivity());
            mDialog.setMessage(messageText);
            mDialog.setCancelable(true);
            mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

              @Override
              public void onCancel(DialogInterface dialog) {}
            });
            mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

              @Override
              public void onDismiss(DialogInterface dialog) {}
            });
            mDialog.show();
            // Set only after a request has actually been sent, so a failed validation leaves the
            // form usable.
            hasBeenClicked = true;
          }
        }
      }
    }

  }

  @Override
  public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
    return super.onCreateAnimation(transit, enter, nextAnim);
  }

  /**
   * Called from the event bus with the search result; any exception is printed and swallowed.
   */
  @Subscribe
  public void onReceived(ReviewResult result) {
    try {

      Dlog.d(CLASS_NAME + ".onReceived()", "result :" + result, DEBUG_THIS);
      Dlog.d(CLASS_NAME + ".onReceived()", "share  :" + SHARE, DEBUG_THIS);

      // Cleared first so the user can retry after an error.
      hasBeenClicked = false;
      if (mDialog != null) {
        mDialog.dismiss();
      }
      
      if (result != null) {

        if (result.getResponseType() == ResponseType.GOOD_TO_GO) {
          ViewReviewsFragment.REFRESH_REVIEW_LIST = false;
          // The cached listing changes only when its id equals the id of the query's listing; an
          // empty or missing cached id leaves shouldAdd false. A cached id "a" with a query id "a"
          // updates the cache, while a query for another listing only finishes the activity.
          BusinessListing bl = Directory.getStore().getBusinessListing(getActivity());
          BusinessListing queryBusiness = result.getQuery().getListing();
          String blId = null;
          String queryId = null;
          if (bl != null) {
            blId = bl.getId();
          }
          if(queryBusiness!=null){
            queryId = queryBusiness.getId();
          }
          Dlog.d(CLASS_NAME, "blId = " + blId, DEBUG_THIS);
          Dlog.d(CLASS_NAME, "queryId = " + queryId, DEBUG_THIS);

          boolean shouldAdd = false;
          
          if (!TextUtils.isEmpty(blId)) {
            shouldAdd = blId.equals(queryId);
          }
          Dlog.d(CLASS_NAME, "shouldAdd = " + shouldAdd, DEBUG_THIS);
          if (shouldAdd) {
            // Type 4 covers both posting and updating; in edit mode the existing Review object is
            // modified in place.
            if (result.getQuery().getTYPE() == 4) {// 4 = post type
              Review review = new Review();
              if (mReview != null) {
                // editing mode
                review = mReview;
              }
              Calendar c = Calendar.getInstance();
              int year = c.get(Calendar.YEAR);
              int month = c.get(Calendar.MONTH);
              int day = c.get(Calendar.DAY_OF_MONTH);
              month = month + 1; // compensate for 0 based index
              review.setProvider("Zalrera");
              review.setUid(UserUtils.getUserInfo(getActivity()).getUid());
              review.setReviewId(result.getQuery().getReviewId());
              // The date is built without zero padding: a MONTH of 2 and a day of 5 give a string
              // ending in -3-5.
              review.setDate(year + "-" + month + "-" + day);
              review.setRating(result.getQuery().getRating());
              review.setText(result.getQuery().getReviewText());
              UserInfo info = UserUtils.getUserInfo(getActivity());
              review.setAuthor(info.getFirstName() + " " + info.getLastName());
              review.setImage70(info.getImage70());
              review.setImage120(info.getImage120());
              review.setImage140(info.getImage140());
              review.setImage200(info.getImage200());
              review.setImage300(info.getImage300());
              review.setImage400(info.getImage400());
              review.setImage600(info.getImage600());

              Dlog.d(CLASS_NAME, "Business Listing : " + bl, DEBUG_THIS);
              if (bl != null) {
                review.setBusinessName(bl.getDetails().getBusinessName());
                // An edit replaces the first review in the cached list; a new review is inserted
                // at the front.
                if (mReview != null) {
                  bl.getDetails().getReviews().set(0, review);
                } else {
                  bl.getDetails().getReviews().add(0, review);
                }

                Dlog.d(CLASS_NAME, "Share : " + SHARE, DEBUG_THIS);
                // Setting Directory.SHARE_REVIEW is the only effect sharing has in this class.
                if (SHARE) {
                  Directory.SHARE_REVIEW = review;
                }
                Directory.getStore().saveBusinessListing(getActivity(), bl);
              }

            } else if (bl != null) {
              try {// maybe there is no reviews?
                /* REVIEW REMOVED */
                bl.getDetails().getReviews().remove(0);
                Directory.getStore().saveBusinessListing(getActivity(), bl);
              } catch (Exception ex) {

              }
            }
          }

          // The activity finishes on any successful response, whether or not the cached listing
          // matched.
          getActivity().finish();

        } else {
          // On failure the form stays open and shows the response type's error text.
          Toast.makeText(getActivity(), result.getResponseType().getError(), Toast.LENGTH_SHORT).show();
        }

      } else {
        Toast.makeText(getActivity(), NO_RESULT_ERROR, Toast.LENGTH_SHORT).show();
      }
    } catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);

    // Saved trimmed; onCreateView restores it and recomputes the submit button.
    outState.putString("review_text", etDescription.getText().toString().trim());

  }

  public Review getReview() {
    return mReview;
  }

  public void setReview(Review review) {
    mReview = review;
  }

  public BusinessListing getBusiness() {
    return mBusiness;
  }

  public void setBusiness(BusinessListing business) {
    mBusiness = business;
  }

  /**
   * Resets the shared static review and listing; otherwise an instance that isn't given new values
   * keeps the old ones.
   */
  public static void clear() {
    mReview = null;
    mBusiness = null;
  }

}
