package com.zalrera.yp.storage;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.zalrera.yp.model.BusinessListing;

import com.squareup.picasso.Picasso;

import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ListingStoreTest {

    /** Each test creates the app again, and Directory.onCreate sets Picasso's singleton, which outlives it. */
    @After
    public void dropPicasso() throws Exception {
        Field singleton = Picasso.class.getDeclaredField("singleton");
        singleton.setAccessible(true);
        singleton.set(null, null);
    }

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
