// The backend's stand-in (a replacement for the PHP server, which can't be had): members, their invoices
// (plan, renewal, upgrade and other bills) and the payments made against them, and the member lists.
package backend;

import static backend.BackendServer.fail;
import static backend.BackendServer.ok;
import static backend.BackendServer.rows;
import static backend.Store.blank;
import static backend.Store.date;
import static backend.Store.fmt;
import static backend.Store.num;
import static backend.Store.row;
import static backend.Store.s;
import static backend.Store.t;

import backend.BackendServer.Req;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Predicate;

final class Members {
    static final String[] MEMBER_FIELDS = {"date", "member_name", "member_address", "age", "dob", "gender", "cell_phone",
            "home_phone", "gmail", "marriage_anniversary", "remark", "from_time", "to_time", "f_name", "uid", "institute",
            "course", "vip", "batch", "designation", "emergency_name", "emergency_phone", "referred"};
    static final String[] PAY_FIELDS = {"payment_method", "cheque_no", "bank_name", "cheque_date", "card_no",
            "card_transaction_detail", "online_payment_method", "transaction_detail"};
    static final String[] PLAN_KINDS = {"plan", "renewal", "upgrade"};

    private Members() {
    }

    static void register(Map<String, Function<Req, Object>> e) {
        e.put("next_mem_id", r -> {
            Map<String, String> lib = t("libs").get(r.lib());
            if (lib == null) return fail("Library not found");
            String next = nextMemberId(r.lib());
            return ok("", "next_mem_id", next, "new_memberid", next,
                    "enrollment", blank(lib.get("enrollment")) ? "0" : lib.get("enrollment"));
        });
        e.put("mid_verify", r -> r.g("mem_id").isEmpty() ? fail("Please enter member id")
                : memberByMemId(r.lib(), r.g("mem_id")) != null ? fail("Member ID already exists") : ok("Available"));
        e.put("add_member", Members::addMember);
        e.put("update_member", Members::updateMember);
        e.put("member_renewal", r -> planInvoice(r, "renewal"));
        e.put("upgrade_member", r -> planInvoice(r, "upgrade"));
        e.put("bill", Members::bill);
        e.put("edit_bill", Members::editBill);
        e.put("add_partpayment", Members::addPartPayment);
        e.put("delete_payment", r -> {
            Map<String, String> p = Library.inLib("payments", r.g("id"), r);
            if (p == null) return fail("Payment not found");
            t("payments").delete(p.get("id"));
            recompute(t("invoices").get(p.get("invoice_id")));
            return ok("Payment deleted successfully");
        });
        e.put("view_payments", r -> rows(t("payments").where("library_id", r.lib(), "invoice_no", r.g("invoice_no"))
                .stream().map(p -> row("id", p.get("id"), "entry_date", p.get("entry_date"), "amount", p.get("amount"),
                        "payment_method", p.get("payment_method"))).toList()));
        e.put("member_invoice", r -> rows(invoicesOf(r.g("id")).stream().map(Members::invoiceRow).toList()));
        e.put("member_ledger", Members::ledger);
        e.put("my_plan", r -> rows(invoicesOf(r.g("member_id")).stream().filter(Members::isPlan).map(i -> row(
                "plan_name", i.get("plan_name"), "start_date", i.get("start_date"), "end_date", i.get("expiry_date"),
                "invoice_no", i.get("invoice_no"), "plan_amount", i.get("amount"), "discount_amount", i.get("discount_amount"),
                "tax_amount", i.get("tax_amount"), "paid_amount", i.get("paid_amount"), "due_amount", i.get("due_amount"),
                "amount", i.get("amount"), "enrollment_fee", i.get("enrollment_fee"))).toList()));
        e.put("view_mem_invs", r -> rows(invoicesOf(r.g("id")).stream().map(i -> row("id", i.get("id"),
                "bill_date", i.get("entry_date"), "invoice_no", i.get("invoice_no"), "paid_amount", i.get("paid_amount"),
                "plan_name", i.get("plan_name"), "plan_type", i.get("plan_type"), "amount", i.get("amount"),
                "payment_method", i.get("payment_method"), "discount_type", i.get("discount_type"),
                "discount", i.get("discount"), "tax_id", i.get("tax_id"))).toList()));
        e.put("member_details", r -> {
            Map<String, String> m = t("members").get(r.g("id"));
            if (m == null) return fail("Member not found!");
            Map<String, Object> o = ok("");
            o.putAll(view(m));
            return o;
        });
        // member lists
        e.put("view_member", r -> list(r, byType(r.g("type")), true));
        e.put("search_member", r -> list(r, byType(r.g("type")).and(m -> {
            for (String k : new String[]{"member_name", "mem_id", "cell_phone", "gmail"})
                if (Store.containsIc(m.get(k), r.g("keyword"))) return true;
            return false;
        }), true));
        e.put("expmember_drange", r -> list(r, m -> Reports.inRange(m.get("expiry_date"), date(r.g("date1")),
                date(r.g("date2"))) && !"VIP".equals(m.get("vip")), true));
        e.put("due_report", r -> list(r, m -> num(due(m)) > 0, false));
        e.put("due_amount_reminder", r -> list(r, m -> invoicesOf(m.get("id")).stream().anyMatch(i ->
                num(i.get("due_amount")) > 0 && date(i.get("reminder_date")) != null
                        && !date(i.get("reminder_date")).isAfter(Store.today())), false));
        e.put("birth_marriage_alert", r -> list(r, m -> sameDay(r.g("type").equals("dob") ? m.get("dob")
                : m.get("marriage_anniversary")), false));
    }

    // ---- member rows ---------------------------------------------------------------------------

    static boolean trashed(Map<String, String> m) {
        return "1".equals(m.get("trash"));
    }

    static boolean isPlan(Map<String, String> inv) {
        return List.of(PLAN_KINDS).contains(inv.get("kind"));
    }

    static Map<String, String> memberByMemId(String lib, String memId) {
        for (Map<String, String> m : t("members").where("library_id", lib, "mem_id", memId)) if (!trashed(m)) return m;
        return null;
    }

    static boolean live(Map<String, String> m) {
        LocalDate exp = date(m.get("expiry_date"));
        return "VIP".equals(m.get("vip")) || (exp != null && !exp.isBefore(Store.today()));
    }

    static boolean sameDay(String d) {
        LocalDate x = date(d), today = Store.today();
        return x != null && x.getMonthValue() == today.getMonthValue() && x.getDayOfMonth() == today.getDayOfMonth();
    }

    static List<Map<String, String>> invoicesOf(String memberId) {
        return t("invoices").where("member_id", memberId);
    }

    static String due(Map<String, String> m) {
        double d = 0;
        for (Map<String, String> i : invoicesOf(m.get("id"))) d += num(i.get("due_amount"));
        return fmt(d);
    }

    static Map<String, String> lastPlanInvoice(Map<String, String> m) {
        Map<String, String> last = null;
        for (Map<String, String> i : invoicesOf(m.get("id"))) if (isPlan(i)) last = i;
        return last;
    }

    /** A member as the lists and forms read it. "trash" stays JSON null for an active member. */
    static Map<String, String> view(Map<String, String> m) {
        Map<String, String> v = new LinkedHashMap<>();
        Map<String, String> inv = lastPlanInvoice(m);
        List<Map<String, String>> all = invoicesOf(m.get("id"));
        v.put("id", m.get("id"));
        v.put("member_id", s(m.get("member_id")));
        v.put("mem_id", s(m.get("mem_id")));
        for (String k : MEMBER_FIELDS) v.put(k, s(m.get(k)));
        v.put("start_date", s(m.get("start_date")));
        v.put("expiry_date", s(m.get("expiry_date")));
        v.put("image", s(m.get("image")));
        v.put("freeze_date", "");
        v.put("plan_id", s(m.get("plan_id")));
        v.put("plan_name", Library.planName(m.get("plan_id")));
        v.put("plan_type", Library.planType(m.get("plan_id")));
        v.put("amount", inv == null ? "" : inv.get("amount"));
        v.put("paid_amount", inv == null ? "" : inv.get("paid_amount"));
        v.put("due_amount", due(m));
        v.put("tax", inv == null ? "" : inv.get("tax_amount"));
        v.put("last_invoice_amt", all.isEmpty() ? "" : all.get(all.size() - 1).get("final_amount"));
        v.put("trash", m.get("trash"));
        v.put("block", s(m.get("block")));
        for (String k : new String[]{"id1", "id2", "id3"}) v.put(k, Store.UPLOADS.containsKey(m.get("id") + "-" + k + ".jpg") ? "1" : "0");
        v.put("receipt_no", inv == null ? "" : inv.get("invoice_no"));
        v.put("receipt_pt", inv == null ? "" : inv.get("id"));
        v.put("seat_id", s(m.get("seat_id")));
        v.put("seat_no", s(m.get("seat_no")));
        v.put("muid", s(m.get("muid")));
        v.put("library_id", s(m.get("library_id")));
        return v;
    }

    private static Predicate<Map<String, String>> byType(String type) {
        switch (type) {
            case "live": return Members::live;
            case "expired": return m -> !live(m) && date(m.get("expiry_date")) != null;
            case "vip": return m -> "VIP".equals(m.get("vip"));
            case "block": return m -> "1".equals(m.get("block"));
            default: return m -> true;
        }
    }

    /** The library's active members that pass the filter, plan filter and sorting applied, 20 a page. */
    private static Object list(Req r, Predicate<Map<String, String>> p, boolean paged) {
        List<Map<String, String>> l = new ArrayList<>();
        for (Map<String, String> m : t("members").where("library_id", r.lib()))
            if (!trashed(m) && (r.g("plan_id").isEmpty() || r.g("plan_id").equals(m.get("plan_id"))) && p.test(m))
                l.add(view(m));
        String f = r.g("fieldName");
        Comparator<Map<String, String>> c = f.isEmpty() ? Comparator.comparingInt(m -> -Integer.parseInt(m.get("id")))
                : Comparator.comparing(m -> s(m.get(f)).toLowerCase());
        if (f.equals("mem_id")) c = Comparator.comparingDouble(m -> num(m.get("mem_id")));
        if (r.g("sorting").equals("desc")) c = c.reversed();
        l.sort(c);
        return rows(paged ? Reports.page(l, r.g("page"), 20) : l);
    }

    // ---- add / update ---------------------------------------------------------------------------

    private static void images(Req r, Map<String, String> m) {
        String id = m.get("id");
        if (BackendServer.upload(r.p.get("image"), id + ".jpg")) m.put("image", id + ".jpg");
        else if ("blank".equals(r.p.get("image"))) m.put("image", "");
        for (String k : new String[]{"id1", "id2", "id3"}) BackendServer.upload(r.p.get(k), id + "-" + k + ".jpg");
    }

    static String nextMemberId(String lib) {
        return String.valueOf(t("members").where("library_id", lib).stream()
                .mapToInt(m -> (int) num(m.get("member_id"))).max().orElse(0) + 1);
    }

    static String nextInvoiceNo(String lib) {
        return String.valueOf(t("invoices").where("library_id", lib).stream()
                .mapToInt(i -> (int) num(i.get("invoice_no"))).max().orElse(0) + 1);
    }

    static String method(String m) {
        String l = s(m).toLowerCase();
        return l.contains("cash") ? "Cash" : l.contains("cheque") ? "Cheque" : l.contains("card") ? "Card Payment"
                : l.contains("online") ? "Online Payment" : s(m);
    }

    static double discount(String type, String value, double amount) {
        return type.startsWith("percent") ? amount * num(value) / 100 : type.isEmpty() ? 0 : num(value);
    }

    /** Totals of an invoice from its amounts and the payments made against it. */
    static void recompute(Map<String, String> inv) {
        if (inv == null) return;
        double paid = 0;
        for (Map<String, String> p : t("payments").where("invoice_id", inv.get("id"))) paid += num(p.get("amount"));
        double taxable = num(inv.get("amount")) + num(inv.get("enrollment_fee")) + num(inv.get("surcharge"))
                - num(inv.get("discount_amount"));
        double fin = taxable + num(inv.get("tax_amount"));
        inv.put("taxable_amount", fmt(taxable));
        inv.put("final_amount", fmt(fin));
        inv.put("paid_amount", fmt(paid));
        inv.put("due_amount", fmt(fin - paid));
    }

    /** Payment fields of the request into a payment row (method names as the reports compare them). */
    private static void pay(Req r, Map<String, String> inv, String amount, String date, String prefix) {
        if (num(amount) <= 0) return;
        Map<String, String> p = t("payments").insert(row("library_id", inv.get("library_id"), "invoice_id", inv.get("id"),
                "invoice_no", inv.get("invoice_no"), "member_id", inv.get("member_id"), "entry_date", date,
                "amount", fmt(num(amount)), "detail", r.g("detail")));
        for (String k : PAY_FIELDS) p.put(k, r.g(prefix + k));
        p.put("payment_method", method(p.get("payment_method")));
    }

    /** An edit posts the invoice's total paid: the first payment takes what the others don't, so they sum to it. */
    private static void firstPaymentTakes(List<Map<String, String>> pays, String paid) {
        double others = 0;
        for (Map<String, String> p : pays.subList(1, pays.size())) others += num(p.get("amount"));
        pays.get(0).put("amount", fmt(num(paid) - others));
    }

    private static Map<String, String> newInvoice(Req r, Map<String, String> m, String kind) {
        Map<String, String> inv = t("invoices").insert(row("library_id", r.lib(), "member_id", m.get("id"),
                "invoice_no", nextInvoiceNo(r.lib()), "kind", kind));
        for (String k : PAY_FIELDS) inv.put(k, "");
        return inv;
    }

    /** Fills a plan invoice from the request (add_member / update_member / member_renewal / upgrade_member). */
    private static void planFields(Req r, Map<String, String> inv, String entryDate) {
        inv.put("entry_date", entryDate);
        inv.put("plan_id", r.g("plan_id"));
        inv.put("plan_name", Library.planName(r.g("plan_id")));
        inv.put("plan_type", Library.planType(r.g("plan_id")));
        inv.put("start_date", r.g("start_date"));
        inv.put("expiry_date", r.g("expiry_date"));
        inv.put("amount", fmt(num(r.g("amount"))));
        inv.put("enrollment_fee", fmt(num(r.g("enrollment_fee"))));
        inv.put("surcharge", fmt(num(r.g("surcharge"))));
        inv.put("discount_type", r.g("discount_type"));
        inv.put("discount", r.g("discount"));
        inv.put("discount_amount", fmt(r.has("discount_amount") ? num(r.g("discount_amount"))
                : discount(r.g("discount_type"), r.g("discount"), num(r.g("amount")))));
        inv.put("tax_id", r.has("tax_id") ? r.g("tax_id") : r.g("tax_string"));
        inv.put("tax_amount", fmt(num(r.g("tax_amount"))));
        inv.put("reminder_date", r.g("reminder_date"));
        inv.put("details", r.g("details"));
        for (String k : PAY_FIELDS) inv.put(k, r.g(k));
        inv.put("payment_method", method(r.g("payment_method")));
    }

    private static Object addMember(Req r) {
        if (r.g("member_name").isEmpty()) return fail("Please enter member name");
        if (!r.g("mem_id").isEmpty() && memberByMemId(r.lib(), r.g("mem_id")) != null) return fail("Member ID already exists");
        boolean plan = !"VIP".equals(r.g("vip")) && !r.g("plan_id").isEmpty();
        if (plan && Library.inLib("plans", r.g("plan_id"), r) == null) return fail("Please select a plan");
        String memberId = r.g("member_id").isEmpty() ? nextMemberId(r.lib()) : r.g("member_id");
        Map<String, String> m = t("members").insert(row("library_id", r.lib(), "muid", r.g("muid"), "member_id", memberId,
                "mem_id", r.g("mem_id").isEmpty() ? memberId : r.g("mem_id"), "block", "0", "image", ""));
        r.copy(m, MEMBER_FIELDS);
        if (m.get("date") == null || m.get("date").isEmpty()) m.put("date", Store.today().toString());
        images(r, m);
        Map<String, String> inv = null;
        if (plan) {
            m.put("plan_id", r.g("plan_id"));
            m.put("start_date", r.g("start_date"));
            m.put("expiry_date", r.g("expiry_date"));
            inv = newInvoice(r, m, "plan");
            planFields(r, inv, m.get("date"));
            pay(r, inv, r.g("paid_amount"), m.get("date"), "");
            recompute(inv);
        }
        String seatErr = r.g("seat_id").isEmpty() && r.g("seat_no").isEmpty() ? null
                : Library.bookSeat(m, r.g("seat_id"), r.g("seat_no"), r.lib());
        String msg = "Member added successfully" + (seatErr == null ? "" : " (" + seatErr + ")");
        return inv == null ? ok(msg, "id", m.get("id")) : billReply(inv, msg);
    }

    private static Object updateMember(Req r) {
        if (r.has("delete")) {
            Map<String, String> m = Library.inLib("members", r.g("delete"), r);
            if (m == null) return fail("Member not found");
            m.put("trash", "1");
            Library.bookSeat(m, "", "", r.lib());
            List<Map<String, String>> out = new ArrayList<>();
            for (Map<String, String> i : invoicesOf(m.get("id")))
                out.add(row("id", i.get("id"), "invoice_no", i.get("invoice_no"), "entry_date", i.get("entry_date"),
                        "paid_amount", i.get("paid_amount"), "plan_name", i.get("plan_name")));
            if (out.isEmpty()) out.add(row("id", "", "invoice_no", "", "entry_date", "", "paid_amount", "", "plan_name", ""));
            return out;
        }
        if (r.has("delete_invoice")) {
            int n = 0;
            for (String no : r.g("delete_invoice").split(","))
                for (Map<String, String> i : t("invoices").where("library_id", r.lib(), "invoice_no", no.trim())) {
                    deleteInvoice(i);
                    n++;
                }
            return n == 0 ? fail("Please select invoice") : ok(n + " invoices deleted successfully");
        }
        if (r.has("block") || r.has("unblock")) {
            Map<String, String> m = Library.inLib("members", r.has("block") ? r.g("block") : r.g("unblock"), r);
            if (m == null) return fail("Member not found");
            m.put("block", r.has("block") ? "1" : "0");
            return ok(r.has("block") ? "Member blocked successfully" : "Member unblocked successfully");
        }
        Map<String, String> m = Library.inLib("members", r.g("edit"), r);
        if (m == null || trashed(m)) return fail("Member not found");
        String newId = r.g("newmemid");
        if (!newId.isEmpty() && !newId.equals(m.get("mem_id"))) {
            if (memberByMemId(r.lib(), newId) != null) return fail("Member ID already exists");
            m.put("mem_id", newId);
        }
        for (String k : MEMBER_FIELDS) if (r.has(k) && !(k.equals("member_name") && r.g(k).isEmpty())) m.put(k, r.g(k));
        images(r, m);
        if (!"VIP".equals(r.g("vip")) && !r.g("plan_id").isEmpty()) {
            if (Library.inLib("plans", r.g("plan_id"), r) == null) return fail("Please select a plan");
            m.put("plan_id", r.g("plan_id"));
            m.put("start_date", r.g("start_date"));
            m.put("expiry_date", r.g("expiry_date"));
            Map<String, String> inv = lastPlanInvoice(m);
            if (inv == null) inv = newInvoice(r, m, "plan");
            planFields(r, inv, r.g("date").isEmpty() ? s(inv.get("entry_date")) : r.g("date"));
            List<Map<String, String>> pays = t("payments").where("invoice_id", inv.get("id"));
            if (pays.isEmpty()) pay(r, inv, r.g("paid_amount"), inv.get("entry_date"), "");
            else if (r.has("paid_amount")) {
                firstPaymentTakes(pays, r.g("paid_amount"));
                pays.get(0).put("payment_method", method(r.g("payment_method")));
            }
            recompute(inv);
        }
        if (r.has("seat_id") || r.has("seat_no")) {
            String err = Library.bookSeat(m, r.g("seat_id"), r.g("seat_no"), r.lib());
            if (err != null) return fail(err);
        }
        return ok("Member updated successfully");
    }

    static void deleteInvoice(Map<String, String> inv) {
        t("invoices").delete(inv.get("id"));
        t("payments").removeIf(p -> p.get("invoice_id").equals(inv.get("id")));
    }

    /** member_renewal.php / upgrade_member.php: a new plan invoice; the member takes the plan and dates. */
    private static Object planInvoice(Req r, String kind) {
        Map<String, String> m = Library.inLib("members", r.g("member_id"), r);
        if (m == null || trashed(m)) return fail("Member not found");
        if (Library.inLib("plans", r.g("plan_id"), r) == null) return fail("Please select a plan");
        if (date(r.g("expiry_date")) == null) return fail("Please select the expiry date");
        String prevPlan = s(m.get("plan_id"));
        m.put("plan_id", r.g("plan_id"));
        String err = Library.bookSeat(m, r.g("seat_id"), r.g("seat_no"), r.lib());
        if (err != null) {
            m.put("plan_id", prevPlan);
            return fail(err);
        }
        m.put("start_date", r.g("start_date"));
        m.put("expiry_date", r.g("expiry_date"));
        String date = r.g("date").isEmpty() ? Store.today().toString() : r.g("date");
        Map<String, String> inv = newInvoice(r, m, kind);
        planFields(r, inv, date);
        pay(r, inv, r.g("paid_amount"), date, "");
        recompute(inv);
        return kind.equals("upgrade") ? ok("Plan upgraded successfully", "invoice_no", inv.get("invoice_no"))
                : billReply(inv, "Plan renewed successfully");
    }

    /** bill.php: a bill other than a plan (locker, other...), keys prefixed "s_". */
    private static Object bill(Req r) {
        Map<String, String> m = Library.inLib("members", r.g("member_id"), r);
        boolean edit = r.g("type").equals("edit");
        Map<String, String> inv = edit ? Library.inLib("invoices", r.g("id"), r) : null;
        if (m == null || (edit && inv == null)) return fail(m == null ? "Member not found" : "Invoice not found");
        if (num(r.g("s_amount")) <= 0) return fail("Please enter the amount");
        if (!edit) inv = newInvoice(r, m, "bill");
        String date = r.g("entry_date").isEmpty() ? Store.today().toString() : r.g("entry_date");
        inv.put("entry_date", date);
        inv.put("plan_id", r.g("s_plan_id"));
        inv.put("plan_name", r.g("s_plan_id"));
        inv.put("plan_type", "");
        inv.put("start_date", "");
        inv.put("expiry_date", "");
        inv.put("amount", fmt(num(r.g("s_amount"))));
        inv.put("enrollment_fee", "0");
        inv.put("surcharge", "0");
        inv.put("discount_type", r.g("s_discount_type"));
        inv.put("discount", r.g("s_discount"));
        inv.put("discount_amount", fmt(num(r.g("s_discount_amount"))));
        inv.put("tax_id", r.g("s_tax_id"));
        inv.put("tax_amount", fmt(taxOf(r.g("s_tax_id"), num(r.g("s_amount")) - num(r.g("s_discount_amount")))));
        inv.put("details", r.g("s_detail"));
        for (String k : PAY_FIELDS) inv.put(k, r.g("s_" + k));
        inv.put("payment_method", method(inv.get("payment_method")));
        List<Map<String, String>> pays = t("payments").where("invoice_id", inv.get("id"));
        if (pays.isEmpty()) pay(r, inv, r.g("s_paid_amount"), date, "s_");
        else firstPaymentTakes(pays, r.g("s_paid_amount"));
        recompute(inv);
        return billReply(inv, edit ? "Bill updated successfully" : "Bill added successfully");
    }

    /** Tax of a taxable amount for "{,3,7," tax ids, truncated as the app does. */
    static double taxOf(String taxIds, double taxable) {
        double pct = 0;
        for (String id : s(taxIds).replace("{", "").split(",")) {
            Map<String, String> tx = t("taxes").get(id.trim());
            if (tx != null) pct += num(tx.get("percentage"));
        }
        return Math.floor(taxable * pct / 100);
    }

    private static Object editBill(Req r) {
        Map<String, String> inv = Library.inLib("invoices", r.g("id"), r);
        if (inv == null) return fail("Invoice not found");
        if (!r.g("entry_date").isEmpty()) inv.put("entry_date", r.g("entry_date"));
        inv.put("amount", fmt(num(r.g("plan_amount"))));
        inv.put("tax_id", r.g("tax_string"));
        inv.put("tax_amount", fmt(num(r.g("tax_amount"))));
        inv.put("discount_type", r.g("discount_type"));
        inv.put("discount", r.g("discount"));
        inv.put("discount_amount", fmt(discount(r.g("discount_type"), r.g("discount"), num(r.g("plan_amount")))));
        inv.put("details", r.g("details"));
        for (String k : PAY_FIELDS) inv.put(k, r.g(k));
        inv.put("payment_method", method(inv.get("payment_method")));
        List<Map<String, String>> pays = t("payments").where("invoice_id", inv.get("id"));
        if (pays.isEmpty()) pay(r, inv, r.g("paid_amount"), inv.get("entry_date"), "");
        else {
            firstPaymentTakes(pays, r.g("paid_amount"));
            for (String k : PAY_FIELDS) pays.get(0).put(k, inv.get(k));
        }
        recompute(inv);
        return ok("Invoice updated successfully");
    }

    private static Object addPartPayment(Req r) {
        Map<String, String> inv = t("invoices").first("library_id", r.lib(), "invoice_no", r.g("invoice_no"));
        if (inv == null) return fail("Invoice not found");
        if (num(r.g("amount")) <= 0) return fail("Please enter the amount");
        String date = r.g("entry_date").isEmpty() ? Store.today().toString() : r.g("entry_date");
        pay(r, inv, r.g("amount"), date, "");
        if (r.has("reminder_date")) inv.put("reminder_date", r.g("reminder_date"));
        recompute(inv);
        Map<String, String> m = t("members").get(inv.get("member_id"));
        return ok("Payment added successfully", "invoice_no", inv.get("invoice_no"), "member_name", s(m.get("member_name")),
                "mem_id", s(m.get("mem_id")), "entry_date", date, "amount", fmt(num(r.g("amount"))),
                "pay_mode", method(r.g("payment_method")));
    }

    private static Map<String, String> invoiceRow(Map<String, String> i) {
        Map<String, String> m = t("members").get(i.get("member_id"));
        Map<String, String> v = row("id", i.get("id"), "entry_date", i.get("entry_date"), "invoice_no", i.get("invoice_no"),
                "plan_id", i.get("plan_id"), "plan_type", i.get("plan_type"), "plan_name", i.get("plan_name"),
                "amount", i.get("amount"), "tax_amount", i.get("tax_amount"), "enrollment_fee", i.get("enrollment_fee"),
                "discount_amount", i.get("discount_amount"), "paid_amount", i.get("paid_amount"),
                "due_amount", i.get("due_amount"), "mem_id", m == null ? "" : s(m.get("mem_id")),
                "payment_method", i.get("payment_method"), "discount_type", i.get("discount_type"),
                "discount", i.get("discount"), "details", i.get("details"), "tax_id", i.get("tax_id"),
                "start_datee", i.get("start_date"), "start_date", i.get("start_date"), "expiry_date", i.get("expiry_date"));
        return v;
    }

    /**
     * member_ledger.php: one row, the invoice with its first payment's details (the payment update_member rewrites),
     * or the invoice alone when it has none; AddMember fills its one form from the reply.
     */
    private static Object ledger(Req r) {
        Map<String, String> inv = t("invoices").first("library_id", r.lib(), "invoice_no", r.g("receipt_no"));
        if (inv == null) return fail("No data found");
        List<Map<String, String>> pays = t("payments").where("invoice_id", inv.get("id"));
        Map<String, String> p = pays.isEmpty() ? inv : pays.get(0);
        Map<String, String> v = invoiceRow(inv);
        for (String k : PAY_FIELDS) v.put(k, s(p.get(k)));
        return List.of(v);
    }

    /** The printable invoice: the invoice, its member and the library. */
    static Map<String, Object> billReply(Map<String, String> inv, String msg) {
        Map<String, String> m = t("members").get(inv.get("member_id"));
        Map<String, String> lib = t("libs").get(inv.get("library_id"));
        Map<String, Object> o = ok(msg);
        String[][] kv = {{"invoice_no", inv.get("invoice_no")}, {"member_name", m.get("member_name")},
                {"member_address", m.get("member_address")}, {"cell_phone", m.get("cell_phone")}, {"gmail", m.get("gmail")},
                {"notes", lib == null ? "" : lib.get("notes")}, {"room_no", m.get("seat_no")}, {"seat_no", m.get("seat_no")},
                {"date", inv.get("entry_date")}, {"mem_id", m.get("mem_id")}, {"program_name", inv.get("plan_name")},
                {"start_date", inv.get("start_date")}, {"expiry_date", inv.get("expiry_date")},
                {"surcharge", inv.get("surcharge")}, {"enrollment_fee", inv.get("enrollment_fee")},
                {"discount_amount", inv.get("discount_amount")}, {"taxable_amount", inv.get("taxable_amount")},
                {"tax_amount", inv.get("tax_amount")}, {"final_amount_debit", inv.get("final_amount")},
                {"final_amount_credit", inv.get("paid_amount")}, {"due_amount", inv.get("due_amount")},
                {"institute", m.get("institute")}, {"course", m.get("course")},
                {"org_name", lib == null ? "" : lib.get("name")}, {"org_logo", lib == null ? "" : lib.get("logo")},
                {"amount", inv.get("amount")}, {"tax_id", inv.get("tax_id")}};
        for (String[] p : kv) o.put(p[0], s(p[1]));
        for (String k : new String[]{"gst_no", "address", "address2", "city", "state", "email", "phone", "website"})
            o.put(k, lib == null ? "" : s(lib.get(k)));
        return o;
    }
}
