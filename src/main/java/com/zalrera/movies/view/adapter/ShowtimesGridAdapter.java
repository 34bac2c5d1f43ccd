/*
 * Grid adapter that shows one TextView per MovieShowtime, with the time reformatted to 12 or 24
 * hours and colored by whether it can still be booked. Each view's tag holds a ShowtimesUrlItem
 * carrying the showtime's ticket URL. The tag is refreshed on every bind, so recycled views carry
 * the right link. isOldShowTime and formatShowTime are static and read an "HH:mm" time string. The
 * list can be swapped through setShowtimes.
 */
package com.zalrera.movies.view.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalrera.wny.R;
import com.zalrera.movies.modelcore.MovieShowtime;
import com.zalrera.movies.modelcore.listModel.ShowtimesUrlItem;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import utilities.PrefsManager;

public class ShowtimesGridAdapter extends BaseAdapter
{
    /**
     * Key of the app's own 24-hour preference, read through PrefsManager when fromShowtimes is
     * true.
     */
    public static final String PREFERENCE_HOUR_TIME = "preference24hour";
    private static final int SHOWTIMES_HOUR = 0;
    private static final int SHOWTIMES_MINUTE = 1;

    private List<MovieShowtime> mShowtimes;
    private Context mCtx;
    private boolean isCustomLocation;
    private float mScale;
    private boolean disableShowtimeUrls;
    /**
     * Only an offset of 0 lets isOldShowTime compare times against the clock; any other value
     * treats every time as not past.
     */
    private int mOffset;
    private boolean fromShowtimes;

    public ShowtimesGridAdapter(Context ctx, List<MovieShowtime> showtimes, int offset, boolean isCustomLocation, boolean disbleShowtimeUrls, boolean fromShowtimes)
    {
        super();
        mCtx = ctx;
        mShowtimes = showtimes;
        mScale = mCtx.getResources().getDisplayMetrics().density;

        mOffset = offset;
        this.isCustomLocation = isCustomLocation;
        this.disableShowtimeUrls = disbleShowtimeUrls;
        this.fromShowtimes = fromShowtimes;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        TextView tv;
        ShowtimesUrlItem item;
        MovieShowtime showtime = (MovieShowtime) getItem(position);

        if (convertView == null)  // if it's not recycled, initialize some attributes
        {
            tv = new TextView(mCtx, null, 0, R.style.RobotoTextView);
            item = new ShowtimesUrlItem();
            tv.setTextSize(13);
        }
        else
        {
            tv = (TextView) convertView;
            // A recycled view must be a TextView made by this adapter, whose tag already holds a
            // ShowtimesUrlItem.
            item = (ShowtimesUrlItem) tv.getTag();
        }

        item.setUrl(showtime.getTicketUrl());
        tv.setTag(item);

        int color = Color.BLACK;

        String time = showtime.getTime();
        boolean isOldTime = isOldShowTime(time, mOffset);
        tv.setText(formatShowTime(time, mCtx, fromShowtimes));

        // Blue when a ticket URL exists, the time is not past and URLs are enabled. Gray when a
        // URL exists, the time is past and the location is not custom. Black otherwise, including
        // every time without a URL.
        if (!TextUtils.isEmpty(showtime.getTicketUrl()) && !isOldTime && !disableShowtimeUrls)
        {
            color = Color.BLUE;
        }
        else if (!TextUtils.isEmpty(showtime.getTicketUrl()) && isOldTime && !isCustomLocation)
        {
            color = Color.GRAY;
        }

        tv.setTextColor(color);

        return tv;
    }

    private static boolean isOldShowTime(String time, int offset)
    {
        // Stays false when offset is not 0, or when the hour or minute is not numeric, since that
        // exception is caught and ignored.
        boolean ret = false;

        if (offset == 0)
        {
            try
            {
                String[] strings = time.split(":");
                Calendar now = Calendar.getInstance();
                int showtimeHour = Integer.parseInt(strings[SHOWTIMES_HOUR]);
                int showtimeMin = Integer.parseInt(strings[SHOWTIMES_MINUTE]);
                // Starts from the current date and time, so only the hour and minute change.
                // "19:30" becomes today at 19:30 with the current seconds kept, and it counts as
                // past once now is later.
                Calendar showtimeCal = Calendar.getInstance();
                showtimeCal.set(Calendar.HOUR_OF_DAY, showtimeHour);
                showtimeCal.set(Calendar.MINUTE, showtimeMin);
                ret = now.after(showtimeCal);
            }
            catch (NumberFormatException ignored)
            {
            }
        }

        return ret;
    }

    public static String formatShowTime(String time, Context context, boolean fromShowtimes)
    {
        DateFormat sdfOriginal = new SimpleDateFormat("HH:mm");

        Date date = null;
        try
        {
            date = sdfOriginal.parse(time);
        }
        catch (ParseException e)
        {
            // An unparsable time falls back to the current moment, so the cell shows the time now
            // instead of failing.
            date = new Date();
        }

        String formatStr = "hh:mm";

        boolean shouldUserSettings24hr = android.text.format.DateFormat.is24HourFormat(context);
        boolean user24Hr = PrefsManager.readPreferences(context, PREFERENCE_HOUR_TIME, false);

        boolean use24Time = shouldUserSettings24hr;
        // From the showtimes screen the app preference decides; everywhere else the system
        // 12/24-hour setting does.
        if (fromShowtimes)
        {
            use24Time = user24Hr;
        }

        if (use24Time)
        {
            formatStr = "HH:mm";
        }

        SimpleDateFormat sdf = new SimpleDateFormat(formatStr);

        String newTime = sdf.format(date);
        // Strips one leading zero. In 12-hour form "19:05" formats to "07:05" and shows "7:05"; in
        // 24-hour form "09:30" shows "9:30". The 12-hour form carries no AM/PM marker.
        if (newTime.charAt(0) == '0')
        {
            newTime = newTime.substring(1);
        }

        return newTime;
    }

    @Override
    public int getCount()
    {
        return mShowtimes == null ? 0 : mShowtimes.size();
    }

    @Override
    public Object getItem(int position)
    {
        return mShowtimes.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        // Every item reports id 0.
        return 0;
    }

    public List<MovieShowtime> getShowtimes()
    {
        return mShowtimes;
    }

    public void setShowtimes(List<MovieShowtime> mShowtimes)
    {
        this.mShowtimes = mShowtimes;
    }
}
