/*
 * Supplies a fixed grid of fifteen category tiles. Each position indexes defaultTileNames, the
 * name is looked up in tr to get its drawable, and the name is set as the tile view's tag.
 */
package com.zalrera.yp.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.zalrera.wny.R;

import java.util.HashMap;
import java.util.Map;

public class MosaicAdapter extends BaseAdapter
{
    private static final String RESTAURANTS       = "Restaurants";
    private static final String PIZZA             = "Pizza";
    private static final String FAST_FOOD         = "Fast Food";
    private static final String DENTIST           = "Dentist";
    private static final String TAXI              = "Taxi";
    private static final String HOTEL             = "Hotel";
    private static final String PHARMACY          = "Pharmacy";
    private static final String BANK              = "Bank";
    private static final String POST_OFFICE       = "Post Office";
    private static final String AUTO_MECHANIC     = "Auto Mechanic";
    private static final String SALON             = "Salon";
    private static final String GAS_STATION       = "Gas Station";
    private static final String HARDWARE_STORE    = "Hardware Store";
    private static final String DEPARMENT_STORE   = "Department Store";
    private static final String ELECTRONICS       = "Electronics";

    /**
     * The order of this array sets the grid order. It differs from the order of the constants
     * above, with Department Store in seventh place. Every name here must have an entry in tr.
     */
    private final        String[]                   defaultTileNames =
            { RESTAURANTS, PIZZA, FAST_FOOD, DENTIST, TAXI, HOTEL, DEPARMENT_STORE, PHARMACY, BANK, POST_OFFICE, AUTO_MECHANIC, SALON, GAS_STATION, HARDWARE_STORE, ELECTRONICS };

    private final Context mCtx;
    /**
     * Built once, in the constructor, mapping each tile name to its drawable resource.
     */
    private Map<String, Integer> tr;

    public MosaicAdapter(Context context)
    {
        this.mCtx = context;
        setupTileResources();
    }

    /**
     * Every name in defaultTileNames gets one entry. A missing entry would leave tr.get returning
     * null, and that null could not be unboxed in getView.
     */
    private Map<String, Integer> setupTileResources()
    {
        tr = new HashMap<String, Integer>();
        tr.put(RESTAURANTS, R.drawable.ic_mosaic_restaurant);
        tr.put(PIZZA, R.drawable.ic_mosaic_pizza);
        tr.put(FAST_FOOD, R.drawable.ic_mosaic_fastfood);
        tr.put(DENTIST, R.drawable.ic_mosaic_dentist);
        tr.put(TAXI, R.drawable.ic_mosaic_taxi);
        tr.put(HOTEL, R.drawable.ic_mosaic_hotel);
        tr.put(PHARMACY, R.drawable.ic_mosaic_pharmacy);
        tr.put(BANK, R.drawable.ic_mosaic_bank);
        tr.put(POST_OFFICE, R.drawable.ic_mosaic_postoffice);
        tr.put(AUTO_MECHANIC, R.drawable.ic_mosaic_mechanic);
        tr.put(SALON, R.drawable.ic_mosaic_salon);
        tr.put(GAS_STATION, R.drawable.ic_mosaic_gasstation);
        tr.put(HARDWARE_STORE, R.drawable.ic_mosaic_hardwarestore);
        tr.put(DEPARMENT_STORE, R.drawable.ic_mosaic_departmentstore);
        tr.put(ELECTRONICS, R.drawable.ic_mosaic_electronics);

        return tr;
    }

    @Override
    public int getCount()
    {
        // The count is fixed at the array length, fifteen.
        return defaultTileNames.length;
    }

    @Override
    public Object getItem(int position)
    {
        // Not used; tiles are identified by their view tag
        return null;
    }

    @Override
    public long getItemId(int position)
    {
        // The position doubles as the item id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        View v = convertView;

        if (v == null)
        {
            // Passing parent with false takes the parent's layout params without attaching the
            // view to it.
            v = LayoutInflater.from(mCtx).inflate(R.layout.grid_item_mosaic, parent, false);
        }

        ImageView iv = (ImageView) v.findViewById(R.id.grid_item_mosaic_image);

        // Set the Image Resource
        iv.setImageResource(tr.get(defaultTileNames[position]));

        // Set the text tag to the Serp "Name"
        v.setTag(defaultTileNames[position]);

        return v;
    }
}
