/*
 * Builds the request URL for a user-account action from the fields set on the query. A caller
 * constructs it with a UserActions value and fills the fields that action needs through the
 * setters. getUrlString then starts from the action's URL and appends that action's parameters, a
 * location parameter and finally the stats parameters from Directory. A non-null next value
 * short-circuits all of this and is returned unchanged. Free-text fields pass through encode,
 * while hashed passwords, flags and ids are appended as they are.
 */
package com.zalrera.yp.model.queries;

import android.content.Context;
import android.text.TextUtils;

import com.zalrera.movies.modelcore.queries.YPQuery;
import com.zalrera.yp.Directory;
import com.zalrera.yp.model.enums.UserActions;
import com.zalrera.yp.utils.UserLocation;
import com.zalrera.yp.utils.UserLocationTools;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import utilities.PrefsManager;
import utilities.Utils;
import utilities.log.Dlog;

public class UserQuery extends YPQuery
{
	// salt appended to the password before hashing
	private final String CHALLENGE = "YOUR_CHALLENGE_SALT";

	/**
	 * Selects both the base URL and which switch branch in getUrlString adds parameters.
	 */
	private UserActions userAction;
	private String filePath;
	private String email;
	private String password;
	/**
	 * When non-empty, UPDATE sends this in place of email.
	 */
	private String newEmail;
	/**
	 * Sent as new_password only by UPDATE and only when non-empty; the current password still goes
	 * as the salted hash.
	 */
	private String newPassword;
	private String firstName;
	private String lastName;
	private String businessName;
	private String businessOwner;
	private String businessZip;
	private String gender;
	private String birthdate;
	/**
	 * Used by UPLOAD and FLAG_PROFILE; it is 0 if never set.
	 */
	private int statusFlag;
	private String flaggedUid;
	private String otherUid;
	/**
	 * Has no setter; getUrlString overwrites it from preferences on every call that does not
	 * return next early.
	 */
	private String deviceToken;
	/**
	 * A ready-made URL; when set, getUrlString returns it verbatim with no action, location or
	 * stats parameters added.
	 */
	private String next;

	public UserQuery(UserActions userAction)
	{
		super();
		this.userAction = userAction;
	}

	@Override
	public String getUrlString(Context ctx)
	{
		if(next != null)
		{
			return next;
		}
		// Read on each call, so a token stored in preferences after this query was built is still
		// sent by LOGIN, CREATE, UPDATE and LAUNCH.
		deviceToken = PrefsManager.readPreferences(ctx, "deviceToken");
		Dlog.d("UserQuery", "Device Token :" + deviceToken);

		StringBuilder sb = new StringBuilder();
		// Computed for every action, though only LOGIN and UPDATE append it.
		String challengedPassword = Utils.MD5(password + CHALLENGE);

		// set the query type
		sb.append(userAction.getUrl());

		// append parameters for the action
		switch(userAction)
		{
		// The push_notification_id parameter is left out when the token is null or empty.
		case LOGIN:
			sb.append("email=" + encode(email));
			sb.append("&password=" + challengedPassword);
			// push notification
			if(!TextUtils.isEmpty(deviceToken))
			{
				sb.append("&push_notification_id=" + deviceToken);
			}
			sb.append(getLocationParam(ctx));
			break;
		case CREATE:
			sb.append("email=" + encode(email));
			// CREATE sends the password URL-encoded as typed, whereas LOGIN and UPDATE send the
			// salted hash.
			sb.append("&password=" + encode(password));
			sb.append("&first_name=" + encode(firstName));
			sb.append("&last_name=" + encode(lastName));
			// businessOwner, gender and birthdate are appended without encoding; as with any
			// String concatenation in Java, a null field appears as the text null.
			sb.append("&business_owner=" + businessOwner);
			sb.append("&business_name=" + encode(businessName));
			sb.append("&business_zip=" + encode(businessZip));
			sb.append("&gender=" + gender);
			sb.append("&birth_date=" + birthdate);
			// push notification
			if(!TextUtils.isEmpty(deviceToken))
			{
				sb.append("&push_notification_id=" + deviceToken);
			}
			sb.append(getLocationParam(ctx));
			break;
		case FORGET:
			sb.append("email=" + encode(email));
			sb.append(getLocationParam(ctx));
			break;
		case UPDATE:
			String emailForUpdate = email;
			if(!TextUtils.isEmpty(newEmail))
			{
				// The user wants to change the email address. So we must use
				// the
				// NEW EMAIL ADDRESS instead of the existing one.
				emailForUpdate = newEmail;
			}
			sb.append("email=" + encode(emailForUpdate));
			sb.append("&password=" + challengedPassword);

			if(!TextUtils.isEmpty(newPassword))
			{
				sb.append("&new_password=" + encode(newPassword));
			}
			sb.append("&first_name=" + encode(firstName));
			sb.append("&last_name=" + encode(lastName));
			sb.append("&business_owner=" + businessOwner);
			sb.append("&business_name=" + encode(businessName));
			sb.append("&business_zip=" + encode(businessZip));
			sb.append("&gender=" + gender);
			sb.append("&birth_date=" + birthdate);
			sb.append("&type=0");
			// push notification
			if(!TextUtils.isEmpty(deviceToken))
			{
				sb.append("&push_notification_id=" + deviceToken);
			}
			sb.append(getLocationParam(ctx));
			break;
		case UPLOAD:
			sb.append("status_flag=" + statusFlag);
			sb.append(getLocationParam(ctx));
			break;
		case FLAG_PROFILE:
			sb.append("&status_flag=" + statusFlag);
			sb.append("&flag_uid=" + flaggedUid);
			sb.append(getLocationParam(ctx));
			break;
		case LAUNCH:
			if(!TextUtils.isEmpty(deviceToken))
			{
				sb.append("push_notification_id=" + deviceToken);
			}
			sb.append(getLocationParam(ctx));
			break;
		case USER_ACTIVITY:
			// Reads the uid through the package-private getter, which returns the otherUid field.
			sb.append("&activity_uid=" + getOtherUid());
			sb.append(getLocationParam(ctx));
			break;

		}
		// Added after whichever branch ran, so an action with no case in the switch gets only its
		// base URL and these stats parameters.
		sb.append(Directory.getStats(ctx).getUrlParams(ctx, true));
		return sb.toString();
	}

	/**
	 * URL-encodes a parameter value in UTF-8; null stays null.
	 */
	private static String encode(String value)
	{
		try
		{
			// UTF-8 is a charset every Java platform must support, so the catch branch returning
			// the raw value exists only because the checked exception has to be handled.
			return value == null ? null : URLEncoder.encode(value, "UTF-8");
		}
		catch(UnsupportedEncodingException e)
		{
			return value;
		}
	}

	/**
	 * Any exception while reading or formatting the location is printed and swallowed, and an
	 * empty string is returned so the URL is still built without it; on success the value starts
	 * with an ampersand to join the preceding parameters.
	 */
	private String getLocationParam(Context c)
	{
		String result = "";
		// add the location parameter
		try
		{
			result = "&" + UserLocationTools.getCurrentLocationParamString(UserLocation.getCurrentLocation(c));
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return result;
	}

	public String getEmail()
	{
		return email;
	}

	public void setEmail(String email)
	{
		this.email = email;
	}

	public String getPassword()
	{
		return password;
	}

	public void setPassword(String password)
	{
		this.password = password;
	}

	public UserActions getUserAction()
	{
		return userAction;
	}

	public void setUserAction(UserActions userAction)
	{
		this.userAction = userAction;
	}

	public String getFilePath()
	{
		return filePath;
	}

	public void setFilePath(String filePath)
	{
		this.filePath = filePath;
	}

	public String getNewPassword()
	{
		return newPassword;
	}

	public void setNewPassword(String newPassword)
	{
		this.newPassword = newPassword;
	}

	public String getFirstName()
	{
		return firstName;
	}

	public void setFirstName(String firstName)
	{
		this.firstName = firstName;
	}

	public String getLastName()
	{
		return lastName;
	}

	public void setLastName(String lastName)
	{
		this.lastName = lastName;
	}

	public String getGender()
	{
		return gender;
	}

	public void setGender(String gender)
	{
		this.gender = gender;
	}

	public String getBirthdate()
	{
		return birthdate;
	}

	public void setBirthdate(String birthdate)
	{
		this.birthdate = birthdate;
	}

	public int getStatusFlag()
	{
		return statusFlag;
	}

	public void setStatusFlag(int statusFlag)
	{
		this.statusFlag = statusFlag;
	}

	public String getFlaggedUid()
	{
		return flaggedUid;
	}

	public void setFlaggedUid(String flaggedUid)
	{
		this.flaggedUid = flaggedUid;
	}

	String getOtherUid()
	{
		return otherUid;
	}

	public void setOtherUid(String s)
	{
		otherUid = s;
	}

	public String getCHALLENGE()
	{
		return CHALLENGE;
	}

	public String getNext()
	{
		return next;
	}

	public void setNext(String next)
	{
		this.next = next;
	}

	public String getNewEmail()
	{
		return newEmail;
	}

	public void setNewEmail(String me)
	{
		newEmail = me;
	}

	public String getBusinessOwner() {
		return businessOwner;
	}

	public void setBusinessOwner(String businessOwner) {
		this.businessOwner = businessOwner;
	}

	public String getBusinessName() {
		return businessName;
	}

	public void setBusinessName(String businessName) {
		this.businessName = businessName;
	}

	public String getBusinessZip() {
		return businessZip;
	}

	public void setBusinessZip(String businessZip) {
		this.businessZip = businessZip;
	}

}
