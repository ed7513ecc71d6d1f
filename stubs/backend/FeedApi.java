// Stands in for the app's backend, which cannot be had here. This file serves the home feed: feed
// and stats, offers and their marks, story status, the offer callback URLs it hands out (started,
// completed, terminated, terminated by user, workshop survey get/record), javascript properties,
// survey rating, profile maintenance jobs, proof-of-profile qualifications and media upload slots.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import static backend.BackendServer.*;
import static backend.BackendServer.Auth.*;

final class FeedApi {
    private FeedApi() {}

    private static final String V1 = "api/v1/";
    /** response_status of an offer per state. */
    private static final List<String> STATUSES = List.of("new", "started", "completed", "declined", "terminated");
    private static final Set<String> INTERNAL = Set.of("questions", "item_refs", "communities", "user", "age_hours", "embedded");

    static void register(BackendServer s) {
        s.route("GET", V1 + "feed", USER, FeedApi::feed);
        s.route("GET", V1 + "stats", USER, FeedApi::stats);
        s.route("POST", V1 + "mark-content-as-seen", USER, q -> markStories(q, "seen"));
        s.route("POST", V1 + "mark-content-as-opened", USER, q -> markStories(q, "opened"));
        s.route("POST", V1 + "mark-offers-as-started", USER, q -> markOffers(q, "started"));
        s.route("POST", V1 + "mark-offers-as-completed", USER, q -> markOffers(q, "completed"));
        s.route("POST", V1 + "mark-offers-as-declined", USER, q -> markOffers(q, "declined"));
        s.route("GET", V1 + "offers/{offerId}", USER, q -> offerJson(q.st, q.user, offer(q, q.p("offerId"))));
        s.route("POST", V1 + "offers/{guid}/javascript-props", USER, q -> {
            JsonObject o = offer(q, q.p("guid"));
            JsonObject props = q.user.jsProps.computeIfAbsent(str(o, "guid"), g -> new JsonObject());
            for (String k : q.json().keySet()) props.add(k, q.json().get(k));
            return props;
        });
        s.route("POST", V1 + "offers/create-profile-maintenance-job", USER, FeedApi::maintenanceJob);
        s.route("POST", V1 + "rate-survey", USER, FeedApi::rate);
        s.route("GET", "cb/workshop/{id}", CALLER, FeedApi::workshopSurvey);
        s.route("POST", "cb/workshop/{id}/data", CALLER, FeedApi::workshopRecord);
        s.route("GET", "cb/survey/{id}", NONE, q -> {
            JsonObject o = q.st.offers.get(toInt(q.p("id"), -1));
            if (o == null) throw err(404, "offer_not_found", "No offer " + q.p("id"));
            return new Raw("text/html; charset=utf-8", "<html><head><title>" + str(o, "title") + "</title></head><body><h1>"
                    + str(o, "title") + "</h1><p>" + str(o, "description") + "</p></body></html>");
        });
        s.route("POST", "cb/offers/{id}/started", CALLER, FeedApi::started);
        s.route("GET", "cb/offers/{id}/completed", CALLER, FeedApi::completed);
        s.route("POST", "cb/offers/{id}/terminated", CALLER, q -> terminate(q, false));
        s.route("POST", "cb/offers/{id}/terminated-by-user", CALLER, q -> terminate(q, true));
        s.route("GET", V1 + "pending-qualifications", USER, FeedApi::pendingQualifications);
        s.route("POST", V1 + "ack-qualification", USER, q -> {
            JsonObject qual = qualification(q, q.str("sample_request_id"));
            q.user.ackedQualifications.add(str(qual, "sample_request_id"));
            return obj("message", "Qualification " + str(qual, "sample_request_id") + " acknowledged from " + q.opt("source"));
        });
        s.route("POST", "cb/pop/{srid}", CALLER, q -> {
            JsonObject qual = qualification(q, q.p("srid"));
            if (!str(qual, "sample_request_id").equals(q.opt("srid"))) throw err(400, "srid_mismatch", "srid does not match the callback URL");
            JsonObject rec = q.json().deepCopy();
            rec.addProperty("received", now());
            q.user.popSuccesses.add(rec);
            return obj("message", "Proof of profile recorded for " + q.p("srid"));
        });
        s.route("POST", V1 + "data-job/media-upload", USER, FeedApi::mediaUpload);
    }

    // ---- offers ----

    static String status(State.Account a, JsonObject o) { return a.offerStatus.getOrDefault(num(o, "id", 0), "new"); }

    static boolean closed(String status) { return Set.of("completed", "declined", "terminated").contains(status); }

    /** Offers addressed to this user: their own, or one of their communities'. */
    static boolean available(State.Account a, JsonObject o) {
        if (o.has("user")) return num(o, "user", -1) == a.id;
        List<String> cs = strings(o.get("communities"));
        return cs.isEmpty() || cs.stream().anyMatch(a.communities::contains);
    }

    /** An offer of this user by id or guid, else 404. */
    static JsonObject offer(Req q, String idOrGuid) {
        for (JsonObject o : q.st.offers.values())
            if ((String.valueOf(num(o, "id", 0)).equals(idOrGuid) || idOrGuid.equals(str(o, "guid"))) && available(q.user, o)) return o;
        throw err(404, "offer_not_found", "No offer " + idOrGuid);
    }

    /** The OfferResponse shape for this user, callback URLs pointing back at this server. */
    static JsonObject offerJson(State st, State.Account a, JsonObject o) {
        JsonObject out = new JsonObject();
        for (String k : o.keySet()) if (!INTERNAL.contains(k)) out.add(k, o.get(k));
        int id = num(o, "id", 0);
        String status = status(a, o);
        double ppu = st.pointsPerUnit(st.redemptionTypes.values().iterator().next());
        String cb = "{base}cb/offers/" + id + "/";
        out.addProperty("user", a.id);
        out.addProperty("url", bool(o, "embedded") ? "measuresurvey://embedded"
                : o.has("questions") || o.has("item_refs") ? "{base}cb/workshop/" + id : "{base}cb/survey/" + id);
        out.addProperty("started_callback_url", cb + "started");
        out.addProperty("completed_callback_url", cb + "completed");
        out.addProperty("terminated_callback_url", cb + "terminated");
        out.addProperty("terminated_by_user_callback_url", cb + "terminated-by-user");
        out.addProperty("estimated_earnings_lcy", num(o, "estimated_earnings_msr", 0) / ppu);
        out.addProperty("disqualify_earnings_lcy", num(o, "disqualify_earnings_msr", 0) / ppu);
        out.addProperty("declined", "declined".equals(status));
        out.addProperty("seen", !"new".equals(status));
        out.addProperty("opened", !"new".equals(status));
        out.addProperty("request_status", closed(status) ? 2 : 1);
        out.addProperty("response_status", STATUSES.indexOf(status));
        out.addProperty("item_type", "offer");
        out.addProperty("updated_date", a.offerFinishedAt.containsKey(id) ? iso(a.offerFinishedAt.get(id))
                : a.offerStartedAt.containsKey(id) ? iso(a.offerStartedAt.get(id)) : str(o, "offer_date"));
        for (String k : List.of("append_identifiers", "append_profile_items")) if (!out.has(k)) out.addProperty(k, false);
        return out;
    }

    private static JsonObject feedItem(int id, String guid, String type, int priority, JsonObject item, String created, String updated) {
        return obj("id", id, "guid", guid, "item_type", type, "priority", priority, "item", item,
                "created_date", created, "updated_date", updated, "properties", item.get("properties"));
    }

    static JsonObject storyJson(State.Account a, JsonObject s) {
        JsonObject out = s.deepCopy();
        out.remove("communities");
        Set<String> marks = a.storyMarks.getOrDefault(num(s, "id", 0), Collections.emptySet());
        out.addProperty("seen", marks.contains("seen"));
        out.addProperty("opened", marks.contains("opened"));
        if (!out.has("item_type")) out.addProperty("item_type", "content");
        return out;
    }

    private static Object feed(Req q) {
        List<JsonObject> offers = new ArrayList<>(), stories = new ArrayList<>();
        for (JsonObject o : q.st.offers.values())
            if (available(q.user, o) && !closed(status(q.user, o))) {
                JsonObject item = offerJson(q.st, q.user, o);
                offers.add(feedItem(num(o, "id", 0), str(o, "guid"), "offer", num(o, "priority", 0), item, str(o, "offer_date"), str(item, "updated_date")));
            }
        for (JsonObject s : q.st.stories.values()) {
            List<String> cs = strings(s.get("communities"));
            if (!cs.isEmpty() && cs.stream().noneMatch(q.user.communities::contains)) continue;
            JsonObject item = storyJson(q.user, s);
            stories.add(feedItem(num(s, "id", 0), str(s, "guid"), str(item, "item_type"), num(s, "priority", 0), item, str(s, "updated_date"), str(s, "updated_date")));
        }
        java.util.Comparator<JsonObject> byPriority = (x, y) -> num(y, "priority", 0) - num(x, "priority", 0);
        offers.sort(byPriority);
        stories.sort(byPriority);
        return obj("stories", arr(stories), "feed", arr(offers));
    }

    private static Object stats(Req q) {
        State.Account a = q.user;
        long now = System.currentTimeMillis();
        JsonObject out = new JsonObject();
        int offered = 0, completed = 0, earnings = 0;
        int[] days = {1, 2, 3, 7, 30};
        int[] offeredIn = new int[days.length], completedIn = new int[days.length];
        long[] windows = {2 * 3_600_000L, 86_400_000L, 2 * 86_400_000L, 3 * 86_400_000L, 7 * 86_400_000L, 30 * 86_400_000L};
        int[] within = new int[windows.length];
        for (JsonObject o : q.st.offers.values()) {
            if (!available(a, o)) continue;
            int id = num(o, "id", 0);
            long offeredAt = java.time.Instant.parse(str(o, "offer_date")).toEpochMilli();
            offered++;
            for (int i = 0; i < days.length; i++) if (now - offeredAt <= days[i] * 86_400_000L) offeredIn[i]++;
            if (!"completed".equals(status(a, o))) continue;
            completed++;
            long done = a.offerFinishedAt.getOrDefault(id, now);
            for (int i = 0; i < days.length; i++) if (now - done <= days[i] * 86_400_000L) completedIn[i]++;
            long took = done - a.offerStartedAt.getOrDefault(id, offeredAt);
            for (int i = 0; i < windows.length; i++) if (took <= windows[i]) within[i]++;
        }
        for (JsonObject t : a.transactions) if ("job".equals(str(t, "type"))) earnings += num(t, "amount_msr", 0);
        String[] names = {"day", "2_days", "3_days", "7_days", "30_days"};
        for (int i = 0; i < days.length; i++) {
            String n = i == 0 ? "previous_day" : "previous_" + names[i];
            out.addProperty(n + "_offered_jobs", offeredIn[i]);
            out.addProperty(n + "_completed_jobs", completedIn[i]);
        }
        String[] finished = {"2_hours", "1_day", "2_days", "3_days", "7_days", "30_days"};
        for (int i = 0; i < finished.length; i++) out.addProperty("offers_finished_within_" + finished[i], within[i]);
        JsonObject user = q.st.userJson(a, null);
        out.addProperty("total_offered_jobs", offered);
        out.addProperty("total_completed_jobs", completed);
        out.addProperty("total_earnings_msr", earnings);
        for (String k : List.of("invite_reward_msr", "invite_url", "invite_user_limit", "successful_invites")) out.add(k, user.get(k));
        out.addProperty("displayWithUserStories", !q.st.stories.isEmpty());
        return out;
    }

    private static Object markStories(Req q, String mark) {
        List<Integer> ids = ids(q, "content_ids");
        for (int id : ids) if (!q.st.stories.containsKey(id)) throw err(404, "content_not_found", "No content " + id);
        for (int id : ids) {
            Set<String> marks = q.user.storyMarks.computeIfAbsent(id, k -> new HashSet<>());
            marks.add(mark);
            marks.add("seen");
        }
        return obj("message", ids.size() + " item(s) marked as " + mark);
    }

    private static Object markOffers(Req q, String to) {
        List<Integer> ids = ids(q, "offer_ids");
        List<JsonObject> found = new ArrayList<>();
        for (int id : ids) found.add(offer(q, String.valueOf(id)));
        for (JsonObject o : found) if (closed(status(q.user, o)) && !to.equals(status(q.user, o)))
            throw err(400, "offer_closed", "Offer " + num(o, "id", 0) + " is already " + status(q.user, o));
        for (JsonObject o : found) setStatus(q.user, num(o, "id", 0), to, null);
        return obj("message", ids.size() + " offer(s) marked as " + to);
    }

    static void setStatus(State.Account a, int id, String to, String reason) {
        long now = System.currentTimeMillis();
        a.offerStatus.put(id, to);
        if ("started".equals(to)) a.offerStartedAt.putIfAbsent(id, now);
        else a.offerFinishedAt.put(id, now);
        if (reason != null) a.offerReasons.put(id, reason);
    }

    /** An open offer reached through a callback URL, the srid checked when one is sent. */
    private static JsonObject callbackOffer(Req q) {
        JsonObject o = offer(q, q.p("id"));
        String srid = q.q("srid") != null ? q.q("srid") : q.method.equals("GET") ? null : q.opt("srid");
        if (srid != null && !srid.equals(String.valueOf(num(o, "sample_request_id", 0))))
            throw err(400, "srid_mismatch", "srid " + srid + " does not belong to offer " + q.p("id"));
        return o;
    }

    private static Object started(Req q) {
        JsonObject o = callbackOffer(q);
        if (closed(status(q.user, o))) throw err(400, "offer_closed", "This offer is already " + status(q.user, o));
        setStatus(q.user, num(o, "id", 0), "started", null);
        return obj("message", "Offer '" + str(o, "title") + "' started", "next_action", bool(o, "embedded") ? "survey" : "open-url");
    }

    /** The completion page: credits the offer's earnings once, answers what the completion screen shows. */
    private static Object completed(Req q) {
        JsonObject o = callbackOffer(q);
        int id = num(o, "id", 0);
        String outcome = q.q("status") == null ? "completed" : q.q("status");
        if (!Set.of("completed", "disqualified", "fullquota", "review").contains(outcome))
            throw err(400, "invalid_status", "Unknown completion status " + outcome);
        String was = status(q.user, o);
        if ("completed".equals(was))
            return obj("eventType", outcome, "eventMessage", "This job was already recorded", "eventShowPayment", false);
        if (closed(was)) throw err(400, "offer_closed", "This offer is already " + was);
        int amount = num(o, outcome.equals("completed") || outcome.equals("review") ? "estimated_earnings_msr" : "disqualify_earnings_msr", 0);
        setStatus(q.user, id, "completed", outcome);
        if (amount > 0) {
            q.user.points.merge("msr", amount, Integer::sum);
            q.st.addTransaction(q.user, str(o, "title"), amount, "job", outcome.equals("review") ? 1 : 2, System.currentTimeMillis(),
                    obj("offer_id", id, "outcome", outcome));
        }
        return obj("eventType", outcome, "eventMessage", amount > 0 ? "You earned " + amount + " points" : "Thanks for taking part",
                "eventShowPayment", amount > 0);
    }

    private static Object terminate(Req q, boolean byUser) {
        JsonObject o = callbackOffer(q);
        String reason = q.opt("user_termination_reason");
        String was = status(q.user, o);
        if (closed(was)) throw err(400, "offer_closed", "This offer is already " + was);
        String to = "declined".equals(reason) || (!byUser && "new".equals(was)) ? "declined" : "terminated";
        String details = q.opt("user_termination_other_details");
        setStatus(q.user, num(o, "id", 0), to, reason == null ? null : details == null ? reason : reason + ": " + details);
        return obj("message", "Offer '" + str(o, "title") + "' " + to);
    }

    // ---- workshop (native) surveys ----

    /**
     * The Question shape of a question definition, with the user's stored answer when there is one;
     * a definition with a screen_capture is a capture page's block of its type.
     */
    static JsonObject block(State st, State.Account a, JsonObject q) {
        if (q.has("screen_capture")) return obj("type", str(q, "type"), "screen_capture", q.get("screen_capture"));
        JsonObject question = obj("id", str(q, "id"), "is_profile", st.questions.containsKey(str(q, "id")), "label", q.get("label"), "question", q.get("question"),
                "widget", str(q, "widget"), "choices", q.has("choices") ? q.get("choices") : new JsonArray());
        JsonElement answer = a.answers.get(str(q, "id"));
        return obj("type", "question", "question", question,
                "blockResponse", answer == null ? null : obj("questionId", str(q, "id"), "responses", arr(strings(answer))));
    }

    /** The ProfileSurvey shape: one page per question. */
    static JsonObject survey(State st, State.Account a, String id, JsonObject title, JsonObject category, List<JsonObject> questions) {
        JsonArray pages = new JsonArray();
        for (JsonObject q : questions)
            pages.add(obj("title", q.has("label") ? q.get("label") : title, "blocks", arr(List.of(block(st, a, q)))));
        return obj("id", id, "title", title, "category", category, "expanded", false, "options", obj("use_page_titles", true), "pages", pages);
    }

    private static List<JsonObject> offerQuestions(Req q, JsonObject o) {
        if (o.has("questions")) return objects(o.get("questions"));
        List<JsonObject> l = new ArrayList<>();
        for (String ref : strings(o.get("item_refs"))) l.add(q.st.questions.get(ref));
        if (l.isEmpty()) throw err(404, "survey_not_found", "Offer " + num(o, "id", 0) + " has no native survey");
        return l;
    }

    private static Object workshopSurvey(Req q) {
        JsonObject o = offer(q, q.p("id"));
        return obj("type", "native", "spec", survey(q.st, q.user, "offer-" + num(o, "id", 0), obj("en", str(o, "title")), null,
                offerQuestions(q, o)));
    }

    /** Stores the responses posted for an offer; answers to profile questions update the profile too. */
    private static Object workshopRecord(Req q) {
        JsonObject o = callbackOffer(q);
        JsonObject body = q.json().deepCopy();
        body.addProperty("recorded", now());
        q.user.workshopResponses.put(num(o, "id", 0), body);
        int profileItems = 0;
        for (String k : body.keySet())
            if (q.st.questions.containsKey(k)) { ProfileApi.storeAnswer(q.st, q.user, k, body.get(k)); profileItems++; }
        return obj("message", "Responses recorded" + (profileItems > 0 ? ", " + profileItems + " profile item(s) updated" : ""));
    }

    private static Object maintenanceJob(Req q) {
        List<String> refs = strings(q.json().get("item_refs"));
        if (refs.isEmpty()) throw err(400, "required", "The field 'item_refs' is required");
        for (String r : refs) if (!q.st.questions.containsKey(r)) throw err(400, "unknown_item", "Unknown profile item " + r);
        TreeSet<String> wanted = new TreeSet<>(refs);
        for (JsonObject o : q.st.offers.values())
            if (num(o, "user", -1) == q.user.id && wanted.equals(new TreeSet<>(strings(o.get("item_refs")))) && !closed(status(q.user, o)))
                return obj("is_new", false, "offer", offerJson(q.st, q.user, o));
        int id = q.st.nextId();
        JsonObject o = obj("id", id, "guid", "maint-" + id, "user", q.user.id, "item_refs", arr(wanted),
                "title", "Update your profile", "description", "Answer " + wanted.size() + " question(s) to keep your profile current",
                "sample_request_id", id, "sample_request_type", "maint", "offer_type", 10, "offer_type_label", "Profile",
                "estimated_earnings_msr", 0, "disqualify_earnings_msr", 0, "estimated_minutes_to_complete", Math.max(1, wanted.size() / 2),
                "priority", 50, "offer_date", now(), "properties", obj("is_profile_maintenance_survey", true),
                "style", obj("background_color", "#FFFFFF", "layout_type", "profile", "use_white_text", false));
        q.st.offers.put(id, o);
        return obj("is_new", true, "offer", offerJson(q.st, q.user, o));
    }

    private static Object rate(Req q) {
        int srid = num(q.json(), "sample_request_id", -1), rating = num(q.json(), "overall_rating", 0);
        if (rating < 1 || rating > 5) throw err(400, "invalid_rating", "The rating must be between 1 and 5");
        JsonObject o = null;
        for (JsonObject x : q.st.offers.values()) if (num(x, "sample_request_id", 0) == srid && available(q.user, x)) o = x;
        if (o == null) throw err(404, "offer_not_found", "No job with sample request " + srid);
        JsonObject rec = q.json().deepCopy();
        rec.addProperty("rated", now());
        q.user.ratings.removeIf(r -> num(r, "sample_request_id", 0) == srid);
        q.user.ratings.add(rec);
        return obj("message", "Thanks for rating '" + str(o, "title") + "'");
    }

    // ---- proof of profile ----

    private static List<JsonObject> qualificationsOf(State st, State.Account a) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject x : objects(st.seed.get("qualifications"))) {
            List<String> us = strings(x.get("users"));
            if (us.isEmpty() || us.contains(String.valueOf(a.id))) l.add(x);
        }
        return l;
    }

    private static JsonObject qualification(Req q, String srid) {
        for (JsonObject x : qualificationsOf(q.st, q.user)) if (str(x, "sample_request_id").equals(srid)) return x;
        throw err(404, "qualification_not_found", "No qualification " + srid);
    }

    private static Object pendingQualifications(Req q) {
        JsonArray out = new JsonArray();
        for (JsonObject x : qualificationsOf(q.st, q.user)) {
            String srid = str(x, "sample_request_id");
            if (q.user.ackedQualifications.contains(srid)) continue;
            out.add(obj("sample_request_id", srid, "targeting", str(x, "targeting"), "callback_url", "{base}cb/pop/" + srid,
                    "pop_version", str(x, "pop_version"), "quota_items", x.get("quota_items")));
        }
        return out;
    }

    // ---- media upload ----

    private static Object mediaUpload(Req q) {
        String file = q.str("filename"), type = q.str("media_type"), status = q.str("upload_status");
        JsonObject bucket = child(q.st.seed, "media_bucket");
        JsonObject up = q.user.uploads.get(file);
        if (Set.of("completed", "uploaded").contains(status)) {
            if (up == null) throw err(404, "upload_not_found", "No upload was started for " + file);
        } else {
            up = obj("url", "s3://" + str(bucket, "name") + "/" + str(bucket, "prefix") + q.user.id + "/" + file,
                    "aws_key_id", str(bucket, "key_prefix") + q.st.randomCode(8), "aws_secret", java.util.UUID.randomUUID().toString(),
                    "aws_bucket", str(bucket, "name"));
            q.user.uploads.put(file, up);
        }
        up.addProperty("upload_status", status);
        up.addProperty("media_type", type);
        return obj("url", up.get("url"), "user_id", q.user.id, "media_type", type, "file_name", file, "upload_status", status,
                "aws_key_id", up.get("aws_key_id"), "aws_secret", up.get("aws_secret"), "aws_bucket", up.get("aws_bucket"));
    }
}
