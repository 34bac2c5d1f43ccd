/*
 * Orders product search items by numeric price in ascending order, cheapest first.
 */
package com.zalrera.yp.model.comparators;

import com.zalrera.yp.model.listModel.ProductSearchListItem;

import java.util.Comparator;

public class ProductSearchPriceComparator implements Comparator<ProductSearchListItem>
{
	@Override
	public int compare(final ProductSearchListItem lhs, final ProductSearchListItem rhs)
	{
		final double lhn = lhs.getProductPriceNum();
		final double rhn = rhs.getProductPriceNum();

		// Returns -1, 0 or 1; equal prices give 0, and a NaN price on either side also compares as
		// equal.
		return lhn > rhn ? 1 : lhn < rhn ? -1 : 0;
	}

}
