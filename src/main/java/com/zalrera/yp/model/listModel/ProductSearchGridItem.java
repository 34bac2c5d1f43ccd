/*
 * Holds the drawable and title for one product search grid cell. Both are given at construction
 * and can be replaced through the setters, which accept null without any checks.
 */
package com.zalrera.yp.model.listModel;

import android.graphics.drawable.Drawable;

public class ProductSearchGridItem
{

	public static final boolean	DEBUG_THIS			= false;
	public static final boolean	DEBUG_METHOD_CALLS	= false;
	public static final String	CLASS_NAME			= ProductSearchGridItem.class.getName();

	private Drawable			mImage;
	private String				mTitle;

	public ProductSearchGridItem(final Drawable image, final String title)
	{
		mImage = image;
		mTitle = title;
	}

	public void setImage(final Drawable drawable)
	{
		mImage = drawable;
	}

	public Drawable getImage()
	{
		return mImage;
	}

	public void setTitle(final String title)
	{
		mTitle = title;
	}

	public String getTitle()
	{
		return mTitle;
	}
}
