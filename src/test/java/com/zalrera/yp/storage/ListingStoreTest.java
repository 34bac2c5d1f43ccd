/*
 * Checks that ListingStore keeps the last listing saved. Two listings are saved through separate
 * store instances, and another new instance reads back the second, so the saved listing outlives
 * the object that stored it.
 */
package com.zalrera.yp.storage;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.zalrera.wny.StandInServerTest;
import com.zalrera.yp.model.BusinessListing;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ListingStoreTest extends StandInServerTest {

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
