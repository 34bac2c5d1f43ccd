/*
 * Builds SearchListItem lists for search suggestions. Entries from HistoryUtils are flagged true,
 * and entries from string-array resources or a passed array are flagged false. getDirectoryList
 * puts history ahead of categories.
 */
package com.zalrera.yp.utils;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.zalrera.wny.R;
import com.zalrera.yp.model.listModel.SearchListItem;

import java.util.ArrayList;
import java.util.List;

public class ListHelper {
   // Debugging
   public static final boolean DEBUG_THIS = false;
   public static final boolean DEBUG_METHOD_CALLS = false;
   public static final String CLASS_NAME = ListHelper.class.getName();


   /**
    * Keeps the order of HistoryUtils.getHistory, newest first. That call may also rewrite the
    * stored history.
    */
   public static List<SearchListItem> getHistoryList(Context pContext, String pType) {
      List<SearchListItem> myList = new ArrayList<SearchListItem>();
      for (String string : HistoryUtils.getHistory(pContext, pType)) {
         myList.add(new SearchListItem(string, true));
      }
      return myList;
   }

   public static void addListToAdapter(ArrayAdapter<SearchListItem> pAdapter, List<SearchListItem> pList) {
      for (int i = 0; i < pList.size(); i++){
         pAdapter.add(pList.get(i));
      }
   }

   /**
    * Chooses the business type-ahead array when pIsBusiness is true, otherwise the location one.
    */
   public static List<SearchListItem> getHiddenList(Context pContext, boolean pIsBusiness) {
      int list_id = R.array.location_search_type_ahead_list;
      if (pIsBusiness) {
         list_id = R.array.business_search_type_ahead_list;
      }

      List<SearchListItem> myList = new ArrayList<SearchListItem>();
      String[] myStringList = pContext.getResources().getStringArray(list_id);

      for(String string : myStringList){
         myList.add(new SearchListItem(string, false));
      }

      return myList;
   }

   public static List<SearchListItem> getCategories(Context pContext) {
      List<SearchListItem> myList = new ArrayList<SearchListItem>();
      String[] myStringList = pContext.getResources().getStringArray(R.array.categories_array);

      for(String string : myStringList){
         myList.add(new SearchListItem(string, false));
      }

      return myList;
   }

   public static List<SearchListItem> getDirectoryList(Context pContext, String pType) {
      List<SearchListItem> myList = new ArrayList<SearchListItem>();
      // History comes first, then all categories. An entry present in both appears twice.
      myList.addAll(getHistoryList(pContext, pType));
      myList.addAll(getCategories(pContext));
      return myList;
   }

   public static List<SearchListItem> getProductPopularSearchesList(Context pContext, String[] pProductPopularSearches) {
      List<SearchListItem> myList = new ArrayList<SearchListItem>();
      // A null or empty array gives an empty list.
      if (pProductPopularSearches != null && pProductPopularSearches.length > 0) {

         for (String string : pProductPopularSearches) {
            myList.add(new SearchListItem(string, false));
         }
      }

      return myList;
   }


   /**
    * Returns at most pAmount items when pAmount is 1 or more. counter starts at 1 and the loop
    * breaks right after adding the item where counter reaches pAmount, so pAmount 3 gives the
    * first 3. A pAmount of 0 or less still returns the first entry when any history exists. The
    * full history is read, and possibly rewritten, before the cut.
    */
   public static List<SearchListItem> getHistoryList(Context pContext, String pType, int pAmount) {
      List<SearchListItem> myList = new ArrayList<SearchListItem>();
      int counter = 1;
      for (String string : HistoryUtils.getHistory(pContext, pType)) {
         myList.add(new SearchListItem(string, true));
         if (counter >= pAmount) {
            break;
         }
         counter++;
      }
      return myList;
   }
}
