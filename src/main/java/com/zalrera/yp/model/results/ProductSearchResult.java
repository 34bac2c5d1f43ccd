/*
 * Holds one page of product search results and starts the request for the next page. A result
 * built from a query gets a fresh QueryInfo and an empty product list. hasMore checks the next
 * link in that QueryInfo. startNextSearch runs a new ProductSearchQuery for a given link, passing
 * along any filter parameters held by ProductSerpActivity. Filter options live in a static field
 * shared by every instance.
 */
package com.zalrera.yp.model.results;

import android.content.Context;

import com.zalrera.movies.modelcore.results.QueryInfo;
import com.zalrera.movies.modelcore.results.YPResult;
import com.zalrera.movies.modelcore.search.YPSearch;
import com.zalrera.yp.Directory;
import com.zalrera.yp.model.listModel.ProductSearchListItem;
import com.zalrera.yp.model.queries.ProductSearchQuery;
import com.zalrera.yp.search.clients.ProductSearchClient;
import com.zalrera.yp.ui.product.ProductSerpActivity;
import com.zalrera.yp.ui.product.ProductSerpFragment;
import com.zalrera.yp.utils.UserLocation;

import java.io.Serializable;
import java.util.ArrayList;

import utilities.log.Dlog;

/**
 * Class is used to hold the Product Search results.
 */
public class ProductSearchResult extends YPResult<ProductSearchQuery> implements Serializable 
{
	private static final long serialVersionUID = 6743530897727547601L;
	
	private ArrayList<ProductSearchListItem> products;
	/**
	 * Static, so setting it through any instance changes what getFilterOptions returns on all of
	 * them, and it is not part of serialized state.
	 */
	private static ProductSearchFilterOptions filterOptions;

	public ProductSearchResult(ProductSearchQuery query) 
	{
		// With a null query nothing is initialized, so products stays null and getAllListings
		// returns null.
		if(query == null)
		{
			Dlog.d("PRODUCT_SEARCH_RESULT_QUERY", "Query is null!");
		}
		else
		{
			setQuery(query);
			setQueryInfo(new QueryInfo());
			products = new ArrayList<ProductSearchListItem>();
		}
	}
	
	/**
	 * Get all Listings.
	 * 
	 * @return results
	 */
    public ArrayList<ProductSearchListItem> getAllListings() 
    {
        ArrayList<ProductSearchListItem> results = null;
        if(products != null) 
        {
        	// Returns a new list, so adding or removing items in it leaves products unchanged,
        	// though the items themselves are shared.
        	results = new ArrayList<ProductSearchListItem>();
            results.addAll(products);
        } 
        else
        {
        	Dlog.d("PRODUCT_SEARCH_RESULT", "Products is null.");
        }
        return results;
    }
	
	/**
	 * Get Products.
	 * 
	 * @return products
	 */
	public ArrayList<ProductSearchListItem> getProducts() 
    {
		return products;
	}

	/**
	 * Set Products.
	 * 
	 * @param products
	 */
	public void setProducts(ArrayList<ProductSearchListItem> products) 
    {
		this.products = products;
	}
	
	/**
	 * Returns true if there are more results for the current search query.
	 * 
	 * @return True if there are more results, false otherwise.
	 */
    public boolean hasMore() 
    {
        return (getQueryInfo() != null &&
                getQueryInfo().getNext() != null &&
                !getQueryInfo().getNext().equals("") &&
                !getQueryInfo().getNext().equals("false"));
    }
    
    /**
     * Starts the search for the next page of results.
     * 
     * @param ctx
     * @param nextLink
     */
    public static void startNextSearch(Context ctx, String nextLink)
    {
    	YPSearch<ProductSearchQuery, ProductSearchResult> search = 
    			new YPSearch<ProductSearchQuery, ProductSearchResult>(ctx, null, Directory.getEventBus());
    	
    	// refresh is true exactly when filter parameters are set, and those same parameters are
    	// passed to the query.
    	boolean refresh = false;
    	if(ProductSerpActivity.filterParameters != null)
    	{
    		refresh = true;
    	}
    	
		UserLocation ul = UserLocation.getCurrentLocation(ctx);
       	ProductSearchQuery nextQuery = new ProductSearchQuery(ctx, nextLink, null, null, 
    			"0", Directory.IS_CUSTOM_LOCATION , ul, ProductSerpActivity.filterParameters, refresh);
       	// This static field holds the most recent next-page search; each call replaces it.
       	ProductSerpFragment.nextSearch = search;
       	search.setClient(new ProductSearchClient());
       	search.execute(nextQuery);
    	 
    }
    
    /**
     * @return the filter options
     */
    public ProductSearchFilterOptions getFilterOptions() {
		return filterOptions;
	}
	/**
     * @param psFilterOptions
     */
	public void setFilterOptions(ProductSearchFilterOptions psFilterOptions) {
		// Writes the static field, so the last call from any instance wins.
		filterOptions = psFilterOptions;
	}
    
}
