package com.zalrera.yp.storage;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Context;

import com.zalrera.yp.model.BusinessListing;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** A plain application: this needs none of Directory, whose onCreate sets process-wide singletons. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ListingStoreTest {

    @Test
    public void aRestartBringsBackTheLastListingOpened() {
        Context ctx = RuntimeEnvironment.getApplication();
        for (String id : new String[] {"B101", "B102"}) {
            BusinessListing listing = new BusinessListing();
            listing.setId(id);
            new ListingStore().saveBusinessListing(ctx, listing);
        }

        assertEquals("B102", new ListingStore().getBusinessListing(ctx).getId());
    }
}
