package com.zalrera.yp.storage;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.zalrera.yp.model.BusinessListing;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ListingsStorageTest {

    @Test
    public void historyKeepsTheFifteenLatestListingsNewestFirst() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        for (int i = 1; i <= 16; i++) {
            BusinessListing listing = new BusinessListing();
            listing.setId("B" + i);
            listing.getDetails().setBusinessName("Business " + i);
            ListingsStorage.saveBusinessListing(ctx, listing, "history");
        }
        ArrayList<BusinessListing> history = ListingsStorage.getSavedBusinessListings(ctx, "history");
        assertEquals(15, history.size());
        assertEquals("B16", history.get(0).getId());
        assertEquals("B2", history.get(14).getId());
    }
}
