/*
 * Holds one movie review as five string fields filled through setters; it is Serializable so it
 * travels inside its Movie's review list.
 */
package com.zalrera.movies.modelcore;

import java.io.Serializable;

public class MovieReview implements Serializable {

	private String id;
	private String author;
	private String date;
	private String description;
	private String source;

	public void setId(String id) {
		this.id = id;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setSource(String source) {
		this.source = source;
	}

}
