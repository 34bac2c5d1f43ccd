/*
 * Pairs a search string with a boxed history flag. The constructor takes a primitive boolean, so
 * the flag starts non-null, though setIsHistory can store null.
 */
package com.zalrera.yp.model.listModel;

public class SearchListItem {
	
	private String mStr;
	private Boolean mIsHistory;

	public SearchListItem(String str, boolean isHistory)
	{
		mStr = str;
		mIsHistory = isHistory;
	}
	
	public String getStr() {
		return mStr;
	}
	
	public void setStr(String str) {
		mStr = str;
	}
	
	public Boolean getIsHistory() {
		return mIsHistory;
	}
	
	public void setIsHistory(Boolean isHistory) {
		mIsHistory = isHistory;
	}

}
