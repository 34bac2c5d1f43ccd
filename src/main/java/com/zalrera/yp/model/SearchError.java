package com.zalrera.yp.model;

/**
 * The error a listings or profile search answered with: the server's code and its message.
 */
public class SearchError {

	public String code;
	public String message;

	public SearchError(String code, String message) {
		this.code = code;
		this.message = message;
	}

}
