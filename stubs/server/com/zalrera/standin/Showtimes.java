/*
 * Stand-in for moviescore.example: showtimes.php (theaters near the location with their movies and
 * HH:mm showtimes for today + offset days), profile.php (reviews of one movie) and page.php (the
 * small pages behind ticket, trailer and rating links).
 */
package com.zalrera.standin;

import static com.zalrera.standin.Data.miles;
import static com.zalrera.standin.Data.n;
import static com.zalrera.standin.Data.objs;
import static com.zalrera.standin.Data.s;
import static com.zalrera.standin.StandInServer.MOVIES;
import static com.zalrera.standin.StandInServer.enc;
import static com.zalrera.standin.StandInServer.img;
import static com.zalrera.standin.StandInServer.o;
import static com.zalrera.standin.StandInServer.url;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.zalrera.standin.Data.Loc;
import com.zalrera.standin.StandInServer.Fail;
import com.zalrera.standin.StandInServer.Reply;
import com.zalrera.standin.StandInServer.Req;

import java.time.LocalDate;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

final class Showtimes {

    /** Data key, provider name the app matches exactly, rating type. */
    private static final String[][] RATERS = {{"rotten_tomatoes", "Rotten Tomatoes® Score", "critics"},
        {"flixster", "Flixster™", "audience"}, {"imdb", "IMDB", "users"}, {"metacritic", "Metacritic", "critics"}};

    private final Data d;

    Showtimes(StandInServer server) {
        this.d = server.data;
    }

    Reply showtimes(Req r) {
        Loc loc = d.require(r);
        int offset = Math.max(0, Math.min(6, r.i("offset", 0)));
        LocalDate day = LocalDate.now().plusDays(offset);
        int radius = r.i("radius", d.setting("theater_radius_miles"));
        List<JsonObject> near = d.theaters.stream().filter(t -> miles(loc, t) <= radius)
                .sorted(Comparator.comparingDouble(t -> miles(loc, t))).toList();
        List<JsonObject> movies = new ArrayList<>();
        Set<String> used = new HashSet<>();
        for (JsonObject m : d.movies) {
            if (LocalDate.parse(s(m, "released")).isAfter(day)) continue;
            JsonObject times = new JsonObject();
            JsonObject schedule = m.getAsJsonObject("showtimes");
            for (JsonObject t : near) {
                String tid = s(t, "id");
                if (schedule.has(tid)) {
                    JsonArray list = new JsonArray();
                    schedule.getAsJsonArray(tid).forEach(hhmm -> list.add(o("time", hhmm.getAsString(),
                            "ticket_url", page(s(m, "id"), "tickets") + "&theater=" + tid + "&date=" + day + "&time=" + enc(hhmm.getAsString()),
                            "ticket_provider", s(d.settings, "ticket_provider"))));
                    times.add(tid, list);
                    used.add(tid);
                }
            }
            if (times.size() > 0) {
                movies.add(movie(m, times));
            }
        }
        if (movies.isEmpty()) throw new Fail("No results found: no theaters within " + radius + " miles of " + loc.where(), 404);
        List<JsonObject> theaters = near.stream().filter(t -> used.contains(s(t, "id"))).map(t -> o("id", s(t, "id"),
                "fanid", "fan-" + s(t, "id"), "tmsid", "tms-" + s(t, "id"), "name", s(t, "name"), "phone", s(t, "phone"),
                "pretty_phone", Data.prettyPhone(s(t, "phone")), "placemark", d.placemark(t, loc))).toList();
        String next = offset < 6 ? r.with("offset", String.valueOf(offset + 1)) : "";
        JsonObject input = d.input(r, loc, "");
        input.addProperty("offset", offset);
        input.addProperty("date", day.toString());
        return Reply.ok(o("input", input, "next_url", next, "movies", o("next", next, "theaters", theaters, "movies", movies)));
    }

    private static String page(String movieId, String kind) {
        return url(MOVIES, "/page.php?kind=" + kind + "&movie=" + movieId);
    }

    private JsonObject movie(JsonObject m, JsonObject times) {
        String id = s(m, "id");
        JsonObject scores = m.getAsJsonObject("scores");
        List<JsonObject> third = new ArrayList<>();
        double sum = 0;
        for (String[] rt : RATERS) {
            double v = n(scores, rt[0]);
            double fraction = rt[0].equals("imdb") ? v / 10 : v / 100;
            String text = rt[0].equals("imdb") ? v + "/10" : (int) v + (rt[0].equals("metacritic") ? "/100" : "%");
            third.add(rating(rt[0], rt[1], rt[2], fraction, text));
            sum += fraction;
        }
        double average = Math.round(sum / RATERS.length * 100) / 100.0;
        LocalDate released = LocalDate.parse(s(m, "released"));
        JsonObject j = o("title", s(m, "title"), "rating", s(m, "rating"), "length", (int) n(m, "length"),
                "popularity", (int) n(m, "popularity"), "stars", Math.round(average * 50) / 10.0);
        for (String k : new String[] {"plot", "cast", "director", "genres", "advisory", "imdb_id", "rotten_tomatoes_id"}) {
            j.addProperty(k, s(m, k));
        }
        JsonObject more = o("cinema_source_id", id, "google_id", "g-" + id, "profile", page(id, "profile"),
                "release_date", released.toString(), "release_date_unix", released.atStartOfDay(ZoneOffset.UTC).toEpochSecond(),
                "released", released.format(DateTimeFormatter.ofPattern("MMM d, yyyy", Locale.US)),
                "small_poster", img("poster-" + id, 61, 91), "medium_poster", img("poster-" + id, 120, 180),
                "large_poster", img("poster-" + id, 320, 480), "trailer", page(id, "trailer"),
                "profile_urls", o("rotten_tomatoes", page(id, "rotten_tomatoes"), "imdb", page(id, "imdb"),
                        "flixster", page(id, "flixster"), "metacritic", page(id, "metacritic")),
                "ratings", o("average", rating("average", "Average", "average", average, Math.round(average * 100) + "%"), "third_party", third),
                "showtimes", times);
        more.entrySet().forEach(e -> j.add(e.getKey(), e.getValue()));
        return j;
    }

    private static JsonObject rating(String key, String provider, String type, double fraction, String text) {
        return o("icon_url", img("icon-" + key, 32, 32), "rating_type", type, "provider", provider,
                "rating", Math.round(fraction * 100) / 100.0, "rating_string", text);
    }

    private JsonObject find(String id) {
        JsonObject m = d.byId.get(id);
        return m != null && d.movies.contains(m) ? m : null;
    }

    /** profile.php: reviews of the movie named by rotten_tomatoes_id, imdb_id or title. */
    Reply reviews(Req r) {
        String rt = r.s("rotten_tomatoes_id"), imdb = r.s("imdb_id"), title = r.s("title");
        if (rt.isEmpty() && imdb.isEmpty() && title.isEmpty()) {
            throw new Fail("Missing required parameter: rotten_tomatoes_id, imdb_id or title", 400);
        }
        JsonObject m = d.movies.stream().filter(x -> (!rt.isEmpty() && rt.equals(s(x, "rotten_tomatoes_id")))
                || (!imdb.isEmpty() && imdb.equals(s(x, "imdb_id"))) || (!title.isEmpty() && title.equalsIgnoreCase(s(x, "title"))))
                .findFirst().orElseThrow(() -> new Fail("No results found for the movie \"" + title + "\"", 404));
        JsonObject input = d.input(r, null, s(m, "title"));
        input.addProperty("offset", 0);
        return Reply.ok(o("input", input, "movies", o("profile", o("title", s(m, "title"), "imdb_id", s(m, "imdb_id"),
                "rotten_tomatoes_id", s(m, "rotten_tomatoes_id"), "reviews", m.get("reviews")))));
    }

    /** page.php: tickets (with theater/date/time), trailer, or a rating site's page for a movie. */
    Reply page(Req r) {
        JsonObject m = find(r.s("movie"));
        if (m == null) return Reply.html(404, "Not found", "<p>No such movie.</p>");
        String kind = r.s("kind");
        StringBuilder h = new StringBuilder("<p>" + Reply.esc(s(m, "rating") + " · " + (int) n(m, "length") + " min · " + s(m, "genres")) + "</p>");
        if (kind.equals("tickets")) {
            JsonObject t = d.byId.get(r.s("theater"));
            if (t == null || !d.theaters.contains(t)) return Reply.html(404, "Not found", "<p>No such theater.</p>");
            h.append("<p>").append(Reply.esc(s(t, "name") + ", " + s(t, "address") + ", " + s(t, "locality"))).append("</p><p>")
                    .append(Reply.esc(r.s("date") + " at " + r.s("time"))).append("</p>");
        } else if (m.getAsJsonObject("scores").has(kind)) {
            h.append("<p>").append(kind).append(" score: ").append(m.getAsJsonObject("scores").get(kind)).append("</p>");
        }
        h.append("<p>").append(Reply.esc(s(m, "plot"))).append("</p><p>Directed by ").append(Reply.esc(s(m, "director")))
                .append("; with ").append(Reply.esc(s(m, "cast"))).append("</p>");
        objs(m, "reviews").forEach(x -> h.append("<blockquote>").append(Reply.esc(s(x, "text") + " — " + s(x, "author") + ", " + s(x, "source"))).append("</blockquote>"));
        String heading = switch (kind) {
            case "tickets" -> "Tickets: ";
            case "trailer" -> "Trailer: ";
            default -> "";
        };
        return Reply.html(200, heading + s(m, "title"), h.toString());
    }
}
