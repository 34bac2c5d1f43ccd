/*
 * Holds one movie's details, poster URLs, ratings, reviews and per-theater showtimes, and is
 * Serializable so the whole object graph can be passed or saved at once. getShowTime reads the
 * showtimes map and falls back to an empty Showtime for a theater that is not in it. Gson and Java
 * serialization work on the fields directly, so fields that have only a setter here still travel
 * with the movie.
 */
package com.zalrera.movies.modelcore;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A movie of a movies result. id keys the result's movies map. showtimes maps theater ids to
 * their showtimes, and showtimesList holds those theater ids in order. The collections start
 * empty.
 */
public class Movie implements Serializable {

	/**
	 * Must equal the key this movie is stored under in MoviesResult's movies map, and the ids held
	 * in each Theater's movie list.
	 */
	private String id;
	private String title;
	private String rating;
	/**
	 * Stays 0 when never set, as does popularity, so a 0 and a missing value look the same.
	 */
	private int length;
	private int popularity;
	private double stars;
	private String plot;
	private String cast;
	private String director;
	private String genre;
	private String advisory;
	private String cinemaSourceId;
	private String googleId;
	private String imdbId;
	private String rottenTomatoesId;
	private String profileUrl;
	private String releaseDate;
	private String releasedDate;
	/**
	 * Kept as a number beside the two string dates; it stays 0 when unset.
	 */
	private long releaseDateUnix;
	private String smallPoster;
	private String mediumPoster;
	private String largePoster;
	private String trailerUrl;
	private MovieRating average;
	/**
	 * Per-source ratings; average holds the combined rating, which callers set separately and
	 * which is not computed from this list here.
	 */
	private List<MovieRating> ratingList = new ArrayList<MovieRating>();
	private MovieProfileUrls movieProfileUrls;
	private Map<String, Showtime> showtimes = new HashMap<String, Showtime>();
	private List<String> showtimesList = new ArrayList<String>();
	private List<MovieReview> reviews = new ArrayList<MovieReview>();

	/**
	 * Never returns null. An unknown theater id yields a new empty Showtime, which is not stored
	 * in the map.
	 */
	public Showtime getShowTime(String theaterId) {
		Showtime showtime = showtimes.get(theaterId);
		if (showtime == null) {
			// A fresh Showtime has a null theater id and an empty list, so loops over it run zero
			// times; anything added to it is lost because it is not put into showtimes.
			showtime = new Showtime();
		}
		return showtime;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getRating() {
		return rating;
	}

	public void setRating(String rating) {
		this.rating = rating;
	}

	public int getLength() {
		return length;
	}

	public void setLength(int length) {
		this.length = length;
	}

	public int getPopularity() {
		return popularity;
	}

	public void setPopularity(int popularity) {
		this.popularity = popularity;
	}

	public double getStars() {
		return stars;
	}

	public void setStars(double stars) {
		this.stars = stars;
	}

	public String getPlot() {
		return plot;
	}

	public void setPlot(String plot) {
		this.plot = plot;
	}

	public String getCast() {
		return cast;
	}

	public void setCast(String cast) {
		this.cast = cast;
	}

	public String getDirector() {
		return director;
	}

	/**
	 * This is the only way to set director from outside the class; getDirector reads it back.
	 */
	public void setDirectory(String director) {
		this.director = director;
	}

	public String getGenre() {
		return genre;
	}

	public void setGenre(String genre) {
		this.genre = genre;
	}

	public void setAdvisory(String advisory) {
		this.advisory = advisory;
	}

	public void setCinemaSourceId(String cinemaSourceId) {
		this.cinemaSourceId = cinemaSourceId;
	}

	public void setGoogleId(String googleId) {
		this.googleId = googleId;
	}

	public String getImdbId() {
		return imdbId;
	}

	public void setImdbId(String imdbId) {
		this.imdbId = imdbId;
	}

	public String getRottenTomatoesId() {
		return rottenTomatoesId;
	}

	public void setRottenTomatoesId(String rottenTomatoesId) {
		this.rottenTomatoesId = rottenTomatoesId;
	}

	public void setProfileUrl(String profileUrl) {
		this.profileUrl = profileUrl;
	}

	public void setReleaseDate(String releaseDate) {
		this.releaseDate = releaseDate;
	}

	public void setReleasedDate(String releasedDate) {
		this.releasedDate = releasedDate;
	}

	public long getReleaseDateUnix() {
		return releaseDateUnix;
	}

	public void setReleaseDateUnix(long releaseDateUnix) {
		this.releaseDateUnix = releaseDateUnix;
	}

	public String getSmallPoster() {
		return smallPoster;
	}

	public void setSmallPoster(String smallPoster) {
		this.smallPoster = smallPoster;
	}

	public String getMediumPoster() {
		return mediumPoster;
	}

	public void setMediumPoster(String mediumPoster) {
		this.mediumPoster = mediumPoster;
	}

	public String getLargePoster() {
		return largePoster;
	}

	public void setLargePoster(String largePoster) {
		this.largePoster = largePoster;
	}

	public String getTrailerUrl() {
		return trailerUrl;
	}

	public void setTrailerUrl(String trailerUrl) {
		this.trailerUrl = trailerUrl;
	}

	public MovieRating getAverage() {
		return average;
	}

	public void setAverage(MovieRating average) {
		this.average = average;
	}

	public List<MovieRating> getRatingList() {
		return ratingList;
	}

	/**
	 * Replaces the list outright; passing null makes getRatingList return null, so the empty
	 * default holds only until this is called.
	 */
	public void setRatingList(List<MovieRating> ratingList) {
		this.ratingList = ratingList;
	}

	public MovieProfileUrls getMovieProfileUrls() {
		return movieProfileUrls;
	}

	public void setMovieProfileUrls(MovieProfileUrls movieProfileUrls) {
		this.movieProfileUrls = movieProfileUrls;
	}

	/**
	 * Replaces the map that getShowTime reads; keep showtimesList in step, since the two are
	 * stored separately and neither setter updates the other.
	 */
	public void setShowtimes(Map<String, Showtime> showtimes) {
		this.showtimes = showtimes;
	}

	public List<String> getShowtimesList() {
		return showtimesList;
	}

	public void setShowtimesList(List<String> showtimesList) {
		this.showtimesList = showtimesList;
	}

	public List<MovieReview> getReviews() {
		return reviews;
	}

	public void setReviews(List<MovieReview> reviews) {
		this.reviews = reviews;
	}

}
