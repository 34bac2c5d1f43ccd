package com.zalrera.yp.search.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.TextView;

import com.zalrera.movies.modelcore.listModel.SearchListItem;
import com.zalrera.wny.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Type-ahead list of search terms or places. Each row shows the item's text in list_search_text,
 * with the history mark for items that come from the user's history. The filter keeps the items
 * whose text, or one of its words, starts with the typed text; an empty text shows them all.
 */
public class SearchAdapter extends ArrayAdapter<SearchListItem> {

    private final int layoutId;
    /**
     * Every item, whatever the filter shows. add and clear change it together with the shown list.
     */
    private final List<SearchListItem> allItems;
    private Filter filter;

    public SearchAdapter(Context context, int resource, List<SearchListItem> objects) {
        super(context, resource, new ArrayList<SearchListItem>(objects));
        layoutId = resource;
        allItems = new ArrayList<SearchListItem>(objects);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = LayoutInflater.from(getContext()).inflate(layoutId, parent, false);
        }
        SearchListItem item = getItem(position);
        view.setTag(item.getStr());
        TextView tvText = (TextView) view.findViewById(R.id.list_search_text);
        if (item != null && tvText != null) {
            tvText.setText(item.getStr());
            tvText.setCompoundDrawablesWithIntrinsicBounds(
                    Boolean.TRUE.equals(item.getIsHistory()) ? R.drawable.ic_history_indicator : 0, 0, 0, 0);
        }
        return view;
    }

    @Override
    public void add(SearchListItem item) {
        synchronized (allItems) {
            allItems.add(item);
        }
        super.add(item);
    }

    @Override
    public void clear() {
        synchronized (allItems) {
            allItems.clear();
        }
        super.clear();
    }

    @Override
    public Filter getFilter() {
        if (filter == null) {
            filter = new SearchFilter();
        }
        return filter;
    }

    private class SearchFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            List<SearchListItem> items;
            synchronized (allItems) {
                items = new ArrayList<SearchListItem>(allItems);
            }
            FilterResults results = new FilterResults();
            String prefix = constraint == null ? "" : constraint.toString().trim().toLowerCase(Locale.US);
            if (prefix.length() == 0) {
                results.values = items;
                results.count = items.size();
                return results;
            }
            List<SearchListItem> matches = new ArrayList<SearchListItem>();
            for (SearchListItem item : items) {
                String text = item.getStr() == null ? "" : item.getStr().toLowerCase(Locale.US);
                if (text.startsWith(prefix)) {
                    matches.add(item);
                } else {
                    for (String word : text.split(" ")) {
                        if (word.startsWith(prefix)) {
                            matches.add(item);
                            break;
                        }
                    }
                }
            }
            results.values = matches;
            results.count = matches.size();
            return results;
        }

        @Override
        @SuppressWarnings("unchecked")
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Only the shown list changes; allItems keeps every item for the next filter.
            setNotifyOnChange(false);
            SearchAdapter.super.clear();
            if (results.values != null) {
                SearchAdapter.super.addAll((List<SearchListItem>) results.values);
            }
            notifyDataSetChanged();
        }
    }
}
