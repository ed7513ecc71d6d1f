// Stands in for the app's backend, which cannot be had here. This file serves the wallet: balances,
// transactions and their details (also per connected app), the gift catalogue, the redeemable
// amounts and redeeming (gift card, PayPal, AC points) within the balance.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import static backend.BackendServer.*;
import static backend.BackendServer.Auth.*;

final class WalletApi {
    private WalletApi() {}

    private static final String V1 = "api/v1/";
    private static final String[] STATUS = {"", "Pending", "Paid", "Rejected"};

    static void register(BackendServer s) {
        s.route("GET", V1 + "balances", USER, q -> obj("redemption_types", q.st.balances(q.user), "total_balance_msr", q.user.points("msr")));
        s.route("GET", "api/v2/transactions", USER, q -> transactions(q, null));
        s.route("GET", "api/v2/transactions/{id}", USER, q -> details(q, null));
        s.route("GET", "api/v2/connected-apps/{type}/jobs", USER, q -> {
            List<JsonObject> jobs = transactions(q, type(q));
            int earned = 0, paid = 0;
            for (JsonObject t : jobs) { earned += num(t, "amount_msr", 0); if (num(t, "status", 0) == 2) paid += num(t, "amount_msr", 0); }
            return obj("earned_msr", earned, "paid_msr", paid, "jobs", arr(jobs));
        });
        s.route("GET", "api/v2/connected-apps/{type}/jobs/{id}", USER, q -> details(q, type(q)));
        s.route("GET", V1 + "gifts/catalog", USER, q -> {
            String country = str(q.user.fields, "country");
            JsonArray out = new JsonArray();
            for (JsonObject g : objects(q.st.seed.get("gifts")))
                if (country == null || strings(g.get("countries")).contains(country)) out.add(g);
            return out;
        });
        s.route("GET", V1 + "gifts/redeem-amounts", USER, WalletApi::redeemAmounts);
        s.route("POST", V1 + "gift", USER, WalletApi::redeem);
    }

    private static String type(Req q) {
        if (!q.st.connectedApps.containsKey(q.p("type"))) throw err(404, "app_not_found", "No connected app " + q.p("type"));
        return q.p("type");
    }

    /** The user's transactions (of one connected app when app is set) in the WalletTransaction shape. */
    private static List<JsonObject> transactions(Req q, String app) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject t : q.user.transactions) {
            if (app != null && !app.equals(str(child(t, "extra"), "app"))) continue;
            JsonObject w = t.deepCopy();
            w.remove("extra");
            // the wallet list tells the app which details screen a row opens
            if (app == null) {
                String type = str(t, "type");
                w.addProperty("type", "redemption".equals(type) ? "gift_details"
                        : type != null && type.startsWith("referral") ? "referral_bonus_details" : "txn_details");
            }
            out.add(w);
        }
        return out;
    }

    private static JsonObject row(String label, String value, String style) {
        return obj("label", label, "type", "text", "value", value, "style", style, "details_available", false);
    }

    /** WalletTransactionDetails of one of the user's transactions. */
    private static Object details(Req q, String app) {
        int id = toInt(q.p("id"), -1);
        JsonObject t = null;
        for (JsonObject x : q.user.transactions)
            if (num(x, "id", 0) == id && (app == null || app.equals(str(child(x, "extra"), "app")))) t = x;
        if (t == null) throw err(404, "transaction_not_found", "No transaction " + q.p("id"));
        int amount = num(t, "amount_msr", 0), status = num(t, "status", 2);
        JsonArray sections = new JsonArray();
        sections.add(obj("heading", "Summary", "data", arr(List.of(
                row("Points", (amount >= 0 ? "+" : "") + amount, amount >= 0 ? "highlighted" : "normal"),
                row("Status", STATUS[Math.max(0, Math.min(3, status))], "normal"),
                row("Date", str(t, "transaction_date"), "normal")))));
        JsonObject r = child(child(t, "extra"), "redemption");
        if (r != null) {
            List<JsonObject> rows = new ArrayList<>();
            rows.add(row("Value", str(r, "currency") + " " + money(r.get("amount").getAsDouble()), "normal"));
            if (str(r, "paypal_email") != null) rows.add(row("Sent to", str(r, "paypal_email"), "normal"));
            if (str(r, "gift_id") != null) rows.add(row("Gift id", str(r, "gift_id"), "normal"));
            sections.add(obj("heading", "Redemption", "data", arr(rows)));
        }
        return obj("id", id, "title_icon", str(t, "type"), "title", str(t, "title"), "sub_title", str(t, "transaction_date"), "sections", sections);
    }

    private static String money(double v) { return v == Math.rint(v) ? String.valueOf((long) v) : String.format(java.util.Locale.ROOT, "%.2f", v); }

    private static JsonObject redemptionType(Req q, String type) {
        JsonObject rt = type == null ? null : q.st.redemptionTypes.get(type);
        if (rt == null) throw err(400, "invalid_redemption_type", "Unknown redemption type " + type);
        return rt;
    }

    private static Object redeemAmounts(Req q) {
        JsonObject rt = redemptionType(q, q.q("redemption_type"));
        int balance = q.user.points(str(rt, "points"));
        double ppu = q.st.pointsPerUnit(rt);
        JsonArray out = new JsonArray();
        if (bool(rt, "redeem_full_balance"))
            out.add(obj("enabled", balance > 0, "lcy_amount", (int) (balance / ppu), "msr_amount", balance));
        else for (String lcy : strings(rt.get("denominations"))) {
            int msr = (int) Math.round(Integer.parseInt(lcy) * ppu);
            out.add(obj("enabled", msr <= balance, "lcy_amount", Integer.parseInt(lcy), "msr_amount", msr));
        }
        return out;
    }

    /** Gift card / PayPal (an msr_amount from the denominations) or AC points (the full balance). */
    private static Object redeem(Req q) {
        JsonObject rt = redemptionType(q, q.opt("redemption_type"));
        String type = str(rt, "type"), pointsType = str(rt, "points"), currency = str(rt, "redemption_currency");
        if (q.user.flag("is_fraud_suspect")) throw err(403, "fraud_hold", "Redeeming is on hold for this account");
        int balance = q.user.points(pointsType);
        double ppu = q.st.pointsPerUnit(rt);
        boolean full = !q.json().has("msr_amount");
        int msr;
        double lcy;
        String paypal = q.opt("paypal_email");
        if (full) {
            if (!bool(rt, "redeem_full_balance")) throw err(400, "amount_required", "Choose an amount to redeem");
            if (balance <= 0) throw err(400, "insufficient_balance", "There are no points to redeem");
            msr = balance;
            lcy = balance / ppu;
        } else {
            msr = num(q.json(), "msr_amount", 0);
            int amount = num(q.json(), "lcy_amount", 0);
            if (!strings(rt.get("denominations")).contains(String.valueOf(amount)) || msr != (int) Math.round(amount * ppu))
                throw err(400, "invalid_amount", "Redeeming " + msr + " points for " + currency + " " + amount + " is not offered");
            if (q.opt("currency") != null && !currency.equals(q.opt("currency")))
                throw err(400, "currency_mismatch", type + " redeems in " + currency);
            if ("paypal".equals(type) && (paypal == null || !paypal.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")))
                throw err(400, "paypal_email_required", "A valid PayPal e-mail is required");
            if (msr > balance)
                throw err(400, "insufficient_balance", "You need " + msr + " points but your balance is " + balance);
            lcy = amount;
        }
        q.user.points.put(pointsType, balance - msr);
        String giftId = full ? null : "G" + q.st.nextId();
        String title = "Redeemed " + str(rt, "wallet_title");
        q.st.addTransaction(q.user, title, -msr, "redemption", 1, System.currentTimeMillis(),
                obj("redemption", obj("type", type, "amount", lcy, "currency", currency, "paypal_email", paypal, "gift_id", giftId)));
        String message = "You redeemed " + msr + " points for " + currency + " " + money(lcy);
        if (full) return obj("redemption_type", type, "title", title, "message", message, "amount", lcy);
        return obj("redemption_type", type, "title", title, "message", message, "gift_id", giftId, "status", "pending",
                "amount", lcy, "currency_code", currency);
    }
}
