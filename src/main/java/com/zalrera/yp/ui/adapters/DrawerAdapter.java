package com.zalrera.yp.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalrera.wny.R;
import com.zalrera.yp.model.listModel.DrawerListItem;

import java.util.List;

/**
 * Shows one navigation drawer entry per row, its icon beside its label. Each row is tagged with
 * its DrawerListItem, which the drawer's click listener reads.
 */
public class DrawerAdapter extends ArrayAdapter<DrawerListItem>
{
	private final int mResource;

	/**
	 * The resource must be a layout holding the ImageView drawer_item_icon and the TextView
	 * drawer_item_text.
	 */
	public DrawerAdapter(Context context, int resource, List<DrawerListItem> objects)
	{
		super(context, resource, objects);
		mResource = resource;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		View view = convertView;
		if (view == null) {
			view = LayoutInflater.from(getContext()).inflate(mResource, parent, false);
		}
		DrawerListItem item = getItem(position);
		((ImageView) view.findViewById(R.id.drawer_item_icon)).setImageResource(item.getRes());
		((TextView) view.findViewById(R.id.drawer_item_text)).setText(item.getStr());
		view.setTag(item);
		return view;
	}
}
