/*
 * Pairs each user image size variant with a fallback drawable. The eight USER_ sizes all share the
 * default profile image, and the eight USER_ADD_PHOTO_ sizes all share the add-photo image, so the
 * size suffix does not change the image returned.
 */
package com.zalrera.yp.model.enums;

import com.zalrera.wny.R;

public enum UserImage
{
	USER_70(R.drawable.ic_menu_defaultprofile), 
	USER_120(R.drawable.ic_menu_defaultprofile), 
	USER_140(R.drawable.ic_menu_defaultprofile), 
	USER_200(R.drawable.ic_menu_defaultprofile), 
	USER_240(R.drawable.ic_menu_defaultprofile), 
	USER_300(R.drawable.ic_menu_defaultprofile),
	USER_400(R.drawable.ic_menu_defaultprofile), 
	USER_600(R.drawable.ic_menu_defaultprofile), 
	USER_ADD_PHOTO_70(R.drawable.addphoto_default), 
	USER_ADD_PHOTO_120(R.drawable.addphoto_default), 
	USER_ADD_PHOTO_140(R.drawable.addphoto_default), 
	USER_ADD_PHOTO_200(R.drawable.addphoto_default), 
	USER_ADD_PHOTO_240(R.drawable.addphoto_default), 
	USER_ADD_PHOTO_300(R.drawable.addphoto_default),
	USER_ADD_PHOTO_400(R.drawable.addphoto_default), 
	USER_ADD_PHOTO_600(R.drawable.addphoto_default);

	/**
	 * Package-private and mutable, so code in this package can change it without the setter, and a
	 * change applies to that constant everywhere.
	 */
	int drawable;

	UserImage(final int drawable)
	{
		this.drawable = drawable;
	}

	public int getDrawble()
	{
		return drawable;
	}

	public void setDrawble(final int drawble)
	{
		this.drawable = drawble;
	}
}
