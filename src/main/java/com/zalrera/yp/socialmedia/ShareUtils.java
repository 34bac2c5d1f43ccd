/*
 * Static builders of share body text for business listings, the app, reviews and movies, shaped by
 * the target package name. Text bound for Twitter is shortened step by step to stay within 140
 * characters, while other targets get a longer multi-line message. ShareHelper picks the builder
 * from the ShareType and passes in the tapped package. App name, site, store link and application
 * type come from Directory.
 */
package com.zalrera.yp.socialmedia;

import android.text.TextUtils;

import com.zalrera.movies.modelcore.Movie;
import com.zalrera.yp.Directory;
import com.zalrera.yp.model.BusinessListing;
import com.zalrera.yp.model.Review;
import com.zalrera.yp.model.enums.ApplicationType;
import com.zalrera.yp.model.enums.SearchType;

import java.net.URLDecoder;

class ShareUtils {

    /**
     * %1s is a width-one specifier, so the arguments fill the placeholders in order: name, street,
     * second address line, app name, site.
     */
    private static String BUSINESS_WITH_LOCATION_MESSAGE = "\n\n%1s \n%2s \n%3s \n%4s \n%5s";

    private static String BUSINESS_WITHOUT_LOCATION_MESSAGE = "\n\n%1s \n%2s";

    private static String SHARE_APP_WP_MESSAGE = "%1s helps me find everything from businesses to people.";
    private static String SHARE_APP_YP_MESSAGE = "%1s helps me find local businesses.";

    private static String APP_SITE = "Find the Android app here: %1s";

    public static String getShareResultsMessage(BusinessListing business) {
        String message = "";
        // The located form is used when either address line is non-empty. A missing one is still
        // formatted, as an empty string or "null".
        if (!TextUtils.isEmpty(business.getPlacemark().getThoroughfare()) || !TextUtils.isEmpty(business.getPlacemark().getAddress2())) {
            message = String.format(BUSINESS_WITH_LOCATION_MESSAGE, business.getDetails().getBusinessName(), business.getPlacemark().getThoroughfare(), business.getPlacemark().getAddress2(), Directory.getPublicAppName(), Directory.APPLICATION_TYPE.getSite());
        } else {
            message = String.format(BUSINESS_WITHOUT_LOCATION_MESSAGE, business.getDetails().getBusinessName(), Directory.getPublicAppName());
        }

        return message;
    }

    public static String getShareAppMessage(String packageName) {

        String name = "";

        // Any package containing "twitter" gets the Twitter-specific app name.
        if (packageName.contains("twitter")) {
            name = Directory.getTwitterAppName();
        } else {
            name = Directory.getPublicAppName();
        }

        // The sentence depends on whether APPLICATION_TYPE is ApplicationType.WP. For example,
        // name "X" and site "s" in the other case give "X helps me find local businesses. Find the
        // Android app here: s".
        return "" + String.format(Directory.APPLICATION_TYPE == ApplicationType.WP ? SHARE_APP_WP_MESSAGE
                : SHARE_APP_YP_MESSAGE, name) + " " + String.format(APP_SITE, (Directory.APPLICATION_TYPE.getSite()));
    }

    public static String getFBCaption(BusinessListing business) {
        // String concatenation turns a null address part into the text "null".
        return business.getPlacemark().getThoroughfare() + " " + business.getPlacemark().getAddress2();
    }

    public static String getReviewText(String packageName, Review review) {
        String message = "";

        // If the full tweet is over 140 characters, the review text is dropped. The shorter form
        // is not checked again.
        if (packageName.contains("com.twitter.android")) {
            message = review.getBusinessName() + " " + review.getRating() + "/5 Stars " + "Review: " + review.getText() + " @Yellowpages";

            if (message.length() > 140) {
                message = review.getBusinessName() + " " + review.getRating() + "/5 Stars  @Yellowpages";
            }

        } else if (packageName.contains("com.facebook.katana")) {
            message = review.getBusinessName() + "\n" + review.getRating() + "/5 Stars \nReview: " + review.getText();

        } else {
            message = review.getBusinessName() + "\n" + review.getRating() + "/5 Stars \nReview: " + review.getText();
        }

        return message;
    }

    public static String getFBDescription() {
        String description = "";

        if (Directory.APPLICATION_TYPE == ApplicationType.YP) {
            description = "Find businesses, ratings and reviews, movies, deals and more on Yellow Pages";
        } else {
            description = "Find businesses, people, ratings and reviews, movies, deals and more on White & Yellow Pages";
        }

        return description;
    }

    /**
     * For Twitter, up to three shrinking forms are tried: the handle is dropped first, then the
     * second address line. The last form is used whatever its length.
     */
    public static String getShareResultsMessage(BusinessListing business, String packageName) {
        String message = "";

        if (packageName.contains("twitter")) {
            message = business.getDetails().getBusinessName() + " " + business.getPlacemark().getThoroughfare() + " " + business.getPlacemark().getAddress2() + " @YellowPagesApp";

            if (message.length() > 140) {
                message = business.getDetails().getBusinessName() + " " + business.getPlacemark().getThoroughfare() + " " + business.getPlacemark().getAddress2();
            }

            if (message.length() > 140) {
                message = business.getDetails().getBusinessName() + " " + business.getPlacemark().getThoroughfare();
            }

        } else {

            String businessName;
            String businessAddress1;
            String businessAddress2;
            String businessPhone;
            String businessRating;
            String appName;
            String appTinyUrl;
            SearchType searchType;

            businessName = business.getDetails().getBusinessName();
            businessAddress1 = business.getPlacemark().getThoroughfare();
            businessAddress2 = business.getPlacemark().getAddress2();
            businessPhone = business.getDetails().getPrettyPhone();
            // Rounds to two decimals. For example, 4.267 becomes 426.7, rounds to 427 and gives
            // "4.27". Any rating below 0.005 gives "0.0", which the check further down hides.
            businessRating = String.valueOf((double) (Math.round(business.getDetails().getRating() * 100.0) / 100.0));
            appName = Directory.getPublicAppName();
            appTinyUrl = Directory.getMarketWebUrl();
            searchType = business.getSearchType();

            StringBuilder shareMessage = new StringBuilder();
            String businessMessage = "Hey!\n\nI found this business and thought you might be interested in it: \n\n";
            String phoneMessage = "Hey!\n\nI found this phone number's information and thought you might be interested in it: \n\n";
            String peopleMessage = "Hey!\n\nI found this person's information and thought you might be interested in it: \n\n";
            String introMessage = "";
            String listingType = "";

            if (searchType == SearchType.BUSINESS) {
                introMessage = businessMessage;
                listingType = "business";
            } else if (searchType == SearchType.PHONE) {
                introMessage = phoneMessage;
                listingType = "phone number";
            } else if (searchType == SearchType.PEOPLE) {
                introMessage = peopleMessage;
                listingType = "person";
            }

            shareMessage.append(introMessage);
            if (!TextUtils.isEmpty(businessName)) {
                shareMessage.append(businessName + "\n\n");
            }
            if (!TextUtils.isEmpty(businessAddress1)) {
                shareMessage.append(businessAddress1 + "\n");
            }
            // Without a second address line, one extra newline still leaves a blank line before
            // the phone.
            if (!TextUtils.isEmpty(businessAddress2)) {
                shareMessage.append(businessAddress2 + "\n\n");
            } else {
                shareMessage.append("\n");
            }
            if (!TextUtils.isEmpty(businessPhone)) {
                shareMessage.append(businessPhone + "\n\n");
            }
            // The rating sentence appears only for business searches with a nonzero rounded
            // rating.
            if (!TextUtils.isEmpty(businessRating) && !businessRating.equals("0.0") && searchType == SearchType.BUSINESS) {
                shareMessage.append("This business has a " + businessRating + "/5 rating.\n\n");
            }
            shareMessage.append("I found this " + listingType + " using:\n" + appName + "\n");
            shareMessage.append("Download the app here:\n");
            shareMessage.append(appTinyUrl);

            message = shareMessage.toString();
        }

        return message;
    }

    public static String getReviewShareMessage(BusinessListing business, String reviewText, int stars) {

        // The handle is kept when shortening, and only the review text is dropped. The shortened
        // form is not checked again.
        String message = business.getDetails().getBusinessName() + " " + stars + "/5 " + reviewText + "  @YellowPagesApp";

        if (message.length() > 140) {
            message = business.getDetails().getBusinessName() + " " + stars + "/5  @YellowPagesApp";
        }
        return message;
    }

    public static String getMoviesShareMessage(Movie movie) {
        String actualUrl = movie.getTrailerUrl();

        // unwrap the real trailer address from a redirect link, if there is one
        try {
            // A URL without "&redirect=" yields one element, so urls[1] throws and the catch keeps
            // the original URL. A null URL also ends in the catch and is printed as "null".
            final String[] urls = actualUrl.split("&redirect=");
            actualUrl = URLDecoder.decode(urls[1], "UTF-8");
        } catch (final Exception e) {
        }

        return movie.getTitle() + "\n " + actualUrl;

    }

}
