package com.fenbevex.golibrary.excelreport.activity;

import static com.fenbevex.golibrary.member.MemberWorld.await;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.Spinner;

import androidx.recyclerview.widget.RecyclerView;

import com.fenbevex.golibrary.R;
import com.fenbevex.golibrary.export.Shared;
import com.fenbevex.golibrary.member.MemberWorld;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.time.LocalDate;

/** F6: the member report by category, exported as an Excel workbook and a shared PDF. */
@RunWith(RobolectricTestRunner.class)
public class ViewExcelTest {

    @Test
    public void listsACategoryAndExportsIt() {
        Shared.freshFileProvider();
        MemberWorld w = MemberWorld.newLibrary("Report Hall");
        String plan = w.plan("Monthly", "Full Day", "30", "1000");
        LocalDate today = LocalDate.now();
        w.member("Asha Rao", "9811100051", plan, today, today.plusDays(30), "1000", "600");
        w.member("Ravi Kumar", "9811100052", plan, today, today.plusDays(30), "1000", "1000");
        w.member("Meena Iyer", "9811100053", plan, today, today.plusDays(2), "1000", "250");
        w.staffSession("paid");

        ViewExcel screen = Robolectric.buildActivity(ViewExcel.class).setup().get();
        RecyclerView list = screen.findViewById(R.id.rv_stu_report);
        await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 3);

        // "Due Amount" is the last category: only the two members who still owe. The two-argument
        // setSelection selects as a tap does (Robolectric's one-argument form also calls the listener
        // itself, which would load the category twice).
        Spinner type = screen.findViewById(R.id.mem_type);
        type.setSelection(type.getCount() - 1, false);
        Shared.awaitFrames(() -> list.getAdapter().getItemCount() == 2);

        File base = new File(screen.getExternalFilesDir(""), "GoLibrary/Member Report");
        screen.findViewById(R.id.btn_export).performClick();
        await(() -> {
            File[] x = new File(base, "Excel").listFiles();
            return x != null && x.length == 1 && x[0].getName().endsWith(".xlsx") && x[0].length() > 0;
        });
        screen.findViewById(R.id.tv_export_pdf).performClick();
        assertEquals(Intent.ACTION_SEND, Shared.nextStarted(screen).getAction());
        await(() -> {
            File[] pdfs = new File(base, "PDF").listFiles();
            return pdfs != null && pdfs.length == 1 && pdfs[0].length() > 0;
        });
    }
}
