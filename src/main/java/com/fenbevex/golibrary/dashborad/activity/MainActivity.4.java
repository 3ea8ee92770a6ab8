package com.fenbevex.golibrary.dashborad.activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import c.b.a.r;
import c.b.a.u;
import c.b.a.w.p;

import com.daimajia.slider.library.SliderLayout;
import com.google.android.gms.common.api.f_2;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.navigation.NavigationView;
import com.fenbevex.golibrary.R;
import com.fenbevex.golibrary.adapter.organization.DashboardCallbacks;
import com.fenbevex.golibrary.adapter.theme.NavMenuCallbacks;
import com.fenbevex.golibrary.adapter.theme.ThemeItem;
import com.fenbevex.golibrary.helper.ActivityHelper;
import com.fenbevex.golibrary.helper.JsonArrayRequest;
import com.fenbevex.golibrary.helper.PlanSliderView;
import com.fenbevex.golibrary.model.library.LibraryItem;
import com.fenbevex.golibrary.subscription.extra.ZoomInLayoutManager;

import g.a.a.a.a.h_2;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pl.droidsonroids.gif.GifImageView;

/**
 * Dashboard screen. It implements the listener interfaces itself and passes this to the adapters
 * it builds.
 */
public class MainActivity extends AppCompatActivity
        implements
        f_2.c_2,
        NavigationView.OnNavigationItemSelectedListener,
        NavMenuCallbacks.NavMenuItemClickListener,
        DashboardCallbacks.DashboardItemClickListener
{

    FloatingActionButton fab;
    SwipeRefreshLayout swipeRefresh;
    private View headerView;
    private NavigationView navigationView;
    RelativeLayout contentLayout;

    ImageView profileImage;

    RecyclerView libraryRecycler;
    List<ThemeItem> libraryList;
    String accountType;
    MenuItem libraryMenuItem;
    NavMenuCallbacks libraryAdapter;
    DashboardCallbacks organizationAdapter;
    ZoomInLayoutManager zoomLayoutManager;
    String libName="";
    SliderLayout bannerSlider;
    TextView captionText,secondText;
    /**
     * Sent as "library_id" with the slider request.
     */
    String libraryId = "";
    TextView appNameText;
    /**
     * Sent as "muid" with both the organization and slider requests. It stays empty until
     * something assigns it.
     */
    String memberUid="";
    HashMap<String , String> extraData;
    Animation fadeInAnimation,bounceAnimation;
    GifImageView loadingGif;
    TextView titleText;
    /**
     * Starts at 0. The done button of the theme dialog stores this value as the selected theme.
     */
    int retryCount =0;
    List<LibraryItem> organizations = new ArrayList<>();



    /**
     * Builds a fallback slider from two bundled drawables. HashMap iteration decides their order,
     * so it need not match the order of the put calls.
     */
    private void setupSlider(){
        HashMap<String, Integer> fileMaps = new HashMap<String, Integer>();
        fileMaps.put("lib",R.drawable.slider1);
        fileMaps.put("lib 2",R.drawable.slider2);
        for (String name : fileMaps.keySet()) {
            PlanSliderView planSliderView = new PlanSliderView(MainActivity.this);
            planSliderView
                    .j(fileMaps.get(name))
                    .o(com.daimajia.slider.library.g.a_2.f_2.CenterCrop);

            // Each slide gets an empty Bundle with "extra" set to "", the same shape used for the
            // network slides.
            planSliderView.c(new Bundle());
            planSliderView.e().putString("extra", "");
            bannerSlider.d(planSliderView);
        }

        bannerSlider.setPresetTransformer(SliderLayout. g_2.Stack);
        bannerSlider.setPresetIndicator(SliderLayout.f_2.Center_Bottom);
        bannerSlider.setCustomAnimation(new com.daimajia.slider.library.a.b_2());
        // Slides change automatically every 6000 ms.
        bannerSlider.setDuration(6000);


        // The first two callbacks restart the caption and subtitle animations, so the text
        // animates again on each of those events. The third callback does nothing.
        bannerSlider.c(new com.daimajia.slider.library.Tricks.c_2.h_2() {
            @Override
            public void a(int i, float v, int i1) {
                captionText.startAnimation(fadeInAnimation);
                secondText.startAnimation(bounceAnimation);
            }

            @Override
            public void b(int i) {
                captionText.startAnimation(fadeInAnimation);
                secondText.startAnimation(bounceAnimation);
            }

            @Override
            public void c(int i) {

            }
        });

    }


    /**
     * Starts a new organizations list on every call. The adapter is only replaced when a response
     * arrives, so the recycler keeps showing the previous list until then. It also keeps the
     * previous list if the request fails, because the error listener is empty.
     */
    private void loadOrganizations(){
        organizations = new ArrayList<>();
        Map<String, String> params = new HashMap<>();
        params.put("muid",memberUid);
        JsonArrayRequest jsonArrayRequest = new JsonArrayRequest("https://www.app-backend.example/api_v1/view_org.php", new c.b.a.p.b_2<JSONArray>() {
            @Override
            public void a(JSONArray response) {
                for (int i = 0; i< response.length(); i++){
                    LibraryItem libraryItem = new LibraryItem();
                    try {
                        JSONObject jsonObject = response.getJSONObject(i);
                        libraryItem.setId(jsonObject.getString("id"));
                        libraryItem.setName(jsonObject.getString("name"));
                        libraryItem.setMSeats(jsonObject.getString("m_seats"));
                        libraryItem.setPlanExpType(jsonObject.getString("plan_exp_type"));
                        // An empty date leaves the item's date unset. Otherwise only the part
                        // before the first space is kept, so "YYYY-MM-DD hh:mm:ss" becomes
                        // "YYYY-MM-DD".
                        if (!jsonObject.getString("date").equals("")){
                            libraryItem.setDate(jsonObject.getString("date").split(" ")[0]);
                        }

                        // No empty check is needed here: "".split(" ") yields [""], so an empty
                        // expiry date stays empty instead of throwing.
                        libraryItem.setExpiryDate(jsonObject.getString("expiry_date").split(" ")[0]);
                        libraryItem.setStatus(jsonObject.getString("status"));

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // The item is added even if parsing threw partway through. A malformed entry
                    // therefore appears with only the fields read before the error.
                    organizations.add(libraryItem);
                }

                // A new adapter is built for each response, using whatever libName holds at that
                // moment.
                organizationAdapter = new DashboardCallbacks(MainActivity.this ,organizations, MainActivity.this, libName);
                libraryRecycler.setAdapter(organizationAdapter);

            }
        }, new c.b.a.p.a_2() {
            @Override
            public void b(u error) {
            }
        },params);

        // Both values returned here are 500000, and the error passed to the middle callback is
        // ignored. The slider request uses the same values.
        jsonArrayRequest.h0(new r() {
            @Override
            public int b() {
                return 500000;
            }

            @Override
            public void a(u error) {

            }

            @Override
            public int c() {
                return 500000;
            }
        });
        c.b.a.w.r.a(this).a(jsonArrayRequest);
    }

    /**
     * Shows the FAB only when the stored orgCount is a number above 1 and accountType is empty. A
     * missing or empty stored value hides it. accountType must be non-null before this runs, and a
     * non-numeric stored value makes parseInt throw NumberFormatException.
     */
    private void updateFabVisibility() {
        SharedPreferences prefs = getSharedPreferences("orgCount", Context.MODE_PRIVATE);
        String orgCountValue = prefs.getString("orgCount", "");


        if (orgCountValue != null && !orgCountValue.isEmpty()) {

            // This holds the parsed orgCount value.
            int orgId = Integer.parseInt(orgCountValue);
            if (orgId > 1 && accountType.equals("")) {

                fab.t(); // Show FAB
            } else {

                fab.l(); // Hide FAB
            }
        } else {

            fab.l(); // Hide FAB
        }
    }

    /**
     * Theme ids are "0" to "3", in list order. The parameter is named RecyclerView, so inside this
     * method that name means the variable, not the type.
     */
    private void setupThemeList(RecyclerView RecyclerView) {
        libraryList = new ArrayList<>();
        libraryList.add(new ThemeItem("0", "Default Theme", R.drawable.t_def));
        libraryList.add(new ThemeItem("1", "Black Theme", R.drawable.t_black));
        libraryList.add(new ThemeItem("2", "Red Theme", R.drawable.t_red));
        libraryList.add(new ThemeItem("3", "Green Theme", R.drawable.t_green));
        libraryAdapter = new NavMenuCallbacks(this, libraryList, this, RecyclerView);
        RecyclerView.setAdapter(libraryAdapter);
    }

    /**
     * Picks which slider entries to show, based on sliderType and on where each entry sits in the
     * response. sliderType must not be null, because every branch compares it with
     * equalsIgnoreCase.
     */
    private void loadSliderImages(String sliderType){
        Map<String, String> params = new HashMap<>();
        params.put("muid",memberUid);
        params.put("library_id",libraryId);

        JsonArrayRequest jsonArrayRequest = new JsonArrayRequest("https://www.app-backend.example/api_v1/view_slider.php", new c.b.a.p.b_2<JSONArray>() {
            @Override
            public void a(JSONArray response) {

                // entries before the last four are managed slides, the last four are the defaults
                int count =0;
                // Example: 7 entries give count 3, so indices 0 to 2 are managed and 3 to 6 are
                // defaults. Four or fewer entries give count 0, meaning no managed slides.
                if (response.length() > 4){
                    count = response.length() - 4;
                }else{
                    count = 0;
                }

                // An empty sliderType means no choice has been saved yet. Managed slides win when
                // any exist, and "mng" is saved. Otherwise every entry is shown and "def" is
                // saved.
                if (sliderType.equalsIgnoreCase("")){
                    if (count  > 0){
                        SharedPreferences.Editor appDash = getSharedPreferences("appDash", Context.MODE_PRIVATE).edit();
                        appDash.putString("sliderType","mng");
                        appDash.apply();
                        // Only managed entries get a click handler. The slides added in the "def"
                        // paths cannot be clicked.
                        for (int i =0;i < count; i++){

                            try {
                                JSONObject jsonObject = response.getJSONObject(i);
                                final String name = jsonObject.getString("name");
                                    // Only spaces are percent-encoded. Any other character in the
                                    // image name goes into the URL unchanged.
                                    final String imageUrl = "https://www.app-backend.example//upload/slider/" + jsonObject.getString("image").replace(" ","%20");
                                extraData = new HashMap<String,String>();
                                extraData.put(name,imageUrl);

                                // extraData is rebuilt with a single entry for each response item,
                                // so this inner loop runs exactly once. Afterwards the field holds
                                // only the last item.
                                for (final String key : extraData.keySet()) {
                                    PlanSliderView planSliderView = new PlanSliderView(MainActivity.this);
                                    planSliderView.k(extraData.get(key))
                                            .d(R.drawable.slider1).o(com.daimajia.slider.library.g.a_2.f_2.CenterCrop).n(new com.daimajia.slider.library.g.a_2.e_2() {
                                        @Override
                                        public void a(com.daimajia.slider.library.g.a_2 slider) {
                                            // The key is the slide's name from the response, not
                                            // its image URL, so openUrl receives the name.
                                            openUrl(key);
                                        }
                                    });
                                    planSliderView.c(new Bundle());
                                    planSliderView.e().putString("extra", "");
                                    bannerSlider.d(planSliderView);
                                }


                                // These slider settings and the page listener sit inside the
                                // per-entry loop, so they are applied once for every entry shown.
                                bannerSlider.setPresetTransformer(SliderLayout. g_2.Stack);
                                bannerSlider.setPresetIndicator(SliderLayout.f_2.Center_Bottom);
                                bannerSlider.setCustomAnimation(new com.daimajia.slider.library.a.b_2());
                                bannerSlider.setDuration(6000);

                                bannerSlider.c(new com.daimajia.slider.library.Tricks.c_2.h_2() {
                                    @Override
                                    public void a(int i, float v, int i1) {
                                        captionText.startAnimation(fadeInAnimation);
                                        secondText.startAnimation(bounceAnimation);
                                    }

                                    @Override
                                    public void b(int i) {
                                        captionText.startAnimation(fadeInAnimation);
                                        secondText.startAnimation(bounceAnimation);
                                    }

                                    @Override
                                    public void c(int i) {

                                    }
                                });

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    else{
                        SharedPreferences.Editor appDash = getSharedPreferences("appDash", Context.MODE_PRIVATE).edit();
                        appDash.putString("sliderType","def");
                        appDash.apply();

                        for (int i =0;i < response.length(); i++){

                            try {
                                JSONObject jsonObject = response.getJSONObject(i);
                                final String name = jsonObject.getString("name");
                                final String imageUrl = "https://www.app-backend.example//upload/slider/" + jsonObject.getString("image").replace(" ","%20");
                                extraData = new HashMap<String,String>();
                                extraData.put(name,imageUrl);
                                for (final String key : extraData.keySet()) {
                                    PlanSliderView planSliderView = new PlanSliderView(MainActivity.this);
                                    planSliderView.k(extraData.get(key))
                                            .d(R.drawable.slider1).o(com.daimajia.slider.library.g.a_2.f_2.CenterCrop);
                                    planSliderView.c(new Bundle());
                                    planSliderView.e().putString("extra", "");
                                    bannerSlider.d(planSliderView);


                                }

                                bannerSlider.setPresetTransformer(SliderLayout. g_2.Stack);
                                bannerSlider.setPresetIndicator(SliderLayout.f_2.Center_Bottom);
                                bannerSlider.setCustomAnimation(new com.daimajia.slider.library.a.b_2());
                                bannerSlider.setDuration(6000);

                                bannerSlider.c(new com.daimajia.slider.library.Tricks.c_2.h_2() {
                                    @Override
                                    public void a(int i, float v, int i1) {
                                        captionText.startAnimation(fadeInAnimation);
                                        secondText.startAnimation(bounceAnimation);
                                    }

                                    @Override
                                    public void b(int i) {
                                        captionText.startAnimation(fadeInAnimation);
                                        secondText.startAnimation(bounceAnimation);
                                    }

                                    @Override
                                    public void c(int i) {

                                    }
                                });

                            } catch (JSONException e) {
                                e.printStackTrace();

                            }
                        }

                    }
                }
                else if (sliderType.equalsIgnoreCase("def")){
                    for (int i =count ;i < response.length(); i++){
                        try {
                            JSONObject jsonObject = response.getJSONObject(i);
                            final String name = jsonObject.getString("name");
                            final String imageUrl = "https://www.app-backend.example/upload/slider/" + jsonObject.getString("image").replace(" ","%20");
                            extraData = new HashMap<String,String>();
                            extraData.put(name,imageUrl);
                            for (final String key : extraData.keySet()) {
                                PlanSliderView planSliderView = new PlanSliderView(MainActivity.this);
                                planSliderView.k(extraData.get(key))
                                        .d(R.drawable.slider1).o(com.daimajia.slider.library.g.a_2.f_2.CenterCrop);
                                planSliderView.c(new Bundle());
                                planSliderView.e().putString("extra", "");
                                bannerSlider.d(planSliderView);

                            }

                            bannerSlider.setPresetTransformer(SliderLayout. g_2.Stack);
                            bannerSlider.setPresetIndicator(SliderLayout.f_2.Center_Bottom);
                            bannerSlider.setCustomAnimation(new com.daimajia.slider.library.a.b_2());
                            bannerSlider.setDuration(6000);

                            bannerSlider.c(new com.daimajia.slider.library.Tricks.c_2.h_2() {
                                @Override
                                public void a(int i, float v, int i1) {
                                    captionText.startAnimation(fadeInAnimation);
                                    secondText.startAnimation(bounceAnimation);
                                }

                                @Override
                                public void b(int i) {
                                    captionText.startAnimation(fadeInAnimation);
                                    secondText.startAnimation(bounceAnimation);
                                }

                                @Override
                                public void c(int i) {

                                }
                            });
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                }
                else{
                    if (count  > 0){
                        for (int i =0;i < count; i++){

                            try {
                                JSONObject jsonObject = response.getJSONObject(i);
                                final String name = jsonObject.getString("name");
                                final String imageUrl = "https://www.app-backend.example//upload/slider/" + jsonObject.getString("image").replace(" ","%20");
                                extraData = new HashMap<String,String>();
                                extraData.put(name,imageUrl);

                                for (final String key : extraData.keySet()) {
                                    PlanSliderView planSliderView = new PlanSliderView(MainActivity.this);
                                    planSliderView.k(extraData.get(key))
                                            .d(R.drawable.slider1).o(com.daimajia.slider.library.g.a_2.f_2.CenterCrop).n(new com.daimajia.slider.library.g.a_2.e_2() {
                                        @Override
                                        public void a(com.daimajia.slider.library.g.a_2 slider) {
                                            openUrl(key);
                                        }
                                    });
                                    planSliderView.c(new Bundle());
                                    planSliderView.e().putString("extra", "");
                                    bannerSlider.d(planSliderView);
                                }


                                bannerSlider.setPresetTransformer(SliderLayout. g_2.Stack);
                                bannerSlider.setPresetIndicator(SliderLayout.f_2.Center_Bottom);
                                bannerSlider.setCustomAnimation(new com.daimajia.slider.library.a.b_2());
                                bannerSlider.setDuration(6000);

                                bannerSlider.c(new com.daimajia.slider.library.Tricks.c_2.h_2() {
                                    @Override
                                    public void a(int i, float v, int i1) {
                                        captionText.startAnimation(fadeInAnimation);
                                        secondText.startAnimation(bounceAnimation);
                                    }

                                    @Override
                                    public void b(int i) {
                                        captionText.startAnimation(fadeInAnimation);
                                        secondText.startAnimation(bounceAnimation);
                                    }

                                    @Override
                                    public void c(int i) {

                                    }
                                });

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    else{
                        SharedPreferences.Editor appDash = getSharedPreferences("appDash", Context.MODE_PRIVATE).edit();
                        appDash.putString("sliderType","def");
                        appDash.apply();

                        for (int i =0;i < response.length(); i++){

                            try {
                                JSONObject jsonObject = response.getJSONObject(i);
                                final String name = jsonObject.getString("name");
                                final String imageUrl = "https://www.app-backend.example//upload/slider/" + jsonObject.getString("image").replace(" ","%20");
                                extraData = new HashMap<String,String>();
                                extraData.put(name,imageUrl);
                                for (final String key : extraData.keySet()) {
                                    PlanSliderView planSliderView = new PlanSliderView(MainActivity.this);
                                    planSliderView.k(extraData.get(key))
                                            .d(R.drawable.slider1).o(com.daimajia.slider.library.g.a_2.f_2.CenterCrop);
                                    planSliderView.c(new Bundle());
                                    planSliderView.e().putString("extra", "");
                                    bannerSlider.d(planSliderView);


                                }

                                bannerSlider.setPresetTransformer(SliderLayout. g_2.Stack);
                                bannerSlider.setPresetIndicator(SliderLayout.f_2.Center_Bottom);
                                bannerSlider.setCustomAnimation(new com.daimajia.slider.library.a.b_2());
                                bannerSlider.setDuration(6000);

                                bannerSlider.c(new com.daimajia.slider.library.Tricks.c_2.h_2() {
                                    @Override
                                    public void a(int i, float v, int i1) {
                                        captionText.startAnimation(fadeInAnimation);
                                        secondText.startAnimation(bounceAnimation);
                                    }

                                    @Override
                                    public void b(int i) {
                                        captionText.startAnimation(fadeInAnimation);
                                        secondText.startAnimation(bounceAnimation);
                                    }

                                    @Override
                                    public void c(int i) {

                                    }
                                });

                            } catch (JSONException e) {
                                e.printStackTrace();

                            }
                        }

                    }
                }


            }
        }, new c.b.a.p.a_2() {
            // When the request fails, the loading GIF is hidden and the two bundled images are
            // shown instead.
            @Override
            public void b(u error) {
                loadingGif.setVisibility(View.GONE);
                setupSlider();
            }
        },params);

        jsonArrayRequest.h0(new r() {
            @Override
            public int b() {
                return 500000;
            }

            @Override
            public void a(u error) {

            }

            @Override
            public int c() {
                return 500000;
            }
        });
        c.b.a.w.r.a(this).a(jsonArrayRequest);
    }

    /**
     * Does nothing while the activity is finishing, since showing a dialog from a finishing
     * activity would fail.
     */
    private void showPermissionDialog(DialogInterface.OnClickListener onClickListener) {
        if (!isFinishing()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyDialogTheme);
            builder.h(getResources().getString(R.string.strg_prmsn_rqrd));
            builder.n(getResources().getString(R.string.ok), onClickListener);
            builder.a().show();
        }
    }


    /**
     * Modal theme picker. Because setCancelable(false) is set, the back key and outside taps do
     * not close it; only the two buttons do.
     */
    private void showThemeDialog(){
        Dialog dialog = new Dialog(MainActivity.this, R.style.Theme_Dialog);
        dialog.setContentView(R.layout.dialog_selecttheme_screen);
        dialog.setCancelable(false);
        RecyclerView RecyclerView = dialog.findViewById(R.id.theme_rv);

        h_2.a(RecyclerView, 1);
        zoomLayoutManager = new ZoomInLayoutManager(MainActivity.this, 0,false);

        RecyclerView.setLayoutManager(zoomLayoutManager);
        setupThemeList(RecyclerView);
        Button cancel = dialog.findViewById(R.id.btn_cancle);
        Button done = dialog.findViewById(R.id.btn_ok);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                SharedPreferences.Editor selectedLib = getSharedPreferences("selectedLib", Context.MODE_PRIVATE).edit();
                // The saved sTheme value is the current retryCount, stored as a string.
                selectedLib.putString("sTheme",String.valueOf(retryCount));
                selectedLib.apply();
                // apply() queues an asynchronous write, and commit() then writes synchronously, so
                // the value is persisted before applyTheme runs.
                selectedLib.commit();
                ActivityHelper.applyTheme(MainActivity.this);
                dialog.dismiss();
            }
        });
        dialog.show();
        // requireNonNull throws NullPointerException right away if the dialog has no window. The
        // getWindow calls on the next line rely on this check.
        Objects.requireNonNull(dialog.getWindow()).setGravity(Gravity.CENTER);
        dialog.getWindow().setLayout(dialog.getWindow().getAttributes().FILL_PARENT, dialog.getWindow().getAttributes().WRAP_CONTENT);
    }

    /**
     * L() supplies the four parameters id, mac_id, version and fkey. The response and any error
     * are both ignored, so nothing on screen depends on this call.
     */
    private void checkForUpdate(final String id , final String macId , final String version , final String fkey){

        p request = new p(1, "https://www.app-backend.example/api_v1/update_api.php", new c.b.a.p.b_2<String>() {
            @Override
            public void a(String response) {
            }
        }, new c.b.a.p.a_2() {
            @Override
            public void b(u error) {

            }
        }) {
            @Override
            protected Map<String, String> L() {
                Map<String, String> params = new HashMap<>();
                params.put("id", id);
                params.put("mac_id", macId);
                params.put("version", version);
                params.put("fkey", fkey);
                return params;
            }

        };

        // These return 50000, a tenth of the value used by the organization and slider requests.
        request.h0(new r() {
            @Override
            public int b() {
                return 50000;
            }

            @Override
            public void a(u error) {

            }

            @Override
            public int c() {
                return 50000;
            }
        });
        c.b.a.w.r.a(this).a(request);

    }



}
