/*
 * Guice bindings for the application, installed by YellowPages. MoreDialog, SearchManager, Store,
 * PhoneStats and TrackerManager are bound in singleton scope, so one instance of each is shared by
 * every injection point. LocationService is bound without a scope here. Six classes also get
 * static injection.
 */
package com.zalrera.yp;

import com.zalrera.movies.model.factory.PhoneStats;
import com.zalrera.yp.location.LocationService;
import com.zalrera.yp.location.ReverseGeocoder;
import com.zalrera.yp.model.Store;
import com.zalrera.yp.search.SearchManager;
import com.zalrera.yp.search.listings.ListingsClient;
import com.zalrera.yp.search.listings.ListingsSearch;
import com.zalrera.yp.tasks.Tracker;
import com.zalrera.yp.tracker.TrackerManager;
import com.zalrera.yp.ui.ListingsMapItemizedOverlay;
import com.zalrera.yp.ui.MoreDialog;
import com.google.inject.Singleton;

import roboguice.config.AbstractAndroidModule;

public class YellowPagesModule extends AbstractAndroidModule {
    @Override
    protected void configure() {
        bind(MoreDialog.class).in(Singleton.class);
        bind(SearchManager.class).in(Singleton.class);
        bind(Store.class).in(Singleton.class);
        bind(PhoneStats.class).in(Singleton.class);
        bind(LocationService.class);
        bind(TrackerManager.class).in(Singleton.class);

        // requestStaticInjection fills only the static members of these classes that are marked
        // for injection, once the injector is created; it does not construct instances of them.
        requestStaticInjection(ListingsMapItemizedOverlay.class);
        requestStaticInjection(Tracker.class);
        requestStaticInjection(ReverseGeocoder.class);
        requestStaticInjection(ListingsSearch.class);
        requestStaticInjection(ListingsClient.class);
        requestStaticInjection(YpSettings.class);
    }
}
