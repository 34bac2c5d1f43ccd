/*
 * Holds a movie's profile links for four review and listing sites, read from one JSON object by
 * getProfileUrls. Each field starts out holding the JSON key it is read under. getProfileUrls then
 * replaces it with the value found under that key, so the getters return key names until it has
 * run.
 */
package com.zalrera.movies.modelcore;

import java.io.Serializable;

import org.json.JSONObject;

import utilities.Utils;

public class MovieProfileUrls implements Serializable {

	private String ROTTEN_TOMATOES = "rotten_tomatoes";
	private String IMDB = "imdb";
	private String FLIXSTER = "flixster";
	private String METACRITIC = "metacritic";
	
	
	/**
	 * Each lookup uses the field's current value as its key, so this only gives the intended
	 * result on a fresh instance; it returns this so it can be chained after the constructor.
	 */
	public MovieProfileUrls getProfileUrls(JSONObject obj){
		setROTTEN_TOMATOES(Utils.optString(obj, ROTTEN_TOMATOES));
		setIMDB(Utils.optString(obj, IMDB));
		setFLIXSTER(Utils.optString(obj, FLIXSTER));
		setMETACRITIC(Utils.optString(obj, METACRITIC));
		return this;
	}
	
	public String getROTTEN_TOMATOES() {
		return ROTTEN_TOMATOES;
	}
	public void setROTTEN_TOMATOES(String rOTTEN_TOMATOES) {
		this.ROTTEN_TOMATOES = rOTTEN_TOMATOES;
	}
	public String getIMDB() {
		return IMDB;
	}
	public void setIMDB(String iMDB) {
		this.IMDB = iMDB;
	}
	public String getFLIXSTER() {
		return FLIXSTER;
	}
	public void setFLIXSTER(String fLIXSTER) {
		this.FLIXSTER = fLIXSTER;
	}
	public String getMETACRITIC() {
		return METACRITIC;
	}
	public void setMETACRITIC(String mETACRITIC) {
		this.METACRITIC = mETACRITIC;
	}
	
	
}
