/*
 * Turns JSON from a listings service into value objects: theatres with their placemark and
 * coordinates, and movies with info, URLs, ratings and per-theatre showtimes. Three static maps
 * act as a shared registry: theatres by id, movies by id (normal mode only), and for each theatre
 * id the ids of the movies showing there. createMovie in normal mode with showtimes adds to the
 * theatre-to-movies map without creating it, so createTheatre must run at least once after each
 * clearFactory before such movies are parsed. clearFactory empties and drops all three maps.
 */
package com.zalrera.movies.model.factory;

import com.zalrera.movies.model.factory.vo.GeoPointVO;
import com.zalrera.movies.model.factory.vo.MovieShowTimeVO;
import com.zalrera.movies.model.factory.vo.MovieVO;
import com.zalrera.movies.model.factory.vo.PlacemarkVO;
import com.zalrera.movies.model.factory.vo.ShowtimeVO;
import com.zalrera.movies.model.factory.vo.TheatreVO;
import com.zalrera.movies.model.utils.VOFactoryUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VOFactory {

	/**
	 * The mode decides how the movie id is read and whether the movie is registered in the static
	 * maps.
	 */
	public static final int MODE_NORMAL = 0;
	public static final int MODE_UPCOMING = 1;

	/**
	 * Filled only by createMovie in MODE_NORMAL; stays null until the first such call and again
	 * after clearFactory.
	 */
	private static HashMap<String, MovieVO> mMovies;
	private static HashMap<String, TheatreVO> mTheaters;
	/**
	 * Entries are created empty by createTheatre and then filled with movie ids by createMovie in
	 * normal mode.
	 */
	private static HashMap<String, ArrayList<String>> mTheaterMovies;
	
	/**
	 * These getters return the live maps rather than copies, and they return null before any
	 * parsing or after clearFactory.
	 */
	public static HashMap<String, MovieVO> getmMovies() {
		return mMovies;
	}

	public static HashMap<String, TheatreVO> getmTheaters() {
		return mTheaters;
	}

	public static HashMap<String, ArrayList<String>> getmTheaterMovies() {
		return mTheaterMovies;
	}

	/** Create a TheatreVO from a JsonObject
	 * 
	 * @param theJson - Theatre's json object
	 * @return A TheatreVO
	 * @throws JSONException - if problems getting the strings, caller code should catch JSONException
	 */
	public static TheatreVO createTheatre(JSONObject theJson) throws JSONException {
		
		TheatreVO theatreVo = new TheatreVO();
		
		// get 'info' from json object for theatre name, id, and phone number
		JSONObject theatreInfo = theJson.getJSONObject("info");
		String id 			= VOFactoryUtils.getStringValue(theatreInfo, "id");
		String name 		= VOFactoryUtils.getStringValue(theatreInfo, "name");
		String phoneNumber	= VOFactoryUtils.getStringValue(theatreInfo, "phoneNumber");
		String prettyPhone	= VOFactoryUtils.getStringValue(theatreInfo, "prettyPhone");
		
		//get the placemark (which is a json object from the theatre object)
		JSONObject placeMarkJson = theJson.getJSONObject("placemark");
		// "info" and "placemark" are required; getJSONObject throws JSONException if either is
		// absent, so no theatre is registered.
		PlacemarkVO placemarkVo = createPlacemark(placeMarkJson);
		
		theatreVo.id = id;
		theatreVo.name = name;
		theatreVo.phoneNumber = phoneNumber;
		theatreVo.prettyPhone = prettyPhone;
		theatreVo.placemark = placemarkVo;
		
		if(mTheaters == null) mTheaters = new HashMap<String, TheatreVO>();
		if(mTheaterMovies == null) mTheaterMovies = new HashMap<String, ArrayList<String>>();
			
		// Parsing the same theatre id again replaces its TheatreVO and resets its movie list to
		// empty, which drops any movie ids added earlier.
		mTheaters.put(theatreVo.id, theatreVo);
		mTheaterMovies.put(theatreVo.id, new ArrayList<String>());
		
		return theatreVo;
	}
	
	/**
	 * creates a PlacemarkVO from a JSONObject
	 * @param theJson - JSONObject of the Placemark
	 * @return placemarkVO
	 * @throws JSONException - propagated to the caller
	 */
	private static PlacemarkVO createPlacemark(JSONObject theJson) throws JSONException {
		PlacemarkVO placemarkVo = new PlacemarkVO();
		
		String countryCode = VOFactoryUtils.getStringValue(theJson, "countryCode");
		String administrativeArea = VOFactoryUtils.getStringValue(theJson, "administrativeArea");
		String locality = VOFactoryUtils.getStringValue(theJson, "locality");
		String postalCode = VOFactoryUtils.getStringValue(theJson, "postalCode");
		String thoroughfare = VOFactoryUtils.getStringValue(theJson, "thoroughfare");
		
		// The "coordinates" point is read as strings and parsed, while "origin" is read directly
		// as doubles, so the two points go through different readers.
		JSONObject pointCoordinatesJson = theJson.getJSONObject("coordinates");
		GeoPointVO geoSCoordinatesVo = createGeoPointS(pointCoordinatesJson);
		
		JSONObject pointOriginJson = theJson.getJSONObject("origin");
		GeoPointVO geoDCoordinatesVo = createGeoPointD(pointOriginJson);
		
		String distance = VOFactoryUtils.getStringValue(theJson, "distance");
		String addressFull = VOFactoryUtils.getStringValue(theJson, "addressFull");
		String address1 = VOFactoryUtils.getStringValue(theJson, "address1");
		String address2 = VOFactoryUtils.getStringValue(theJson, "address2");
		
		placemarkVo.countryCode = countryCode;
		placemarkVo.administrativeArea = administrativeArea;
		placemarkVo.locality = locality;
		placemarkVo.postalCode = postalCode;
		placemarkVo.thoroughfare = thoroughfare;
		placemarkVo.coordinates = geoSCoordinatesVo;
		placemarkVo.origin = geoDCoordinatesVo;
		placemarkVo.distance = distance;
		placemarkVo.addressFull = addressFull;
		placemarkVo.address1 = address1;
		placemarkVo.address2 = address2;
		
		return placemarkVo;
	}
	
	private static GeoPointVO createGeoPointS(JSONObject theJson) throws JSONException {
		GeoPointVO geoPointVo = new GeoPointVO();
		
		String latitude = VOFactoryUtils.getStringValue(theJson, "latitude");
		String longitude = VOFactoryUtils.getStringValue(theJson, "longitude");
		// An empty value becomes 0.0; otherwise parseDouble is used, e.g. "45.5" → 45.5, and
		// non-numeric text throws NumberFormatException instead of JSONException.
		if (latitude.length() > 0) {
			geoPointVo.latitude = Double.parseDouble(latitude);
		} else {
			geoPointVo.latitude = 0.0;
		}
		if (longitude.length() > 0) {
			geoPointVo.longitude = Double.parseDouble(longitude);
		} else {
			geoPointVo.longitude = 0.0;
		}
		
		return geoPointVo;
	}
	
	private static GeoPointVO createGeoPointD(JSONObject theJson) throws JSONException {
		GeoPointVO geoPointVo = new GeoPointVO();
		
		geoPointVo.latitude = VOFactoryUtils.getDoubleValue(theJson, "latitude");
		geoPointVo.longitude = VOFactoryUtils.getDoubleValue(theJson, "longitude");
		
		return geoPointVo;
	}

	/** Create a MovieVO from a json object
	 * static method
	 * @param theJson - json object to create MovieVO from
	 * @param mode - MODE_NORMAL or MODE_UPCOMING
	 * @return - MovieVO
	 */
	public static MovieVO createMovie(JSONObject theJson, int mode) throws JSONException {
		MovieVO movieVo = new MovieVO();

		// "info" and "urls" are required objects; the other fields are read through
		// VOFactoryUtils.
		JSONObject infoJson = theJson.getJSONObject("info");
		
		String id = VOFactoryUtils.getStringValue(infoJson, "id");
		String imdbId = VOFactoryUtils.getStringValue(infoJson, "imdbId");
		String name = VOFactoryUtils.getStringValue(infoJson, "name");
		String length = VOFactoryUtils.getStringValue(infoJson, "length");
		String rating = VOFactoryUtils.getStringValue(infoJson, "rating");
		String stars = VOFactoryUtils.getStringValue(infoJson, "stars");
		String skyLimeStars = VOFactoryUtils.getStringValue(infoJson, "imdb");
		String genres = VOFactoryUtils.getStringValue(infoJson, "genres");
		int releaseDateInt = VOFactoryUtils.getIntegerValue(infoJson, "releaseDateUnix"); 
		String releaseDate = VOFactoryUtils.getStringValue(infoJson, "releaseDate");
		String director = VOFactoryUtils.getStringValue(infoJson, "director");
		String cast = VOFactoryUtils.getStringValue(infoJson, "cast");
		String tagline = VOFactoryUtils.getStringValue(infoJson, "tagline");
		String plot = VOFactoryUtils.getStringValue(infoJson, "plot");
		String popularityRanking = VOFactoryUtils.getStringValue(infoJson, "popularity");
		
		JSONObject urlsJson = theJson.getJSONObject("urls");
		String profile = VOFactoryUtils.getStringValue(urlsJson, "profile");
		String poster = VOFactoryUtils.getStringValue(urlsJson, "poster");
		String trailer = VOFactoryUtils.getStringValue(urlsJson, "trailer");
		String metaCritic = VOFactoryUtils.getStringValue(urlsJson, "metaCritic");
		
		// When a "posters" object is present, its "small" value replaces urls.poster; when it is
		// absent, getJSONObject throws, the exception is swallowed and the plain poster is kept.
		try{
			JSONObject postersJson = urlsJson.getJSONObject("posters");
			poster = VOFactoryUtils.getStringValue(postersJson, "small");
		} catch (JSONException e) {
			//catch this in the case where theJson does not have posters field
		}

		// safe assignment of stars
		if (infoJson.has("stars")) {
			try{
				JSONObject starsJson = infoJson.getJSONObject("stars");
				stars = VOFactoryUtils.getStringValue(starsJson, "overall");
				skyLimeStars = VOFactoryUtils.getStringValue(starsJson, "imdb");
			} catch (JSONException e) {
				// catch exception in case there IS no star JSONObject and the 'stars' value is a simple string as the overall star count
				stars = VOFactoryUtils.getStringValue(infoJson, "stars");
			}
		}
		
		movieVo.imdbId = imdbId;
		movieVo.name = name;
		movieVo.length = length;
		movieVo.rating = rating;
		movieVo.overall = stars;
		movieVo.imdb = skyLimeStars;
		movieVo.genres = genres;
		movieVo.releaseDateUnix = releaseDateInt;
		movieVo.releaseDate = releaseDate;
		movieVo.director = director;
		movieVo.cast = cast;
		movieVo.tagline = tagline;
		movieVo.plot = plot;
		movieVo.profile = profile;
		movieVo.posters = poster;
		movieVo.trailer = trailer;
		movieVo.metaCritic = metaCritic;
		
		// the 'modes' have different encodings for the movie id value, either int or String
		if (mode == MODE_UPCOMING) {
			// Upcoming data carries the id as an integer, e.g. 1234 becomes "1234". A mode other
			// than the two constants leaves movieVo.id unset.
			int movieIdInt = VOFactoryUtils.getIntegerValue(infoJson, "id");  
			String movieIdAsString = String.valueOf(movieIdInt);	//convert from int to String value
			movieVo.id = movieIdAsString;
		}
		
		if (mode == MODE_NORMAL) {
			movieVo.id = id;
		}
		
		// An empty popularity becomes 0; otherwise it is parsed, e.g. "12" → 12, and non-integer
		// text throws NumberFormatException.
		if (popularityRanking.length() > 0) {
			movieVo.popularity = Integer.parseInt(popularityRanking);
		} else {
			movieVo.popularity = 0;
		}
		
		if (theJson.has("showtimes")) {
			JSONObject showTimesJson = theJson.getJSONObject("showtimes");
			// Each key of "showtimes" is a theatre id mapped to an array of {time, ticketUrl}
			// objects, which become one ShowtimeVO per theatre.
			Iterator<String> showTimeIterator = showTimesJson.keys();
			while (showTimeIterator.hasNext()) {
				String showTimesTheatreId = showTimeIterator.next();
				
				JSONArray jsonShowTimes = showTimesJson.getJSONArray(showTimesTheatreId);
				
				ShowtimeVO showTimes = new ShowtimeVO();
				showTimes.theatreId = showTimesTheatreId;
				
				for (int i=0; i < jsonShowTimes.length(); i++) {
					JSONObject jsonShowTime = jsonShowTimes.getJSONObject(i);
					String time = VOFactoryUtils.getStringValue(jsonShowTime, "time");
					String ticketUrl = VOFactoryUtils.getStringValue(jsonShowTime, "ticketUrl");
					
					MovieShowTimeVO movieShowTime = new MovieShowTimeVO(time, ticketUrl);
					
					showTimes.showTimes.add(movieShowTime);
				}
				
				movieVo.showTimes.put(showTimesTheatreId, showTimes);
				
				// In normal mode the movie id is appended to that theatre's list, and a list is
				// created for theatres that createTheatre never saw. Parsing the same movie twice
				// appends its id twice.
				if (mode == MODE_NORMAL)
					if(mTheaterMovies.containsKey(showTimesTheatreId))
						mTheaterMovies.get(showTimesTheatreId).add(movieVo.id);
					else{
						mTheaterMovies.put(showTimesTheatreId, new ArrayList<String>());
						mTheaterMovies.get(showTimesTheatreId).add(movieVo.id);
					}
			}
			
		}
		
		// Upcoming movies are returned but never registered; a repeated id replaces the earlier
		// MovieVO.
		if (mode == MODE_NORMAL) {
			if(mMovies == null)
				mMovies = new HashMap<String, MovieVO>();

			mMovies.put(movieVo.id, movieVo);
		}
		
		return movieVo;
	}
	
	/** Free the HashMaps for this Factory */
	public static void clearFactory() {
		// Clearing before nulling also empties any map a caller still holds from a getter, and
		// nulling makes the next create call allocate a fresh map.
		if(mMovies != null) {
			mMovies.clear();
			mMovies = null;
		}
		
		if(mTheaterMovies != null) {
			mTheaterMovies.clear();
			mTheaterMovies = null;
		}
		
		if(mTheaters != null) {
			mTheaters.clear();
			mTheaters = null;
		}
		
	}
	
}
