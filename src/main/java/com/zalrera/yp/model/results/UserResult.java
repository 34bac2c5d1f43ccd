package com.zalrera.yp.model.results;

import com.zalrera.movies.modelcore.results.QueryInfo;
import com.zalrera.movies.modelcore.results.YPResult;
import com.zalrera.yp.model.Review;
import com.zalrera.yp.model.queries.UserQuery;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * User-service reply holding a message, user info map, email-sent flag, success text, review
 * count, membership text and reviews. Both constructors install a fresh QueryInfo, and reviews
 * starts as an empty list from its initializer, so it is non-null for either constructor. Only the
 * query constructor sets the query and creates an empty userInfo map; the String constructor
 * ignores its argument and leaves query and userInfo null until set.
 */
public class UserResult extends YPResult<UserQuery> {

	private String message;
	private HashMap<String, String> userInfo;
	private boolean emailSent;
	private String success;
	private int reviewTotal;
	private String memberSince;
	private List<Review> reviews = new ArrayList<Review>();
	
	public UserResult(UserQuery query) {
		setQuery(query);
		userInfo = new HashMap<String, String>();
		setQueryInfo(new QueryInfo());
	}
	
	/**
	 * The argument is not used; getQuery and getUserInfo return null until their setters run.
	 */
	public UserResult(String string) {
		setQueryInfo(new QueryInfo());
	}
	
	
	
	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public HashMap<String, String> getUserInfo() {
		return userInfo;
	}

	public void setUserInfo(HashMap<String, String> userInfo) {
		this.userInfo = userInfo;
	}

	public boolean isEmailSent() {
		return emailSent;
	}

	public void setEmailSent(boolean emailSent) {
		this.emailSent = emailSent;
	}
	
	public String getSuccess() {
		return success;
	}

	public void setSuccess(String success) {
		this.success = success;
	}

	public int getReviewTotal() {
		return reviewTotal;
	}

	public void setReviewTotal(int reviewTotal) {
		this.reviewTotal = reviewTotal;
	}

	public String getMemberSince() {
		return memberSince;
	}

	public void setMemberSince(String memberSince) {
		this.memberSince = memberSince;
	}

	/**
	 * Never null; starts empty and is filled by a USER_ACTIVITY reply.
	 */
	public List<Review> getReviews() {
		return reviews;
	}

}
