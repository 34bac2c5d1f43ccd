/*
 * Builds one list row per SpecialityListItem, choosing a two-line layout when the item has sub
 * text and a checkbox layout otherwise. Items that carry a preference name get a checkbox bound to
 * a boolean preference through PrefsManager. Tapping either the row or the box flips that stored
 * boolean, updates the box and shows a toast about miles or kilometers. Items without a preference
 * name have their checkbox hidden and get no click handling.
 */
package com.zalrera.yp.ui.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import com.zalrera.wny.R;
import com.zalrera.yp.model.listModel.SpecialityListItem;

import java.util.List;

import utilities.PrefsManager;
import utilities.log.Dlog;

public class SpecialityListItemAdapter extends ArrayAdapter<SpecialityListItem>
{
	private static final boolean DEBUG_THIS = false;
	private static final boolean DEBUG_METHOD_CALLS = false;
	private static final String CLASS_NAME = "SpListItemAdpt";

	public SpecialityListItemAdapter(Context context, int resource, List<SpecialityListItem> objects)
	{
		super(context, resource, objects);
		
		Dlog.d("SpecialtyListAdapter.getView()", context.getClass().getSimpleName());
		
	}

	class ViewHolder
	{
		TextView main;
		TextView sub;
		CheckBox checkBox;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		Dlog.d("SpecialtyListAdapter.getView()", "Called", false);
		final SpecialityListItem item = getItem(position);
		
		// The layout depends only on whether the item has sub text, so a row with sub text is
		// built from list_main_sub.
		int layout = R.layout.list_main_checkbox;
		if(item.getSub() != null)
		{
			layout = R.layout.list_main_sub;
		}
		
		// convertView is never reused, so every call inflates a new row and attaches new
		// listeners. Inflating with a null parent means the layout params of the XML root are not
		// applied.
		final View view = LayoutInflater.from(getContext()).inflate(layout, null);
		
		final ViewHolder holder = new ViewHolder();
		holder.main = (TextView) view.findViewById(R.id.list_main);
		holder.sub = (TextView) view.findViewById(R.id.list_sub);
		holder.checkBox = (CheckBox) view.findViewById(R.id.list_checkbox);
		
		holder.main.setText(item.getMain());

		// A layout that lacks a list_sub view makes findViewById return null, so the sub text is
		// only touched when the view exists.
		if (holder.sub != null)
		{
			if (item.getSub() != null)
			{
				holder.sub.setText(item.getSub());
				holder.sub.setVisibility(View.VISIBLE);
				// The host is matched by the simple class name of the context as a string, so
				// renaming that activity would stop the padding change.
				if(getContext().getClass().getSimpleName().equals("OurTeamActivity"))
					holder.sub.setPadding(0,0,0,0);
			}
			else
			{
				holder.sub.setVisibility(View.GONE);
			}
		}
		
		if(TextUtils.isEmpty(item.getPreferenceName()))
		{
			Dlog.d(CLASS_NAME + ".getView()", "ITEM: NO PREFERENCE", DEBUG_METHOD_CALLS);
			holder.checkBox.setVisibility(CheckBox.INVISIBLE);
		}
		else
		{
			Dlog.d(CLASS_NAME + ".getView()", "ITEM: PREFERENCE", DEBUG_METHOD_CALLS);
			
			view.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View v)
				{
					Context ctx = holder.checkBox.getContext();

					// The value is read before it is flipped, with false as the default. For
					// example, a stored false picks the kilometers message, checks the box and
					// saves true.
					boolean usingMiles = PrefsManager.readPreferences(ctx, item.getPreferenceName() , false);
					String toastStr;
					if(usingMiles)
					{
						toastStr = "Now using miles.";
					}
					else
					{
						toastStr = "Now using kilometers.";
					}
					holder.checkBox.setChecked(!usingMiles);
					// The key comes from the checkbox tag set further down to the item's
					// preference name, so the read and the write use the same key.
					PrefsManager.savePreferences(ctx, (String) holder.checkBox.getTag(), usingMiles ? false : true);
					Toast.makeText(ctx, toastStr, Toast.LENGTH_SHORT).show();
				}
			});
			// The box handles its own clicks, so it repeats the row's toggle logic to behave the
			// same whichever one is tapped.
			holder.checkBox.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View v)
				{
					Context ctx = holder.checkBox.getContext();

					boolean usingMiles = PrefsManager.readPreferences(ctx, item.getPreferenceName() , false);
					String toastStr;
					if(usingMiles)
					{
						toastStr = "Now using miles.";
					}
					else
					{
						toastStr = "Now using kilometers.";
					}
					holder.checkBox.setChecked(!usingMiles);
					PrefsManager.savePreferences(ctx, (String) holder.checkBox.getTag(), usingMiles ? false : true);
					Toast.makeText(ctx, toastStr, Toast.LENGTH_SHORT).show();
				}
			});
			
			holder.checkBox.setVisibility(CheckBox.VISIBLE);
			holder.checkBox.setTag(item.getPreferenceName());
			// The initial checked state mirrors the stored preference, defaulting to unchecked.
			holder.checkBox.setChecked(PrefsManager.readPreferences(getContext(), item.getPreferenceName(), false));
		}
		
		view.setTag(item);
		return view;
	}
}
