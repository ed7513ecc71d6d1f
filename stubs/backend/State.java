// Stands in for the app's backend, which cannot be had here. This file holds its in-memory state:
// loaded from seed.json afresh for every server start, plus the accounts, sessions and per-user
// records the endpoints change, and the shapes shared by several endpoints (User, Community,
// balances, connected apps). Tests read it through BackendServer.state().
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import static backend.BackendServer.*;

/**
 * Builds the server's lookup maps from the seed JSON: load parses the file once and fill indexes
 * communities, redemption types, categories, questions, apps, offers and stories by their slug,
 * type, ref or id, dates offers and stories back from the load time, and turns each seeded user
 * into an Account whose transactions are sorted newest first. issue registers each Session under
 * both its access token and its refresh token, refresh swaps in a new access token on that same
 * object, and revoke drops both entries. authenticate strips a Bearer prefix and rejects tokens
 * older than the server's lifetime. userJson and the other shape builders assemble response
 * objects from an Account plus the seed, with userJson working on a deep copy of the account's
 * fields. Only setMaintenance and phoneCode lock the State themselves.
 */
public final class State {
    /** One user and everything the server keeps for them. */
    public static final class Account {
        public final int id;
        public String email;
        public String password;
        /** The User fields the user or the server set (first_name, has_validated_email, is_test_user, ...). */
        public final JsonObject fields = new JsonObject();
        /** Points per points type: "msr", "acpoints". */
        public final Map<String, Integer> points = new LinkedHashMap<>();
        /** Newest first; each in the WalletTransaction shape plus an "extra" object the server keeps. */
        public final List<JsonObject> transactions = new ArrayList<>();
        public final Set<String> communities = new LinkedHashSet<>();
        /** Offer id to started | completed | declined | terminated, with times and reasons. */
        public final Map<Integer, String> offerStatus = new HashMap<>();
        public final Map<Integer, Long> offerStartedAt = new HashMap<>();
        public final Map<Integer, Long> offerFinishedAt = new HashMap<>();
        public final Map<Integer, String> offerReasons = new HashMap<>();
        /** Story id to the marks it got: seen, opened. */
        public final Map<Integer, Set<String>> storyMarks = new HashMap<>();
        /** Profile item ref to its answer (a string or a list of strings), and when it was answered. */
        public final Map<String, JsonElement> answers = new LinkedHashMap<>();
        public final Map<String, Long> answeredAt = new HashMap<>();
        /** Offer id to the responses posted to its workshop record URL. */
        public final Map<Integer, JsonObject> workshopResponses = new HashMap<>();
        /** Offer guid to the javascript properties posted for it. */
        public final Map<String, JsonObject> jsProps = new HashMap<>();
        public final List<JsonObject> ratings = new ArrayList<>();
        public final List<JsonObject> votes = new ArrayList<>();
        public final List<JsonObject> trackEvents = new ArrayList<>();
        public final List<JsonObject> deviceTokens = new ArrayList<>();
        public final List<JsonObject> appsflyerIds = new ArrayList<>();
        public final List<JsonObject> popSuccesses = new ArrayList<>();
        public final Set<String> ackedQualifications = new LinkedHashSet<>();
        /** Connected app type to {setup_status, running_status, ad_clicked, credentials}. */
        public final Map<String, JsonObject> apps = new HashMap<>();
        /** The app-and-browser setup flags (preregistration_completed, terms_accepted, ...). */
        public final JsonObject usage = new JsonObject();
        /** Phone number to the last code sent to it. */
        public final Map<String, String> phoneCodes = new HashMap<>();
        public final Map<String, JsonObject> backups = new HashMap<>();
        public final List<JsonObject> dataPackages = new ArrayList<>();
        public final Map<String, JsonObject> uploads = new LinkedHashMap<>();
        public String resetToken;
        public long deleteRequestedAt;
        public int validationEmailsSent;
        public long lastTrackAt;

        Account(int id, String email, String password) { this.id = id; this.email = email; this.password = password; }

        public boolean flag(String key) { return bool(fields, key); }
        public int points(String type) { return points.getOrDefault(type, 0); }
        public JsonObject app(String type) {
            return apps.computeIfAbsent(type, t -> obj("setup_status", "not connected", "running_status", "not running", "ad_clicked", false));
        }
    }

    /** One login: an access token (with its issue time) and the refresh token that renews it. */
    public static final class Session {
        public final int userId; public final String refresh; public String access; public long issuedAt;
        Session(int userId, String access, String refresh) {
            this.userId = userId; this.access = access; this.refresh = refresh; this.issuedAt = System.currentTimeMillis();
        }
    }

    final JsonObject seed;
    public final Map<Integer, Account> users = new LinkedHashMap<>();
    public final Map<String, JsonObject> communities = new LinkedHashMap<>();
    public final Map<Integer, JsonObject> offers = new LinkedHashMap<>();
    public final Map<Integer, JsonObject> stories = new LinkedHashMap<>();
    public final Map<String, JsonObject> redemptionTypes = new LinkedHashMap<>();
    public final Map<String, JsonObject> categories = new LinkedHashMap<>();
    /** Profile question id to question; each carries "category" (its category ref). */
    public final Map<String, JsonObject> questions = new LinkedHashMap<>();
    public final Map<String, JsonObject> connectedApps = new LinkedHashMap<>();
    public final Map<String, Session> sessions = new HashMap<>();
    public final Map<String, Session> refreshes = new HashMap<>();
    /** Mails to support: {to, reply_to, cc, subject, body, sent}. */
    public final List<JsonObject> supportOutbox = new ArrayList<>();
    public boolean maintenance;
    public int minClientVersion;
    private int nextId = 10000;
    private final SecureRandom random = new SecureRandom();

    private State(JsonObject seed) { this.seed = seed; }

    static State load(Path file) {
        String text;
        try { text = new String(Files.readAllBytes(file), StandardCharsets.UTF_8); }
        catch (IOException e) { throw new UncheckedIOException("Backend seed not found at " + file.toAbsolutePath(), e); }
        State s = new State(JsonParser.parseString(text).getAsJsonObject());
        s.fill();
        return s;
    }

    private void fill() {
        maintenance = bool(seed, "maintenance");
        minClientVersion = num(seed, "min_client_version", 1);
        for (JsonObject c : objects(seed.get("communities"))) communities.put(str(c, "slug"), c);
        for (JsonObject r : objects(seed.get("redemption_types"))) redemptionTypes.put(str(r, "type"), r);
        for (JsonObject c : objects(seed.get("profile_categories"))) {
            categories.put(str(c, "ref"), c);
            for (JsonObject q : objects(c.get("questions"))) { q.addProperty("category", str(c, "ref")); questions.put(str(q, "id"), q); }
        }
        for (JsonObject a : objects(seed.get("connected_apps"))) connectedApps.put(str(a, "type"), a);
        long now = System.currentTimeMillis();
        for (JsonObject o : objects(seed.get("offers"))) {
            o.addProperty("offer_date", iso(now - num(o, "age_hours", 0) * 3_600_000L));
            offers.put(num(o, "id", 0), o);
        }
        for (JsonObject o : objects(seed.get("stories"))) {
            o.addProperty("updated_date", iso(now - num(o, "days_ago", 0) * 86_400_000L));
            o.remove("days_ago");
            stories.put(num(o, "id", 0), o);
        }
        for (JsonObject u : objects(seed.get("users"))) {
            Account a = new Account(num(u, "id", 0), str(u, "email"), str(u, "password"));
            for (String k : u.keySet())
                if (!Set.of("id", "email", "password", "points", "communities", "transactions", "data_packages").contains(k)) a.fields.add(k, u.get(k));
            JsonObject pts = child(u, "points");
            if (pts != null) for (String k : pts.keySet()) a.points.put(k, pts.get(k).getAsInt());
            a.communities.addAll(strings(u.get("communities")));
            for (JsonObject t : objects(u.get("transactions")))
                addTransaction(a, str(t, "title"), num(t, "amount_msr", 0), str(t, "type"), num(t, "status", 2),
                        now - num(t, "days_ago", 0) * 86_400_000L, obj("app", t.get("app")));
            for (JsonObject d : objects(u.get("data_packages"))) {
                d.addProperty("user", a.id);
                if (!d.has("status")) d.addProperty("status", 0);
                d.addProperty("added", now());
                a.dataPackages.add(d);
            }
            a.transactions.sort((x, y) -> str(y, "transaction_date").compareTo(str(x, "transaction_date")));
            users.put(a.id, a);
        }
    }

    public int nextId() { return ++nextId; }

    public String randomCode(int digits) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < digits; i++) b.append(random.nextInt(10));
        return b.toString();
    }

    public Account account(String email) {
        for (Account a : users.values()) if (a.email.equalsIgnoreCase(email == null ? "" : email.trim())) return a;
        return null;
    }

    public Map<Integer, Account> users() { return users; }
    public List<JsonObject> supportOutbox() { return supportOutbox; }
    public void setMaintenance(boolean on) { synchronized (this) { maintenance = on; } }

    /** The last code sent to a phone number, whoever asked for it. */
    public String phoneCode(String phoneNumber) {
        synchronized (this) {
            String n = normalizePhone(phoneNumber);
            for (Account a : users.values()) if (a.phoneCodes.containsKey(n)) return a.phoneCodes.get(n);
            return null;
        }
    }

    static String normalizePhone(String phone) { return phone == null ? "" : phone.replaceAll("[\\s()\\-.]", ""); }

    // ---- sessions ----

    public Session issue(Account a) {
        Session s = new Session(a.id, UUID.randomUUID().toString(), UUID.randomUUID().toString());
        sessions.put(s.access, s);
        refreshes.put(s.refresh, s);
        return s;
    }

    /** A new access token for a refresh token; the old access token stops working. */
    public Session refresh(String refreshToken) {
        Session s = refreshes.get(refreshToken);
        if (s == null || !users.containsKey(s.userId)) throw err(401, "token_not_valid", "Token is invalid or expired");
        sessions.remove(s.access);
        s.access = UUID.randomUUID().toString();
        s.issuedAt = System.currentTimeMillis();
        sessions.put(s.access, s);
        return s;
    }

    public void revoke(Session s) { sessions.remove(s.access); refreshes.remove(s.refresh); }

    Session sessionOf(String header) {
        String token = header == null ? "" : header.replaceFirst("(?i)^Bearer\\s+", "").trim();
        return sessions.get(token);
    }

    Account authenticate(String header) {
        if (header == null || header.trim().isEmpty())
            throw err(401, "not_authenticated", "Authentication credentials were not provided");
        Session s = sessionOf(header);
        if (s == null || !users.containsKey(s.userId))
            throw err(401, "not_authenticated", "The access token is not valid");
        if (System.currentTimeMillis() - s.issuedAt > BackendServer.accessTokenLifetimeMillis())
            throw err(401, "not_authenticated", "The access token has expired");
        return users.get(s.userId);
    }

    // ---- shapes shared by several endpoints ----

    public String selectedCommunity(Account a) {
        String sel = str(a.fields, "selected_community_slug");
        if (sel != null && a.communities.contains(sel)) return sel;
        return a.communities.isEmpty() ? str(seed, "default_community") : a.communities.iterator().next();
    }

    /** The community's own settings (rewards, onboarding template), kept out of the Community shape. */
    JsonObject communitySettings(String slug) {
        JsonObject c = communities.get(slug);
        return c == null ? new JsonObject() : child(c, "settings");
    }

    /** The Community shape (without the server-side settings). */
    public JsonObject communityJson(String slug) {
        JsonObject c = communities.get(slug);
        if (c == null) return null;
        JsonObject out = c.deepCopy();
        out.remove("settings");
        return out;
    }

    double pointsPerUnit(JsonObject rt) { return Math.max(1, num(rt, "points_per_unit", 100)); }

    /** The Balance / RedemptionType shape, one per redemption type. */
    JsonArray balances(Account a) {
        JsonArray out = new JsonArray();
        for (JsonObject rt : redemptionTypes.values()) {
            int bal = a.points(str(rt, "points"));
            out.add(obj("type", str(rt, "type"), "balance_msr", bal, "currency", str(rt, "points"),
                    "redeem_denominations", bool(rt, "redeem_denominations"), "redeem_full_balance", bool(rt, "redeem_full_balance"),
                    "redemption_currency", str(rt, "redemption_currency"), "redemption_currency_amount", bal / pointsPerUnit(rt),
                    "show_redemption_catalog", bool(rt, "show_redemption_catalog"),
                    "wallet_title", str(rt, "wallet_title"), "wallet_description", str(rt, "wallet_description")));
        }
        return out;
    }

    /** The ConnectedApps shape for one app type. */
    JsonObject connectedAppJson(Account a, String type) {
        JsonObject t = connectedApps.get(type);
        JsonObject s = a.app(type);
        boolean connected = "connected".equals(str(s, "setup_status"));
        return obj("id", num(t, "id", 0), "user", a.id, "type", type, "group", str(t, "group"),
                "setup_status", str(s, "setup_status"), "running_status", str(s, "running_status"),
                "ad_clicked", bool(s, "ad_clicked"), "display_ad", bool(t, "display_ad") && !connected && !bool(s, "ad_clicked"), "details", t.get("details"));
    }

    JsonArray connectedAppsJson(Account a) {
        JsonArray out = new JsonArray();
        for (String type : connectedApps.keySet()) out.add(connectedAppJson(a, type));
        return out;
    }

    public boolean categoryComplete(Account a, String ref) {
        JsonObject c = categories.get(ref);
        if (c == null) return false;
        for (JsonObject q : objects(c.get("questions"))) if (!a.answers.containsKey(str(q, "id"))) return false;
        return true;
    }

    int successfulInvites(Account a) {
        int n = 0;
        String code = str(a.fields, "invite_code");
        for (Account o : users.values()) if (code != null && code.equals(str(o.fields, "invited_by_code"))) n++;
        return n;
    }

    /** The User shape; with a session it carries the access and refresh tokens. */
    public JsonObject userJson(Account a, Session s) {
        JsonObject u = a.fields.deepCopy();
        String sel = selectedCommunity(a);
        JsonObject settings = communitySettings(sel);
        JsonObject def = redemptionTypes.values().iterator().next();
        int msr = a.points("msr");
        JsonArray cs = new JsonArray();
        for (String slug : a.communities) if (communities.containsKey(slug)) cs.add(communityJson(slug));
        u.addProperty("id", a.id);
        u.addProperty("email", a.email);
        u.addProperty("selected_community_slug", sel);
        u.addProperty("community_slug", sel);
        u.add("communities", cs);
        u.addProperty("balance_msr", msr);
        u.addProperty("balance_lcy", msr / pointsPerUnit(def));
        u.add("balances", balances(a));
        u.addProperty("successful_invites", successfulInvites(a));
        u.addProperty("invite_reward_msr", num(settings, "invite_reward_msr", 0));
        u.addProperty("invite_user_limit", num(settings, "invite_user_limit", 0));
        u.addProperty("validation_reward_msr", num(settings, "validation_reward_msr", 0));
        u.addProperty("invite_url", "{base}invite?code=" + str(a.fields, "invite_code"));
        u.addProperty("refer_a_friend_enabled", bool(settings, "refer_a_friend_enabled") && !a.flag("is_fraud_suspect"));
        u.addProperty("is_fraud_suspect", a.flag("is_fraud_suspect"));
        String basics = str(seed, "basic_category");
        if (basics != null) u.addProperty("has_filled_basic_demos", categoryComplete(a, basics));
        u.add("connected_apps", connectedAppsJson(a));
        if (s != null) { u.addProperty("access", s.access); u.addProperty("refresh", s.refresh); }
        return u;
    }

    /** Records a wallet transaction (newest first) and returns it. */
    JsonObject addTransaction(Account a, String title, int amountMsr, String type, int status, long at, JsonObject extra) {
        JsonObject t = obj("id", nextId(), "amount_msr", amountMsr, "title", title,
                "title_style", "bold", "description", (amountMsr >= 0 ? "+" : "") + amountMsr + " points",
                "description_style", amountMsr >= 0 ? "highlighted" : "normal", "transaction_date", iso(at),
                "details_available", true, "status", status, "type", type, "extra", extra == null ? new JsonObject() : extra);
        a.transactions.add(0, t);
        return t;
    }
}
