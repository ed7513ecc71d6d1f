// Stands in for the app's backend, which cannot be had here. This file serves the user's data: the
// profile (categories, their surveys and items, answers, featured items, network votes, tracking of
// new items, postal code), connected apps (social sign-ins, survey partners, app-and-browser usage
// setup), profile backups and the data inbox packages.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static backend.BackendServer.*;
import static backend.BackendServer.Auth.*;

final class ProfileApi {
    private ProfileApi() {}

    private static final String V1 = "api/v1/";
    /** App-and-browser setup actions and the status flag each one sets. */
    private static final Map<String, String> USAGE_STEPS = new LinkedHashMap<>();
    static {
        USAGE_STEPS.put("preregister", "preregistration_completed");
        USAGE_STEPS.put("accept-terms", "terms_accepted");
        USAGE_STEPS.put("vpn-installed", "vpn_installed");
        USAGE_STEPS.put("vpn-certificate-installed", "vpn_certificate_installed");
        USAGE_STEPS.put("accessibility-enabled", "accessibility_permission_enabled");
    }

    static void register(BackendServer s) {
        s.route("GET", V1 + "profile/categories/{id}/surveys/standard", USER, q -> {
            JsonObject c = category(q);
            return FeedApi.survey(q.st, q.user, "profile-" + str(c, "ref"), child(c, "label"), categoryJson(q.st, q.user, c, false),
                    objects(c.get("questions")));
        });
        s.route("GET", V1 + "profile/categories/{id}/items", USER, q -> {
            JsonObject c = category(q);
            JsonArray out = new JsonArray();
            for (JsonObject x : objects(c.get("questions"))) out.add(item(c, x));
            return out;
        });
        s.route("GET", V1 + "profile/annotated-categories", USER, ProfileApi::annotatedCategories);
        s.route("GET", V1 + "profile/items-and-values", USER, q -> itemValues(q, false));
        s.route("GET", V1 + "profile/featured-items", USER, q -> itemValues(q, true));
        s.route("POST", V1 + "profile/update", USER, ProfileApi::update);
        s.route("POST", V1 + "profile-events/track-new-items", USER, q -> {
            String source = q.str("source");
            long since = q.user.lastTrackAt;
            long fresh = q.user.answeredAt.values().stream().filter(t -> t > since).count();
            q.user.lastTrackAt = System.currentTimeMillis();
            q.user.trackEvents.add(obj("source", source, "platform", q.opt("platform"), "new_items", fresh, "tracked", now()));
            return obj("message", fresh + " new profile item(s) tracked from " + source);
        });
        s.route("POST", V1 + "geo/resolve-postal-code-for-profile", USER, ProfileApi::postalCode);
        s.route("GET", V1 + "connected-apps", USER, q -> q.st.connectedAppsJson(q.user));
        s.route("GET", V1 + "connected-apps/{type}", USER, q -> q.st.connectedAppJson(q.user, app(q)));
        s.route("POST", V1 + "connected-apps/{type}/{action}", USER, ProfileApi::appAction);
        s.route("POST", V1 + "connected-apps/{type}/ad/clicked", USER, q -> {
            String type = app(q);
            q.user.app(type).addProperty("ad_clicked", true);
            return obj("code", "ad_clicked", "message", "Ad click for " + type + " recorded");
        });
        s.route("GET", V1 + "connected-apps/app-and-browser/{action}", USER, q -> {
            if (!"status".equals(q.p("action"))) throw err(404, "not_found", "Unknown app-and-browser query " + q.p("action"));
            return usageStatus(q.st, q.user);
        });
        s.route("POST", V1 + "connected-apps/app-and-browser/{action}", USER, ProfileApi::usageAction);
        s.route("POST", V1 + "profile-backup", USER, q -> {
            String tag = q.opt("tag") == null ? "all" : q.opt("tag"), profile = q.str("encrypted_profile");
            JsonObject prev = q.user.backups.get(tag);
            JsonObject b = obj("id", java.util.UUID.randomUUID().toString(), "user", q.user.id, "tag", tag, "encrypted_profile", profile,
                    "version", prev == null ? 1 : num(prev, "version", 0) + 1, "modified_date", now(),
                    "properties", obj("length", profile.length()));
            q.user.backups.put(tag, b);
            return b;
        });
        s.route("GET", V1 + "profile-backup/{tag}", USER, q -> {
            JsonObject b = q.user.backups.get(q.p("tag"));
            if (b == null) throw err(404, "backup_not_found", "No backup tagged " + q.p("tag"));
            return b;
        });
        s.route("GET", V1 + "data-packages", USER, q -> {
            int status = toInt(q.q("status") == null ? "0" : q.q("status"), 0);
            JsonArray out = new JsonArray();
            for (JsonObject d : q.user.dataPackages) if (num(d, "status", 0) == status) out.add(d);
            return out;
        });
        s.route("POST", V1 + "mark-data-packages-as-processed", USER, q -> {
            List<Integer> ids = ids(q, "data_package_ids");
            List<JsonObject> found = new ArrayList<>();
            for (int id : ids) {
                JsonObject d = q.user.dataPackages.stream().filter(x -> num(x, "id", 0) == id).findFirst().orElse(null);
                if (d == null) throw err(404, "package_not_found", "No data package " + id);
                found.add(d);
            }
            String when = now();
            for (JsonObject d : found) { d.addProperty("status", 1); d.addProperty("processed_on", when); }
            return obj("message", found.size() + " data package(s) processed", "processed_on", when);
        });
    }

    // ---- profile ----

    private static JsonObject category(Req q) {
        String id = q.p("id");
        for (JsonObject c : q.st.categories.values()) if (id.equals(str(c, "ref")) || id.equals(str(c, "uid"))) return c;
        throw err(404, "category_not_found", "No profile category " + id);
    }

    /** The DataCategory shape (or the survey's Category shape when annotated is false). */
    private static JsonObject categoryJson(State st, State.Account a, JsonObject c, boolean annotated) {
        JsonObject out = obj("ref", str(c, "ref"), "uid", str(c, "uid"), "order", num(c, "order", 0), "label", c.get("label"),
                "intro_text", c.get("intro_text"), "preferred_icon", c.get("preferred_icon"), "source", str(c, "source"));
        if (annotated) { out.addProperty("color", str(c, "color")); out.addProperty("completed", st.categoryComplete(a, str(c, "ref"))); }
        return out;
    }

    /** The ProfileSurveyCategoryItem shape of a question. */
    private static JsonObject item(JsonObject c, JsonObject x) {
        boolean multi = "checkbox".equals(str(x, "widget"));
        boolean numeric = "number".equals(str(x, "widget"));
        JsonArray widgets = arr(List.of(str(x, "widget")));
        return obj("ref", str(x, "id"), "uid", str(c, "uid") + "." + str(x, "id"), "label", x.get("label"), "question", x.get("question"),
                "default_targeting_label", x.get("label"), "choices", x.has("choices") ? x.get("choices") : new JsonArray(),
                "choices_source", obj("auto_expand", false, "path", "", "type", "static"),
                "computation", obj("source_uid", "", "type", "none"), "computed", false, "applicable_if", new JsonObject(),
                "data_type", numeric ? "integer" : "string", "value_type", numeric ? "number" : "choice",
                "selection_type", multi ? "multiple" : "single", "min", num(x, "min", 0), "max", num(x, "max", 0), "step", 1,
                "prefix", "", "suffix", "", "max_suffix", "", "example_text", "", "related_to", new JsonArray(),
                "preferred_widget", obj("survey", widgets, "targeting", widgets), "valid_for", arr(List.of("survey", "targeting")));
    }

    private static Object annotatedCategories(Req q) {
        JsonArray cats = new JsonArray();
        int done = 0, answered = 0;
        List<JsonObject> sorted = new ArrayList<>(q.st.categories.values());
        sorted.sort((x, y) -> num(x, "order", 0) - num(y, "order", 0));
        for (JsonObject c : sorted) {
            JsonObject j = categoryJson(q.st, q.user, c, true);
            if (bool(j, "completed")) done++;
            cats.add(j);
        }
        for (String ref : q.st.questions.keySet()) if (q.user.answers.containsKey(ref)) answered++;
        int total = q.st.questions.size(), pct = total == 0 ? 0 : answered * 100 / total;
        long connected = q.st.connectedApps.keySet().stream().filter(t -> "connected".equals(str(q.user.app(t), "setup_status"))).count();
        JsonArray tiles = new JsonArray();
        tiles.add(obj("tile_type", "profile_completion", "title", "Profile completed", "subtitle", answered + " of " + total + " questions",
                "value", String.valueOf(pct), "show_percentage_sign", true, "show_progress_bar", true, "progress_bar_percentage", pct, "color", "#4A90E2"));
        tiles.add(obj("tile_type", "connected_apps", "title", "Connected apps", "subtitle", connected + " of " + q.st.connectedApps.size() + " apps",
                "value", String.valueOf(connected), "show_percentage_sign", false, "show_progress_bar", false, "progress_bar_percentage", 0, "color", "#50E3C2"));
        return obj("total_count", q.st.categories.size(), "completed_count", done, "stat_tiles", tiles, "categories", cats);
    }

    /** ProfileItemValues (all answers) or ProfileFeaturedItem (answered featured questions) in the asked language. */
    private static Object itemValues(Req q, boolean featured) {
        String lang = q.q("language");
        JsonArray out = new JsonArray();
        int priority = 0;
        for (JsonObject x : q.st.questions.values()) {
            if (featured && !bool(x, "featured")) continue;
            priority++;
            JsonElement answer = q.user.answers.get(str(x, "id"));
            if (answer == null) continue;
            JsonObject c = q.st.categories.get(str(x, "category"));
            JsonArray choices = new JsonArray();
            for (String v : strings(answer)) {
                String l = v;
                for (JsonObject ch : objects(x.get("choices"))) if (v.equals(str(ch, "value"))) l = label(child(ch, "label"), lang);
                choices.add(obj("label", l, "standalone_label", label(child(x, "label"), lang) + ": " + l, "value", v));
            }
            JsonObject j = obj("category_ref", str(c, "ref"), "ref", str(x, "id"), "label", label(child(x, "label"), lang), "choices", choices);
            if (featured) j.addProperty("priority", priority); else j.addProperty("category_label", label(child(c, "label"), lang));
            out.add(j);
        }
        return out;
    }

    /** Checks an answer against its question and stores it. */
    static void storeAnswer(State st, State.Account a, String ref, JsonElement value) {
        JsonObject x = st.questions.get(ref);
        if (x == null) throw err(400, "unknown_item", "Unknown profile item " + ref);
        List<String> values = strings(value);
        if (values.isEmpty()) throw err(400, "invalid_value", "No value for " + ref);
        boolean multi = "checkbox".equals(str(x, "widget"));
        if (!multi && values.size() > 1) throw err(400, "invalid_value", ref + " takes one value");
        for (String v : values) {
            List<JsonObject> choices = objects(x.get("choices"));
            if (!choices.isEmpty() && choices.stream().noneMatch(ch -> v.equals(str(ch, "value"))))
                throw err(400, "invalid_value", "'" + v + "' is not a choice of " + ref);
            if ("number".equals(str(x, "widget"))) {
                int n = toInt(v, Integer.MIN_VALUE);
                if (n < num(x, "min", Integer.MIN_VALUE + 1) || n > num(x, "max", Integer.MAX_VALUE))
                    throw err(400, "invalid_value", "'" + v + "' is out of range for " + ref);
            }
        }
        a.answers.put(ref, multi ? arr(values) : p(values.get(0)));
        a.answeredAt.put(ref, System.currentTimeMillis());
    }

    /** Profile items (and the periodic network vote that carries them). */
    private static Object update(Req q) {
        JsonObject items = child(q.json(), "items");
        if (items != null) {
            for (String ref : items.keySet()) if (!q.st.questions.containsKey(ref)) throw err(400, "unknown_item", "Unknown profile item " + ref);
            for (String ref : items.keySet()) storeAnswer(q.st, q.user, ref, items.get(ref));
        }
        String when = now();
        String type = q.opt("type") == null ? "periodic-update" : q.opt("type");
        q.user.votes.add(obj("guid", q.opt("guid"), "type", type, "communities", q.json().get("communities"),
                "country", q.opt("country"), "items", items == null ? 0 : items.size(), "voted_on", when));
        return obj("message", (items == null ? 0 : items.size()) + " profile item(s) updated (" + type + ")", "voted_on", when);
    }

    private static Object postalCode(Req q) {
        String country = q.str("country"), code = q.str("postal_code").trim().toUpperCase();
        JsonObject countries = child(q.st.seed, "countries");
        String id = null;
        for (String k : countries.keySet()) if (k.equals(country) || country.equalsIgnoreCase(str(child(countries, k), "symbol"))) id = k;
        if (id == null) throw err(400, "invalid_country", "Unknown country " + country);
        JsonObject c = child(countries, id);
        if (!code.matches(str(c, "postal_code"))) throw err(400, "invalid_postal_code", code + " is not a valid postal code in " + str(c, "symbol"));
        q.user.fields.addProperty("postal_code", code);
        return obj("postal_code", code, "country", str(c, "symbol"), "country_of_residence", id);
    }

    // ---- connected apps ----

    private static String app(Req q) {
        String type = q.p("type");
        if (!q.st.connectedApps.containsKey(type)) throw err(404, "app_not_found", "No connected app " + type);
        return type;
    }

    private static void setConnected(State.Account a, String type, boolean on) {
        a.app(type).addProperty("setup_status", on ? "connected" : "not connected");
        a.app(type).addProperty("running_status", on ? "running" : "not running");
    }

    /** Social apps answer APIMessage and need the sign-in payload; survey partners answer ConnectedApps. */
    private static Object appAction(Req q) {
        String type = app(q), action = q.p("action");
        boolean social = "social".equals(str(q.st.connectedApps.get(type), "kind"));
        if (!action.equals("connect") && !action.equals("disconnect")) throw err(400, "unknown_action", "Unknown action " + action);
        boolean on = action.equals("connect");
        if (social && on && q.json().size() == 0) throw err(400, "missing_credentials", "The sign-in result of " + type + " is required");
        setConnected(q.user, type, on);
        if (social) {
            if (on) q.user.app(type).add("credentials", q.json().deepCopy()); else q.user.app(type).remove("credentials");
            return obj("code", on ? "connected" : "disconnected", "message", type + (on ? " connected" : " disconnected"));
        }
        return q.st.connectedAppJson(q.user, type);
    }

    /** AppBrowserUsageStatusResponse. */
    private static JsonObject usageStatus(State st, State.Account a) {
        JsonObject cfg = child(st.seed, "app_and_browser");
        JsonObject out = obj("user_id", a.id);
        for (String flag : USAGE_STEPS.values()) out.addProperty(flag, bool(a.usage, flag));
        for (String k : List.of("terms_url", "accessibility_url", "intro_url", "setup_complete_url")) out.addProperty(k, str(cfg, k));
        return out;
    }

    private static Object usageAction(Req q) {
        String action = q.p("action");
        State.Account a = q.user;
        JsonObject cfg = child(q.st.seed, "app_and_browser");
        if (USAGE_STEPS.containsKey(action)) {
            a.usage.addProperty(USAGE_STEPS.get(action), true);
            if (action.equals("preregister")) {
                a.fields.addProperty("app_and_browser_app_preregistration_email", "contributor-" + a.id + "@" + str(cfg, "email_domain"));
                a.fields.addProperty("app_and_browser_vpn_setup_required", bool(cfg, "vpn_setup_required"));
            }
        } else if (action.equals("activate")) {
            if (!bool(a.usage, "preregistration_completed") || !bool(a.usage, "terms_accepted"))
                throw err(400, "setup_incomplete", "Preregister and accept the terms before activating");
            setConnected(a, "app-and-browser", true);
        } else if (action.equals("deactivate")) {
            setConnected(a, "app-and-browser", false);
        } else throw err(400, "unknown_action", "Unknown app-and-browser action " + action);
        JsonObject data = usageStatus(q.st, a);
        data.add("rm_email", a.fields.get("app_and_browser_app_preregistration_email"));
        data.add("vpn_setup_required", a.fields.get("app_and_browser_vpn_setup_required"));
        data.addProperty("setup_status", str(a.app("app-and-browser"), "setup_status"));
        return obj("message", "app-and-browser " + action + " done", "data", data);
    }
}
