// The backend's stand-in (a replacement for the PHP server, which can't be had): what one library keeps:
// plans, taxes, batches, seats and their bookings, enquiries, notices, sliders, message templates and
// attendance punches.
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

import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

final class Library {
    static final String[] PLAN_FIELDS = {"plan_name", "type", "duo", "pt_duo", "description", "price"};
    static final String[] ENQ_FIELDS = {"name", "number", "address", "ientry", "iinq_type", "icust_type", "package",
            "ifollowup", "ifollowuptime", "ifinalization"};

    private Library() {
    }

    static void register(Map<String, Function<Req, Object>> e) {
        // plans
        e.put("view_plan", r -> rows(ofLib("plans", r)));
        e.put("add_plan", r -> {
            if (r.g("plan_name").isEmpty() || num(r.g("duo")) <= 0) return fail("Please enter plan name and duration");
            Map<String, String> p = t("plans").insert(row("library_id", r.lib(), "muid", r.g("muid")));
            r.copy(p, PLAN_FIELDS);
            return ok("Plan added successfully", "id", p.get("id"));
        });
        e.put("update_plan", r -> edit(r, "plans", "Plan", PLAN_FIELDS));
        // taxes
        e.put("view_tax", r -> rows(ofLib("taxes", r)));
        e.put("add_tax", r -> {
            if (r.g("tax").isEmpty()) return fail("Please enter tax name");
            return ok("Tax added successfully", "id", t("taxes").insert(row("library_id", r.lib(), "tax", r.g("tax"),
                    "percentage", Store.fmt(num(r.g("percentage"))))).get("id"));
        });
        e.put("update_tax", r -> edit(r, "taxes", "Tax", "tax", "percentage"));
        // batches
        e.put("batch_list", r -> rows(ofLib("batches", r).stream().map(b -> {
            Map<String, String> m = new LinkedHashMap<>(b);
            long used = t("members").filter(x -> b.get("id").equals(x.get("batch")) && !Members.trashed(x)).size();
            m.put("available", Store.fmt(num(b.get("b_limit")) - used));
            return m;
        }).toList()));
        e.put("add_batch", r -> {
            if (r.g("batch").isEmpty()) return fail("Please enter batch name");
            Map<String, String> b = t("batches").insert(row("library_id", r.lib(), "b_limit", ""));
            r.copy(b, "batch", "b_limit", "from_time", "to_time");
            return ok("Batch added successfully", "id", b.get("id"));
        });
        e.put("update_batch", r -> edit(r, "batches", "Batch", "batch", "b_limit", "from_time", "to_time"));
        e.put("seat", Library::seat);
        // enquiries
        e.put("add_enquiry", r -> {
            if (r.g("name").isEmpty() || r.g("number").isEmpty()) return fail("Please enter name and number");
            int no = t("enquiries").where("library_id", r.lib()).stream()
                    .mapToInt(x -> (int) num(x.get("enquiry_no"))).max().orElse(0) + 1;
            Map<String, String> q = t("enquiries").insert(row("library_id", r.lib(), "muid", r.g("muid"),
                    "log_by", r.g("log_by"), "enquiry_no", String.valueOf(no), "date", Store.today().toString()));
            r.copy(q, ENQ_FIELDS);
            q.put("last_inq_thread", r.g("ientry"));
            return ok("Enquiry added successfully", "id", q.get("id"));
        });
        e.put("update_enquiry", r -> {
            if (r.has("delete")) {
                Map<String, String> q = inLib("enquiries", r.g("delete"), r);
                if (q == null) q = t("enquiries").first("library_id", r.lib(), "enquiry_no", r.g("delete"));
                if (q == null) return fail("Enquiry not found");
                t("enquiries").delete(q.get("id"));
                return ok("Enquiry deleted successfully");
            }
            Map<String, String> q = inLib("enquiries", r.g("edit"), r);
            if (q == null) return fail("Enquiry not found");
            r.copy(q, ENQ_FIELDS);
            if (!r.g("ientry").isEmpty()) q.put("last_inq_thread", r.g("ientry"));
            return ok("Enquiry updated successfully");
        });
        e.put("view_enquiry", r -> rows(enquiries(r, q -> true)));
        e.put("tfollow_up", r -> rows(enquiries(r, q -> Store.today().equals(date(q.get("ifollowup"))))));
        e.put("search_enquiry", r -> rows(enquiries(r, q -> {
            for (String k : new String[]{"name", "number", "address", "ientry", "enquiry_no"})
                if (Store.containsIc(q.get(k), r.g("keyword"))) return true;
            return false;
        })));
        e.put("notice", Library::notice);
        // sliders: the library's own first, its four default slides last
        e.put("view_slider", r -> {
            List<Map<String, String>> l = new ArrayList<>(ofLib("sliders", r));
            l.sort(Comparator.comparing(x -> s(x.get("def"))));
            return rows(l.stream().map(x -> row("id", x.get("id"), "name", x.get("name"), "heading", x.get("heading"),
                    "heading1", x.get("heading1"), "show", x.get("show"), "image", x.get("image"))).toList());
        });
        e.put("update_slider", r -> {
            Map<String, String> sl = inLib("sliders", r.has("delete") ? r.g("delete") : r.g("id"), r);
            if (sl == null) return fail("Slider not found");
            if (r.has("delete")) {
                t("sliders").delete(sl.get("id"));
                return ok("Slider deleted successfully");
            }
            if (r.g("type").equals("show")) sl.put("show", r.g("show"));
            return ok("Slider updated successfully");
        });
        e.put("add_slider", r -> {
            Map<String, String> sl = t("sliders").insert(row("library_id", r.lib(), "name", r.g("name"),
                    "heading", r.g("heading"), "heading1", r.g("heading1"), "show", "1", "image", "", "def", ""));
            if (BackendServer.upload(r.p.get("image"), "slider/" + sl.get("id") + ".jpg")) sl.put("image", sl.get("id") + ".jpg");
            return ok("Slider added successfully", "id", sl.get("id"));
        });
        // message templates: editable "0" = the fixed SMS ones, others are the library's WhatsApp ones
        e.put("view_smstemplate", r -> rows(ofLib("templates", r)));
        e.put("add_smstemplate", r -> {
            if (r.g("type").isEmpty() || r.g("content").isEmpty()) return fail("Please enter heading and message");
            return ok("Template added successfully", "id", t("templates").insert(row("library_id", r.lib(),
                    "type", r.g("type"), "content", r.g("content"), "editable", "1")).get("id"));
        });
        e.put("update_smstemplate", r -> edit(r, "templates", "Template", "type", "content"));
        // attendance
        e.put("add_attendance", Library::punch);
        e.put("today_logs", Library::todayLogs);
        e.put("view_logs", r -> {
            List<Map<String, String>> l = t("attendance").filter(a -> a.get("person_id").equals(r.g("id"))
                    && (r.lib().isEmpty() || r.lib().equals(a.get("library_id")))
                    && (r.g("type").isEmpty() || r.g("type").equals(a.get("type"))));
            l.sort(Comparator.comparing((Map<String, String> a) -> a.get("log_date") + " " + a.get("in_time")).reversed());
            return rows(l.stream().map(a -> row("log_date", a.get("log_date"), "log_time", a.get("in_time"),
                    "l_log_time", a.get("out_time"), "status", a.get("out_time").isEmpty() ? "IN" : "OUT")).toList());
        });
    }

    static List<Map<String, String>> ofLib(String table, Req r) {
        return t(table).where("library_id", r.lib());
    }

    static Map<String, String> inLib(String table, String id, Req r) {
        Map<String, String> x = t(table).get(id);
        return x != null && s(x.get("library_id")).equals(r.lib()) ? x : null;
    }

    /** update_X.php: {@code delete=<id>} deletes, {@code edit=<id>} updates the fields present. */
    private static Object edit(Req r, String table, String what, String... fields) {
        if (r.has("delete")) {
            if (inLib(table, r.g("delete"), r) == null) return fail(what + " not found");
            t(table).delete(r.g("delete"));
            return ok(what + " deleted successfully");
        }
        Map<String, String> x = inLib(table, r.g("edit"), r);
        if (x == null) return fail(what + " not found");
        r.copy(x, fields);
        return ok(what + " updated successfully");
    }

    private static List<Map<String, String>> enquiries(Req r, java.util.function.Predicate<Map<String, String>> p) {
        List<Map<String, String>> l = new ArrayList<>(ofLib("enquiries", r).stream().filter(p).toList());
        java.util.Collections.reverse(l);
        List<Map<String, String>> out = new ArrayList<>();
        for (Map<String, String> q : l) {
            Map<String, String> m = new LinkedHashMap<>(q);
            for (String k : ENQ_FIELDS) m.putIfAbsent(k, "");
            out.add(m);
        }
        return out;
    }

    // ---- seats ---------------------------------------------------------------------------------

    /** Two bookings clash when they share the slot or either is the full day. */
    static boolean clash(String a, String b) {
        a = s(a).toLowerCase();
        b = s(b).toLowerCase();
        return a.isEmpty() || b.isEmpty() || a.equals(b) || a.equals("fullday") || b.equals("fullday");
    }

    static String planType(String planId) {
        Map<String, String> p = t("plans").get(planId);
        return p == null ? "" : s(p.get("type")).toLowerCase().replace(" ", "");
    }

    static String planName(String planId) {
        Map<String, String> p = t("plans").get(planId);
        return p == null ? "" : s(p.get("plan_name"));
    }

    /** Books seat (by id) for the member under its plan, dropping the member's earlier bookings; "" frees. */
    static String bookSeat(Map<String, String> m, String seatId, String seatNo, String lib) {
        Map<String, String> seat = t("seats").get(seatId);
        if (seat == null && !blank(seatNo)) seat = t("seats").first("library_id", lib, "seat_no", seatNo);
        String type = planType(m.get("plan_id"));
        if (seat != null && s(seat.get("library_id")).equals(lib))
            for (Map<String, String> b : t("bookings").where("seat_id", seat.get("id")))
                if (!b.get("member_id").equals(m.get("id")) && clash(b.get("plan_type"), type))
                    return "Seat " + seat.get("seat_no") + " is already booked";
        t("bookings").removeIf(b -> b.get("member_id").equals(m.get("id")));
        if (seat == null || !s(seat.get("library_id")).equals(lib)) {
            m.put("seat_id", "");
            m.put("seat_no", "");
            return null;
        }
        t("bookings").insert(row("seat_id", seat.get("id"), "member_id", m.get("id"), "plan_id", s(m.get("plan_id")),
                "plan_type", type, "library_id", lib));
        m.put("seat_id", seat.get("id"));
        m.put("seat_no", seat.get("seat_no"));
        return null;
    }

    private static List<Map<String, String>> seatsOf(String lib) {
        List<Map<String, String>> l = t("seats").where("library_id", lib);
        l.sort(Comparator.comparingDouble(x -> num(x.get("seat_no"))));
        return l;
    }

    private static Map<String, String> seatRow(Map<String, String> seat, Map<String, String> b) {
        Map<String, String> m = b == null ? null : t("members").get(b.get("member_id"));
        return row("id", seat.get("id"), "seat_no", seat.get("seat_no"), "status", b == null ? "0" : "1",
                "member_id", m == null ? "" : m.get("id"), "mem_id", m == null ? "" : s(m.get("mem_id")),
                "member_name", m == null ? "" : s(m.get("member_name")), "plan_type", b == null ? "" : b.get("plan_type"),
                "plan_name", b == null ? "" : planName(b.get("plan_id")));
    }

    private static Map<String, String> memberByAnyId(String id, String lib) {
        Map<String, String> m = t("members").get(id);
        if (m != null && lib.equals(m.get("library_id")) && !Members.trashed(m)) return m;
        for (Map<String, String> x : t("members").where("library_id", lib, "mem_id", id))
            if (!Members.trashed(x)) return x;
        return null;
    }

    private static Object seat(Req r) {
        String lib = r.lib();
        switch (r.g("type")) {
            case "view":
            case "availability": {
                List<Map<String, String>> out = new ArrayList<>();
                for (Map<String, String> seat : seatsOf(lib)) {
                    Map<String, String> hit = null;
                    for (Map<String, String> b : t("bookings").where("seat_id", seat.get("id")))
                        if (r.g("type").equals("view") || clash(b.get("plan_type"), r.g("plan_type").toLowerCase())) hit = b;
                    out.add(seatRow(seat, hit));
                }
                return rows(out);
            }
            case "add": {
                Map<String, String> l = t("libs").get(lib);
                int n = (int) num(r.g("seat_no"));
                List<Map<String, String>> have = seatsOf(lib);
                if (l == null || n <= 0) return fail("Please enter the number of seats");
                if (have.size() + n > num(l.get("m_seats")))
                    return fail("Seat limit reached: this library may have " + s(l.get("m_seats")) + " seats");
                int last = have.isEmpty() ? 0 : (int) num(have.get(have.size() - 1).get("seat_no"));
                for (int i = 1; i <= n; i++) t("seats").insert(row("library_id", lib, "seat_no", String.valueOf(last + i)));
                return ok(n + " seats added successfully");
            }
            case "delete": {
                List<Map<String, String>> gone = r.g("id").isEmpty() ? seatsOf(lib)
                        : seatsOf(lib).stream().filter(x -> x.get("id").equals(r.g("id"))).toList();
                if (gone.isEmpty()) return fail("Seat not found");
                for (Map<String, String> seat : gone) {
                    t("seats").delete(seat.get("id"));
                    t("bookings").removeIf(b -> b.get("seat_id").equals(seat.get("id")));
                    for (Map<String, String> m : t("members").where("seat_id", seat.get("id"))) {
                        m.put("seat_id", "");
                        m.put("seat_no", "");
                    }
                }
                return ok("Seat deleted successfully");
            }
            case "allotment": {
                Map<String, String> m = memberByAnyId(r.g("member_id"), lib);
                if (m == null) return fail("Member not found");
                if (!r.g("plan_id").isEmpty()) m.put("plan_id", r.g("plan_id"));
                String err = bookSeat(m, "", r.g("seat_no"), lib);
                if (err != null) return fail(err);
                return m.get("seat_no").isEmpty() ? fail("Seat not found") : ok("Seat alloted Successfully");
            }
            case "unallotment": {
                Map<String, String> m = memberByAnyId(r.g("member_id"), lib);
                if (m == null || !r.g("seat_no").equals(m.get("seat_no"))) return fail("This seat is not alloted to the member");
                bookSeat(m, "", "", lib);
                return ok("Seat Free Successfully");
            }
            case "getseat":
            case "search_availability": {
                Map<String, String> m = memberByAnyId(r.g("mem_id"), lib);
                if (m == null) return fail("Member not found");
                for (Map<String, String> b : t("bookings").where("member_id", m.get("id"))) {
                    if (r.g("type").equals("search_availability") && !clash(b.get("plan_type"), r.g("plan_type").toLowerCase()))
                        continue;
                    Map<String, String> seat = t("seats").get(b.get("seat_id"));
                    return ok("", "seat_no", seat.get("seat_no"), "seat_id", seat.get("id"), "id", seat.get("id"),
                            "plan_type", b.get("plan_type"), "plan_name", planName(b.get("plan_id")),
                            "muid", m.get("mem_id"), "name", m.get("member_name"), "member_name", m.get("member_name"),
                            "mem_id", m.get("mem_id"));
                }
                return fail("No seat alloted to this member");
            }
            default:
                return fail("Unknown seat action");
        }
    }

    // ---- notices -------------------------------------------------------------------------------

    private static Object notice(Req r) {
        switch (r.g("type")) {
            case "view":
                return rows(noticeRows(ofLib("notices", r)));
            case "view_to": {
                LocalDate today = Store.today();
                return rows(noticeRows(ofLib("notices", r).stream().filter(n -> {
                    String to = s(n.get("view_to"));
                    LocalDate a = date(n.get("start_date")), b = date(n.get("end_date"));
                    return (to.equalsIgnoreCase("Both") || to.equalsIgnoreCase(r.g("visible")))
                            && (a == null || !today.isBefore(a)) && (b == null || !today.isAfter(b));
                }).toList()));
            }
            case "add":
            case "edit": {
                if (r.g("notice").isEmpty()) return fail("Please enter the notice");
                Map<String, String> n = r.g("type").equals("add")
                        ? t("notices").insert(row("library_id", r.lib(), "muid", r.g("muid"))) : t("notices").get(r.g("id"));
                if (n == null) return fail("Notice not found");
                r.copy(n, "notice", "start_date", "end_date", "view_to");
                return ok(r.g("type").equals("add") ? "Notice added successfully" : "Notice updated successfully");
            }
            case "delete":
                return t("notices").delete(r.g("id")) ? ok("Notice deleted successfully") : fail("Notice not found");
            default:
                return fail("Unknown notice action");
        }
    }

    private static List<Map<String, String>> noticeRows(List<Map<String, String>> l) {
        List<Map<String, String>> out = new ArrayList<>();
        for (int i = l.size() - 1; i >= 0; i--) {
            Map<String, String> n = l.get(i);
            out.add(row("id", n.get("id"), "notice", n.get("notice"), "start_date", n.get("start_date"),
                    "end_date", n.get("end_date"), "view_to", n.get("view_to")));
        }
        return out;
    }

    // ---- attendance: punches pair into check-in / check-out per person and day -----------------

    private static Object punch(Req r) {
        String id = r.g("punchingcode"), type = r.g("type").equals("staff") ? "staff" : "member";
        Map<String, String> who = type.equals("staff") ? t("users").get(id) : t("members").get(id);
        if (who == null || (type.equals("member") && (!r.lib().equals(who.get("library_id")) || Members.trashed(who))))
            return fail("No such " + type);
        if (date(r.g("date")) == null || r.g("time").isEmpty()) return fail("Please select the date");
        for (Map<String, String> a : t("attendance").where("person_id", id, "type", type, "log_date", r.g("date"),
                "library_id", r.lib(), "out_time", "")) {
            a.put("out_time", r.g("time"));
            return ok("Check out marked at " + r.g("time"));
        }
        t("attendance").insert(row("person_id", id, "type", type, "library_id", r.lib(), "log_date", r.g("date"),
                "in_time", r.g("time"), "out_time", ""));
        return ok("Attendance marked at " + r.g("time"));
    }

    private static Object todayLogs(Req r) {
        String today = Store.today().toString();
        String type = r.g("type").equals("staff") ? "staff" : "member";
        List<Map<String, String>> out = new ArrayList<>();
        List<Map<String, String>> l = t("attendance").where("library_id", r.lib(), "type", type, "log_date", today);
        for (int i = l.size() - 1; i >= 0; i--) {
            Map<String, String> a = l.get(i);
            String in = today + " " + a.get("in_time"), out1 = a.get("out_time").isEmpty() ? "" : today + " " + a.get("out_time");
            if (type.equals("staff")) {
                Map<String, String> u = t("users").get(a.get("person_id"));
                if (u != null) out.add(row("trainer_name", u.get("name"), "t_uid", u.get("id"),
                        "cell_phone", u.get("phone_no"), "in_time", in, "out_time", out1));
                continue;
            }
            Map<String, String> m = t("members").get(a.get("person_id"));
            if (m == null) continue;
            LocalDate exp = date(m.get("expiry_date"));
            long left = exp == null ? 0 : ChronoUnit.DAYS.between(Store.today(), exp);
            out.add(row("join_date", s(m.get("date")), "expiry_date", s(m.get("expiry_date")), "mem_id", m.get("mem_id"),
                    "image", s(m.get("image")), "mem_name", m.get("member_name"), "contact", s(m.get("cell_phone")),
                    "expired_in", exp == null ? "" : left < 0 ? "Expired" : left + " days",
                    "plan_name", planName(m.get("plan_id")), "in_time", in, "out_time", out1));
        }
        return rows(out);
    }
}
