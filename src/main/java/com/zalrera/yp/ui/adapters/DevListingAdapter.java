package com.zalrera.yp.ui.adapters;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.List;

/**
 * Lists the query URLs of the developer screen, one plain text row each. The rows are backed by
 * the given list, so add() appends to that same list.
 */
public class DevListingAdapter extends ArrayAdapter<String>
{
	/**
	 * The resource must be a layout whose root is a TextView.
	 */
	public DevListingAdapter(Context context, int resource, List<String> objects)
	{
		super(context, resource, objects);
	}
}
