// The backend's stand-in (a replacement for the PHP server, which can't be had): the dashboard counters,
// collections, expenses, the invoice list, and SMS / WhatsApp sending with their credits and logs.
package backend;

import static backend.BackendServer.fail;
import static backend.BackendServer.ok;
import static backend.BackendServer.rows;
import static backend.Store.date;
import static backend.Store.fmt;
import static backend.Store.num;
import static backend.Store.row;
import static backend.Store.s;
import static backend.Store.t;

import backend.BackendServer.Req;

import java.time.LocalDate;
import java.time.Month;
import java.time.format.TextStyle;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Predicate;

final class Reports {
    private Reports() {
    }

    static void register(Map<String, Function<Req, Object>> e) {
        e.put("dashboard", Reports::dashboard);
        e.put("coll_range", r -> {
            LocalDate[] d = range(r.g("collection"), r);
            return rows(payments(r, p -> inRange(p.get("entry_date"), d[0], d[1])));
        });
        e.put("coll_all", r -> {
            int year = (int) num(r.g("year"));
            if (r.g("type").equals("memberdetails")) {
                int month = (int) num(r.g("month"));
                return rows(payments(r, p -> {
                    LocalDate x = date(p.get("entry_date"));
                    return x != null && x.getYear() == year && x.getMonthValue() == month;
                }));
            }
            if (year <= 0) return fail("Please select a year");
            Map<String, Object> o = ok("");
            double total = 0;
            for (Month m : Month.values()) {
                double sum = 0;
                for (Map<String, String> p : t("payments").where("library_id", r.lib())) {
                    LocalDate x = date(p.get("entry_date"));
                    if (x != null && x.getYear() == year && x.getMonth() == m) sum += num(p.get("amount"));
                }
                o.put(m.getDisplayName(TextStyle.FULL, Locale.ENGLISH), fmt(sum));
                total += sum;
            }
            o.put("total_col", fmt(total));
            return o;
        });
        e.put("view_expanse", r -> {
            LocalDate[] d = range(r.g("expanse"), r);
            List<Map<String, Object>> out = new ArrayList<>();
            List<Map<String, String>> l = Library.ofLib("expenses", r);
            l.sort(Comparator.comparing((Map<String, String> x) -> s(x.get("date")))
                    .thenComparingInt(x -> Integer.parseInt(x.get("id"))).reversed());
            for (Map<String, String> x : l) {
                if (!inRange(x.get("date"), d[0], d[1])) continue;
                Map<String, Object> o = new LinkedHashMap<>(x);
                o.put("error", "false");
                o.put("bill_id", x.get("id"));
                o.put("items", t("expense_items").where("bill_id", x.get("id")).stream().map(i -> row("id", i.get("id"),
                        "discription", i.get("discription"), "amount", i.get("amount"))).toList());
                out.add(o);
            }
            return rows(out);
        });
        e.put("add_expanse", r -> saveExpense(r, null));
        e.put("update_expanse", r -> {
            Map<String, String> x = Library.inLib("expenses", r.g("bill_id"), r);
            if (x == null) return fail("Expense not found");
            if (!r.g("type").equals("delete")) return saveExpense(r, x);
            t("expenses").delete(x.get("id"));
            t("expense_items").removeIf(i -> i.get("bill_id").equals(x.get("id")));
            return ok("Expense deleted successfully");
        });
        e.put("invoice", Reports::invoices);
        e.put("check_invoice", r -> {
            Map<String, String> inv = Library.inLib("invoices", r.g("id"), r);
            if (inv == null) return fail("Invoice not found");
            Map<String, String> m = t("members").get(inv.get("member_id"));
            boolean active = m != null && !Members.trashed(m) && Members.live(m) && inv == Members.lastPlanInvoice(m);
            return active ? fail("You can not delete active invoice") : ok("Invoice can be deleted");
        });
        e.put("send_bulksms", r -> sendSms(r, group(r, r.g("type")), num(r.g("no_msg"))));
        e.put("send_sms", r -> {
            Map<String, String> m = Library.inLib("members", r.g("mobile_no"), r);
            return sendSms(r, m == null ? List.of() : List.of(m), num(r.g("no_of_msg")));
        });
        e.put("send_wsms", r -> {
            Map<String, String> lib = t("libs").get(r.lib());
            if (lib == null) return fail("Library not found");
            if (num(lib.get("w_credit")) - num(lib.get("w_used")) < 1)
                return fail("You have no WhatsApp message credit. Please buy a WhatsApp pack.");
            lib.put("w_used", fmt(num(lib.get("w_used")) + 1));
            t("wsms_logs").insert(row("library_id", r.lib(), "date_time", Store.now(), "mobile_no", r.g("mobile_no"),
                    "type", r.g("type"), "message", r.g("message")));
            return ok("Message sent");
        });
        e.put("sms_history", r -> history(r, "sms_logs", "no_of_msg"));
        e.put("smsw_history", r -> history(r, "wsms_logs", "type"));
    }

    // ---- shared helpers --------------------------------------------------------------------------

    static boolean inRange(String d, LocalDate from, LocalDate to) {
        if (from == null && to == null) return true;
        LocalDate x = date(d);
        return x != null && (from == null || !x.isBefore(from)) && (to == null || !x.isAfter(to));
    }

    /** 1-based page of the given size; no page = everything. */
    static <T> List<T> page(List<T> l, String page, int size) {
        int p = (int) num(page);
        if (p <= 0) return l;
        int from = (p - 1) * size;
        return from >= l.size() ? List.of() : l.subList(from, Math.min(l.size(), from + size));
    }

    /** Range token today | 7days | month | year | all | yyyy-MM-dd | yyyy-MM-ddyyyy-MM-dd, or date / date1+date2. */
    static LocalDate[] range(String token, Req r) {
        LocalDate today = Store.today();
        if (date(r.g("date")) != null) return new LocalDate[]{date(r.g("date")), date(r.g("date"))};
        if (date(r.g("date1")) != null || date(r.g("date2")) != null) return new LocalDate[]{date(r.g("date1")), date(r.g("date2"))};
        switch (token) {
            case "today": return new LocalDate[]{today, today};
            case "7days": return new LocalDate[]{today.minusDays(6), today};
            case "month": return new LocalDate[]{today.withDayOfMonth(1), today};
            case "year": return new LocalDate[]{today.withDayOfYear(1), today};
            default:
                if (token.length() == 20) return new LocalDate[]{date(token.substring(0, 10)), date(token.substring(10))};
                if (date(token) != null) return new LocalDate[]{date(token), date(token)};
                return new LocalDate[]{null, null};
        }
    }

    private static List<Map<String, String>> payments(Req r, Predicate<Map<String, String>> p) {
        // Without a library (the "All Libraries" view) every library of the account counts.
        List<String> libs = r.lib().isEmpty() ? t("libs").where("muid", r.g("muid")).stream().map(x -> x.get("id")).toList()
                : List.of(r.lib());
        List<Map<String, String>> l = t("payments").filter(x -> libs.contains(x.get("library_id")) && p.test(x));
        l.sort(Comparator.comparing((Map<String, String> x) -> s(x.get("entry_date")))
                .thenComparingInt(x -> Integer.parseInt(x.get("id"))).reversed());
        List<Map<String, String>> out = new ArrayList<>();
        for (Map<String, String> x : l) {
            Map<String, String> m = t("members").get(x.get("member_id"));
            out.add(row("id", x.get("id"), "entry_date", x.get("entry_date"), "member_id", m == null ? "" : s(m.get("mem_id")),
                    "member_name", m == null ? "" : s(m.get("member_name")), "invoice_no", x.get("invoice_no"),
                    "payment_method", x.get("payment_method"), "amount", x.get("amount"), "card_no", s(x.get("card_no")),
                    "online_payment_method", s(x.get("online_payment_method")), "cheque_no", s(x.get("cheque_no"))));
        }
        return out;
    }

    private static double sum(String table, String lib, String field) {
        double d = 0;
        for (Map<String, String> x : t(table).where("library_id", lib)) d += num(x.get(field));
        return d;
    }

    // ---- dashboard -------------------------------------------------------------------------------

    private static Object dashboard(Req r) {
        Map<String, String> lib = t("libs").get(r.lib());
        if (lib == null) return fail("Library not found");
        LocalDate today = Store.today();
        int total = 0, live = 0, expired = 0, e13 = 0, e47 = 0, e815 = 0, vip = 0, block = 0, birth = 0, anni = 0, due = 0, remind = 0;
        for (Map<String, String> m : t("members").where("library_id", r.lib())) {
            if (Members.trashed(m) || (!r.g("plan_id").isEmpty() && !r.g("plan_id").equals(m.get("plan_id")))) continue;
            total++;
            LocalDate exp = date(m.get("expiry_date"));
            if (Members.live(m)) live++;
            else if (exp != null) expired++;
            if (exp != null && !"VIP".equals(m.get("vip"))) {
                long d = java.time.temporal.ChronoUnit.DAYS.between(today, exp);
                if (d >= 0 && d <= 2) e13++;
                else if (d >= 3 && d <= 6) e47++;
                else if (d >= 7 && d <= 14) e815++;
            }
            if ("VIP".equals(m.get("vip"))) vip++;
            if ("1".equals(m.get("block"))) block++;
            if (Members.sameDay(m.get("dob"))) birth++;
            if (Members.sameDay(m.get("marriage_anniversary"))) anni++;
            if (num(Members.due(m)) > 0) due++;
            if (Members.invoicesOf(m.get("id")).stream().anyMatch(i -> num(i.get("due_amount")) > 0
                    && date(i.get("reminder_date")) != null && !date(i.get("reminder_date")).isAfter(today))) remind++;
        }
        long followup = Library.ofLib("enquiries", r).stream().filter(q -> today.equals(date(q.get("ifollowup")))).count();
        long checkin = t("attendance").where("library_id", r.lib(), "type", "member", "log_date", today.toString()).stream()
                .map(a -> a.get("person_id")).distinct().count();
        double smsLeft = num(lib.get("sms_credit")) - num(lib.get("sms_used"));
        double wLeft = num(lib.get("w_credit")) - num(lib.get("w_used"));
        return ok("", "total_member", "" + total, "all_member", "" + total, "live_member", "" + live,
                "expired_member", "" + expired, "mem_exp_1_3", "" + e13, "mem_exp_4_7", "" + e47, "mem_exp_8_15", "" + e815,
                "member_vip", "" + vip, "member_block", "" + block, "birthdays", "" + birth, "anniversarys", "" + anni,
                "due_amount", "" + due, "due_amount_reminder", "" + remind, "followup", "" + followup, "checkin", "" + checkin,
                "total_collection", fmt(sum("payments", r.lib(), "amount")), "expanse", fmt(sum("expenses", r.lib(), "f_amount")),
                "Credit_Message", fmt(num(lib.get("sms_credit"))), "Left_Message", fmt(smsLeft),
                "Used_Message", fmt(num(lib.get("sms_used"))), "WCredit_Message", fmt(num(lib.get("w_credit"))),
                "WLeft_Message", fmt(wLeft), "WUsed_Message", fmt(num(lib.get("w_used"))));
    }

    // ---- expenses ----------------------------------------------------------------------------------

    /** Items arrive as "desc,amount~desc,amount"; the total is their sum. */
    private static Object saveExpense(Req r, Map<String, String> x) {
        if (r.g("title").isEmpty() || date(r.g("date")) == null) return fail("Please enter title and date");
        List<String[]> items = new ArrayList<>();
        for (String it : r.g("discription").split("~")) {
            int c = it.lastIndexOf(',');
            if (c > 0 && !it.substring(0, c).trim().isEmpty()) items.add(new String[]{it.substring(0, c).trim(), it.substring(c + 1).trim()});
        }
        double total = items.isEmpty() ? num(r.g("f_amount")) : items.stream().mapToDouble(i -> num(i[1])).sum();
        if (x == null) x = t("expenses").insert(row("library_id", r.lib(), "muid", r.g("muid")));
        String id = x.get("id");
        x.put("date", r.g("date"));
        x.put("title", r.g("title"));
        x.put("f_amount", fmt(total));
        t("expense_items").removeIf(i -> i.get("bill_id").equals(id));
        for (String[] i : items) t("expense_items").insert(row("bill_id", id, "discription", i[0], "amount", fmt(num(i[1]))));
        return ok(r.has("bill_id") ? "Expense updated successfully" : "Expense added successfully", "bill_id", id);
    }

    // ---- invoice list ------------------------------------------------------------------------------

    private static Object invoices(Req r) {
        if (r.g("type").equals("delete")) {
            Map<String, String> inv = Library.inLib("invoices", r.g("id"), r);
            Map<String, Object> o = new LinkedHashMap<>();
            // The app takes "error":"true" as the success of this one call.
            o.put("error", inv == null ? "failed" : "true");
            o.put("msg", inv == null ? "Invoice not found" : "Invoice deleted successfully");
            o.put("error_msg", o.get("msg"));
            if (inv != null) Members.deleteInvoice(inv);
            return o;
        }
        List<Map<String, String>> l = new ArrayList<>();
        List<Map<String, String>> all = Library.ofLib("invoices", r);
        for (int i = all.size() - 1; i >= 0; i--) {
            Map<String, String> inv = all.get(i), m = t("members").get(inv.get("member_id"));
            Map<String, String> v = row("id", inv.get("id"), "entry_date", inv.get("entry_date"),
                    "member_id", m == null ? "" : s(m.get("mem_id")), "member_name", m == null ? "" : s(m.get("member_name")),
                    "invoice_no", inv.get("invoice_no"), "payment_method", s(inv.get("payment_method")),
                    "paid_amount", inv.get("paid_amount"), "member_trash", m != null && Members.trashed(m) ? "1" : "0",
                    "plan_id", s(inv.get("plan_id")));
            if (r.g("type").equals("search") && !(Store.containsIc(v.get("member_name"), r.g("keyword"))
                    || Store.containsIc(v.get("invoice_no"), r.g("keyword")) || Store.containsIc(v.get("member_id"), r.g("keyword"))))
                continue;
            l.add(v);
        }
        return rows(page(l, r.g("page"), 100));
    }

    // ---- SMS / WhatsApp ------------------------------------------------------------------------------

    private static List<Map<String, String>> group(Req r, String type) {
        LocalDate today = Store.today();
        List<Map<String, String>> out = new ArrayList<>();
        for (Map<String, String> m : t("members").where("library_id", r.lib())) {
            if (Members.trashed(m)) continue;
            LocalDate exp = date(m.get("expiry_date"));
            long d = exp == null ? -1 : java.time.temporal.ChronoUnit.DAYS.between(today, exp);
            boolean in = switch (type) {
                case "all" -> true;
                case "live" -> Members.live(m);
                case "expired" -> !Members.live(m) && exp != null;
                case "expiring_1_3" -> exp != null && d >= 0 && d <= 2;
                case "expiring_4_7" -> exp != null && d >= 3 && d <= 6;
                case "expiring_8_15" -> exp != null && d >= 7 && d <= 14;
                default -> false;
            };
            if (in) out.add(m);
        }
        return out;
    }

    /** Sends to each recipient, debiting parts x recipients from the library's SMS credit. */
    private static Object sendSms(Req r, List<Map<String, String>> to, double parts) {
        Map<String, String> lib = t("libs").get(r.lib());
        if (lib == null) return fail("Library not found");
        if (r.g("message").isEmpty()) return fail("Please enter the message");
        if (to.isEmpty()) return fail("No members found in this group");
        parts = Math.max(1, parts);
        double need = parts * to.size(), left = num(lib.get("sms_credit")) - num(lib.get("sms_used"));
        if (need > left) return fail("Not enough SMS credit: " + fmt(need) + " needed, " + fmt(left) + " left. Please buy an SMS pack.");
        lib.put("sms_used", fmt(num(lib.get("sms_used")) + need));
        for (Map<String, String> m : to)
            t("sms_logs").insert(row("library_id", r.lib(), "date_time", Store.now(), "mobile_no", s(m.get("cell_phone")),
                    "no_of_msg", fmt(parts), "message", r.g("message")));
        return ok("Message sent to " + to.size() + " members");
    }

    private static Object history(Req r, String table, String field) {
        List<Map<String, String>> l = Library.ofLib(table, r);
        List<Map<String, String>> out = new ArrayList<>();
        for (int i = l.size() - 1; i >= 0; i--) {
            Map<String, String> x = l.get(i);
            out.add(row("id", x.get("id"), "date_time", x.get("date_time"), "mobile_no", x.get("mobile_no"),
                    field, x.get(field), "message", x.get("message")));
        }
        return rows(page(out, r.g("page"), 20));
    }
}
