/*
 * Builds ProductSearchSearchTerm suggestion lists, flagging history entries true and resource
 * entries false. getDirectoryList returns history alone.
 */
package com.zalrera.yp.utils;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.zalrera.wny.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Mirrors ListHelper but builds ProductSearchSearchTerm. History is read through
 * com.zalrera.movies.history.HistoryUtils, not through the HistoryUtils in this package.
 */
class ProductListHelper {

   /**
    * Private, so history reaches callers only through getDirectoryList. Entries keep the order
    * that getProductHistory returns.
    */
   private static List<ProductSearchSearchTerm> getHistoryList(Context pContext, String pType) {
      List<ProductSearchSearchTerm> myList = new ArrayList<ProductSearchSearchTerm>();
      for (String string : com.zalrera.movies.history.HistoryUtils.getProductHistory(pContext, pType)) {
         myList.add(new ProductSearchSearchTerm(string, true));
      }
      return myList;
   }

   /**
    * Appends each item to the adapter in list order.
    */
   public static void addListToAdapter(ArrayAdapter<ProductSearchSearchTerm> pAdapter, List<ProductSearchSearchTerm> pList) {
      for (int i = 0; i < pList.size(); i++){
         pAdapter.add(pList.get(i));
      }
   }

   /**
    * Picks the business type-ahead array when pIsBusiness is true, otherwise the location array.
    */
   public static List<ProductSearchSearchTerm> getHiddenList(Context pContext, boolean pIsBusiness) {
      int list_id = R.array.location_search_type_ahead_list;
      if (pIsBusiness) {
         list_id = R.array.business_search_type_ahead_list;
      }

      List<ProductSearchSearchTerm> myList = new ArrayList<ProductSearchSearchTerm>();
      String[] myStringList = pContext.getResources().getStringArray(list_id);

      for(String string : myStringList){
         myList.add(new ProductSearchSearchTerm(string, false));
      }

      return myList;
   }

   /**
    * Builds from the categories resource, but getDirectoryList here does not include it.
    */
   public static List<ProductSearchSearchTerm> getCategories(Context pContext) {
      List<ProductSearchSearchTerm> myList = new ArrayList<ProductSearchSearchTerm>();
      String[] myStringList = pContext.getResources().getStringArray(R.array.categories_array);

      for(String string : myStringList){
         myList.add(new ProductSearchSearchTerm(string, false));
      }

      return myList;
   }

   public static List<ProductSearchSearchTerm> getDirectoryList(Context pContext, String pType) {
      // Unlike ListHelper, categories are not appended; the result holds only the history list.
      List<ProductSearchSearchTerm> myList = new ArrayList<ProductSearchSearchTerm>();
      myList.addAll(getHistoryList(pContext, pType));
      return myList;
   }
}
