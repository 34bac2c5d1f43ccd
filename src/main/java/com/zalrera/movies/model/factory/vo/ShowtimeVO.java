/*
 * A theatre's list of showings for one movie, starting as an empty list.
 */
package com.zalrera.movies.model.factory.vo;

import java.util.ArrayList;

public class ShowtimeVO {

	public String theatreId;
	public ArrayList<MovieShowTimeVO> showTimes;
	
	
	public ShowtimeVO() {
		
		this.showTimes = new ArrayList<MovieShowTimeVO>();
		
	}
	
}
