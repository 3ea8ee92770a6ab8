/*
 * Tests the month calendar screen for the library stored in preferences. The month can be changed
 * with the month spinner or with the arrow buttons. For each month, the grid must hold one blank
 * cell per weekday before day 1 plus one cell per day. Tapping a day must open a dialog naming
 * that date.
 */
package com.fenbevex.golibrary.calendar.activity;

import static com.fenbevex.golibrary.member.MemberWorld.prefs;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenbevex.golibrary.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.LocalDate;
import java.time.format.TextStyle;
import java.util.Locale;

/** D9: the month grid (Sunday first), month picked by spinner or arrows, a day's detail sheet. */
@RunWith(RobolectricTestRunner.class)
public class ACalendarTest {

    @Test
    public void monthGridFollowsSpinnerAndArrows() {
        // The selected library is written before the activity is built, because the screen reads
        // it when it is created.
        prefs("selectedLib").edit().putString("libName", "Calendar Hall").putString("libId", "1").commit();
        ACalendar screen = Robolectric.buildActivity(ACalendar.class).setup().get();
        TextView label = screen.findViewById(R.id.month);
        // The screen opens on the current month, shown by its full English name.
        assertEquals(LocalDate.now().getMonth().getDisplayName(TextStyle.FULL, Locale.ENGLISH), label.getText().toString());

        ((Spinner) screen.findViewById(R.id.m_name)).setSelection(4);          // May
        // Runs the spinner's queued selection callback so the label and grid update before they
        // are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("May", label.getText().toString());
        RecyclerView grid = screen.findViewById(R.id.cal_rv);
        LocalDate may1 = LocalDate.of(LocalDate.now().getYear(), 5, 1);
        // getValue runs from Monday=1 to Sunday=7, so `% 7` turns Sunday into 0 blanks and
        // Saturday into 6. For example, a Thursday first day gives 4 blanks and 4+31=35 cells.
        int blanks = may1.getDayOfWeek().getValue() % 7;                        // Sunday first
        assertEquals(blanks + 31, grid.getAdapter().getItemCount());

        // The left arrow steps back one month, to April, which has 30 day cells after its blanks.
        screen.findViewById(R.id.left).performClick();
        assertEquals("April", label.getText().toString());
        assertEquals(LocalDate.of(may1.getYear(), 4, 1).getDayOfWeek().getValue() % 7 + 30, ((RecyclerView) screen.findViewById(R.id.cal_rv)).getAdapter().getItemCount());

        RecyclerView april = screen.findViewById(R.id.cal_rv);
        // Measuring and laying out the grid creates child views, without which getChildAt would
        // return null.
        april.measure(1080, 4000);
        april.layout(0, 0, 1080, 4000);
        int firstDay = LocalDate.of(may1.getYear(), 4, 1).getDayOfWeek().getValue() % 7;
        // Day 1 sits at index firstDay, just after the blanks, so day 9 sits eight cells later.
        april.getChildAt(firstDay + 8).performClick();                          // the 9th
        TextView detail = ShadowDialog.getLatestDialog().findViewById(R.id.tv_date);
        // The detail dialog shows the day as two digits followed by the month name.
        assertEquals("09 April", detail.getText().toString());
    }
}
