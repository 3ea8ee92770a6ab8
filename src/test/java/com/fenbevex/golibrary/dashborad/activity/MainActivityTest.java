/*
 * Tests the admin dashboard, MainActivity, against accounts and libraries registered over HTTP
 * before any test runs. Each test seeds the session and selected-library preferences and builds a
 * fresh activity. It then drives tiles, the NavigationView menu or the expandable drawer through
 * shared helpers. Started intents are read from the application's queue with started(), which also
 * clears the queue so earlier intents cannot match. Checks include the member-count subscription
 * gate, themes, the all-libraries view and logout.
 */
package com.fenbevex.golibrary.dashborad.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenbevex.golibrary.R;
import com.fenbevex.golibrary.allOrg.activity.AllOrganisation;
import com.fenbevex.golibrary.batch.activity.ManageBatch;
import com.fenbevex.golibrary.calendar.activity.ACalendar;
import com.fenbevex.golibrary.enquiry.activity.ManageEnquiry;
import com.fenbevex.golibrary.member.MemberWorld;
import com.fenbevex.golibrary.enrollfee.ManageEnrollFee;
import com.fenbevex.golibrary.faq.FAQ;
import com.fenbevex.golibrary.member.activity.MemberManagment;
import com.fenbevex.golibrary.sms.activity.SendBulkMessage;
import com.fenbevex.golibrary.subscription.activity.Subscription;
import com.fenbevex.golibrary.usermgt.AdminWorld;
import com.fenbevex.golibrary.window.AppLogin;
import com.fenbevex.golibrary.window.appSlider;
import com.google.android.material.navigation.NavigationView;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;
import java.util.function.BooleanSupplier;

import backend.BackendServer;

/** The dashboard (A7) against the backend stand-in: counters, tiles, drawer routes and gates, logout. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Set once in account() and shared by every test: server base URL, registered user ids and
     * permission, a library with two members, and one whose plan has already expired.
     */
    private static String base, uid, muid, permission, libId, expiredLibId;

    @BeforeClass
    public static void account() throws Exception {
        // Starts the backend if needed and returns the base URL that post() prefixes to each
        // endpoint.
        base = BackendServer.ensureStarted();
        JSONObject user = post("register.php", "name", "Asha Rao", "phone_no", "9811100001", "email",
                "asha.main@example.com", "password", "secret1", "source", "Direct", "u_points", "", "r_points", "",
                "max_org", "5", "use_code", "");
        uid = user.getString("id");
        muid = user.getString("muid");
        permission = user.getString("permission");
        libId = addLibrary("Sunrise Library");
        addMember(libId, "Ravi Kumar", "9811100002");
        addMember(libId, "Meena Shah", "9811100003");
        expiredLibId = addLibrary("Old Town Library");
        // Buying a plan whose expiry date is already past gives the second library an expired
        // subscription for expiredSubscriptionShowsUpgradeDialog.
        post("purchase_plan.php", "library_id", expiredLibId, "plan_id", "starter", "days", "180",
                "expiry_date", "2020-01-31", "order_id", MemberWorld.paidOrder(), "payment_mode", "online");
    }

    @Test
    public void dashboardShowsCountsAndTileOpensItsList() {
        MainActivity activity = open(libId, "Sunrise Library");
        RecyclerView tiles = activity.findViewById(R.id.rv_dash);
        RecyclerView.Adapter adapter = tiles.getAdapter();
        // The dashboard holds 14 tiles, and tile 1 counts total members, here the two added in
        // account().
        assertEquals(14, adapter.getItemCount());
        // Holders are created and bound directly, which needs no layout pass; view type 0 is used
        // for the tile at position 1.
        RecyclerView.ViewHolder total = adapter.createViewHolder(tiles, 0);
        adapter.bindViewHolder(total, 1);
        assertEquals("2", ((TextView) total.itemView.findViewById(R.id.tv_dash_value)).getText().toString());

        total.itemView.performClick();
        Intent list = started(MemberManagment.class);
        assertEquals("total", list.getStringExtra("type"));
    }

    @Test
    public void drawerItemOpensItsScreen() {
        MainActivity activity = open(libId, "Sunrise Library");
        navigate(activity, R.id.nav_enquirymgt);
        assertNotNull(started(ManageEnquiry.class));
        navigate(activity, R.id.nav_bulk_sms);
        assertEquals("total", started(SendBulkMessage.class).getStringExtra("type"));

        // The expandable drawer routes by title: expanding "Enquiry Management" opens the same screen.
        tapRow(activity, "Enquiry Management");
        assertNotNull(started(ManageEnquiry.class));
    }

    /**
     * Checks every tile, every NavigationView leaf other than home and the name item, and every
     * expandable-drawer child except "Version" rows. Each must start an activity or show a new
     * dialog, with more than 40 menu items and more than 20 drawer rows checked.
     */
    @Test
    public void everyTileAndDrawerItemOpensAScreenOrADialog() {
        MainActivity activity = open(libId, "Sunrise Library");
        RecyclerView tiles = activity.findViewById(R.id.rv_dash);
        RecyclerView.Adapter adapter = tiles.getAdapter();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            tapTile(activity, i);
            // tapTile drains the queue first, so a non-null intent here comes from this tile.
            assertNotNull("tile " + i, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        }
        assertTrue(checkItems(activity, ((NavigationView) activity.findViewById(R.id.navigation_view)).getMenu()) > 40);

        ExpandableListView drawer = activity.findViewById(R.id.lvExp);
        ExpandableListAdapter groups = drawer.getExpandableListAdapter();
        int checked = 0;
        for (int g = 0; g < groups.getGroupCount(); g++) {
            for (int c = 0; c < groups.getChildrenCount(g); c++) {
                String title = String.valueOf(groups.getChild(g, c));
                // "Version" rows are skipped, since they are not expected to open anything.
                if (title.startsWith("Version")) continue;
                drawer.expandGroup(g);
                // No intent names Void, so this call consumes the whole queue and leaves it empty.
                started(Void.class);
                // Remembering the previous dialog lets a dialog that was opened before be told
                // apart from one this tap opened.
                Dialog before = ShadowDialog.getLatestDialog();
                drawer.performItemClick(null, drawer.getFlatListPosition(ExpandableListView.getPackedPositionForChild(g, c)), 0);
                shadowOf(Looper.getMainLooper()).idle();
                Dialog after = ShadowDialog.getLatestDialog();
                assertTrue(title, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null
                        || (after != null && after != before && after.isShowing()));
                // Dismissing the new dialog keeps it from being shown while later rows are tested.
                if (after != null && after != before) after.dismiss();
                checked++;
            }
        }
        assertTrue(checked > 20);
    }

    /**
     * Walks the menu recursively, descending into submenus and checking each leaf except home and
     * the name item. A leaf passes if it starts an activity or shows a new dialog, and the method
     * returns how many leaves were checked.
     */
    private static int checkItems(MainActivity activity, Menu menu) {
        int checked = 0;
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            if (item.hasSubMenu()) {
                checked += checkItems(activity, item.getSubMenu());
            } else if (item.getItemId() != R.id.nav_home && item.getItemId() != R.id.nav_vname) {
                started(Void.class);
                Dialog before = ShadowDialog.getLatestDialog();
                navigate(activity, item.getItemId());
                Dialog after = ShadowDialog.getLatestDialog();
                boolean opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null
                        || (after != null && after != before && after.isShowing());
                assertTrue(String.valueOf(item.getTitle()), opened);
                if (after != null && after != before) after.dismiss();
                checked++;
            }
        }
        return checked;
    }

    @Test
    public void drawerRowsOpenTheScreensOnlyTheMenuHad() {
        MainActivity activity = open(libId, "Sunrise Library");
        String[] rows = {"Batch Management", "Calendar", "All Libraries", "FAQ", "App Tour", "Bulk SMS"};
        Class<?>[] screens = {ManageBatch.class, ACalendar.class, AllOrganisation.class, FAQ.class, appSlider.class, SendBulkMessage.class};
        for (int i = 0; i < rows.length; i++) {
            tapRow(activity, rows[i]);
            assertNotNull(rows[i], started(screens[i]));
        }
    }

    /**
     * Tile 1 still opens the member list with 24 members. With a 25th member the gate stops it and
     * shows a dialog with an OK button. The dashboard is reopened each time so the count is
     * reloaded.
     */
    @Test
    public void tilesAskTheSubscriptionGateFrom25Members() throws Exception {
        String lib = addLibrary("Lakeview Library");
        // Phones run from 9822200010 to 9822200033, and the 25th member takes the next one,
        // 9822200034, so all 25 are distinct.
        for (int i = 0; i < 24; i++) addMember(lib, "Member " + i, "98222000" + (10 + i));
        tapTile(open(lib, "Lakeview Library"), 1);
        assertNotNull(started(MemberManagment.class));

        addMember(lib, "Member 24", "9822200034");
        tapTile(open(lib, "Lakeview Library"), 1);
        assertNull(started(MemberManagment.class));
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void redThemeColoursTheNextScreensActionBar() {
        MainActivity activity = open(libId, "Sunrise Library");
        pickTheme(activity, 2);

        tapRow(activity, "Batch Management");
        ManageBatch next = Robolectric.buildActivity(ManageBatch.class, started(ManageBatch.class)).setup().get();
        TypedValue bar = new TypedValue();
        // With resolveRefs true, the theme's colorPrimary resolves to a colour int in bar.data.
        next.getSupportActionBar().getThemedContext().getTheme().resolveAttribute(R.attr.colorPrimary, bar, true);
        assertEquals(0xFFC62828, bar.data);
    }

    @Test
    public void pickedThemeColoursTheDashboardsOwnToolbar() {
        // Each open() builds a new activity, so the colour picked in one activity must carry over
        // to the next: default, then position 2, then position 3.
        assertEquals(0xFF1565C0, toolbarColour(open(libId, "Sunrise Library")));
        pickTheme(open(libId, "Sunrise Library"), 2);
        assertEquals(0xFFC62828, toolbarColour(open(libId, "Sunrise Library")));
        pickTheme(open(libId, "Sunrise Library"), 3);
        assertEquals(0xFF2E7D32, toolbarColour(open(libId, "Sunrise Library")));
    }

    private static int toolbarColour(MainActivity activity) {
        // The toolbar background is read as a ColorDrawable's colour, which is where the dashboard
        // applies the theme.
        return ((ColorDrawable) activity.findViewById(R.id.my_toolbar).getBackground()).getColor();
    }

    /** Drawer "Theme": taps the theme card at this position, then Done. */
    private static void pickTheme(MainActivity activity, int position) {
        tapRow(activity, "Theme");
        Dialog picker = ShadowDialog.getLatestDialog();
        RecyclerView themes = picker.findViewById(R.id.theme_rv);
        AdminWorld.rows(themes, R.id.tv_theme_name);                       // lays the four cards out
        // Position indexes the laid-out child cards, so the layout on the line above must come
        // first.
        themes.getChildAt(position).performClick();
        picker.findViewById(R.id.btn_ok).performClick();
    }

    @Test
    public void expiredSubscriptionShowsUpgradeDialog() {
        MainActivity activity = open(expiredLibId, "Old Town Library");
        // The expired plan is cancelled on the server once (update_subs_api.php), then reloaded.
        waitFor(() -> activity.subscriptionExpiry.equals("2020-01-31") && "cancel".equals(activity
                .getSharedPreferences("selectedLib", Context.MODE_PRIVATE).getString("sub_status", "")));
        // With the subscription cancelled, member management is refused and an upgrade dialog is
        // shown, whose OK button starts Subscription.
        navigate(activity, R.id.nav_membermgt);
        assertNull(started(MemberManagment.class));
        Dialog upgrade = ShadowDialog.getLatestDialog();
        assertTrue(upgrade.isShowing());
        upgrade.findViewById(R.id.btn_ok).performClick();
        assertNotNull(started(Subscription.class));
    }

    @Test
    public void allLibrariesViewRefusesLibrarySettings() {
        MainActivity activity = open(libId, "Sunrise Library");
        // The floating button loads the library list asynchronously, so the test waits for its
        // adapter.
        activity.findViewById(R.id.fabButton).performClick();
        waitFor(() -> activity.libraryRecycler.getAdapter() != null);
        RecyclerView.Adapter libraries = activity.libraryRecycler.getAdapter();
        RecyclerView.ViewHolder all = libraries.createViewHolder(activity.libraryRecycler, 0);
        // The last position of the library list is the "All Libraries" entry.
        libraries.bindViewHolder(all, libraries.getItemCount() - 1);
        assertEquals("All Libraries", ((TextView) all.itemView.findViewById(R.id.tv_lib_name)).getText().toString());
        all.itemView.performClick();
        // Choosing all libraries stores viewOnly in stViewType, which the enrollment-fee route
        // then refuses with a toast.
        assertEquals("viewOnly", activity.getSharedPreferences("stViewType", Context.MODE_PRIVATE).getString("stViewType", ""));

        navigate(activity, R.id.nav_enrollFee);
        assertEquals("You can not view enrollment fee while managing all libraries", ShadowToast.getTextOfLatestToast());
        assertNull(started(ManageEnrollFee.class));
    }

    @Test
    public void logoutReturnsToLogin() {
        MainActivity activity = open(libId, "Sunrise Library");
        navigate(activity, R.id.nav_logout);
        // The exit control in the logout dialog confirms; afterwards the stored uid is empty and
        // the login screen is started.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_exit).performClick();
        assertNotNull(started(AppLogin.class));
        assertEquals("", activity.getSharedPreferences("appSession", Context.MODE_PRIVATE).getString("uid", ""));
    }

    /**
     * Seeds the session as an admin and the selected library before building. apply() updates the
     * in-memory preferences at once, so the new activity reads them. Returns only after the tile
     * adapter is set.
     */
    private MainActivity open(String library, String name) {
        Context app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("appSession", Context.MODE_PRIVATE).edit().putString("uid", uid).putString("muid", muid)
                .putString("name", "Asha Rao").putString("email", "asha.main@example.com").putString("account_type", "admin")
                .putString("permission", permission).putString("lib_id", "").putString("show", "no").apply();
        app.getSharedPreferences("selectedLib", Context.MODE_PRIVATE).edit().putString("libId", library)
                .putString("libName", name).apply();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> ((RecyclerView) activity.findViewById(R.id.rv_dash)).getAdapter() != null);
        return activity;
    }

    /** Taps the expandable drawer's group or row with this title. */
    private static void tapRow(MainActivity activity, String title) {
        ExpandableListView drawer = activity.findViewById(R.id.lvExp);
        ExpandableListAdapter groups = drawer.getExpandableListAdapter();
        for (int g = 0; g < groups.getGroupCount(); g++) {
            if (groups.getGroup(g).equals(title)) {
                drawer.expandGroup(g);
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
            for (int c = 0; c < groups.getChildrenCount(g); c++) {
                if (groups.getChild(g, c).equals(title)) {
                    drawer.expandGroup(g);
                    // getFlatListPosition finds a child only while its group is expanded, which is
                    // why expandGroup runs first.
                    drawer.performItemClick(null, drawer.getFlatListPosition(ExpandableListView.getPackedPositionForChild(g, c)), 0);
                    shadowOf(Looper.getMainLooper()).idle();
                    return;
                }
            }
        }
        throw new AssertionError("no drawer row " + title);
    }

    /** Taps the dashboard tile at this position (1: total members), with no screen started before. */
    private static void tapTile(MainActivity activity, int position) {
        RecyclerView tiles = activity.findViewById(R.id.rv_dash);
        // The holder is created with the adapter's own view type for this position, so tiles of
        // any type bind correctly.
        RecyclerView.ViewHolder tile = tiles.getAdapter().createViewHolder(tiles, tiles.getAdapter().getItemViewType(position));
        tiles.getAdapter().bindViewHolder(tile, position);
        // Emptying the queue before the click means a later lookup finds only what this tile
        // started.
        started(Void.class);
        tile.itemView.performClick();
    }

    private static void navigate(MainActivity activity, int item) {
        NavigationView drawer = activity.findViewById(R.id.navigation_view);
        // performIdentifierAction runs the item as if it were chosen, and idling runs any work the
        // handler posted.
        drawer.getMenu().performIdentifierAction(item, 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The started activity of the given class, skipping others (e.g. the permission request). */
    private static Intent started(Class<?> screen) {
        Intent next;
        while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            if (next.getComponent() != null && next.getComponent().getClassName().equals(screen.getName())) return next;
        }
        return null;
    }

    /**
     * After the condition holds, idling the main looper runs UI updates posted alongside it.
     */
    private static void waitFor(BooleanSupplier done) {
        MemberWorld.await(done);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Creates a library for this user through edit_org with type "add" and returns the new
     * library's id.
     */
    private static String addLibrary(String name) throws Exception {
        return post("edit_org.php", "type", "add", "muid", muid, "log_by", uid, "name", name, "city", "Pune",
                "phone", "9811100009", "m_seats", "40").getString("id");
    }

    /**
     * Adds a member with no plan and nothing paid, which is enough for the member counts.
     */
    private static void addMember(String library, String name, String phone) throws Exception {
        post("add_member.php", "muid", muid, "library_id", library, "uid", uid, "log_by", uid, "member_name", name,
                "cell_phone", phone, "gender", "Male", "date", "", "vip", "", "plan_id", "", "paid_amount", "0");
    }

    /**
     * Pairs must alternate key and value; an odd count throws on kv[i + 1]. Each pair is
     * URL-encoded, so "name","Asha Rao" becomes name=Asha+Rao, and pairs are joined with '&'.
     */
    private static JSONObject post(String endpoint, String... kv) throws Exception {
        StringBuilder body = new StringBuilder();
        for (int i = 0; i < kv.length; i += 2) {
            if (body.length() > 0) body.append('&');
            body.append(URLEncoder.encode(kv[i], "UTF-8")).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
        }
        HttpURLConnection c = (HttpURLConnection) new URL(base + "api_v1/" + endpoint).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream os = c.getOutputStream()) {
            os.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        try (Scanner s = new Scanner(c.getInputStream(), "UTF-8")) {
            // The \A delimiter makes next() return the whole body as one token, which is parsed as
            // a single JSON object.
            JSONObject reply = new JSONObject(s.useDelimiter("\\A").next());
            // Every call must reply with an "error" field equal to the string "false"; the reply
            // is the failure message, and a missing field throws.
            assertEquals(reply.toString(), "false", reply.getString("error"));
            return reply;
        }
    }
}
