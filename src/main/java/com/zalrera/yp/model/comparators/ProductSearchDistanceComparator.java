/*
 * Orders product search items by their fine distance in ascending order, so the nearest item sorts
 * first.
 */
package com.zalrera.yp.model.comparators;

import com.zalrera.yp.model.listModel.ProductSearchListItem;

import java.util.Comparator;

public class ProductSearchDistanceComparator implements Comparator<ProductSearchListItem>
{
	@Override
	public int compare(final ProductSearchListItem lhs, final ProductSearchListItem rhs)
	{
		final double lhn = lhs.getProductFineDistance();
		final double rhn = rhs.getProductFineDistance();

		// Returns -1, 0 or 1; equal distances give 0, and a NaN on either side also gives 0
		// because both tests fail.
		return lhn > rhn ? 1 : lhn < rhn ? -1 : 0;
	}

}
