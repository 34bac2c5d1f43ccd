/*
 * Stand-in for the directory services: fews listings.php (business / people / phone search) and
 * launch.php, serp_profile_hit.php + profilescore profile.php (profile via a 302), track.php
 * (tracking hits), geocore / placemarks.locator placemark.php, profilescore review_write.php and
 * image_vote.php, scores.example flag_business_image.php and the generated pictures on the image host.
 * Reviews, votes, flags and hit counts are kept in memory for the server's life.
 */
package com.zalrera.standin;

import static com.zalrera.standin.Data.b;
import static com.zalrera.standin.Data.miles;
import static com.zalrera.standin.Data.n;
import static com.zalrera.standin.Data.objs;
import static com.zalrera.standin.Data.s;
import static com.zalrera.standin.Data.strs;
import static com.zalrera.standin.StandInServer.FEWS;
import static com.zalrera.standin.StandInServer.PROFILES;
import static com.zalrera.standin.StandInServer.img;
import static com.zalrera.standin.StandInServer.o;
import static com.zalrera.standin.StandInServer.url;

import com.google.gson.JsonObject;
import com.zalrera.standin.Data.Loc;
import com.zalrera.standin.StandInServer.Fail;
import com.zalrera.standin.StandInServer.Reply;
import com.zalrera.standin.StandInServer.Req;

import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.stream.Stream;

final class Listings {

    /** Tracking events every listing carries (key = event + "_hit"). */
    private static final String[] EVENTS = {"serp_impression", "serp_phone_call", "serp_phone_reveal", "profile_phone_call",
        "profile_phone_reveal", "profile_map", "profile_directions", "profile_loaded", "profile_add_contact",
        "profile_add_favorite", "profile_share_profile", "profile_share_profile_email", "profile_share_profile_sms",
        "profile_share_profile_twitter", "profile_share_profile_facebook", "profile_share_app", "profile_share_app_email",
        "profile_share_app_sms", "profile_share_app_twitter", "profile_share_app_facebook"};
    /** Hits that the app opens in a web view; they answer with a small page instead of JSON. */
    private static final Set<String> PAGES = Set.of("claim_listing", "profile_website", "profile_menu", "profile_reservation", "profile_coupon");
    private static final Set<String> STOP = Set.of("and", "the", "of", "a", "an", "in", "near", "for", "to");

    private final StandInServer server;
    private final Data d;
    final List<JsonObject> reviews = new ArrayList<>();
    private final Set<String> flaggedReviews = new HashSet<>();
    private final Map<String, Map<String, Integer>> votes = new HashMap<>();
    private final Map<String, Integer> imageFlags = new HashMap<>(), imageErrors = new HashMap<>(), hits = new HashMap<>();
    private int reviewSeq;

    private record Hit(JsonObject rec, double dist, int score) { }

    Listings(StandInServer server) {
        this.server = server;
        this.d = server.data;
        d.reviews.forEach(r -> reviews.add(r.deepCopy()));
        reviewSeq = reviews.size();
    }

    // ---------------------------------------------------------------- listings.php

    Reply search(Req r) {
        String kind = kind(r);
        Loc loc = kind.equals("phone") ? d.locate(r) : d.require(r);
        int radius = r.i("radius", d.setting("radius_miles"));
        int num = Math.max(1, Math.min(50, r.i("num", 15)));
        int page = Math.max(1, r.i("page", 1));
        List<Hit> found = new ArrayList<>();
        String what;
        if (kind.equals("people")) {
            String last = r.s("last_name"), first = r.s("first_name");
            if (last.isEmpty()) {
                String[] w = r.s("what").split("\\s+");
                last = w[w.length - 1];
                first = String.join(" ", Arrays.copyOf(w, w.length - 1));
            }
            if (last.isEmpty()) throw new Fail("Missing required parameter: last_name", 400);
            what = (first + " " + last).trim();
            for (JsonObject p : d.people) {
                if (starts(s(p, "last"), last) && starts(s(p, "first"), first) && miles(loc, p) <= radius) {
                    found.add(new Hit(p, miles(loc, p), 0));
                }
            }
            found.sort(Comparator.comparing((Hit h) -> s(h.rec, "last")).thenComparing(h -> s(h.rec, "first")).thenComparingDouble(Hit::dist));
        } else if (kind.equals("phone")) {
            String digits = (r.s("phone").isEmpty() ? r.need("what") : r.s("phone")).replaceAll("\\D", "");
            digits = digits.length() == 11 && digits.startsWith("1") ? digits.substring(1) : digits;
            if (digits.length() < 7) throw new Fail("Please enter a phone number with at least 7 digits", 400);
            what = digits;
            for (JsonObject x : Stream.concat(d.businesses.stream(), d.people.stream()).toList()) {
                if (s(x, "phone").endsWith(digits)) {
                    found.add(new Hit(x, loc == null ? 0 : miles(loc, x), 1));
                }
            }
            found.sort(Comparator.comparingDouble(Hit::dist));
        } else {
            what = r.need("what");
            List<String> tokens = words(what).stream().filter(t -> !STOP.contains(t)).map(Listings::stem).toList();
            for (JsonObject x : d.businesses) {
                int score = score(x, tokens);
                if (score > 0 && miles(loc, x) <= radius) {
                    found.add(new Hit(x, miles(loc, x), score));
                }
            }
            found.sort(Comparator.comparingInt((Hit h) -> -h.score).thenComparingDouble(Hit::dist));
        }
        // Featured (kind business, page 1 only, up to "featured") are left out of the organic list.
        List<Hit> featured = new ArrayList<>(), organic = new ArrayList<>();
        int featuredMax = kind.equals("business") ? Math.max(0, r.i("featured", 0)) : 0;
        for (Hit h : found) {
            (b(h.rec, "featured") && featured.size() < featuredMax ? featured : organic).add(h);
        }
        if (page > 1) featured.clear();
        int from = Math.min((page - 1) * num, organic.size());
        List<Hit> shown = organic.subList(from, Math.min(from + num, organic.size()));
        if (shown.isEmpty() && featured.isEmpty()) {
            throw new Fail("No results found for \"" + what + "\"" + (loc == null ? "" : " near " + loc.where()), 404);
        }
        String voter = voter(r);
        return Reply.ok(o("input", d.input(r, loc, what),
                "next_url", from + num < organic.size() ? r.with("page", String.valueOf(page + 1)) : null,
                "origin", loc == null ? null : d.placemark(loc),
                "total_results", found.size(),
                "show_claim_listing_button", o("listings", kind.equals("business")),
                "featured", o("listings", featured.stream().map(h -> listing(h.rec, loc, voter, h.score, false)).toList()),
                "organic", o("listings", shown.stream().map(h -> listing(h.rec, loc, voter, h.score, false)).toList())));
    }

    /** "people" / "phone" / "business" from type (SearchType.getStr(), or the old wp/yp/phone) and the other parameters. */
    private static String kind(Req r) {
        String t = r.s("type").toLowerCase(Locale.US);
        if (t.equals("wp") || t.contains("peop") || t.contains("person") || t.contains("white") || !r.s("last_name").isEmpty()) return "people";
        if (t.contains("phone") || t.contains("reverse") || (t.isEmpty() && r.s("what").matches("[\\d\\s().+-]{7,}"))) return "phone";
        return "business";
    }

    /** Every search word must hit the name (3), a category (2) or the text (1); 0 means no match. */
    private static int score(JsonObject b, List<String> tokens) {
        int total = 0;
        for (String t : tokens) {
            int best = words(s(b, "name")).stream().anyMatch(w -> prefix(stem(w), t)) ? 3
                    : words(String.join(" ", strs(b, "categories"))).stream().anyMatch(w -> prefix(stem(w), t)) ? 2
                    : words(s(b, "tagline") + " " + s(b, "description") + " " + strs(b, "menu")).stream().anyMatch(w -> stem(w).equals(t)) ? 1 : 0;
            if (best == 0) return 0;
            total += best;
        }
        return total;
    }

    private static boolean prefix(String word, String token) {
        return word.equals(token) || (token.length() >= 3 && word.startsWith(token));
    }

    private static boolean starts(String value, String prefix) {
        return value.toLowerCase(Locale.US).startsWith(prefix.toLowerCase(Locale.US));
    }

    private static List<String> words(String text) {
        return Arrays.stream(text.toLowerCase(Locale.US).split("[^a-z0-9]+")).filter(w -> !w.isEmpty()).toList();
    }

    private static String stem(String w) {
        if (w.endsWith("ies") && w.length() > 4) return w.substring(0, w.length() - 3) + "y";
        return w.endsWith("s") && !w.endsWith("ss") && w.length() > 3 ? w.substring(0, w.length() - 1) : w;
    }

    private static String voter(Req r) {
        return r.s("uid").isEmpty() ? "ip:" + r.ip : r.s("uid");
    }

    // ---------------------------------------------------------------- one listing (search entry or profile)

    private JsonObject listing(JsonObject rec, Loc loc, String voter, double relevance, boolean full) {
        String id = s(rec, "id");
        JsonObject l = o("listing_id", id, "provider_name", s(d.settings, "provider"), "placemark", d.placemark(rec, loc));
        if (rec.has("first")) {
            String name = s(rec, "first") + " " + s(rec, "last");
            l.add("details", o("business_name", name, "name", name, "phone", s(rec, "phone"), "listing_by", s(d.settings, "listing_by"), "id", id));
            l.add("urls", urls(rec, loc));
            return l;
        }
        List<JsonObject> revs = reviewsOf(id);
        double rating = revs.stream().mapToDouble(x -> n(x, "rating")).average().orElse(0);
        List<JsonObject> photos = objs(rec, "photos");
        l.add("details", o("business_name", s(rec, "name"), "name", s(rec, "name"), "description", s(rec, "description"),
                "hours", s(rec, "hours"), "listing_by", s(d.settings, "listing_by"), "logo", img("logo-" + id, 120, 120),
                "payment", s(rec, "payment"), "phone", s(rec, "phone"), "price_level", (int) n(rec, "price_level"),
                "rating", Math.round(rating * 10) / 10.0, "review_count", revs.size(), "tagline", s(rec, "tagline"),
                "email", s(rec, "email"), "id", id,
                "thumbnail", img(photos.isEmpty() ? "logo-" + id : s(photos.get(0), "id"), 120, 90)));
        l.add("images", StandInServer.el(photos.stream().map(p -> image(rec, p, voter)).toList()));
        l.add("urls", urls(rec, loc));
        l.add("additional", o("relevance_score", relevance, "claimed", b(rec, "featured") ? 1 : 0,
                "links", List.of(), "videos", List.of(), "menu", List.of()));
        if (full) {
            l.add("reviews", o("reviews", revs.stream().map(this::review).toList()));
            List<JsonObject> deals = objs(rec, "deals");
            if (!deals.isEmpty()) {
                l.add("deals", o("items", deals.stream().map(x -> deal(rec, x)).toList()));
            }
        }
        return l;
    }

    private JsonObject image(JsonObject rec, JsonObject photo, String voter) {
        String pid = s(photo, "id");
        Map<String, Integer> v = votes.getOrDefault(pid, Map.of());
        return o("id", pid, "url", img(pid, 400, 300), "caption_text", s(photo, "caption"), "business_name", s(rec, "name"),
                "deleted", "0", "404_error_count", imageErrors.getOrDefault(pid, 0), "height", 300, "width", 400,
                "latitude", n(rec, "lat"), "longitude", n(rec, "lng"), "provider", s(d.settings, "provider"),
                "status_flag", imageFlags.getOrDefault(pid, 4), "tags", String.join(",", strs(rec, "categories")),
                "user_full_name", "", "aggregate_score", v.values().stream().mapToInt(Integer::intValue).sum(),
                "user_score", v.getOrDefault(voter, 0));
    }

    private JsonObject urls(JsonObject rec, Loc loc) {
        String id = s(rec, "id");
        JsonObject u = o("serp_profile_hit", url(FEWS, "/serp_profile_hit.php?listing_id=" + id
                + (loc == null ? "" : "&latitude=" + loc.lat() + "&longitude=" + loc.lng())));
        for (String e : EVENTS) {
            u.addProperty(e + "_hit", track(e, id));
        }
        if (!rec.has("first")) {
            u.addProperty("claim_listing_hit", track("claim_listing", id));
            String[][] optional = {{"website", "profile_website"}, {"menu", "profile_menu"}, {"reservations", "profile_reservation"}, {"deals", "profile_coupon"}};
            for (String[] opt : optional) {
                if (rec.has(opt[0])) {
                    u.addProperty(opt[1] + "_hit", track(opt[1], id));
                }
            }
        }
        return u;
    }

    private static String track(String event, String id) {
        return url(FEWS, "/track.php?event=" + event + "&listing_id=" + id);
    }

    private JsonObject deal(JsonObject rec, JsonObject x) {
        LocalDate end = LocalDate.now().plusDays((long) n(x, "days"));
        String id = s(rec, "id");
        return o("details", o("business_name", s(rec, "name"), "name", s(x, "title"), "tagline", s(x, "title"), "id", s(x, "id"), "price", s(x, "price"),
                        "description", s(x, "title") + " at " + s(rec, "name") + ", " + s(rec, "address") + ". Valid until " + end + ".",
                        "phone", s(rec, "phone"), "thumbnail", img("logo-" + id, 120, 90)),
                "urls", o("profile_coupon_hit", track("profile_coupon", id) + "&deal=" + s(x, "id"),
                        "profile_loaded_hit", track("profile_loaded", id), "serp_impression_hit", track("serp_impression", id)),
                "additional", o("end_timestamp", String.valueOf(end.atTime(23, 59, 59).atZone(ZoneId.systemDefault()).toEpochSecond()),
                        "end_date", end.format(DateTimeFormatter.ofPattern("MM/dd/yyyy")), "offer_type", s(x, "type")));
    }

    /** Visible (not flagged) reviews of a listing, newest first. */
    private List<JsonObject> reviewsOf(String listingId) {
        return reviews.stream().filter(x -> s(x, "listing").equals(listingId) && !flaggedReviews.contains(s(x, "id")))
                .sorted(Comparator.comparing((JsonObject x) -> s(x, "date")).reversed()).toList();
    }

    /** A review in the shape ProfileClient / UserClient read. */
    JsonObject review(JsonObject rv) {
        JsonObject biz = d.byId.get(s(rv, "listing"));
        JsonObject who = server.accounts.person(s(rv, "uid"));
        String last = s(who, "last");
        JsonObject j = o("uid", s(rv, "uid"), "title", s(rv, "title"), "rating", (int) n(rv, "rating"), "text", s(rv, "text"),
                "author", (s(who, "first") + " " + (last.isEmpty() ? "" : last.charAt(0) + ".")).trim(),
                "url", url(PROFILES, "/profile.php?listing_id=" + s(rv, "listing")), "date", s(rv, "date"),
                "review_provider", s(d.settings, "provider"), "zalrera_id", s(rv, "uid"), "review_id", s(rv, "id"),
                "listing_id", s(rv, "listing"), "business_name", s(biz, "name"), "thoroughfare", s(biz, "address"),
                "locality", s(biz, "locality"),
                "administrative_area_code", s(d.region, "administrative_area_code"),
                "country_code", s(d.region, "country_code"), "postal_code", s(biz, "zip"), "phone", s(biz, "phone"));
        server.accounts.pictureUrls(s(rv, "uid")).entrySet().forEach(e -> j.add(e.getKey(), e.getValue()));
        return j;
    }

    // ---------------------------------------------------------------- profile (302 then JSON), tracking hits

    private JsonObject listingRecord(String id) {
        JsonObject rec = d.byId.get(id);
        if (rec == null || !(d.businesses.contains(rec) || d.people.contains(rec))) throw new Fail("No results found for listing " + id, 404);
        return rec;
    }

    Reply profileHit(Req r) {
        String id = r.need("listing_id");
        listingRecord(id);
        hits.merge("serp_profile|" + id, 1, Integer::sum);
        String pos = r.d("latitude") == null || r.d("longitude") == null ? "" : "&latitude=" + r.d("latitude") + "&longitude=" + r.d("longitude");
        return Reply.redirect(url(PROFILES, "/profile.php?listing_id=" + id + pos));
    }

    Reply profile(Req r) {
        JsonObject rec = listingRecord(r.need("listing_id"));
        Loc loc = d.locate(r);
        JsonObject l = listing(rec, loc, voter(r), 0, true);
        return Reply.ok(o("input", d.input(r, loc, ""), b(rec, "featured") ? "featured" : "organic", o("listings", List.of(l))));
    }

    Reply track(Req r) {
        String event = r.need("event");
        JsonObject rec = listingRecord(r.need("listing_id"));
        int count = hits.merge(event + "|" + s(rec, "id"), 1, Integer::sum);
        if (!PAGES.contains(event)) return Reply.ok(o("tracked", o("event", event, "listing_id", s(rec, "id"), "count", count), "success", true));
        StringBuilder h = new StringBuilder("<p>" + Reply.esc(s(rec, "tagline")) + "</p><p>" + Reply.esc(s(rec, "address") + ", "
                + s(rec, "locality") + ", NY " + s(rec, "zip")) + "<br>" + Data.prettyPhone(s(rec, "phone")) + "</p>");
        switch (event) {
            case "profile_menu" -> strs(rec, "menu").forEach(m -> h.append("<li>").append(Reply.esc(m)).append("</li>"));
            case "profile_coupon" -> objs(rec, "deals").forEach(x -> h.append("<li>").append(Reply.esc(s(x, "title"))).append("</li>"));
            case "profile_reservation" -> h.append("<p>Reservations and appointments by phone. Hours: ").append(Reply.esc(s(rec, "hours"))).append("</p>");
            case "claim_listing" -> h.append("<p>Is this your business? Call us to claim this listing.</p>");
            default -> h.append("<p>").append(Reply.esc(s(rec, "description"))).append("</p><p>").append(Reply.esc(s(rec, "hours"))).append("</p>");
        }
        return Reply.html(200, s(rec, "name"), h.toString());
    }

    // ---------------------------------------------------------------- placemark.php and launch.php

    Reply geo(Req r) {
        Loc loc = d.require(r);
        JsonObject pm = d.placemark(loc);
        pm.addProperty("canonical_for", r.s("where").isEmpty() ? loc.lat() + "," + loc.lng() : r.s("where"));
        pm.addProperty("ip", r.ip);
        return Reply.ok(o("input", d.input(r, loc, ""), "geo", o("placemark", pm)));
    }

    /** Search terms: every category (standard), the categories most common near the location (popular), plus nearby names. */
    Reply launch(Req r) {
        Loc loc = d.locate(r);
        int radius = d.setting("radius_miles");
        Map<String, Integer> near = new TreeMap<>();
        Set<String> all = new TreeSet<>();
        List<String> names = new ArrayList<>();
        for (JsonObject x : d.businesses) {
            all.addAll(strs(x, "categories"));
            if (loc == null || miles(loc, x) <= radius) {
                strs(x, "categories").forEach(c -> near.merge(c, 1, Integer::sum));
                names.add(s(x, "name"));
            }
        }
        List<String> popular = near.keySet().stream().sorted(Comparator.comparing((String c) -> -near.get(c)).thenComparing(c -> c)).limit(10).toList();
        List<String> places = d.places.stream().sorted(Comparator.comparingDouble(p -> loc == null ? 0 : miles(loc, p)))
                .map(p -> s(p, "locality") + ", " + s(d.region, "administrative_area_code")).toList();
        List<String> auto = new ArrayList<>(all);
        auto.addAll(names);
        // The timestamp changes only when the lists change (day of the data file + a hash of the lists).
        String ts = Instant.ofEpochMilli(d.modified).atZone(ZoneId.systemDefault()).toLocalDate().atStartOfDay()
                .plusSeconds(Math.floorMod((popular.toString() + places + auto).hashCode(), 43200))
                .format(DateTimeFormatter.ofPattern("yyyy-MM-dd hh:mm:ss"));
        return Reply.ok(o("input", d.input(r, loc, ""), "business_search_config", o("timestamp", ts,
                "standard_search_terms", o("items", items(all, ts)), "popular_search_terms", o("items", items(popular, ts)),
                "auto_complete_search_terms", o("items", items(auto, ts)), "auto_complete_locations", o("items", places))));
    }

    private static List<JsonObject> items(Iterable<String> terms, String ts) {
        List<JsonObject> l = new ArrayList<>();
        for (String t : terms) {
            String slug = t.toLowerCase(Locale.US).replaceAll("[^a-z0-9]+", "-");
            l.add(o("id", slug, "timestamp", ts, "display_name", t, "search_term", t, "icons", o("android_small",
                    img("icon-" + slug, 24, 24), "android_medium", img("icon-" + slug, 48, 48), "android_large", img("icon-" + slug, 72, 72))));
        }
        return l;
    }

    // ---------------------------------------------------------------- review_write.php, image_vote.php, flag_business_image.php

    /** status_flag 4 writes (or edits, with review_id), 1 deletes, 3 flags; writes and deletes need uid + challenge. */
    Reply writeReview(Req r) {
        int flag = r.i("status_flag", 4);
        String id = r.s("review_id");
        JsonObject rv = reviews.stream().filter(x -> !id.isEmpty() && s(x, "id").equals(id)).findFirst().orElse(null);
        if (!id.isEmpty() && rv == null) throw new Fail("No results found for review " + id, 404);
        if (flag == 3) {
            flaggedReviews.add(r.need("review_id"));
        } else if (flag == 1 || flag == 4) {
            String uid = s(server.accounts.authorize(r), "uid");
            if (rv != null && !s(rv, "uid").equals(uid)) throw new Fail("You can only change your own reviews", 403);
            if (flag == 1) {
                r.need("review_id");
                reviews.remove(rv);
            } else {
                int rating = r.i("rating", 0);
                if (rating < 1 || rating > 5) throw new Fail("Cannot submit a review without a rating (1 to 5)", 400);
                String text = r.need("text");
                if (rv == null) {
                    String listing = r.need("listing_id");
                    if (!d.businesses.contains(d.byId.get(listing))) throw new Fail("No results found for listing " + listing, 404);
                    rv = o("id", "RV" + (++reviewSeq), "listing", listing, "uid", uid);
                    reviews.add(rv);
                }
                String[] w = text.split("\\s+");
                rv.addProperty("title", String.join(" ", Arrays.copyOf(w, Math.min(6, w.length))));
                rv.addProperty("rating", rating);
                rv.addProperty("text", text);
                rv.addProperty("date", LocalDate.now().toString());
            }
        } else {
            throw new Fail("Unknown status_flag " + flag + " (1 delete, 3 flag, 4 write)", 400);
        }
        return Reply.ok(o("input", d.input(r, null, ""), "user", o("review", o("success", true,
                "review_id", rv == null ? id : s(rv, "id"), "status_flag", flag))));
    }

    /** score is the user's vote (-1, 0 or 1); the answer's score is that vote, aggregate_score the sum. */
    Reply vote(Req r) {
        String image = r.s("image_id").isEmpty() ? r.s("id") : r.s("image_id");
        JsonObject res = o("score", 0, "uid", r.s("uid"), "url", "", "success", false);
        if (image.isEmpty() || r.s("score").isEmpty() || !d.photoOwner.containsKey(image)) {
            String msg = image.isEmpty() ? "Missing required parameter: image_id" : r.s("score").isEmpty()
                    ? "Missing required parameter: score" : "No results found for image " + image;
            return Reply.ok(o("error", o("message", msg, "code", image.isEmpty() || r.s("score").isEmpty() ? 400 : 404), "profiles", res));
        }
        int score = Integer.signum(r.i("score", 0));
        Map<String, Integer> v = votes.computeIfAbsent(image, k -> new HashMap<>());
        if (score == 0) {
            v.remove(voter(r));
        } else {
            v.put(voter(r), score);
        }
        return Reply.ok(o("profiles", o("score", score, "aggregate_score", v.values().stream().mapToInt(Integer::intValue).sum(),
                "uid", r.s("uid"), "image_id", image, "url", img(image, 400, 300), "success", true)));
    }

    /** status_flag 5 = broken image (BadImageTask), 3 = flagged by a user; shown in later listings. */
    Reply flagImage(Req r) {
        String id = r.need("id");
        int flag = r.i("status_flag", -1);
        if (flag < 0) throw new Fail("Missing required parameter: status_flag", 400);
        imageFlags.put(id, flag);
        if (flag == 5) {
            imageErrors.merge(id, 1, Integer::sum);
        }
        return Reply.ok(o("flag", o("id", id, "provider", r.s("provider"), "status_flag", flag,
                "known_image", d.photoOwner.containsKey(id), "404_error_count", imageErrors.getOrDefault(id, 0)), "success", true));
    }

    /** A generated PNG for a known picture key (photo id, logo-, poster-, icon-); 404 otherwise. */
    Reply image(String sizeAndKey) {
        int x = sizeAndKey.indexOf('x'), slash = sizeAndKey.indexOf('/');
        String key = StandInServer.dec(sizeAndKey.substring(slash + 1));
        boolean known = d.photoOwner.containsKey(key) || key.startsWith("icon-")
                || (key.startsWith("logo-") && d.businesses.contains(d.byId.get(key.substring(5))))
                || (key.startsWith("poster-") && d.movies.contains(d.byId.get(key.substring(7))));
        if (!known) return new Reply(404, "text/plain; charset=utf-8", ("no picture " + key).getBytes(StandardCharsets.UTF_8));
        return new Reply(200, "image/png", Images.png(key, Integer.parseInt(sizeAndKey.substring(0, x)), Integer.parseInt(sizeAndKey.substring(x + 1, slash))));
    }
}
