/*
 * Builds a list screen that shows either settings entries or about entries, chosen by the static
 * flag SettingsAboutActivity.isSettings, and reacts to taps on them. onCreateView inflates the
 * layout, bindView finds the header text and the list, and setupView styles the header, prepares
 * the history toasts and fills the adapter through setUpList. onResume registers the fragment as
 * the item click listener, so taps reach onItemClick only after the fragment has resumed.
 * onItemClick routes each tapped item by its fields to a web page, another screen, an email, a
 * store page, a unit toggle, or a confirmation dialog whose Yes button clears one stored search
 * history.
 */
package com.zalrera.yp.ui.settings;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import com.zalrera.movies.history.HistoryUtils;
import com.zalrera.wny.R;
import com.zalrera.yp.Directory;
import com.zalrera.yp.model.enums.ApplicationType;
import com.zalrera.yp.model.listModel.SpecialityListItem;
import com.zalrera.yp.ui.adapters.SpecialityListItemAdapter;
import com.zalrera.yp.ui.ourteam.OurTeamActivity;
import com.zalrera.yp.ui.web.WebActivity;
import com.zalrera.yp.utils.IntentBuilder;
import com.zalrera.yp.utils.YPUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import utilities.PrefsManager;
import utilities.log.Dlog;

/**
 * Acts as its own list click listener and reads each tapped item from the row view's tag, so the
 * adapter's rows must carry their SpecialityListItem as the tag.
 */
public class AboutSettingsFragment extends ListFragment implements AdapterView.OnItemClickListener {

    public static final String CLASS_NAME = AboutSettingsFragment.class.getName();
    public static final boolean DEBUG_METHOD_CALLS = false;


    private static final boolean DEBUG_THIS = false;
    public static final String PREFERENCE_USE_KILOS = "use_kilos";

    /**
     * Action keys are matched by string equality in the switch statements of onItemClick and
     * setupConfirmationDialogs, so the key given to an item in setUpList must match a case there
     * exactly.
     */
    private static final String ACTION_RATING = "Rating";
    private static final String ACTION_SUPPORT_EMAIL = "support-email";
    private static final String ACTION_EASTER_EGG = "action_easter_egg";
    private static final String ACTION_CLEAR_BUSINESS_HISTORY = "clear__business_history";
    private static final String ACTION_CLEAR_PRODUCT_HISTORY = "clear__product_history";
    private static final String ACTION_CLEAR_PEOPLE_HISTORY = "clear__people_history";
    private static final String ACTION_CLEAR_PHONE_HISTORY = "clear__phone_history";
    private static final String ACTION_CLEAR_LOCATION = "clear_location";
    private TextView tvType;
    /**
     * These four toasts are created once in setupView and reused each time the matching history is
     * cleared; the location message instead builds a new toast on every clear.
     */
    private Toast productHistoryToast;
    private Toast peopleHistoryToast;
    private Toast phoneHistoryToast;
    private Toast businessHistoryToast;


    private static final String BUSINESS_TOAST = "Business Search History has been cleared.";
    private static final String PRODUCT_TOAST = "Product Search History has been cleared.";
    private static final String PEOPLE_TOAST = "People Search History has been cleared.";
    private static final String PHONE_TOAST = "Phone Search History has been cleared.";
    private static final String LOCATION_TOAST = "Location Search History has been cleared.";
    /**
     * Tap count used by checkCounter; it climbs from 0 to 9 and is reset to 0 once the store page
     * has been opened.
     */
    private int mCounter = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework attaches the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.view_single_topic_list, container, false);

        bindView(view);

        setupView(view);

        return view;
    }

    void bindView(View view) {
        tvType = (TextView) view.findViewById(R.id.single_topic_text);

        // The list must carry the id android.R.id.list so that ListFragment can find its ListView
        // and setListAdapter can fill it.
        YPUtils.removePadding(view.findViewById(android.R.id.list));
    }

    void setupView(View view) {
        // The header text depends on the mode but is hidden in both branches; onResume repeats the
        // same header setup every time the fragment resumes.
        if (SettingsAboutActivity.isSettings) {
            tvType.setText("Settings".toUpperCase(Locale.getDefault()));
            tvType.setVisibility(View.GONE);
        } else {
            tvType.setText("About".toUpperCase(Locale.getDefault()));
            tvType.setVisibility(View.GONE);
        }

        tvType.setTypeface(null, Typeface.BOLD);
        tvType.setTextColor(getResources().getColor(R.color.tab_color));
        // getActivity() is usable here because onCreateView, which calls setupView, runs only
        // while the fragment is attached to its activity.
        businessHistoryToast = Toast.makeText(getActivity(), BUSINESS_TOAST, Toast.LENGTH_SHORT);
        productHistoryToast = Toast.makeText(getActivity(), PRODUCT_TOAST, Toast.LENGTH_SHORT);
        peopleHistoryToast = Toast.makeText(getActivity(), PEOPLE_TOAST, Toast.LENGTH_SHORT);
        phoneHistoryToast = Toast.makeText(getActivity(), PHONE_TOAST, Toast.LENGTH_SHORT);
        setUpList();
    }

    /**
     * Builds a fresh item list for the current mode; each item's constructor arguments are a
     * label, a second value (the version name for the first about entry), a preference name, a web
     * address and an action key, and onItemClick dispatches on which of these are set.
     */
    private void setUpList() {
        List<SpecialityListItem> items = new ArrayList<>();
        if (SettingsAboutActivity.isSettings) {
            items.add(new SpecialityListItem("Clear Business Search History", null, null, null, ACTION_CLEAR_BUSINESS_HISTORY, null));
            // The people and phone history entries are added only when the application type is WP;
            // otherwise the settings list shows just business, location and the unit toggle.
            if (Directory.APPLICATION_TYPE == ApplicationType.WP) {
                items.add(new SpecialityListItem("Clear People Search History", null, null, null, ACTION_CLEAR_PEOPLE_HISTORY, null));
                items.add(new SpecialityListItem("Clear Phone Search History", null, null, null, ACTION_CLEAR_PHONE_HISTORY, null));

            }
            items.add(new SpecialityListItem("Clear Location History", null, null, null, ACTION_CLEAR_LOCATION, null));

            // This entry carries only a preference name, so it falls through to the last branch of
            // onItemClick, which flips the stored unit flag.
            items.add(new SpecialityListItem("Use Kilometers", null, "kilos", null, null, null));

        } else {
            try {
                // Reads versionName from the app's own package info with flags 0; if the package
                // lookup fails, a fixed version string is shown instead.
                items.add(new SpecialityListItem("Version", getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionName, null, null, ACTION_EASTER_EGG, null));
            } catch (PackageManager.NameNotFoundException e) {
                items.add(new SpecialityListItem("Version", "5.8", null, null, ACTION_EASTER_EGG, null));
            }

            items.add(new SpecialityListItem("About the App", null, null, Directory.APPLICATION_TYPE.getSite(), null, null));
            items.add(new SpecialityListItem("Contact", null, null, null, ACTION_SUPPORT_EMAIL, null));
            items.add(new SpecialityListItem("Support", null, null, "http://company.example/android/about.html", null, null));
            // Carries both the store address and ACTION_RATING, so onItemClick sends it to the
            // rating case, which saves a flag before opening the address.
            items.add(new SpecialityListItem("Rate this App", null, null, Directory.getMarketUrl(), ACTION_RATING, null));
            items.add(new SpecialityListItem("Blog", null, null, "http://blog.company.example/", null, null));
            items.add(new SpecialityListItem("Our Facebook", null, null, "https://www.facebook.com/ExampleApp", null, null));
            items.add(new SpecialityListItem("Our Twitter", null, null, "https://twitter.com/ExampleApp", null, null));
            items.add(new SpecialityListItem("License Agreement", null, null, "http://company.example/license-agreement", null, null));
            items.add(new SpecialityListItem("Privacy Policy", null, null, "http://company.example/privacy-policy", null, null));

        }
        // Every row uses the checkbox layout; onItemClick later flips the checkbox found in the
        // clicked row when the unit preference changes.
        setListAdapter(new SpecialityListItemAdapter(getActivity(), R.layout.list_main_checkbox, items));
    }

    @Override
    public void onResume() {
        super.onResume();

        // getListView() needs the content view, which exists by onResume; setting the same
        // listener again on each resume simply replaces it.
        getListView().setOnItemClickListener(this);
        if (SettingsAboutActivity.isSettings) {
            tvType.setText("Settings".toUpperCase(Locale.getDefault()));
            tvType.setVisibility(View.GONE);
            Dlog.d("AboutSettingsFragment.onResume()", "On Resume Called..Is Setting true", DEBUG_THIS);
        } else {
            tvType.setText("About".toUpperCase(Locale.getDefault()));
            tvType.setVisibility(View.GONE);
            Dlog.d("AboutSettingsFragment.onResume()", "On Resume Called..Is Setting false", DEBUG_THIS);
        }

        tvType.setTypeface(null, Typeface.BOLD);
        tvType.setTextColor(getResources().getColor(R.color.tab_color));

        Dlog.d("AboutSettingsFragment.onResume()", "On Resume Called..", DEBUG_THIS);

    }

    @Override
    public void onItemClick(AdapterView<?> listView, View v, int position, long itemId) {
        // The cast takes the item from the row's tag, not from the adapter at the given position,
        // so a row without a tag would make the calls below fail.
        final SpecialityListItem item = (SpecialityListItem) v.getTag();
        Dlog.d("AboutSettingsFragment.onItemClick()", "Item.hasWebsite : " + item.hasWebsite(), DEBUG_THIS);
        Dlog.d("AboutSettingsFragment.onItemClick()", "Item.hasNewActivity : " + item.hasNewActivity(), DEBUG_THIS);
        Dlog.d("AboutSettingsFragment.onItemClick()", "Item.hasActinValue : " + item.getActionValue(), DEBUG_THIS);

        // The branches are tried in order: website, new activity, action value, preference. An
        // item with both a website and the rating action, like "Rate this App", skips the website
        // branch so that its action case runs.
        if (item.hasWebsite() && !ACTION_RATING.equals(item.getActionValue())) {
            try {
                Dlog.d("AboutSettingsFragment.onItemClick()", "Item.getWebSite : " + item.getWebSite(), DEBUG_THIS);
                Dlog.d("AboutSettingsFragment.onItemClick()", "Directory.getMarketUrl : " + Directory.getMarketUrl(), DEBUG_THIS);
                Intent i;
                // The store link opens externally, everything else in the in-app browser
                if (item.getWebSite().equals(Directory.getMarketUrl())) {
                    i = new Intent(Intent.ACTION_VIEW);
                } else {
                    i = new Intent(getActivity(), WebActivity.class);
                }

                String url = item.getWebSite();
                i.setData(Uri.parse(url));
                startActivity(i);

            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }
        } else if (item.hasNewActivity()) {

            // Any item that reports a new activity opens OurTeamActivity; the item's own fields do
            // not choose the target screen.
            Intent i = new Intent(getActivity(), OurTeamActivity.class);
            startActivity(i);
        } else if (item.hasActionValue()) {
            // Keys with no matching case, and ACTION_EASTER_EGG, leave the switch without doing
            // anything.
            switch (item.getActionValue()) {
                case ACTION_RATING:
                    try {
                        // The flag is saved before the intent starts, so it stays true even when
                        // no app can open the store address and the exception below is caught.
                        PrefsManager.savePreferences(getActivity(), "didRateApplication", true);

                        Intent i = new Intent(Intent.ACTION_VIEW);
                        i.setData(Uri.parse(item.getWebSite()));
                        startActivity(i);
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                    break;
                case ACTION_SUPPORT_EMAIL:
                    try {

                        // The broad catch turns any failure in building or starting the email
                        // intent into a printed stack trace instead of a crash.
                        Intent emailIntent = IntentBuilder.buildEmailIntent(getActivity(), "support@company.example");
                        getActivity().startActivity(emailIntent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case ACTION_EASTER_EGG:
                    break;
                case ACTION_CLEAR_BUSINESS_HISTORY:
                    // The clear cases only ask for confirmation; the history is cleared in the
                    // dialog's Yes callback, which switches on the same action key.
                    setupConfirmationDialogs(getActivity(), getResources().getString(R.string.msg_clear_business_search_history), ACTION_CLEAR_BUSINESS_HISTORY);
                    break;
                case ACTION_CLEAR_PRODUCT_HISTORY:
                    setupConfirmationDialogs(getActivity(), getResources().getString(R.string.msg_clear_product_search_history), ACTION_CLEAR_PRODUCT_HISTORY);
                    break;
                case ACTION_CLEAR_PEOPLE_HISTORY:
                    setupConfirmationDialogs(getActivity(), getResources().getString(R.string.msg_clear_people_search_history), ACTION_CLEAR_PEOPLE_HISTORY);
                    break;
                case ACTION_CLEAR_PHONE_HISTORY:
                    setupConfirmationDialogs(getActivity(), getResources().getString(R.string.msg_clear_phone_search_history), ACTION_CLEAR_PHONE_HISTORY);
                    break;
                case ACTION_CLEAR_LOCATION:
                    setupConfirmationDialogs(getActivity(), getResources().getString(R.string.msg_clear_location_search_history), ACTION_CLEAR_LOCATION);
                    break;


            }

        } else if (item.hasPreference()) {
            if (item.getPreferenceName() != null) {
                if (item.getPreferenceName().equals("kilos")) {


                    // Toggles the stored flag, which is read with a default of false: on a first
                    // tap with nothing saved it reads false, so the else branch saves true and
                    // announces kilometers; the next tap reads true and saves false.
                    if (PrefsManager.readPreferences(getActivity(), item.getPreferenceName(), false)) {


                        Toast.makeText(getActivity(), "Now using miles.", Toast.LENGTH_SHORT).show();

                        String pref = item.getPreferenceName();

                        PrefsManager.savePreferences(getActivity(), pref, false);
                        // The checkbox is looked up inside the clicked row only, and the null
                        // check lets rows without a checkbox pass through safely.
                        CheckBox cb = ((CheckBox) v.findViewById(R.id.list_checkbox));
                        if (cb != null) {
                            cb.setChecked(false);
                        }
                    } else {


                        Toast.makeText(getActivity(), "Now using kilometers.", Toast.LENGTH_SHORT).show();
                        String pref = item.getPreferenceName();
                        PrefsManager.savePreferences(getActivity(), pref, true);

                        CheckBox cb = ((CheckBox) v.findViewById(R.id.list_checkbox));
                        if (cb != null) {
                            cb.setChecked(true);
                        }
                    }
                }
            }
        }
    }

    /**
     * Counts taps and opens a store page on the tenth call: starting from 0, calls one to six only
     * raise the count to 6, calls seven to nine show 3, 2 and 1, and the tenth finds the count at
     * 9, opens the page and resets it.
     */
    private void checkCounter() {

        if (mCounter >= 6 && mCounter < 9) {
            Toast.makeText(getActivity(), String.valueOf(9 - mCounter), Toast.LENGTH_SHORT).show();

        }
        if (mCounter >= 9) {
            Uri uri = Uri.parse("market://details?id=com.example.wearapp");

            Uri uriWeb = Uri.parse("https://play.google.com/store/apps/details?id=com.example.wearapp");


            Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);

            Intent goToWeb = new Intent(Intent.ACTION_VIEW, uriWeb);


            // Prefer the store app, fall back to the web page
            if (getActivity().getPackageManager().queryIntentActivities(goToMarket, 0).size() > 0) {
                startActivity(goToMarket);
            } else {
                startActivity(goToWeb);
            }


            mCounter = 0;
        } else {
            mCounter++;
        }
    }

    /**
     * Shows a Yes/Cancel dialog for one clear action; actionValue is final so the Yes callback can
     * switch on it later, and any exception while building or showing the dialog is only printed.
     */
    private void setupConfirmationDialogs(final Context ctx, String message, final String actionValue) {
        try {

            AlertDialog.Builder confirmationDialogBuilder = new AlertDialog.Builder(ctx);
            confirmationDialogBuilder.setMessage(message);
            confirmationDialogBuilder.setPositiveButton(ctx.getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface arg0, int arg1) {

                    // Dismisses the dialog first, then clears the history named for the captured
                    // action key.
                    arg0.dismiss();
                    switch (actionValue) {
                        case ACTION_CLEAR_BUSINESS_HISTORY:
                            // The callback uses getActivity() at the moment of the tap rather than
                            // the ctx argument, and each key maps to its own history name passed
                            // to HistoryUtils.clearHistory.
                            HistoryUtils.clearHistory(getActivity(), "businessHistory");
                            businessHistoryToast.show();
                            break;
                        case ACTION_CLEAR_PRODUCT_HISTORY:
                            HistoryUtils.clearHistory(getActivity(), "productHistory");
                            productHistoryToast.show();
                            break;
                        case ACTION_CLEAR_PEOPLE_HISTORY:
                            HistoryUtils.clearHistory(getActivity(), "peopleHistory");
                            peopleHistoryToast.show();
                            break;
                        case ACTION_CLEAR_PHONE_HISTORY:
                            HistoryUtils.clearHistory(getActivity(), "phoneHistory");
                            phoneHistoryToast.show();
                            break;
                        case ACTION_CLEAR_LOCATION:
                            HistoryUtils.clearHistory(getActivity(), "locationHistory");
                            Toast.makeText(getActivity(), LOCATION_TOAST, Toast.LENGTH_SHORT).show();

                            break;
                        default:
                            break;
                    }
                }
            });


            // Cancel is attached as the neutral button and only dismisses the dialog, leaving
            // every history untouched.
            confirmationDialogBuilder.setNeutralButton(ctx.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface arg0, int arg1) {

                    arg0.dismiss();
                }
            });
            AlertDialog confirmationDialog = confirmationDialogBuilder.create();
            confirmationDialog.show();

        } catch (Exception e) {

            e.printStackTrace();
        }

    }
}
