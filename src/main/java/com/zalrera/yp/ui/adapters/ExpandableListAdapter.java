package com.zalrera.yp.ui.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalrera.wny.R;
import com.zalrera.yp.ui.product.ProductSearchTabbed;
import com.zalrera.yp.ui.product.ProductSerpActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import utilities.log.Dlog;

/**
 * This class is used to create the ExpandableListView for the product search filter and sort options
 * @see com.zalrera.yp.ui.product.ProductSearchTabbed
 * @see android.widget.BaseExpandableListAdapter
 * @see android.content.Context
 * @see android.graphics.drawable.Drawable
 * @see android.view.LayoutInflater
 * @see android.view.View
 * @see android.view.ViewGroup
 */
public class ExpandableListAdapter extends BaseExpandableListAdapter {

	/**
	 * Every entry of filterHeaderList needs a key here, or getChild, getChildData and
	 * getChildrenCount throw NullPointerException.
	 */
	private final HashMap<String, ArrayList<String>> filterOptionsMap;
	private final ArrayList<String> filterHeaderList;
	private final Context mContext;
	private final Drawable radioOn;
	private final Drawable radioOff;

	/**
	 * Instantiates a new expandable list adapter.
	 *
	 * @param drwRadioOn the radio on button as drawable
	 * @param drwRadioOff the radio off button as drawable
	 * @param context the context
	 * @param filterHeaders the list of filter headers
	 * @param filterOptions the filter options
	 */
	public ExpandableListAdapter(Context context, ArrayList<String> filterHeaders,
			HashMap<String, ArrayList<String>> filterOptions,
			Drawable drwRadioOn, Drawable drwRadioOff ) {

		mContext = context;
		filterHeaderList = filterHeaders;
		filterOptionsMap = filterOptions;
		radioOn = drwRadioOn;
		radioOff = drwRadioOff;
    }
    
    /**
	 * Gets the child.
	 *
	 * @param groupPosition the group position
	 * @param childPosititon the child posititon
	 * @return the child as Object
	 */
    @Override
	public Object getChild(int groupPosition, int childPosititon) {
    	return filterOptionsMap.get(filterHeaderList.get(groupPosition)).get(childPosititon);
    	
    }
 
    /**
	 * Gets the child data.
	 *
	 * @param groupPosition the group position
	 * @param childPosititon the child posititon
	 * @return the child data as String
	 */
    String getChildData(int groupPosition, int childPosititon) {
    	
    	String childString = filterOptionsMap.get(filterHeaderList.get(groupPosition)).get(childPosititon);
    	if(childString == null)
    		childString = null;

		return(childString);
    	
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
        // Ids are plain positions, which is why hasStableIds returns false.
        return childPosition;
    }

    /**
	 * The child view in filter and sort.
	 *
	 * @param groupPosition the group position
	 * @param childPosition the child position
	 * @param isLastChild Whether the child is the last child within the group
	 * @param convertView the convert view to reuse 
	 * @param parent the parent that this view will eventually be attached to
	 * @return View the child view
	 */
    @Override
	public View getChildView(int groupPosition, final int childPosition, 
	        boolean isLastChild, View convertView, ViewGroup parent) {

    	String childDisplayName = getChildData(groupPosition, childPosition);

		if (convertView == null) {

			LayoutInflater infalInflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			convertView = infalInflater.inflate(R.layout.ps_filter_sort_filter_expandable_child, null);
		}

		// childDisplayName must be non-null, because toLowerCase is called on it directly. E.g.
		// "25 Miles" becomes "25miles", the form compared against the radius for group 3.
		String childKey = childDisplayName.toLowerCase(Locale.US)
    			.replaceAll("[^A-Za-z0-9]", "");
	
		TextView text = (TextView) convertView.findViewById(R.id.ps_filter_sort_filter_expandable_child_title);
		ImageView ivRadioIcon = (ImageView) convertView.findViewById(R.id.ps_filter_sort_filter_expandable_child_icon);

		// Reset first so a recycled view never keeps another child's radio state. Groups after 3
		// are left with no background.
		ivRadioIcon.setBackground(null);

        // Group order is fixed: 0 categories, 1 sellers, 2 types, 3 radius. Each is matched by
        // child position against its static selection in ProductSerpActivity.
        if (groupPosition == 0 ) {

			// possibly change background of categories filter
			if (ProductSerpActivity.categoriesSelected.get(childPosition))
	    		 ivRadioIcon.setBackground(radioOn);
	    	 else
	    		 ivRadioIcon.setBackground(radioOff);
        }

        if (groupPosition == 1 ) {

			// possibly change background of sellers filter
		    if (ProductSerpActivity.sellersSelected.get(childPosition))
		    	ivRadioIcon.setBackground(radioOn);
	    	else
	    		ivRadioIcon.setBackground(radioOff);
        }

        if (groupPosition == 2 ) {

			// possibly change background of types filter
			if (ProductSerpActivity.typesSelected.get(childPosition))
		    	ivRadioIcon.setBackground(radioOn);
	    	else
	    		ivRadioIcon.setBackground(radioOff);
        }

        if (groupPosition == 3 ) {

			// possibly change background of radius filter
			Dlog.d("radius childKey,prevRadius", childKey +", " + ProductSerpActivity.radius);

			// Compared case-insensitively with the stripped key, so the stored radius must use the
			// same form, e.g. "25miles". A null radius matches no row.
			boolean match = false;
			if(ProductSerpActivity.radius != null)
				match = ProductSerpActivity.radius.equalsIgnoreCase(childKey);

	    	if (match){

				Dlog.d("Raidus Match Found", "TRUE");

				ivRadioIcon.setBackground(radioOn);

				// save for reuse
				ProductSearchTabbed.radiusChildView = convertView;
	    	}else{

				Dlog.d("Raidus Match Found", "FALSE");

				ivRadioIcon.setBackground(radioOff);
	    	}
        }

        text.setText(childDisplayName);
    	// The tag key is the resource id plus the group and child positions.
    	text.setTag(R.id.ps_filter_sort_filter_child_name_key + groupPosition + childPosition, childKey);

    	// mutate the icon drawable
    	ivRadioIcon.getDrawable().mutate();

        return convertView;
    }

    /**
	 * Gets the children count
     *
     * @param groupPosition the group position
	 * @return int the children count
	 */
    @Override
    public int getChildrenCount(int groupPosition) {
		return(filterOptionsMap.get(filterHeaderList.get(groupPosition)).size());
    }
 
    /**
	 * Gets the group
     *
     * @param groupPosition the group position
     * @return String at group position
	 */
    @Override
	public String getGroup(int groupPosition) {
		return this.filterHeaderList.get(groupPosition);
    }
 
    /**
	 * Gets the group count.
	 *
	 * @return int the group count
	 */
    @Override
    public int getGroupCount() {
		return filterHeaderList.size();
    }
 
    /**
	 * Gets the group id.
	 *
	 * @param groupPosition the group position
	 * @return the group id
	 */
    @Override
	public long getGroupId(int groupPosition) {
        return groupPosition;
    }
 
    /**
	 * This returns the group view in this case Category/Seller/Type/Radius
	 *
	 * @param groupPosition the group position
	 * @param isExpanded Whether the group is expanded or collapsed
	 * @param convertView the convert view to reuse
	 * @param parent the parent that this view will eventually be attached to
	 * @return View the correct view in LayoutInflater
	 */
    @Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
            ViewGroup parent) {

		String headerTitle = getGroup(groupPosition);

        if (convertView == null) {

            LayoutInflater infalInflater = (LayoutInflater) mContext
            		.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            // Inflated without a parent, so the root element's layout_ attributes are not applied.
            convertView = infalInflater.inflate(R.layout.ps_filter_sort_filter_expandable_parent, null);
        }
 
        TextView lblListHeader = (TextView) convertView
              .findViewById(R.id.ps_filter_sort_filter_expandable_parent_title);

		convertView.setTag(headerTitle);
		lblListHeader.setTypeface(null, Typeface.BOLD);
        lblListHeader.setText(headerTitle);
        
        return convertView;
    }
 
    /**
	 * Has stable ids.
	 *
	 * @return true, if successful
	 */
    @Override
	public boolean hasStableIds() {
        return false;
    }
   
    /**
	 * Dictates if child is selectable.
	 *
	 * @param groupPosition the group position
	 * @param childPosition the child position
	 * @return true, if child is selectable
	 */
    @Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

}
