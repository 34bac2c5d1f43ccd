package com.zalrera.yp.ui.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.List;

/**
 * Shows one plain text row per string. Each row is tagged with its own text, so a click listener
 * can tell the rows apart by tag.
 */
public class BlandListAdapter extends ArrayAdapter<String>
{
	/**
	 * The resource must be a layout whose root is a TextView.
	 */
	public BlandListAdapter(Context context, int resource, List<String> objects)
	{
		super(context, resource, objects);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		View view = super.getView(position, convertView, parent);
		view.setTag(getItem(position));
		return view;
	}
}
