/*
 * Stores the signed-in user's profile as separate preference entries and rebuilds a UserInfo from
 * them, returning null when no usable profile is stored. The key constants name both the
 * preference entries and the keys of the maps written by SaveUserInfo. getKeys lists the entries
 * that getUserInfo reads and clearUserInfo blanks. The image helpers and onUserReceived build on
 * these: picture clean-up first evicts cached images by the URLs still stored, and a successful
 * create or update that carries a file path chains an upload query. signOut queues a
 * cache-clearing task and sends a logout query.
 */
package com.zalrera.yp.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.ImageView;

import com.zalrera.movies.Utilities;
import com.zalrera.movies.modelcore.enums.ResponseType;
import com.zalrera.movies.modelcore.search.YPSearch;
import com.zalrera.movies.view.alerts.Alerts;
import com.zalrera.yp.Directory;
import com.zalrera.yp.model.UserInfo;
import com.zalrera.yp.model.enums.UserActions;
import com.zalrera.yp.model.enums.UserImage;
import com.zalrera.yp.model.queries.UserQuery;
import com.zalrera.yp.model.results.UserResult;
import com.zalrera.yp.search.YPUserManager;
import com.zalrera.yp.search.clients.UserClient;
import com.zalrera.yp.tasks.ClearCacheTask;
import com.zalrera.yp.vaults.NV;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import utilities.PrefsManager;
import utilities.UIUtils;

public class UserUtils {
    public static final String UID = "uid";
    public static final String EMAIL = "email";
    public static final String BUSINESS_NAME = "business_name";
    public static final String ALIAS = "alias";
    public static final String LAST_NAME = "last_name";
    public static final String FIRST_NAME = "first_name";
    public static final String PROFILE_IMAGE_70 = "profile_image_70";
    public static final String PROFILE_IMAGE_120 = "profile_image_120";
    public static final String PROFILE_IMAGE_140 = "profile_image_140";
    public static final String PROFILE_IMAGE_200 = "profile_image_200";
    public static final String PROFILE_IMAGE_240 = "profile_image_240";
    public static final String PROFILE_IMAGE_300 = "profile_image_300";
    public static final String PROFILE_IMAGE_400 = "profile_image_400";
    public static final String PROFILE_IMAGE_600 = "profile_image_600";
    /**
     * PROFILE_IMAGE_ORIG is not in getKeys, so getUserInfo does not read it and clearUserInfo does
     * not blank it.
     */
    public static final String PROFILE_IMAGE_ORIG = "profile_image_orig";
    public static final String GENDER = "gender";
    public static final String BUSINESS_OWNER = "business_owner";
    public static final String PASSWORD = "password";
    public static final String BIRTHDAY = "birth_date";
    public static final String BUSINESS_ZIP = "business_zip";
    private static final String ACCOUNT_ERROR = "Account Error";
    /**
     * Set as the status flag on the upload query that onUserReceived chains after a create or
     * update.
     */
    private static final int STATUS_FLAG_GOOD = 4;
    public static final int STATUS_FLAG_DELETE = 1;

    // Saves user info to permanent storage.
	public static void SaveUserInfo(Map<String, String> params, Context act)
			throws IOException {

		// Each map entry becomes its own preference write under its key as given, so
		// server-supplied keys are stored unchanged; an empty map writes nothing.
		for (String key : params.keySet()) {
			String value = params.get(key);
			PrefsManager.savePreferences(act, key, value);
		}
	}

	/**
	 * Reads every key from getKeys and builds a UserInfo only when uid, email and first name are
	 * all non-empty, so after clearUserInfo has written "" to each key this returns null.
	 */
	public static UserInfo getUserInfo(Context act) {
        Map<String, String> params = new HashMap<String, String>();
        String[] keys = getKeys();
        for (String key : keys) {
            String val = PrefsManager.readPreferences(act, key);
            params.put(key, val);
        }
        UserInfo uDetails = null;
        if (!TextUtils.isEmpty(params.get(UID))
                && !TextUtils.isEmpty(params.get(EMAIL))
                && !TextUtils.isEmpty(params.get(FIRST_NAME))) {
            // user info exists, create userInfo
            uDetails = new UserInfo();
            uDetails.setAlias(params.get(ALIAS));
            uDetails.setEmail(params.get(EMAIL));
            uDetails.setUid(params.get(UID));
            uDetails.setFirstName(params.get(FIRST_NAME));
            uDetails.setLastName(params.get(LAST_NAME));
            uDetails.setGender(params.get(GENDER));
            uDetails.setImage70(params.get(PROFILE_IMAGE_70));
            uDetails.setImage120(params.get(PROFILE_IMAGE_120));
            uDetails.setImage140(params.get(PROFILE_IMAGE_140));
            uDetails.setImage200(params.get(PROFILE_IMAGE_200));
            uDetails.setImage240(params.get(PROFILE_IMAGE_240));
            uDetails.setImage300(params.get(PROFILE_IMAGE_300));
            uDetails.setImage400(params.get(PROFILE_IMAGE_400));
            uDetails.setImage600(params.get(PROFILE_IMAGE_600));
            uDetails.setPassword(params.get(PASSWORD));
            uDetails.setBirthday(params.get(BIRTHDAY));
            uDetails.setBusinessOwner(params.get(BUSINESS_OWNER));
            uDetails.setBusinessName(params.get(BUSINESS_NAME));
            uDetails.setBusinessZip(params.get(BUSINESS_ZIP));

            try {
                // The string "0000-00-00" and the literal text "null" are both treated as no
                // birthday.
                if (!TextUtils.isEmpty(uDetails.getBirthday()) &&
                        !uDetails.getBirthday().equals("0000-00-00") &&
                        !uDetails.getBirthday().equals("null")) {
                    // For example "1990-05-12" splits into three parts, and the NV position
                    // constants choose which part is year, day and month.
                    String[] array = uDetails.getBirthday().split("-");

                    try{
                        uDetails.setYear(Integer.parseInt(array[NV.YEAR_POS]));
                        uDetails.setDay(Integer.parseInt(array[NV.DATE_POS]));
                        uDetails.setMonth(Integer.parseInt(array[NV.MONTH_POS]));
                    }catch (Exception e){
                        uDetails.setBirthday(null);
                    }

                }else{
                    uDetails.setBirthday(null);
                }
            }catch (NumberFormatException e){
                uDetails.setBirthday(null);
            }
        }

		return uDetails;
	}

	/**
	 * Writes "" to each key rather than removing it, which is enough to make getUserInfo return
	 * null.
	 */
	public static void clearUserInfo(Context act) {
        String[] keys = getKeys();
        for (String key : keys) {
            PrefsManager.savePreferences(act, key, "");
        }
	}

	private static String[] getKeys(){
		String[] keys = {UID,
                EMAIL,
                ALIAS,
                FIRST_NAME,
                LAST_NAME,
                GENDER,
                PROFILE_IMAGE_70,
				PROFILE_IMAGE_120,
				PROFILE_IMAGE_140,
				PROFILE_IMAGE_200,
				PROFILE_IMAGE_240,
				PROFILE_IMAGE_300,
				PROFILE_IMAGE_400,
				PROFILE_IMAGE_600,
				PASSWORD,
				BIRTHDAY,
				BUSINESS_OWNER,
				BUSINESS_NAME,
				BUSINESS_ZIP};
		return keys;
	}

    /**
     * Same as the four-argument overload with reload false; the UserImage drawable is used as the
     * default while loading and directly when the URL is empty or null.
     */
    public static void setUpUserImage(ImageView userImage, UserImage userAvailImage,String url){
        if (!TextUtils.isEmpty(url)) {
            UIUtils.setImageWithDefault(userImage, url,false,
                         userAvailImage.getDrawble());
        }else{
            userImage.setImageResource(userAvailImage.getDrawble());
        }
    }

    public static void setUpUserImage(ImageView userImage, UserImage userAvailImage,String url, boolean reload){
        if (!TextUtils.isEmpty(url)) {
            UIUtils.setImageWithDefault(userImage, url,reload,
                         userAvailImage.getDrawble());
        }else{
            userImage.setImageResource(userAvailImage.getDrawble());
        }
    }

    /**
     * Returns true only when the response is GOOD_TO_GO and saving does not throw IOException; a
     * null result returns false and touches nothing.
     */
    public static boolean onUserReceived(UserResult userResult, Activity act, ProgressDialog mloading) {
        boolean success = false;
        if (userResult != null) {
            if (userResult.getResponseType() == ResponseType.GOOD_TO_GO) {
                try {
                    // FORGET results are not saved.
                    if (userResult.getQuery().getUserAction()!= UserActions.FORGET) {
                        UserUtils.SaveUserInfo(userResult.getUserInfo(), act.getApplicationContext());
                    }

                    boolean proceed = (userResult.getQuery().getUserAction() == UserActions.CREATE ||
                            userResult.getQuery().getUserAction() == UserActions.UPDATE);

                    // For a CREATE or UPDATE with a file path, an UPLOAD query reusing the email,
                    // password and path is started and the dialog is not dismissed here.
                    if (proceed & !TextUtils.isEmpty(userResult.getQuery().getFilePath())) {
                        UserQuery uq = new UserQuery(UserActions.UPLOAD);
                        uq.setEmail(userResult.getQuery().getEmail());
                        uq.setPassword(userResult.getQuery().getPassword());
                        uq.setFilePath(userResult.getQuery().getFilePath());
                        uq.setStatusFlag(STATUS_FLAG_GOOD);
                        YPUserManager.initListingsSearch(act, null, uq);
                    }else{
                        try{
                            if (mloading != null) {
                                mloading.dismiss(); // dismiss dialog
                            }
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }

                    success = true;
                }catch (IOException e) {
                    e.printStackTrace();
                }
            }else{
                // On any non-good response the dialog is dismissed, and an alert is shown only
                // when there is an activity and an error text.
                if (mloading != null) {
                    mloading.dismiss(); // dismiss dialog
                }
                if (act != null) {
                    if (userResult.getResponseType() != null && userResult.getResponseType().getError() != null) {
                        Alerts.generalDialogAlert(ACCOUNT_ERROR,
                                userResult.getResponseType().getError(), act);
                    }
                }
            }
        }
        return success;
    }

    public static void clearPictureInfo(Context act) {
        Map<String, String> cleanUpMap = new HashMap<String, String>();
        // Runs before the save so that getUserInfo can still read the stored image URLs to evict.
        clearUserImageCache(act);
        cleanUpMap.put(PROFILE_IMAGE_70, null);
        cleanUpMap.put(PROFILE_IMAGE_120, null);
        cleanUpMap.put(PROFILE_IMAGE_140, null);
        cleanUpMap.put(PROFILE_IMAGE_200, null);
        cleanUpMap.put(PROFILE_IMAGE_240, null);
        cleanUpMap.put(PROFILE_IMAGE_300, null);
        cleanUpMap.put(PROFILE_IMAGE_400, null);
        cleanUpMap.put(PROFILE_IMAGE_600, null);
        try {
            SaveUserInfo(cleanUpMap, act);
        } catch (IOException ignored) {}
    }

    /**
     * Removes nothing unless getUserInfo finds uid, email and first name, because otherwise
     * uDetails is null.
     */
    public static void clearUserImageCache(Context act) {
        UserInfo uDetails = UserUtils.getUserInfo(act);
        if (uDetails != null) {
            if (!TextUtils.isEmpty(uDetails.getImage70())){
                UIUtils.removeImage(act,uDetails.getImage70());
            }
            if (!TextUtils.isEmpty(uDetails.getImage120())){
                UIUtils.removeImage(act,uDetails.getImage120());
            }
            if (!TextUtils.isEmpty(uDetails.getImage140())){
                UIUtils.removeImage(act,uDetails.getImage140());
            }
            if (!TextUtils.isEmpty(uDetails.getImage200())){
                UIUtils.removeImage(act,uDetails.getImage200());
            }
            if (!TextUtils.isEmpty(uDetails.getImage240())){
                UIUtils.removeImage(act,uDetails.getImage240());
            }
            if (!TextUtils.isEmpty(uDetails.getImage300())){
                UIUtils.removeImage(act,uDetails.getImage300());
            }
            if (!TextUtils.isEmpty(uDetails.getImage400())){
                UIUtils.removeImage(act,uDetails.getImage400());
            }
            if (!TextUtils.isEmpty(uDetails.getImage600())){
                UIUtils.removeImage(act,uDetails.getImage600());
            }
        }
    }

    /**
     * Returns a new showing dialog when connected, and null when offline after the no-internet
     * alert; the caller owns dismissing it.
     */
    public static ProgressDialog signOut(final Activity act, final ProgressDialog mLoading){
        ProgressDialog mloading = null;
        boolean isConnected = Utilities.getDataConnection(act);

        if (isConnected) {
            ClearCacheTask sod5 = new ClearCacheTask(act);
            CameraUtil.isActive = false;
            // new Handler() binds to the calling thread's Looper, so the cache task runs after
            // this method returns rather than inline.
            Handler handler = new Handler();
            handler.post(sod5);

            //bring up progress dialog
            mloading = new ProgressDialog(act);
            mloading.setTitle("Signing out");
            mloading.setIndeterminate(true);
            mloading.show();

            UserQuery uq = new UserQuery(UserActions.LOGOUT);

            // The logout query runs through a YPSearch built with the application's event bus and
            // a UserClient.
            YPSearch<UserQuery, UserResult> search = new YPSearch<UserQuery, UserResult>(act,
                    null, Directory.getEventBus());
            search.setClient(new UserClient());
            search.execute(uq);

        } else {
            Alerts.generalNoInternetDialogAlert(act);
        }
        return mloading;
    }

    /**
     * Returns null when no user is stored or every image URL is empty.
     */
    public static String getLargestImageUrl(Context ctx){
        UserInfo uDetails = UserUtils.getUserInfo(ctx);
        String url = null;

        if (uDetails != null) {
            // get large image
            url = uDetails.getImage600();
            // Each check is separate but only fills url while it is still empty, so the largest
            // non-empty size wins; with 600 and 400 empty and 300 set, the result is the 300 URL.
            if (TextUtils.isEmpty(url)) {
                url = uDetails.getImage400();
            } if (TextUtils.isEmpty(url)) {
                url = uDetails.getImage300();
            } if (TextUtils.isEmpty(url)) {
                url = uDetails.getImage240();
            } if (TextUtils.isEmpty(url)) {
                url = uDetails.getImage200();
            } if (TextUtils.isEmpty(url)) {
                url = uDetails.getImage140();
            } if (TextUtils.isEmpty(url)) {
                url = uDetails.getImage120();
            } if (TextUtils.isEmpty(url)) {
                url = uDetails.getImage70();
            }
        }
        return url;
    }
}
