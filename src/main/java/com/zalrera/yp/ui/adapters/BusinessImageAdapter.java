/*
 * Supplies the cells of a business image grid. getView reuses a recycled cell or inflates one,
 * then loads the item's URL into its ImageView. getCount and getItem read the list handed to the
 * constructor.
 */
package com.zalrera.yp.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.zalrera.wny.R;
import com.zalrera.yp.model.BusinessImage;

import java.util.List;

import utilities.UIUtils;

/**
 * Image adapter for building business image grid items
 */
public class BusinessImageAdapter extends BaseAdapter {

    private final Context mCtx;
    private final List<BusinessImage> images;

    public BusinessImageAdapter(Context context, List<BusinessImage> objects) {
        mCtx = context;
        this.images = objects;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView = convertView;

        if (rowView == null) {
            LayoutInflater mInflater = LayoutInflater.from(mCtx);

            rowView = mInflater.inflate(R.layout.grid_item_business_image, parent, false);
        }

        ImageView iv = (ImageView) rowView.findViewById(R.id.list_business_image);

        // The same value is passed below as both width and height.
        int size = mCtx.getResources().getDimensionPixelSize(R.dimen.grid_size);

        BusinessImage img = (BusinessImage) getItem(position);
        
        UIUtils.setImagePCenter(iv, img.getUrl(), size, size);

        return rowView;
    }

    @Override
    public int getCount() {
        int size = 0;
        try {
            // A null list makes size() throw, and the catch leaves the count at 0, so the grid
            // shows no cells.
            size = images.size();
        } catch (Exception e) {
            // ignore. Assume a null new list.
        }
        return size;
    }

    @Override
    public Object getItem(int position) {
        Object obj;
        try {
            obj = images.get(position);
        } catch (Exception e) {
            // When the list is null or the position is out of range, the boxed Integer 0 is
            // returned.
            obj = 0;
        }
        return obj;
    }

    @Override
    public long getItemId(int position) {
        // Every item reports id 0.
        return 0;
    }
}
