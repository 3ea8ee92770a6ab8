/*
 * Lists the libraries of the signed-in account and opens one of them with its plans. onCreate
 * wires the list and starts loadLibraries, which posts the stored muid to view_org.php and
 * rebuilds both the library list and the row texts from the JSON array, in the same order. A tap
 * finds the library by list position, posts its muid and library_id to view_plan.php, attaches the
 * parsed plans and starts LibDetails with the library as the "libDetails" extra. One lazily
 * created Volley queue serves both requests and is stopped in onDestroy.
 */
package com.fenbevex.golibrary.allOrg.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.fenbevex.golibrary.R;
import com.fenbevex.golibrary.helper.ActivityHelper;
import com.fenbevex.golibrary.helper.ApiConstants;
import com.fenbevex.golibrary.helper.JsonArrayRequest;
import com.fenbevex.golibrary.helper.ScreenQueue;
import com.fenbevex.golibrary.library.details.model.LibraryModel;
import com.fenbevex.golibrary.common.plan.Plan;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * All libraries of the account (view_org.php by muid). A tap loads that library's plans
 * (view_plan.php) and opens LibDetails with both as "libDetails".
 */
public class AllOrganisation extends AppCompatActivity {
    TextView emptyView;
    ListView orgList;
    /**
     * Runs parallel to the adapter's rows, so index i here is row i and the click listener can map
     * a position straight to its library; each successful load clears it and fills it again.
     */
    final List<LibraryModel> libraries = new ArrayList<>();
    /**
     * Stays null until queue() first creates it; onDestroy checks for null so that it does not
     * stop a queue that was never made.
     */
    private RequestQueue queue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityHelper.setup(this, "");
        setContentView(R.layout.a_all_organisation);
        Objects.requireNonNull(getSupportActionBar()).setTitle(getResources().getString(R.string.main_all_libraries));
        emptyView = findViewById(R.id.tv_no_org);
        emptyView.setVisibility(View.GONE);
        orgList = findViewById(R.id.lv_all_org);
        orgList.setOnItemClickListener((parent, view, position, id) -> openLibrary(libraries.get(position)));
        loadLibraries();
    }

    /**
     * Builds the queue on the application context rather than the activity on first use, then
     * returns the same queue on every later call.
     */
    private RequestQueue queue() {
        if (queue == null) queue = Volley.newRequestQueue(getApplicationContext());
        return queue;
    }

    @Override
    protected void onDestroy() {
        // Stops the queue's dispatching before the activity is destroyed; this is skipped when no
        // request ever created the queue.
        if (queue != null) queue.stop();
        super.onDestroy();
    }

    private void loadLibraries() {
        Map<String, String> params = new HashMap<>();
        // The account id comes from the appSession preferences; when the key is missing, an empty
        // muid is sent.
        params.put("muid", getSharedPreferences("appSession", MODE_PRIVATE).getString("muid", ""));
        queue().add(new JsonArrayRequest(ApiConstants.BASE_URL + "api_v1/view_org.php", response -> {
            // Clearing first makes a repeated load replace the rows instead of appending to them,
            // which keeps positions and libraries aligned.
            libraries.clear();
            List<String> names = new ArrayList<>();
            for (int i = 0; i < response.length(); i++) {
                JSONObject o = response.optJSONObject(i);
                LibraryModel lib = new LibraryModel();
                lib.setLibraryId(o.optString("id"));
                lib.setMemberId(o.optString("muid"));
                lib.setName(o.optString("name"));
                lib.setAddress(o.optString("address"));
                lib.setCity(o.optString("city"));
                lib.setState(o.optString("state"));
                lib.setPinCode(o.optString("pincode"));
                lib.setPhone(o.optString("phone"));
                libraries.add(lib);
                // Row text is the name and the city on two lines, e.g. name "A" and city "B" give
                // "A\nB".
                names.add(lib.getName() + "\n" + lib.getCity());
            }
            // An empty array shows the no-libraries text in place of an empty list.
            emptyView.setVisibility(libraries.isEmpty() ? View.VISIBLE : View.GONE);
            orgList.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        }, (VolleyError error) -> {
            // On a network or parse error the empty text is shown, and the list keeps whatever it
            // showed before.
            emptyView.setVisibility(View.VISIBLE);
        }, params));
    }

    private void openLibrary(final LibraryModel lib) {
        Map<String, String> params = new HashMap<>();
        params.put("muid", lib.getMemberId());
        params.put("library_id", lib.getLibraryId());
        // Both outcomes open LibDetails. Success fills the plans from the response, and an error
        // sets an empty list, so the library always carries a plan list when it is sent.
        queue().add(new JsonArrayRequest(ApiConstants.BASE_URL + "api_v1/view_plan.php", response -> {
            lib.setPlans(plans(response));
            startActivity(new Intent(this, LibDetails.class).putExtra("libDetails", lib));
        }, (VolleyError error) -> {
            lib.setPlans(new ArrayList<>());
            startActivity(new Intent(this, LibDetails.class).putExtra("libDetails", lib));
        }, params));
    }

    /**
     * Maps each JSON object to a Plan; the server's "duo" field carries the duration.
     */
    private static List<Plan> plans(JSONArray response) {
        List<Plan> plans = new ArrayList<>();
        for (int i = 0; i < response.length(); i++) {
            JSONObject o = response.optJSONObject(i);
            // Entries that are not objects are skipped, so the plan list can be shorter than the
            // array.
            if (o == null) continue;
            Plan plan = new Plan();
            plan.setId(o.optString("id"));
            plan.setPlanName(o.optString("plan_name"));
            plan.setType(o.optString("type"));
            plan.setDuration(o.optString("duo"));
            plan.setPrice(o.optString("price"));
            plans.add(plan);
        }
        return plans;
    }
}
