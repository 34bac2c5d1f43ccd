package com.zalrera.yp.search;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.zalrera.movies.interfaces.IYPResponse;
import com.zalrera.movies.modelcore.search.YPSearch;
import com.zalrera.yp.Directory;
import com.zalrera.yp.model.enums.SearchReturn;
import com.zalrera.yp.model.enums.SearchType;
import com.zalrera.yp.model.queries.ListingsQuery;
import com.zalrera.yp.model.queries.ProfileQuery;
import com.zalrera.yp.model.results.ListingsResult;
import com.zalrera.yp.model.results.ProfileResult;
import com.zalrera.yp.search.clients.ListingsClient;
import com.zalrera.yp.search.clients.ProfileClient;
import com.zalrera.yp.ui.listing.SERPActivity;
import com.zalrera.yp.ui.product.ProductSerpActivity;
import com.zalrera.yp.ui.search.SearchActivity;
import com.zalrera.yp.ui.search.SearchFragment;
import com.zalrera.yp.utils.UserLocation;

/**
 * Starts the listings and profile searches.
 */
public class YPSearchManager {

	public YPSearchManager() {

	}

	/**
	 * The result goes only to the given receiver, which merges the pages and posts the merged
	 * result on the event bus itself.
	 */
	public YPSearch<ListingsQuery, ListingsResult> initListingsSearch(IYPResponse<ListingsQuery, ListingsResult> response, ListingsQuery query, Context ctx) {
		YPSearch<ListingsQuery, ListingsResult> search = new YPSearch<ListingsQuery, ListingsResult>(ctx, response, null);
		search.setClient(new ListingsClient());
		search.execute(query);
		return search;
	}

	/**
	 * The ProfileResult is posted on the event bus, and also handed to response when it is not
	 * null.
	 */
	public YPSearch<ProfileQuery, ProfileResult> initProfileSearch(IYPResponse<ProfileQuery, ProfileResult> response, ProfileQuery query, Context ctx) {
		YPSearch<ProfileQuery, ProfileResult> search = new YPSearch<ProfileQuery, ProfileResult>(ctx, response, Directory.getEventBus());
		search.setClient(new ProfileClient());
		search.execute(query);
		return search;
	}

	/**
	 * Starts the results screen for a new search: ProductSerpActivity for PRODUCT, SERPActivity
	 * for every other type, whose previous search is cleared first. The current location goes
	 * along only when its where text is the one searched; otherwise the query is made from the
	 * where text alone.
	 *
	 * @return GOOD_TO_GO once the screen has been started
	 */
	public static SearchReturn performSearch(Context ctx, String what, String where, String firstName, String lastName, SearchType searchType, boolean isCustom) {
		Intent intent;

		if (searchType == SearchType.PRODUCT) {
			intent = new Intent(ctx, ProductSerpActivity.class);
			intent.putExtra(ProductSerpActivity.EXTRA_WHAT, what);
			intent.putExtra(ProductSerpActivity.EXTRA_WHERE, where);
			intent.putExtra(ProductSerpActivity.EXTRA_IS_CUSTOM, isCustom);
			intent.putExtra(ProductSerpActivity.EXTRA_RADIUS, "0");
			intent.putExtra(ProductSerpActivity.EXTRA_LISTVIEW_POSITION, 0);
		} else {
			SERPActivity.clearInfo();
			UserLocation location = Directory.CURRENT_LOCATION;
			if (location == null || where == null || !where.trim().equalsIgnoreCase(String.valueOf(location.getWhere()).trim())) {
				location = null;
			}

			intent = new Intent(ctx, SERPActivity.class);
			intent.putExtra(SERPActivity.EXTRA_WHAT, what);
			intent.putExtra(SERPActivity.EXTRA_WHERE, where);
			intent.putExtra(SERPActivity.EXTRA_FIRST_NAME, firstName);
			intent.putExtra(SERPActivity.EXTRA_LAST_NAME, lastName);
			intent.putExtra(SERPActivity.EXTRA_SEARCH_TYPE, searchType.getStr());
			intent.putExtra(SERPActivity.EXTRA_IS_CUSTOM, isCustom);
			intent.putExtra("location", location);
		}

		if (!(ctx instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		ctx.startActivity(intent);

		return SearchReturn.GOOD_TO_GO;
	}

	/**
	 * Opens the search screen in search mode, where a new business search is typed or picked
	 * from the categories.
	 */
	public static void getToActionSearch(Activity activity) {
		SearchFragment.isSearch = true;
		Intent intent = new Intent(activity, SearchActivity.class);
		activity.startActivity(intent);
	}
}
