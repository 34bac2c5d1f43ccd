/*
 * Stand-in for the MoPub ads SDK's CustomEventBanner, the base of a custom ad network adapter,
 * which no registry serves. Nothing in the stand-in ever loads one.
 */
package com.mopub.mobileads;

import android.content.Context;

import java.util.Map;

public abstract class CustomEventBanner {

    protected abstract void loadBanner(Context context, CustomEventBannerListener customEventBannerListener,
                                       Map<String, Object> localExtras, Map<String, String> serverExtras);

    protected abstract void onInvalidate();

    public interface CustomEventBannerListener {
    }
}
