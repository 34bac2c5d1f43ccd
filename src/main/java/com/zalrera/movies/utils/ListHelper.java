/*
 * Builds lists of SearchListItem for search suggestion adapters from several sources: saved
 * history from HistoryUtils with the flag true, and string-array resources or a caller's array
 * with the flag false. getDirectoryList joins history and categories into one list, and
 * addListToAdapter copies any such list into an ArrayAdapter in order.
 */
package com.zalrera.movies.utils;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.zalrera.wny.R;
import com.zalrera.movies.history.HistoryUtils;
import com.zalrera.movies.modelcore.listModel.SearchListItem;

import java.util.ArrayList;
import java.util.List;

public class ListHelper
{
    public static List<SearchListItem> getHistoryList(Context ctx, String preferenceName)
    {
        List<SearchListItem> list = new ArrayList<SearchListItem>();

        // Keeps the order that HistoryUtils returns; every history entry is wrapped with the flag
        // set to true.
        for (String aHistory : HistoryUtils.getHistory(ctx, preferenceName))
        {
            list.add(new SearchListItem(aHistory, true));
        }

        return list;
    }

    public static void addListToAdapter(ArrayAdapter<SearchListItem> adapter, List<SearchListItem> list)
    {
        for (int i = 0; i < list.size(); i++)
        {
            adapter.add(list.get(i));
        }
    }

    public static List<SearchListItem> getHiddenList(Context ctx, boolean isProductList)
    {
        List<SearchListItem> hiddenList = new ArrayList<SearchListItem>();

        // Uses the location suggestions by default and switches to the product array only when
        // isProductList is true.
        int name = R.array.location_search_type_ahead_list;
        if (isProductList)
        {
            name = R.array.business_search_type_ahead_list;
        }

        String[] array = ctx.getResources().getStringArray(name);

        for (String anArray : array)
        {
            hiddenList.add(new SearchListItem(anArray, false));
        }

        return hiddenList;
    }

    public static List<SearchListItem> getCategories(Context ctx)
    {
        List<SearchListItem> categoriesList = new ArrayList<SearchListItem>();

        String[] array = ctx.getResources().getStringArray(R.array.categories_array);

        for (String anArray : array)
        {
            categoriesList.add(new SearchListItem(anArray, false));
        }

        return categoriesList;
    }

    public static List<SearchListItem> getDirectoryList(Context ctx, String name)
    {
        List<SearchListItem> directoryList = new ArrayList<SearchListItem>();
        // History is added first and categories second, so history entries lead the combined list.
        directoryList.addAll(getHistoryList(ctx, name));
        directoryList.addAll(getCategories(ctx));
        return directoryList;
    }

    public static List<SearchListItem> getProductPopularSearchesList(Context ctx, String[] array)
    {
        List<SearchListItem> popularSearchesList = new ArrayList<SearchListItem>();

        // A null or empty array yields an empty list rather than an exception.
        if (array != null && array.length > 0)
        {
            for (String anArray : array)
            {
                popularSearchesList.add(new SearchListItem(anArray, false));
            }
        }

        return popularSearchesList;
    }

    public static List<SearchListItem> getHistoryList(Context ctx, String preferenceName, int maxItems)
    {
        List<SearchListItem> list = new ArrayList<SearchListItem>();

        // Counts the items already added. The check runs after each add, so maxItems 3 stops after
        // the third entry. A maxItems of 0 or less still yields one item when the history is not
        // empty.
        int i = 1;

        for (String aHistory : HistoryUtils.getHistory(ctx, preferenceName))
        {
            list.add(new SearchListItem(aHistory, true));

            if (i >= maxItems)
            {
                break;
            }
            i++;
        }

        return list;
    }
}
