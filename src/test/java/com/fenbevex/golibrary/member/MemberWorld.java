package com.fenbevex.golibrary.member;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import backend.BackendServer;

import com.fenbevex.golibrary.subscription.payment.PaymentGateway;

import org.json.JSONObject;

import java.time.LocalDate;
import java.util.function.BooleanSupplier;

/**
 * Test set-up for the member screens: an owner account with one library in the backend stand-in,
 * records added through its endpoints, the sessions the login screens would store, and waiting for
 * Volley's replies on the main looper.
 */
public final class MemberWorld {
    public final String muid;
    public final String libId;

    private MemberWorld(String muid, String libId) {
        this.muid = muid;
        this.libId = libId;
    }

    /** A new owner with one library (no seats, no subscription). */
    public static MemberWorld newLibrary(String name) {
        BackendServer.ensureStarted();
        String email = "owner" + System.nanoTime() + "@example.com";
        String muid = json(BackendServer.call("register", "name", "Owner", "email", email, "password", "pw",
                "phone_no", String.valueOf(System.nanoTime()).substring(5))).optString("muid");
        String lib = json(BackendServer.call("edit_org", "type", "add", "muid", muid, "name", name, "address", "Main Road",
                "city", "Pune", "state", "MH", "phone", "9000000000", "email", "lib@example.com", "m_seats", "10")).optString("id");
        if (lib.isEmpty()) {
            lib = json(BackendServer.call("view_org", "muid", muid).replaceFirst("^\\[", "").replaceFirst("]$", "")).optString("id");
        }
        return new MemberWorld(muid, lib);
    }

    public JSONObject call(String endpoint, String... kv) {
        String[] all = new String[kv.length + 4];
        all[0] = "muid";
        all[1] = muid;
        all[2] = "library_id";
        all[3] = libId;
        System.arraycopy(kv, 0, all, 4, kv.length);
        String reply = BackendServer.call(endpoint, all);
        return reply.trim().startsWith("{") ? json(reply) : new JSONObject();
    }

    /** The library's member row with this mem_id, as view_member lists it. */
    public JSONObject memberRow(String memId) {
        try {
            org.json.JSONArray rows = new org.json.JSONArray(BackendServer.call("view_member", "muid", muid, "library_id", libId, "type", "total"));
            for (int i = 0; i < rows.length(); i++) {
                if (rows.getJSONObject(i).getString("mem_id").equals(memId)) return rows.getJSONObject(i);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        throw new AssertionError("no member " + memId);
    }

    public String plan(String name, String type, String days, String price) {
        return call("add_plan", "plan_name", name, "type", type, "duo", days, "price", price, "description", name + " plan").optString("id");
    }

    public String tax(String name, String percentage) {
        return call("add_tax", "tax", name, "percentage", percentage).optString("id");
    }

    /** Adds a member on a plan from start to expiry, paying paid of amount; returns the member_login reply. */
    public JSONObject member(String name, String phone, String planId, LocalDate start, LocalDate expiry, String amount, String paid) {
        call("add_member", "member_name", name, "cell_phone", phone, "gender", "female", "member_address", "12 Lane",
                "plan_id", planId, "start_date", start.toString(), "expiry_date", expiry.toString(), "date", start.toString(),
                "amount", amount, "paid_amount", paid, "payment_method", "Cash");
        return call("member_login", "username", phone, "password", phone);
    }

    /** The order id of a charge paid through the billing stand-in by the test's own approval, for purchase_plan. */
    public static String paidOrder() {
        PaymentGateway.approveNextCharge("ORDER-" + System.nanoTime());
        return PaymentGateway.charge("1");
    }

    /** The staff session AppLogin and the library picker store. */
    public void staffSession(String planType) {
        prefs("appSession").edit().putString("uid", muid).putString("muid", muid).putString("permission", "all").commit();
        prefs("selectedLib").edit().putString("libId", libId).putString("plantype", planType).commit();
    }

    /** The member session AppLogin stores from a member_login reply. */
    public static void memberSession(JSONObject login) {
        prefs("memDetails").edit().putString("id", login.optString("id")).putString("member_name", login.optString("member_name"))
                .putString("mem_id", login.optString("mem_id")).putString("muid", login.optString("muid"))
                .putString("library_id", login.optString("library_id")).putString("invoice_no", login.optString("invoice_no"))
                .putString("lib_name", login.optString("library_name")).putString("stExpDate", login.optString("expiry_date"))
                .putString("member", "yes").commit();
    }

    public static android.content.SharedPreferences prefs(String name) {
        return RuntimeEnvironment.getApplication().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    /** Runs the main looper until the condition holds (Volley replies arrive there), for at most 30 s. */
    public static void await(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 30000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for the backend reply");
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    public static JSONObject json(String s) {
        try {
            return new JSONObject(s);
        } catch (Exception e) {
            throw new AssertionError("not a JSON object: " + s, e);
        }
    }
}
