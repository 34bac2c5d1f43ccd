/*
 * Sorts reviews through three tiers, and each tier runs only while the result is still 0. The
 * tiers are a match on the uid given to setUid, then the provider, then the parsed review date.
 * The uid is state kept between calls, so setUid must run before sorting for the first tier to
 * take effect. While the uid is null or empty, that tier is skipped.
 */
package com.zalrera.yp.model.comparators;

import android.text.TextUtils;

import com.zalrera.yp.model.Review;
import com.zalrera.yp.vaults.NV;

import java.util.Calendar;
import java.util.Comparator;

/**
 * Sort order: the review whose uid matches the set uid comes first, then reviews from provider
 * "Zalrera", then newest date first.
 */
public class ReviewsComparator implements Comparator<Review>
{
	/**
	 * Null until setUid runs; it stays the same for every compare call until it is set again.
	 */
	private String uid;

	public void setUid(final String uid)
	{
		this.uid = uid;
	}

	@Override
	public int compare(final Review lhs, final Review rhs)
	{
		int ret = 0;

		if(!TextUtils.isEmpty(uid))
		{
			// Example: with uid "u1", an lhs uid of "u1" and an rhs uid of "u2" give -47, so lhs
			// comes first; if both match or neither does, ret stays 0. Only the sign of -47 and 47
			// matters.
			if(lhs.getUid().equals(uid) && !rhs.getUid().equals(uid))
				ret = -47;
			else if(rhs.getUid().equals(uid) && !lhs.getUid().equals(uid))
				ret = 47;
		}

		// The provider tier applies only when both providers are non-empty; if either is empty,
		// the pair goes straight to the date tier.
		if(ret == 0 && !TextUtils.isEmpty(lhs.getProvider()) && !TextUtils.isEmpty(rhs.getProvider()))
		{
			if(lhs.getProvider().equals("Zalrera") && !rhs.getProvider().equals("Zalrera"))
				ret = -1;
			else if(rhs.getProvider().equals("Zalrera") && !lhs.getProvider().equals("Zalrera"))
				ret = 1;
		}

		if(ret == 0)
		{
			// Both calendars are cleared, so only year, month and day are set and no time of day
			// from the current clock affects the comparison.
			final Calendar c1 = Calendar.getInstance();
			final Calendar c2 = Calendar.getInstance();
			c1.clear();
			c2.clear();

			// Dates are split on "-" and the parts are picked by the NV positions; a part that is
			// missing or not numeric throws instead of returning a result.
			final String[] array1 = lhs.getDate().split("-");
			final String[] array2 = rhs.getDate().split("-");

			c1.set(Calendar.YEAR, Integer.parseInt(array1[NV.YEAR_POS.intValue()]));
			// Calendar months start at 0, so a text month of 3 is stored as 2.
			c1.set(Calendar.MONTH, Integer.parseInt(array1[NV.MONTH_POS.intValue()]) - 1);
			c1.set(Calendar.DATE, Integer.parseInt(array1[NV.DATE_POS.intValue()]));

			c2.set(Calendar.YEAR, Integer.parseInt(array2[NV.YEAR_POS.intValue()]));
			c2.set(Calendar.MONTH, Integer.parseInt(array2[NV.MONTH_POS.intValue()]) - 1);
			c2.set(Calendar.DATE, Integer.parseInt(array2[NV.DATE_POS.intValue()]));

			// An earlier lhs date returns 1, which puts newer reviews first; the same day leaves
			// 0.
			if(c1.before(c2))
				ret = 1;
			else if(c2.before(c1))
				ret = -1;
		}

		return ret;
	}
}
