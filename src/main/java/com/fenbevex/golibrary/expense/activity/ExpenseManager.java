/*
 * Shows a library's expenses for a chosen period, lets the user delete or inspect an expense, and
 * exports the loaded list as an Excel or PDF report. On creation it reads the session and the
 * selected library from shared preferences and fetches the organisation logo; the first expense
 * load starts from that request's callbacks. The period is kept in filter and periodLabel, which
 * the menu or the custom date dialog set. Every reload goes through loadExpenses, which rebuilds
 * expenseList and the total. Both exports read that expenseList and the total shown on screen, and
 * the PDF embeds logoBitmap once LogoLoadTask has filled it.
 */
package com.fenbevex.golibrary.expense.activity;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.Request;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.squareup.picasso.Picasso;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;
import com.itextpdf.text.BaseColor;
import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Element;
import com.itextpdf.text.Font;
import com.itextpdf.text.Image;
import com.itextpdf.text.PageSize;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.Phrase;
import com.itextpdf.text.Rectangle;
import com.itextpdf.text.html.WebColors;
import com.itextpdf.text.pdf.BaseFont;
import com.itextpdf.text.pdf.PdfPCell;
import com.itextpdf.text.pdf.PdfPTable;
import com.itextpdf.text.pdf.PdfWriter;
import com.fenbevex.golibrary.R;
import com.fenbevex.golibrary.helper.ApiConstants;
import com.fenbevex.golibrary.dashborad.activity.MainActivity;
import com.fenbevex.golibrary.expense.adapter.ExpenseAdapter;
import com.fenbevex.golibrary.expense.adapter.ExpenseItem;
import com.fenbevex.golibrary.expense.adapter.ExpenseListAdapter;
import com.fenbevex.golibrary.helper.JsonArrayRequest;
import com.fenbevex.golibrary.helper.JsonResponseParser;
import com.fenbevex.golibrary.helper.ScreenQueue;
import com.fenbevex.golibrary.member.activity.AddMember;
import com.fenbevex.golibrary.export.ExcelExporter;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pl.droidsonroids.gif.GifImageView;

/**
 * ExpenseListAdapter is given this activity as its listener, and onExpenseAction routes the item
 * it reports either to a delete confirmation or to a detail sheet.
 */
public class ExpenseManager extends AppCompatActivity implements ExpenseListAdapter.OnExpenseActionListener {

    RelativeLayout rootLayout;
    /**
     * userId and memberUid come from the appSession preferences, and libraryId and libraryName
     * come from selectedLib. memberUid and libraryId go with each server request, userId goes only
     * with the delete as log_by, and libraryName heads the PDF.
     */
    String userId, memberUid, libraryId, libraryName;
    SwipeRefreshLayout swipeRefresh;
    FloatingActionButton addFab;
    /**
     * filter is the value sent as "expanse": a menu keyword such as "all" or "7days", the picked
     * yyyy-MM-dd date for a single day, or the two range ends joined with no separator. filterType
     * records the custom dialog's mode, "day" or "range". rangeFrom and rangeTo hold the range
     * ends read when OK was last pressed with both fields filled.
     */
    String rangeFrom = "", rangeTo = "", filterType = "day", filter = "all";
    /**
     * Today's date, refreshed by showDatePicker before each picker opens, so the picker starts on
     * today rather than on an earlier pick.
     */
    int year, month, day;
    TextView startDateView, endDateView, totalView, excelButton, pdfButton;
    com.google.android.material.bottomsheet.BottomSheetDialog bottomSheet;
    RecyclerView expenseRecycler;
    /**
     * expenseList is replaced by a new list on each loadExpenses call, and its identity also tells
     * a response whether its request is still the current one. tempItems holds the items of the
     * row being parsed; a new list is made for each row, so every ExpenseItem keeps its own.
     */
    List<ExpenseItem> expenseList, tempItems;
    /**
     * itemsAdapter fills the item list inside the detail bottom sheet; expenseAdapter drives the
     * main list and is recreated whenever a load returns rows.
     */
    ExpenseAdapter itemsAdapter;
    ExpenseListAdapter expenseAdapter;
    /**
     * Reset to 0 at the start of each load and summed from the f_amount of each returned row.
     */
    double totalAmount = 0;
    DatePickerDialog datePicker;
    ProgressDialog progressDialog;
    /**
     * periodLabel names the loaded period in the header, in both export file names and under the
     * PDF title. It starts as "Total", matching the initial filter "all". logoUrl and logoName are
     * filled from the organisation response.
     */
    String periodLabel = "Total",logoUrl="",logoName="";
    GifImageView loaderGif;
    LinearLayout exportLayout;
    ImageView logoView;
    ExcelExporter reportHelper;
    /**
     * Null until LogoLoadTask finishes; exportPdf adds a logo cell only when it is set.
     */
    Bitmap logoBitmap;
    /**
     * Set each time the PDF button is pressed. exportPdf writes pdfFile inside pdfFolder, so it
     * depends on that click handler having run first.
     */
    private String pdfFolderPath;
    private File pdfFolder, pdfFile;
    /**
     * Downloads the logo as a Bitmap on a background thread so exportPdf can embed it. It fetches
     * the URL itself rather than taking the image Picasso displayed.
     */
    public class LogoLoadTask extends AsyncTask<String, String, Bitmap> {

        LogoLoadTask(ImageView logoview) { }

        @Override
        protected Bitmap doInBackground(String... args) {
            Bitmap bitmap = null;
            // Opens the URL's content as a stream and decodes it; try-with-resources closes the
            // stream even when decoding fails. A download error is logged and yields null.
            try (InputStream in = (InputStream) new URL(args[0]).getContent()) {
                bitmap = BitmapFactory.decodeStream(in);
            } catch (IOException e) {
                Log.e("AsyncTaskLoadImage", "Logo download failed", e);
            }
            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap image) {
            logoBitmap=null;
            logoBitmap = image;
        }
    }
    /**
     * Holds extra keys set before a load, such as "date", or "date1" and "date2", from the custom
     * dialog. loadExpenses adds its own keys and passes this map to the request. Each response or
     * error replaces the field with a fresh map, so date keys from one load are not sent with the
     * next.
     */
    Map<String, String> requestParams = new HashMap<>();
    /**
     * Deletes the expense with the given bill id through a POST with type "delete", showing a
     * progress dialog until the server answers. On success it reloads with the current filter and
     * periodLabel, so the list and the total reflect the removal.
     */
    private void deleteExpense(String bill_id) {
        // The progressDialog field is replaced on each delete, and either callback dismisses it.
        progressDialog = new ProgressDialog(ExpenseManager.this);
        progressDialog.setTitle("Deleting...");
        progressDialog.show();
        String url = ApiConstants.BASE_URL + "api_v1/update_expanse.php";
        // Encodes any spaces in the URL as %20 before the request is built.
        String escapedUrl = url.replaceAll(" ", "%20");
        StringRequest stringRequest = new StringRequest(Request.Method.POST, escapedUrl, new com.android.volley.Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                progressDialog.dismiss();
                // The body is parsed by JsonResponseParser. Success is the string "false" in the
                // "error" field; any other value shows the server's error_msg in a snackbar over
                // rootLayout.
                JSONObject responseObject = new JsonResponseParser(response).parse();
                try {
                    if (responseObject.getString("error").equals("false")) {
                        AddMember.showMessage(ExpenseManager.this, getResources().getString(R.string.exp_dltd), "s");
                        loadExpenses(filter, periodLabel);
                    } else {
                        String errormsg = responseObject.getString("error_msg");
                        Snackbar.make(rootLayout, errormsg, Snackbar.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    // A response without the expected fields lands here and shows the generic
                    // failure message.
                    e.printStackTrace();
                    AddMember.showMessage(ExpenseManager.this, getResources().getString(R.string.smthn_wnt_wrng), "e");
                }
            }
        }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network or server failures dismiss the dialog and show the generic failure
                // message; nothing is reloaded.
                progressDialog.dismiss();
                AddMember.showMessage(ExpenseManager.this, getResources().getString(R.string.smthn_wnt_wrng), "e");
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // Form fields of the POST, which Volley reads when it builds the request body.
                Map<String, String> params = new HashMap<>();
                params.put("type", "delete");
                params.put("bill_id", bill_id);
                params.put("muid", memberUid);
                params.put("log_by", userId);
                params.put("library_id", libraryId);
                return params;
            }
        };
        // Each attempt gets 50 seconds, and retry rethrows the error, so Volley reports the first
        // failure without trying again.
        stringRequest.setRetryPolicy(new RetryPolicy() {
            @Override
            public int getCurrentTimeout() {
                return 50000;
            }

            @Override
            public int getCurrentRetryCount() {
                return 50000;
            }

            @Override
            public void retry(VolleyError volleyError) throws VolleyError {
                throw volleyError;
            }
        });
        ScreenQueue.of(ExpenseManager.this).add(stringRequest);
    }
    /**
     * Builds the PDF report from expenseList into pdfFolder, then offers it through a share
     * intent. Failures inside are logged and not rethrown, so callers never receive the declared
     * exceptions.
     */
    private void exportPdf() throws FileNotFoundException, DocumentException {
        // bg shades the three column headings and white fills the body cells.
        BaseColor bg = WebColors.getRGBColor("#e0e0e0");
        BaseColor white = WebColors.getRGBColor("#FFFFFF");
        BaseColor pdfBorderColor = WebColors.getRGBColor("#E0E0E0");
        // A4 page with 10-point margins on each side.
        Document document = new Document(PageSize.A4, 10, 10, 10, 10);
        try {
            // The embedded font is used for the title block; the table text uses Times Roman
            // instead.
            BaseFont bf = BaseFont.createFont("assets/fonts/arimoregular.ttf", "UTF-8", BaseFont.EMBEDDED);
            // The file name carries periodLabel, so exporting the same period again reuses the
            // name, e.g. "expense_This Week.pdf".
            pdfFile = new File(pdfFolder, "expense_" + periodLabel + ".pdf");
            FileOutputStream fOut = new FileOutputStream(pdfFile);
            // The writer has to be attached before document.open(), or nothing reaches fOut.
            PdfWriter.getInstance(document, fOut);
            document.open();
            // info table
            PdfPTable infoTable = new PdfPTable(2);
            infoTable.setWidthPercentage(100);
            float infoWidths[] = {50,50};
            infoTable.setWidths(infoWidths);
            infoTable.setSpacingBefore(0);
            infoTable.setSpacingAfter(0);
            // The first row of infoTable is one empty, borderless cell spanning both columns.
            PdfPCell cell = new PdfPCell();
            cell.setColspan(2);
            cell.setBorder(Rectangle.NO_BORDER);
            infoTable.addCell(cell);
            // Printing values
            try {
                // brandFont sets the library name, midFont the heading and myFeeFont the period;
                // boldHeading and dateFont are the 14-point Times Roman fonts of the table.
                Font brandFont = new Font(bf, 24, Font.BOLD, BaseColor.BLACK);
                Font midFont = new Font(bf, 18, Font.BOLD, BaseColor.BLACK);
                Font myFeeFont = new Font(bf, 16, Font.NORMAL, BaseColor.BLACK);
                Font valueFont = new Font(bf, 12, Font.NORMAL, BaseColor.BLACK);
                Font productFont = new Font(bf, 13, Font.BOLD, BaseColor.DARK_GRAY);
                Font narrartionFont = new Font(bf, 12, Font.BOLD, BaseColor.BLACK);
                Font dateFont = new Font(Font.FontFamily.TIMES_ROMAN, 14, Font.NORMAL, BaseColor.BLACK);
                Font boldHeading = new Font(Font.FontFamily.TIMES_ROMAN, 14, Font.BOLD, BaseColor.BLACK);
                // With a logo, the logo and the title block sit side by side at 50:50. Without
                // one, the title block spans both columns. logoBitmap is the switch; LogoLoadTask
                // sets it once the logo has downloaded.
                if (logoBitmap != null) {
                    PdfPCell logocell = new PdfPCell();
                    logocell.setBorder(Rectangle.NO_BORDER);
                    try {
                        ByteArrayOutputStream stream = new ByteArrayOutputStream();
                        // The bitmap is re-encoded as lossless PNG bytes so that iText's Image can
                        // read it.
                        logoBitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
                        Image image = Image.getInstance(stream.toByteArray());

                        // Scales the logo to fit within 200 by 100 points while keeping its aspect
                        // ratio.
                        image.scaleToFit(200, 100);
                        image.setAlignment(Image.ALIGN_CENTER);
                        logocell.addElement(image);
                        logocell.setHorizontalAlignment(Element.ALIGN_CENTER);
                        logocell.setPaddingBottom(5f);
                        logocell.setPaddingTop(5f);
                        infoTable.addCell(logocell);
                    } catch (IOException ex) {
                        // An unreadable logo ends the export here. The finally block still closes
                        // the document, which has nothing added yet, and no share intent is
                        // started.
                        return;
                    }
                    // Title block for the right half: the library name, the localised expenses
                    // heading and periodLabel, each centred with 20-point leading.
                    PdfPCell total = new PdfPCell();
                    total.setBorder(Rectangle.NO_BORDER);
                    total.setPaddingBottom(10f);
                    total.setPaddingTop(10f);
                    Paragraph paragraph = new Paragraph(libraryName, brandFont);
                    paragraph.setAlignment(Element.ALIGN_CENTER);
                    paragraph.setLeading(20f, 0);
                    paragraph.setPaddingTop(8f);
                    total.addElement(paragraph);

                    paragraph = new Paragraph(getResources().getString(R.string.expenses), midFont);
                    paragraph.setAlignment(Element.ALIGN_CENTER);
                    paragraph.setLeading(20f, 0);
                    paragraph.setPaddingTop(8f);
                    total.addElement(paragraph);
                    paragraph = new Paragraph(periodLabel, myFeeFont);
                    paragraph.setAlignment(Element.ALIGN_CENTER);
                    paragraph.setLeading(20f, 0);
                    paragraph.setPaddingTop(8f);
                    total.addElement(paragraph);

                    infoTable.addCell(total);
                } else {
                    // The same title block, spanning both columns because no logo cell comes
                    // first.
                    PdfPCell total = new PdfPCell();
                    total.setColspan(2);
                    total.setBorder(Rectangle.NO_BORDER);
                    total.setPaddingBottom(10f);
                    total.setPaddingTop(10f);
                    Paragraph paragraph = new Paragraph(libraryName, brandFont);
                    paragraph.setAlignment(Element.ALIGN_CENTER);
                    paragraph.setLeading(20f, 0);
                    paragraph.setPaddingTop(8f);
                    total.addElement(paragraph);

                    paragraph = new Paragraph(getResources().getString(R.string.expenses), midFont);
                    paragraph.setAlignment(Element.ALIGN_CENTER);
                    paragraph.setLeading(20f, 0);
                    paragraph.setPaddingTop(8f);
                    total.addElement(paragraph);
                    paragraph = new Paragraph(periodLabel, myFeeFont);
                    paragraph.setAlignment(Element.ALIGN_CENTER);
                    paragraph.setLeading(20f, 0);
                    paragraph.setPaddingTop(8f);
                    total.addElement(paragraph);
                    infoTable.addCell(total);
                }
                // infoTable is nested in a one-column, full-width table, and that table goes into
                // the first cell of the three-column report table, so the header block sits above
                // the column headings.
                PdfPTable infoTableWrapper = new PdfPTable(1);
                infoTableWrapper.setWidthPercentage(100);
                infoTableWrapper.setSpacingBefore(0);
                infoTableWrapper.setSpacingAfter(0);
                PdfPCell infoTableWrapperCell = new PdfPCell();
                infoTableWrapperCell.setColspan(1);
                infoTableWrapperCell.setBorder(Rectangle.NO_BORDER);
                infoTableWrapperCell.addElement(infoTable);
                infoTableWrapper.addCell(infoTableWrapperCell);

                PdfPTable infoTableWrapperf = new PdfPTable(3);
                // Relative widths: the title takes 45, the description 35 and the amount 20 parts
                // of the table width.
                float infoWidthsf[] = {45, 35,20};
                infoTableWrapperf.setWidths(infoWidthsf);
                infoTableWrapperf.setSpacingBefore(0);
                infoTableWrapperf.setSpacingAfter(0);
                PdfPCell infoTableWrapperCellf = new PdfPCell();
                infoTableWrapperCellf.setColspan(8);
                infoTableWrapperCellf.setBorder(Rectangle.NO_BORDER);
                infoTableWrapperCellf.addElement(infoTableWrapper);
                infoTableWrapperf.addCell(infoTableWrapperCellf);


                PdfPTable infoTableWrapperl = new PdfPTable(1);
                infoTableWrapperl.setWidthPercentage(100);
                infoTableWrapperl.setSpacingBefore(0);
                infoTableWrapperl.setSpacingAfter(0);
                PdfPCell infoTableWrapperCelll = new PdfPCell();
                infoTableWrapperCelll.setColspan(1);
                infoTableWrapperCelll.setBorder(Rectangle.NO_BORDER);
                infoTableWrapperCelll.addElement(infoTable);
                infoTableWrapperl.addCell(infoTableWrapperCelll);


                PdfPTable infoTableWrapperll = new PdfPTable(3);
                float infoWidthsll[] = {45, 35,20};
                infoTableWrapperll.setWidths(infoWidthsll);
                infoTableWrapperll.setSpacingBefore(0);
                infoTableWrapperll.setSpacingAfter(0);
                PdfPCell infoTableWrapperCelllll = new PdfPCell();
                infoTableWrapperCelllll.setColspan(4);
                infoTableWrapperCelllll.setBorder(Rectangle.NO_BORDER);
                infoTableWrapperCelllll.addElement(infoTableWrapperl);
                infoTableWrapperll.addCell(infoTableWrapperCelllll);
                // column headings
                PdfPCell hd = new PdfPCell();
                hd.setBorder(Rectangle.BOX);
                hd.setBorderColor(pdfBorderColor);
                // Heading row: the title, description and amount headings on the grey background,
                // added in column order.
                PdfPCell srNoH = new PdfPCell(new Phrase(getResources().getString(R.string.exp_ttl), boldHeading));
                srNoH.setBackgroundColor(bg);
                srNoH.setVerticalAlignment(Element.ALIGN_MIDDLE);
                srNoH.setHorizontalAlignment(Element.ALIGN_CENTER);
                srNoH.setPaddingBottom(8);

                infoTableWrapperf.addCell(srNoH);

                PdfPCell durationH1 = new PdfPCell();
                durationH1.setBorder(Rectangle.BOX);
                durationH1.setBorderColor(pdfBorderColor);
                PdfPCell durationH = new PdfPCell(new Phrase(getResources().getString(R.string.exp_desc), boldHeading));
                durationH.setBackgroundColor(bg);
                durationH.setVerticalAlignment(Element.ALIGN_MIDDLE);
                durationH.setHorizontalAlignment(Element.ALIGN_CENTER);
                durationH.setPaddingBottom(8);
                infoTableWrapperf.addCell(durationH);

                PdfPCell amtH1 = new PdfPCell();
                amtH1.setBorder(Rectangle.BOX);
                amtH1.setBorderColor(pdfBorderColor);
                PdfPCell amtH = new PdfPCell(new Phrase(getResources().getString(R.string.amount), boldHeading));
                amtH.setBackgroundColor(bg);
                amtH.setVerticalAlignment(Element.ALIGN_MIDDLE);
                amtH.setHorizontalAlignment(Element.ALIGN_CENTER);
                amtH.setPaddingBottom(8);
                infoTableWrapperf.addCell(amtH);
                // count marks whether an expense is the first one, so the spacer row appears only
                // between expenses.
                int count = 0;
                // Each expense adds its title cell, then a description and an amount cell for each
                // item, so a three-cell row is complete only once the first item is added. From
                // the second expense on, three blank cells come first as a spacer row. An expense
                // with no items gets two blank cells after its title to complete the row.
                for (ExpenseItem item : expenseList) {
                    if (count != 0) {
                        PdfPCell e1 = new PdfPCell();
                        e1.setBorder(Rectangle.BOX);
                        e1.setBorderColor(pdfBorderColor);
                        PdfPCell ecell1= new PdfPCell(new Phrase("", dateFont));
                        ecell1.setBackgroundColor(white);
                        ecell1.setVerticalAlignment(Element.ALIGN_MIDDLE);
                        ecell1.setHorizontalAlignment(Element.ALIGN_CENTER);
                        ecell1.setPaddingBottom(8);
                        ecell1.setPaddingLeft(5);
                        infoTableWrapperf.addCell(ecell1);

                        PdfPCell e2 = new PdfPCell();
                        e2.setBorder(Rectangle.BOX);
                        e2.setBorderColor(pdfBorderColor);
                        PdfPCell ecell2= new PdfPCell(new Phrase("", dateFont));
                        ecell2.setBackgroundColor(white);
                        ecell2.setVerticalAlignment(Element.ALIGN_MIDDLE);
                        ecell2.setHorizontalAlignment(Element.ALIGN_CENTER);
                        ecell2.setPaddingBottom(8);
                        ecell2.setPaddingLeft(5);
                        infoTableWrapperf.addCell(ecell2);

                        PdfPCell e3 = new PdfPCell();
                        e3.setBorder(Rectangle.BOX);
                        e3.setBorderColor(pdfBorderColor);
                        PdfPCell ecell3= new PdfPCell(new Phrase("", dateFont));
                        ecell3.setBackgroundColor(white);
                        ecell3.setVerticalAlignment(Element.ALIGN_MIDDLE);
                        ecell3.setHorizontalAlignment(Element.ALIGN_CENTER);
                        ecell3.setPaddingBottom(8);
                        ecell3.setPaddingLeft(5);
                        infoTableWrapperf.addCell(ecell3);
                    }
                    //expense title
                    PdfPCell e11 = new PdfPCell();
                    e11.setBorder(Rectangle.BOX);
                    e11.setBorderColor(pdfBorderColor);
                    // The title cell shows the expense title with its total in brackets, for
                    // example "Rent(250)".
                    PdfPCell cell1a= new PdfPCell(new Phrase(item.getTitle()+"("+item.getAmount() +")", boldHeading));
                    cell1a.setBackgroundColor(white);
                    cell1a.setVerticalAlignment(Element.ALIGN_MIDDLE);
                    cell1a.setHorizontalAlignment(Element.ALIGN_CENTER);
                    cell1a.setPaddingBottom(8);
                    cell1a.setPaddingLeft(5);
                    infoTableWrapperf.addCell(cell1a);

                    count++;
                    // items
                    int c=0;
                    // For example, an expense with two items adds the title, description 1 and
                    // amount 1, then a blank, description 2 and amount 2. That makes two full
                    // rows, and the blank keeps the second item under the description and amount
                    // columns.
                    for(ExpenseItem item1 : item.getItems()){
                        // Before the second and each later item, a blank cell fills the title
                        // column.
                        if(c!=0) {
                            PdfPCell ecell = new PdfPCell();
                            ecell.setBorder(Rectangle.BOX);
                            ecell.setBorderColor(pdfBorderColor);
                            PdfPCell ecell2;
                            ecell2 = new PdfPCell(new Phrase("", dateFont));
                            ecell2.setBackgroundColor(white);
                            ecell2.setVerticalAlignment(Element.ALIGN_MIDDLE);
                            ecell2.setHorizontalAlignment(Element.ALIGN_CENTER);
                            ecell2.setPaddingBottom(8);
                            ecell2.setPaddingLeft(5);
                            infoTableWrapperf.addCell(ecell2);
                        }
                        PdfPCell rcell = new PdfPCell();
                        rcell.setBorder(Rectangle.BOX);
                        rcell.setBorderColor(pdfBorderColor);
                        PdfPCell rcell1= new PdfPCell(new Phrase(item1.getDescription(), dateFont));
                        rcell1.setBackgroundColor(white);
                        rcell1.setVerticalAlignment(Element.ALIGN_MIDDLE);
                        rcell1.setHorizontalAlignment(Element.ALIGN_CENTER);
                        rcell1.setPaddingBottom(8);
                        rcell1.setPaddingLeft(5);
                        infoTableWrapperf.addCell(rcell1);

                        PdfPCell qcell = new PdfPCell();
                        qcell.setBorder(Rectangle.BOX);
                        qcell.setBorderColor(pdfBorderColor);
                        PdfPCell qcell1= new PdfPCell(new Phrase(item1.getAmount(), dateFont));
                        qcell1.setBackgroundColor(white);
                        qcell1.setVerticalAlignment(Element.ALIGN_MIDDLE);
                        qcell1.setHorizontalAlignment(Element.ALIGN_CENTER);
                        qcell1.setPaddingBottom(8);qcell1.setPaddingLeft(5);
                        infoTableWrapperf.addCell(qcell1);
                        c++;
                    }
                    if (c == 0) {
                        infoTableWrapperf.addCell(new PdfPCell(new Phrase("", dateFont)));
                        infoTableWrapperf.addCell(new PdfPCell(new Phrase("", dateFont)));
                    }
                }
                // Total row: a label spanning the title and description columns, then the amount
                // taken from totalView, so the PDF total is the same text shown on screen.
                PdfPCell ecell = new PdfPCell();
                ecell.setBorder(Rectangle.NO_BORDER);
                ecell.setBorderColor(pdfBorderColor);
                PdfPCell ecell1= new PdfPCell(new Phrase(getResources().getString(R.string.total_exp), boldHeading));

                ecell1.setColspan(2);
                ecell1.setBackgroundColor(white);
                ecell1.setPaddingBottom(8);
                ecell1.setPaddingRight(5);
                ecell1.setVerticalAlignment(Element.ALIGN_MIDDLE);
                ecell1.setHorizontalAlignment(Element.ALIGN_CENTER);
                infoTableWrapperf.addCell(ecell1);

                PdfPCell qcell = new PdfPCell();
                qcell.setBorder(Rectangle.NO_BORDER);
                qcell.setBorderColor(pdfBorderColor);
                PdfPCell qcell1= new PdfPCell(new Phrase(totalView.getText().toString(), boldHeading));
                qcell1.setBackgroundColor(white);
                qcell1.setPaddingBottom(8);

                qcell1.setPaddingRight(8);
                qcell1.setVerticalAlignment(Element.ALIGN_MIDDLE);
                qcell1.setHorizontalAlignment(Element.ALIGN_CENTER);
                infoTableWrapperf.addCell(qcell1);


                // The table width is locked to the A4 width less 50 points, 595 minus 50 giving
                // 545 points.
                infoTableWrapperf.setTotalWidth(PageSize.A4.getWidth() - 50);
                infoTableWrapperf.setLockedWidth(true);
                document.add(infoTableWrapperf);

                // The message and the share run on the UI thread, because exportPdf itself runs on
                // the worker thread the PDF button starts.
                runOnUiThread(new Runnable() {
                    public void run() {
                        AddMember.showMessage(ExpenseManager.this, getResources().getString(R.string.shr_exp_rprt), "s");
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            try {
                                Method disableMethod = StrictMode.class.getMethod("disableDeathOnFileUriExposure");
                                disableMethod.invoke(null);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
                        StrictMode.setVmPolicy(builder.build());
                        try {
                            String path = pdfFile.getPath();
                            Intent shareIntent = new Intent(Intent.ACTION_SEND);
                            shareIntent.setType("application/pdf");
                            // From Android N on, the file is shared as a content URI from the
                            // app's FileProvider, with read permission granted to the receiving
                            // app. Earlier versions get a plain file URI built from the path.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                shareIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                shareIntent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(ExpenseManager.this, "com.fenbevex.golibrary.fileProvider", pdfFile));
                            } else {
                                shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + path));
                            }
                            shareIntent.putExtra(Intent.EXTRA_SUBJECT, "GoLibrary");
                            startActivity(shareIntent);
                        } catch (ActivityNotFoundException e) { }
                    }
                });
            } catch (DocumentException de) {
                // A DocumentException while building the tables is only logged; the finally block
                // closes the document either way.
                Log.e("PDFCreator", "DocumentException:" + de);
            } finally {
                document.close();
            }
        } catch (Exception e) {
            // Any other failure, such as the font or the output file not opening, is logged and
            // reported to the user on the UI thread.
            e.printStackTrace();
            runOnUiThread(new Runnable() {
                public void run() {
                    AddMember.showMessage(ExpenseManager.this, "Could not generate the report", "e");
                }
            });
        }
    }
    /**
     * Creates the Expense Report folder and its Excel subfolder in the app folder under external
     * files. It then runs ExcelExporter on a new thread, keeping a non-cancelable progress dialog
     * up until the export call returns.
     */
    private void exportExcel() {
        String RootDir = getExternalFilesDir("") + "/" + getString(R.string.app_folder) + "/Expense Report";
        File RootFile = new File(RootDir);
        // mkdirs also creates missing parent folders along the path.
        if (!RootFile.isDirectory())
            RootFile.mkdirs();
        String AppDir = getExternalFilesDir("") + "/" + getString(R.string.app_folder) + "/Expense Report/Excel";
        File dir = new File(AppDir);
        if (!dir.isDirectory())
            dir.mkdirs();
        final ProgressDialog pb = ProgressDialog.show(this, getResources().getString(R.string.pls_wait), getResources().getString(R.string.gnrtng_exp_report), false, false);
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                // ExcelExporter receives the sheet title, a file base name built from periodLabel,
                // the current expenseList and the total text shown on screen.
                reportHelper.exportExpenseReport("Expense Report", "expense_" + periodLabel, expenseList, totalView.getText().toString());
                pb.dismiss();
            }
        });
        thread.start();
    }
    /**
     * Fetches the organisation for this member and library, shows its logo and then starts the
     * first loadExpenses. The error listener also calls loadExpenses, so the list loads whether or
     * not this request succeeds.
     */
    private void loadOrganisation() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("muid", memberUid);
        params.put("library_id", libraryId);
        loaderGif.setVisibility(View.VISIBLE);
        String url = ApiConstants.BASE_URL + "api_v1/view_org.php";
        JsonArrayRequest jsonArrayRequest = new JsonArrayRequest(url, new com.android.volley.Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        // Each row overwrites logoName and logoUrl, so with several rows the last
                        // row's logo wins.
                        for (int i = 0; i < response.length(); i++) {
                            try {
                                JSONObject jsonobject = response.getJSONObject(i);
                                logoName = jsonobject.getString("logo");
                                logoView.setVisibility(View.VISIBLE);
                                // The logo file name from the response is appended to the
                                // upload/logo path under BASE_URL.
                                logoUrl = ApiConstants.BASE_URL + "upload/logo/" + logoName;
                                // Both callbacks clear logoName. The second one also starts
                                // LogoLoadTask, which fills logoBitmap, the value exportPdf checks
                                // before it adds a logo cell.
                                Picasso.with(ExpenseManager.this).load(logoUrl).into(logoView, new com.squareup.picasso.Callback() {
                                    @Override
                                    public void onError() {
                                        logoView.setVisibility(View.GONE);
                                        logoUrl = "";
                                        logoName = "";
                                    }

                                    @Override
                                    public void onSuccess() {
                                        new LogoLoadTask(logoView).execute(logoUrl);
                                        logoName = "";
                                    }
                                });
                            } catch (JSONException e) {
                                // A row without a "logo" field is skipped, and the loop goes on.
                                e.printStackTrace();
                            }
                        }
                        // Called after the loop, so expenses load once the organisation response
                        // is handled, without waiting for the logo image.
                        loadExpenses(filter, periodLabel);
                    }
                }, new com.android.volley.Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) { loadExpenses(filter, periodLabel); }
                }, params
        );
        // 500 seconds per attempt; retry rethrows the error, so a failed request is not repeated.
        jsonArrayRequest.setRetryPolicy(new RetryPolicy() {
            @Override
            public int getCurrentTimeout() {
                return 500000;
            }

            @Override
            public int getCurrentRetryCount() {
                return 500000;
            }

            @Override
            public void retry(VolleyError volleyError) throws VolleyError { throw volleyError; }
        });
        ScreenQueue.of(ExpenseManager.this).add(jsonArrayRequest);
    }
    /**
     * Opens a date picker that writes the picked date into dateshow as yyyy-MM-dd; the range check
     * and formatDate both parse that form.
     */
    private void showDatePicker(final TextView dateshow) {
        // calender class's instance and get current date , month and year from calender
        final Calendar calendar = Calendar.getInstance();
        year = calendar.get(Calendar.YEAR);
        month = calendar.get(Calendar.MONTH);
        day = calendar.get(Calendar.DAY_OF_MONTH);
        datePicker = new DatePickerDialog(this, R.style.MyDialogTheme, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                // The picker's month is zero-based, hence the +1. Day 5 of the third month gives
                // "5-3-" plus the year, and the dd-MM-yyyy parse accepts the single digits.
                String date = dayOfMonth + "-" + (monthOfYear + 1) + "-" + year;
                Date inputDate = null;
                SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
                try {
                    inputDate = sdf.parse(date);
                } catch (ParseException e1) {
                    e1.printStackTrace();
                }
                // show the picked date as yyyy-MM-dd
                SimpleDateFormat dsdf = new SimpleDateFormat("yyyy-MM-dd");
                // Reformats the date so the field holds yyyy-MM-dd.
                String date1 = dsdf.format(inputDate);
                dateshow.setText(date1);
            }
        }, year, month, day);
        // restrict the date to previous date or today date
        datePicker.show();
        // Subtracting one second from now keeps today selectable while later days are blocked.
        datePicker.getDatePicker().setMaxDate(System.currentTimeMillis() - 1000);
    }
    /**
     * Builds the custom period dialog with two modes, a single date or a from and to pair. OK
     * validates the fields, sets filter, periodLabel and requestParams, and starts loadExpenses.
     * The dialog ignores back and outside taps, so only Cancel or a valid OK closes it.
     */
    private void showDateFilterDialog() {
        final Dialog rangeDialog = new Dialog(ExpenseManager.this);
        rangeDialog.setContentView(R.layout.dialog_collrange);
        rangeDialog.setCancelable(false);
        // Each opening starts in single-date mode, matching rbDate being checked below.
        filterType = "day";
        final RadioGroup rgReportBy = (RadioGroup) rangeDialog.findViewById(R.id.rg_reportby);
        RadioButton rbDate = (RadioButton) rangeDialog.findViewById(R.id.rb_date);
        rbDate.setChecked(true);
        final LinearLayout lldate = (LinearLayout) rangeDialog.findViewById(R.id.lldate);
        final LinearLayout llfrom = (LinearLayout) rangeDialog.findViewById(R.id.llfrom);
        final LinearLayout llto = (LinearLayout) rangeDialog.findViewById(R.id.llto);
        final TextView tvDate = (TextView) rangeDialog.findViewById(R.id.tv_date);
        final TextView tvFromDate = (TextView) rangeDialog.findViewById(R.id.tv_fromdate);
        final TextView tvToDate = (TextView) rangeDialog.findViewById(R.id.tv_todate);
        final Button btnCancel = (Button) rangeDialog.findViewById(R.id.btn_cancle);
        final Button btnOk = (Button) rangeDialog.findViewById(R.id.btn_ok);
        lldate.setVisibility(View.VISIBLE);
        llfrom.setVisibility(View.GONE);
        llto.setVisibility(View.GONE);
        // Switching the radio button sets filterType and shows either the single date row or the
        // from and to rows.
        rgReportBy.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                                                  @Override
                                                  public void onCheckedChanged(RadioGroup group, int checkedId) {
                                                      switch (checkedId) {
                                                          case R.id.rb_date:
                                                              filterType = "day";
                                                              lldate.setVisibility(View.VISIBLE);
                                                              llfrom.setVisibility(View.GONE);
                                                              llto.setVisibility(View.GONE);
                                                              break;
                                                          case R.id.rb_daterange:
                                                              filterType = "range";
                                                              llfrom.setVisibility(View.VISIBLE);
                                                              llto.setVisibility(View.VISIBLE);
                                                              lldate.setVisibility(View.GONE);
                                                              break;
                                                      }
                                                  }
                                              }
        );
        tvDate.setOnClickListener(new View.OnClickListener() {
                                      @Override
                                      public void onClick(View v) {
                                          showDatePicker(tvDate);
                                      }
                                  }
        );
        tvFromDate.setOnClickListener(new View.OnClickListener() {
                                          @Override
                                          public void onClick(View v) {
                                              showDatePicker(tvFromDate);
                                          }
                                      }
        );
        tvToDate.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            showDatePicker(tvToDate);
                                        }
                                    }
        );
        btnCancel.setOnClickListener(new View.OnClickListener() {
                                         @Override
                                         public void onClick(View v) {
                                             rangeDialog.dismiss();
                                         }
                                     }
        );
        btnOk.setOnClickListener(new View.OnClickListener() {
                                     @Override
                                     public void onClick(View v) {
                                         // Single date: filter and the "date" parameter are the
                                         // yyyy-MM-dd text, and periodLabel is its formatted form.
                                         if (filterType.equals("day")) {
                                             if (tvDate.getText().toString().trim().equals(""))
                                                 AddMember.showMessage(ExpenseManager.this, getResources().getString(R.string.select_date), "e");
                                             else {
                                                 rangeDialog.dismiss();
                                                 filter = tvDate.getText().toString().trim();
                                                 periodLabel = formatDate(tvDate.getText().toString().trim());
                                                 requestParams.put("date", filter);
                                                 loadExpenses(filter, periodLabel);
                                             }
                                         } else {
                                             if (tvFromDate.getText().toString().trim().equals(""))
                                                 AddMember.showMessage(ExpenseManager.this, getResources().getString(R.string.slct_dt_frm), "e");
                                             else if (tvToDate.getText().toString().trim().equals(""))
                                                 AddMember.showMessage(ExpenseManager.this, getResources().getString(R.string.slct_dt_to), "e");
                                             else {
                                                 // Range: the from date must fall strictly before the
                                                 // to date. Equal dates show invalid_date_one, a from
                                                 // date after the to date shows invalid_date_two, and
                                                 // in both cases the dialog stays open.
                                                 rangeFrom = tvFromDate.getText().toString().trim();
                                                 rangeTo = tvToDate.getText().toString().trim();
                                                 Date fromDate = null,toDate = null;
                                                 // the picker fills the fields as yyyy-MM-dd
                                                 SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                                                 try {
                                                     fromDate = sdf.parse(rangeFrom);
                                                     toDate = sdf.parse(rangeTo);
                                                 } catch (ParseException e) {
                                                     e.printStackTrace();
                                                 }
                                                 if (fromDate.before(toDate)) {
                                                     rangeDialog.dismiss();
                                                     // The two ends are joined without a separator for
                                                     // the "expanse" value, while date1 and date2 carry
                                                     // them separately.
                                                     filter = rangeFrom + rangeTo;
                                                     periodLabel = formatDate(rangeFrom) + " To " + formatDate(rangeTo);
                                                     requestParams.put("date1", rangeFrom);
                                                     requestParams.put("date2", rangeTo);
                                                     loadExpenses(filter, periodLabel);
                                                 } else if (fromDate.equals(toDate))
                                                     AddMember.showMessage(ExpenseManager.this, getResources().getString(R.string.invalid_date_one), "e");
                                                 else
                                                     AddMember.showMessage(ExpenseManager.this, getResources().getString(R.string.invalid_date_two), "e");
                                             }
                                         }
                                     }
                                 }
        );
        rangeDialog.show();
        // Widens the dialog window to the full screen width once it is shown, with its height
        // fitted to the content.
        rangeDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }
    /**
     * Loads the expenses for selectedItem, which is sent as "expanse", and shows selectedPeriod in
     * the header. It hides the list and the export bar behind the loader, sends requestParams, and
     * on response rebuilds expenseList, the total and the list adapter.
     */
    private void loadExpenses(String selectedItem, final String selectedPeriod) {
        totalAmount = 0;
        loaderGif.setVisibility(View.VISIBLE);
        expenseRecycler.setVisibility(View.GONE);
        exportLayout.setVisibility(View.GONE);
        endDateView.setText(selectedPeriod.trim());
        // The text size follows the label length. Under 12 characters gets 14 and 13 to 17
        // characters gets 12; anything else, including exactly 12, gets 9. "This Month", with 10
        // characters, gets 14.
        if (selectedPeriod.length() < 12) {
            startDateView.setTextSize(14);
        } else if (selectedPeriod.length() > 12 && selectedPeriod.length() < 18) {
            startDateView.setTextSize(12);
        } else {
            startDateView.setTextSize(9);
        }
        // A new list for each call. requestList keeps this call's list so its response can tell
        // whether a later call has replaced it.
        expenseList = new ArrayList<ExpenseItem>();
        final List<ExpenseItem> requestList = expenseList;
        requestParams.put("type", "all");
        requestParams.put("expanse", selectedItem);
        requestParams.put("muid", memberUid);
        requestParams.put("library_id", libraryId);
        String url = ApiConstants.BASE_URL + "api_v1/view_expanse.php";
        JsonArrayRequest jsonArrayRequest = new JsonArrayRequest(url, new com.android.volley.Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                // A later loadExpenses has replaced expenseList, so this older response is dropped
                // and cannot overwrite the newer results.
                if (requestList != expenseList) {
                    return;
                }
                swipeRefresh.setRefreshing(false);
                // Replaced as soon as a response is accepted, so date keys from the custom dialog
                // apply to this load only.
                requestParams = new HashMap<String, String>();
                for (int i = 0; i < response.length(); i++) {
                    try {
                        JSONObject jsonobject = response.getJSONObject(i);
                        // Each array element carries its own "error" flag. Rows with "false"
                        // become expenses; any other row hides the list and shows the no-expense
                        // message.
                        if (jsonobject.getString("error").equals("false")) {
                            loaderGif.setVisibility(View.GONE);
                            expenseRecycler.setVisibility(View.VISIBLE);
                            exportLayout.setVisibility(View.VISIBLE);
                            ExpenseItem item = new ExpenseItem();
                            item.setId(jsonobject.getString("id"));
                            item.setBillId(jsonobject.getString("bill_id"));
                            item.setDate(jsonobject.getString("date"));
                            item.setTitle(jsonobject.getString("title"));
                            item.setAmount(jsonobject.getString("f_amount"));

                            // Items are read from the row's "items" array, with the text under the
                            // key "discription". An item that fails to parse is skipped without
                            // dropping the expense.
                            tempItems = new ArrayList<>();
                            JSONArray items = jsonobject.getJSONArray("items");
                            for (int j = 0; j < items.length(); j++) {
                                JSONObject obj = items.getJSONObject(j);
                                try {
                                    ExpenseItem eitem = new ExpenseItem();
                                    eitem.setItemId(obj.getString("id"));
                                    eitem.setDescription(obj.getString("discription"));
                                    eitem.setAmount(obj.getString("amount"));
                                    tempItems.add(eitem);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                            item.setItems(tempItems);
                            expenseList.add(item);
                            // An f_amount of "null" or an empty string adds nothing to the total.
                            if (jsonobject.getString("f_amount") != null) {
                                if (jsonobject.getString("f_amount").equals("null") || jsonobject.getString("f_amount").isEmpty()) {
                                    totalAmount = totalAmount + 0;
                                } else {
                                    // The full amount, cents included, is summed. totalAmount is
                                    // a double, so rows of 12 and 30 display as "42.0".
                                    double amount = Double.parseDouble(jsonobject.getString("f_amount"));
                                    totalAmount = totalAmount + amount;
                                }
                            } else {
                                totalAmount = totalAmount + 0;
                            }
                        } else {
                            requestParams = new HashMap<String, String>();
                            loaderGif.setVisibility(View.GONE);
                            expenseRecycler.setVisibility(View.GONE);
                            exportLayout.setVisibility(View.GONE);
                            AddMember.showMessage(ExpenseManager.this, getResources().getString(R.string.no_exp_found), "i");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // The total text is String.valueOf of the double, and both exports read it back
                // from totalView.
                totalView.setText(String.valueOf(totalAmount));
                // With no rows, the earlier adapter is kept, and the list stays hidden as set at
                // the start of the load.
                if (expenseList.size() > 0) {
                    expenseAdapter = new ExpenseListAdapter(ExpenseManager.this, expenseList, ExpenseManager.this, expenseRecycler);
                    expenseRecycler.setAdapter(expenseAdapter);
                }
            }
        }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On failure the list and the export bar are hidden, the total reads "0" and
                // requestParams is reset. expenseList stays as this call's new empty list.
                swipeRefresh.setRefreshing(false);
                loaderGif.setVisibility(View.GONE);
                expenseRecycler.setVisibility(View.GONE);
                exportLayout.setVisibility(View.GONE);
                totalView.setText("0");
                requestParams = new HashMap<String, String>();
            }
        }, requestParams);
        // 500 seconds per attempt, with no retry, as in loadOrganisation.
        jsonArrayRequest.setRetryPolicy(new RetryPolicy() {
            @Override
            public int getCurrentTimeout() {
                return 500000;
            }

            @Override
            public int getCurrentRetryCount() {
                return 500000;
            }

            @Override
            public void retry(VolleyError volleyError) throws VolleyError { throw volleyError; }
        });
        ScreenQueue.of(ExpenseManager.this).add(jsonArrayRequest);
    }
    /**
     * Turns yyyy-MM-dd text into "MMM dd, yyyy"; in an English locale, day 5 of March becomes "Mar
     * 05," followed by the year. Unparseable text logs the error and returns null.
     */
    public String formatDate(String date1) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        SimpleDateFormat targetFormat = new SimpleDateFormat("MMM dd, yyyy");
        String formattedDate = null;
        try {
            Date date = sdf.parse(date1);
            formattedDate = targetFormat.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return formattedDate;
    }
    @Override
    public void onExpenseAction(ExpenseItem item, String action) {
        if (action.equalsIgnoreCase("delete")) {
            // The dialog is shown only while the activity is not finishing, since a dialog cannot
            // attach to a window that is going away.
            if(!isFinishing()) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyDialogTheme);
                builder.setTitle(getResources().getString(R.string.confirm) + "?");
                // The message is the confirmation text, then the expense title, then a closing
                // quote and question mark.
                builder.setMessage(getResources().getString(R.string.dlt_exp_cnfrmtn) + item.getTitle() + "' ?")
                        .setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        deleteExpense(item.getBillId());
                                    }
                                }
                        );
                builder.setNegativeButton(getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
                            // No just closes the dialog.
                            public void onClick(DialogInterface dialog, int id) { }
                        }
                );
                builder.setCancelable(false);
                builder.show();
            }
        }else{
            LayoutInflater inflater = (LayoutInflater) this
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View sheetView = inflater.inflate(R.layout.bottomsheet_viewexp,null);
            TextView tv_title = sheetView.findViewById(R.id.tv_title);
            TextView tv_noitem = sheetView.findViewById(R.id.tv_noitem);
            LinearLayout llincome = sheetView.findViewById(R.id.llincome);
            LinearLayout llexpense = sheetView.findViewById(R.id.llexp);
            // The sheet reuses a layout with income and expense sections; only the expense part is
            // shown, titled with the formatted expense date.
            tv_title.setText("Expense on "+formatDate(item.getDate()));
            llincome.setVisibility(View.GONE);
            llexpense.setVisibility(View.VISIBLE);
            RecyclerView rv_expanseitems = (RecyclerView) sheetView.findViewById(R.id.rv_expanseitems);
            ProgressBar pbar = sheetView.findViewById(R.id.pbar);
            pbar.setVisibility(View.GONE);
            rv_expanseitems.setNestedScrollingEnabled(false);
            rv_expanseitems.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
            itemsAdapter = new ExpenseAdapter(this, item.getItems(),"view");
            rv_expanseitems.setAdapter(itemsAdapter);
            // The no-items text stays visible only when the expense has no items.
            if(item.getItems().size()>0){
                tv_noitem.setVisibility(View.GONE);
            }
            // The close handler reads the bottomSheet field when clicked, and by then the field
            // holds the sheet created below. Each view makes a new sheet and replaces the field.
            sheetView.findViewById(R.id.button_close).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    bottomSheet.dismiss();
                }
            });
            bottomSheet = new com.google.android.material.bottomsheet.BottomSheetDialog(this);
            bottomSheet.setContentView(sheetView);
            bottomSheet.show();
        }

    }
    @Override
    public void onBackPressed() {
        // Back always starts MainActivity with a slide animation and finishes this screen, instead
        // of returning to whatever lay below it.
        startActivity(new Intent(this, MainActivity.class));
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
        finish();
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_m_expense);
        // requireNonNull throws at once if the theme gives this activity no action bar.
        Objects.requireNonNull(getSupportActionBar()).setTitle(getResources().getString(R.string.mng_exp));
        // A missing preference key yields an empty string, which is then sent to the server as it
        // is.
        SharedPreferences sharedpreferences = getSharedPreferences("appSession", Context.MODE_PRIVATE);
        userId = sharedpreferences.getString("uid", "");
        memberUid = sharedpreferences.getString("muid", "");
        String permission = sharedpreferences.getString("permission", "");
        SharedPreferences libpreference = getSharedPreferences("selectedLib", Context.MODE_PRIVATE);
        libraryId = libpreference.getString("libId", "");
        libraryName = libpreference.getString("libName", "");

        // Created once here and used by every Excel export.
        reportHelper = new ExcelExporter(this);

        swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.mswipeRefreshLayout);
        addFab = (FloatingActionButton) findViewById(R.id.fabadd_expense);
        rootLayout = (RelativeLayout) findViewById(R.id.rel_main);
        LinearLayout lldate = (LinearLayout) findViewById(R.id.lldate);
        LinearLayout llincome = (LinearLayout) findViewById(R.id.llincome);
        LinearLayout llexpense = (LinearLayout) findViewById(R.id.llexpense);
        startDateView = (TextView) findViewById(R.id.tv_date1);
        endDateView = (TextView) findViewById(R.id.tv_date2);
        TextView tvincome1 = (TextView) findViewById(R.id.tv_income1);
        TextView tvincome2 = (TextView) findViewById(R.id.tv_income2);
        TextView tvexpense1 = (TextView) findViewById(R.id.tv_expense1);
        totalView = (TextView) findViewById(R.id.tv_expense2);
        loaderGif = (GifImageView) findViewById(R.id.gif_loader);
        loaderGif.setVisibility(View.GONE);
        exportLayout = (LinearLayout) findViewById(R.id.ll_export);
        excelButton = (TextView) findViewById(R.id.btn_export_excel);
        pdfButton = (TextView) findViewById(R.id.tv_export_pdf);
        logoView = (ImageView) findViewById(R.id.iv_logo);
        addFab.show();
        expenseRecycler = (RecyclerView) findViewById(R.id.rv_expenses);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(getBaseContext(), LinearLayoutManager.VERTICAL, false);
        expenseRecycler.setLayoutManager(layoutManager);

        swipeRefresh.setProgressBackgroundColorSchemeResource(R.color.White);

        // Posted to the view's queue, so the spinner turns on after the current setup. It stays on
        // until a loadExpenses callback turns it off.
        swipeRefresh.post(new Runnable() {
                              @Override
                              public void run() {
                                  swipeRefresh.setRefreshing(true);
                              }
                          }
        );
        // Pull to refresh reloads with whatever filter and periodLabel are current.
        swipeRefresh.setOnRefreshListener(() -> loadExpenses(filter, periodLabel));
        addFab.setOnClickListener(new View.OnClickListener() {
                                      @Override
                                      public void onClick(View view) {
                                          Intent editIntent = new Intent(ExpenseManager.this, AddExpense.class);
                                          startActivity(editIntent);
                                      }
                                  }
        );
        loadOrganisation();
        expenseRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // The button comes back whenever scrolling stops.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    addFab.show();
                }
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // && binds tighter than ||, so the button hides on any positive dy, but on a
                // negative dy only while it is shown.
                if (dy > 0 || dy < 0 && addFab.isShown()) {
                    addFab.hide();
                }
            }
        });
        excelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                exportExcel();
            }
        });
        pdfButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The PDF folder is created here, before the worker thread starts, because
                // exportPdf writes into pdfFolder.
                pdfFolderPath = getExternalFilesDir("") + "/" + getString(R.string.app_folder) + "/Expense Report/PDF/";
                pdfFolder = new File(pdfFolderPath);
                if (!pdfFolder.exists()) {
                    pdfFolder.mkdirs();
                }
                // The progress dialog cannot be cancelled; the worker thread dismisses it once
                // exportPdf returns, whether or not the export succeeded.
                final ProgressDialog pb = ProgressDialog.show(ExpenseManager.this, "", getResources().getString(R.string.gnrtng), false, false);
                // The PDF is built off the UI thread, and exportPdf posts its share and error
                // messages back with runOnUiThread.
                Thread thread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            exportPdf();
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        } catch (DocumentException e) {
                            e.printStackTrace();
                        }
                        pb.dismiss();
                    }
                });
                thread.start();
            }
        });

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_collection, menu);
        // Returning true lets the inflated menu be shown.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Each preset sets the keyword sent as "expanse" and the header label, then reloads.
        // Custom opens the date dialog, which sets both itself once confirmed.
        switch (item.getItemId()) {
            case R.id.menu_today:
                filter = "today";
                periodLabel = "Today";
                loadExpenses(filter, periodLabel);
                break;
            case R.id.menu_week:
                filter = "7days";
                periodLabel = "This Week";
                loadExpenses(filter, periodLabel);
                break;
            case R.id.menu_month:
                filter = "month";
                periodLabel = "This Month";
                loadExpenses(filter, periodLabel);
                break;
            case R.id.menu_year:
                filter = "year";
                periodLabel = "This Year";
                loadExpenses(filter, periodLabel);
                break;
            case R.id.menu_all:
                filter = "all";
                periodLabel = "Total";
                loadExpenses(filter, periodLabel);
                break;
            case R.id.menu_custom:
                showDateFilterDialog();
                break;
            case android.R.id.home:
                // Navigates to the parent activity declared for this screen.
                androidx.core.app.NavUtils.navigateUpFromSameTask(this);
                break;
        }
        // Returns true for every item, handled or not.
        return true;
    }
}
