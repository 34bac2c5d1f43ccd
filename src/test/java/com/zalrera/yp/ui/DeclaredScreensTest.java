package com.zalrera.yp.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.zalrera.wny.R;
import com.zalrera.wny.StandInServerTest;
import com.zalrera.yp.Directory;
import com.zalrera.yp.model.DealItem;
import com.zalrera.yp.model.DealListing;
import com.zalrera.yp.ui.deals.DealsActivity;
import com.zalrera.yp.ui.deals.profile.DealsBusinessActivity;
import com.zalrera.yp.ui.dev.DevSettingsActivity;
import com.zalrera.yp.ui.ourteam.OurTeamActivity;
import com.zalrera.yp.ui.product.ProductSearchActivity;
import com.zalrera.yp.ui.product.ProductSerpActivity;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import utilities.location.LatLng;
import utilities.location.Placemark;

/**
 * The product search, deals, developer and team screens have no route in the program: each starts from
 * its own intent, with the extras it reads. The product and deals hosts are not served, so their
 * searches end in an error answer, which must not crash them.
 */
@RunWith(RobolectricTestRunner.class)
public class DeclaredScreensTest extends StandInServerTest {

    @Test
    public void eachDeclaredScreenStartsFromItsOwnIntent() {
        assertEquals(2131690264, R.id.ps_filter_sort_filter_child_name_key);
        Context ctx = RuntimeEnvironment.getApplication();

        Activity search = start(ProductSearchActivity.class, new Intent(ctx, ProductSearchActivity.class)
                .putExtra(ProductSearchActivity.EXTRA_WHAT, "tv")
                .putExtra(ProductSearchActivity.EXTRA_WHERE, "Buffalo, NY")
                .putExtra(ProductSearchActivity.EXTRA_IS_CUSTOM, true)
                .putExtra(ProductSearchActivity.EXTRA_RADIUS, 0));
        // The old host leaves ProductSerpActivity's search fields unset, so its list gets no
        // answer and gives up after its 20 s timeout.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(21));
        assertEquals(View.GONE, search.findViewById(R.id.product_search_progress).getVisibility());
        assertFalse(search.isFinishing());

        Activity serp = start(ProductSerpActivity.class, new Intent(ctx, ProductSerpActivity.class)
                .putExtra(ProductSerpActivity.EXTRA_WHAT, "tv")
                .putExtra(ProductSerpActivity.EXTRA_WHERE, "Buffalo, NY")
                .putExtra(ProductSerpActivity.EXTRA_IS_CUSTOM, false)
                .putExtra(ProductSerpActivity.EXTRA_RADIUS, "0")
                .putExtra(ProductSerpActivity.EXTRA_LISTVIEW_POSITION, 0));
        waitFor(() -> serp.findViewById(R.id.product_search_no_results).getVisibility() == View.VISIBLE);
        assertFalse(serp.isFinishing());

        Activity deals = start(DealsActivity.class, new Intent(ctx, DealsActivity.class));
        waitFor(() -> deals.findViewById(R.id.deals_no_result).getVisibility() == View.VISIBLE);
        assertFalse(deals.isFinishing());

        // As a deals row hands it on: saved in the store and put in the intent.
        DealListing listing = new DealListing();
        listing.getDetails().setName("Anchor Bar");
        listing.getDetails().setPhone("7168860000");
        Placemark place = new Placemark();
        place.setCoordinates(new LatLng(42.8982, -78.8776));
        listing.setPlacemark(place);
        DealItem item = new DealItem();
        item.setDealType("Coupon");
        item.getDetails().setTagLine("Ten wings free");
        listing.getItems().add(item);
        listing.setUrlGroup(item.getUrlGroup());
        Directory.getStore().saveDealsListing(ctx, listing);
        start(DealsBusinessActivity.class, new Intent(ctx, DealsBusinessActivity.class)
                .putExtra(DealsBusinessActivity.EXTRA_LISTING, listing));

        start(DevSettingsActivity.class, new Intent(ctx, DevSettingsActivity.class));
        start(OurTeamActivity.class, new Intent(ctx, OurTeamActivity.class));
    }

    private static <T extends Activity> T start(Class<T> type, Intent intent) {
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(type.getSimpleName(), activity.isFinishing());
        return activity;
    }
}
