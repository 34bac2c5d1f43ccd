/*
 * Builds the team screen as a list. onCreateView inflates a layout holding a heading and a list,
 * and bindView caches the heading and strips the list's padding. setupView then styles the heading
 * and fills the list with fixed name and role entries through SpecialityListItemAdapter. bindView
 * must run first, since setupView writes to tvType.
 */
package com.zalrera.yp.ui.ourteam;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalrera.wny.R;
import com.zalrera.yp.model.listModel.SpecialityListItem;
import com.zalrera.yp.ui.adapters.SpecialityListItemAdapter;
import com.zalrera.yp.utils.YPUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class OurTeamFragment extends ListFragment 
{
	private TextView tvType;
	
	@Override
	public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState ) 
	{
		final View view = inflater.inflate(R.layout.view_single_topic_list, container, false);
		bindView(view);
		setupView(view);
		return view;
	}
	
	void bindView( View view )
	{ 
		tvType = (TextView) view.findViewById( R.id.single_topic_text );
		
		YPUtils.removePadding( view.findViewById( android.R.id.list ) );
	}
	
	void setupView( View view )
	{
		// With an app name of "Directory", the heading reads "Android Directory Team" and is shown
		// as "ANDROID DIRECTORY TEAM" after upper-casing.
		String topLine = "Android "  + getString(R.string.directory_app_name) + " Team";
		
		tvType.setText( topLine.toUpperCase(Locale.getDefault()) );
		
		// A null typeface with BOLD keeps the default font family in its bold style.
		tvType.setTypeface(null, Typeface.BOLD );
		tvType.setTextColor( getResources().getColor( R.color.tab_color ) );
		
		setUpList();
	}
	
	
	private void setUpList() {
		// The entries are hard-coded, and their order is the display order. Each passes a name and
		// a role, with the other four constructor arguments null.
		List<SpecialityListItem> items = new ArrayList<SpecialityListItem>();
		items.add( new SpecialityListItem("Taylor Brook", "Android Developer", null, null, null, null ) );
		items.add( new SpecialityListItem("Jamie Holt", "Back End Developer", null, null, null, null ) );
		items.add( new SpecialityListItem("Riley Stone", "Designer", null, null, null, null ) );
		items.add( new SpecialityListItem("Morgan Vale", "QA Specialist", null, null, null, null ) );
		items.add( new SpecialityListItem("Casey Holt", "Product Manager & QA Specialist", null, null, null, null ) );
		
		setListAdapter( new SpecialityListItemAdapter( getActivity(), R.layout.list_main_checkbox, items ) );
	}
	
}
