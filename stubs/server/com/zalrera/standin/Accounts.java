/*
 * Stand-in for the user services: userscore launch / login / create_registered_account /
 * forgot_password / update_account / logout / flag_profile_image (.php, on userscore.publisher-services.example
 * and userscore.example), images users_core/upload_profile_image.php and profile pictures, and
 * profilescore user_activity.php. Accounts and pictures are kept in memory for the server's life.
 */
package com.zalrera.standin;

import static com.zalrera.standin.Data.n;
import static com.zalrera.standin.Data.s;
import static com.zalrera.standin.StandInServer.IMAGES;
import static com.zalrera.standin.StandInServer.enc;
import static com.zalrera.standin.StandInServer.o;
import static com.zalrera.standin.StandInServer.url;

import com.google.gson.JsonObject;
import com.zalrera.standin.StandInServer.Fail;
import com.zalrera.standin.StandInServer.Reply;
import com.zalrera.standin.StandInServer.Req;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.time.LocalDate;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class Accounts {

    private static final String[] FIELDS = {"first_name", "last_name", "gender", "birth_date", "business_owner", "business_name", "business_zip"};
    private static final int[] SIZES = {70, 120, 140, 200, 240, 300, 400, 600};
    private static final String BAD_LOGIN = "The email or password you entered is incorrect.";

    private final StandInServer server;
    private final Data d;
    private final Map<String, JsonObject> accounts = new LinkedHashMap<>();
    private final Map<String, byte[]> pictures = new HashMap<>();
    private final Map<String, Integer> pictureVersion = new HashMap<>();
    private final Set<String> flaggedPictures = new HashSet<>();

    Accounts(StandInServer server) {
        this.server = server;
        this.d = server.data;
    }

    Reply handle(Req r) {
        switch (r.path) {
            case "/launch.php": return launch(r);
            case "/login.php": return login(r);
            case "/create_registered_account.php": return create(r);
            case "/forgot_password.php": return forgot(r);
            case "/update_account.php": return update(r);
            case "/logout.php": return Reply.ok(o("users", o("uid", anonymous(r), "success", true)));
            case "/flag_profile_image.php": return flagPicture(r);
            default: return Reply.error(404, "Unknown request: " + r.host + r.path, 404);
        }
    }

    // ---------------------------------------------------------------- helpers

    static String md5(String text) {
        try {
            byte[] h = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, h));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Compares two hex digests, ignoring case and leading zeros (some MD5 helpers drop them). */
    private static boolean sameHash(String sent, String expected) {
        return !sent.isEmpty() && sent.replaceFirst("^0+", "").equalsIgnoreCase(expected.replaceFirst("^0+", ""));
    }

    private boolean passwordMatches(JsonObject account, String challenge) {
        return account != null && sameHash(challenge, md5(s(account, "password") + s(d.settings, "challenge_salt")));
    }

    /** The app sends the email unencoded, so a '+' arrives as a space. */
    private static String email(Req r) {
        return r.s("email").replace(' ', '+').toLowerCase(Locale.US);
    }

    private JsonObject byEmail(String email) {
        return accounts.values().stream().filter(a -> s(a, "email").equals(email)).findFirst().orElse(null);
    }

    /** A stable uid for a device that is not logged in. */
    private static String anonymous(Req r) {
        return "a" + md5(r.s("deviceid").isEmpty() ? r.ip : r.s("deviceid")).substring(0, 10);
    }

    /** Copies the profile fields present in the request ("null" means not given). */
    private static void copyFields(Req r, JsonObject account) {
        for (String f : FIELDS) {
            String v = r.p.get(f);
            if (v != null && !v.trim().equals("null")) {
                account.addProperty(f, v.trim());
            }
        }
    }

    /** first/last/since of a member: a runtime account or a reviewer from the data file; empty when unknown. */
    JsonObject person(String uid) {
        JsonObject a = accounts.get(uid);
        if (a != null) return o("first", s(a, "first_name"), "last", s(a, "last_name"), "since", s(a, "member_since"));
        JsonObject rv = d.byId.get(uid);
        return rv != null && d.reviewers.contains(rv) ? rv : new JsonObject();
    }

    JsonObject pictureUrls(String uid) {
        String base = "/users_core/profile_image.php?uid=" + enc(uid) + "&v=" + pictureVersion.getOrDefault(uid, 0) + "&size=";
        JsonObject j = new JsonObject();
        for (int size : SIZES) {
            j.addProperty("profile_image_" + size, url(IMAGES, base + size));
        }
        j.addProperty("profile_image_orig", url(IMAGES, base + "orig"));
        return j;
    }

    private JsonObject user(JsonObject a) {
        String first = s(a, "first_name"), last = s(a, "last_name");
        JsonObject u = o("uid", s(a, "uid"), "email", s(a, "email"), "alias", (first + " " + (last.isEmpty() ? "" : last.charAt(0) + ".")).trim(),
                "member_since", s(a, "member_since"), "success", true);
        for (String f : FIELDS) {
            u.addProperty(f, s(a, f));
        }
        pictureUrls(s(a, "uid")).entrySet().forEach(e -> u.add(e.getKey(), e.getValue()));
        return u;
    }

    /** The logged-in author of a review request: uid (stats) + challenge = MD5(password + salt). */
    JsonObject authorize(Req r) {
        JsonObject a = accounts.get(r.s("uid"));
        if (!passwordMatches(a, r.s("challenge"))) throw new Fail("Please log in to write or change a review", 401);
        return a;
    }

    // ---------------------------------------------------------------- actions

    private Reply launch(Req r) {
        String uid = r.s("uid").isEmpty() || r.s("uid").equals("0") ? anonymous(r) : r.s("uid");
        JsonObject c = d.settings.getAsJsonObject("featured_listings_color");
        return Reply.ok(o("next_url", "", "users", o("uid", uid, "success", true, "registered", accounts.containsKey(uid),
                "latest_android_version", d.setting("latest_android_version"),
                "ad_settings", o("featured_listings_number", d.setting("featured_listings_number"),
                        "featured_listings_color_a", n(c, "a"), "featured_listings_color_r", (int) n(c, "r"),
                        "featured_listings_color_g", (int) n(c, "g"), "featured_listings_color_b", (int) n(c, "b"),
                        "banner_ads", s(d.settings, "banner_ads")))));
    }

    private Reply login(Req r) {
        r.need("email");
        JsonObject a = byEmail(email(r));
        if (!passwordMatches(a, r.need("password"))) throw new Fail(BAD_LOGIN, 401);
        if (!r.s("push_notification_id").isEmpty()) {
            a.addProperty("push_notification_id", r.s("push_notification_id"));
        }
        return Reply.ok(o("users", user(a)));
    }

    private Reply create(Req r) {
        r.need("email");
        String email = email(r);
        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) throw new Fail("Please enter a valid email address", 400);
        String password = r.need("password");
        if (byEmail(email) != null) throw new Fail("An account already exists for " + email, 409);
        String uid = "u" + md5(email).substring(0, 10);
        JsonObject a = o("uid", uid, "email", email, "password", password, "member_since", LocalDate.now().toString(),
                "push_notification_id", r.s("push_notification_id"));
        copyFields(r, a);
        accounts.put(uid, a);
        return Reply.ok(o("users", user(a)));
    }

    /** Finds the account by uid (the email may be the new one), checks the challenge, applies the changes. */
    private Reply update(Req r) {
        JsonObject a = accounts.containsKey(r.s("uid")) ? accounts.get(r.s("uid")) : byEmail(email(r));
        if (!passwordMatches(a, r.need("password"))) throw new Fail(BAD_LOGIN, 401);
        String email = email(r);
        if (!email.isEmpty() && !email.equals(s(a, "email"))) {
            if (byEmail(email) != null) throw new Fail("An account already exists for " + email, 409);
            a.addProperty("email", email);
        }
        if (!r.s("new_password").isEmpty()) {
            a.addProperty("password", r.s("new_password"));
        }
        copyFields(r, a);
        return Reply.ok(o("users", user(a)));
    }

    /**
     * Only looks the address up: no mail goes out, yet the reply still says instructions were sent
     * and reports email_sent as true.
     */
    private Reply forgot(Req r) {
        r.need("email");
        String email = email(r);
        if (byEmail(email) == null) throw new Fail("We couldn't find an account for " + email, 404);
        return Reply.ok(o("message", "We sent instructions for resetting your password to " + email + ".",
                "users", o("email_sent", true, "email", email, "success", true)));
    }

    /** FLAG_PROFILE / FLAGTYPE.IMAGE: the member's picture is replaced by the generated one. */
    private Reply flagPicture(Req r) {
        String uid = r.need("flag_uid");
        if (person(uid).size() == 0) throw new Fail("No results found for member " + uid, 404);
        flaggedPictures.add(uid);
        pictureVersion.merge(uid, 1, Integer::sum);
        return Reply.ok(o("users", o("uid", uid, "success", true), "user", o("review", o("success", true, "review_id", r.s("review_id")))));
    }

    /** Multipart part "image" (or a raw image body); status_flag=1 deletes the picture. */
    Reply upload(Req r) {
        JsonObject a = accounts.get(r.s("uid"));
        if (a == null) throw new Fail("Please log in before uploading a picture", 401);
        String uid = s(a, "uid");
        if (r.i("status_flag", 4) == 1) {
            pictures.remove(uid);
        } else {
            byte[] image = r.contentType.startsWith("image/") ? r.body : part(r, "image");
            if (image == null || image.length == 0) throw new Fail("Missing required parameter: image", 400);
            pictures.put(uid, image);
            flaggedPictures.remove(uid);
        }
        pictureVersion.merge(uid, 1, Integer::sum);
        JsonObject u = pictureUrls(uid);
        u.addProperty("uid", uid);
        u.addProperty("success", true);
        return Reply.ok(o("users", u));
    }

    private static byte[] part(Req r, String name) {
        Matcher m = Pattern.compile("boundary=\"?([^\";]+)").matcher(r.contentType);
        if (!m.find()) return null;
        String all = new String(r.body, StandardCharsets.ISO_8859_1);
        for (String p : all.split(Pattern.quote("--" + m.group(1)))) {
            int head = p.indexOf("\r\n\r\n");
            if (head > 0 && p.substring(0, head).matches("(?is).*name=\"" + name + "\".*")) {
                String content = p.substring(head + 4);
                return content.substring(0, content.endsWith("\r\n") ? content.length() - 2 : content.length()).getBytes(StandardCharsets.ISO_8859_1);
            }
        }
        return null;
    }

    /** The uploaded picture of a member (unless flagged or deleted), otherwise a generated one. */
    Reply picture(Req r) {
        String uid = r.need("uid");
        if (person(uid).size() == 0) return new Reply(404, "text/plain; charset=utf-8", ("no member " + uid).getBytes(StandardCharsets.UTF_8));
        byte[] own = flaggedPictures.contains(uid) ? null : pictures.get(uid);
        if (own != null) {
            boolean png = own.length > 3 && own[1] == 'P' && own[2] == 'N' && own[3] == 'G';
            return new Reply(200, png ? "image/png" : "image/jpeg", own);
        }
        int size = r.i("size", 600);
        return new Reply(200, "image/png", Images.png("user-" + uid, size, size));
    }

    /** USER_ACTIVITY: a member's reviews (profiles.listings[0].user). */
    Reply activity(Req r) {
        String uid = r.need("activity_uid");
        JsonObject who = person(uid);
        if (who.size() == 0) throw new Fail("No results found for member " + uid, 404);
        List<JsonObject> mine = server.listings.reviews.stream().filter(x -> s(x, "uid").equals(uid))
                .sorted(Comparator.comparing((JsonObject x) -> s(x, "date")).reversed()).map(server.listings::review).toList();
        JsonObject user = o("uid", uid, "first_name", s(who, "first"), "member_since", s(who, "since"), "total_reviews", mine.size(), "reviews", mine);
        pictureUrls(uid).entrySet().forEach(e -> user.add(e.getKey(), e.getValue()));
        return Reply.ok(o("next_url", "", "profiles", o("listings", Arrays.asList(o("user", user)))));
    }
}
