package com.zalrera.yp.ui.adapters;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalrera.wny.R;
import com.zalrera.yp.model.listModel.ProductSearchGridItem;

import java.util.ArrayList;

/**
 * The grid shows the caller's list by reference. gridItems must be non-null, since getCount does
 * not guard it.
 */
public class ProductSearchGridAdapter extends BaseAdapter
{
    // Debug flags
    public static final String  CLASS_NAME           = ProductSearchGridAdapter.class.getName();
    public static final boolean DEBUG_THIS           = false;
    public static final boolean DEBUG_METHOD_CALLS   = false;

    private final Context                  mContext;
    private final ArrayList<ProductSearchGridItem> mGridItems;

    public ProductSearchGridAdapter(Context context, ArrayList<ProductSearchGridItem> gridItems)
    {
        super();
        this.mContext = context;
        this.mGridItems = gridItems;
    }

    // get the size of object list; used to get the number of grid items
    @Override
    public int getCount()
    {
        return mGridItems.size();
    }

    // get an item in the list to do work with
    @Override
    public ProductSearchGridItem getItem(int position)
    {
        // An out-of-range position throws IndexOutOfBoundsException.
        return mGridItems.get(position);
    }

    // the position doubles as the item id
    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {

        // store a reference to the grid view, if one already exists (for performance improvements)
        View v = convertView;

        // check to see if we were passed a view to use or not
        if (v == null)
        {
            v = LayoutInflater.from(mContext).inflate(R.layout.ps_grid_view_item, parent, false);
        }

        // get the grid view item for this position
        ProductSearchGridItem gridItem = getItem(position);

        // check if the item for the current position is null or not
        if (gridItem != null)
        {

            Drawable gridViewImage = gridItem.getImage();
            String gridViewTitle = gridItem.getTitle();

            // check to see if the view is null or not
            if (v != null)
            {

                // retrieve the image from the card so that we can assign it an image
                ImageView gridPhotoIV = (ImageView) v.findViewById(R.id.ps_grid_photo);
                TextView  gridTitleTV = (TextView) v.findViewById(R.id.ps_grid_title);

                gridPhotoIV.invalidate();
                gridPhotoIV.setImageDrawable(gridViewImage);
                gridTitleTV.setText(gridViewTitle);
                // This overwrites the layout's own id with the position, so the id matches the
                // last position bound to this view.
                v.setId(position);

            }
        }
        return v;
    }
}
