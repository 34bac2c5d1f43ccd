/*
 * Orders product search items by relevance score, reversing the tests used by the price and
 * distance comparators.
 */
package com.zalrera.yp.model.comparators;

import com.zalrera.yp.model.listModel.ProductSearchListItem;

import java.util.Comparator;

public class ProductSearchRelevanceComparator implements Comparator<ProductSearchListItem>
{
	@Override
	public int compare(final ProductSearchListItem lhs, final ProductSearchListItem rhs)
	{
		// Example: relevance 0.9 against 0.4 returns -1, so the 0.9 item sorts ahead; equal or NaN
		// scores return 0.
		final double lhn = lhs.getProductRelevance();
		final double rhn = rhs.getProductRelevance();

		// Descending order: higher relevance first
		return lhn < rhn ? 1 : lhn > rhn ? -1 : 0;
	}

}
