/*
 * Holds a business profile result for a profile query, with its additional info, images, an
 * optional deal listing and an id. The constructor fills profile, additional info and images with
 * empty objects, so their getters return non-null values until replaced, while listing and id
 * start as null.
 */
package com.zalrera.yp.model.results;

import com.zalrera.movies.modelcore.results.QueryInfo;
import com.zalrera.movies.modelcore.results.YPResult;
import com.zalrera.yp.model.BusinessAdditionalInfo;
import com.zalrera.yp.model.BusinessImage;
import com.zalrera.yp.model.BusinessProfile;
import com.zalrera.yp.model.DealListing;
import com.zalrera.yp.model.queries.ProfileQuery;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class ProfileResult extends YPResult<ProfileQuery>
{
    private BusinessProfile profile;
    /**
     * A random UUID per instance, fixed for its lifetime and read through getKey.
     */
    private final String key = UUID.randomUUID().toString();
    private BusinessAdditionalInfo additionalInfo;

    private List<BusinessImage> images;
    private DealListing listing;
    private String id;

    public ProfileResult(ProfileQuery query)
    {
        super();
        super.setQuery(query);
        profile = new BusinessProfile();
        setQueryInfo(new QueryInfo());
        setAdditionalInfo(new BusinessAdditionalInfo());
        setImages(new ArrayList<BusinessImage>());
    }

    public BusinessProfile getProfile()
    {
        return profile;
    }

    public void setProfile(BusinessProfile profile)
    {
        this.profile = profile;
    }

    public String getKey()
    {
        return key;
    }

    public DealListing getListing()
    {
        return listing;
    }

    public void setListing(DealListing listing)
    {
        this.listing = listing;
    }

    public BusinessAdditionalInfo getAdditionalInfo()
    {
        return additionalInfo;
    }

    public void setAdditionalInfo(BusinessAdditionalInfo additionalInfo)
    {
        this.additionalInfo = additionalInfo;
    }

    public List<BusinessImage> getImages()
    {
        return images;
    }

    /**
     * Package-private, so only code in this package can replace the images list; the list is
     * stored as given.
     */
    void setImages(List<BusinessImage> images)
    {
        this.images = images;
    }

    public String getId()
    {
        return id;
    }

    public void setId(String id)
    {
        this.id = id;
    }


}
