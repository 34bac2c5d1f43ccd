/*
 * Runs a form that creates a new account or, when UserUtils returns stored user info, edits that
 * account instead. onCreateView calls bindView and then setupView, which wires the listeners and
 * calls editAccount; in edit mode editAccount pre-fills the fields and attaches watchers so
 * hasSomethingChanged can enable or gray out the submit button. A submit click validates the
 * fields, builds a UserQuery and hands it to YPUserManager, and onReceived handles the returned
 * UserResult while the fragment is registered on the event bus between onResume and onPause. The
 * chosen birthday lives in static fields shared by the date picker, onResume, onReceived and
 * clearDateInfo. Photo state is shared through CameraUtil.mCurrentPhotoPath,
 * Directory.TEMP_FILE_PATH and deletedPhoto.
 */
package com.zalrera.yp.ui.user.loginCreate;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.zalrera.movies.modelcore.enums.ResponseType;
import com.zalrera.movies.view.alerts.Alerts;
import com.zalrera.wny.R;
import com.zalrera.yp.Directory;
import com.zalrera.yp.events.UserPhotoEvent;
import com.zalrera.yp.model.BusinessListing;
import com.zalrera.yp.model.Review;
import com.zalrera.yp.model.UserInfo;
import com.zalrera.yp.model.enums.ApplicationType;
import com.zalrera.yp.model.enums.UserActions;
import com.zalrera.yp.model.enums.UserImage;
import com.zalrera.yp.model.queries.UserQuery;
import com.zalrera.yp.model.results.UserResult;
import com.zalrera.yp.search.YPUserManager;
import com.zalrera.yp.tasks.ClearCacheTask;
import com.zalrera.yp.ui.adapters.BlandListAdapter;
import com.zalrera.yp.ui.main.MainActivity;
import com.zalrera.yp.ui.reviews.ReviewActivity;
import com.zalrera.yp.ui.web.WebActivity;
import com.zalrera.yp.utils.CameraUtil;
import com.zalrera.yp.utils.UserUtils;
import com.zalrera.yp.utils.YPUtils;
import com.squareup.otto.Subscribe;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import utilities.UIUtils;
import utilities.Utils;
import utilities.listeners.OnClickClearTextListener;
import utilities.log.Dlog;

/**
 * Acts as its own date-set listener, so the picker opened from the birthday field reports back to
 * onDateSet. It is also the click listener for the submit views and the two policy links, and
 * onClick dispatches by view id.
 */
public class CreateAccountFragment extends Fragment implements DatePickerDialog.OnDateSetListener, View.OnClickListener {
	public static final String CLASS_NAME = CreateAccountFragment.class.getName();
	
	/**
	 * Passed as the last argument of most Dlog.d calls here, so those debug lines follow this one
	 * switch.
	 */
	private boolean DEBUG_METHOD_CALLS = false;

	private Activity mActivity;

	/**
	 * These option labels are added in this order (take, gallery, delete), and dialogListListener
	 * dispatches on that position, so reordering them changes which action runs.
	 */
	private static final String TAKE_PHOTO = "Take Photo";
	private static final String GRAB_PHOTO_FROM_GALLERY = "Use Photo from Gallery";
	private static final String DELETE_PHOTO = "Delete Photo";
	private static final String WHERE_TO_GET_YOUR_PHOTO = "Where to get your photo?";
	/**
	 * Shown by onDateSet as a toast and by onClick as the submit error when the year difference
	 * falls outside MIN_AGE..MAX_AGE.
	 */
	private static final String RESPONSE_TOO_OLD = "Congratulations you are the oldest person in the world, better call Guinness!";
	private static final String RESPONSE_TOO_YOUNG = "You must be 13 or older to create an account";
	/**
	 * Age limits bound the date picker's range and are checked again in onDateSet and onClick.
	 * Those checks compare calendar years only: with current year Y, year Y-13 passes and Y-12 is
	 * too young, whatever the month and day.
	 */
	private static final int MIN_AGE = 13;
	private static final int MAX_AGE = 120;

	private RelativeLayout mainLayout;
	private ImageView ivPhoto;
	private TextView tvAddAPhoto;
	private TextView tvTermOfService;
	private TextView tvPrivacyPolicy;
	private TextView tvAgreeNote;
	private TextView tvSubmit;
	private ImageView ivSubmit;
	private ImageView ivBack;
	/**
	 * The field references are static so the static clearFocusAll can reach them. onDestroyView
	 * nulls them again.
	 */
	public static EditText etFirstName;
	public static EditText etLastName;
	public static EditText etEmail;
	public static EditText etPassword;
	public static EditText etConfirmPassword;
	public static EditText etBirthday;

	@Override
	public void onDestroyView() {
		// Dismisses a progress dialog that is still showing before the view goes away, because
		// that dialog belongs to the view being torn down.
		if (progDialog != null && progDialog.isShowing()) {
			progDialog.dismiss();
		}
		super.onDestroyView();

		// Clearing the static references stops them from holding destroyed views. It also makes
		// clearFocusAll skip each field, since that method null-checks every one.
		etFirstName = null;
		etLastName = null;
		etEmail = null;
		etPassword = null;
		etConfirmPassword = null;
		etBirthday = null;
	}
	
	private LinearLayout bClearFirstName;
	private LinearLayout bClearLastName;
	private LinearLayout bClearEmail;
	private LinearLayout bClearPassword;
	private LinearLayout bClearConfirmPassword;
	private LinearLayout bClearBirthday;

	private View rlFirstName;
	private View rlLastName;
	private View rlEmail;
	private View rlPassword;
	private View rlConfirmPassword;
	private View rlTermOfService;
	private Button bSubmit;
	private Spinner sGender;
	/**
	 * Birthday parts shared across instances because they are static. mMonthOfYear is 1-based
	 * (1..12), while Calendar and DatePicker months are 0-based. Null means no birthday has been
	 * chosen.
	 */
	private static Integer mYear;
	private static Integer mMonthOfYear;
	private static Integer mDayOfMonth;

	/**
	 * Set through setBusiness, by onReceived or by outside callers. When it is non-null after a
	 * successful save, it is passed as the "business" extra to ReviewActivity.
	 */
	private static Serializable business;
	private ProgressDialog progDialog;
	private ScrollView sv;

	private TextInputLayout tilFirstName;
	private TextInputLayout tilLastName;
	private TextInputLayout tilEmail;
	private TextInputLayout tilPassword;
	private TextInputLayout tilConfirmPassword;
	
	/**
	 * Set to true when the user deletes the photo and back to false when they take or pick one.
	 * hasSomethingChanged counts true as a change in edit mode.
	 */
	public static boolean deletedPhoto = false;

	/**
	 * Delay in milliseconds (15 seconds) before ClearCacheTask runs after a successful save.
	 */
	private static final int DELAY = 15000;

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		
		final View view = inflater.inflate(R.layout.fragment_create_account, container, false);
		// Keeps this fragment instance across configuration changes, so fields such as progDialog
		// and hasBeenClicked survive while the views are rebuilt here each time.
		setRetainInstance(true);
		// bindView must run before setupView, because setupView uses every view reference that
		// bindView assigns.
		bindView(view);
		setupView(view);

		LoginFragment.LOGIN_NAVIGATE = true;

		// Estimates whether the soft keyboard is open from the screen height hidden below the
		// visible frame. With a root height of 2000 px and a frame bottom of 1200, 800 > 300 (15%)
		// means open; a bottom of 1950 leaves 50, which means closed.
		view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
	        @Override
	        public void onGlobalLayout() {
	            Rect r = new Rect();
	            view.getWindowVisibleDisplayFrame(r);
	            int screenHeight = view.getRootView().getHeight();

	            int keypadHeight = screenHeight - r.bottom;

	            Log.d("LoginCreateAccount", "keypadHeight = " + keypadHeight);

	            if (keypadHeight > screenHeight * 0.15) { // 0.15 ratio is perhaps enough to determine keypad height.
	                LoginCreateAccountActivity.isKeyboardOpen = true;
	                Dlog.d("LoginCreateAccount", "Keyboard is opened.", DEBUG_METHOD_CALLS);
	            }
	            else {
	                LoginCreateAccountActivity.isKeyboardOpen = false;
	                Dlog.d("LoginCreateAccount", "Keyboard is closed.", DEBUG_METHOD_CALLS);
	            }
	        }
	     });

		return view;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		// mActivity is the context for every dialog, toast and utility call. It is valid from
		// onAttach until onDetach and is set before onCreateView runs.
		mActivity = activity;
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// Resets the activity's shared adjustHeight each time this fragment is created.
		LoginCreateAccountActivity.adjustHeight = 0;
	}

	@Override
	public void onDetach() {
		super.onDetach();

		mActivity = null;
	}

	/**
	 * Binds View to XML
	 * @param view
	 */
	private void bindView(View view) {
		YPUtils.removeMargins(view);
		// Looks up every view the fragment uses. The casts assume the layout ids refer to the
		// types given here.
		sv = (ScrollView) view.findViewById(R.id.fragment_create_account_scrollview);
		mainLayout = (RelativeLayout) view.findViewById(R.id.fragment_create_account_main_layout);
		ivPhoto = (ImageView) view.findViewById(R.id.fragment_create_account_image);
		tvAddAPhoto = (TextView) view.findViewById(R.id.fragment_create_account_add_photo);
		tvTermOfService = (TextView) view.findViewById(R.id.fragment_create_account_tv_term_of_service);
		tvPrivacyPolicy = (TextView) view.findViewById(R.id.fragment_create_account_tv_privacy_policy);
		tvAgreeNote = (TextView) view.findViewById(R.id.fragment_create_account_tv_agree_note);
		tvSubmit = (TextView) view.findViewById(R.id.fragment_create_account_tv_submit);
		ivSubmit = (ImageView) view.findViewById(R.id.fragment_create_account_iv_submit);
		ivBack = (ImageView) view.findViewById(R.id.fragment_create_account_white_back);
		etFirstName = (EditText) view.findViewById(R.id.fragment_create_account_first_name);
		etLastName = (EditText) view.findViewById(R.id.fragment_create_account_last_name);
		etEmail = (EditText) view.findViewById(R.id.fragment_create_account_email);
		etPassword = (EditText) view.findViewById(R.id.fragment_create_account_pass);
		etConfirmPassword = (EditText) view.findViewById(R.id.fragment_create_account_confirm_pass);
		etBirthday = (EditText) view.findViewById(R.id.fragment_create_account_birthday);
		
		tilFirstName = (TextInputLayout) view.findViewById(R.id.fragment_create_account_til_first_name);
		tilPassword = (TextInputLayout) view.findViewById(R.id.fragment_create_account_til_password);
		tilConfirmPassword = (TextInputLayout) view.findViewById(R.id.fragment_create_account_til_confirm_password);
		tilLastName = (TextInputLayout) view.findViewById(R.id.fragment_create_account_til_last_name);
		tilEmail = (TextInputLayout) view.findViewById(R.id.fragment_create_account_til_email);
		
		rlConfirmPassword = view.findViewById(R.id.fragment_create_account_confirm_pass_area);
		rlEmail = view.findViewById(R.id.fragment_create_account_email_area);
		rlFirstName = view.findViewById(R.id.fragment_create_account_first_name_area);
		rlLastName = view.findViewById(R.id.fragment_create_account_last_name_area);
		rlPassword = view.findViewById(R.id.fragment_create_account_pass_area);
		rlTermOfService = view.findViewById(R.id.fragment_create_account_tos_area);
		sGender = (Spinner) view.findViewById(R.id.fragment_create_account_gender);
		bClearFirstName = (LinearLayout) view.findViewById(R.id.fragment_create_account_first_name_clear_btn);
		bClearLastName = (LinearLayout) view.findViewById(R.id.fragment_create_account_last_name_clear_btn);
		bClearEmail = (LinearLayout) view.findViewById(R.id.fragment_create_account_email_clear_btn);
		bClearPassword = (LinearLayout) view.findViewById(R.id.fragment_create_account_pass_clear_btn);
		bClearConfirmPassword = (LinearLayout) view.findViewById(R.id.fragment_create_account_confirm_pass_clear_btn);
		bClearBirthday = (LinearLayout) view.findViewById(R.id.fragment_create_account_birthday_clear_btn);
		bSubmit = (Button) view.findViewById(R.id.fragment_create_account_submit);
		// Gives CameraUtil the activity and target image view. onResume repeats this so a
		// recreated view is used after the activity returns.
		CameraUtil.setUp(mActivity, ivPhoto);

	}

	@Override
	public void onResume() {
		super.onResume();
		
		// Registered only while resumed, so onReceived and onUserPhotoAltered receive events only
		// between this call and onPause.
		Directory.getEventBus().register(this);
		CameraUtil.setUp(mActivity, ivPhoto);

		// Restores a photo path saved earlier in Directory.TEMP_FILE_PATH when CameraUtil has
		// none, so that photo is shown again.
		if (!TextUtils.isEmpty(Directory.TEMP_FILE_PATH) && TextUtils.isEmpty(CameraUtil.mCurrentPhotoPath)) {
			CameraUtil.mCurrentPhotoPath = Directory.TEMP_FILE_PATH;
		}
		
		UserInfo info = UserUtils.getUserInfo(mActivity);
		String url = null;
		if (info != null) {
			url = info.getImage300();
		}

		// With no local photo path, the stored 300-size image URL is loaded with the add-photo
		// placeholder. Otherwise CameraUtil.setPic draws the local file.
		if (TextUtils.isEmpty(CameraUtil.mCurrentPhotoPath)) {
			UserUtils.setUpUserImage(ivPhoto, UserImage.USER_ADD_PHOTO_300, url);
		} else {
			CameraUtil.setPic();
		}

		// Rebuilds the static birthday parts from the field text, which updateBirthdayTime writes
		// as month-day-year. Text that fails to split or parse is printed and leaves the previous
		// values in place.
		if (!TextUtils.isEmpty(etBirthday.getText())) {
			String s = etBirthday.getText().toString();
			try {
				String[] arr = s.split("-");
				mMonthOfYear = Integer.parseInt(arr[0]);
				mDayOfMonth = Integer.parseInt(arr[1]);
				mYear = Integer.parseInt(arr[2]);
			} catch (NumberFormatException e) {
				e.printStackTrace();
			} catch (ArrayIndexOutOfBoundsException e) {
				e.printStackTrace();
			}
		} else if (info != null && !TextUtils.isEmpty(info.getBirthday()) && !info.getBirthday().equals("0000-00-00")) {
			etBirthday.setText(info.getMonth() + "-" + info.getDay() + "-" + info.getYear());
			mYear = info.getYear();
			mMonthOfYear = info.getMonth();
			mDayOfMonth = info.getDay();
		} 

		// Re-enables submission after the fragment is resumed, even if an earlier request never
		// answered.
		hasBeenClicked = false;

	}

	@Override
	public void onPause() {
		super.onPause();
		
		Directory.getEventBus().unregister(this);
	}

	/**
	 * Sets up listeners and other miscellaneous actions
	 * @param view
	 */
	private void setupView(View view) {

		if (Directory.APPLICATION_TYPE == ApplicationType.YP) {
			mainLayout.setBackgroundResource(R.drawable.yp_yellow_bg);
		}

		// Clearing the birthday also nulls its parts. The picker then opens on its default date
		// again, and submit sends an empty birthdate.
		bClearBirthday.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				etBirthday.setText("");
				mYear = null;
				mMonthOfYear = null;
				mDayOfMonth = null;
			}
		});

		bClearConfirmPassword.setOnClickListener(new OnClickClearTextListener(etConfirmPassword));
		bClearEmail.setOnClickListener(new OnClickClearTextListener(etEmail));
		bClearPassword.setOnClickListener(new OnClickClearTextListener(etPassword));
		bClearFirstName.setOnClickListener(new OnClickClearTextListener(etFirstName));
		bClearLastName.setOnClickListener(new OnClickClearTextListener(etLastName));

		// Gaining focus opens a date picker instead of typing. With no birthday it starts at the
		// current year minus MIN_AGE, on today's month and day.
		etBirthday.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				try {
					
					if (hasFocus) {

						if (mYear == null) {
							Calendar c = Calendar.getInstance();
							mYear = c.get(Calendar.YEAR) - MIN_AGE;
							mMonthOfYear  = c.get(Calendar.MONTH) + 1;
							mDayOfMonth = c.get(Calendar.DAY_OF_MONTH);
						}
						// Converts the stored 1-based month to the 0-based month DatePickerDialog
						// expects.
						int pickerMonth = mMonthOfYear - 1;

						DatePickerDialog dpd;
						if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
							dpd = new DatePickerDialog(mActivity, R.style.DialogTheme, CreateAccountFragment.this, mYear, pickerMonth, mDayOfMonth);
						} else {
							dpd = new DatePickerDialog(mActivity, CreateAccountFragment.this, mYear, pickerMonth, mDayOfMonth);
						}  
						// Limits selection to between MAX_AGE and MIN_AGE years before today. The
						// limits are applied only on API 11 and above, where setMaxDate and
						// setMinDate exist.
						Calendar max = Calendar.getInstance();
						max.set(Calendar.YEAR, max.get(Calendar.YEAR) - MIN_AGE);
						Calendar min = Calendar.getInstance();
						min.set(Calendar.YEAR, min.get(Calendar.YEAR) - MAX_AGE);
						if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
							dpd.getDatePicker().setMaxDate(max.getTimeInMillis());
							dpd.getDatePicker().setMinDate(min.getTimeInMillis());
						}             
						dpd.show();

						// Dropping focus lets the next tap on the field gain focus again and
						// reopen the dialog.
						etBirthday.clearFocus();
					}
				}
				catch(Exception e) {
					e.printStackTrace();
				}
			}
		});
		
		bSubmit.setOnClickListener(this);
		tvSubmit.setOnClickListener(this);
		ivSubmit.setOnClickListener(this);

		tvTermOfService.setOnClickListener(this);
		tvPrivacyPolicy.setOnClickListener(this);

		// Selection of the spinner
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(mActivity, R.array.gender_array, android.R.layout.simple_spinner_item);

		// Specify the layout to use when the list of choices appears
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		// Apply the adapter to the spinner
		sGender.setAdapter(adapter);

		// Called after the spinner has its adapter, so the gender selection made in editAccount
		// applies.
		editAccount();

		View.OnClickListener oc = new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				photoOnClick();
			}
		};

		ivPhoto.setOnClickListener(oc);
		tvAddAPhoto.setOnClickListener(oc);

		// Writes the field text when a birthday is already known, either from static values that
		// survived or from editAccount.
		if (mYear != null) {
			updateBirthdayTime();
		}

	} 

	/**
	 * has the user either take a picture or grab from the gallery
	 */
	private void photoOnClick() {

		// Marks the profile picture as updated on MainActivity as soon as the options dialog is
		// opened.
		MainActivity.isProfPicUpdated = true;

		final AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
		final List<String> options = new ArrayList<String>();
		options.add(TAKE_PHOTO);
		options.add(GRAB_PHOTO_FROM_GALLERY);
		// The delete option is offered only when a server image URL, a camera path or a temp path
		// exists. It is always the third entry, at index 2.
		if (!TextUtils.isEmpty(UserUtils.getLargestImageUrl(mActivity)) 
				|| !TextUtils.isEmpty(CameraUtil.mCurrentPhotoPath)
				|| !TextUtils.isEmpty(Directory.TEMP_FILE_PATH)) {
			options.add(DELETE_PHOTO);
		}
		BlandListAdapter adapter = new BlandListAdapter(mActivity, R.layout.list_bland_item,
				options);

		builder.setAdapter(adapter, dialogListListener);
		builder.setTitle(WHERE_TO_GET_YOUR_PHOTO);
		builder.setNeutralButton("Cancel", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.show();

	}

	/**
	 * Runs only when stored user info exists and switches the screen to update mode. It fills only
	 * empty fields, so text kept in a retained instance is not overwritten.
	 */
	void editAccount() {

		final UserInfo info = UserUtils.getUserInfo(mActivity);
		if (info != null) {

			bSubmit.setText(R.string.update);
			tvSubmit.setText(R.string.update);

			tvAgreeNote.setVisibility(View.GONE);
			rlTermOfService.setVisibility(View.GONE);

			if (TextUtils.isEmpty(etFirstName.getText().toString())) {
				etFirstName.setText(info.getFirstName());
			}

			if (TextUtils.isEmpty(etLastName.getText().toString())) {
				etLastName.setText(info.getLastName());
			}

			if (TextUtils.isEmpty(etEmail.getText().toString())) {
				etEmail.setText(info.getEmail());
			}
			
			if (!TextUtils.isEmpty(info.getBirthday()) && !info.getBirthday().equals("0000-00-00")) {
				etBirthday.setText(info.getMonth() + "-" + info.getDay() + "-" + info.getYear());
				mYear = info.getYear();
				mMonthOfYear = info.getMonth();
				mDayOfMonth = info.getDay();
			}
			
			if (!TextUtils.isEmpty(info.getGender())) {

				// A stored gender other than Male or Female leaves the spinner on its first entry.
				if(info.getGender().equalsIgnoreCase("Male")) {
					sGender.setSelection(1);
				} else if(info.getGender().equalsIgnoreCase("Female")) {
					sGender.setSelection(2);
				}
			}

			// Falls back to the saved temp path, then drops any path whose file no longer exists,
			// so a missing file is neither shown nor uploaded.
			if (TextUtils.isEmpty(CameraUtil.mCurrentPhotoPath) && !TextUtils.isEmpty(Directory.TEMP_FILE_PATH)) {
				CameraUtil.mCurrentPhotoPath = Directory.TEMP_FILE_PATH;
			}

			if (!TextUtils.isEmpty(CameraUtil.mCurrentPhotoPath)) {

				File file = new File(CameraUtil.mCurrentPhotoPath);

				Dlog.d("create", "file = " + file.exists(), DEBUG_METHOD_CALLS);
				
				if(!file.exists()) {
					CameraUtil.mCurrentPhotoPath = null;
				} 
			}
			
			if (TextUtils.isEmpty(CameraUtil.mCurrentPhotoPath)) {
				
				UserUtils.setUpUserImage(ivPhoto, UserImage.USER_ADD_PHOTO_300, info.getImage300());
			} else {
				
				// A local photo replaces the server image, so the cached user image is cleared.
				CameraUtil.setPic();
				UserUtils.clearUserImageCache(getActivity());
			}

			tvAddAPhoto.setText(R.string.create_account_update_photo);

			Dlog.d(CLASS_NAME+ "editAccount()", "Business Owner :" + info.getBusinessOwner(), DEBUG_METHOD_CALLS);

			// Change tracking is attached only in edit mode. In create mode no watchers are
			// attached and the button is never grayed out.
			setUpUpdateChanging();
		}
	}
	
	/**
	 * Every text field and the gender spinner re-run hasSomethingChanged on each change. The final
	 * call sets the button state for the pre-filled values.
	 */
	private void setUpUpdateChanging() {
		
		etFirstName.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
					hasSomethingChanged();
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}
			
			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		
		etLastName.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				hasSomethingChanged();
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}
			
			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		
		etEmail.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				hasSomethingChanged();
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
	
				
			}
		});
		
		etPassword.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				hasSomethingChanged();
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
	
				
			}
		});
		
		etConfirmPassword.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				hasSomethingChanged();
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
	
				
			}
		});
		
		etBirthday.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				hasSomethingChanged();
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
	
				
			}
		});
		
		sGender.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				hasSomethingChanged();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
		
		hasSomethingChanged();
	}
	
	/**
	 * Determines if user has changed anything about the account
	 */
	private boolean hasSomethingChanged() {
		
		boolean changed = false;
		UserInfo info = UserUtils.getUserInfo(mActivity);
		
		if(info != null) {
			
			if(!info.getFirstName().equals(etFirstName.getText().toString())) {
				changed = true;
			} 
			
			Dlog.d("CreateAccountFirst", "changed = " + changed, DEBUG_METHOD_CALLS);
			
			if(!info.getLastName().equals(etLastName.getText().toString())) {
				changed = true;
			} 
			
			Dlog.d("CreateAccountLast", "changed = " + changed, DEBUG_METHOD_CALLS);
			
			if(!info.getEmail().equals(etEmail.getText().toString())) {
				changed = true;
			} 
			
			Dlog.d("CreateAccountEmail", "changed = " + changed, DEBUG_METHOD_CALLS);
			
			// A password field counts as a change only when it is non-empty and differs from the
			// stored password string. Leaving both password fields empty keeps the current
			// password.
			if(!info.getPassword().equals(etPassword.getText().toString()) && !TextUtils.isEmpty(etPassword.getText().toString())) {
				changed = true;
			} 
			
			Dlog.d("CreateAccountPassword", "changed = " + changed, DEBUG_METHOD_CALLS);
			
			if(!info.getPassword().equals(etConfirmPassword.getText().toString()) && !TextUtils.isEmpty(etConfirmPassword.getText().toString())) {
				changed = true;
			} 
			
			Dlog.d("CreateAccountPassConfirm", "changed = " + changed, DEBUG_METHOD_CALLS);
			
			String etBirthdayText = etBirthday.getText().toString();
			String infoBirthday = null;
			
			// Both birthdays are normalized to unpadded year-month-day before comparing. A stored
			// month "03" parses to 3, which matches mMonthOfYear 3.
			if(!TextUtils.isEmpty(etBirthdayText)) {
				etBirthdayText = mYear + "-" + mMonthOfYear + "-" + mDayOfMonth;
			}
			
			if(!TextUtils.isEmpty(info.getBirthday())) {
				String[] arr = info.getBirthday().split("-");
				int year = Integer.parseInt(arr[0]);
				int month = Integer.parseInt(arr[1]);
				int day = Integer.parseInt(arr[2]);
				
				infoBirthday = year + "-" + month + "-" + day;
			} 
			
			Dlog.d("createaccount", "birthday = " + info.getBirthday() + " " + etBirthday.getText().toString() + " " + etBirthdayText + " " + infoBirthday, DEBUG_METHOD_CALLS);
			
			// A change is counted when both birthdays exist and differ, or when only one of them
			// exists.
			if(!TextUtils.isEmpty(infoBirthday) && !infoBirthday.equals(etBirthdayText)) {
				changed = true;
			} else if(!TextUtils.isEmpty(etBirthdayText) && TextUtils.isEmpty(infoBirthday)) {
				changed = true;
			} else if(!TextUtils.isEmpty(infoBirthday) && TextUtils.isEmpty(etBirthdayText)) {
				changed = true;
			}
			
			Dlog.d("CreateAccountBirthday", "changed = " + changed, DEBUG_METHOD_CALLS);
			
			Dlog.d(CLASS_NAME, "Gender Info :" + info.getGender());
			
			// A stored gender is compared case-insensitively with the spinner text. Stored
			// "unspec" and a selected "Unspecified" are treated as equal.
			if(!TextUtils.isEmpty(info.getGender())) {
				if(!info.getGender().equalsIgnoreCase(sGender.getSelectedItem().toString())) {
					changed = true;
				} 
				
				String unspec = "unspec";
				
				if (info.getGender().equalsIgnoreCase(unspec) && sGender.getSelectedItem().toString().equals("Unspecified") && changed == true) {
					changed = false;
				}
				
			} else {
				// With no stored gender, picking anything other than the "Gender (Optional)"
				// placeholder counts as a change.
				if(sGender.getSelectedItem().toString().equals("Gender (Optional)") && changed == false) {
					changed = false;
				} else {
					changed = true;
				}
			}
			
			Dlog.d("CreateAccountGender", "changed = " + changed);
			
			// With a saved temp path, a different current path or a deletion is a change. Without
			// one, any current path or a deletion is.
			if(!TextUtils.isEmpty(Directory.TEMP_FILE_PATH)) {
				
				if(!Directory.TEMP_FILE_PATH.equals(CameraUtil.mCurrentPhotoPath)) {
					changed = true;
				} else if(deletedPhoto == true){
					changed = true;
				}
			} else if(!TextUtils.isEmpty(CameraUtil.mCurrentPhotoPath)){
				changed = true;
			} else if(deletedPhoto == true) {
				changed = true;
			}
			
			if(changed == true) {
				enableButton(bSubmit);
			} else {
				grayOutButton(bSubmit);
			}
		}
		
		return changed;
	}

	/**
	 * Sets both enabled and clickable so the button neither looks active nor reacts to taps.
	 * enableButton undoes both.
	 */
	private void grayOutButton(Button b) {
		b.setEnabled(false);
		b.setClickable(false);
	}

	private void enableButton(Button b) {
		b.setEnabled(true);
		b.setClickable(true);
	}

	/**
	 * Handles the choice made in the photo options dialog
	 */
	private final DialogInterface.OnClickListener dialogListListener = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			if (which == 0) {
				CameraUtil.dispatchTakePictureIntent();
				deletedPhoto = false;
			} else if(which == 1) {
				CameraUtil.dispatchGrabPhotoIntent();
				deletedPhoto = false;
			} else {

				// When a server image exists, sends an UPLOAD query with status flag 1,
				// authenticated with the stored email and password. onReceived treats that
				// combination as a confirmed photo deletion.
				if (UserUtils.getLargestImageUrl(mActivity) != null) {
					
					UserInfo info = UserUtils.getUserInfo(mActivity);
					UserQuery query = new UserQuery(UserActions.UPLOAD);
					query.setStatusFlag(1);
					query.setEmail(info.getEmail());
					query.setPassword(info.getPassword());
					YPUserManager.initListingsSearch(mActivity, null, query);
				}

				if (!TextUtils.isEmpty(Directory.TEMP_FILE_PATH)) {
					Directory.TEMP_FILE_PATH = null;
				}
				
				// Clears local photo state, including the temp path, the camera path and the image
				// cache, so hasSomethingChanged sees no local photo and deletedPhoto set to true.
				deletedPhoto = true;
				CameraUtil.isActive = false;
				CameraUtil.clear(true);
				CameraUtil.setUp(mActivity, ivPhoto);
				UserUtils.clearUserImageCache(mActivity);
				
				// Posted to the image view, so the placeholder and the button recheck run on the
				// UI thread after this dialog callback returns.
				ivPhoto.post(new Runnable() {
					
					@Override
					public void run() {
						ivPhoto.setImageResource(R.drawable.unknown_user_300);
						
						hasSomethingChanged();
					}
				});
			}

			dialog.dismiss();
		}

	};

	/**
	 * Blocks a second submit while a request is pending. It is set after sending and cleared in
	 * onReceived and onResume.
	 */
	private boolean hasBeenClicked;

	@Override
	public void onDateSet(DatePicker datePicker, int year, int monthOfYear, int dayOfMonth) {

		Calendar c = Calendar.getInstance();

		// Checks the picked year against the age limits by whole years. An out-of-range pick shows
		// a toast and keeps the previous birthday.
		if (Math.abs(c.get(Calendar.YEAR) - year) > MAX_AGE) {

			Toast.makeText(mActivity, RESPONSE_TOO_OLD, Toast.LENGTH_LONG).show();
		} else if (Math.abs(c.get(Calendar.YEAR) - year) < MIN_AGE) {
			
			Toast.makeText(mActivity, RESPONSE_TOO_YOUNG, Toast.LENGTH_LONG).show();
		} else {

			mYear = year;
			// DatePicker months are 0-based, so one is added to keep the 1-based convention used
			// everywhere else.
			mMonthOfYear = monthOfYear + 1;
			mDayOfMonth = dayOfMonth;
			
			updateBirthdayTime();
		}
	}
	
	private void updateBirthdayTime() {
		// Writes the birthday as month-day-year without zero padding. onResume splits it back in
		// that same order.
		etBirthday.setText(new StringBuilder()
		.append(mMonthOfYear)
		.append("-")
		.append(mDayOfMonth)
		.append("-")
		.append(mYear));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.fragment_create_account_submit:
		case R.id.fragment_create_account_tv_submit:
		case R.id.fragment_create_account_iv_submit:

			// Names, email, gender and birthday are trimmed. The passwords are not trimmed, so
			// their spaces count.
			String email = etEmail.getText().toString().trim();
			String fName = etFirstName.getText().toString().trim();
			String lName = etLastName.getText().toString().trim();
			String gender = sGender.getSelectedItem().toString().trim();
			String birthday = etBirthday.getText().toString().trim();
			String password = etPassword.getText().toString();
			String passwordConfirm = etConfirmPassword.getText().toString();

			String errorMessage = null;

			// Each validation step runs only while no error has been found, so the first failing
			// field gets the error text and focus.
			if (errorMessage == null) {

				if (TextUtils.isEmpty(fName)) {
					errorMessage = "First name required";
					
					tilFirstName.setErrorEnabled(true);
					tilFirstName.setError(errorMessage);
					
					etFirstName.requestFocus();
				} else {

					tilFirstName.setErrorEnabled(false);
					tilFirstName.setError(null);
				}
			}

			if (errorMessage == null) {

				if (TextUtils.isEmpty(lName)) {
					errorMessage = "Last name required";
					
					tilLastName.setErrorEnabled(true);
					tilLastName.setError(errorMessage);
					
					etLastName.requestFocus();
				} else {
					
					tilLastName.setErrorEnabled(false);
					tilLastName.setError(null);
				}
			}

			if (errorMessage == null) {

				if (TextUtils.isEmpty(email)) {
					errorMessage = "Email is Required";

					tilEmail.setErrorEnabled(true);
					tilEmail.setError(errorMessage);

					etEmail.requestFocus();
				} else {

					final boolean isValidEmail = UIUtils.isValidEmail(email);
					if (!isValidEmail) {
						errorMessage = "Email is invalid";
						
						tilEmail.setErrorEnabled(true);
						tilEmail.setError(errorMessage);
						
						etEmail.requestFocus();
						
						try {
							etEmail.setSelection(etEmail.getText().length());
						} catch (Exception e) {
							
						}
					} else {

						tilEmail.setErrorEnabled(false);
						tilEmail.setError(null);
					}

				}
			}

			// Passwords are required only when creating an account. In edit mode empty password
			// fields pass and mean the password stays the same.
			if (UserUtils.getUserInfo(mActivity) == null) {
				if (errorMessage == null) {

					if (TextUtils.isEmpty(password)) {
						errorMessage = "Password is required";
						
						tilPassword.setErrorEnabled(true);
						tilPassword.setError(errorMessage);
						
						etPassword.requestFocus();
					} else {
						tilPassword.setErrorEnabled(false);
						tilPassword.setError(errorMessage);
					}
				}
				if (errorMessage == null) {

					if (TextUtils.isEmpty(passwordConfirm)) {
						errorMessage = "You must confirm your password";
						
						etConfirmPassword.requestFocus();
						tilConfirmPassword.setErrorEnabled(true);
						tilConfirmPassword.setError(errorMessage);
					} else {
						tilConfirmPassword.setErrorEnabled(false);
						tilConfirmPassword.setError(errorMessage);
					}
				}
			}
			// The age check runs regardless of earlier errors, and an age error replaces any
			// message already set.
			if (mYear != null) {
				final Calendar c = Calendar.getInstance();
				if (Math.abs(c.get(Calendar.YEAR) - mYear) > MAX_AGE) {

					errorMessage = RESPONSE_TOO_OLD;
				} else if (Math.abs(c.get(Calendar.YEAR) - mYear) < MIN_AGE) {

					errorMessage = RESPONSE_TOO_YOUNG;
				}

			}
			if (errorMessage == null) {

				// Rejects a photo path whose file has disappeared before anything is sent.
				if (!TextUtils.isEmpty(CameraUtil.mCurrentPhotoPath)) {
					File file = new File(CameraUtil.mCurrentPhotoPath);
					if (!file.exists()) {
						errorMessage = "Photo file is invalid. Please choose another file";
					}
				}
			}

			// A first name longer than 25 characters is rejected and the form scrolls to the top.
			// Otherwise a non-empty first name gets its normal border and no error.
			if (errorMessage == null && fName.length() > 25) {
				errorMessage = "Character limit exceeded";
				tilFirstName.setErrorEnabled(true);
				tilFirstName.setError(errorMessage);
				
				sv.fullScroll(View.FOCUS_UP);
				etFirstName.setFocusable(true);
				etFirstName.setSelection(fName.length());
			} else if (errorMessage == null && fName.length() > 0) {
				
				errorMessage = null;
				rlFirstName.setBackgroundResource(R.drawable.border_white_selector);
				
				tilFirstName.setErrorEnabled(false);
				tilFirstName.setError(errorMessage);
			}

			// Without a data connection only the no-internet dialog appears, even when validation
			// errors exist.
			boolean dataConnection = Utils.getDataConnection(mActivity);
			if (!dataConnection) {
				Alerts.generalNoInternetDialogAlert(mActivity);
			} else {

				if (errorMessage == null) {
					// Password and confirmation must match exactly. In edit mode two empty fields
					// match.
					if (!password.equals(passwordConfirm)) {

						Toast.makeText(mActivity, "Your passwords aren't the same.", Toast.LENGTH_SHORT).show();
					} else {
						
						if (!hasBeenClicked) {

							if(gender.equals("Gender (Optional)")) {
								
								// The spinner placeholder means no gender was chosen, so an empty
								// gender is sent.
								gender = "";
							} 
							
							UserActions action = UserActions.CREATE;

							if (UserUtils.getUserInfo(mActivity) != null) {
								action = UserActions.UPDATE;
							}

							progDialog = new ProgressDialog(mActivity);

							String progTitle = "Your account is being created";

							if (action == UserActions.UPDATE) {
								progTitle = "Your account is being updated";
							}

							progDialog.setTitle(progTitle);
							progDialog.setIndeterminate(true);
							progDialog.show();
							UserQuery query = new UserQuery(action);

							final UserInfo info = UserUtils.getUserInfo(mActivity);

							query.setFirstName(fName);
							query.setLastName(lName);

							// The birthdate is sent as unpadded year-month-day, or as an empty
							// string when any part is missing.
							if (TextUtils.isEmpty(birthday) || mYear == null || mMonthOfYear == null || mDayOfMonth == null) {
								query.setBirthdate("");
							} else {
								query.setBirthdate(mYear + "-" + mMonthOfYear + "-" + mDayOfMonth);
							}

							query.setGender(gender);

							// A new account sends the typed email and Utils.MD5 of the password.
							// An update identifies the user by the stored email and stored
							// password, and adds a new email or new password only when they were
							// changed or typed.
							if (info == null) {

								query.setEmail(email);
								query.setPassword(Utils.MD5(password));
							} else {

								query.setEmail(info.getEmail());

								if (!query.getEmail().equals(email)) {
									query.setNewEmail(email);
								}
								query.setPassword(info.getPassword());

								if (!TextUtils.isEmpty(password)) {
									query.setNewPassword(Utils.MD5(password));
								}

							}
							if (!TextUtils.isEmpty(CameraUtil.mCurrentPhotoPath)) {
								query.setFilePath(CameraUtil.mCurrentPhotoPath);
							}

							// onReceived, subscribed to UserResult events, handles the outcome.
							// hasBeenClicked stays true until then.
							YPUserManager.initListingsSearch(mActivity, null, query);
							UIUtils.closeKeyboard(tvSubmit);
							hasBeenClicked = true;
						}
					}
				} else {

					Toast.makeText(mActivity, errorMessage, Toast.LENGTH_SHORT).show();
				}
			}
			break;

		// Both policy links open in WebActivity, with the page address given as the intent data.
		case R.id.fragment_create_account_tv_privacy_policy:

			final Intent privacyPolicyIntent = new Intent(getActivity(), WebActivity.class);
			privacyPolicyIntent.setData(Uri.parse("http://company.example/privacy-policy"));
			startActivity(privacyPolicyIntent);
			break;

		case R.id.fragment_create_account_tv_term_of_service:
			
			final Intent tosIntent = new Intent(getActivity(), WebActivity.class);
			tosIntent.setData(Uri.parse("http://company.example/license-agreement"));
			startActivity(tosIntent);
			break;
		}
	}

	@Subscribe
	public void onReceived(UserResult result) {

		// Any result re-enables submission, whether it succeeded or failed.
		hasBeenClicked = false;

		Dlog.d("UserClient.CreaonReceived()", "UserResult :" + result, DEBUG_METHOD_CALLS);

		if (result != null) {
			
			Dlog.d("UserClient.CreaonReceived()", "getUserAction :" + result.getQuery().getUserAction(), DEBUG_METHOD_CALLS);
			if(result.getQuery().getUserAction() == UserActions.CREATE 
					|| result.getQuery().getUserAction() == UserActions.UPDATE 
					|| result.getQuery().getUserAction() == UserActions.UPLOAD) {
				Dlog.d("UserClient.CreaonReceived()", "getResponseType :" +result.getResponseType(), DEBUG_METHOD_CALLS);		
			}
			if (result.getResponseType() == ResponseType.GOOD_TO_GO) {
				
				boolean saved = false;
				
				// An UPLOAD query with status flag 1 is the delete request from the photo dialog,
				// so only the picture info is cleared. Every other success goes through
				// UserUtils.onUserReceived, whose return value decides the next step.
				if(result.getQuery().getUserAction() == UserActions.UPLOAD && result.getQuery().getStatusFlag() == 1) {
					
					
					UserUtils.clearPictureInfo(mActivity);
					
					Toast.makeText(mActivity, "Photo Deleted", Toast.LENGTH_SHORT).show();
				} else {
					saved = UserUtils.onUserReceived(result, mActivity, progDialog);
				}

				mYear = null;
				mDayOfMonth = null;
				mMonthOfYear = null;

				// When a create or update carried a photo file, saved is forced to false. This
				// screen then stays open and does not run the finishing steps below.
				if ((result.getQuery().getUserAction() == UserActions.CREATE || result.getQuery().getUserAction() == UserActions.UPDATE) 
						&& !TextUtils.isEmpty(result.getQuery().getFilePath())) {
					saved = false;
				}
				
				if (saved) {
					
					// Keeps the saved photo path so later screens can reuse it, and schedules
					// ClearCacheTask DELAY ms later on the current thread's looper.
					Directory.TEMP_FILE_PATH = result.getQuery().getFilePath();
					
					ClearCacheTask task = new ClearCacheTask(mActivity);

					new Handler().postDelayed(task, DELAY);

					BusinessListing listing = Directory.getStore().getBusinessListing(mActivity);

					Review review = null;
					if (listing != null) {
						setBusiness(listing);
						
						if(UserUtils.getUserInfo(mActivity) != null) {
						
							String uid = UserUtils.getUserInfo(mActivity).getUid();

							// Looks for a review written by the current user. If more than one
							// matches, the last one wins.
							for (Review r : listing.getDetails().getReviews()) {

								Dlog.d("CreateAccountFragment.onReceived()", "REVIEW: " + r.getUid() + " " + uid, DEBUG_METHOD_CALLS);
								
								if(uid.equals(r.getUid())) {
									review = r;
								}

							}
						}
					}

					// Reads the static business, which may also have been set earlier through
					// setBusiness when no listing is stored now.
					if (getBusiness() != null) {

						final Intent i = new Intent(getActivity(), ReviewActivity.class);

						i.putExtra("business", getBusiness());
						if (review != null) {
							i.putExtra("review", review);
						}
						mActivity.startActivity(i);

					}

					mActivity.finish();
					CameraUtil.isActive = false;

				} 
			} else {

				// Dismiss failures are ignored. For the delete request, for example, progDialog
				// may never have been created.
				try {
					progDialog.dismiss();
				} catch (Exception e) {
				}
				
				// An alert is shown only when the response carries error text and a non-zero error
				// code. Otherwise the failure stays silent.
				if (result.getResponseType() != null && result.getResponseType().getError() != null && result.getResponseType().getErrorCode() != 0) {
					
					Alerts.generalDialogAlert("" + result.getResponseType().getErrorCode(), result.getResponseType().getError(), mActivity);
				}
			}
		}

	}




	/**
	 * Static reset of the shared birthday parts, so the next picker opens on its default date.
	 */
	public static void clearDateInfo() {
		mDayOfMonth = null;
		mMonthOfYear = null;
		mYear = null;

	}

	/**
	 * Re-evaluates the submit button when a photo change is posted. Without stored user info,
	 * hasSomethingChanged does nothing.
	 */
	@Subscribe
	public void onUserPhotoAltered(UserPhotoEvent event) {
		
		Dlog.d("CreateAccount", "altered", DEBUG_METHOD_CALLS);
		
		hasSomethingChanged();
	}

	private static Serializable getBusiness() {
		return business;
	}

	public static void setBusiness(Serializable business) {
		CreateAccountFragment.business = business;
	}
	
	/**
	 * Makes every live field non-focusable and clears its focus. Fields stay non-focusable until
	 * something calls setFocusable(true) on them, and null fields after onDestroyView are skipped.
	 */
	public static void clearFocusAll() {

		Dlog.d("LoginCreate", "clearFocusAll Called");
		if(etFirstName != null) {

			Dlog.d("LoginCreate", "etFirstName not null");
			etFirstName.setFocusable(false);
			etFirstName.clearFocus();
		} 

		if(etLastName != null) {

			etLastName.setFocusable(false);
			etLastName.clearFocus();
		} 

		if(etEmail != null) {

			etEmail.setFocusable(false);
			etEmail.clearFocus();
		} 

		if(etPassword != null) {

			etPassword.setFocusable(false);
			etPassword.clearFocus();
		}

		if(etConfirmPassword != null) {

			etConfirmPassword.setFocusable(false);
			etConfirmPassword.clearFocus();
		} 

		if(etBirthday != null) {

			etBirthday.setFocusable(false);
			etBirthday.clearFocus();
		}
	}
}
