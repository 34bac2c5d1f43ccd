/*
 * Holds one search-list entry: its text and whether it comes from history; the constructor takes a
 * primitive flag that is boxed into the Boolean field.
 */
package com.zalrera.movies.modelcore.listModel;

public class SearchListItem {
	private String mStr;
	private Boolean mIsHistory;
	
	public SearchListItem(String str, boolean isHistory) {
		mStr = str;
		mIsHistory = isHistory;
	}

	public String getStr() {
		return mStr;
	}

	public void setStr(String str) {
		this.mStr = str;
	}

	public Boolean getIsHistory() {
		return mIsHistory;
	}

	public void setIsHistory(Boolean isHistory) {
		this.mIsHistory = isHistory;
	}
	
}
