package com.zalrera.yp.ui.dialogs;

import android.content.Context;
import android.text.TextUtils;

import com.zalrera.yp.PhoneStats;

/**
 * Builds the text entries for a business's popup list.
 */
class DialogHelper {

    private final static String NO_NUMBER_MESSAGE = "We couldn't find a number for that business";

    /**
     * Helper method to grab the menu item strings for a buisness search
     *
     * @param ctx
     *            - current context
     * @param searchType
     *            - current search type
     * @param businessPhoneNumber
     *            - parsed number from a business
     * @return - CharSequence[] for all the text strings for the context popup list
     */
    public static CharSequence[] getSearchContextMenuItemNames(Context ctx, String searchType, String businessPhoneNumber) {
        // Add ok to the menu
        CharSequence[] menuItemNames = {businessPhoneNumber, ctx.getString(android.R.string.ok) };

        // If we can make a phone call we are going to add the phone call text
        // into the phone number index
        if (PhoneStats.canMakeCall(ctx) && !TextUtils.isEmpty(businessPhoneNumber)) {
            menuItemNames[0] = businessPhoneNumber;
        }
        // Else if there isn't a phone number than we won't add a function
        // option and attach it to the ok button.
        else if (TextUtils.isEmpty(businessPhoneNumber)) {
            // A null or empty number shows a notice instead, so the first entry is never blank.
            menuItemNames[0] = NO_NUMBER_MESSAGE;
        }

        // Always two entries: index 0 is the number or the notice, index 1 the OK text.
        return menuItemNames;
    }
}
