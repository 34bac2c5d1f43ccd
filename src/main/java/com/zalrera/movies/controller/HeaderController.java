/*
 * Drives a date header that lets the user step from today up to six days ahead and reports each
 * step to an OnHeaderListener. dateCursor counts days from today. The previous and next buttons
 * call decreaseDate and increaseDate, which keep the cursor within 0..6 and rebuild currentDate as
 * today plus the cursor. When a listener is set, they also notify it and retitle the header. The
 * info and location buttons are hidden but still wired to forward their view ids to the listener.
 */
package com.zalrera.movies.controller;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalrera.movies.interfaces.OnHeaderListener;
import com.zalrera.movies.utils.UIUtils;
import com.zalrera.wny.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class HeaderController {
	
	public static final String TAG = HeaderController.class.getName();

	private LinearLayout layoutHeader;
	private OnHeaderListener listener;
	
	private Button buttonPrevDate;
	private Button buttonNextDate;
	/**
	 * Days ahead of today, kept between 0 and 6; a value of 0 makes the title read Today.
	 */
	private int dateCursor;
	private Date currentDate;
	
	public HeaderController(LinearLayout theLayoutHeader) {
		layoutHeader = theLayoutHeader;
		initHeader();
	}
	
	private void initHeader() {
		dateCursor = 0;
		
		//----------------------------------------------------------------------------------------------------------------------------------------------
		// hide the info and location buttons
		//----------------------------------------------------------------------------------------------------------------------------------------------
		
		layoutHeader.findViewById(R.id.button_info).setVisibility(View.GONE);		
		layoutHeader.findViewById(R.id.button_location).setVisibility(View.GONE);
		
		// These handlers stay attached even though the buttons start hidden, so they fire only if
		// the buttons are made visible again.
		UIUtils.setActionToView(layoutHeader.findViewById(R.id.button_info), new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(listener != null) {
					listener.onInfoButtonClicked(v.getId());
				}
			}
		});
		
		UIUtils.setActionToView(layoutHeader.findViewById(R.id.button_location), new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(listener != null) {
					listener.onLocationButtonClicked(v.getId());
				}
			}
		});
		
		buttonPrevDate = (Button) layoutHeader.findViewById(R.id.button_prev_date);
		buttonNextDate = (Button) layoutHeader.findViewById(R.id.button_next_date);

		UIUtils.setActionToView(buttonPrevDate, new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				decreaseDate();
			}
		});
		
		UIUtils.setActionToView(buttonNextDate, new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				increaseDate();
			}
		});
	}
	
	private void increaseDate() {
		dateCursor++;
		// Example: at 6, a press makes the cursor 7, which is set back to 6 with no callback; at
		// 2, a press makes it 3 and reports today plus 3 days.
		if(dateCursor > 6) {	// at most 6 days ahead
			dateCursor = 6;
		} else {
			Calendar cal = Calendar.getInstance();
			cal.add(Calendar.DATE, dateCursor);
			currentDate = cal.getTime();
			// The title is updated only inside this check, so with no listener set the cursor
			// moves but the header text stays the same.
			if(listener != null) {
				SimpleDateFormat formatter = new SimpleDateFormat("dd MMM yyyy");
				listener.onDateChanged(formatter.format(currentDate), dateCursor);
				setDate(formatter.format(currentDate));
			}
		}
	}
	
	private void decreaseDate() {
		dateCursor--;
		// Pressing previous on Today leaves the cursor at 0 and sends no callback.
		if(dateCursor < 0) {
			dateCursor = 0;
		} else {
			Calendar cal = Calendar.getInstance();
			cal.add(Calendar.DATE, dateCursor);
			currentDate = cal.getTime();
			if(listener != null) {
				SimpleDateFormat formatter = new SimpleDateFormat("dd MMM yyyy");
				listener.onDateChanged(formatter.format(currentDate), dateCursor);
				// set the date as header title so user is aware what date show times we're displaying
				setDate(formatter.format(currentDate));
			}
		}
	}
	
	private void setDate(String date) {
		TextView textTitle = (TextView) layoutHeader.findViewById(R.id.text_date);
		if(dateCursor == 0) {
			textTitle.setText("Today");
		} else {
			textTitle.setText(date);
		}
	}
	
	public void setOnHeaderListener(OnHeaderListener listener) {
		this.listener = listener;
	}
	
	// to set the date back to Today rather than keeping the current selected date
	public void resumeDate() {
		// Only the cursor and the title are reset; currentDate keeps its last value and the
		// listener is not told.
		dateCursor = 0;
		((TextView) layoutHeader.findViewById(R.id.text_date)).setText("Today");
	}

}
