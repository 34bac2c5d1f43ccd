/*
 * For each theatre, looks up its movie ids in mapTheatres and resolves each one to a MovieVO from
 * mapMovies. It returns one movie list per theatre, at the theatre's index in listTheatres.
 */
package com.zalrera.movies.model.utils;

import com.zalrera.movies.model.factory.vo.MovieVO;
import com.zalrera.movies.model.factory.vo.TheatreListVO;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class TheatresHelper {
	public static List <List<MovieVO>> createTheatresList(List<TheatreListVO> listTheatres, HashMap<String, ArrayList<String>> mapTheatres, HashMap<String, MovieVO> mapMovies){
		ArrayList <List<MovieVO>> listMovies = new ArrayList<List<MovieVO>>();
		
		int size = listTheatres.size();
		
		for (int i = 0; i < size; i++) {
			String theatreId = listTheatres.get(i).id; 
			// A theatre id missing from mapTheatres yields null here and size() throws
			// NullPointerException.
			List<String> listMovieId = mapTheatres.get(theatreId);
			int sizeIds = listMovieId.size();
			ArrayList<MovieVO> listTmpMovies = new ArrayList<MovieVO>();
			
			for (int j = 0; j < sizeIds; j++) {
				String movieId = listMovieId.get(j);
				// A movie id missing from mapMovies adds a null entry rather than being skipped.
				listTmpMovies.add(mapMovies.get(movieId));
			}
			
			listMovies.add(listTmpMovies);
		}
		
		return listMovies;
	}
}
