package com.fenbevex.golibrary.usermgt;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenbevex.golibrary.member.MemberWorld;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

import backend.BackendServer;

/**
 * Test set-up for the admin screens: an owner account with one library in the backend stand-in,
 * records posted to its endpoints as the app posts them, the session AppLogin stores, and waiting
 * for Volley's replies on the main looper.
 */
public final class AdminWorld {
    public final String muid;
    public final String libId;
    public final String email;

    private AdminWorld(String muid, String libId, String email) {
        this.muid = muid;
        this.libId = libId;
        this.email = email;
    }

    /** A new owner account with one library of the given seat cap, logged in as admin on it. */
    public static AdminWorld newLibrary(String name, String seats) {
        BackendServer.ensureStarted();
        String email = "admin" + System.nanoTime() + "@example.com";
        String muid = json(BackendServer.call("register", "name", "Owner", "email", email, "password", "pw",
                "phone_no", String.valueOf(System.nanoTime()).substring(4))).optString("muid");
        String lib = json(BackendServer.call("edit_org", "type", "add", "muid", muid, "log_by", muid, "name", name,
                "address", "Main Road", "city", "Pune", "phone", "9000000000", "m_seats", seats)).optString("id");
        AdminWorld w = new AdminWorld(muid, lib, email);
        prefs("appSession").edit().clear().putString("uid", muid).putString("muid", muid).putString("account_type", "admin")
                .putString("permission", "(,view,edit,delete,print,user,collection,expense").putString("email", email)
                .putString("name", "Owner").putString("lib_id", lib).putString("maxOrg", "2").commit();
        prefs("selectedLib").edit().clear().putString("libId", lib).putString("libName", name).putString("libseats", seats).commit();
        prefs("stViewType").edit().clear().commit();
        return w;
    }

    /** Posts to the stand-in with muid, library_id and log_by of this owner, as the app's screens do. */
    public String post(String endpoint, String... kv) {
        String[] all = new String[kv.length + 6];
        all[0] = "muid";
        all[1] = muid;
        all[2] = "library_id";
        all[3] = libId;
        all[4] = "log_by";
        all[5] = muid;
        System.arraycopy(kv, 0, all, 6, kv.length);
        return BackendServer.call(endpoint, all);
    }

    /** Adds a staff user and returns its id (looked up in view_user). */
    public String staff(String name, String phone) {
        post("add_user", "name", name, "phone_no", phone, "email", name.replace(' ', '.') + System.nanoTime() + "@example.com",
                "account_type", "operator", "password", "pw", "permission", "(,view");
        return idOf(post("view_user"), "name", name);
    }

    /** Adds a member on a new 30-day plan from today and returns its id. */
    public String member(String name, String phone) {
        String plan = json(post("add_plan", "plan_name", "Plan " + name, "type", "fullday", "duo", "30", "price", "500",
                "description", "")).optString("id");
        String today = java.time.LocalDate.now().toString();
        post("add_member", "member_name", name, "cell_phone", phone, "plan_id", plan, "start_date", today,
                "expiry_date", java.time.LocalDate.now().plusDays(30).toString(), "date", today, "amount", "500",
                "paid_amount", "500", "payment_method", "Cash");
        return idOf(post("view_member", "type", "live"), "member_name", name);
    }

    public static String idOf(String array, String key, String value) {
        try {
            JSONArray a = new JSONArray(array);
            for (int i = 0; i < a.length(); i++)
                if (a.getJSONObject(i).getString(key).equals(value)) return a.getJSONObject(i).getString("id");
        } catch (Exception e) {
            throw new AssertionError("no " + key + "=" + value + " in " + array, e);
        }
        throw new AssertionError("no " + key + "=" + value + " in " + array);
    }

    public static SharedPreferences prefs(String name) {
        return RuntimeEnvironment.getApplication().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    /** Runs the main looper until the condition holds (Volley replies arrive there). */
    public static void await(BooleanSupplier done) {
        MemberWorld.await(done);
    }

    /** Lays the list out tall enough for all its rows and returns the text of the given view of each row. */
    public static String rows(RecyclerView list, int textId) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 20000);
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView t = list.getChildAt(i).findViewById(textId);
            if (t != null) b.append(t.getText()).append(';');
        }
        return b.toString();
    }

    public static JSONObject json(String s) {
        try {
            return new JSONObject(s);
        } catch (Exception e) {
            throw new AssertionError("not a JSON object: " + s, e);
        }
    }
}
