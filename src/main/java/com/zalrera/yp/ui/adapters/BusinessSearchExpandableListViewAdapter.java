package com.zalrera.yp.ui.adapters;

import android.app.Activity;
import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalrera.wny.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import utilities.UIUtils;
import utilities.log.Dlog;

/**
 * This class is used to create the ExpandableListView for business search
 *
 * @see android.widget.ExpandableListAdapter
 * @see java.util.HashMap
 */
public class BusinessSearchExpandableListViewAdapter implements android.widget.ExpandableListAdapter {

    public static final String CLASS_NAME = BusinessSearchExpandableListViewAdapter.class.getName();
    public static final boolean DEBUG_THIS = false;
    public static final boolean DEBUG_METHOD_CALLS = false;

    // FOR PSEUDO JSON
    public static final String JSON_NAME_KEY = "name";
    public static final String JSON_ICON_KEY = "icon";

    // INSTANCE VARIABLES
    private final ArrayList<String> headers;
    private final Activity mActivity;
    private Context mCtx;

    // CONSTRUCTORS
    public BusinessSearchExpandableListViewAdapter(Activity activity, Context ctx, ArrayList<String> headers, HashMap<String, ArrayList<JSONObject>> data) {
        this.mActivity = activity;
        this.mCtx = ctx;
        this.headers = headers;
        this.data = data;
        // data must be non-null here: toString() runs to build the message even when DEBUG_THIS is
        // false.
        Dlog.d(CLASS_NAME + " - Constructor", "DATA: " + data.toString(), DEBUG_THIS);
    }

    /**
     * Keyed by the strings in headers, each value lists the children as JSON objects read by name
     * and icon. The null initializer runs before the constructor body, so the constructor's
     * assignment is the one kept.
     */
    private HashMap<String, ArrayList<JSONObject>> data = null;

    /**
     * DataSetObserver
     * Classes implementing this interface can observe data set changes.
     * @param observer the DataSetObserver that has been created
     * @see DataSetObserver
     */
    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
    }

    /**
     * DataSetObserver
     * Classes implementing this interface can observe data set changes.
     * @param observer the DataSetObserver that has been created
     * @see DataSetObserver
     */
    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
    }

    /**
     * Gets the group count.
     * @return the group count
     */
    @Override
    public int getGroupCount() {
        return headers.size();
    }

    /**
     * Gets the child count.
     *
     * @param groupPosition the group position
     * @return the child count
     */
    @Override
    public int getChildrenCount(int groupPosition) {
        int childrenCount = 0;
        String dataHeaderKey;

        // An out-of-range position throws. An empty or null header, or a header with no entry in
        // data, counts as zero children.
        dataHeaderKey = this.headers.get(groupPosition);

        if (!TextUtils.isEmpty(dataHeaderKey)) {

            ArrayList<JSONObject> childData = this.data.get(dataHeaderKey);

            if (childData != null) {

                childrenCount = childData.size();

            }

        }

        return childrenCount;
    }

    /**
     * Gets the group.
     *
     * @param groupPosition the group position
     * @return the group
     */
    @Override
    public Object getGroup(int groupPosition) {
        return null;
    }

    /**
     * Gets the child.
     *
     * @param groupPosition the group position
     * @param childPosition the child position
     * @return the child
     */
    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Child data is read through getChildData and the data map, never through this method.
        return null;
    }

    /**
     * Gets the group id.
     * @param groupPosition the group position
     * @return the group id
     */
    @Override
    public long getGroupId(int groupPosition) {
        return 0;
    }

    /**
     * Gets the child id.
     *
     * @param groupPosition the group position
     * @param childPosition the child position
     * @return the child id
     */
    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return 0;
    }

    /**
     * Checks for stable ids.
     * @return true, if successful
     */
    @Override
    public boolean hasStableIds() {
        // False because every group and child id here is 0.
        return false;
    }

    /**
     * Gets the group view.
     * @param groupPosition the group position
     * @param isExpanded the is expanded
     * @param convertView the convert view
     * @param parent the ViewGroup that is the parent
     * @return the group view as a View.
     */
    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {

        String headerTitle = getGroupTitle(groupPosition);

        if (convertView == null) {

            LayoutInflater infalInflater = (LayoutInflater) mCtx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated without a parent, so the root element's layout_ attributes are not applied.
            convertView = infalInflater.inflate(R.layout.business_search_expandable_parent, null);

        }

        TextView tvGroupTitle = (TextView) convertView.findViewById(R.id.tv_business_search_expandable_parent);
        convertView.setTag(headerTitle);

        tvGroupTitle.setTypeface(null, Typeface.BOLD);
        tvGroupTitle.setText(headerTitle);

        // Assumes the adapter is attached only to an ExpandableListView. Every group is expanded
        // again each time it is drawn, so a group cannot stay collapsed.
        ExpandableListView eLV = (ExpandableListView) parent;
        eLV.expandGroup(groupPosition);

        return convertView;
    }

    /**
     * Get the child view.
     * @param groupPosition the group position
     * @param childPosition the child position
     * @param isLastChild true if is last child
     * @param convertView the convert view
     * @param parent the parent as ViewGroup
     * @return the corresponding child view
     */
    @Override
    public View getChildView(int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

        try {

            String childDisplayName = getChildData(groupPosition, childPosition);

            Drawable childIconDrawable = null;
            String iconUrl = null;

            // Any exception in this block is printed and convertView is returned, freshly inflated
            // when no view was recycled.
            JSONObject child = data.get(headers.get(groupPosition)).get(childPosition);

            if (child.has(JSON_ICON_KEY)) {

                try {

                    String result = child.getString(JSON_ICON_KEY);

                    // A value containing "http" anywhere is loaded as a remote URL; any other
                    // value is treated as a drawable resource name.
                    if (result.contains("http")) {

                        iconUrl = result;

                    } else {

                        childIconDrawable = getChildIcon(groupPosition, childPosition);

                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            if (convertView == null) {

                LayoutInflater infalInflater = (LayoutInflater) mCtx
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = infalInflater.inflate(R.layout.business_search_expandable_child, null);

            }

            // Lowercased and stripped to letters and digits, e.g. "Auto Repair & Service" becomes
            // "autorepairservice". A null name gives a null key.
            String childKey = childDisplayName == null ? null : childDisplayName.toLowerCase(Locale.US)
                    .replaceAll("[^A-Za-z0-9]", "");

            TextView tvChildTitle = (TextView) convertView.findViewById(R.id.tv_business_search_expandable_child_title);
            ImageView ivChildIcon = (ImageView) convertView.findViewById(R.id.iv_business_search_expandable_child_icon);

            // Clear the ImageView for redraw
            ivChildIcon.setImageDrawable(null);
            ivChildIcon.destroyDrawingCache();

            // A local drawable takes priority over a URL. With neither, the icon is set to GONE so
            // it takes no room in the layout.
            if (childIconDrawable != null) {

                ivChildIcon.setImageDrawable(childIconDrawable);
                ivChildIcon.setVisibility(View.VISIBLE);

                Dlog.d(CLASS_NAME + ".getChildView()", "CHILD ICON NOT NULL", DEBUG_THIS);

            } else if (iconUrl != null) {

                ivChildIcon.setVisibility(View.VISIBLE);
                UIUtils.setImageIcon(ivChildIcon, iconUrl);

            } else {

                ivChildIcon.setVisibility(View.GONE);

                Dlog.d(CLASS_NAME + ".getChildView()", "CHILD ICON NULL", DEBUG_THIS);

            }

            if (TextUtils.isEmpty(childDisplayName)) {
                // getChildData turns empty names into null, so both missing and empty names show
                // the literal text "NULL".
                tvChildTitle.setText("NULL");
            } else {
                tvChildTitle.setText(childDisplayName);
            }

            // The key is the constant plus group and child position, so positions (0,1) and (1,0)
            // use the same tag key.
            tvChildTitle.setTag(2131689620 + groupPosition + childPosition, childKey);

        } catch (Exception e) {
            e.printStackTrace();
            if (convertView == null) {
                LayoutInflater infalInflater = (LayoutInflater) mCtx
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = infalInflater.inflate(R.layout.business_search_expandable_child, null);
            }
        }

        return convertView;
    }

    /**
     * Get the child icon for child item in expandable list view.
     * @param groupPosition the group position
     * @param childPosition the child position
     * @return Drawable the drawable icon
     */
    private Drawable getChildIcon(int groupPosition, int childPosition) {

        Drawable childIconDrawable;

        JSONObject child;

        try {

            Dlog.d(CLASS_NAME + ".getChildIcon()", "GROUP: " + groupPosition + ", CHILD: " + childPosition, DEBUG_THIS);

            child = data.get(headers.get(groupPosition)).get(childPosition);

            if (child.has(JSON_ICON_KEY)) {

                String resourceName = child.getString(JSON_ICON_KEY);

                // Without an Activity there is no resource lookup, and the child shows no local
                // icon.
                if (mActivity != null) {

                    // getIdentifier returns 0 for an unknown name. getDrawable then throws
                    // Resources.NotFoundException, which is not caught here and reaches the catch
                    // in getChildView.
                    int resourceId = mActivity.getResources().getIdentifier(resourceName, "drawable", mActivity.getPackageName());

                    // The two-argument, themed getDrawable exists from API 21, but this check
                    // starts at LOLLIPOP_MR1, so API 21 also takes the one-argument path.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {

                        childIconDrawable = mActivity.getResources().getDrawable(resourceId, null);
                    } else {

                        childIconDrawable = mActivity.getResources().getDrawable(resourceId);
                    }

                } else {

                    childIconDrawable = null;

                }

            } else {

                childIconDrawable = null;

            }

        } catch (JSONException e) {

            childIconDrawable = null;

        }

        return childIconDrawable;

    }

    /**
     * Dictates if child is selectable.
     * @param groupPosition the group position
     * @param childPosition the child position
     * @return true, if child is selectable
     */
    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * Checks if all items are enabled.
     * @return true, if all items are enabled
     */
    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    /**
     * Checks if is empty.
     * @return true, if is empty
     */
    @Override
    public boolean isEmpty() {
        // Reports non-empty even when headers is empty.
        return false;
    }

    /**
     * Handle the group expanded event.
     * @param groupPosition the group position
     */
    @Override
    public void onGroupExpanded(int groupPosition) {
    }

    /**
     * Handle the group collapsed event.
     * @param groupPosition the group position
     */
    @Override
    public void onGroupCollapsed(int groupPosition) {
    }

    /**
     * Gets the combined id.
     * @param groupId the group id
     * @param childId the child id
     * @return the combined id
     */
    @Override
    public long getCombinedChildId(long groupId, long childId) {
        return 0;
    }

    /**
     * Gets the combined groupId.
     * @param groupId the group id
     * @return the combined group id
     */
    @Override
    public long getCombinedGroupId(long groupId) {
        return 0;
    }

    /**
     * Gets the child group data string
     * @param group the group
     * @param child the child
     * @return the child data string
     */
    String getChildData(int group, int child) {

        String data = null;

        try {

            // An unknown header, a bad index or a missing name all yield null, the same result as
            // an empty name.
            data = this.data.get(headers.get(group)).get(child).getString(JSON_NAME_KEY);

            if (TextUtils.isEmpty(data)) {
                data = null;
            }

        } catch (JSONException e) {
            data = null;
            e.printStackTrace();

        } catch (IndexOutOfBoundsException e){
            data = null;
            e.printStackTrace();
        }catch(Exception e){
            data = null;
            e.printStackTrace();
        }

        return data;

    }

    /**Gets the title
    * @param groupPosition
    */
    private String getGroupTitle(int groupPosition) {
        // Throws for a position outside headers.
        return headers.get(groupPosition);
    }

}
