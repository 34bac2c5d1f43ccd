/*
 * Stand-in for the old Google AdSense for Mobile Apps SDK GoogleAdView, which no registry serves.
 * It shows no ad: an empty frame.
 */
package com.google.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class GoogleAdView extends FrameLayout {

    public GoogleAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void showAds(AdSenseSpec adSenseSpec) {
        // No ad is fetched or drawn.
    }
}
