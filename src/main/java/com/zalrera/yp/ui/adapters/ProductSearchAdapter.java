/*
 * Shows product search results as list rows. For each position, getView reads the name, seller,
 * price, distance, logo URL, image URL and JSON product info from a ProductSearchListItem, loads
 * the images through UrlImageViewHelper, and tags the row with the product info. The constructor
 * keeps a copy of the starting list, and restoreAllCards swaps that copy back in as the shown
 * list.
 */
package com.zalrera.yp.ui.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalrera.wny.R;
import com.zalrera.yp.model.listModel.ProductSearchListItem;
import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import utilities.UIUtils;

public class ProductSearchAdapter extends BaseAdapter
{
    public static final  String           WEB_IMPRESSION  = "WEB_IMPRESSION";
    public static final  String           WEB_PATH        = "WEB_PATH";
    public static final  String           USE_CURRENT_LOCATION = "Use Current Location";

    /**
     * This is the caller's own list, not a copy, so the caller's edits show up on the next redraw.
     */
    private List<ProductSearchListItem> objects;
    private final ArrayList<ProductSearchListItem> objectsBackup;
    private Context mCtx;

    /**
     * Constructor - Initialize the adapter with the product search results.
     *
     * @param objects Listings to show
     */
    public ProductSearchAdapter(Context context, List<ProductSearchListItem> objects)
    {

        // A null context leaves mCtx unset. getView uses mCtx for inflation.
        if (context != null)
        {
            mCtx = context;
        }


        // Set the search listings and keep a reference for restoreAllCards()
        this.objects = objects;
        // This is a copy of the caller's list, so later changes to objects leave it alone.
        objectsBackup = new ArrayList<ProductSearchListItem>(objects);
    }

    @Override
    public int getCount()
    {
        // Returns 0 if the list is unavailable
        int count = 0;
        try
        {
            // Any exception, such as a null list, is swallowed and the count stays 0.
            count = objects.size();
        }
        catch (Exception ex)
        {

        }
        return count;
    }

    @Override
    public Object getItem(int position)
    {
        // not needed
        return null;
    }

    @Override
    public long getItemId(int position)
    {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        View v = convertView;

        if (v == null)
        {
            // A view is inflated only when there is none to recycle.
            v = LayoutInflater.from(mCtx).inflate(R.layout.ps_list_item, parent, false);
        }

        // ***********************************************************************************
        // PULL VALUES FROM OBJECTS LIST MAP
        // ***********************************************************************************
        String productName 	 = objects.get(position).getProductName();
        String sellerName 	 = objects.get(position).getSellerDispName();
        String productPrice	 = objects.get(position).getProductPrice();
        String distance      = objects.get(position).getProductDistance();
        String sellerLogoURL = objects.get(position).getSellerLogoURL();
        String productURL    = objects.get(position).getProductImageURL();
        JSONObject productInfo = objects.get(position).getProductInfo();

        // ***********************************************************************************
        // FIND VIEW ITEMS FROM XML
        // ***********************************************************************************
        TextView prodNameTV = (TextView) v.findViewById(R.id.ps_listing_name);
        TextView prodSellerTV = (TextView) v.findViewById(R.id.ps_listing_seller);
        TextView prodLocationTV = (TextView) v.findViewById(R.id.ps_listing_store);
        TextView prodPriceTV = (TextView) v.findViewById(R.id.ps_listing_price);
        TextView distanceTV = (TextView) v.findViewById(R.id.ps_listing_distance);
        ImageView prodImageIV = (ImageView) v.findViewById(R.id.ps_listing_photo);
        ImageView logoImageCornersIV = (ImageView) v.findViewById(R.id.ps_seller_logo_corners);
        ImageView logoImageIV = (ImageView) v.findViewById(R.id.ps_seller_logo);

        // ***********************************************************************************
        // DISPLAY SELLER LOGO
        // ***********************************************************************************

        if (sellerLogoURL != null && !"null".equals(sellerLogoURL) && !TextUtils.isEmpty(sellerLogoURL))
        {
            UrlImageViewHelper.setUrlDrawable(logoImageIV, sellerLogoURL);
            logoImageIV.setVisibility(View.VISIBLE);
            logoImageIV.invalidate();
            logoImageCornersIV.setVisibility(View.VISIBLE);
        }
        else
        {
            logoImageIV.setVisibility(View.GONE);
            logoImageCornersIV.setVisibility(View.GONE);
        }

        // *********************************************************************************** 
        // LOAD PRODUCT IMAGE
        // ***********************************************************************************

        if (productURL != null && !"null".equals(productURL) && !TextUtils.isEmpty(productURL))
        {
            // 3600000ms -> 60 minutes
            int cacheDuration = 1000 * 60 * 60;
           	UrlImageViewHelper.setUrlDrawable(prodImageIV, productURL, null, cacheDuration);
		}
        else
        {
            // Called with a null URL when there is no product image. The image view is made
            // visible in both cases.
            UrlImageViewHelper.setUrlDrawable(prodImageIV, null);
        }
        prodImageIV.setVisibility(View.VISIBLE);
        prodImageIV.invalidate();



        // A null price or the literal text "null" shows "No Price", while an empty price clears
        // the text. For example, "" gives blank, "null" gives "No Price", and "$9.99" is shown as
        // is.
        if (productPrice != null && !productPrice.equals("null"))
        {
            if (!TextUtils.isEmpty(productPrice) && productPrice.length() >= 1)
            {
                prodPriceTV.setText(productPrice);
            }
            else
            {
                prodPriceTV.setText(null);
            }
            
        }
        else
        {
            prodPriceTV.setText("No Price");
        }

        prodNameTV.setText(productName);
        prodSellerTV.setText(sellerName);
        // The store field is always cleared, including on recycled rows.
        prodLocationTV.setText(null);

        // Distance formatting is left to UIUtils.
        UIUtils.setUpDistanceText(distanceTV, distance);

        // ***********************************************************************************
        // NOTIFY ADAPTER OF DATA SET CHANGE - TELL ANYTHING ATTACHED TO THE ADAPTER TO REFRESH
        // ***********************************************************************************
        notifyDataSetChanged();

        // The tag holds the item's JSON product info and replaces any tag a recycled view had.
        v.setTag(productInfo);

        return v;
    }

    public void restoreAllCards()
    {
        // The backup is cloned rather than assigned, so changes to the restored list leave the
        // backup intact for later restores. After this, the adapter no longer reads the caller's
        // list.
        objects = (ArrayList<ProductSearchListItem>) objectsBackup.clone();
        notifyDataSetChanged();
    }
}
