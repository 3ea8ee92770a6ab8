/*
 * Fetches a library's collection (payment) records from the server for a chosen period, filters
 * them on the device by payment method, and lists them with a running total. The list can be
 * exported to Excel through ExcelExporter, or to a PDF that is then offered to other apps through
 * a send intent. The options menu, the custom date dialog and the filter bottom sheet all write
 * the shared fields collectionType, collectionLabel and paymentMethod, then call loadCollection.
 * loadCollection replaces entries and totalAmount, and both export paths read those fields when
 * they run. Both exports run on new threads, and the PDF share step is posted back to the UI
 * thread.
 */
package com.fenbevex.golibrary.collection.activity;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.itextpdf.text.BaseColor;
import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Element;
import com.itextpdf.text.Font;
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
import com.fenbevex.golibrary.export.ExcelExporter;
import com.fenbevex.golibrary.helper.ActivityHelper;
import com.fenbevex.golibrary.helper.JsonArrayRequest;
import com.fenbevex.golibrary.helper.ScreenQueue;
import com.fenbevex.golibrary.member.activity.AddMember;
import com.fenbevex.golibrary.report.adapter.CollectionAdapter;
import com.fenbevex.golibrary.report.adapter.CollectionEntry;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.text.DateFormat;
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

public class CollectionReport extends AppCompatActivity {
    /**
     * Stays hidden while a request is in flight or when no rows match; the response handler shows
     * it and gives it a fresh CollectionAdapter.
     */
    RecyclerView collectionList;
    /**
     * loadCollection replaces this with a new list on every call. The response listener compares
     * its captured copy with this field to drop responses from older requests. The export buttons
     * and both exporters read whatever list is current when they run.
     */
    List<CollectionEntry> entries;
    CollectionAdapter entryAdapter;
    /**
     * Recreated on every load and dismissed by either the response listener or the error listener.
     */
    ProgressDialog progressDialog;
    /**
     * memberUid and libraryId are read from shared preferences in onCreate and sent with every
     * request; libraryName is printed at the top of the PDF.
     */
    String memberUid,libraryId,libraryName;
    /**
     * Shows the total in parentheses behind a currency sign, e.g. "(₹150.5)" after a load, or "(₹
     * 0)" after a failed request.
     */
    TextView totalText;
    MenuItem filterMenuItem;
    /**
     * Shows the trimmed label of the period currently loaded.
     */
    TextView rangeText;
    /**
     * A new sheet is built on each call to showFilterSheet; only its buttons close it because it
     * is not cancelable.
     */
    BottomSheetDialog filterSheet;
    ExcelExporter reportWriter;
    /**
     * pdfDirPath and pdfDir are set by the PDF button handler before generatePdf runs. pdfFile is
     * assigned inside generatePdf and read again by the share runnable.
     */
    private String pdfDirPath;
    private File pdfDir;
    private File pdfFile;
    /**
     * Export bar. It is hidden at start, while loading and when a load returns nothing. It is
     * shown when rows arrive and toggled by the scroll listener.
     */
    LinearLayout generateLayout;
    TextView excelButton,pdfButton;
    /**
     * collectionType is sent as the "collection" parameter. It holds a keyword ("all", "today",
     * "7days", "month", "year"), a single yyyy-MM-dd date, or two such dates joined into one
     * 20-character string for a custom range. collectionLabel is the display text and part of
     * export file names. reportBy is "day" or "range", set by the custom dialog.
     */
    String collectionType = "all",collectionLabel="Total",fromDate="",toDate="",reportBy="day";
    /**
     * Sum of the non-empty amount fields of the rows kept in entries; reset to 0.0 at the start of
     * every load.
     */
    Double totalAmount = 0.0;
    /**
     * Request parameters shared between the custom dialog, which adds date, date1 or date2, and
     * loadCollection, which adds the fixed keys. Both listeners replace it with an empty map once
     * the current request finishes, so date keys added for one request are not carried into the
     * next.
     */
    Map<String, String> requestParams = new HashMap<>();
    /**
     * Payment-method filter. It must equal a filter radio button's text and a server
     * payment_method value to match rows; "All Method" keeps every row.
     */
    String paymentMethod = "All Method";

    // ===== show filter bottom sheet ====

    private void showFilterSheet() {
        // Inflated without a parent; the bottom sheet created below becomes its container.
        View filterSheetView = this.getLayoutInflater().inflate(R.layout.btm_colll_filter, null);
        Button cancelButton = filterSheetView.findViewById(R.id.button_cancel);
        final RadioButton chequeButton = filterSheetView.findViewById(R.id.rb_cheque);
        final RadioButton onlineButton = filterSheetView.findViewById(R.id.rb_online);
        final RadioButton cardButton = filterSheetView.findViewById(R.id.rb_card);
        final RadioButton cashButton = filterSheetView.findViewById(R.id.rb_cash);
        final RadioButton allButton = filterSheetView.findViewById(R.id.rb_all);
        // Pre-checks the radio button matching the current filter. A value outside these five
        // cases leaves every button unchecked.
        switch (paymentMethod) {
            case "Cash":
                cashButton.setChecked(true);
                break;
            case "Online Payment":
                onlineButton.setChecked(true);
                break;
            case "Card Payment":
                cardButton.setChecked(true);
                break;
            case "Cheque":
                chequeButton.setChecked(true);
                break;
            case "All Method":
                allButton.setChecked(true);
                break;
        }
        // Each method button stores its own visible text as paymentMethod. That text must match
        // the cases in the switch above and the payment_method strings compared in loadCollection,
        // or no rows will pass the filter. The button then closes the sheet and reloads the
        // current period.
        chequeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chequeButton.setChecked(true);
                paymentMethod = chequeButton.getText().toString();
                filterSheet.dismiss();
                loadCollection(collectionType, collectionLabel,paymentMethod);
            }
        });
        onlineButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onlineButton.setChecked(true);
                paymentMethod = onlineButton.getText().toString();
                filterSheet.dismiss();
                loadCollection(collectionType, collectionLabel,paymentMethod);
            }
        });
        cardButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cardButton.setChecked(true);
                paymentMethod = cardButton.getText().toString();
                filterSheet.dismiss();
                loadCollection(collectionType, collectionLabel,paymentMethod);
            }
        });
        allButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                allButton.setChecked(true);
                paymentMethod = allButton.getText().toString();
                filterSheet.dismiss();
                loadCollection(collectionType, collectionLabel,paymentMethod);
            }
        });
        cashButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cashButton.setChecked(true);
                paymentMethod = cashButton.getText().toString();
                filterSheet.dismiss();
                loadCollection(collectionType, collectionLabel,paymentMethod);
            }
        });
        // Cancel closes the sheet without changing the filter or reloading.
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                filterSheet.dismiss();
            }
        });
        // The click listeners above reach the sheet through this field. It is assigned before
        // show(), so it is set before any button can be tapped.
        this.filterSheet = new BottomSheetDialog(this, R.style.BottomSheetDialogTheme);
        this.filterSheet.setContentView(filterSheetView);
        this.filterSheet.setCancelable(false);
        this.filterSheet.show();
    }

    // ==== generate excel report ====

    private void generateExcel() {
        // Does nothing on an empty list, matching the check already made by the Excel button.
        if (entries.size() > 0) {
            // Creates the "Collection Report" folder and then its "Excel" subfolder under the
            // app's external files directory. A failed mkdirs is not checked here.
            String excelDirectory = this.getExternalFilesDir("") + "/" + this.getString(R.string.app_folder) + "/Collection Report";
            File reportDir = new File(excelDirectory);
            if (!reportDir.isDirectory()) {
                reportDir.mkdirs();
            }
            String excelDir = this.getExternalFilesDir("") + "/" + this.getString(R.string.app_folder) + "/Collection Report/Excel";
            File excelFolder = new File(excelDir);
            if (!excelFolder.isDirectory()) {
                excelFolder.mkdirs();
            }
            // Report name is a string resource, the trimmed period label and the method joined by
            // underscores. For example, label "Today" with method "Cash" ends in "_Today_Cash".
            final String reportName = getResources().getString(R.string.clctn_rprt_und) +"_"+ collectionLabel.trim()+"_"+paymentMethod;
            // Non-cancelable progress dialog that stays up until the export thread finishes.
            final ProgressDialog progress = ProgressDialog.show(CollectionReport.this, getResources().getString(R.string.pls_wait), "generating collection report!", false, false);
            // Runs the export on a new thread, reading entries and totalAmount when the thread
            // runs, so a reload started meanwhile changes what is written. The progress dialog is
            // dismissed from that same thread.
            final Runnable exportTask = new Runnable() {
                @Override
                public void run() {
                    reportWriter.exportCollection(getResources().getString(R.string.collection),reportName, entries, totalAmount);
                    progress.dismiss();
                }
            };
            new Thread(exportTask).start();
        }
    }


    //===== show date picker =====

    private void showDatePicker(final TextView date) {
        // The picker opens on today's date.
        final Calendar calendar = Calendar.getInstance();
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        int month = calendar.get(Calendar.MONTH);
        int year = calendar.get(Calendar.YEAR);
        DatePickerDialog datePickerDialog = new DatePickerDialog(this, R.style.MyDialogTheme, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int i, int i1, int i2) {
                Date oldDate = null;
                // i is the year, i1 the zero-based month and i2 the day. Day 5 with month index 2
                // gives "5-3-<year>", which the dd-MM-yyyy parser accepts and the next format
                // turns into "<year>-03-05".
                String string = i2 + "-" + (i1 + 1) + "-" + i;
                DateFormat sourceFormat = new SimpleDateFormat("dd-MM-yyyy");
                try {
                    oldDate = sourceFormat.parse(string);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                SimpleDateFormat destDf = new SimpleDateFormat("yyyy-MM-dd");
                String convertDate = destDf.format(oldDate);
                date.setText(convertDate);
            }
        }, year, month, day);
        datePickerDialog.show();
        // Caps selection at one second before now, so today and earlier days can be chosen but not
        // future ones.
        datePickerDialog.getDatePicker().setMaxDate(System.currentTimeMillis() - 1000);
    }

    //==== custom range dialog ===

    private void showCustomRangeDialog() {
        final Dialog customrange = new Dialog(this);
        customrange.setContentView(R.layout.dialog_collrange);
        customrange.setCancelable(false);
        // Each opening resets to single-day mode and checks the day button, so the field and the
        // radio group start out in agreement.
        reportBy = "day";
        final RadioGroup reportByGroup = customrange.findViewById(R.id.rg_reportby);
        RadioButton daySelect = customrange.findViewById(R.id.rb_date);
        daySelect.setChecked(true);
        final LinearLayout dayLayout = customrange.findViewById(R.id.lldate);
        final LinearLayout fromLayout = customrange.findViewById(R.id.llfrom);
        final LinearLayout toLayout = customrange.findViewById(R.id.llto);
        final TextView dateText = customrange.findViewById(R.id.tv_date);
        final TextView fromText = customrange.findViewById(R.id.tv_fromdate);
        final TextView toText = customrange.findViewById(R.id.tv_todate);
        // Single-day mode shows only the one date row; range mode swaps it for the from and to
        // rows.
        dayLayout.setVisibility(View.VISIBLE);
        fromLayout.setVisibility(View.GONE);
        toLayout.setVisibility(View.GONE);
        // The checked radio decides both reportBy and which date rows are visible, and reportBy
        // later picks the OK validation branch.
        reportByGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.rb_date:
                        reportBy = "day";
                        dayLayout.setVisibility(View.VISIBLE);
                        fromLayout.setVisibility(View.GONE);
                        toLayout.setVisibility(View.GONE);
                        break;
                    case R.id.rb_daterange:
                        reportBy = "range";
                        dayLayout.setVisibility(View.GONE);
                        fromLayout.setVisibility(View.VISIBLE);
                        toLayout.setVisibility(View.VISIBLE);
                        break;
                }
            }
        });
        Button btnCancle = customrange.findViewById(R.id.btn_cancle);
        Button btnOk = customrange.findViewById(R.id.btn_ok);

        // Each date text view opens a picker that writes the chosen date back into that same view
        // as yyyy-MM-dd.
        dateText.setOnClickListener(new DatePickerOnClickListener(dateText));
        fromText.setOnClickListener(new DatePickerOnClickListener(fromText));
        toText.setOnClickListener(new DatePickerOnClickListener(toText));

        btnCancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                customrange.dismiss();
            }
        });
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Day mode needs a picked date. The raw yyyy-MM-dd text becomes collectionType,
                // the formatted form becomes the label, and the date is also sent as the "date"
                // parameter.
                if (reportBy.equals("day")) {
                    if (dateText.getText().toString().trim().equals("")) {
                        AddMember.showMessage(CollectionReport.this,getResources().getString(R.string.select_date),"e");
                    } else {
                        customrange.dismiss();
                        collectionType = dateText.getText().toString().trim();
                        collectionLabel = formatDate(dateText.getText().toString().trim());
                        requestParams.put("date", collectionType);
                        loadCollection(collectionType, collectionLabel,paymentMethod);
                    }
                } else {
                    if (fromText.getText().toString().trim().equals("")) {
                        AddMember.showMessage(CollectionReport.this,getResources().getString(R.string.slct_strt_date),"e");
                    } else if (toText.getText().toString().trim().equals("")) {
                        AddMember.showMessage(CollectionReport.this,getResources().getString(R.string.slct_end_date),"e");
                    } else {
                        // Range mode needs both ends, and the start must fall strictly before the
                        // end. Equal dates and reversed dates each show their own error and leave
                        // the dialog open.
                        fromDate = fromText.getText().toString().trim();
                        toDate = toText.getText().toString().trim();
                        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
                        Date fromDt = null;
                        Date toDt = null;
                        try {
                            fromDt = dateFormat.parse(fromDate);
                            toDt = dateFormat.parse(toDate);
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                        if (fromDt.before(toDt)) {
                            customrange.dismiss();
                            // Two 10-character dates joined with nothing between them make the
                            // 20-character collection value. The separate date1 and date2
                            // parameters carry the two ends individually.
                            collectionType = fromDate + toDate;
                            collectionLabel = formatDate(fromDate) + " To " + formatDate(toDate);
                            requestParams.put("date1", fromDate);
                            requestParams.put("date2", toDate);
                            loadCollection(collectionType, collectionLabel,paymentMethod);
                        } else if (fromDt.equals(toDt)) {
                            AddMember.showMessage(CollectionReport.this,getResources().getString(R.string.invalid_date_one),"e");
                        } else {
                            AddMember.showMessage(CollectionReport.this,getResources().getString(R.string.invalid_date_two),"e");
                        }
                    }
                }
            }
        });
        customrange.show();
        // Width is set after show(), once the dialog window exists, so the dialog spans the screen
        // width.
        Window window = customrange.getWindow();
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }
    // ==== load collections due on requested range ====

    private void loadCollection(String range, String header, final String method) {
        // Resets the total and hides the list and export bar so nothing from the previous period
        // shows while loading.
        totalAmount = 0.0;
        rangeText.setText(header.trim());
        collectionList.setVisibility(View.GONE);
        generateLayout.setVisibility(View.GONE);
        // A fresh list per call. The captured reference lets a late response from an earlier
        // request detect that it no longer owns entries and return without touching the UI.
        entries = new ArrayList<>();
        final List<CollectionEntry> requestEntries = entries;
        progressDialog = new ProgressDialog(CollectionReport.this);
        progressDialog.setMessage(getResources().getString(R.string.pls_wait));
        progressDialog.show();
        // Adds the fixed keys to the shared map, alongside any date keys the custom dialog already
        // put there. The request receives this map object.
        requestParams.put("type","all");
        requestParams.put("collection", range);
        requestParams.put("muid", memberUid);
        requestParams.put("library_id", libraryId);
        Request<JSONArray> request = new JsonArrayRequest(ApiConstants.BASE_URL + "api_v1/coll_range.php",
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        // A newer loadCollection call has replaced entries since this request
                        // started, so this response is ignored. Its progress dialog and parameters
                        // are left to the newer request.
                        if (requestEntries != entries) {
                            return;
                        }
                        progressDialog.dismiss();
                        collectionList.setVisibility(View.VISIBLE);
                        // Clears the parameters so date keys from a custom range are not sent with
                        // the next preset-period request.
                        requestParams = new HashMap<>();
                        for (int i = 0; i < response.length(); i++) {
                            CollectionEntry entry = new CollectionEntry();
                            JSONObject object;
                            try {
                                object = response.getJSONObject(i);
                                // With "All Method" every row is kept; otherwise only rows whose
                                // payment_method equals the filter exactly. Both branches copy the
                                // same fields. The amount joins the total only when non-empty, so
                                // amounts "100", "" and "50.5" give 150.5.
                                if (method.equals("All Method")) {
                                    entry.setId(object.getString("id"));
                                    entry.setEntryDate(formatDate(object.getString("entry_date")));
                                    entry.setMemberId(object.getString("member_id"));
                                    entry.setMemberName(object.getString("member_name"));
                                    entry.setInvoiceNo(object.getString("invoice_no"));
                                    entry.setPaymentMethod(object.getString("payment_method"));
                                    entry.setAmount(object.getString("amount"));
                                    entry.setCardNo(object.getString("card_no"));
                                    entry.setOnlinePaymentMethod(object.getString("online_payment_method"));
                                    entry.setChequeNo(object.getString("cheque_no"));
                                    if (!object.getString("amount").equals("")) {
                                        Double amount = Double.parseDouble(object.getString("amount"));
                                        totalAmount += amount;
                                    }
                                    // The row is added only after every field was read, so a row
                                    // missing any key throws JSONException before this point and
                                    // is skipped.
                                    entries.add(entry);
                                } else if (object.getString("payment_method").equals(method)) {
                                    entry.setId(object.getString("id"));
                                    entry.setEntryDate(formatDate(object.getString("entry_date")));
                                    entry.setMemberId(object.getString("member_id"));
                                    entry.setMemberName(object.getString("member_name"));
                                    entry.setInvoiceNo(object.getString("invoice_no"));
                                    entry.setPaymentMethod(object.getString("payment_method"));
                                    entry.setAmount(object.getString("amount"));
                                    entry.setCardNo(object.getString("card_no"));
                                    entry.setOnlinePaymentMethod(object.getString("online_payment_method"));
                                    entry.setChequeNo(object.getString("cheque_no"));
                                    if (!object.getString("amount").equals("")) {
                                        Double amount = Double.parseDouble(object.getString("amount"));
                                        totalAmount += amount;
                                    }
                                    entries.add(entry);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        // Concatenating a Double prints its decimal form, so a total of 100 shows
                        // as "(₹100.0)". The export bar is shown only when at least one row passed
                        // the filter.
                        if (entries.size() != 0) {
                            entryAdapter = new CollectionAdapter(entries, collectionList);
                            collectionList.setAdapter(entryAdapter);
                            String tot = ("(\u20b9"+totalAmount+")").trim();
                            totalText.setText(tot);
                            generateLayout.setVisibility(View.VISIBLE);
                        } else {
                            // No matching rows: the total still shows, e.g. "(₹0.0)", and the list
                            // and export bar stay hidden.
                            String tot = ("(\u20b9"+totalAmount+")").trim();
                            totalText.setText(tot);
                            collectionList.setVisibility(View.GONE);
                            generateLayout.setVisibility(View.GONE);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On failure the list remains the empty one created above, so the export buttons
                // do nothing until a later load succeeds.
                progressDialog.dismiss();
                requestParams = new HashMap<>();
                totalText.setText("(₹ 0)");
                generateLayout.setVisibility(View.GONE);
            }
        }, requestParams
        );
        // Each attempt may wait up to 500000 ms. retry rethrows the error, which makes Volley give
        // up after the first failure instead of trying again.
        request.setRetryPolicy(new RetryPolicy() {
            @Override
            public int getCurrentTimeout() {
                return 500000;
            }

            @Override
            public int getCurrentRetryCount() {
                return 500000;
            }

            @Override
            public void retry(VolleyError error) throws VolleyError {
                throw error;
            }
        });
        // The request is added to the queue provided by ScreenQueue for this activity; the
        // listeners above run when it completes.
        ScreenQueue.of(CollectionReport.this).add(request);
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up navigation goes through onBackPressed, which finishes the activity.
        onBackPressed();
        return true;
    }

    /**
     * Turns "yyyy-MM-dd" into "MMM dd, yyyy" in the default locale; for example month 03, day 05
     * becomes "Mar 05, <year>" in English. Returns null when the input does not parse. It is used
     * for period labels and each row's entry date.
     */
    public String formatDate(String date) {
        SimpleDateFormat originalFormat = new SimpleDateFormat("yyyy-MM-dd");
        SimpleDateFormat outputFormat = new SimpleDateFormat("MMM dd, yyyy");
        String formatted = null;
        try {
            formatted = outputFormat.format(originalFormat.parse(date));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return formatted;
    }

    /**
     * Runs on the PDF button's background thread. It writes an A4 page with 10-point margins: a
     * header with the library name, title and period, then a six-column table of entries and a
     * total row. It then posts a share intent to the UI thread. Any exception is caught inside, so
     * the declared exceptions never leave this method.
     */
    public void generatePdf() throws FileNotFoundException, DocumentException {
        try {
            BaseColor normalColor = WebColors.getRGBColor("#e0e0e0");
            BaseColor whiteColor = WebColors.getRGBColor("#FFFFFF");
            BaseColor greyColor = WebColors.getRGBColor("#E0E0E0");

            float tRight = 10f;

            float tBottom = 10f;
            Document document = new Document(PageSize.A4, 10f, tRight, 10f, tBottom);
            // Loads the font from the app's assets path and embeds it, so the PDF shows the same
            // glyphs on any viewer.
            BaseFont bf = BaseFont.createFont("assets/fonts/arimoregular.ttf", "UTF-8", BaseFont.EMBEDDED);
            // Uses the same name pattern as the Excel export, placed in pdfDir, which the button
            // handler creates before starting this thread.
            pdfFile = new File(pdfDir, getResources().getString(R.string.clctn_rprt_und) +"_"+ collectionLabel.trim()+"_"+paymentMethod + ".pdf");
            OutputStream output = new FileOutputStream(pdfFile);
            PdfWriter.getInstance(document, output);

            document.open();
            // Two-column header table. A blank cell spans both columns, then the library name sits
            // on the left and the title on the right, followed by a period cell.
            PdfPTable clientTable = new PdfPTable(2);
            clientTable.setWidthPercentage(100);
            clientTable.setWidths(new float[]{50, 50});
            clientTable.setSpacingBefore(0f);
            clientTable.setSpacingAfter(0f);
            PdfPCell clientBigcell = new PdfPCell();
            clientBigcell.setColspan(2);
            clientBigcell.setBorder(Rectangle.NO_BORDER);
            clientTable.addCell(clientBigcell);
            try {

                Font clientSeventpsitalic = new Font(bf, 24, Font.BOLD, BaseColor.BLACK);

                Font clientSeventpsitalicsub = new Font(bf, 16, Font.BOLD, BaseColor.BLACK);

                Font clientTps = new Font(bf, 12, Font.NORMAL, BaseColor.BLACK);

                Font footerGreyFont = new Font(bf, 13, Font.BOLD, BaseColor.DARK_GRAY);

                Font footerSubValFont = new Font(bf, 12, Font.BOLD, BaseColor.BLACK);

                Font mobileFontItalic = new Font(Font.FontFamily.TIMES_ROMAN, 14, Font.NORMAL, BaseColor.BLACK);

                Font headerTideTps = new Font(bf, 10, Font.NORMAL, BaseColor.BLACK);

                Font headerNoTps = new Font(Font.FontFamily.TIMES_ROMAN, 14, Font.BOLD, BaseColor.BLACK);

                PdfPCell lefttopcell = new PdfPCell();
                lefttopcell.setPaddingBottom(8);
                lefttopcell.setBorder(Rectangle.NO_BORDER);
                Paragraph lcell = new Paragraph(libraryName, clientSeventpsitalic);
                lcell.setAlignment(Element.ALIGN_LEFT);
                lefttopcell.addElement(lcell);

                clientTable.addCell(lefttopcell);

                PdfPCell rightheadcell = new PdfPCell();
                rightheadcell.setPaddingBottom(8);
                rightheadcell.setBorder(Rectangle.NO_BORDER);
                Paragraph dcell = new Paragraph(getResources().getString(R.string.clctn_rprt_spc)+" ", clientSeventpsitalic);
                dcell.setAlignment(Element.ALIGN_RIGHT);
                rightheadcell.addElement(dcell);
                clientTable.addCell(rightheadcell);

                // When the label equals the "total" string resource (the label the menu's all-time
                // option sets), the period is derived from the list's own dates, because the label
                // names no dates.
                boolean isTotal = collectionLabel.trim().equals(getResources().getString(R.string.total_t));
                if (isTotal) {
                    // The counter starts at 1 and increments before the checks. The first entry
                    // sees i = 2 and supplies fromdate, and the entry where i - 1 equals the size
                    // is the last one and supplies todate. With 3 entries, i runs 2, 3, 4. With 1
                    // entry only the first branch matches, so todate stays empty.
                    int i = 1;
                    String todate = "", fromdate = "";
                    for (CollectionEntry entry : entries) {
                        i++;
                        if (i - 2 == 0) {
                            fromdate = entry.getEntryDate();
                        } else if (i - 1 == entries.size()) {
                            todate = entry.getEntryDate();
                        }
                    }
                    PdfPCell rightcell = new PdfPCell();
                    rightcell.setColspan(3);
                    rightcell.setPaddingBottom(15);
                    rightcell.setBorder(Rectangle.NO_BORDER);
                    // Prints todate first, then the "to" string, then fromdate.
                    Paragraph tcell = new Paragraph("(" + todate + " "+getResources().getString(R.string.to_spc)+" " + fromdate + ")", clientSeventpsitalicsub);
                    tcell.setAlignment(Element.ALIGN_RIGHT);
                    rightcell.addElement(tcell);
                    clientTable.addCell(rightcell);
                }else{
                    PdfPCell rightcell = new PdfPCell();
                    rightcell.setColspan(3);
                    rightcell.setPaddingBottom(15);
                    rightcell.setBorder(Rectangle.NO_BORDER);
                    // Custom and preset periods print their label as-is inside parentheses.
                    Paragraph tcell = new Paragraph("(" +collectionLabel.trim() + ")", clientSeventpsitalicsub);
                    tcell.setAlignment(Element.ALIGN_RIGHT);
                    rightcell.addElement(tcell);
                    clientTable.addCell(rightcell);
                }

                // The header table is wrapped in a one-column table and placed as the first row of
                // the main table, spanning all six columns. That makes the header part of the same
                // table as the rows.
                PdfPTable clientTableHead = new PdfPTable(1);
                clientTableHead.setWidthPercentage(100);
                clientTableHead.setSpacingBefore(0f);
                clientTableHead.setSpacingAfter(0f);

                PdfPCell clientcellTableHead = new PdfPCell();
                clientcellTableHead.setColspan(1);
                clientcellTableHead.setBorder(Rectangle.NO_BORDER);
                clientcellTableHead.addElement(clientTable);
                clientTableHead.addCell(clientcellTableHead);

                // Column widths 6/29/19/15/16/15 are relative and sum to 100: serial number, name,
                // date, invoice number, method and amount.
                PdfPTable table = new PdfPTable(6);
                table.setWidths(new float[]{6, 29, 19, 15, 16, 15});
                table.setSpacingBefore(0f);
                table.setSpacingAfter(0f);

                PdfPCell cellTableHead = new PdfPCell();
                cellTableHead.setColspan(6);
                cellTableHead.setBorder(Rectangle.NO_BORDER);
                cellTableHead.addElement(clientTableHead);
                table.addCell(cellTableHead);


                PdfPTable footTableHead = new PdfPTable(1);
                footTableHead.setWidthPercentage(100);
                footTableHead.setSpacingBefore(0f);
                footTableHead.setSpacingAfter(0f);

                PdfPCell footBigcellTableHead = new PdfPCell();
                footBigcellTableHead.setColspan(1);
                footBigcellTableHead.setBorder(Rectangle.NO_BORDER);
                footBigcellTableHead.addElement(clientTable);
                clientTableHead.addCell(footBigcellTableHead);

                PdfPTable footTable = new PdfPTable(6);
                footTable.setWidths(new float[]{6, 29, 19, 15, 16, 15});
                footTable.setSpacingBefore(0f);
                footTable.setSpacingAfter(0f);

                PdfPCell footcellTableHead = new PdfPCell();
                footcellTableHead.setColspan(4);
                footcellTableHead.setBorder(Rectangle.NO_BORDER);
                footcellTableHead.addElement(footTableHead);
                footTable.addCell(footcellTableHead);

                PdfPCell cell = new PdfPCell();
                cell.setBorder(Rectangle.BOX);
                cell.setBorderColor(greyColor);
                // Header row: six grey-backed cells in the same order as the widths above, with
                // the amount right-aligned to line up with the values below.
                PdfPCell snocell = new PdfPCell(new Phrase(getResources().getString(R.string.s_no), headerNoTps));
                snocell.setBackgroundColor(normalColor);
                snocell.setVerticalAlignment(Element.ALIGN_MIDDLE);
                snocell.setHorizontalAlignment(Element.ALIGN_MIDDLE);
                snocell.setPaddingBottom(8);
                snocell.setPaddingLeft(5);
                table.addCell(snocell);

                PdfPCell ietmcell = new PdfPCell();
                ietmcell.setBorder(Rectangle.BOX);
                ietmcell.setBorderColor(greyColor);
                PdfPCell itemcell = new PdfPCell(new Phrase(getResources().getString(R.string.name), headerNoTps));
                itemcell.setBackgroundColor(normalColor);
                itemcell.setVerticalAlignment(Element.ALIGN_MIDDLE);
                itemcell.setHorizontalAlignment(Element.ALIGN_MIDDLE);
                itemcell.setPaddingBottom(8);
                itemcell.setPaddingLeft(5);
                table.addCell(itemcell);

                PdfPCell qtyhcell = new PdfPCell();
                qtyhcell.setBorder(Rectangle.BOX);
                qtyhcell.setBorderColor(greyColor);
                PdfPCell qtycell = new PdfPCell(new Phrase(getResources().getString(R.string.date), headerNoTps));
                qtycell.setBackgroundColor(normalColor);
                qtycell.setVerticalAlignment(Element.ALIGN_MIDDLE);
                qtycell.setHorizontalAlignment(Element.ALIGN_CENTER);
                qtycell.setPaddingBottom(8);
                qtycell.setPaddingLeft(5);
                table.addCell(qtycell);

                PdfPCell ucell = new PdfPCell();
                ucell.setBorder(Rectangle.BOX);
                ucell.setBorderColor(greyColor);
                PdfPCell uunitcell = new PdfPCell(new Phrase(getResources().getString(R.string.invoice_no), headerNoTps));
                uunitcell.setBackgroundColor(normalColor);
                uunitcell.setVerticalAlignment(Element.ALIGN_MIDDLE);
                uunitcell.setHorizontalAlignment(Element.ALIGN_CENTER);
                uunitcell.setPaddingBottom(8);
                uunitcell.setPaddingLeft(5);
                table.addCell(uunitcell);

                PdfPCell cgsthcell = new PdfPCell();
                cgsthcell.setBorder(Rectangle.BOX);
                cgsthcell.setBorderColor(greyColor);
                PdfPCell cgstcell = new PdfPCell(new Phrase(getResources().getString(R.string.mthd), headerNoTps));
                cgstcell.setBackgroundColor(normalColor);
                cgstcell.setVerticalAlignment(Element.ALIGN_MIDDLE);
                cgstcell.setHorizontalAlignment(Element.ALIGN_CENTER);
                cgstcell.setPaddingBottom(8);
                cgstcell.setPaddingLeft(5);
                table.addCell(cgstcell);

                PdfPCell beforDiscounhcell = new PdfPCell();
                beforDiscounhcell.setBorder(Rectangle.BOX);
                beforDiscounhcell.setBorderColor(greyColor);
                PdfPCell beforeDiscountCell = new PdfPCell(new Phrase(getResources().getString(R.string.amount), headerNoTps));
                beforeDiscountCell.setBackgroundColor(normalColor);
                beforeDiscountCell.setVerticalAlignment(Element.ALIGN_MIDDLE);
                beforeDiscountCell.setHorizontalAlignment(Element.ALIGN_RIGHT);
                beforeDiscountCell.setPaddingBottom(8);
                beforeDiscountCell.setPaddingRight(8);
                table.addCell(beforeDiscountCell);

                // One row per entry, numbered from 1 with a trailing dot, e.g. "1.", "2.".
                int m = 0;
                for (CollectionEntry entry : entries) {
                    m++;
                    PdfPCell slnococell = new PdfPCell();
                    slnococell.setBorder(Rectangle.BOX);
                    slnococell.setBorderColor(greyColor);
                    PdfPCell slnoCell = new PdfPCell(new Phrase(m + ".", mobileFontItalic));
                    slnoCell.setBackgroundColor(whiteColor);
                    slnoCell.setVerticalAlignment(Element.ALIGN_MIDDLE);
                    slnoCell.setHorizontalAlignment(Element.ALIGN_MIDDLE);
                    slnoCell.setPaddingBottom(8);
                    slnoCell.setPaddingLeft(5);
                    table.addCell(slnoCell);

                    PdfPCell productcell = new PdfPCell();
                    productcell.setBorder(Rectangle.BOX);
                    productcell.setBorderColor(greyColor);
                    PdfPCell itCell = new PdfPCell(new Phrase(entry.getMemberName(), mobileFontItalic));
                    itCell.setBackgroundColor(whiteColor);
                    itCell.setVerticalAlignment(Element.ALIGN_MIDDLE);
                    itCell.setHorizontalAlignment(Element.ALIGN_MIDDLE);
                    itCell.setPaddingBottom(8);
                    itCell.setPaddingLeft(5);
                    table.addCell(itCell);

                    PdfPCell qcell = new PdfPCell();
                    qcell.setBorder(Rectangle.BOX);
                    qcell.setBorderColor(greyColor);
                    PdfPCell quCell = new PdfPCell(new Phrase(entry.getEntryDate(), mobileFontItalic));
                    quCell.setBackgroundColor(whiteColor);
                    quCell.setVerticalAlignment(Element.ALIGN_MIDDLE);
                    quCell.setHorizontalAlignment(Element.ALIGN_CENTER);
                    quCell.setPaddingBottom(8);
                    quCell.setPaddingLeft(5);
                    table.addCell(quCell);

                    PdfPCell mrpcell = new PdfPCell();
                    mrpcell.setBorder(Rectangle.BOX);
                    mrpcell.setBorderColor(greyColor);
                    PdfPCell mCell = new PdfPCell(new Phrase(entry.getInvoiceNo(), mobileFontItalic));
                    mCell.setBackgroundColor(whiteColor);
                    mCell.setVerticalAlignment(Element.ALIGN_MIDDLE);
                    mCell.setHorizontalAlignment(Element.ALIGN_CENTER);
                    mCell.setPaddingBottom(8);
                    mCell.setPaddingLeft(5);
                    table.addCell(mCell);

                    PdfPCell ratecell = new PdfPCell();
                    ratecell.setBorder(Rectangle.BOX);
                    ratecell.setBorderColor(greyColor);
                    PdfPCell cgsCell = null;
                    // Cheque rows show "Cheque - " plus the cheque number, card rows "Card - "
                    // plus the card number, and online rows the online payment method alone. Any
                    // other method shows its raw name.
                    switch (entry.getPaymentMethod()){

                        case "Cheque":
                            cgsCell = new PdfPCell(new Phrase("Cheque - "+entry.getChequeNo(), mobileFontItalic));
                            break;
                        case "Online Payment":
                            cgsCell = new PdfPCell(new Phrase(entry.getOnlinePaymentMethod(), mobileFontItalic));
                            break;
                        case "Card Payment":
                            cgsCell = new PdfPCell(new Phrase("Card - "+entry.getCardNo(), mobileFontItalic));
                            break;
                        default:
                            cgsCell = new PdfPCell(new Phrase(entry.getPaymentMethod(), mobileFontItalic));
                            break;
                    }

                    cgsCell.setBackgroundColor(whiteColor);
                    cgsCell.setVerticalAlignment(Element.ALIGN_MIDDLE);
                    cgsCell.setHorizontalAlignment(Element.ALIGN_CENTER);
                    cgsCell.setPaddingBottom(8);
                    cgsCell.setPaddingLeft(5);
                    table.addCell(cgsCell);

                    PdfPCell totalAmountcell = new PdfPCell();
                    totalAmountcell.setBorder(Rectangle.BOX);
                    totalAmountcell.setBorderColor(greyColor);
                    // The amount is printed as the server string, not reformatted, so it can
                    // differ in style from the computed total below.
                    PdfPCell amountCell = new PdfPCell(new Phrase(entry.getAmount(), mobileFontItalic));
                    amountCell.setBackgroundColor(whiteColor);
                    amountCell.setVerticalAlignment(Element.ALIGN_MIDDLE);
                    amountCell.setHorizontalAlignment(Element.ALIGN_RIGHT);
                    amountCell.setPaddingBottom(8);
                    amountCell.setPaddingRight(8);
                    table.addCell(amountCell);
                }

                // Footer: the total label spans four columns and the value spans two, filling all
                // six columns. The value is the Double total after a currency sign, e.g. "₹
                // 150.5".
                PdfPCell totalcell = new PdfPCell();
                totalcell.setBorder(Rectangle.NO_BORDER);
                totalcell.setBorderColor(greyColor);
                PdfPCell totalCell = new PdfPCell(new Phrase(getResources().getString(R.string.total_t), footerGreyFont));
                totalCell.setColspan(4);
                totalCell.setBackgroundColor(whiteColor);
                totalCell.setPaddingBottom(8);
                totalCell.setPaddingRight(5);
                totalCell.setVerticalAlignment(Element.ALIGN_MIDDLE);
                totalCell.setHorizontalAlignment(Element.ALIGN_CENTER);
                table.addCell(totalCell);

                PdfPCell totalvcell = new PdfPCell();
                totalvcell.setBorder(Rectangle.NO_BORDER);
                totalvcell.setBorderColor(greyColor);
                PdfPCell totalvCell = new PdfPCell(new Phrase("₹ " + totalAmount, footerGreyFont));
                totalvCell.setColspan(2);
                totalvCell.setBackgroundColor(whiteColor);
                totalvCell.setPaddingBottom(8);
                totalvCell.setPaddingRight(8);
                totalvCell.setVerticalAlignment(Element.ALIGN_MIDDLE);
                totalvCell.setHorizontalAlignment(Element.ALIGN_RIGHT);
                table.addCell(totalvCell);

                // Locks the table to the page width minus 50 points instead of a percentage width.
                table.setTotalWidth(PageSize.A4.getWidth() - 50);
                table.setLockedWidth(true);
                document.add(table);
                // Intent and toast work must run on the UI thread, so the message and share step
                // are posted there from this background thread.
                runOnUiThread(new Runnable() {
                    public void run() {
                        AddMember.showMessage(CollectionReport.this,getResources().getString(R.string.shr_clctn_rprt),"s");
                        // On API 24 and later, calls the StrictMode method by reflection to turn
                        // off the exception for exposed file URIs. It then installs an empty VM
                        // policy builder's policy.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            try {
                                Method m = StrictMode.class.getMethod("disableDeathOnFileUriExposure");
                                m.invoke(null);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
                        StrictMode.setVmPolicy(builder.build());

                        Uri path;
                        String pdfPath = pdfFile.getPath();
                        try {
                            Intent intent = new Intent(Intent.ACTION_SEND);
                            intent.setType("application/pdf");
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                path = FileProvider.getUriForFile(CollectionReport.this, "com.fenbevex.golibrary.fileProvider", pdfFile);
                                intent.putExtra(Intent.EXTRA_STREAM, path);
                            } else {
                                path = Uri.parse("file://" + pdfPath);
                                intent.putExtra(Intent.EXTRA_STREAM, path);
                            }
                            intent.putExtra(Intent.EXTRA_SUBJECT, "GoLibrary");
                            // When no app can handle ACTION_SEND, the exception is caught and
                            // nothing further is shown.
                            startActivity(intent);
                        } catch (ActivityNotFoundException e) {

                        }
                    }
                });
            } catch (DocumentException de) {
                // A layout error while building the content is logged; the finally block still
                // closes the document so the output stream is finished.
                Log.e("PDFCreator", "DocumentException:" + de);
            } finally {
                document.close();
            }

        } catch (Exception e) {
            // Catches anything raised outside the inner block, such as font loading or file
            // creation failures; no file is shared in that case.
            e.printStackTrace();
        }

    }
    @Override
    public void onBackPressed() {
        // Finishes directly, with no extra navigation; the Up button and the home menu item both
        // end here.
        finish();
    }

    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Project helper called with this activity before the layout is set.
        ActivityHelper.setup(this,"");
        setContentView(R.layout.a_collection_report);
        Objects.requireNonNull(getSupportActionBar()).setTitle(getResources().getString(R.string.clctn_rprt));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        // The member id comes from the "appSession" preferences and defaults to an empty string
        // when absent.
        SharedPreferences sharedPreferences = getSharedPreferences("appSession", Context.MODE_PRIVATE);
        sharedPreferences.getString("uid", "");
        memberUid = sharedPreferences.getString("muid","");
        sharedPreferences.getString("permission","");

        // The selected library's id and name come from the "selectedLib" preferences, again
        // defaulting to empty strings.
        SharedPreferences sessionPreferences = this.getSharedPreferences("selectedLib", Context.MODE_PRIVATE);
        libraryId =  sessionPreferences.getString("libId", "");
        libraryName =  sessionPreferences.getString("libName", "");

        final RelativeLayout mainrelative = findViewById(R.id.mainrl);

        // The Excel exporter is created once and reused for every export from this screen.
        reportWriter = new ExcelExporter(CollectionReport.this);

        excelButton = findViewById(R.id.tv_generate_excel);
        pdfButton = findViewById(R.id.tv_generate_pdf);
        rangeText = findViewById(R.id.tv_range);
        totalText = findViewById(R.id.total_range);
        generateLayout = findViewById(R.id.ll_generate_report);
        // The export bar starts hidden until a load returns rows.
        generateLayout.setVisibility(View.GONE);
        collectionList = findViewById(R.id.rv_collection);
        collectionList.setNestedScrollingEnabled(false);
        LinearLayoutManager collectionListManager = new LinearLayoutManager(getBaseContext(), RecyclerView.VERTICAL, false);
        collectionList.setLayoutManager(collectionListManager);

        // Initial load uses the defaults: all periods, "Total" label and "All Method". Because
        // loadCollection assigns entries synchronously, the export handlers below never see a null
        // list.
        loadCollection(collectionType, collectionLabel,paymentMethod);

        collectionList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Scrolling down hides the export bar and scrolling up shows it again, whether or
                // not the list has rows.
                if (dy > 0) {
                    if (generateLayout.getVisibility() == View.VISIBLE) {
                        generateLayout.setVisibility(View.GONE);
                    }
                } else if (dy < 0) {
                    if (generateLayout.getVisibility() != View.VISIBLE) {
                        generateLayout.setVisibility(View.VISIBLE);
                    }
                }
            }
        });

        //===== Click listener of Export Excel =====
        excelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Exports only when the current list has rows; generateExcel checks this again.
                if (entries.size() > 0) {
                    generateExcel();
                }
            }
        });
        //===== Click listener of Export Pdf =====
        pdfButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (entries.size() > 0) {
                    // Creates the PDF folder under the report folder if it is missing. pdfDir must
                    // be set before generatePdf runs, because the file is created inside it.
                    pdfDirPath = getExternalFilesDir("") + "/" + getString(R.string.app_folder) + "/Collection Report/PDF/";
                    pdfDir = new File(pdfDirPath);
                    if (!pdfDir.exists()) {
                        pdfDir.mkdirs();
                    }
                    // The progress dialog is dismissed when generatePdf returns. By then the share
                    // step has been posted to the UI thread but may not have run yet.
                    final ProgressDialog progress = ProgressDialog.show(CollectionReport.this, "", getResources().getString(R.string.gnrtng), false, false);
                    final Runnable pdfTask = new Runnable() {

                        @Override
                        public void run() {
                            try {
                                generatePdf();
                            } catch (FileNotFoundException e) {
                                e.printStackTrace();
                            } catch (DocumentException e) {
                                e.printStackTrace();
                            }
                            progress.dismiss();
                        }
                    };
                    new Thread(pdfTask).start();
                }
            }
        });
    }

    //==== creating options menu ===

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The filter item is kept in a field and made visible each time the menu is built.
        getMenuInflater().inflate(R.menu.menu_collection, menu);
        filterMenuItem = menu.findItem(R.id.menu_filter);
        filterMenuItem.setVisible(true);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Preset periods set both the keyword sent to the server and the display label, then
        // reload while keeping the current method filter. The custom and filter items open their
        // dialogs, which reload on their own.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            case R.id.menu_today:
                collectionType = "today";
                collectionLabel = "Today";
                loadCollection(collectionType, collectionLabel,paymentMethod);
                break;
            case R.id.menu_week:
                collectionType = "7days";
                collectionLabel = "This Week";
                loadCollection(collectionType, collectionLabel,paymentMethod);
                break;
            case R.id.menu_month:
                collectionType = "month";
                collectionLabel = "This Month";
                loadCollection(collectionType, collectionLabel,paymentMethod);
                break;
            case R.id.menu_year:
                collectionType = "year";
                collectionLabel = "This Year";
                loadCollection(collectionType, collectionLabel,paymentMethod);
                break;
            case R.id.menu_all:
                collectionType = "all";
                collectionLabel = "Total";
                loadCollection(collectionType, collectionLabel,paymentMethod);
                break;
            case R.id.menu_custom:
                showCustomRangeDialog();
                break;
            case R.id.menu_filter:
                showFilterSheet();
                break;
            default:
                break;
        }
        // Returns true for every item, including ids not handled above.
        return true;
    }

    // datePickerOnClickListener class

    private class DatePickerOnClickListener implements View.OnClickListener {

        /**
         * The text view that the picker opened by this listener writes its chosen date into.
         */
        TextView tvdate;

        DatePickerOnClickListener(TextView t) {
            tvdate = t;
        }

        @Override
        public void onClick(View v) {
            showDatePicker(tvdate);
        }

    }

}
