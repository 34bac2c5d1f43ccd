/*
 * Lists deal categories, each with a category string and a drawable resource id for its icon. ALL
 * carries a null type and a resource id of 0, so callers reading it must handle both.
 */
package com.zalrera.yp.model.enums;

import com.zalrera.wny.R;

public enum DealType
{
	ALL(null, 0), RESTAURANT("restaurants", R.drawable.ic_deals_restaurants), ENTERTAINMENT("entertainment", R.drawable.ic_deals_entertainment), PETS("pets", R.drawable.ic_deals_pets),
	AUTO("auto", R.drawable.ic_deals_auto), SHOPPING("shopping", R.drawable.ic_deals_shopping), BEAUTY("healthandbeauty", R.drawable.ic_deals_beauty), HOME("home", R.drawable.ic_deals_home),
	SERVICES("services", R.drawable.ic_deals_services);

	private String type;
	private int resId;

	DealType(final String type, final int resId)
	{
		this.type = type;
		this.resId = resId;
	}

	public String getType()
	{
		return type;
	}

	/**
	 * Enum constants exist once per process, so this setter and setResId change the value for
	 * every user of that constant.
	 */
	public void setType(final String type)
	{
		this.type = type;
	}

	public int getResId()
	{
		return resId;
	}

	public void setResId(final int resId)
	{
		this.resId = resId;
	}
}
