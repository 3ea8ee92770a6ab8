/*
 * Shows a balance sheet for the library chosen in shared preferences by merging expense records
 * (debits) and collection records (credits) into one list with a running net total. Loading is a
 * chain of calls: fetchLogo, then fetchExpenses, then fetchCollections, each started from the
 * previous request's success or error callback. The date filter fields chosen from the menu or the
 * date dialog decide the request parameters and the export file names. The Excel and PDF buttons
 * export the current list and the total text shown on screen, each on a background thread. A new
 * list object is created for each load, and callbacks compare against it so that responses from a
 * replaced load are dropped.
 */
package com.fenbevex.golibrary.balancesheet.activity;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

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
import com.fenbevex.golibrary.ledger.data.LedgerEntry;
import com.fenbevex.golibrary.ledger.data.LedgerEntryAdapter;
import com.fenbevex.golibrary.member.activity.AddMember;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Its fields are shared by network callbacks, dialog listeners and the export worker threads. The
 * fetch chain fills them, and the export code reads them.
 */
public class BalanceSheet extends AppCompatActivity {
    /**
     * Read from the "appSession" preferences in onCreate and sent as the "muid" parameter of every
     * request, so it must be set before fetchLogo runs.
     */
    String muid;
    String libraryName;
    /**
     * Read from the "selectedLib" preferences and sent as "library_id" in all three requests. An
     * empty value is sent as-is.
     */
    String libraryId;

    /**
     * Shows the net total with its sign. The Excel and PDF exports read this text rather than
     * netTotal, so the exported total always matches the screen.
     */
    TextView totalText;
    TextView coachingText;
    TextView exportExcelButton;
    TextView exportPdfButton;
    ImageView logoView;
    LinearLayout logoLayout;
    /**
     * Starts hidden and is shown only after a collection response that leaves at least one entry.
     */
    LinearLayout exportLayout;
    RecyclerView balanceSheetList;
    LedgerEntryAdapter entryAdapter;


    /**
     * Set by the PDF button handler just before the worker thread starts, so generatePdf must not
     * be called from anywhere else without setting pdfDir first.
     */
    private String pdfDirPath;
    private File pdfDir;
    /**
     * Assigned in generatePdf and read later by the share runnable posted to the UI thread.
     */
    private File pdfFile;

    DatePickerDialog datePickerDialog;
    ExcelExporter reportExporter;
    /**
     * Reset to today's date on every showDatePicker call, so the picker opens on today and not on
     * the last date chosen.
     */
    int pickerYear;
    int pickerMonth;
    int pickerDay;


    /**
     * Made visible by fetchLogo. For the current load it is hidden only in the collection
     * callbacks, both success and error.
     */
    ProgressBar progressBar;


    /**
     * Set by ImageLoadTask when the download finishes. The PDF header uses it only when it is
     * non-null and logoName is not empty.
     */
    Bitmap logoBitmap;
    String logoUrl = "";
    /**
     * Replaced with a new list at the start of each fetchExpenses. The identity of the list
     * doubles as a load generation marker that the callbacks check.
     */
    List<LedgerEntry> entries = new ArrayList<>();
    /**
     * Filter state. All three empty means all records. Only singleDate set means one day. From and
     * to set means a range. Values are "yyyy-MM-dd" strings written by the date picker, and every
     * setter in this class clears the fields of the other mode.
     */
    String singleDate = "";
    String fromDate = "";
    String toDate = "";
    /**
     * Either "day" or "range". Only the radio group listener in the date dialog changes it, and
     * the dialog's OK handler branches on it.
     */
    String rangeMode = "day";
    /**
     * Raw logo file name from the organisation response. Cleared when there is no logo or when
     * Picasso fails, which also stops the PDF from using logoBitmap.
     */
    String logoName = "";
    /**
     * Zeroed per load. Each expense amount is subtracted and each collection amount is added, for
     * example 500 collected minus 120 spent gives 380.0.
     */
    double netTotal = 0;
    /**
     * Base of the export file name. exportExcel and generatePdf rebuild it from the filter fields
     * each time they run.
     */
    String reportTitle = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Preferences and views are set up before fetchLogo, because the request needs muid and
        // libraryId and its callbacks write to these views.
        super.onCreate(savedInstanceState);
        ActivityHelper.setup(this, "");
        setContentView(R.layout.a_balance_sheet);
        // requireNonNull makes the activity fail fast when the theme provides no action bar, since
        // the next two lines use it too.
        Objects.requireNonNull(getSupportActionBar()).setTitle(getResources().getString(R.string.blnc_sheet));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        SharedPreferences sharedpreferences = getSharedPreferences("appSession", Context.MODE_PRIVATE);
        String uid = sharedpreferences.getString("uid", "");
        muid = sharedpreferences.getString("muid", "");
        SharedPreferences libSession = getSharedPreferences("selectedLib", Context.MODE_PRIVATE);
        libraryName = libSession.getString("libName", "");
        libraryId = libSession.getString("libId", "");
        reportExporter = new ExcelExporter(BalanceSheet.this);

        totalText = (TextView) findViewById(R.id.tv_total);
        coachingText = (TextView) findViewById(R.id.tv_coaching);
        TextView dateText = (TextView) findViewById(R.id.tv_date);
        exportExcelButton = (TextView) findViewById(R.id.btn_export_excel);
        exportPdfButton = (TextView) findViewById(R.id.tv_export_pdf);
        logoView = (ImageView) findViewById(R.id.iv_logo);
        logoLayout = (LinearLayout) findViewById(R.id.ll_logo);
        exportLayout = (LinearLayout) findViewById(R.id.ll_export);
        balanceSheetList = findViewById(R.id.rv_balancesheet);
        coachingText.setText(libraryName);
        // The export row stays hidden until a load finishes with entries, so the export buttons
        // cannot be tapped before the first load completes.
        exportLayout.setVisibility(View.GONE);
        progressBar = findViewById(R.id.pbar);
        // Vertical, non-reversed list. The adapter is attached later, in the collection callbacks.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getBaseContext(), RecyclerView.VERTICAL, false);
        balanceSheetList.setLayoutManager(linearLayoutManager);
        // Starts the load chain for the unfiltered view. Every filter fields are still empty here,
        // so the first load requests all records.
        fetchLogo();
        exportExcelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An empty list shows the "no data" error message instead of creating an empty
                // workbook.
                if (entries.size() > 0) {
                    exportExcel();
                } else {
                    AddMember.showMessage(BalanceSheet.this, getResources().getString(R.string.no_data_found), "e");
                }

            }
        });
        exportPdfButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (entries.size() > 0) {
                    // The folder sits under the app-specific external files directory. mkdirs also
                    // creates missing parent folders, and an existing folder is left alone.
                    pdfDirPath = getExternalFilesDir("") + File.separator + getString(R.string.app_folder) + "/Balance Sheet/PDF/";
                    pdfDir = new File(pdfDirPath);
                    if (!pdfDir.exists()) {
                        pdfDir.mkdirs();
                    }
                    // The dialog cannot be cancelled, so the screen stays blocked until the worker
                    // thread dismisses it after generatePdf returns, whether it succeeded or not.
                    final ProgressDialog progressDialog = ProgressDialog.show(BalanceSheet.this, "", getResources().getString(R.string.gnrtng), false, false);
                    Runnable progressRunnable = new Runnable() {

                        @Override
                        public void run() {
                            try {
                                // generatePdf handles most failures itself, so these two catches
                                // only see exceptions it declares but does not catch internally.
                                generatePdf();
                            } catch (FileNotFoundException e) {
                                e.printStackTrace();
                            } catch (DocumentException e) {
                                e.printStackTrace();
                            }
                            progressDialog.dismiss();
                        }
                    };
                    // The PDF is built off the main thread. generatePdf posts its UI work (the
                    // message and the share intent) back with runOnUiThread.
                    Thread pdfThread = new Thread(progressRunnable);
                    pdfThread.start();
                } else {
                    AddMember.showMessage(BalanceSheet.this, getResources().getString(R.string.no_data_found), "e");
                }

            }
        });

    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up navigation goes through onBackPressed, which here just finishes the activity.
        onBackPressed();
        return true;
    }

    /**
     * Converts a "yyyy-MM-dd" string to "MMM dd, yyyy" with the month abbreviated in the default
     * locale. If parsing throws ParseException, it returns null. The PDF uses it for the period
     * title and for each row's date.
     */
    public String formatDate(String isoDate) {
        DateFormat formatter;
        String targetDate = null;
        formatter = new SimpleDateFormat("yyyy-MM-dd");
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MMM dd, yyyy");
        Date date;
        try {
            date = formatter.parse(isoDate);
            targetDate = simpleDateFormat.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return targetDate;
    }

    @Override
    public void onBackPressed() {
        // Finishes directly without calling super, so nothing else handles the back press.
        finish();
    }

    /**
     * Downloads the logo as a Bitmap for the PDF header, separately from Picasso, which only fills
     * the on-screen ImageView. The constructor ignores its argument.
     */
    public class ImageLoadTask extends AsyncTask<String, String, Bitmap> {
        ImageLoadTask(ImageView imageView) {
        }


        @Override
        protected Bitmap doInBackground(String... args) {
            Bitmap result = null;
            try {
                URL url = new URL(args[0]);
                // url.getContent() is cast to an InputStream for decoding. BitmapFactory returns
                // null for data it cannot decode, and an IOException also leaves the result null.
                result = BitmapFactory.decodeStream((InputStream) url.getContent());
            } catch (IOException e) {
                Log.e("AsyncTaskLoadImage", "Logo download failed", e);
            }
            return result;
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            // Runs on the main thread, so the worker thread building the PDF sees either the old
            // value or the new one. A null result just leaves the PDF without a logo.
            logoBitmap = null;
            logoBitmap = result;
        }
    }

    /**
     * Asks view_org.php for the organisation record. Both the success and the error callback
     * continue with fetchExpenses, so the balance sheet still loads when the logo lookup fails.
     */
    private void fetchLogo() {
        progressBar.setVisibility(View.VISIBLE);
        Map<String, String> params = new HashMap<>();
        params.put("muid", muid);
        params.put("library_id", libraryId);
        Request<JSONArray> request = new JsonArrayRequest(ApiConstants.BASE_URL + "api_v1/view_org.php", new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                // Each element of the response is processed in turn. When several are returned,
                // the last one decides logoName, logoUrl and the visibility of the logo views.
                for (int i = 0; i < response.length(); i++) {
                    try {
                        JSONObject jsonObject = response.getJSONObject(i);
                        String logo = jsonObject.getString("logo");
                        // Holds the same value as logo. The PDF code checks this field, while the
                        // local copy builds the URL.
                        logoName = jsonObject.getString("logo");

                        if (!logo.equals("")) {
                            logoView.setVisibility(View.VISIBLE);
                            logoLayout.setVisibility(View.VISIBLE);
                            logoUrl = ApiConstants.BASE_URL + "upload/logo/" + logo;
                            // Picasso shows the logo on screen. On error it hides the views and
                            // clears logoUrl and logoName, which keeps the logo out of the PDF
                            // even if ImageLoadTask later sets logoBitmap.
                            Picasso.with(BalanceSheet.this).load(logoUrl).into(logoView, new Callback() {
                                @Override
                                public void onError() {
                                    logoView.setVisibility(View.GONE);
                                    logoLayout.setVisibility(View.INVISIBLE);
                                    logoUrl = "";
                                    logoName = "";
                                }


                                @Override
                                public void onSuccess() {

                                }
                            });
                            // Starts the second download that fills logoBitmap. It runs at the
                            // same time as the Picasso load, and neither waits for the other.
                            new ImageLoadTask(logoView).execute(logoUrl);
                        } else {
                            logoView.setVisibility(View.GONE);
                            logoLayout.setVisibility(View.INVISIBLE);
                            // With no logo name, the PDF uses the layout without a logo.
                            logoName = "";
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // Called after the loop even when some elements failed to parse, so a malformed
                // response only affects the logo.
                fetchExpenses();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A failed logo request still continues the chain, so the list and total load
                // without a logo.
                fetchExpenses();
            }
        }, params);
        // retry rethrows the error, so Volley makes no retries: the first timeout or failure goes
        // straight to the error listener. The timeout is 500000 ms per attempt, and the same
        // policy is repeated on the other two requests.
        request.setRetryPolicy(new RetryPolicy() {
            @Override
            public int getCurrentRetryCount() {
                return 500000;
            }

            @Override
            public int getCurrentTimeout() {
                return 500000;
            }

            @Override
            public void retry(VolleyError error) throws VolleyError {
                throw error;
            }
        });
        ScreenQueue.of(BalanceSheet.this).add(request);
    }

    /**
     * Starts a new load. It creates a fresh list, zeroes the total, asks view_expanse.php for
     * expense rows matching the filter, adds them as debits, and then calls fetchCollections,
     * which appends credits to the same list.
     */
    private void fetchExpenses() {
        entries = new ArrayList<LedgerEntry>();
        // The callbacks capture this list. If another fetchExpenses replaces entries before the
        // response arrives, for example when the user picks "all" and then a date quickly, the
        // older response sees a different list and returns without touching the screen.
        final List<LedgerEntry> requestEntries = entries;
        netTotal = 0;
        Map<String, String> params = new HashMap<>();
        // Picks parameters by filter mode. With nothing set, "expanse" is "all". With one day,
        // both "date" and "expanse" carry that day. Otherwise "date1" and "date2" are sent and
        // "expanse" is the two strings joined without a separator.
        if (singleDate.equals("") && fromDate.equals("") && toDate.equals("")) {
            params.put("expanse", "all");
        } else if (!(singleDate.equals("")) && fromDate.equals("") && toDate.equals("")) { //single date
            params.put("date", singleDate);
            params.put("expanse", singleDate);
        } else { //range
            params.put("date1", fromDate);
            params.put("date2", toDate);
            params.put("expanse", fromDate + toDate);
        }
        // These three keys are sent in every mode.
        params.put("type", "all");
        params.put("muid", muid);
        params.put("library_id", libraryId);

        Request<JSONArray> request = new JsonArrayRequest(ApiConstants.BASE_URL + "api_v1/view_expanse.php", new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                if (requestEntries != entries) {
                    return;
                }
                for (int i = 0; i < response.length(); i++) {
                    // The entry is added even when a field fails to parse. It keeps whatever was
                    // set before the exception: a non-numeric f_amount is still shown in the list,
                    // but it is not counted in netTotal.
                    LedgerEntry entry = new LedgerEntry();
                    try {
                        JSONObject jsonObject = response.getJSONObject(i);
                        entry.setDate(jsonObject.getString("date"));
                        entry.setAmount(jsonObject.getString("f_amount"));
                        entry.setType("debit");
                        entry.setDetails("Paid for " + jsonObject.getString("title"));
                        // Each expense lowers the total, for example f_amount "150" subtracts
                        // 150.0.
                        netTotal -= Double.parseDouble(jsonObject.getString("f_amount"));
                    } catch (JSONException | NumberFormatException e) {
                        e.printStackTrace();
                    }
                    entries.add(entry);
                }
                // Collections are fetched only after the expense rows have been added, so both
                // kinds end up in one list before sorting.
                fetchCollections();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (requestEntries != entries) {
                    return;
                }
                // A failed expense request still goes on to collections, so the sheet can show
                // credits only, with a total built from those alone.
                fetchCollections();
            }
        }, params);
        request.setRetryPolicy(new RetryPolicy() {
            @Override
            public int getCurrentRetryCount() {
                return 500000;
            }

            @Override
            public int getCurrentTimeout() {
                return 500000;
            }

            @Override
            public void retry(VolleyError error) throws VolleyError {
                throw error;
            }
        });
        ScreenQueue.of(BalanceSheet.this).add(request);
    }

    /**
     * Asks coll_range.php for collections matching the same filter, appends them as credits, sorts
     * the merged list, attaches a new adapter and shows the signed total.
     */
    private void fetchCollections() {
        if (entries.size() == 0) {
            // When no expense was added, the list is swapped for a new empty one. The collection
            // callbacks then compare against this new list.
            entries = new ArrayList<LedgerEntry>();
        }
        final List<LedgerEntry> requestEntries = entries;
        Map<String, String> params = new HashMap<>();
        // Same three-way parameter choice as fetchExpenses, but under the "collection" key.
        if (singleDate.equals("") && fromDate.equals("") && toDate.equals("")) {
            params.put("collection", "all");
        } else if (!(singleDate.equals("")) && fromDate.equals("") && toDate.equals("")) { //single date
            params.put("date", singleDate);
            params.put("collection", singleDate);
        } else { //range
            params.put("date1", fromDate);
            params.put("date2", toDate);
            params.put("collection", fromDate + toDate);
        }
        params.put("type", "all");
        params.put("muid", muid);
        params.put("library_id", libraryId);
        Request<JSONArray> request = new JsonArrayRequest(ApiConstants.BASE_URL + "api_v1/coll_range.php", new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                if (requestEntries != entries) {
                    return;
                }
                // The spinner is hidden only when the response belongs to the current load. A
                // dropped stale response leaves it showing for the newer load.
                progressBar.setVisibility(View.GONE);
                for (int i = 0; i < response.length(); i++) {
                    LedgerEntry entry = new LedgerEntry();
                    try {
                        JSONObject jsonObject = response.getJSONObject(i);
                        entry.setDate(jsonObject.getString("entry_date"));
                        entry.setAmount(jsonObject.getString("amount"));
                        entry.setType("credit");
                        // Details read "Received from " followed by the member name and the
                        // invoice number in parentheses, with no space before the parenthesis.
                        entry.setDetails("Received from " + jsonObject.getString("member_name") + "(" + jsonObject.getString("invoice_no") + ")");
                        // A blank amount is left out of the total, but the entry is still listed
                        // with its blank amount. Non-numeric text is caught below.
                        if (!(jsonObject.getString("amount").trim().equals(""))) {
                            netTotal += Double.parseDouble(jsonObject.getString("amount"));
                        }

                    } catch (JSONException | NumberFormatException e) {
                        e.printStackTrace();
                    }
                    entries.add(entry);
                }
                // An empty result shows an empty list and no total, and hides the export row.
                if (entries.size() > 0) {
                    // Sorts newest first. Collections.sort is stable, so entries with equal dates
                    // keep their insertion order, with expenses before collections.
                    Collections.sort(entries, dateComparator);
                    entryAdapter = new LedgerEntryAdapter(entries);
                    balanceSheetList.setAdapter(entryAdapter);
                    // A zero or positive total gets an explicit "+" and is shown green. A negative
                    // total already carries "-" from the double's text form. For example, 200
                    // collected and 350 spent shows "-150.0" in red, and zero shows "+0.0".
                    if (netTotal >= 0) {
                        totalText.setText("+" + netTotal);
                        totalText.setTextColor(Color.parseColor("#52a552"));
                    } else {
                        totalText.setText("" + netTotal);
                        totalText.setTextColor(Color.RED);
                    }
                    exportLayout.setVisibility(View.VISIBLE);
                } else {
                    balanceSheetList.setAdapter(new LedgerEntryAdapter(entries));
                    totalText.setText("");
                    exportLayout.setVisibility(View.GONE);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (requestEntries != entries) {
                    return;
                }
                progressBar.setVisibility(View.GONE);
                // Any expenses already added are still listed, but the total is blanked and export
                // stays hidden after a failed collection request.
                balanceSheetList.setAdapter(new LedgerEntryAdapter(entries));
                totalText.setText("");
                exportLayout.setVisibility(View.GONE);
            }
        }, params);
        request.setRetryPolicy(new RetryPolicy() {
            @Override
            public int getCurrentRetryCount() {
                return 500000;
            }

            @Override
            public int getCurrentTimeout() {
                return 500000;
            }

            @Override
            public void retry(VolleyError error) throws VolleyError {
                throw error;
            }
        });
        ScreenQueue.of(BalanceSheet.this).add(request);
    }

    /**
     * Opens a date picker on today's date and writes the chosen date into textView as
     * "yyyy-MM-dd", which is the form the fetch and export code expect.
     */
    private void showDatePicker(final TextView textView) {
        Calendar calendar = Calendar.getInstance();
        pickerYear = calendar.get(Calendar.YEAR);
        pickerMonth = calendar.get(Calendar.MONTH);
        pickerDay = calendar.get(Calendar.DAY_OF_MONTH);
        datePickerDialog = new android.app.DatePickerDialog(BalanceSheet.this, R.style.MyDialogTheme, new android.app.DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int i, int i1, int i2) {
                // The picker's month is zero-based, hence the +1. Picking the fifth day of month
                // index 2 builds "5-3-" plus the year, which parses as the 5th of March and is
                // written back as year-"03-05".
                String date = i2 + "-" + (i1 + 1) + "-" + i;
                Date date_show = null;
                DateFormat format = new SimpleDateFormat("dd-MM-yyyy");
                try {
                    date_show = format.parse(date);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
                String shown_date = formatter.format(date_show);
                textView.setText(shown_date);
            }
        }, pickerYear, pickerMonth, pickerDay);
        datePickerDialog.show();
    }

    /**
     * Modal dialog for choosing one day or a from-to range. OK stores the filter and reloads
     * through fetchExpenses only when the input passes the checks, and Cancel leaves the current
     * filter unchanged.
     */
    private void showDateRangeDialog() {
        final Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.dialog_collrange);
        // Not cancelable, so tapping outside or pressing back does not close it. Only Cancel or a
        // valid OK dismisses it.
        dialog.setCancelable(false);
        RadioGroup radioGroup = (RadioGroup) dialog.findViewById(R.id.rg_reportby);
        RadioButton rb_day = (RadioButton) dialog.findViewById(R.id.rb_date);
        rb_day.setChecked(true);
        final TextView dateText = (TextView) dialog.findViewById(R.id.tv_date);
        final TextView fromText = (TextView) dialog.findViewById(R.id.tv_fromdate);
        final TextView toText = (TextView) dialog.findViewById(R.id.tv_todate);
        final LinearLayout dateLayout = (LinearLayout) dialog.findViewById(R.id.lldate);
        final LinearLayout fromLayout = (LinearLayout) dialog.findViewById(R.id.llfrom);
        final LinearLayout toLayout = (LinearLayout) dialog.findViewById(R.id.llto);
        // The dialog opens with the single-day fields shown and the range fields hidden.
        dateLayout.setVisibility(View.VISIBLE);
        fromLayout.setVisibility(View.GONE);
        toLayout.setVisibility(View.GONE);


        // Switches rangeMode and shows only the fields of the selected mode, so the OK handler
        // reads the matching text views.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.rb_date:
                        rangeMode = "day";
                        dateLayout.setVisibility(View.VISIBLE);
                        fromLayout.setVisibility(View.GONE);
                        toLayout.setVisibility(View.GONE);
                        break;
                    case R.id.rb_daterange:
                        rangeMode = "range";
                        dateLayout.setVisibility(View.GONE);
                        fromLayout.setVisibility(View.VISIBLE);
                        toLayout.setVisibility(View.VISIBLE);
                        break;
                }
            }
        });
        // The id is used as it appears in the layout.
        final Button cancel = (Button) dialog.findViewById(R.id.btn_cancle);
        final Button ok = (Button) dialog.findViewById(R.id.btn_ok);
        dateText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDatePicker(dateText);
            }
        });
        fromText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDatePicker(fromText);
            }
        });
        toText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDatePicker(toText);
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Closes without touching the filter fields, so the current list stays as it is.
                dialog.dismiss();
            }
        });
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Day mode needs a non-empty date. A valid date clears the range fields so
                // fetchExpenses takes the single-date branch.
                if (rangeMode.equals("day")) {
                    if (dateText.getText().toString().trim().equals("")) {
                        AddMember.showMessage(BalanceSheet.this, BalanceSheet.this.getResources().getString(R.string.select_date), "e");
                    } else {
                        dialog.dismiss();
                        singleDate = dateText.getText().toString().trim();
                        fromDate = "";
                        toDate = "";
                        fetchExpenses();
                    }
                } else {
                    if (fromText.getText().toString().trim().equals("")) {
                        AddMember.showMessage(BalanceSheet.this, BalanceSheet.this.getResources().getString(R.string.slct_strt_date), "e");
                    } else if (toText.getText().toString().trim().equals("")) {
                        AddMember.showMessage(BalanceSheet.this, BalanceSheet.this.getResources().getString(R.string.slct_end_date), "e");
                    } else {
                        // The dates are stored only after they pass the check, so after a rejected
                        // range the dialog stays open and fromDate and toDate keep their previous
                        // values for a later export or reload.
                        DateFormat format = new SimpleDateFormat("yyyy-MM-dd");
                        Date date1 = null;
                        Date date2 = null;
                        try {
                            date1 = format.parse(fromText.getText().toString().trim());
                            date2 = format.parse(toText.getText().toString().trim());
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }

                        // The range must be strictly increasing. Equal dates show
                        // invalid_date_one, and a start after the end shows invalid_date_two, with
                        // the dialog left open in both cases.
                        if (date1.before(date2)) {
                            dialog.dismiss();
                            fromDate = fromText.getText().toString().trim();
                            toDate = toText.getText().toString().trim();
                            singleDate = "";
                            fetchExpenses();
                        } else if (date1.equals(date2)) {
                            AddMember.showMessage(BalanceSheet.this, BalanceSheet.this.getResources().getString(R.string.invalid_date_one), "e");
                        } else {
                            AddMember.showMessage(BalanceSheet.this, BalanceSheet.this.getResources().getString(R.string.invalid_date_two), "e");
                        }
                    }
                }
            }
        });

        // The width is set after show, once the dialog's window has been laid out, so it stretches
        // to the screen width.
        dialog.show();
        Window window = dialog.getWindow();
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Makes sure the Balance Sheet/Excel folders exist, names the report after the filter, and
     * calls ExcelExporter on a worker thread with the current entries and the total text shown on
     * screen.
     */
    private void exportExcel() {
        File balanceFolder = new File(getExternalFilesDir("") + File.separator + getString(R.string.app_folder) + "/Balance Sheet");
        if (!balanceFolder.isDirectory()) {
            balanceFolder.mkdirs();
        }
        File balanceFolderExcel = new File(getExternalFilesDir("") + File.separator + getString(R.string.app_folder) + "/Balance Sheet/Excel");
        if (!balanceFolderExcel.isDirectory()) {
            balanceFolderExcel.mkdirs();
        }
        reportTitle = "";
        // The name depends on the filter. No filter gives the overall label plus "_" and today's
        // date. One day gives the sheet label plus "_" and that day. A range gives both dates
        // joined by the to_und string.
        if (singleDate.equals("") && fromDate.equals("") && toDate.equals("")) {
            Date todaysdate = Calendar.getInstance().getTime();
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
            String formatted_date = formatter.format(todaysdate);
            reportTitle = getResources().getString(R.string.blnc_sht_ovrol) + "_" + formatted_date;
        } else if ((!singleDate.equals("")) && fromDate.equals("") && toDate.equals("")) {
            reportTitle = getResources().getString(R.string.blnc_sht) + "_" + singleDate;
        } else {
            reportTitle = getResources().getString(R.string.blnc_sht) + "_" + fromDate + getResources().getString(R.string.to_und) + toDate;
        }

        // The dialog cannot be cancelled and blocks the screen until the worker thread dismisses
        // it.
        final ProgressDialog progressDialog = ProgressDialog.show(BalanceSheet.this, getResources().getString(R.string.pls_wait), getResources().getString(R.string.gnrtng_blnc_rprt), false, false);
        Runnable progressRunnable = new Runnable() {

            @Override
            public void run() {
                // The total is taken from totalText, so the exported value keeps the "+" prefix
                // and the formatting used on screen.
                reportExporter.exportBalanceSheet(getResources().getString(R.string.blnc_sheet), reportTitle, entries, totalText.getText().toString());
                progressDialog.dismiss();
            }
        };

        Thread thread = new Thread(progressRunnable);
        thread.start();
    }

    /**
     * Builds an A4 PDF in pdfDir named reportTitle.pdf. It has a header with the optional logo,
     * the library name, a heading and the period, then one row per entry and a net total row, and
     * finally posts a message and a share intent to the UI thread. The click handler must set
     * pdfDir first.
     */
    private void generatePdf() throws FileNotFoundException, DocumentException {
        BaseColor headerGray = com.itextpdf.text.html.WebColors.getRGBColor("#e0e0e0");
        BaseColor cellWhite = com.itextpdf.text.html.WebColors.getRGBColor("#FFFFFF");
        BaseColor borderGray = com.itextpdf.text.html.WebColors.getRGBColor("#E0E0E0");
        // A4 page with 10 point margins on every side.
        Document pdfDocument = new Document(PageSize.A4, 10, 10, 10, 10);
        try {
            String fontPath = "assets/fonts/arimoregular.ttf";
            // If the font cannot be loaded, the outer catch takes the exception: no file is
            // written and no share intent is shown.
            BaseFont bf = BaseFont.createFont(fontPath, "UTF-8", BaseFont.EMBEDDED);
            reportTitle = "";
            String title = null;
            // Same file-name rule as exportExcel. In addition it builds the visible period line:
            // the overall label, one formatted day, or "from to_spc to".
            if (singleDate.equals("") && fromDate.equals("") && toDate.equals("")) {
                Date todaysdate = Calendar.getInstance().getTime();
                SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
                String formatted_date = formatter.format(todaysdate);
                reportTitle = getResources().getString(R.string.blnc_sht_ovrol) + "_" + formatted_date;
                title = getResources().getString(R.string.ovrol_rcrd);
            } else if ((!singleDate.equals("")) && fromDate.equals("") && toDate.equals("")) {
                reportTitle = getResources().getString(R.string.blnc_sht) + "_" + singleDate;
                title = formatDate(singleDate);
            } else {
                reportTitle = getResources().getString(R.string.blnc_sht) + "_" + fromDate + getResources().getString(R.string.to_und) + toDate;
                title = formatDate(fromDate) + " " + getResources().getString(R.string.to_spc) + " " + formatDate(toDate);
            }
            // FileOutputStream truncates an existing file, so exporting with the same filter again
            // overwrites the earlier PDF.
            pdfFile = new File(pdfDir, reportTitle + ".pdf");
            PdfWriter.getInstance(pdfDocument, new FileOutputStream(pdfFile));
            pdfDocument.open();

            // Two equal header columns. The first row is an empty borderless cell spanning both
            // columns.
            PdfPTable headerTable = new PdfPTable(2);
            headerTable.setWidthPercentage(100);
            float[] headerwidth = {50, 50};
            headerTable.setWidths(headerwidth);
            headerTable.setSpacingBefore(0);
            headerTable.setSpacingAfter(0);
            PdfPCell pdfCell = new PdfPCell();
            pdfCell.setColspan(2);
            pdfCell.setBorder(Rectangle.NO_BORDER);
            headerTable.addCell(pdfCell);
            try {
                final Font fontBold = new com.itextpdf.text.Font(bf, 24, Font.BOLD, BaseColor.BLACK);
                final Font fontHeading = new com.itextpdf.text.Font(bf, 18, Font.BOLD, BaseColor.BLACK);
                final Font fontReport = new com.itextpdf.text.Font(bf, 16, Font.NORMAL, BaseColor.BLACK);
                final Font fontNormal = new com.itextpdf.text.Font(bf, 12, Font.NORMAL, BaseColor.BLACK);
                final Font fontNormalBlack = new com.itextpdf.text.Font(bf, 13, Font.BOLD, BaseColor.DARK_GRAY);
                final Font fontBoldBlack = new Font(bf, 12, Font.BOLD, BaseColor.BLACK);
                final Font fontNormalBlack14 = new com.itextpdf.text.Font(Font.FontFamily.TIMES_ROMAN, 14, Font.NORMAL, BaseColor.BLACK);
                final Font fontNormalRed14 = new com.itextpdf.text.Font(Font.FontFamily.TIMES_ROMAN, 14, Font.NORMAL, BaseColor.RED);
                final Font boldItalicFont = new com.itextpdf.text.Font(bf, 10, Font.NORMAL, BaseColor.BLACK);
                final Font fontBoldBlack14 = new com.itextpdf.text.Font(Font.FontFamily.TIMES_ROMAN, 14, Font.BOLD, BaseColor.BLACK);
                final Font fontBoldRed14 = new com.itextpdf.text.Font(Font.FontFamily.TIMES_ROMAN, 14, Font.BOLD, BaseColor.RED);
                // RGB 82, 165, 82 matches the "#52a552" green used for a positive total on screen.
                final Font fontBoldGreen14 = new com.itextpdf.text.Font(Font.FontFamily.TIMES_ROMAN, 14, Font.BOLD, new com.itextpdf.text.BaseColor(82, 165, 82));

                // Without a usable logo, a single cell spans both columns and holds three centred
                // lines: the library name, the heading and the period. With a logo, the logo fills
                // the left cell and the same three lines go in the right cell.
                if (logoName.equals("") || logoBitmap == null) {
                    pdfCell = new PdfPCell();
                    pdfCell.setColspan(2);
                    pdfCell.setBorder(Rectangle.NO_BORDER);
                    pdfCell.setPaddingBottom(10);
                    pdfCell.setPaddingTop(10);
                    Paragraph orgHead = new Paragraph(libraryName, fontBold);
                    orgHead.setAlignment(Paragraph.ALIGN_CENTER);
                    orgHead.setLeading(20, 0);
                    orgHead.setPaddingTop(8);
                    pdfCell.addElement(orgHead);

                    String h1 = getResources().getString(R.string.blnc_sheet_spc) + " ";
                    Paragraph orgHead1 = new Paragraph(h1, fontHeading);
                    orgHead1.setAlignment(Paragraph.ALIGN_CENTER);
                    orgHead1.setLeading(20, 0);
                    orgHead1.setPaddingTop(8);
                    pdfCell.addElement(orgHead1);

                    Paragraph orgHead2 = new Paragraph(title, fontReport);
                    orgHead2.setAlignment(Paragraph.ALIGN_CENTER);
                    orgHead2.setLeading(20, 0);
                    orgHead2.setPaddingTop(8);
                    pdfCell.addElement(orgHead2);
                    headerTable.addCell(pdfCell);
                } else {
                    pdfCell = new PdfPCell();
                    pdfCell.setBorder(Rectangle.NO_BORDER);
                    try {
                        ByteArrayOutputStream stream = new ByteArrayOutputStream();
                        // The bitmap is re-encoded as PNG bytes so that iText's Image can read it.
                        // PNG is lossless, so the quality value 100 has no effect.
                        logoBitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
                        Image customerImg = Image.getInstance(stream.toByteArray());
                        // Scales the logo to fit within 200 by 100 points while keeping its aspect
                        // ratio.
                        customerImg.scaleToFit(200, 100);
                        customerImg.setAlignment(Image.MIDDLE);
                        pdfCell.addElement(customerImg);
                        pdfCell.setHorizontalAlignment(Element.ALIGN_CENTER);
                        pdfCell.setPaddingBottom(5);
                        pdfCell.setPaddingTop(5);
                        headerTable.addCell(pdfCell);
                    } catch (IOException ex) {
                        // The logo could not be read: stop without writing the rest of the report
                        return;
                    }
                    pdfCell = new PdfPCell();
                    pdfCell.setBorder(Rectangle.NO_BORDER);
                    pdfCell.setPaddingBottom(10);
                    pdfCell.setPaddingTop(10);

                    Paragraph orgHead = new Paragraph(libraryName, fontBold);
                    orgHead.setAlignment(Paragraph.ALIGN_CENTER);
                    orgHead.setLeading(20, 0);
                    orgHead.setPaddingTop(8);
                    pdfCell.addElement(orgHead);

                    String h1 = getResources().getString(R.string.blnc_sheet_spc) + " ";
                    Paragraph orgHead1 = new Paragraph(h1, fontHeading);
                    orgHead1.setAlignment(Paragraph.ALIGN_CENTER);
                    orgHead1.setLeading(20, 0);
                    orgHead1.setPaddingTop(8);
                    pdfCell.addElement(orgHead1);

                    Paragraph orgHead2 = new Paragraph(title, fontReport);
                    orgHead2.setAlignment(Paragraph.ALIGN_CENTER);
                    orgHead2.setLeading(20, 0);
                    orgHead2.setPaddingTop(8);
                    pdfCell.addElement(orgHead2);
                    headerTable.addCell(pdfCell);
                }

                // Wraps the header table in a full-width one-column table, so it can be placed as
                // a single cell of the main table.
                PdfPTable table = new PdfPTable(1);
                table.setWidthPercentage(100);
                table.setSpacingBefore(0);
                table.setSpacingAfter(0);
                PdfPCell pdfCellIn = new PdfPCell();
                pdfCellIn.setColspan(1);
                pdfCellIn.setBorder(Rectangle.NO_BORDER);
                pdfCellIn.addElement(headerTable);
                table.addCell(pdfCellIn);



                // Main table with three columns in a 25:50:25 ratio. Its first cell carries the
                // wrapped header, so the header sits at the top of the same table as the data
                // rows.
                PdfPTable table1 = new PdfPTable(3);
                float[] columnWidths1 = {25, 50, 25};
                table1.setWidths(columnWidths1);
                table1.setSpacingBefore(0);
                table1.setSpacingAfter(0);
                PdfPCell pdfCell1 = new PdfPCell();
                pdfCell1.setColspan(8);
                pdfCell1.setBorder(Rectangle.NO_BORDER);
                pdfCell1.addElement(table);
                table1.addCell(pdfCell1);

                PdfPTable table2 = new PdfPTable(1);
                table2.setWidthPercentage(100);
                table2.setSpacingBefore(0);
                table2.setSpacingAfter(0);
                PdfPCell pdfCellIn1 = new PdfPCell();
                pdfCellIn1.setColspan(1);
                pdfCellIn1.setBorder(Rectangle.NO_BORDER);
                pdfCellIn1.addElement(headerTable);
                table2.addCell(pdfCellIn1);
                PdfPTable dataHead = new PdfPTable(3);
                float[] dataHeadwidth = {25, 50, 25};
                dataHead.setWidths(dataHeadwidth);
                dataHead.setSpacingBefore(0);
                dataHead.setSpacingAfter(0);
                PdfPCell pdfHead = new PdfPCell();
                pdfHead.setColspan(4);
                pdfHead.setBorder(Rectangle.NO_BORDER);
                pdfHead.addElement(table2);
                dataHead.addCell(pdfHead);

                pdfHead = new PdfPCell();
                pdfHead.setBorder(Rectangle.BOX);
                pdfHead.setBorderColor(borderGray);
                // Column headings in bold 14 point Times on a light grey background: date, details
                // and entry amount.
                Phrase para1 = new Phrase(getResources().getString(R.string.date), fontBoldBlack14);
                pdfHead = new PdfPCell(para1);
                pdfHead.setBackgroundColor(headerGray);
                pdfHead.setVerticalAlignment(Element.ALIGN_MIDDLE);
                pdfHead.setHorizontalAlignment(Element.ALIGN_CENTER);
                pdfHead.setPaddingBottom(8);
                table1.addCell(pdfHead);

                pdfHead = new PdfPCell();
                pdfHead.setBorder(Rectangle.BOX);
                pdfHead.setBorderColor(borderGray);
                Phrase para2 = new Phrase(getResources().getString(R.string.details), fontBoldBlack14);
                pdfHead = new PdfPCell(para2);
                pdfHead.setBackgroundColor(headerGray);
                pdfHead.setVerticalAlignment(Element.ALIGN_MIDDLE);
                pdfHead.setHorizontalAlignment(Element.ALIGN_CENTER);
                pdfHead.setPaddingBottom(8);
                table1.addCell(pdfHead);

                pdfHead = new PdfPCell();
                pdfHead.setBorder(Rectangle.BOX);
                pdfHead.setBorderColor(borderGray);
                Phrase para5 = new Phrase(getResources().getString(R.string.entry), fontBoldBlack14);
                pdfHead = new PdfPCell(para5);
                pdfHead.setBackgroundColor(headerGray);
                pdfHead.setVerticalAlignment(Element.ALIGN_MIDDLE);
                pdfHead.setHorizontalAlignment(Element.ALIGN_CENTER);
                pdfHead.setPaddingBottom(8);
                table1.addCell(pdfHead);
                // One row per entry, in the list's current newest-first order.
                for (LedgerEntry e : entries) {
                    pdfHead = new PdfPCell();
                    pdfHead.setBorder(Rectangle.BOX);
                    pdfHead.setBorderColor(borderGray);
                    // The date is shown in formatDate's "MMM dd, yyyy" form. The details text is
                    // printed exactly as built by the fetch callbacks.
                    Phrase para7 = new Phrase(formatDate(e.getDate()), fontNormalBlack14);
                    pdfHead = new PdfPCell(para7);
                    pdfHead.setBackgroundColor(cellWhite);
                    pdfHead.setVerticalAlignment(Element.ALIGN_MIDDLE);
                    pdfHead.setHorizontalAlignment(Element.ALIGN_CENTER);
                    pdfHead.setPaddingBottom(8);
                    pdfHead.setPaddingLeft(5);
                    table1.addCell(pdfHead);

                    pdfHead = new PdfPCell();
                    pdfHead.setBorder(Rectangle.BOX);
                    pdfHead.setBorderColor(borderGray);
                    Phrase para8 = new Phrase(e.getDetails(), fontNormalBlack14);
                    pdfHead = new PdfPCell(para8);
                    pdfHead.setBackgroundColor(cellWhite);
                    pdfHead.setVerticalAlignment(Element.ALIGN_MIDDLE);
                    pdfHead.setHorizontalAlignment(Element.ALIGN_CENTER);
                    pdfHead.setPaddingBottom(8);
                    pdfHead.setPaddingLeft(5);
                    table1.addCell(pdfHead);

                    pdfHead = new PdfPCell();
                    pdfHead.setBorder(Rectangle.BOX);
                    pdfHead.setBorderColor(borderGray);
                    // Credit amounts get "+" in black. Every other type, which here is only
                    // "debit", gets "-" in red. The amount is the string received from the server.
                    if (e.getType().equalsIgnoreCase("credit")) {
                        Phrase para9 = new Phrase("+" + e.getAmount(), fontNormalBlack14);
                        pdfHead = new PdfPCell(para9);
                    } else {
                        Phrase para9 = new Phrase("-" + e.getAmount(), fontNormalRed14);
                        pdfHead = new PdfPCell(para9);
                    }
                    pdfHead.setBackgroundColor(cellWhite);
                    pdfHead.setVerticalAlignment(Element.ALIGN_MIDDLE);
                    pdfHead.setHorizontalAlignment(Element.ALIGN_CENTER);
                    pdfHead.setPaddingBottom(8);
                    pdfHead.setPaddingLeft(5);
                    table1.addCell(pdfHead);
                }

                // Net total row: the label spans the first two columns and the value goes in the
                // third, both without borders.
                pdfHead = new PdfPCell();
                pdfHead.setBorder(Rectangle.NO_BORDER);
                pdfHead.setBorderColor(borderGray);
                Phrase para10 = new Phrase(getResources().getString(R.string.net_saving), fontBoldBlack14);
                pdfHead = new PdfPCell(para10);
                pdfHead.setColspan(2);
                pdfHead.setBackgroundColor(cellWhite);
                pdfHead.setPaddingBottom(8);
                pdfHead.setPaddingRight(5);
                pdfHead.setVerticalAlignment(Element.ALIGN_MIDDLE);
                pdfHead.setHorizontalAlignment(Element.ALIGN_CENTER);
                table1.addCell(pdfHead);

                pdfHead = new PdfPCell();
                pdfHead.setBorder(Rectangle.NO_BORDER);
                pdfHead.setBorderColor(borderGray);
                // Colour is picked from the screen text: a text containing "+" prints green,
                // anything else prints red. This matches the sign rule used in fetchCollections.
                if (totalText.getText().toString().contains("+")) {
                    Phrase para11 = new Phrase(totalText.getText().toString(), fontBoldGreen14);
                    pdfHead = new PdfPCell(para11);
                } else {
                    Phrase para11 = new Phrase(totalText.getText().toString(), fontBoldRed14);
                    pdfHead = new PdfPCell(para11);
                }
                pdfHead.setBackgroundColor(cellWhite);
                pdfHead.setPaddingBottom(8);
                pdfHead.setPaddingRight(8);
                pdfHead.setVerticalAlignment(Element.ALIGN_MIDDLE);
                pdfHead.setHorizontalAlignment(Element.ALIGN_CENTER);
                table1.addCell(pdfHead);

                // Fixes the table at the A4 width minus 50 points. Locking it makes iText use this
                // absolute width.
                table1.setTotalWidth(PageSize.A4.getWidth() - 50);
                table1.setLockedWidth(true);
                pdfDocument.add(table1);

                // Toasts and starting an activity have to happen on the main thread, so the rest
                // of the work is posted there from the worker thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        AddMember.showMessage(BalanceSheet.this, BalanceSheet.this.getResources().getString(R.string.shr_blns_sht), "s");
                        // Lets the file:// URI below be shared without a FileUriExposedException
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            try {
                                // Invokes the StrictMode method by name through reflection. Any
                                // failure here is only logged, and the share below still goes
                                // ahead.
                                Method m = StrictMode.class.getMethod("disableDeathOnFileUriExposure");
                                m.invoke(null);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        // Installs a VM policy built with no penalties, replacing any policy set
                        // earlier in the process.
                        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
                        StrictMode.setVmPolicy(builder.build());
                        try {
                            String urlString = pdfFile.getPath();
                            Intent i = new Intent(android.content.Intent.ACTION_SEND);
                            i.setType("application/pdf");
                            // From Android N on, the file is shared through FileProvider. The
                            // authority string must match the provider declared for the app, and
                            // the read flag lets the receiving app open the content URI. Older
                            // versions get a plain file URI.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                i.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                i.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(BalanceSheet.this, "com.fenbevex.golibrary.fileProvider", pdfFile));
                            } else {
                                i.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + urlString));
                            }
                            i.putExtra(android.content.Intent.EXTRA_SUBJECT,
                                    "BookHub");
                            // Sends the intent directly, without a chooser. If no app can handle
                            // PDFs, the ActivityNotFoundException is caught and nothing further is
                            // shown.
                            startActivity(i);
                        } catch (ActivityNotFoundException exception) {
                        }
                    }
                });
            } catch (com.itextpdf.text.DocumentException de) {
                Log.e("PDFCreator", "DocumentException:" + de);
            } finally {
                // Closing the document flushes and finishes the file. It runs in finally so the
                // writer is closed even after a DocumentException.
                pdfDocument.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_collection, menu);
        // Reuses the collection screen's menu and hides five of its items. Only "all" and "custom"
        // are handled in onOptionsItemSelected.
        MenuItem item_filter = menu.findItem(R.id.menu_filter);
        item_filter.setVisible(false);
        MenuItem item_today = menu.findItem(R.id.menu_today);
        item_today.setVisible(false);
        MenuItem item_week = menu.findItem(R.id.menu_week);
        item_week.setVisible(false);
        MenuItem item_month = menu.findItem(R.id.menu_month);
        item_month.setVisible(false);
        MenuItem item_year = menu.findItem(R.id.menu_year);
        item_year.setVisible(false);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        int id = item.getItemId();

        // Home finishes the activity, "all" clears every filter field and reloads, and "custom"
        // opens the date dialog. Returning true for every id means no item is passed on to super.
        switch (id) {
            case android.R.id.home:
                finish();
                break;
            case R.id.menu_all:
                singleDate = "";
                fromDate = "";
                toDate = "";
                fetchExpenses();
                break;
            case R.id.menu_custom:
                showDateRangeDialog();
                break;
            default:
                break;
        }
        return true;
    }

    // Sorts entries by date, newest first
    static final Comparator<LedgerEntry> dateComparator = new Comparator<LedgerEntry>() {
        // A single formatter is shared by every comparison. It is used from the sort in
        // fetchCollections, which runs in a network callback on the main thread.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");

        @Override
        public int compare(LedgerEntry first, LedgerEntry second) {
            Date date1 = null, date2 = null;
            try {
                date1 = formatter.parse(first.getDate());
                date2 = formatter.parse(second.getDate());
            } catch (ParseException e) {
                e.printStackTrace();
            }
            // Orders by timestamp, descending: a later date returns -1 and comes first. Equal
            // dates return 0, so the stable sort keeps their existing order.
            if (date1.getTime() > date2.getTime())
                return -1;
            else if (date1.getTime() == date2.getTime())
                return 0;
            else
                return 1;
        }
    };
}
