/*
 * Wraps a TextView's text around a side panel. It applies a MyLeadingMarginSpan2 sized from the
 * panel's width and from how many text lines fit beside the panel's height. On SDK versions below
 * 8 nothing is changed.
 */
package com.zalrera.movies.utils.textutils;

import android.os.Build;
import android.text.Spannable;
import android.text.SpannableString;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class FlowTextHelper
{
    private static boolean mNewClassAvailable;

    static
    {
        /* Check if device is running 2.2+ where the new
         * MyLeadingMarginSpan2 class is available */
        if (Build.VERSION.SDK_INT >= 8)
        {
            mNewClassAvailable = true;
        }
    }

    public static void tryFlowText(String text, View sidePanel, TextView wrapper, Display display, int extraLines)
    {
        if (mNewClassAvailable)
        {
            int sidePanelTop = sidePanel.getTop();
            float wrapperTop = wrapper.getTop();
            // Vertical gap between the tops of the two views. Only its size matters, so the sign
            // is dropped below.
            float topDifference = wrapperTop - sidePanelTop;

            if (topDifference < 0)
            {
                topDifference = -topDifference; //just take the absolute value
            }

            DisplayMetrics dm = new DisplayMetrics();
            display.getMetrics(dm);

            // Set the sizes for the view.  Otherwise they will appear as 0
            sidePanel.measure(dm.widthPixels, dm.heightPixels);

            int sidePanelHeight = (int) sidePanel.getHeight();
            int sidePanelWidth = (int) sidePanel.getWidth();
            float fontSize = wrapper.getPaint().getTextSize();

            int smallHeight = (int) (sidePanelHeight - topDifference);
            // Lines beside the panel: a panel height of 300, a gap of 20 and a font size of 28 px
            // give 280 / 28 = 10 lines. Subtracting extraLines 2 leaves 8 lines that take the left
            // margin.
            int calculatedLines = Math.round(smallHeight / fontSize) - extraLines;

            SpannableString ss = new SpannableString(text);
            ss.setSpan(new MyLeadingMarginSpan2(calculatedLines, sidePanelWidth), 0, ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            wrapper.setText(ss);

            RelativeLayout.LayoutParams layoutparams = (RelativeLayout.LayoutParams) wrapper.getLayoutParams();
            int[] arrayOfInt = layoutparams.getRules();
            // Zeroes the RIGHT_OF entry in the wrapper's layout rules, so the wrapper is no longer
            // positioned to the right of another view.
            arrayOfInt[RelativeLayout.RIGHT_OF] = 0;
        }
    }
}
