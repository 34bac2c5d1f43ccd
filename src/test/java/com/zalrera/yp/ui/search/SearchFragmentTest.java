package com.zalrera.yp.ui.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.zalrera.wny.R;
import com.zalrera.wny.StandInServerTest;
import com.zalrera.yp.ui.listing.SearchTest;
import com.zalrera.yp.ui.main.MainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SearchFragmentTest extends StandInServerTest {

    @After
    public void finishBackgroundWork() {
        SearchTest.finishEarlierWork();
    }

    @Test
    public void placeTypedOnTheLocationScreenBecomesTheTabsPlace() {
        MainActivity main = SearchTest.launch();
        SearchTest.tab(main, 3).findViewById(R.id.et_location_text).performClick();
        Intent screen = shadowOf(main).getNextStartedActivity();
        assertEquals(SearchActivity.class.getName(), screen.getComponent().getClassName());

        SearchActivity search = Robolectric.buildActivity(SearchActivity.class, screen).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        EditText box = (EditText) search.findViewById(R.id.search_et);
        box.setText("Rochester, NY");
        box.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertTrue(search.isFinishing());

        EditText place = (EditText) SearchTest.tab(main, 0).findViewById(R.id.et_location_box_text);
        waitFor(() -> place.getText().toString().equals("Rochester, NY 14604"));
    }
}
