/*
 * Checks AlphaComparator, which orders movie ids by the titles of the movies that a MoviesResult
 * maps them to: ids whose title is empty or null tie with each other and sort before titled ones,
 * which sort alphabetically.
 */
package com.zalrera.movies.modelcore.comparators;

import static org.junit.Assert.assertEquals;

import com.zalrera.movies.modelcore.Movie;
import com.zalrera.movies.modelcore.results.MoviesResult;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.junit.Test;

public class AlphaComparatorTest {

    @Test
    public void untitledMoviesComeFirstAndTieAmongThemselves() {
        MoviesResult result = new MoviesResult();
        // Pairs of id and title; M2 and M4 cover the empty and the null title.
        String[][] movies = {{"M1", "Zulu"}, {"M2", ""}, {"M3", "Alpha"}, {"M4", null}};
        for (String[] m : movies) {
            Movie movie = new Movie();
            movie.setTitle(m[1]);
            result.getMovies().put(m[0], movie);
        }
        Comparator<String> byTitle = new AlphaComparator(result).getAlphaComparator();
        // Both directions give 0, so an empty and a null title tie whichever is compared first.
        assertEquals(0, byTitle.compare("M2", "M4"));
        assertEquals(0, byTitle.compare("M4", "M2"));

        List<String> ids = new ArrayList<String>(Arrays.asList("M1", "M2", "M3", "M4"));
        // Collections.sort is stable, so the tied M2 and M4 keep their input order, giving M2, M4,
        // then M3 (Alpha) and M1 (Zulu).
        Collections.sort(ids, byTitle);
        assertEquals(Arrays.asList("M2", "M4", "M3", "M1"), ids);
    }
}
