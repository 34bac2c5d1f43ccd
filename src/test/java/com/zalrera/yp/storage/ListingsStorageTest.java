package com.zalrera.yp.storage;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Context;

import com.zalrera.yp.model.BusinessListing;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ListingsStorageTest {

    @Test
    public void historyKeepsTheFifteenLatestListingsNewestFirst() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        // Saves B1 through B16; with room for 15, B1 is dropped, so B16 is at index 0 and B2 ends
        // up last at index 14.
        for (int i = 1; i <= 16; i++) {
            open(ctx, "B" + i);
        }
        ArrayList<BusinessListing> history = ListingsStorage.getSavedBusinessListings(ctx, "history");
        assertEquals(15, history.size());
        assertEquals("B16", history.get(0).getId());
        assertEquals("B2", history.get(14).getId());

        // A listing opened again moves to the top instead of coming twice.
        open(ctx, "B5");
        // After B5 moves to the front the order is B5, B16, B15 and so on, still 15 entries, since
        // nothing new was added.
        history = ListingsStorage.getSavedBusinessListings(ctx, "history");
        assertEquals(15, history.size());
        assertEquals("B5", history.get(0).getId());
        assertEquals("B16", history.get(1).getId());
    }

    /**
     * Stores a listing with only its id set, under the same "history" key the reads use.
     */
    private static void open(Context ctx, String id) {
        BusinessListing listing = new BusinessListing();
        listing.setId(id);
        ListingsStorage.saveBusinessListing(ctx, listing, "history");
    }
}
