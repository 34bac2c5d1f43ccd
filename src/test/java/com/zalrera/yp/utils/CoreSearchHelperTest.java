/*
 * Tests the main screen's search entry: a blank term is refused with the app's toast, and a search
 * done in one launch is offered again in the next. That offer shows as a "Recent Searches" group
 * of terms and a "Recent Locations" group of places on the Business tab. A tap on the offered term
 * starts a new search for it. The helpers build group and child views straight from the adapter,
 * so no layout pass is needed to read what the lists show.
 */
package com.zalrera.yp.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.zalrera.wny.R;
import com.zalrera.wny.StandInServerTest;
import com.zalrera.yp.ui.listing.SERPActivity;
import com.zalrera.yp.ui.listing.SearchTest;
import com.zalrera.yp.ui.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CoreSearchHelperTest extends StandInServerTest {

    @Test
    public void emptySearchFieldGetsTheAppsMessageAndNoSearch() {
        MainActivity main = SearchTest.launch();
        // A term of one space counts as empty; search returns null when no search screen was
        // started.
        assertNull(SearchTest.search(main, 0, " ", "Buffalo, NY"));
        assertEquals("Please enter something to search for.", ShadowToast.getTextOfLatestToast());
    }

    private static String group(ExpandableListView list, int group) {
        // expanded=true and no convertView, so the header is built fresh from the adapter's data.
        View view = list.getExpandableListAdapter().getGroupView(group, true, null, list);
        return ((TextView) view.findViewById(R.id.tv_business_search_expandable_parent)).getText().toString();
    }

    private static View child(ExpandableListView list, int group, int child) {
        return list.getExpandableListAdapter().getChildView(group, child, false, null, list);
    }

    private static String text(View child) {
        return ((TextView) child.findViewById(R.id.tv_business_search_expandable_child_title)).getText().toString();
    }

    @Test
    public void searchedTermAndPlaceAreOfferedAgainOnTheNextStart() {
        // The first launch only records the term and place; the second launch, below, reads them
        // back.
        SearchTest.search(SearchTest.launch(), 0, "pizza", "Buffalo, NY");

        MainActivity main = SearchTest.launch();
        View business = SearchTest.tab(main, 0);
        ExpandableListView terms = (ExpandableListView) business.findViewById(R.id.elv_business_search);
        ExpandableListView places = (ExpandableListView) business.findViewById(R.id.elv_location_search);
        assertEquals("Recent Searches", group(terms, 0));
        assertEquals("pizza", text(child(terms, 0, 0)));
        assertEquals("Recent Locations", group(places, 0));
        assertEquals("Buffalo, NY", text(child(places, 0, 0)));

        // A tap on the recent term searches it again.
        terms.performItemClick(child(terms, 0, 0), terms.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, 0)), 0);
        Intent again = shadowOf(main).getNextStartedActivity();
        assertEquals(SERPActivity.class.getName(), again.getComponent().getClassName());
        // The new search carries the term in its "what" extra.
        assertEquals("pizza", again.getStringExtra("what"));
    }
}
