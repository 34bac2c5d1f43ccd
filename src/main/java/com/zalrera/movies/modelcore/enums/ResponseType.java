package com.zalrera.movies.modelcore.enums;

/**
 * Outcome of a search. The message and code are mutable and shared by every result holding the
 * same constant, so they describe the last response that set them.
 */
public enum ResponseType {

	GOOD_TO_GO, ERROR, NO_RESULTS, TIMEOUT, GENERIC_ERROR, ROTATION;

	private String error;
	private int errorCode;

	public String getError() {
		return error;
	}

	public void setError(String error) {
		this.error = error;
	}

	public int getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(int errorCode) {
		this.errorCode = errorCode;
	}

}
