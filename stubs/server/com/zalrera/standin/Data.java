/*
 * Stand-in for the services' data store and geocoder: loads stubs/data.json (places, businesses,
 * people, reviews, theaters, movies) and turns the location parameters the app sends
 * (where, postal_code, locality, latitude/longitude) into a place, origin and distances.
 */
package com.zalrera.standin;

import static com.zalrera.standin.StandInServer.o;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zalrera.standin.StandInServer.Fail;
import com.zalrera.standin.StandInServer.Req;

import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class Data {

    /** A resolved location: the place it falls in, the origin used for distances and its "where" text. */
    record Loc(JsonObject place, double lat, double lng, String where) {
    }

    final JsonObject settings, region;
    final List<JsonObject> places, businesses, people, reviews, reviewers, theaters, movies;
    final Map<String, JsonObject> byId = new HashMap<>();
    final Map<String, JsonObject> photoOwner = new HashMap<>();
    final long modified;

    Data(Path file) {
        try (Reader in = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
            JsonObject root = JsonParser.parseReader(in).getAsJsonObject();
            modified = Files.getLastModifiedTime(file).toMillis();
            settings = root.getAsJsonObject("settings");
            region = settings.getAsJsonObject("region");
            places = objs(root, "places");
            businesses = objs(root, "businesses");
            people = objs(root, "people");
            reviews = objs(root, "reviews");
            reviewers = objs(root, "reviewers");
            theaters = objs(root, "theaters");
            movies = objs(root, "movies");
        } catch (IOException e) {
            throw new UncheckedIOException("cannot read stand-in data " + file.toAbsolutePath(), e);
        }
        for (List<JsonObject> l : List.of(businesses, people, theaters, movies)) {
            l.forEach(x -> byId.put(s(x, "id"), x));
        }
        reviewers.forEach(x -> byId.put(s(x, "uid"), x));
        businesses.forEach(b -> objs(b, "photos").forEach(p -> photoOwner.put(s(p, "id"), b)));
    }

    // ---------------------------------------------------------------- JSON access

    static String s(JsonObject o, String k) {
        JsonElement e = o == null ? null : o.get(k);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    static double n(JsonObject o, String k) {
        JsonElement e = o.get(k);
        return e == null || e.isJsonNull() ? 0 : e.getAsDouble();
    }

    static boolean b(JsonObject o, String k) {
        JsonElement e = o.get(k);
        return e != null && e.isJsonPrimitive() && e.getAsBoolean();
    }

    static List<JsonObject> objs(JsonObject o, String k) {
        List<JsonObject> l = new ArrayList<>();
        if (o.has(k)) {
            o.getAsJsonArray(k).forEach(e -> l.add(e.getAsJsonObject()));
        }
        return l;
    }

    static List<String> strs(JsonObject o, String k) {
        List<String> l = new ArrayList<>();
        if (o.has(k)) {
            o.getAsJsonArray(k).forEach(e -> l.add(e.getAsString()));
        }
        return l;
    }

    int setting(String k) {
        return (int) n(settings, k);
    }

    // ---------------------------------------------------------------- geography

    static double miles(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        return 3958.8 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    static double miles(Loc from, JsonObject rec) {
        return miles(from.lat(), from.lng(), n(rec, "lat"), n(rec, "lng"));
    }

    static String fmtMiles(double d) {
        return String.format(Locale.US, "%.1f mi", d);
    }

    /** The place named by a text such as "Buffalo, NY", "amherst" or "14226"; null when none matches. */
    JsonObject matchPlace(String text) {
        String t = text.toLowerCase(Locale.US).replaceAll("[^a-z0-9]+", " ").trim();
        Matcher zip = Pattern.compile("\\b(\\d{5})\\b").matcher(t);
        if (zip.find()) {
            for (JsonObject p : places) {
                if (s(p, "zip").equals(zip.group(1)) || strs(p, "zips").contains(zip.group(1))) return p;
            }
        }
        t = t.replaceAll("\\b(ny|new york|usa|us|united states)\\b|\\d", " ").replaceAll("\\s+", " ").trim();
        if (t.length() < 3) return null;
        for (JsonObject p : places) {
            if (s(p, "locality").toLowerCase(Locale.US).equals(t)) return p;
        }
        for (JsonObject p : places) {
            String loc = s(p, "locality").toLowerCase(Locale.US);
            if (loc.startsWith(t) || t.startsWith(loc)) return p;
        }
        return null;
    }

    JsonObject nearestPlace(double lat, double lng) {
        return places.stream().min(Comparator.comparingDouble(p -> miles(lat, lng, n(p, "lat"), n(p, "lng")))).orElseThrow();
    }

    JsonObject placeOf(JsonObject rec) {
        JsonObject p = matchPlace(s(rec, "locality"));
        return p != null ? p : nearestPlace(n(rec, "lat"), n(rec, "lng"));
    }

    /**
     * Resolves the request's location: "where" first, then postal_code / locality, then
     * latitude/longitude (nearest place). Coordinates within 10 miles of the named place are kept as
     * the origin, otherwise the place's centre is used. Null when the request has no location.
     */
    Loc locate(Req r) {
        Double lat = r.d("latitude"), lng = r.d("longitude");
        boolean coords = lat != null && lng != null;
        String where = r.s("where");
        JsonObject place = where.isEmpty() ? null : matchPlace(where);
        for (String k : new String[] {"postal_code", "locality"}) {
            if (place == null && where.isEmpty() && !r.s(k).isEmpty()) {
                place = matchPlace(r.s(k));
            }
        }
        if (place == null && !where.isEmpty() && !coords) throw new Fail("No results found for the location \"" + where + "\"", 404);
        if (place == null && coords) return loc(nearestPlace(lat, lng), lat, lng);
        if (place == null) return null;
        if (coords && miles(lat, lng, n(place, "lat"), n(place, "lng")) <= 10) return loc(place, lat, lng);
        return loc(place, n(place, "lat"), n(place, "lng"));
    }

    Loc loc(JsonObject place, double lat, double lng) {
        return new Loc(place, lat, lng, s(place, "locality") + ", " + s(region, "administrative_area_code") + " " + s(place, "zip"));
    }

    Loc require(Req r) {
        Loc loc = locate(r);
        if (loc == null) throw new Fail("Missing required parameter: where or latitude/longitude", 400);
        return loc;
    }

    /** Placemark of a record with an address (business, person, theater), with its distance from the origin. */
    JsonObject placemark(JsonObject rec, Loc from) {
        JsonObject pm = base(placeOf(rec), s(rec, "zip"));
        pm.addProperty("address_1", s(rec, "address"));
        pm.addProperty("thoroughfare", s(rec, "address"));
        pm.add("coordinates", o("latitude", n(rec, "lat"), "longitude", n(rec, "lng")));
        if (from != null) {
            double d = miles(from, rec);
            pm.addProperty("distance", fmtMiles(d));
            pm.addProperty("fine_distance", Math.round(d * 100) / 100.0);
            pm.add("origin", o("latitude", from.lat(), "longitude", from.lng()));
        }
        return pm;
    }

    /** Placemark of a resolved location itself (geo answer, listings origin). */
    JsonObject placemark(Loc loc) {
        JsonObject pm = base(loc.place(), s(loc.place(), "zip"));
        double d = miles(loc.lat(), loc.lng(), n(loc.place(), "lat"), n(loc.place(), "lng"));
        pm.addProperty("distance", fmtMiles(d));
        pm.addProperty("fine_distance", Math.round(d * 100) / 100.0);
        pm.add("coordinates", o("latitude", loc.lat(), "longitude", loc.lng()));
        pm.add("origin", o("latitude", loc.lat(), "longitude", loc.lng()));
        return pm;
    }

    private JsonObject base(JsonObject place, String zip) {
        JsonObject pm = o("address_1", "", "address_2", "", "thoroughfare", "", "locality", s(place, "locality"),
                "sub_locality", "", "postal_code", zip, "sub_administrative_area", s(place, "county") + " County");
        region.entrySet().forEach(e -> pm.add(e.getKey(), e.getValue()));
        pm.addProperty("where", s(place, "locality") + ", " + s(region, "administrative_area_code") + " " + zip);
        return pm;
    }

    /** The "input" echo that YPClient.getQueryInfo reads. */
    JsonObject input(Req r, Loc loc, String what) {
        return o("app_version", r.s("app_version"), "country_code", s(region, "country_code"), "device", r.s("device"),
                "latitude", loc == null ? null : loc.lat(), "longitude", loc == null ? null : loc.lng(), "what", what,
                "where", loc == null ? r.s("where") : loc.where());
    }

    static String prettyPhone(String p) {
        return p.length() == 10 ? "(" + p.substring(0, 3) + ") " + p.substring(3, 6) + "-" + p.substring(6) : p;
    }
}
