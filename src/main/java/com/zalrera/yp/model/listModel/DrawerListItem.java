package com.zalrera.yp.model.listModel;

/**
 * One navigation drawer entry: its label and the drawable resource of its icon.
 */
public class DrawerListItem {

	private String mStr;
	private int mRes;

	public DrawerListItem(String str, int res)
	{
		mStr = str;
		mRes = res;
	}

	public String getStr() {
		return mStr;
	}

	public int getRes() {
		return mRes;
	}

}
