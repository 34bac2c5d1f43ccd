package com.zalrera.yp.ui.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalrera.wny.R;
import com.zalrera.yp.model.listModel.ProductSearchListItem;
import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;

import java.util.ArrayList;

import utilities.log.Dlog;

/**
 * Feeds a horizontal RecyclerView of product search results. An item is shown only if it has a
 * product image URL, a name and a seller logo URL. Any other item is left out when the list is
 * given or items are added, so binding never changes the list.
 */
public class ProductSearchHorizontalAdapter extends RecyclerView.Adapter<ProductSearchHorizontalAdapter.ProductSearchViewHolder>
{

	private Context mContext;
	private static final int COUNT = 100;
	private ArrayList<ProductSearchListItem> list = new ArrayList<ProductSearchListItem>();


	public static final String WEB_PATH = "WEB_PATH";
	public static final String WEB_IMPRESSION = "WEB_IMPRESSION";


	/**
	 * Passed to Dlog.d as its enable flag. The message strings are still built on every call.
	 */
	public static final boolean DEBUG_THIS = false;
	public static final boolean DEBUG_METHOD_CALLS = false;
	public static final String CLASS_NAME =
			ProductSearchHorizontalAdapter.class.getName();


	  public ProductSearchHorizontalAdapter(Context context, ArrayList<ProductSearchListItem> list )
	  {
		  this.mContext=context;
		  // The caller's list is kept by reference, not copied. addItems and the removal of items
		  // that can't be shown change that same list.
		  this.list = list;
		  for (int i = list.size() - 1; i >= 0; i--)
		  {
			  if (!isShown(list.get(i)))
			  {
				  list.remove(i);
			  }
		  }
		  
		  
	  }
	
	@Override
	public ProductSearchViewHolder onCreateViewHolder(ViewGroup viewGroup, int arg1)
	{
		View itemView = LayoutInflater.
				from(viewGroup.getContext()).
				inflate(R.layout.ps_horizontal_list_item, viewGroup, false);

		return new ProductSearchViewHolder(itemView);
	}

	@Override
	public void onBindViewHolder(ProductSearchViewHolder psvh, int position)
	{
		ProductSearchListItem psItem = null;
		String productImageUrl;
		String productName;
		String productSellerName;
		String productPrice;
		String sellerImageUrl;
		psItem = list.get(position);
		Dlog.d(CLASS_NAME
				+ ".onBindViewHolder()", "ITEM: "
				+ psItem.getProductName(), DEBUG_METHOD_CALLS);
		productName = psItem.getProductName();
		productSellerName = psItem.getSellerDispName();
		productPrice = psItem.getProductPrice();
		productImageUrl = psItem.getProductImageURL();
		sellerImageUrl = psItem.getSellerLogoURL();
		
		//Only show the item if it has a product image, a name and a seller logo
		if
		(
			!TextUtils.isEmpty(productImageUrl)
			&&
			!TextUtils.isEmpty(productName)
			&&
			!TextUtils.isEmpty(sellerImageUrl)
		)
		{
			// Bind the current item to the views
			psvh.tvProductName.setText(psItem.getProductName());
			psvh.tvProductPrice.setText(productPrice);
			psvh.tvProductSellerName.setText(productSellerName);
			// Clearing both images first means a recycled holder shows blank images, not the
			// previous item's pictures, while the new URLs load.
			psvh.ivSellerLogo.setImageDrawable(null);
			psvh.ivSellerLogo.invalidate();
			psvh.ivProductPhoto.setImageDrawable(null);
			psvh.ivProductPhoto.invalidate();
			UrlImageViewHelper.setUrlDrawable(psvh.ivSellerLogo, psItem.getSellerLogoURL());
			UrlImageViewHelper
					.setUrlDrawable(psvh.ivProductPhoto, psItem.getProductImageURL());
			
		}

		
	}

	/**
	 * An item is shown only if it has a product image, a name and a seller logo.
	 */
	private static boolean isShown(ProductSearchListItem psItem)
	{
		return !TextUtils.isEmpty(psItem.getProductImageURL())
				&& !TextUtils.isEmpty(psItem.getProductName())
				&& !TextUtils.isEmpty(psItem.getSellerLogoURL());
	}

	@Override
	public int getItemCount()
	{
		return list.size();
	}
	
	  /**
	   * addItems sends no change notification, so call this after adding items or the RecyclerView
	   * keeps its old count.
	   */
	  public void notifyDataChanged()
	  {
		  this.notifyDataSetChanged();
	  }
	  

	public static class ProductSearchViewHolder extends RecyclerView.ViewHolder
	{
		protected TextView tvProductName;
		protected TextView tvProductSellerName;
		protected TextView tvProductPrice;
		protected ImageView ivProductPhoto;
		protected ImageView ivSellerLogoBorders;
		protected ImageView ivSellerLogo;

		public ProductSearchViewHolder(View v)
		{
			super(v);
			tvProductName = (TextView) v.findViewById(R.id.ps_listing_name);
			tvProductSellerName = (TextView) v.findViewById(R.id.ps_listing_seller_name);
			tvProductPrice = (TextView) v.findViewById(R.id.ps_listing_price);
			ivProductPhoto = (ImageView) v.findViewById(R.id.ps_listing_photo);
			ivSellerLogoBorders = (ImageView) v.findViewById(R.id.ps_seller_logo_corners);
			ivSellerLogo = (ImageView) v.findViewById(R.id.ps_seller_logo);
		}
	}

	/**
	 * Appends the items that can be shown to the end of the list without notifying. A null addList
	 * throws in the log line, because toString() runs even when logging is off.
	 */
	public void addItems(ArrayList<ProductSearchListItem> addList)
	{
		Dlog.d(CLASS_NAME+".addItems()", "LIST: "+addList.toString(), DEBUG_METHOD_CALLS);
		for (ProductSearchListItem psItem : addList)
		{
			if (isShown(psItem))
			{
				list.add(psItem);
			}
		}
	}

}
