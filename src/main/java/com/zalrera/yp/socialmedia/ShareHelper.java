/*
 * Builds a share chooser dialog that lists the apps accepting plain-text ACTION_SEND, then sends a
 * subject and body about a business listing, the app itself, a movie or a review to the app the
 * user taps. share() must run first, because it sets the inflater, the per-package activity list
 * and the dialog that the inner adapter and onItemClick read. On a tap, ShareUtils builds the body
 * from the ShareType and the target package. A tracking hit may be sent for business or app shares
 * before the target activity is started and the dialog dismissed.
 */
package com.zalrera.yp.socialmedia;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zalrera.movies.modelcore.Movie;
import com.zalrera.wny.R;
import com.zalrera.yp.Directory;
import com.zalrera.yp.model.BusinessListing;
import com.zalrera.yp.model.Review;
import com.zalrera.yp.tracker.TrackerManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ShareHelper implements OnItemClickListener {
    private static final String SHARE_APP_SUBJECT = "Check out " + Directory.getPublicAppName() + "!";
    private static final String SHARE_LISTING_SUBJECT = "Check out this listing found on " + Directory.getPublicAppName() + "!";
    private static final String SHARE_MOVIE_SUBJECT = "Check out this movie found on " + Directory.getPublicAppName() + "!";
    private static final String SHARE_REVIEW_SUBJECT = "Check out this review found on " + Directory.getPublicAppName() + "!";
    private final Activity mContext;
    /**
     * onItemClick reads only the model that matches type: business for BUSINESS and for APP
     * tracking, movie for MOVIE, review for REVIEW. The others may be null.
     */
    private final BusinessListing business;
    private final Review review;
    private final ShareType type;
    private GridView mGrid;
    /**
     * Set to 3 on large screens and 2 otherwise. It caps the grid's column count.
     */
    private int mMaxColumns;
    private ShareIntentAdapter mAdapter;
    private Dialog mDialog;
    private LayoutInflater mInflater;
    private final Movie movie;
    /**
     * Shared with ShareIntentAdapter. It is null until share() runs, and getCount returns 0 in
     * that state.
     */
    private List<ResolveInfo> plainTextActivities;

    public ShareHelper(Activity context, BusinessListing business, Movie movie, Review review, ShareType type) {
        mContext = context;
        this.business = business;
        this.review = review;
        this.type = type;
        this.movie = movie;
    }

    @SuppressWarnings("deprecation")
    @SuppressLint("NewApi")
    public void share() {
        // Must be set before the grid renders, because ShareIntentAdapter.getView inflates its
        // cells with it.
        mInflater = LayoutInflater.from(mContext);
        // gather all the “plain text” share intent activities
        final Intent plainTextIntent = new Intent(Intent.ACTION_SEND);
        plainTextIntent.setType("text/plain");
        plainTextActivities = mContext.getPackageManager().queryIntentActivities(plainTextIntent, 0);
        // An empty result skips the dialog and shows a toast instead, so mDialog stays null.
        if (plainTextActivities.size() > 0) {
            final List<ResolveInfo> htmlActivities = mContext.getPackageManager().queryIntentActivities(plainTextIntent, 0);
            // keep one activity per package
            final Map<String, ResolveInfo> packageMap = new HashMap<String, ResolveInfo>();
            // Keyed by package name, so a later activity from the same package overwrites an
            // earlier one. The grid then follows HashMap iteration order, not query order.
            for (ResolveInfo resolveInfo : htmlActivities) {
                packageMap.put(resolveInfo.activityInfo.packageName, resolveInfo);
            }
            // The list is refilled in place so that the adapter, which reads this field, sees only
            // the deduplicated entries.
            plainTextActivities.clear();
            plainTextActivities.addAll(packageMap.values());
            // construct an appropriate AlertDialog
            mAdapter = new ShareIntentAdapter();
            final View grid = mInflater.inflate(R.layout.dialog_share_us_chooser, null);
            mGrid = (GridView) grid.findViewById(R.id.resolver_grid);
            mGrid.setAdapter(mAdapter);
            mGrid.setOnItemClickListener(this);
            final boolean screenLarge = mContext.getResources().getBoolean(R.bool.screen_large);
            // set the column count on the GridView
            mMaxColumns = screenLarge ? 3 : 2;
            // Never more columns than apps: one app on a small screen gives 1 column, and five
            // apps on a large screen give 3.
            mGrid.setNumColumns(Math.min(plainTextActivities.size(), mMaxColumns));
            AlertDialog.Builder builder = null;
            // The themed Builder constructor exists only from API 11, so older devices fall back
            // to the default theme.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
                builder = new AlertDialog.Builder(mContext, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
            } else {
                builder = new AlertDialog.Builder(mContext);
            }
            builder.setTitle("Share:");
            builder.setView(grid);
            mDialog = builder.create();
            mDialog.show();
        } else {
            Toast.makeText(mContext, "No social apps installed to share!", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Any exception is only printed. If it happens before dismiss(), the dialog stays open for
        // another choice.
        try {
            final ResolveInfo info = mAdapter.getItem(position);
            final Intent intent = new Intent(Intent.ACTION_SEND);
            // Naming the exact component sends the intent straight to the tapped activity instead
            // of through the system chooser.
            intent.setClassName(info.activityInfo.packageName, info.activityInfo.name);
            intent.setType("text/plain");
            final String cityBurbStateZip = Directory.APPLICATION_TYPE.getSite();
            final String caption = ShareUtils.getFBDescription();
            String body = "";
            // The final else covers BUSINESS, the only ShareType not tested above, so it needs a
            // non-null business.
            if (type == ShareType.APP) {
                body = ShareUtils.getShareAppMessage(info.activityInfo.packageName);
                final String name = Directory.getPublicAppName();
                intent.putExtra(Intent.EXTRA_SUBJECT, SHARE_APP_SUBJECT);
            } else if (type == ShareType.MOVIE) {
                body = ShareUtils.getMoviesShareMessage(movie);
                final String name = movie.getStars() + "/5";
                final String description = movie.getTitle();
                intent.putExtra(Intent.EXTRA_SUBJECT, SHARE_MOVIE_SUBJECT);
            } else if (type == ShareType.REVIEW) {
                body = ShareUtils.getReviewText(info.activityInfo.packageName, review);
                final String name = review.getRating() + "/5";
                final String description = review.getBusinessName();
                intent.putExtra(Intent.EXTRA_SUBJECT, SHARE_REVIEW_SUBJECT);
            } else {
                body = ShareUtils.getShareResultsMessage(business, info.activityInfo.packageName);
                final String name = ShareUtils.getFBCaption(business);
                final String description = business.getDetails().getBusinessName();
                intent.putExtra(Intent.EXTRA_SUBJECT, SHARE_LISTING_SUBJECT);
            }
            intent.putExtra(Intent.EXTRA_TEXT, body);
            final String packageName = info.activityInfo.packageName;
            // Twitter is matched with contains, while the others need an exact package match. Talk
            // and Voice both count as text.
            final boolean isFacebook = packageName.equals("com.facebook.katana");
            final boolean isTwitter = packageName.contains("com.twitter.android");
            final boolean isText = packageName.equals("com.google.android.talk") || packageName.equals("com.google.android.apps.googlevoice");
            final boolean isEmail = packageName.equals("com.google.android.gm");
            final TrackerManager tracker = new TrackerManager();
            String trackingLink = "";
            // Starts with the generic app-share hit and replaces it with the channel-specific
            // profile hit when the package is one of the four known channels.
            if (type == ShareType.BUSINESS && business != null) {
                trackingLink = business.getUrlGroup().getProfileShareAppHit();
                if (isFacebook) {
                    trackingLink = business.getUrlGroup().getProfileShareProfileFacebookHit();
                } else if (isTwitter) {
                    trackingLink = business.getUrlGroup().getProfileShareProfileTwitterHit();
                } else if (isText) {
                    trackingLink = business.getUrlGroup().getProfileShareProfileSMSHit();
                } else if (isEmail) {
                    trackingLink = business.getUrlGroup().getProfileShareProfileEmailHit();
                }
                tracker.initTrackEvent(trackingLink);
            }
            // App shares are tracked only when a business was supplied. With business null, no hit
            // is sent.
            if (type == ShareType.APP && business != null) {
                trackingLink = business.getUrlGroup().getProfileShareAppHit();
                if (isFacebook) {
                    trackingLink = business.getUrlGroup().getProfileShareAppFacebookHit();
                } else if (isTwitter) {
                    trackingLink = business.getUrlGroup().getProfileShareAppTwitterHit();
                } else if (isText) {
                    trackingLink = business.getUrlGroup().getProfileShareAppSMSHit();
                } else if (isEmail) {
                    trackingLink = business.getUrlGroup().getProfileShareAppEmailHit();
                }
                tracker.initTrackEvent(trackingLink);
            }
            // For com.facebook.katana only tracking and dismissal happen; the intent is started
            // for every other package.
            if (!isFacebook) {
                mContext.startActivity(intent);
            }
            mDialog.dismiss();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Reads the outer plainTextActivities and mInflater, so it only works after share() has filled
     * them.
     */
    public class ShareIntentAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return plainTextActivities != null ? plainTextActivities.size() : 0;
        }

        @Override
        public ResolveInfo getItem(int position) {
            return plainTextActivities.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = null;
            // Reuses a recycled cell when the grid offers one and inflates a new one otherwise.
            if (convertView == null) {
                v = mInflater.inflate(R.layout.grid_item_share_us, parent, false);
            } else {
                v = convertView;
            }
            bindView(v, plainTextActivities.get(position));
            return v;
        }

        /**
         * The cell layout must contain android.R.id.text1 and android.R.id.icon. Label and icon
         * come from the owning application, not from the activity.
         */
        private final void bindView(View view, ResolveInfo item) {
            final TextView text = (TextView) view.findViewById(android.R.id.text1);
            final ImageView icon = (ImageView) view.findViewById(android.R.id.icon);
            text.setText(item.activityInfo.applicationInfo.loadLabel(mContext.getPackageManager()).toString());
            icon.setImageDrawable(item.activityInfo.applicationInfo.loadIcon(mContext.getPackageManager()));
        }
    }

}
