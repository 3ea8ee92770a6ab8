/*
 * Shows a pie chart of one year's collection amounts per month, and opens a month's report when a
 * slice is tapped. onCreate loads the member and library ids from shared preferences and the
 * localized month names, then calls fetchCollections for the current year; the year menu calls it
 * again for a fixed year. Each successful response overwrites the per-month string fields and
 * calls updateChartData. That method rounds the amounts, fills monthlyTotals, styles the chart and
 * calls populateChart. It then installs a listener that starts CReport with the chosen month's
 * name, year and rounded amount. Every step runs on the main thread through Volley callbacks.
 */
package com.fenbevex.golibrary.collection.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.fenbevex.golibrary.R;
import com.fenbevex.golibrary.helper.ApiConstants;
import com.fenbevex.golibrary.helper.ActivityHelper;
import com.fenbevex.golibrary.helper.JsonResponseParser;
import com.fenbevex.golibrary.helper.ScreenQueue;
import com.fenbevex.golibrary.member.activity.AddMember;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CGraph extends AppCompatActivity {
    /**
     * Both ids come from shared preferences in onCreate and are posted with every collection
     * request.
     */
    String memberId, libraryId;
    PieChart pieChart;
    ProgressDialog progressDialog;
    /**
     * The year on screen. It starts as the device's current calendar year, is replaced by the menu
     * choices, and is read when a slice is tapped, so the report gets the year of the last
     * requested data.
     */
    String selectedYear;
    /**
     * Localized month names, with index 0 for January through 11 for December. That index links a
     * chart entry back to its month in both the click listener and populateChart.
     */
    private String[] monthNames = new String[12];
    /**
     * Rounded per-month amounts used as slice values. A zero here means the month gets no slice.
     */
    private int[] monthlyTotals;
    private int[] monthlyPercentages;

    /**
     * Unrounded amounts exactly as the server returned them, one per month plus total_col. A
     * successful response overwrites them before updateChartData parses them.
     */
    String januaryTotal = "0", februaryTotal = "0", marchTotal = "0", aprilTotal = "0", mayTotal = "0", juneTotal = "0",julyTotal = "0",
            augustTotal = "0", septemberTotal = "0", octoberTotal = "0", novemberTotal = "0", decemberTotal = "0", totalCollectionText = "0";
    /**
     * Whole-number strings produced by updateChartData. populateChart compares them with "0" to
     * choose colors, and the click listener passes them on to CReport.
     */
    String roundedJanuary = "0", roundedFebruary = "0", roundedMarch = "0", roundedApril = "0", roundedMay = "0", roundedJune = "0",
            roundedJuly = "0", roundedAugust = "0", roundedSeptember = "0", roundedOctober = "0", roundedNovember = "0", roundedDecember = "0";
    String totalCollection = "0";

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityHelper.setup(this, "");
        setContentView(R.layout.a_c_graph);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        // Session values saved at sign-in. Of these, only muid is sent with later requests.
        SharedPreferences sharedPref = getSharedPreferences("appSession", Context.MODE_PRIVATE);
        String userId = sharedPref.getString("uid", "");
        memberId = sharedPref.getString("muid", "");
        String permission = sharedPref.getString("permission", "");

        // The library chosen elsewhere in the app. Its id limits the collections the server
        // returns.
        SharedPreferences sharedPrefLibAction = getSharedPreferences("selectedLib", Context.MODE_PRIVATE);
        libraryId = sharedPrefLibAction.getString("libId", "");
        String libraryName = sharedPrefLibAction.getString("libName", "");

        // The names are loaded from string resources so they equal the strings the click listener
        // and CReport compare against in the current locale.
        monthNames[0] = getResources().getString(R.string.january);
        monthNames[1] = getResources().getString(R.string.february);
        monthNames[2] = getResources().getString(R.string.march);
        monthNames[3] = getResources().getString(R.string.april);
        monthNames[4] = getResources().getString(R.string.may);
        monthNames[5] = getResources().getString(R.string.june);
        monthNames[6] = getResources().getString(R.string.july);
        monthNames[7] = getResources().getString(R.string.august);
        monthNames[8] = getResources().getString(R.string.september);
        monthNames[9] = getResources().getString(R.string.october);
        monthNames[10] = getResources().getString(R.string.november);
        monthNames[11] = getResources().getString(R.string.december);

        pieChart = (PieChart) findViewById(R.id.pie_chart);

        // Twelve slots, one per month, indexed the same way as monthNames.
        monthlyTotals = new int[12];
        monthlyPercentages = new int[12];

        // For example, a device clock in the year 2024 yields "2024", which becomes both
        // selectedYear and the requested year.
        selectedYear = String.valueOf(Calendar.getInstance().get(Calendar.YEAR));
        fetchCollections(selectedYear);
    }

    /**
     * Shows a wait dialog, retitles the toolbar with the year, and posts the request. The result
     * arrives later in onResponse or onErrorResponse, and both dismiss the dialog.
     */
    private void fetchCollections(String year) {
        // Each call creates a new dialog and stores it in the field, so the listeners dismiss the
        // dialog of the most recent request.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getResources().getString(R.string.pls_wait));
        progressDialog.show();

        getSupportActionBar().setTitle("Collection Graph "+year);

        // Posts to coll_all.php. The reply is parsed as a JSON object with an "error" string, one
        // key per English month name, "total_col", and "msg" on failure.
        Request<String> stringRequest = new StringRequest(Request.Method.POST, ApiConstants.BASE_URL + "api_v1/coll_all.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String result) {
                        progressDialog.dismiss();

                        JsonResponseParser parser = new JsonResponseParser(result);
                        JSONObject jsonObject = parser.parse();
                        try {
                            // The flag is compared as the text "false". Any other value is treated
                            // as a failure and its "msg" is shown as an error.
                            String error = jsonObject.getString("error");

                            if (error.equals("false")) {
                                // The response keys are fixed English month names whatever the
                                // device locale, unlike monthNames.
                                januaryTotal = jsonObject.getString("January");
                                februaryTotal = jsonObject.getString("February");
                                marchTotal = jsonObject.getString("March");
                                aprilTotal = jsonObject.getString("April");
                                mayTotal = jsonObject.getString("May");
                                juneTotal = jsonObject.getString("June");
                                julyTotal = jsonObject.getString("July");
                                augustTotal = jsonObject.getString("August");
                                septemberTotal = jsonObject.getString("September");
                                octoberTotal = jsonObject.getString("October");
                                novemberTotal = jsonObject.getString("November");
                                decemberTotal = jsonObject.getString("December");

                                totalCollectionText = jsonObject.getString("total_col");

                                updateChartData();
                            } else {
                                String msg = jsonObject.getString("msg");

                                AddMember.showMessage(CGraph.this, msg, "e");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // On a network or server error the dialog is dismissed without a message,
                        // and the chart keeps whatever it showed before.
                        progressDialog.dismiss();
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                // Volley sends these as the form-encoded body of the POST.
                Map<String, String> params = new HashMap<>();
                params.put("muid", memberId);
                params.put("library_id", libraryId);
                params.put("year", year);

                return params;
            }
        };
        // retry rethrows the error it receives, so a timed-out or failed attempt goes straight to
        // the error listener instead of being repeated. The timeout applies to each attempt.
        stringRequest.setRetryPolicy(new RetryPolicy() {
            @Override
            public int getCurrentTimeout() {
                return 500000; // Set the desired timeout duration in milliseconds
            }

            @Override
            public int getCurrentRetryCount() {
                return 500000; // Set the desired number of retry attempts
            }

            @Override
            public void retry(VolleyError error) throws VolleyError {
                throw error;
            }
        });
        // Add the request to the request queue
        ScreenQueue.of(CGraph.this).add(stringRequest);
    }

    /**
     * Turns the string fields into chart data. It rounds each amount to a whole number, derives
     * truncated percentages, fills the int arrays, then styles the chart, calls populateChart and
     * installs the tap listener. For example, "1234.6" becomes "1235" and "0.4" becomes "0".
     */
    private void updateChartData() {
        roundedJanuary = String.valueOf(Math.round(Float.parseFloat(januaryTotal)));
        roundedFebruary = String.valueOf(Math.round(Float.parseFloat(februaryTotal)));
        roundedMarch = String.valueOf(Math.round(Float.parseFloat(marchTotal)));
        roundedApril = String.valueOf(Math.round(Float.parseFloat(aprilTotal)));
        roundedMay = String.valueOf(Math.round(Float.parseFloat(mayTotal)));
        roundedJune = String.valueOf(Math.round(Float.parseFloat(juneTotal)));
        roundedJuly = String.valueOf(Math.round(Float.parseFloat(julyTotal)));
        roundedAugust = String.valueOf(Math.round(Float.parseFloat(augustTotal)));
        roundedSeptember = String.valueOf(Math.round(Float.parseFloat(septemberTotal)));
        roundedOctober = String.valueOf(Math.round(Float.parseFloat(octoberTotal)));
        roundedNovember = String.valueOf(Math.round(Float.parseFloat(novemberTotal)));
        roundedDecember = String.valueOf(Math.round(Float.parseFloat(decemberTotal)));

        // The yearly total is rounded the same way. It is used for the percentages, the center
        // text and the report extra.
        totalCollection = String.valueOf(Math.round(Float.parseFloat(totalCollectionText)));

        // Percentage of the total for each month
        float january = Float.parseFloat(roundedJanuary);
        float february = Float.parseFloat(roundedFebruary);
        float march = Float.parseFloat(roundedMarch);
        float april = Float.parseFloat(roundedApril);
        float may = Float.parseFloat(roundedMay);
        float june = Float.parseFloat(roundedJune);
        float july = Float.parseFloat(roundedJuly);
        float august = Float.parseFloat(roundedAugust);
        float september = Float.parseFloat(roundedSeptember);
        float october = Float.parseFloat(roundedOctober);
        float november = Float.parseFloat(roundedNovember);
        float december = Float.parseFloat(roundedDecember);

        float total = Float.parseFloat(totalCollection);

        // The cast truncates the percentage. For example, 250 of a 1000 total gives 25, and 333 of
        // 1000 gives 33, not 33.3.
        int januaryPercentage = (int) ((january / total) * 100);
        int februaryPercentage = (int) ((february / total) * 100);
        int marchPercentage = (int) ((march / total) * 100);
        int aprilPercentage = (int) ((april / total) * 100);
        int mayPercentage = (int) ((may / total) * 100);
        int junePercentage = (int) ((june / total) * 100);
        int julyPercentage = (int) ((july / total) * 100);
        int augustPercentage = (int) ((august / total) * 100);
        int septemberPercentage = (int) ((september / total) * 100);
        int octoberPercentage = (int) ((october / total) * 100);
        int novemberPercentage = (int) ((november / total) * 100);
        int decemberPercentage = (int) ((december / total) * 100);

        // Update the values
        monthlyPercentages[0] = januaryPercentage;
        monthlyPercentages[1] = februaryPercentage;
        monthlyPercentages[2] = marchPercentage;
        monthlyPercentages[3] = aprilPercentage;
        monthlyPercentages[4] = mayPercentage;
        monthlyPercentages[5] = junePercentage;
        monthlyPercentages[6] = julyPercentage;
        monthlyPercentages[7] = augustPercentage;
        monthlyPercentages[8] = septemberPercentage;
        monthlyPercentages[9] = octoberPercentage;
        monthlyPercentages[10] = novemberPercentage;
        monthlyPercentages[11] = decemberPercentage;

        // The parse succeeds because every rounded string came from Math.round and is a whole
        // number.
        monthlyTotals[0] = Integer.parseInt(roundedJanuary);
        monthlyTotals[1] = Integer.parseInt(roundedFebruary);
        monthlyTotals[2] = Integer.parseInt(roundedMarch);
        monthlyTotals[3] = Integer.parseInt(roundedApril);
        monthlyTotals[4] = Integer.parseInt(roundedMay);
        monthlyTotals[5] = Integer.parseInt(roundedJune);
        monthlyTotals[6] = Integer.parseInt(roundedJuly);
        monthlyTotals[7] = Integer.parseInt(roundedAugust);
        monthlyTotals[8] = Integer.parseInt(roundedSeptember);
        monthlyTotals[9] = Integer.parseInt(roundedOctober);
        monthlyTotals[10] = Integer.parseInt(roundedNovember);
        monthlyTotals[11] = Integer.parseInt(roundedDecember);

        // Turns the description off, allows rotation, sets a 30 percent hole and removes the
        // translucent ring around it.
        pieChart.getDescription().setEnabled(false);
        pieChart.setRotationEnabled(true);

        pieChart.setHoleRadius(30f);
        pieChart.setTransparentCircleAlpha(0);

        // The center shows the resource label followed by the rounded total, for example the label
        // plus "1235".
        pieChart.setCenterText(getResources().getString(R.string.t_coll) + totalCollection);
        pieChart.setCenterTextColor(Color.parseColor("#00AAF7"));
        pieChart.setCenterTextSize(14);

        pieChart.setDrawEntryLabels(true);

        // The slices grow vertically over 1500 ms with a bouncing ease.
        pieChart.animateY(1500, Easing.EasingOption.EaseOutBounce);

        populateChart();

        // Each update installs a new listener, which replaces the previous one on the chart.
        pieChart.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
            @Override
            public void onValueSelected(Entry e, Highlight h) {
                // Handle selection of a data entry

                // Every entry carries its month index as its data (populateChart).
                int selectedIndex = (Integer) e.getData();
                // CReport reads the month name, the year and the "collertion" amount from these
                // extras.
                Intent reportIntent = new Intent(CGraph.this, CReport.class);
                reportIntent.putExtra("month", monthNames[selectedIndex]);
                reportIntent.putExtra("year", selectedYear);

                // The selected name is compared with each month's resource string to pick that
                // month's rounded field. Index 2, for example, gives the march string and so
                // roundedMarch.
                if (monthNames[selectedIndex].equals(getResources().getString(R.string.january))) {
                    reportIntent.putExtra("collertion", roundedJanuary);
                } else if (monthNames[selectedIndex].equals(getResources().getString(R.string.february))) {
                    reportIntent.putExtra("collertion", roundedFebruary);
                } else if (monthNames[selectedIndex].equals(getResources().getString(R.string.march))) {
                    reportIntent.putExtra("collertion", roundedMarch);
                } else if (monthNames[selectedIndex].equals(getResources().getString(R.string.april))) {
                    reportIntent.putExtra("collertion", roundedApril);
                } else if (monthNames[selectedIndex].equals(getResources().getString(R.string.may))) {
                    reportIntent.putExtra("collertion", roundedMay);
                } else if (monthNames[selectedIndex].equals(getResources().getString(R.string.june))) {
                    reportIntent.putExtra("collertion", roundedJune);
                } else if (monthNames[selectedIndex].equals(getResources().getString(R.string.july))) {
                    reportIntent.putExtra("collertion", roundedJuly);
                } else if (monthNames[selectedIndex].equals(getResources().getString(R.string.august))) {
                    reportIntent.putExtra("collertion", roundedAugust);
                } else if (monthNames[selectedIndex].equals(getResources().getString(R.string.september))) {
                    reportIntent.putExtra("collertion", roundedSeptember);
                } else if (monthNames[selectedIndex].equals(getResources().getString(R.string.october))) {
                    reportIntent.putExtra("collertion", roundedOctober);
                } else if (monthNames[selectedIndex].equals(getResources().getString(R.string.november))) {
                    reportIntent.putExtra("collertion", roundedNovember);
                } else if (monthNames[selectedIndex].equals(getResources().getString(R.string.december))) {
                    reportIntent.putExtra("collertion", roundedDecember);
                }

                reportIntent.putExtra("total", totalCollection);
                startActivity(reportIntent);
                // The report slides in from the right while this screen slides out to the left.
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            }

            @Override
            public void onNothingSelected() {
            }

        });

    }

    /**
     * Builds one pie entry per month with a nonzero rounded total, plus a color list in the same
     * month order. It then sets the legend style and redraws the chart with the new data.
     */
    private void populateChart() {
        ArrayList<PieEntry> entries = new ArrayList<>();
        ArrayList<String> labels = new ArrayList<>();

        for (int i = 0; i < monthlyTotals.length; i++) {

            if (monthlyTotals[i] != 0) {             // Exclude data points with zero value
                // The value is the rounded amount and the label is the month name. The index i is
                // stored as the entry's data, and the tap listener reads it back.
                entries.add(new PieEntry(monthlyTotals[i], monthNames[i], i));
            }
        }

        Collections.addAll(labels, monthNames);

        // The data set's label is the your_coll resource string, and it appears in the legend.
        PieDataSet dataSet = new PieDataSet(entries, getResources().getString(R.string.your_coll));
        dataSet.setSliceSpace(2f);
        dataSet.setSelectionShift(10f);
        dataSet.setValueTextColor(Color.rgb(255, 255, 255));
        // A color is added only when a month's rounded value is not "0", the same months that got
        // entries. So the n-th color belongs to the n-th slice; for example, with only March and
        // July nonzero the list holds March's color and then July's.
        ArrayList<Integer> colors = new ArrayList<>();

        if (!roundedJanuary.equals("0")) {
            colors.add(Color.rgb(255, 70, 51));
        }

        if (!roundedFebruary.equals("0")) {
            colors.add(Color.rgb(255, 153, 51));
        }

        if (!roundedMarch.equals("0")) {
            colors.add(Color.rgb(255, 236, 51));
        }

        if (!roundedApril.equals("0")) {
            colors.add(Color.rgb(193, 255, 51));
        }

        if (!roundedMay.equals("0")) {
            colors.add(Color.rgb(51, 255, 218));
        }

        if (!roundedJune.equals("0")) {
            colors.add(Color.rgb(85, 255, 51));
        }

        if (!roundedJuly.equals("0")) {
            colors.add(Color.rgb(51, 141, 255));
        }

        if (!roundedAugust.equals("0")) {
            colors.add(Color.rgb(107, 51, 255));
        }

        if (!roundedSeptember.equals("0")) {
            colors.add(Color.rgb(196, 51, 255));
        }

        if (!roundedOctober.equals("0")) {
            colors.add(Color.rgb(255, 51, 162));
        }

        if (!roundedNovember.equals("0")) {
            colors.add(Color.rgb(178, 186, 187));
        }

        if (!roundedDecember.equals("0")) {
            colors.add(Color.rgb(113, 109, 168));
        }

        dataSet.setColors(colors);

        // The legend uses circle markers and sits to the left of the chart.
        Legend leg = pieChart.getLegend();

        leg.setForm(Legend.LegendForm.CIRCLE);

        leg.setPosition(Legend.LegendPosition.LEFT_OF_CHART);

        PieData data = new PieData(dataSet);

        // setData swaps in the new data, and invalidate triggers the redraw.
        pieChart.setData(data);

        pieChart.invalidate();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflates the year menu whose items are handled in onOptionsItemSelected.
        getMenuInflater().inflate(R.menu.menu_gyear, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle menu item clicks
        int id = item.getItemId();
        switch (id) {
            // The home arrow finishes the activity directly.
            case android.R.id.home:
                finish();
                return true;
            // Each year item requests one fixed year. selectedYear is set right after the request
            // is queued, before its response can arrive, because the response is handled
            // asynchronously.
            case R.id.menu_19:
                // Fetch data for the selected year
                fetchCollections("2019");
                selectedYear = "2019";

                break;

            case R.id.menu_20:
                // Fetch data for the selected year
                fetchCollections("2020");
                selectedYear = "2020";
                break;

            case R.id.menu_21:
                // Fetch data for the selected year
                fetchCollections("2021");
                selectedYear = "2021";
                break;
        }

        // Returns true for every item, including ids not listed above, so the menu event is always
        // consumed here.
        return true;
    }
}
