/*
 * Checks that MemAttendenceHistory shows the 24-hour "aData" punch extra as a 12-hour header,
 * building a new activity for each value.
 */
package com.fenbevex.golibrary.member.user_login.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.TextView;

import com.fenbevex.golibrary.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The punch time MarkAttandance passes is 24-hour; the header shows it on the 12-hour clock. */
@RunWith(RobolectricTestRunner.class)
public class MemAttendenceHistoryTest {

    /**
     * Builds a new activity whose intent holds only the aData extra and returns the text of its
     * tv_date field.
     */
    private static String header(String punch) {
        MemAttendenceHistory h = Robolectric.buildActivity(MemAttendenceHistory.class,
                new Intent().putExtra("aData", punch)).setup().get();
        return ((TextView) h.findViewById(R.id.tv_date)).getText().toString();
    }

    @Test
    public void punchTimesAroundNoonAndMidnight() {
        // Hour 12 stays 12 PM, hour 00 becomes 12 AM and hour 21 becomes 09 PM. Seconds are
        // dropped and the hour keeps its leading zero.
        assertEquals("12:30 PM", header("12:30:05"));
        assertEquals("12:10 AM", header("00:10:00"));
        assertEquals("09:05 PM", header("21:05:59"));
    }
}
