/*
 * Tests the collection pie chart, which shows one slice per month of payments, and the CReport
 * screen opened from a slice. Members are created through MemberWorld with their payments. The
 * chart is waited on until its data loads. A slice is then selected with the chart's listener
 * enabled, and the intent it starts is inspected and replayed.
 */
package com.fenbevex.golibrary.collection.activity;

import static com.fenbevex.golibrary.member.MemberWorld.await;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenbevex.golibrary.R;
import com.fenbevex.golibrary.member.MemberWorld;
import com.github.mikephil.charting.charts.PieChart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.LocalDate;
import java.time.format.TextStyle;
import java.util.Locale;

/** F2: the collection graph by month, and a tapped month's detail list (CReport). */
@RunWith(RobolectricTestRunner.class)
public class CGraphTest {

    /**
     * Both members pay in the current month, so the chart holds a single slice of 600+1000=1600.
     */
    @Test
    public void monthSliceOpensThatMonthsCollections() {
        MemberWorld w = MemberWorld.newLibrary("Graph Hall");
        String plan = w.plan("Monthly", "Full Day", "30", "1000");
        LocalDate today = LocalDate.now();
        w.member("Asha Rao", "9811100031", plan, today, today.plusDays(30), "1000", "600");
        w.member("Ravi Kumar", "9811100032", plan, today, today.plusDays(30), "1000", "1000");
        w.staffSession("paid");

        CGraph graph = Robolectric.buildActivity(CGraph.class).setup().get();
        PieChart chart = graph.findViewById(R.id.pie_chart);
        // Chart data is filled asynchronously; until then getData() is null.
        await(() -> chart.getData() != null);
        assertEquals(1, chart.getData().getDataSet().getEntryCount());
        assertEquals(1600f, chart.getData().getDataSet().getEntryForIndex(0).getY(), 0.001f);

        // highlightValue(x, dataSetIndex, callListener) with true fires the chart's selection
        // listener, which is what starts CReport for entry 0.
        chart.highlightValue(0, 0, true);
        Intent open = shadowOf(graph).getNextStartedActivity();
        String month = today.getMonth().getDisplayName(TextStyle.FULL, Locale.ENGLISH);
        assertEquals(CReport.class.getName(), open.getComponent().getClassName());
        assertEquals(month, open.getStringExtra("month"));
        // The extra key is spelled "collertion" exactly as the screens use it; it carries the
        // slice total with no decimals.
        assertEquals("1600", open.getStringExtra("collertion"));

        CReport report = Robolectric.buildActivity(CReport.class, open).setup().get();
        RecyclerView list = report.findViewById(R.id.rv_c_report);
        await(() -> list.getAdapter() != null);
        assertEquals(2, list.getAdapter().getItemCount());
        // Non-digits are stripped so the currency sign and formatting of the total do not affect
        // the comparison.
        assertEquals("1600", ((TextView) report.findViewById(R.id.tv_collection)).getText().toString().replaceAll("[^0-9]", ""));
    }

    /**
     * January and March each collect 500, so the slices have equal values. Tapping entry 1 must
     * still open March, the month at that position, and not the first month with a matching total.
     */
    @Test
    public void twoMonthsWithEqualTotalsOpenTheTappedOne() {
        MemberWorld w = MemberWorld.newLibrary("Twin Hall");
        String plan = w.plan("Monthly", "Full Day", "30", "1000");
        int year = LocalDate.now().getYear();
        w.member("Asha Rao", "9811100041", plan, LocalDate.of(year, 1, 10), LocalDate.of(year, 2, 9), "1000", "500");
        w.member("Ravi Kumar", "9811100042", plan, LocalDate.of(year, 3, 10), LocalDate.of(year, 4, 9), "1000", "500");
        w.staffSession("paid");

        CGraph graph = Robolectric.buildActivity(CGraph.class).setup().get();
        PieChart chart = graph.findViewById(R.id.pie_chart);
        await(() -> chart.getData() != null);
        // Entry index 1 is the second slice, the March one.
        chart.highlightValue(1, 0, true);
        assertEquals("March", shadowOf(graph).getNextStartedActivity().getStringExtra("month"));
    }
}
