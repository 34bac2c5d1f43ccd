/*
 * Checks ReviewsComparator with a user id set: that user's own reviews sort ahead of everyone
 * else's, and within each group newer dates come first.
 */
package com.zalrera.yp.model.comparators;

import static org.junit.Assert.assertEquals;

import com.zalrera.yp.model.Review;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

public class ReviewsComparatorTest {

    /**
     * Builds a review with only the author id and the date set, the two fields the comparator is
     * tested on.
     */
    private static Review review(String uid, String date) {
        Review review = new Review();
        review.setUid(uid);
        review.setDate(date);
        return review;
    }

    @Test
    public void newerReviewsComeFirstAlsoAmongTheUsersOwn() {
        ReviewsComparator byDate = new ReviewsComparator();
        byDate.setUid("U1");
        Review otherOld = review("U2", "2014-01-31"), otherNew = review("U3", "2014-02-02");
        Review ownOld = review("U1", "2013-05-01"), ownNew = review("U1", "2013-06-01");
        List<Review> reviews = new ArrayList<Review>(Arrays.asList(otherOld, ownOld, otherNew, ownNew));
        Collections.sort(reviews, byDate);
        // The own reviews lead even though both are older than either of the others; each group
        // then runs from newest to oldest.
        assertEquals(Arrays.asList(ownNew, ownOld, otherNew, otherOld), reviews);
    }
}
