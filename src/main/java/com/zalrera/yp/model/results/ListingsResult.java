/*
 * Holds one page of business listings for a listings query, split into featured and regular lists,
 * plus deals. getAllListings merges them with a window of featured entries first.
 * getFeaturedListSet picks that window and advances numFeaturedSet, so successive calls rotate
 * through the featured entries and wrap to the start. hasMore reads the next link from the
 * QueryInfo to tell whether another page exists. Each instance also gets a random key.
 */
package com.zalrera.yp.model.results;

import com.zalrera.movies.modelcore.results.QueryInfo;
import com.zalrera.movies.modelcore.results.YPResult;
import com.zalrera.yp.model.BusinessListing;
import com.zalrera.yp.model.DealListing;
import com.zalrera.yp.model.queries.ListingsQuery;
import com.zalrera.yp.vaults.NV;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import utilities.log.Dlog;

public class ListingsResult extends YPResult<ListingsQuery>
{
    /**
     * Zero, used both as the starting featured index and as the size counted for an absent
     * previous list.
     */
    private static final int DEFAULT = 0;
    private static final boolean DEBUG_THIS = false;
    private ArrayList<BusinessListing> listings;
    private ArrayList<BusinessListing> featured;
    private List<DealListing> deals;
    private int numFeaturedSet;
    /**
     * Set by getAllListings once featured holds at least NV.MAX_FEATURED_LISTINGS entries; only
     * the setter turns it back to false.
     */
    private boolean fLMaxReached = false;
    /**
     * Random per instance, so two results with identical content still have different keys.
     */
    public final String key = UUID.randomUUID().toString();

    public ListingsResult(ListingsQuery query)
    {
        super();
        setQuery(query);
        featured = new ArrayList<BusinessListing>();
        listings = new ArrayList<BusinessListing>();
        setQueryInfo(new QueryInfo());
        numFeaturedSet = DEFAULT;
    }

    /**
     * Creates the empty lists and QueryInfo but leaves the query unset.
     */
    public ListingsResult(String json)
    {
        super();
        featured = new ArrayList<BusinessListing>();
        listings = new ArrayList<BusinessListing>();
        setQueryInfo(new QueryInfo());
        numFeaturedSet = DEFAULT;
    }

    /**
     * When featured is null this returns the listings list itself, so changes to it change this
     * result; otherwise a new list holds one featured window followed by every regular listing,
     * and each call advances the featured rotation.
     */
    public ArrayList<BusinessListing> getAllListings()
    {
        ArrayList<BusinessListing> blists = new ArrayList<BusinessListing>();
        if(featured == null)
        {
            blists = listings;
        }
        else
        {
            if(featured.size() >= NV.MAX_FEATURED_LISTINGS)
            {
                fLMaxReached = true;
            }

            blists.addAll(getFeaturedListSet(null));
            blists.addAll(listings);
        }

        return blists;
    }

    /**
     * True only when the next link is present, non-empty and not the literal text false.
     */
    public boolean hasMore()
    {
        return (getQueryInfo() != null &&
                getQueryInfo().getNext() != null &&
                !getQueryInfo().getNext().equals("") &&
                !getQueryInfo().getNext().equals("false"));
    }

    public ArrayList<BusinessListing> getListings()
    {
        return listings;
    }

    public void setListings(ArrayList<BusinessListing> listings)
    {
        this.listings = listings;
    }

    /**
     * Clears in place, so a list obtained from getListings, or from getAllListings while featured
     * is null, is emptied too.
     */
    public void clearListings()
    {
        if(listings != null && listings.size() != 0)
        {
            listings.clear();
        }
    }

    int getNumFeaturedSet()
    {
        return numFeaturedSet;
    }

    void setNumFeaturedSet(int numFeaturedSet)
    {
        this.numFeaturedSet = numFeaturedSet;
    }

    /**
     * Appends featured entries from index numFeaturedSet into previousList, or into a new list,
     * until it holds NV.MAX_FEATURED_LISTINGS; featured must be non-null because its size is read
     * first. If the maximum were 3 and featured had 5 entries, the first call takes entries 0, 1
     * and 2. The next call takes 3 and 4, wraps the index to 0, then recurses with those two and
     * takes entry 0, giving 3, 4, 0 and leaving the index at 1.
     */
    public ArrayList<BusinessListing> getFeaturedListSet(ArrayList<BusinessListing> previousList)
    {
        int i;
        ArrayList<BusinessListing> featuredSet = previousList;
        Dlog.d("featuredList", "featuredSet = " + ((featuredSet != null) ? featuredSet.size() : DEFAULT) +
                " total = " + featured.size(), DEBUG_THIS);
        if(featuredSet == null)
        {
            featuredSet = new ArrayList<BusinessListing>();
        }

        int previousListTotal = (previousList != null) ? previousList.size() : DEFAULT;
        int start = getNumFeaturedSet(); // NOTE: Indexing is zero-based
        // Subtracts what previousList already holds so the combined list stops at the maximum.
        int end = start + NV.MAX_FEATURED_LISTINGS - previousListTotal;
        for(i = start; i < end && i < featured.size(); i++)
        {
            featuredSet.add(featured.get(i));
        }

        // Set the current number set (i is the index after the last one taken)
        setNumFeaturedSet(i);

        // Go back to the beginning (if necessary)
        if(getNumFeaturedSet() >= featured.size())
        {
            setNumFeaturedSet(DEFAULT);
        }

        // If we do not have set the MAX_FEATURED_LISTINGS, then we should do more
        // (as long as have not done everything)
        if(featuredSet.size() < NV.MAX_FEATURED_LISTINGS && previousList == null && featured.size() >
                NV.MAX_FEATURED_LISTINGS)
        {
            // Recurses at most once, because the inner call has a non-null previousList. It runs
            // only when featured holds more than the maximum, so the refill from index 0 cannot
            // reach entries already taken from the tail.
            featuredSet = getFeaturedListSet(featuredSet);
        }

        return featuredSet;
    }

    public ArrayList<BusinessListing> getFeatured()
    {
        return featured;
    }

    public void setFeatured(ArrayList<BusinessListing> featured)
    {
        this.featured = featured;
    }

    public List<DealListing> getDeals()
    {
        return deals;
    }

    public void setDeals(List<DealListing> deals)
    {
        this.deals = deals;
    }

    public boolean isfLMaxReached()
    {
        return fLMaxReached;
    }

    public void setfLMaxReached(boolean fLMaxReached)
    {
        this.fLMaxReached = fLMaxReached;
    }

    public String getKey()
    {
        return key;
    }
}
