// Stands in for the app's backend, which cannot be had here. This file serves accounts and the
// landing side: login, join, tokens, password, e-mail validation, settings, device identifiers,
// status flags, communities and onboarding, phone and location validation, support e-mail, the
// invite content and maintenance URLs.
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.List;
import java.util.Set;

import static backend.BackendServer.*;
import static backend.BackendServer.Auth.*;

final class AccountApi {
    private AccountApi() {}

    private static final String V1 = "api/v1/";
    private static final Set<String> EDITABLE = Set.of("first_name", "last_name", "dob", "timezone", "country_of_residence",
            "country", "currency", "has_decided_notifications", "is_receiving_notifications", "selected_community_slug",
            "has_accepted_terms");
    private static final Set<String> CURRENCIES = Set.of("GBP", "USD", "INR", "AUD", "EUR", "CAD", "BRL");

    static void register(BackendServer s) {
        s.route("POST", V1 + "login", NONE, AccountApi::login);
        s.route("POST", V1 + "join", NONE, AccountApi::join);
        s.route("POST", V1 + "refresh-token", NONE, q -> obj("access", q.st.refresh(q.str("refresh")).access));
        s.route("POST", V1 + "request-password-reset", NONE, AccountApi::requestReset);
        s.route("PUT", V1 + "password", USER, AccountApi::changePassword);
        s.route("POST", V1 + "logout", USER, q -> {
            q.st.revoke(q.st.sessionOf(q.header("Authorization")));
            return obj("message", "Logged out");
        });
        s.route("POST", V1 + "resend-validation-email", USER, AccountApi::resendValidation);
        s.route("GET", V1 + "status/has-validated-email", USER, q -> obj("has_validated_email", q.user.flag("has_validated_email")));
        s.route("GET", V1 + "status/is_test_user", USER, q -> obj("is_test_user", q.user.flag("is_test_user")));
        s.route("GET", V1 + "status/is_fraud_suspect", USER, q -> obj("is_fraud_suspect", q.user.flag("is_fraud_suspect")));
        s.route("GET", V1 + "status/refer_a_friend_enabled", USER,
                q -> obj("refer_a_friend_enabled", q.st.userJson(q.user, null).get("refer_a_friend_enabled")));
        s.route("POST", V1 + "device-tokens/update-token", USER, q -> {
            remember(q.user.deviceTokens, "token", q.str("token"), q.json());
            return obj("message", "Device token stored");
        });
        s.route("POST", V1 + "appsflyer-identifiers/update-identifier", USER, q -> {
            remember(q.user.appsflyerIds, "appsflyer_id", q.str("appsflyer_id"), q.json());
            return obj("message", "AppsFlyer identifier stored");
        });
        s.route("GET", V1 + "settings", USER, q -> q.st.userJson(q.user, null));
        s.route("PATCH", V1 + "settings", USER, AccountApi::patchSettings);
        s.route("POST", V1 + "delete-account-request", USER, q -> {
            boolean again = q.user.deleteRequestedAt != 0;
            if (!again) q.user.deleteRequestedAt = System.currentTimeMillis();
            return obj("message", (again ? "Account deletion was already requested on " : "Account deletion requested on ")
                    + iso(q.user.deleteRequestedAt));
        });
        s.route("GET", V1 + "communities/{slug}", NONE, q -> {
            JsonObject c = q.st.communityJson(q.p("slug"));
            if (c == null) throw err(404, "community_not_found", "No community '" + q.p("slug") + "'");
            return c;
        });
        s.route("POST", V1 + "communities/{slug}/join", USER, AccountApi::joinCommunity);
        s.route("GET", V1 + "onboard/{onboarding}", NONE, AccountApi::onboarding);
        s.route("GET", V1 + "minimum-supported-client-version/{platform}", NONE, q -> {
            if (!"android".equals(q.p("platform"))) throw err(404, "not_found", "Unknown platform " + q.p("platform"));
            return obj("minimum_supported_version", q.st.minClientVersion, "maintenance_status_url", "{base}cb/maintenance");
        });
        s.route("GET", "cb/maintenance", NONE, q -> obj("status", q.st.maintenance ? "ongoing" : "none"));
        s.route("POST", V1 + "validate/phone/send-code", USER, AccountApi::sendCode);
        s.route("POST", V1 + "validate/phone/validate-code", USER, AccountApi::validateCode);
        s.route("POST", V1 + "validate/location", USER, AccountApi::validateLocation);
        s.route("POST", V1 + "support-email", USER, q -> {
            String subject = q.str("subject"), body = q.str("body");
            boolean copy = bool(q.json(), "send_copy_to_user");
            q.st.supportOutbox.add(obj("to", str(q.st.seed, "support_email"), "reply_to", q.user.email,
                    "cc", copy ? q.user.email : null, "subject", subject, "body", body, "sent", now()));
            return obj("message", "Your message was sent to support" + (copy ? " and copied to " + q.user.email : ""));
        });
        s.route("GET", "invite", NONE, q -> {
            String code = q.q("code");
            for (State.Account a : q.st.users.values())
                if (code != null && code.equalsIgnoreCase(str(a.fields, "invite_code"))) {
                    String slug = q.st.selectedCommunity(a);
                    return obj("invite_code", str(a.fields, "invite_code"), "community_slug", slug,
                            "community", q.st.communityJson(slug), "inviter_first_name", str(a.fields, "first_name"));
                }
            throw err(404, "invite_not_found", "No invite with code " + code);
        });
        s.route("GET", "pages/{name}", NONE, q -> {
            JsonObject page = child(child(q.st.seed, "pages"), q.p("name"));
            if (page == null) throw err(404, "not_found", "No page " + q.p("name"));
            return new Raw("text/html; charset=utf-8", "<html><head><title>" + str(page, "title") + "</title></head><body><h1>"
                    + str(page, "title") + "</h1><p>" + str(page, "body") + "</p></body></html>");
        });
    }

    private static Object login(Req q) {
        State.Account a = q.st.account(q.str("username"));
        if (a == null || !a.password.equals(q.opt("password")))
            throw err(400, "invalid_credentials", "No active account found with the given credentials");
        if (q.opt("token") != null && !q.opt("token").isEmpty())
            remember(a.deviceTokens, "token", q.opt("token"), obj("token", q.opt("token"), "platform", q.opt("platform")));
        return q.st.userJson(a, q.st.issue(a));
    }

    private static Object join(Req q) {
        String email = q.str("email").trim(), password = q.str("password");
        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) throw err(400, "invalid_email", "Enter a valid e-mail address");
        if (password.length() < 6) throw err(400, "password_too_short", "The password must have at least 6 characters");
        if (q.opt("confirmPassword") != null && !password.equals(q.opt("confirmPassword")))
            throw err(400, "password_mismatch", "The passwords do not match");
        if (q.json().has("has_accepted_terms") && !bool(q.json(), "has_accepted_terms"))
            throw err(400, "terms_not_accepted", "The terms must be accepted");
        if (q.st.account(email) != null) throw err(400, "email_taken", "An account with this e-mail already exists");
        String slug = q.opt("community_slug") != null ? q.opt("community_slug") : str(q.st.seed, "default_community");
        if (!q.st.communities.containsKey(slug)) throw err(404, "community_not_found", "No community '" + slug + "'");
        String invitedBy = q.opt("invited_by_code");
        if (invitedBy != null && q.st.users.values().stream().noneMatch(o -> invitedBy.equalsIgnoreCase(str(o.fields, "invite_code"))))
            throw err(400, "invalid_invite_code", "The invite code " + invitedBy + " is not valid");
        State.Account a = new State.Account(q.st.nextId(), email, password);
        for (String k : List.of("first_name", "last_name", "dob", "timezone", "country_of_residence", "country", "currency",
                "community_user_id", "join_url", "invited_by_code"))
            if (q.json().has(k) && !q.json().get(k).isJsonNull()) a.fields.add(k, q.json().get(k));
        for (String k : List.of("has_validated_email", "has_decided_notifications", "is_test_user", "is_fraud_suspect",
                "has_validated_phone_number", "has_validated_location"))
            a.fields.addProperty(k, false);
        a.fields.addProperty("has_accepted_terms", true);
        a.fields.addProperty("invite_code", "C" + a.id + q.st.randomCode(3));
        a.points.put("msr", 0);
        a.points.put("acpoints", 0);
        a.communities.add(slug);
        a.fields.addProperty("selected_community_slug", slug);
        q.st.users.put(a.id, a);
        return q.st.userJson(a, q.st.issue(a));
    }

    private static Object requestReset(Req q) {
        State.Account a = q.st.account(q.str("email"));
        if (a == null) throw err(404, "user_not_found", "No account is registered with " + q.opt("email"));
        a.resetToken = java.util.UUID.randomUUID().toString();
        return obj("message", "A password reset link was sent to " + a.email);
    }

    private static Object changePassword(Req q) {
        String current = q.str("current_password"), password = q.str("password");
        if (!q.user.password.equals(current)) throw err(400, "invalid_password", "The current password is not correct");
        if (password.length() < 6) throw err(400, "password_too_short", "The password must have at least 6 characters");
        q.user.password = password;
        return obj("code", "password_changed", "message", "Your password was changed");
    }

    private static Object resendValidation(Req q) {
        String email = q.opt("email");
        if (email != null && !email.trim().isEmpty() && !email.trim().equalsIgnoreCase(q.user.email)) {
            email = email.trim();
            if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) throw err(400, "invalid_email", "Enter a valid e-mail address");
            if (q.st.account(email) != null) throw err(400, "email_taken", "An account with this e-mail already exists");
            q.user.email = email;
            q.user.fields.addProperty("has_validated_email", false);
        }
        q.user.validationEmailsSent++;
        return obj("message", "A validation e-mail was sent to " + q.user.email);
    }

    private static Object patchSettings(Req q) {
        JsonObject body = q.json();
        for (String k : body.keySet()) {
            if (!EDITABLE.contains(k)) continue;
            JsonElement v = body.get(k);
            String text = text(v);
            if (k.equals("currency") && text != null && !CURRENCIES.contains(text)) throw err(400, "invalid_currency", "Unknown currency " + text);
            if (k.equals("selected_community_slug") && !q.user.communities.contains(text))
                throw err(400, "not_a_member", "You are not a member of " + text);
            if (k.equals("country_of_residence") && text != null) {
                JsonObject c = child(child(q.st.seed, "countries"), text);
                if (c == null) throw err(400, "invalid_country", "Unknown country of residence " + text);
                if (!body.has("country")) q.user.fields.addProperty("country", str(c, "symbol"));
                if (!body.has("currency")) q.user.fields.addProperty("currency", str(c, "currency"));
            }
            q.user.fields.add(k, v);
        }
        return q.st.userJson(q.user, null);
    }

    private static Object joinCommunity(Req q) {
        String slug = q.p("slug");
        if (!q.st.communities.containsKey(slug)) throw err(404, "community_not_found", "No community '" + slug + "'");
        boolean already = !q.user.communities.add(slug);
        q.user.fields.addProperty("selected_community_slug", slug);
        if (q.opt("community_user_id") != null) q.user.fields.addProperty("community_user_id", q.opt("community_user_id"));
        if (q.opt("join_url") != null) q.user.fields.addProperty("join_url", q.opt("join_url"));
        String name = str(q.st.communities.get(slug), "name");
        return obj("message", already ? "You are already a member of " + name : "You joined " + name, "user", q.st.userJson(q.user, null));
    }

    private static Object onboarding(Req q) {
        String key = q.p("onboarding");
        JsonObject templates = child(q.st.seed, "onboarding");
        if (!templates.has(key) && q.st.communities.containsKey(key)) key = str(q.st.communitySettings(key), "onboarding");
        if (key == null || !templates.has(key)) throw err(404, "onboarding_not_found", "No onboarding '" + q.p("onboarding") + "'");
        String lang = q.header("Accept-Language");
        List<JsonObject> pages = objects(templates.get(key));
        com.google.gson.JsonArray out = new com.google.gson.JsonArray();
        for (int i = 0; i < pages.size(); i++) {
            JsonObject page = pages.get(i).deepCopy();
            JsonObject pt = child(page, "pt");
            page.remove("pt");
            if (pt != null && lang != null && lang.toLowerCase().startsWith("pt")) for (String k : pt.keySet()) page.add(k, pt.get(k));
            page.addProperty("pageIndex", i);
            out.add(page);
        }
        return out;
    }

    private static Object sendCode(Req q) {
        String n = State.normalizePhone(q.str("phone_number"));
        if (!n.matches("\\+?\\d{7,15}")) throw err(400, "invalid_phone_number", "Enter a valid phone number");
        q.user.phoneCodes.put(n, q.st.randomCode(6));
        return obj("message", "A validation code was sent to " + n);
    }

    private static Object validateCode(Req q) {
        String n = State.normalizePhone(q.str("phone_number"));
        String code = q.user.phoneCodes.get(n);
        if (code == null) throw err(400, "no_code_sent", "No validation code was sent to " + n);
        boolean ok = code.equals(q.str("validation_code").trim());
        q.user.fields.addProperty("has_validated_phone_number", ok || q.user.flag("has_validated_phone_number"));
        String error = ok ? "" : "The validation code is not correct";
        if (ok) { q.user.phoneCodes.remove(n); q.user.fields.addProperty("phone_number", n); q.user.fields.remove("phone_number_validation_error"); }
        else q.user.fields.addProperty("phone_number_validation_error", error);
        return obj("validation_result", ok, "validation_error", error, "user", q.st.userJson(q.user, null));
    }

    private static Object validateLocation(Req q) {
        String country = str(q.user.fields, "country_of_residence");
        boolean ok = country != null && child(q.st.seed, "countries").has(country);
        String error = ok ? "" : "Set your country of residence before validating your location";
        q.user.fields.addProperty("has_validated_location", ok);
        if (ok) q.user.fields.remove("location_validation_error"); else q.user.fields.addProperty("location_validation_error", error);
        return obj("validation_result", ok, "validation_error", error, "user", q.st.userJson(q.user, null));
    }

    /** Replaces the entry with the same key value, or adds one, stamping when it was stored. */
    private static void remember(List<JsonObject> list, String key, String value, JsonObject entry) {
        list.removeIf(e -> value.equals(str(e, key)));
        JsonObject copy = entry.deepCopy();
        copy.addProperty("stored", now());
        list.add(copy);
    }
}
