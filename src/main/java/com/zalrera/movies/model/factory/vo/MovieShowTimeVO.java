/*
 * One showing: its time text and the URL for buying tickets.
 */
package com.zalrera.movies.model.factory.vo;

public class MovieShowTimeVO {
	
	public String time;
	public String ticketUrl;
	
	public MovieShowTimeVO(String _time, String _url) {
		this.time = _time;
		this.ticketUrl = _url;
	}
	

}
