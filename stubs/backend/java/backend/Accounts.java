// The backend's stand-in (a replacement for the PHP server, which can't be had): accounts, staff users,
// user logs, libraries (organisations), subscriptions and purchases, points, and the vendor-side URLs
// (app version, offers, coupons, point value, refer data).
package backend;

import static backend.BackendServer.fail;
import static backend.BackendServer.ok;
import static backend.BackendServer.rows;
import static backend.Store.blank;
import static backend.Store.date;
import static backend.Store.num;
import static backend.Store.row;
import static backend.Store.s;
import static backend.Store.t;

import backend.BackendServer.Req;

import com.fenbevex.golibrary.subscription.payment.PaymentGateway;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Function;

final class Accounts {
    /** What an account owner may do (the staff get what AddUser ticks). */
    static final String OWNER_PERMISSION = "(,view,edit,delete,print,user,collection,expense";
    static final String[] LIB_FIELDS = {"name", "address", "address2", "city", "state", "email", "phone", "country",
            "currency", "website", "gst_no", "owner_contact", "auto_msg", "m_seats", "plan_exp_type", "batch_change",
            "notes"};
    /** A plain 1x1 PNG: the picture of the four default slides every new library starts with. */
    private static final String DEFAULT_SLIDE_PNG =
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==";

    private Accounts() {
    }

    static void register(Map<String, Function<Req, Object>> e) {
        e.put("register", Accounts::registerUser);
        e.put("login", Accounts::login);
        e.put("member_login", Accounts::memberLogin);
        e.put("forgotpass", Accounts::forgotPass);
        e.put("update_password", Accounts::updatePassword);
        e.put("disable_acc", Accounts::disableAcc);
        e.put("update_api", Accounts::updateApi);
        e.put("add_complaint", r -> {
            if (blank(r.g("complaint"))) return fail("Enter your complaint");
            t("complaints").insert(row("muid", r.g("muid"), "library_id", r.lib(), "subject", r.g("subject"),
                    "complaint", r.g("complaint"), "date", Store.now()));
            return ok("Complaint submitted");
        });
        e.put("view_user", r -> rows(t("users").filter(u -> s(u.get("muid")).equals(r.g("muid"))
                && !s(u.get("id")).equals(r.g("muid")) && (r.lib().isEmpty() || r.lib().equals(u.get("library_id"))))
                .stream().map(Accounts::userRow).toList()));
        e.put("add_user", Accounts::addUser);
        e.put("update_user", Accounts::updateUser);
        e.put("user_logs", Accounts::userLogs);
        e.put("user_points", Accounts::userPoints);
        e.put("reward_point", r -> {
            if (t("users").get(r.g("u_id")) == null) return fail("User not found");
            t("points").insert(row("user_id", r.g("u_id"), "get_from", r.g("type"), "points", r.g("points"),
                    "date", Store.now()));
            return ok(r.g("points") + " points added to your account");
        });
        e.put("view_org", Accounts::viewOrg);
        e.put("edit_org", Accounts::editOrg);
        e.put("manage_enroll_fee", r -> {
            Map<String, String> lib = t("libs").get(r.lib());
            if (lib == null) return fail("Library not found");
            if (!r.has("enrollment")) return List.of(row("enrollment", s(lib.get("enrollment"))));
            lib.put("enrollment", r.g("enrollment"));
            return ok("Enrollment fee updated");
        });
        e.put("get_sub_data", Accounts::subData);
        e.put("update_subs_api", Accounts::updateSubs);
        e.put("purchase_plan", Accounts::purchase);
        // Vendor-side URLs (ApiConstants.APP_VERSION_URL etc.; paths in README.md)
        e.put("app_version", r -> {
            List<Map<String, String>> v = t("app_version").all();
            if (v.isEmpty()) return ok("", "type", "1", "version", "0", "mandatory", "0", "content", "",
                    "m_start", "", "m_end", "", "m_content", "");
            Map<String, Object> m = ok("");
            m.putAll(v.get(v.size() - 1));
            return m;
        });
        e.put("offers", r -> rows(t("offers").filter(o -> !expired(o.get("expiry_date")))));
        e.put("coupons", Accounts::coupons);
        e.put("point_value", r -> withVendor(ok(""), "point_val", "1", "point_usage", "20"));
        e.put("refer_data", r -> withVendor(ok(""), "u_points", "0", "r_points", "0", "max_org", "1",
                "org_point", "0", "point_val", "1", "point_usage", "20"));
        // Vendor data entry (not called by the app): table = app_version | offers | coupons | catalog | vendor
        e.put("vendor_add", r -> {
            Map<String, String> f = new LinkedHashMap<>(r.p);
            String table = f.remove("table");
            if (table == null || !List.of("app_version", "offers", "coupons", "catalog", "vendor").contains(table))
                return fail("Unknown table");
            return ok("Added", "id", t(table).insert(f).get("id"));
        });
    }

    // ---- accounts ------------------------------------------------------------------------------

    private static Object registerUser(Req r) {
        if (r.g("email").isEmpty() || findUser(r.g("email")) != null || (!r.g("phone_no").isEmpty()
                && !t("users").where("phone_no", r.g("phone_no")).isEmpty()))
            return fail("User Already Exist");
        Map<String, String> u = t("users").insert(row("name", r.g("name"), "phone_no", r.g("phone_no"),
                "email", r.g("email"), "password", r.g("password"), "source", r.g("source"),
                "account_type", "admin", "permission", OWNER_PERMISSION, "library_id", "",
                "max_org", blank(r.g("max_org")) ? "1" : r.g("max_org"), "use_code", r.g("use_code"),
                "ukey", UUID.randomUUID().toString(), "suspend", "0", "date", Store.now()));
        u.put("muid", u.get("id"));
        u.put("referral_code", "GL" + u.get("id"));
        if (num(r.g("u_points")) > 0)
            t("points").insert(row("user_id", u.get("id"), "get_from", "self", "points", r.g("u_points")));
        Map<String, String> referrer = blank(r.g("use_code")) ? null : t("users").first("referral_code", r.g("use_code"));
        if (referrer != null && num(r.g("r_points")) > 0)
            t("points").insert(row("user_id", referrer.get("id"), "get_from", "ref", "points", r.g("r_points")));
        return ok("Registration successful", "id", u.get("id"), "muid", u.get("muid"), "name", u.get("name"),
                "phone_no", u.get("phone_no"), "email", u.get("email"), "account_type", "admin",
                "permission", OWNER_PERMISSION, "library_id", "", "source", u.get("source"),
                "max_org", u.get("max_org"), "referral_code", u.get("referral_code"), "points", points(u.get("id")));
    }

    private static Object login(Req r) {
        Map<String, String> u = findUser(r.g("email"));
        if (u == null) return fail("Invalid email or password");
        boolean google = r.g("logintype").equalsIgnoreCase("GooglePlus") && "GooglePlus".equals(u.get("source"));
        if (!google && (r.g("password").isEmpty() || !r.g("password").equals(u.get("password"))))
            return fail("Invalid email or password");
        if (!"0".equals(u.get("suspend"))) return fail("Your account is suspended");
        return ok("Login successful", "id", u.get("id"), "muid", u.get("muid"), "name", u.get("name"),
                "phone_no", u.get("phone_no"), "email", u.get("email"), "account_type", u.get("account_type"),
                "permission", u.get("permission"), "library_id", u.get("library_id"), "max_org", s(u.get("max_org")),
                "referral_code", s(u.get("referral_code")), "points", points(u.get("id")), "ukey", u.get("ukey"));
    }

    /** Members log in with their member id, phone or e-mail; their first password is their phone number. */
    private static Object memberLogin(Req r) {
        String user = r.g("username");
        for (Map<String, String> m : t("members").where("library_id", r.lib())) {
            if (Members.trashed(m) || user.isEmpty()) continue;
            if (!user.equals(m.get("mem_id")) && !user.equals(m.get("cell_phone")) && !user.equalsIgnoreCase(s(m.get("gmail"))))
                continue;
            String pwd = m.containsKey("password") ? m.get("password") : s(m.get("cell_phone"));
            if (!pwd.equals(r.g("password"))) return fail("Invalid password");
            Map<String, String> lib = t("libs").get(r.lib());
            return ok("Login successful", "id", m.get("id"), "member_name", m.get("member_name"),
                    "mem_id", m.get("mem_id"), "muid", m.get("muid"), "library_id", r.lib(),
                    "invoice_no", Members.view(m).get("receipt_no"), "library_name", lib == null ? "" : lib.get("name"),
                    "expiry_date", s(m.get("expiry_date")));
        }
        return fail("Member not found");
    }

    private static Object forgotPass(Req r) {
        Map<String, String> u = findUser(r.g("username"));
        if (u == null) return fail("User not found");
        return ok(r.g("username").contains("@") ? "Reset of the password was requested for " + u.get("email")
                : "Verify your mobile number", "id", u.get("id"));
    }

    private static Object updatePassword(Req r) {
        if (r.g("password").isEmpty()) return fail("Please enter a password");
        Map<String, String> u = r.g("type").equals("member") ? t("members").get(r.g("edit")) : t("users").get(r.g("edit"));
        if (u == null) return fail("User not found");
        u.put("password", r.g("password"));
        if (!r.g("type").equals("member")) u.put("ukey", UUID.randomUUID().toString());
        return ok("Password updated successfully");
    }

    private static Object disableAcc(Req r) {
        Map<String, String> u = t("users").get(r.g("id"));
        return u == null ? fail("User not found") : ok("", "ukey", u.get("ukey"), "suspend", u.get("suspend"));
    }

    private static Object updateApi(Req r) {
        Map<String, String> u = t("users").get(r.g("id"));
        if (u == null) return fail("User not found");
        r.copy(u, "mac_id", "version", "fkey");
        return ok("Updated");
    }

    static Map<String, String> findUser(String login) {
        if (blank(login)) return null;
        for (Map<String, String> u : t("users").all())
            if (login.equalsIgnoreCase(s(u.get("email"))) || login.equals(u.get("phone_no"))) return u;
        return null;
    }

    private static String points(String userId) {
        double sum = 0;
        for (Map<String, String> p : t("points").where("user_id", userId)) sum += num(p.get("points"));
        return Store.fmt(sum);
    }

    private static Object userPoints(Req r) {
        Map<String, String> u = t("users").get(r.g("user_id"));
        if (u == null) return fail("User not found");
        List<Map<String, String>> details = new ArrayList<>();
        for (Map<String, String> p : t("points").where("user_id", u.get("id")))
            details.add(row("get_from", p.get("get_from"), "points", p.get("points")));
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("total_points", points(u.get("id")));
        m.put("referral_code", s(u.get("referral_code")));
        m.put("use_code", s(u.get("use_code")));
        m.put("points_details", details);
        return List.of(m);
    }

    // ---- staff users ---------------------------------------------------------------------------

    private static Map<String, String> userRow(Map<String, String> u) {
        return row("id", u.get("id"), "name", u.get("name"), "phone_no", u.get("phone_no"),
                "account_type", u.get("account_type"), "email", u.get("email"), "permission", u.get("permission"));
    }

    private static Object addUser(Req r) {
        if (r.g("name").isEmpty() || r.g("email").isEmpty()) return fail("Please enter name and email");
        if (findUser(r.g("email")) != null) return fail("User with this email already exists");
        Map<String, String> owner = t("users").get(r.g("muid"));
        t("users").insert(row("name", r.g("name"), "phone_no", r.g("phone_no"), "email", r.g("email"),
                "account_type", r.g("account_type"), "password", r.g("password"), "permission", r.g("permission"),
                "muid", r.g("muid"), "library_id", r.lib(), "source", "Direct", "suspend", "0",
                "max_org", owner == null ? "1" : s(owner.get("max_org")), "ukey", UUID.randomUUID().toString()));
        return ok("User added successfully");
    }

    private static Object updateUser(Req r) {
        if (r.has("delete")) {
            Map<String, String> u = t("users").get(r.g("delete"));
            if (u == null || u.get("id").equals(u.get("muid"))) return fail("User not found");
            t("users").delete(u.get("id"));
            return ok("User deleted successfully");
        }
        Map<String, String> u = t("users").get(r.g("edit"));
        if (u == null) return fail("User not found");
        Map<String, String> other = findUser(r.g("email"));
        if (other != null && other != u) return fail("User with this email already exists");
        for (String k : new String[]{"name", "phone_no", "email", "account_type", "permission"})
            if (!r.g(k).isEmpty()) u.put(k, r.g(k));
        if (!r.g("password").isEmpty()) {
            u.put("password", r.g("password"));
            u.put("ukey", UUID.randomUUID().toString());
        }
        return ok("User updated successfully");
    }

    // ---- user log: every successful write that names its user (log_by) ------------------------

    static void userLog(String endpoint, Req r, Object reply) {
        if (r.g("log_by").isEmpty() || endpoint.startsWith("view") || endpoint.equals("user_logs")) return;
        boolean done = reply instanceof List || (reply instanceof Map && "false".equals(((Map<?, ?>) reply).get("error")));
        if (!done) return;
        String action = r.has("delete") || r.g("type").equals("delete") ? "Delete"
                : r.has("edit") || r.g("type").equals("edit") ? "Update"
                : r.has("block") ? "Block" : r.has("unblock") ? "Unblock" : endpoint.startsWith("add") ? "Add"
                : r.g("type").isEmpty() ? "Save" : r.g("type");
        StringBuilder d = new StringBuilder();
        for (String k : new String[]{"member_name", "name", "plan_name", "title", "notice", "tax", "batch", "mem_id",
                "member_id", "invoice_no", "seat_no", "amount", "message", "delete", "edit", "id", "bill_id"})
            if (!r.g(k).isEmpty() && d.length() < 120) d.append(d.length() == 0 ? "" : ", ").append(k).append(": ").append(r.g(k));
        t("user_logs").insert(row("userid", r.g("log_by"), "library_id", r.lib(), "page_name", endpoint,
                "action_type", action, "log_time", Store.now(), "details", d.toString()));
    }

    private static Object userLogs(Req r) {
        LocalDate d = date(r.g("date")), d1 = date(r.g("date1")), d2 = date(r.g("date2"));
        List<Map<String, String>> l = t("user_logs").filter(x -> x.get("userid").equals(r.g("userid"))
                && (r.lib().isEmpty() || r.lib().equals(x.get("library_id"))) && Reports.inRange(x.get("log_time"),
                d != null ? d : d1, d != null ? d : d2));
        l.sort(Comparator.comparing((Map<String, String> x) -> Integer.parseInt(x.get("id"))).reversed());
        return rows(Reports.page(l, r.g("page"), 50).stream().map(x -> row("id", x.get("id"),
                "page_name", x.get("page_name"), "action_type", x.get("action_type"), "log_time", x.get("log_time"),
                "details", x.get("details"))).toList());
    }

    // ---- libraries -----------------------------------------------------------------------------

    static Map<String, String> libRow(Map<String, String> lib) {
        Map<String, String> m = new LinkedHashMap<>();
        m.put("id", lib.get("id"));
        m.put("muid", lib.get("muid"));
        m.put("logo", s(lib.get("logo")));
        for (String k : LIB_FIELDS) m.put(k, s(lib.get(k)));
        m.put("status", s(lib.get("sub_status")));
        m.put("date", s(lib.get("date")));
        m.put("expiry_date", s(lib.get("sub_expiry")));
        m.put("sub_pro_id", s(lib.get("sub_pro_id")));
        return m;
    }

    private static Object viewOrg(Req r) {
        List<Map<String, String>> libs = t("libs").where("muid", r.g("muid"));
        if (!r.lib().isEmpty() && libs.stream().anyMatch(l -> l.get("id").equals(r.lib())))
            libs = t("libs").where("id", r.lib());
        return rows(libs.stream().map(Accounts::libRow).toList());
    }

    private static Object editOrg(Req r) {
        switch (r.g("type")) {
            case "delete": {
                Map<String, String> lib = t("libs").get(r.g("id"));
                if (lib == null || !lib.get("muid").equals(r.g("muid"))) return fail("Library not found");
                t("libs").delete(lib.get("id"));
                return ok("Library deleted successfully");
            }
            case "add": {
                if (r.g("name").isEmpty()) return fail("Please enter library name");
                Map<String, String> lib = t("libs").insert(row("muid", r.g("muid"), "date", Store.now(),
                        "enrollment", "0", "sms_credit", "0", "sms_used", "0", "w_credit", "0", "w_used", "0"));
                for (String k : LIB_FIELDS) lib.put(k, r.g(k));
                if (lib.get("m_seats").isEmpty()) lib.put("m_seats", "0");
                if (lib.get("country").isEmpty()) lib.put("country", "India");
                logo(r, lib);
                String id = lib.get("id");
                Store.UPLOADS.putIfAbsent("slider/default.png", java.util.Base64.getDecoder().decode(DEFAULT_SLIDE_PNG));
                for (int i = 1; i <= 4; i++)
                    t("sliders").insert(row("library_id", id, "name", "Slide " + i, "heading", "", "heading1", "",
                            "show", "1", "image", "default.png", "def", "1"));
                for (String[] tp : new String[][]{{"offers", "Special offer on all plans this week. Visit us."},
                        {"holiday", "The library stays closed tomorrow for a holiday."},
                        {"opening", "We are open again from tomorrow at the usual time."},
                        {"Due Amount", "Your due amount is pending. Please pay it at the desk."}})
                    t("templates").insert(row("library_id", id, "type", tp[0], "content", tp[1], "editable", "0"));
                return ok("Library added successfully", "id", id);
            }
            default: {
                Map<String, String> lib = t("libs").get(r.g("id").isEmpty() ? r.lib() : r.g("id"));
                if (lib == null) return fail("Library not found");
                r.copy(lib, LIB_FIELDS);
                logo(r, lib);
                return ok("Library updated successfully", "id", lib.get("id"));
            }
        }
    }

    private static void logo(Req r, Map<String, String> lib) {
        if (BackendServer.upload(r.p.get("logo"), "logo/" + lib.get("id") + ".png")) lib.put("logo", lib.get("id") + ".png");
        else if ("blank".equals(r.p.get("logo"))) lib.put("logo", "");
    }

    // ---- subscriptions, credits and purchases --------------------------------------------------

    private static Object subData(Req r) {
        Map<String, String> lib = t("libs").get(r.lib());
        if (lib == null) return fail("Library not found");
        return ok("", "country", s(lib.get("country")), "status", s(lib.get("sub_status")),
                "sub_pro_id", s(lib.get("sub_pro_id")), "sub_id", s(lib.get("sub_id")),
                "payment_mode", s(lib.get("payment_mode")), "expiry_date", s(lib.get("sub_expiry")),
                "active_plan", s(lib.get("active_plan")));
    }

    /** Changes the status of a purchased subscription (e.g. "cancel"); it never creates or extends one. */
    private static Object updateSubs(Req r) {
        Map<String, String> lib = t("libs").get(r.lib());
        if (lib == null || blank(lib.get("sub_pro_id"))) return fail("No subscription found");
        if (!r.g("status").isEmpty()) lib.put("sub_status", r.g("status"));
        if (!r.g("payment_mode").isEmpty()) lib.put("payment_mode", r.g("payment_mode"));
        return ok("Subscription updated");
    }

    /**
     * Without a library: the app's plan catalogue. With one: records a completed purchase, once, only
     * for an order that the billing (PaymentGateway) charged and paid: plan_id "sms" / "mms" adds that
     * many (days) messages of credit, any other plan_id sets the subscription until expiry_date (or
     * today + days - 1).
     */
    private static Object purchase(Req r) {
        if (r.lib().isEmpty()) {
            List<Map<String, String>> cat = t("catalog").all();
            return rows(cat.isEmpty() ? defaultCatalog() : cat);
        }
        Map<String, String> lib = t("libs").get(r.lib());
        if (lib == null) return fail("Library not found");
        String plan = r.g("plan_id");
        int days = (int) num(r.g("days"));
        if (plan.isEmpty() || days <= 0) return fail("Plan and days (or message count) are required");
        if (!PaymentGateway.isPaid(r.g("order_id")) || t("purchases").first("order_id", r.g("order_id")) != null)
            return fail("Payment not received for this order");
        t("purchases").insert(new LinkedHashMap<>(r.p)).put("date", Store.now());
        if (plan.equalsIgnoreCase("sms") || plan.equalsIgnoreCase("mms")) {
            String k = plan.equalsIgnoreCase("sms") ? "sms_credit" : "w_credit";
            lib.put(k, Store.fmt(num(lib.get(k)) + days));
            return ok(days + " messages added");
        }
        LocalDate exp = date(r.g("expiry_date"));
        if (exp == null) exp = Store.today().plusDays(days - 1);
        lib.put("sub_pro_id", plan);
        lib.put("active_plan", r.g("plan_type").isEmpty() ? plan : r.g("plan_type"));
        lib.put("sub_id", r.g("order_id"));
        lib.put("payment_mode", r.g("payment_mode"));
        lib.put("sub_status", "success");
        lib.put("sub_expiry", exp + " 23:59:59");
        return ok("Subscription activated", "expiry_date", lib.get("sub_expiry"));
    }

    private static List<Map<String, String>> defaultCatalog() {
        List<Map<String, String>> l = new ArrayList<>();
        Object[][] plans = {{"month", "Monthly", 30, 299, 4}, {"quarterly", "Quarterly", 90, 799, 11},
                {"starter", "Starter", 180, 1499, 20}, {"business", "Business", 365, 2499, 34},
                {"gold", "Gold", 730, 4499, 60}, {"platinum", "Platinum", 1095, 5999, 80}};
        for (Object[] p : plans) {
            int price = (Integer) p[3], usd = (Integer) p[4];
            l.add(row("name", (String) p[0], "nicename", (String) p[1], "days", String.valueOf(p[2]),
                    "day_stmt", p[2] + " Days", "content", "All features for " + p[2] + " days",
                    "disc_price", String.valueOf(price), "o_price", String.valueOf(price), "off_price", "0",
                    "disc_price_O", String.valueOf(usd), "o_price_O", String.valueOf(usd), "off_price_O", "0"));
        }
        return l;
    }

    // ---- vendor-side -----------------------------------------------------------------------------

    private static boolean expired(String d) {
        LocalDate x = date(d);
        return x != null && x.isBefore(Store.today());
    }

    private static Map<String, Object> withVendor(Map<String, Object> m, String... defaults) {
        List<Map<String, String>> v = t("vendor").all();
        Map<String, String> last = v.isEmpty() ? Map.of() : v.get(v.size() - 1);
        for (int i = 0; i + 1 < defaults.length; i += 2)
            m.put(defaults[i], last.getOrDefault(defaults[i], defaults[i + 1]));
        return m;
    }

    private static Object coupons(Req r) {
        if (r.g("code").isEmpty())
            return rows(t("coupons").filter(c -> !"1".equals(c.get("force_close")) && !expired(c.get("expiry_date"))));
        for (Map<String, String> c : t("coupons").all()) {
            if (!r.g("code").equalsIgnoreCase(s(c.get("code")))) continue;
            if ("1".equals(c.get("force_close")) || expired(c.get("expiry_date"))) return fail("This coupon has expired");
            return ok("Coupon applied", "code", c.get("code"), "type", s(c.get("type")), "value", s(c.get("value")),
                    "upto", s(c.get("upto")), "expiry_date", s(c.get("expiry_date")), "app_plans", s(c.get("app_plans")));
        }
        return fail("Invalid coupon code");
    }
}
