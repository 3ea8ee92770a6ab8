/*
 * Shows a member report for the library saved in shared preferences and lets the user export it.
 * The rows come from a server endpoint chosen by a spinner of member categories, and the export
 * goes either through ExcelExporter or to a PDF built with iText that is then sent to another app.
 * onCreate computes the date bounds, reads the session ids and wires the spinner and both export
 * buttons. Each spinner selection calls loadMembers, which installs a new members list and fills
 * the RecyclerView only when the Volley response for that same list arrives. Both exports read the
 * current members list on a worker thread behind a modal progress dialog. The PDF path also
 * depends on pdfFolder being set by its click handler and on selectedType for the file name and
 * subtitle.
 */
package com.fenbevex.golibrary.excelreport.activity;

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
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;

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
import com.fenbevex.golibrary.helper.JsonArrayRequest;
import com.fenbevex.golibrary.helper.ScreenQueue;
import com.fenbevex.golibrary.member.activity.AddMember;
import com.fenbevex.golibrary.memberreport.list.MemberAdapter;
import com.fenbevex.golibrary.memberreport.list.MemberItem;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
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

public class ViewExcel extends AppCompatActivity {
    /**
     * btnExport starts the Excel export and tvExportPdf the PDF export. Both buttons, along with
     * headerLayout and exportLayout, are hidden while a load is running and shown again only after
     * a successful response.
     */
    TextView btnExport,tvExportPdf;
    /**
     * Replaced by a new list on every loadMembers call. The identity of that list is how the
     * response callbacks tell whether they are still current, and both exports read whatever list
     * is here when they are clicked.
     */
    List<MemberItem> members;
    RecyclerView recyclerView;
    /**
     * Rebuilt over the new list on each successful response rather than updated in place.
     */
    MemberAdapter memberAdapter;
    /**
     * Read in onCreate from two preference files and defaulting to empty strings when absent.
     * memberUid and libraryId are sent with every request, and libraryName is printed as the PDF
     * heading.
     */
    String memberUid,libraryId,libraryName;
    ExcelExporter exporter;
    Spinner memberTypeSpinner;
    /**
     * Reassigned on every loadMembers call, so each load shows and dismisses its own dialog
     * through this field.
     */
    ProgressDialog progressDialog;
    /**
     * Spinner label of the current category, also used as the PDF file name and as the bracketed
     * subtitle inside the PDF.
     */
    String selectedType;
    /**
     * Spinner labels in display order; the spinner position indexes this list directly.
     */
    List<String> memberTypes;
    ArrayAdapter<String> memberTypeAdapter;
    LinearLayout headerLayout,exportLayout;
    /**
     * yyyy-MM-dd strings computed once in onCreate as offsets from the current day, used as the
     * date1 and date2 bounds of the expiry-window requests.
     */
    String dateToday,dateIn2Days,dateIn3Days,dateIn6Days,dateIn7Days,dateIn14Days;
    private String pdfFolderPath;
    /**
     * pdfFolder is set by the PDF click handler before the worker thread starts. pdfFile is
     * created by exportPdf and later read by the share intent posted to the UI thread.
     */
    private File pdfFolder,pdfFile;
    /**
     * Writes the loaded list through ExcelExporter on a background thread; with an empty list
     * nothing happens and no message is shown. The report folder and its Excel subfolder under the
     * app's external files directory are created first, and the mkdirs results are ignored. A
     * non-cancelable dialog stays up until exportToExcel returns, and then the worker thread
     * dismisses it.
     */
    private void exportExcel() {
        if (members.size() > 0) {
            String reportPath = getExternalFilesDir("") + "/" + getString(R.string.app_folder) + "/Member Report";
            File reportDir = new File(reportPath);
            if (!reportDir.isDirectory()) {
                reportDir.mkdirs();
            }

            String excelFolderPath = getExternalFilesDir("") + "/" + this.getString(R.string.app_folder) + "/Member Report/Excel";
            File excelDir = new File(excelFolderPath);

            if (!excelDir.isDirectory()) {
                excelDir.mkdirs();
            }
            // The name is the prefix followed by currentTimestamp, so two exports started within
            // the same second get the same name.
            final String reportName = "Member_Report_" + this.currentTimestamp();
            final ProgressDialog dialog = ProgressDialog.show(this, getResources().getString(R.string.pls_wait), getResources().getString(R.string.gnrtng_mem_rprt), false, false);
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    // Passes the members reference captured at this moment; a later spinner change
                    // installs a different list and does not affect this export.
                    exporter.exportToExcel("Member", reportName, members);
                    dialog.dismiss();
                }
            };

            Thread thread = new Thread(runnable);
            thread.start();
        }
    }
    /**
     * Formats the current time as day-month-year followed by hours, minutes and seconds, using the
     * default locale and time zone, for use in the report name.
     */
    private String currentTimestamp() {
        SimpleDateFormat formatter = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
        Date date = new Date();
        String todaysDate = formatter.format(date);
        return todaysDate;
    }
    /**
     * Seven labels in a fixed order. loadMembers compares the selected label against these same
     * resource strings to pick an endpoint, so a label added here needs a matching branch there.
     */
    private void setupMemberTypes() {
        memberTypes=new ArrayList<>();
        memberTypes.add(getResources().getString(R.string.ttl_mmbr));
        memberTypes.add(getResources().getString(R.string.live_member));
        memberTypes.add(getResources().getString(R.string.exp_mmbr));
        memberTypes.add(getResources().getString(R.string.exp_1_3));
        memberTypes.add(getResources().getString(R.string.exp_4_7));
        memberTypes.add(getResources().getString(R.string.exp_8_15));
        memberTypes.add(getResources().getString(R.string.due_amt));
        // The spinner row uses the app's own layout, and the open dropdown uses the platform's
        // standard dropdown layout.
        memberTypeAdapter=new ArrayAdapter<>(this, R.layout.spinner_item,memberTypes);
        memberTypeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        memberTypeSpinner.setAdapter(memberTypeAdapter);
    }
    /**
     * Starts a fresh load for one category. A new empty list is put into members before the
     * request, the result views are hidden and a progress dialog is shown. Both callbacks compare
     * their captured list with members, so only the response to the latest selection updates the
     * screen and a slower earlier response is dropped.
     */
    private void loadMembers(String memberType) {
        final List<MemberItem> loadList = new ArrayList<>();
        members = loadList;
        headerLayout.setVisibility(View.GONE);
        btnExport.setVisibility(View.GONE);
        exportLayout.setVisibility(View.GONE);
        progressDialog=new ProgressDialog(this);
        progressDialog.setMessage(getResources().getString(R.string.pls_wait));
        progressDialog.show();
        // Each of the seven labels from setupMemberTypes has one branch, matched
        // case-insensitively. The three plain list categories share one endpoint and differ only
        // in the optional type parameter. The three expiry windows share a second endpoint with
        // date1 and date2 bounds, and dues use a third endpoint with no extra parameter.
        String url = "";
        Map<String,String> params=new HashMap<>();
        if(memberType.equalsIgnoreCase(getResources().getString(R.string.ttl_mmbr))){
            url = ApiConstants.BASE_URL + "api_v1/view_member.php";
        }else if(memberType.equalsIgnoreCase(getResources().getString(R.string.live_member))){
            url = ApiConstants.BASE_URL + "api_v1/view_member.php";
            params.put("type","live");
        }else if(memberType.equalsIgnoreCase(getResources().getString(R.string.exp_mmbr))){
            url = ApiConstants.BASE_URL + "api_v1/view_member.php";
            params.put("type","expired");
        }else if(memberType.equalsIgnoreCase(getResources().getString(R.string.exp_1_3))){
            url = ApiConstants.BASE_URL + "api_v1/expmember_drange.php";
            // With the offsets set in onCreate, this window runs from today to two days ahead. The
            // next runs from three to six days ahead and the last from seven to fourteen days
            // ahead, so the three windows never overlap.
            params.put("date1",dateToday);
            params.put("date2",dateIn2Days);
        }else if(memberType.equalsIgnoreCase(getResources().getString(R.string.exp_4_7))){
            url = ApiConstants.BASE_URL + "api_v1/expmember_drange.php";
            params.put("date1",dateIn3Days);
            params.put("date2",dateIn6Days);
        }else if(memberType.equalsIgnoreCase(getResources().getString(R.string.exp_8_15))){
            url = ApiConstants.BASE_URL + "api_v1/expmember_drange.php";
            params.put("date1",dateIn7Days);
            params.put("date2",dateIn14Days);
        }else if(memberType.equalsIgnoreCase(getResources().getString(R.string.due_amt))){
            url = ApiConstants.BASE_URL + "api_v1/due_report.php";
        }
        // Added after the branch, so every category sends the member uid and the library id.
        params.put("muid",memberUid);
        params.put("library_id",libraryId);
        Request<JSONArray> request = new JsonArrayRequest(
                url,
                new Response.Listener<JSONArray>() {
                    // Creates one MemberItem per array element and appends it to members, which is
                    // the same object as loadList at this point, then attaches a new adapter over
                    // it. If a field is missing from an element, the JSONException is only printed
                    // and the member is still added with whatever fields were set before the
                    // failure.
                    @Override
                    public void onResponse(JSONArray response) {
                        // A response for a list that has since been replaced is ignored.
                        if (loadList != members) {
                            return;
                        }
                        // Process the JSON
                        headerLayout.setVisibility(View.VISIBLE);
                        btnExport.setVisibility(View.VISIBLE);
                        exportLayout.setVisibility(View.VISIBLE);
                        // Loop through the array elements
                        for(int i=0;i<response.length();i++){
                            MemberItem member=new MemberItem();
                            try{
                                // Get current json object
                                JSONObject mem = response.getJSONObject(i);
                                member.setId(mem.getString("id"));
                                member.setMemId(mem.getString("mem_id"));
                                member.setName(mem.getString("member_name"));
                                member.setMobile(mem.getString("cell_phone"));
                                mem.getString("plan_name");
                                // A plan name that is empty, or the text "null" that getString
                                // yields for a JSON null, marks the member as having no plan. All
                                // four plan fields then become "NA", and exportPdf checks the
                                // expiry for "NA" to print dashes instead.
                                if(mem.getString("plan_name").equals("null") || mem.getString("plan_name").isEmpty()){
                                    member.setPlan("NA");
                                    member.setExpiryDate("NA");
                                    member.setAmount("NA");
                                    member.setDueAmount("NA");
                                }else{
                                    // The plan is shown as its name followed by its type in
                                    // parentheses; for example, a plan "Gold" of type "Monthly"
                                    // becomes "Gold (Monthly)".
                                    member.setPlan(mem.getString("plan_name")+" (" + mem.getString("plan_type")+")");
                                    // Get the current member ( json object ) data
                                    member.setExpiryDate(mem.getString("expiry_date"));
                                    member.setAmount(mem.getString("amount"));
                                    member.setDueAmount(mem.getString("due_amount"));
                                }
                            }catch (JSONException e){
                                e.printStackTrace();
                            }
                            members.add(member);
                        }
                        memberAdapter = new MemberAdapter(members);
                        recyclerView.setAdapter(memberAdapter);
                        progressDialog.dismiss();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Uses the same staleness check as onResponse. Every Volley failure,
                        // including an HTTP error status, shows the no-data message and keeps the
                        // results hidden.
                        if (loadList != members) {
                            return;
                        }
                        progressDialog.dismiss();
                        headerLayout.setVisibility(View.GONE);
                        btnExport.setVisibility(View.GONE);
                        exportLayout.setVisibility(View.GONE);
                        AddMember.showMessage(ViewExcel.this, getResources().getString(R.string.no_data_found), "e");
                    }
                },params
        );
        // Retry policy with a long timeout
        request.setRetryPolicy(new RetryPolicy() {
            @Override
            public int getCurrentRetryCount() {
                return 50000000;
            }
            @Override
            public int getCurrentTimeout() {
                return 50000000;
            }
            @Override
            public void retry(VolleyError error) throws VolleyError {
                // Rethrowing the error makes Volley give up after the first attempt and pass the
                // failure straight to the error listener instead of retrying.
                throw error;
            }
        });
        // Requests go through the queue obtained for this activity.
        ScreenQueue.of(ViewExcel.this).add(request);
    }
    /**
     * The toolbar's up arrow goes through onBackPressed, which finishes the activity, so the up
     * arrow and the back key both just close the screen.
     */
    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }
    /**
     * Converts a server date from yyyy-MM-dd into a month abbreviation, a two-digit day and a
     * four-digit year in the default locale. Text that does not parse is only printed and the
     * method returns null. exportPdf calls it only for members whose expiry is not "NA".
     */
    public String formatDate(String date){
        // Convert date to specific format
        SimpleDateFormat input = new SimpleDateFormat("yyyy-MM-dd");
        SimpleDateFormat output = new SimpleDateFormat("MMM dd, yyyy");
        // Parse string to date
        String formattedDate = null;
        try {
            // Convert to specific format
            formattedDate = output.format(input.parse(date));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return formattedDate;
    }
    @Override
    public void onBackPressed() {
        finish();
    }    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Sets up the toolbar, computes the date bounds, binds the views, reads the session and
        // library ids, fills the spinner and attaches the listeners. setupMemberTypes must run
        // after memberTypeSpinner has been found, since it sets the spinner's adapter.
        super.onCreate(savedInstanceState);
        //Set View
        setContentView(R.layout.a_view_excel);
        //Toolbar
        Objects.requireNonNull(getSupportActionBar()).setTitle(getResources().getString(R.string.mmbr_rprt));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        final Calendar cal = Calendar.getInstance();
        Date currentLocalTime = cal.getTime();
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        dateToday=dateFormat.format(currentLocalTime);
        exportLayout=findViewById(R.id.ll_export);
        // The calendar offsets add up: adding 2, then 1, 3, 1 and 7 days gives today plus 2, 3, 6,
        // 7 and 14 days. Adding to DAY_OF_YEAR rolls over into the next month or year when needed.
        cal.add(Calendar.DAY_OF_YEAR, 2);
        dateIn2Days=dateFormat.format(cal.getTime());
        cal.add(Calendar.DAY_OF_YEAR, 1);
        dateIn3Days = dateFormat.format(cal.getTime());
        cal.add(Calendar.DAY_OF_YEAR, 3);
        dateIn6Days = dateFormat.format(cal.getTime());
        cal.add(Calendar.DAY_OF_YEAR, 1);
        dateIn7Days = dateFormat.format(cal.getTime());
        cal.add(Calendar.DAY_OF_YEAR, 7);
        dateIn14Days = dateFormat.format(cal.getTime());
        exporter = new ExcelExporter(this);
        memberTypeSpinner=findViewById(R.id.mem_type);
        headerLayout=findViewById(R.id.lin_quo_header);
        btnExport = findViewById(R.id.btn_export);
        tvExportPdf=findViewById(R.id.tv_export_pdf);
        recyclerView = (RecyclerView) findViewById(R.id.rv_stu_report);
        TextView reportTypeView=findViewById(R.id.h_report_type);
        // set a LinearLayoutManager with default vertical orientation
        LinearLayoutManager layoutManager = new LinearLayoutManager(getBaseContext(), RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        // Get member's uid from auth session
        SharedPreferences sharedPreferences = getSharedPreferences("appSession", Context.MODE_PRIVATE);
        // A missing key gives an empty string, which is still sent as muid.
        memberUid = sharedPreferences.getString("muid","");
        // Get the selected library id
        SharedPreferences sharedPreferences1 = getSharedPreferences("selectedLib", Context.MODE_PRIVATE);
        // The same preference file supplies the id sent to the server and the name printed at the
        // top of the PDF.
        libraryId = sharedPreferences1.getString("libId","");
        libraryName =sharedPreferences1.getString("libName","");
        setupMemberTypes();

        // The spinner reports its initial selection once it is laid out, so the first category
        // loads without any user action. Every later change starts a new load that supersedes the
        // previous one.
        memberTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                selectedType= memberTypes.get(position);
                loadMembers(selectedType);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        btnExport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exportExcel();
            }
        });
        // Creates the PDF folder under the app's external files directory, then runs exportPdf on
        // a worker thread behind a non-cancelable dialog. pdfFolder must be assigned here before
        // exportPdf builds the file path. The worker dismisses the dialog once exportPdf returns,
        // whether or not a file was produced.
        tvExportPdf.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Make Pdf Folder
                pdfFolderPath = getExternalFilesDir("") + "/" + getString(R.string.app_folder) + "/Member Report/PDF/";
                pdfFolder = new File(pdfFolderPath);
                if(!pdfFolder.exists()){
                    pdfFolder.mkdirs();
                }
                final ProgressDialog dialog = ProgressDialog.show(ViewExcel.this, "", getResources().getString(R.string.gnrtng), false, false);
                Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        try {
                            exportPdf();
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        } catch (DocumentException e) {
                            e.printStackTrace();
                        }
                        dialog.dismiss();
                    }
                };

                Thread thread = new Thread(runnable);
                thread.start();
            }
        });
    }
    // Builds the member report PDF and offers it for sharing
    private void exportPdf() throws FileNotFoundException, DocumentException {
        // Lays the report out as nested iText tables on an A4 page with 10-point margins, writes
        // it to a file named after selectedType in pdfFolder, then posts a share intent to the UI
        // thread. It runs on the worker thread and reads members and the heading strings as they
        // are at that moment. A failure during font loading, file creation or layout ends in the
        // outer catch, which only prints the trace, so no share is offered.
        BaseColor myColorGray = WebColors.getRGBColor("#e0e0e0");
        BaseColor myColorWhite = WebColors.getRGBColor("#FFFFFF");
        BaseColor myColorRowLine = WebColors.getRGBColor("#E0E0E0");
        Font f;
        Document document = new Document(PageSize.A4, 10, 10, 10, 10);
        BaseFont baseFont = null;
        try {
            // The TTF is embedded and used for the heading, title and subtitle fonts, while the
            // column headers and body cells use the built-in Times Roman fonts.
            baseFont = BaseFont.createFont("assets/fonts/arimoregular.ttf", "UTF-8", BaseFont.EMBEDDED);
            // The same category always gives the same file name, so exporting it again overwrites
            // the earlier file.
            pdfFile = new File(pdfFolder, selectedType + ".pdf");
            PdfWriter.getInstance(document, new FileOutputStream(pdfFile));
            document.open();
            // Heading table with two equal columns: first an empty borderless cell spanning both
            // columns, then the library name on the left and the report title on the right, then
            // the bracketed category aligned right.
            PdfPTable libNamePdfPTable = new PdfPTable(2);
            libNamePdfPTable.setWidthPercentage(100);
            libNamePdfPTable.setWidths(new float[]{50f,50f});
            libNamePdfPTable.setSpacingBefore(0f);
            libNamePdfPTable.setSpacingAfter(0f);
            PdfPCell libNamePdfPCell = new PdfPCell();
            libNamePdfPCell.setColspan(2);
            libNamePdfPCell.setBorder(PdfPCell.NO_BORDER);
            libNamePdfPTable.addCell(libNamePdfPCell);
            try {
                f = new Font(baseFont, 24, Font.BOLD, BaseColor.BLACK);
                Font f_t = new Font(baseFont, 16, Font.BOLD, BaseColor.BLACK);
                Font f_h = new Font(baseFont, 12, Font.NORMAL, BaseColor.BLACK);
                Font f_2 = new Font(baseFont, 13, Font.BOLD, BaseColor.DARK_GRAY);
                Font f_bold = new Font(baseFont, 12, Font.BOLD, BaseColor.BLACK);
                Font f_normal = new Font(Font.FontFamily.TIMES_ROMAN, 14, Font.NORMAL, BaseColor.BLACK);
                Font f_small = new Font(baseFont, 10, Font.NORMAL, BaseColor.BLACK);
                Font f_small_bold= new Font(Font.FontFamily.TIMES_ROMAN, 14, Font.BOLD, BaseColor.BLACK);

                PdfPCell libNamePdfPCell1 = new PdfPCell();
                libNamePdfPCell1.setPaddingBottom(8);
                libNamePdfPCell1.setBorder(PdfPCell.NO_BORDER);
                Paragraph libName = new Paragraph(libraryName , f);
                libName.setAlignment(Element.ALIGN_LEFT);
                libNamePdfPCell1.addElement(libName);
                libNamePdfPTable.addCell(libNamePdfPCell1);

                PdfPCell libNamePdfPCell2 = new PdfPCell();
                libNamePdfPCell2.setPaddingBottom(8);
                libNamePdfPCell2.setBorder(PdfPCell.NO_BORDER);
                Paragraph reportTitle = new Paragraph(getResources().getString(R.string.mmbr_rprt) , f);
                reportTitle.setAlignment(Element.ALIGN_RIGHT);
                libNamePdfPCell2.addElement(reportTitle);
                libNamePdfPTable.addCell(libNamePdfPCell2);

                PdfPCell libNamePdfPCell3 = new PdfPCell();
                libNamePdfPCell3.setColspan(3);
                libNamePdfPCell3.setPaddingBottom(15);
                libNamePdfPCell3.setBorder(PdfPCell.NO_BORDER);
                // The subtitle shows the spinner label in parentheses, for example "(Live Member)"
                // when that category is selected.
                Paragraph memberType = new Paragraph("("+selectedType+")" , f_t);
                memberType.setAlignment(Element.ALIGN_RIGHT);
                libNamePdfPCell3.addElement(memberType);
                libNamePdfPTable.addCell(libNamePdfPCell3);

                // The heading is nested in a one-column, full-width table. That table in turn
                // fills the first row of the main table by spanning all eight columns, so it
                // prints above the column headers inside the same table.
                PdfPTable headerPdfPTable = new PdfPTable(1);
                headerPdfPTable.setWidthPercentage(100);
                headerPdfPTable.setSpacingBefore(0f);
                headerPdfPTable.setSpacingAfter(0f);
                PdfPCell dateCell = new PdfPCell();
                dateCell.setColspan(1);
                dateCell.setBorder(PdfPCell.NO_BORDER);
                dateCell.addElement(libNamePdfPTable);
                headerPdfPTable.addCell(dateCell);

                // The relative widths add up to 100, so each value is the column's percentage
                // share: serial number 6, member id 12, name 20, mobile 18, plan 12, expiry 12,
                // total 10 and due 10.
                PdfPTable pdfPTable=new PdfPTable(8);
                pdfPTable.setWidths(new float[]{6f,12f,20f,18f,12f,12f,10f,10f});
                pdfPTable.setSpacingBefore(0f);
                pdfPTable.setSpacingAfter(0f);
                PdfPCell header = new PdfPCell();
                header.setColspan(8);
                header.setBorder(PdfPCell.NO_BORDER);
                header.addElement(headerPdfPTable);
                pdfPTable.addCell(header);

                PdfPTable pdfPTableNew=new PdfPTable(1);
                pdfPTableNew.setWidthPercentage(100);
                pdfPTableNew.setSpacingBefore(0f);
                pdfPTableNew.setSpacingAfter(0f);
                PdfPCell header1 = new PdfPCell();
                header1.setColspan(1);
                header1.setBorder(PdfPCell.NO_BORDER);
                header1.addElement(libNamePdfPTable);
                pdfPTableNew.addCell(header1);

                PdfPTable pdfPTableNew1=new PdfPTable(8);
                pdfPTableNew1.setWidths(new float[]{6f,12f,20f,18f,12f,12f,10f,10f});
                pdfPTableNew1.setSpacingBefore(0f);
                pdfPTableNew1.setSpacingAfter(0f);
                PdfPCell header11 = new PdfPCell();
                header11.setColspan(4);
                header11.setBorder(PdfPCell.NO_BORDER);
                header11.addElement(pdfPTableNew);
                pdfPTableNew1.addCell(header11);

                // Bordered cells are prepared but not added to the table
                PdfPCell cell = new PdfPCell();
                cell.setBorder(Rectangle.TOP | Rectangle.LEFT | Rectangle.BOTTOM | Rectangle.RIGHT);
                cell.setBorderColor(myColorRowLine);
                // Header cells are grey, bold Times Roman and centred. Their order must match the
                // eight widths above and the eight cells added for each member below.
                PdfPCell s_no=new PdfPCell(new Phrase(getResources().getString(R.string.s_no),f_small_bold));
                s_no.setBackgroundColor(myColorGray);
                s_no.setVerticalAlignment(Element.ALIGN_MIDDLE);
                s_no.setHorizontalAlignment(Element.ALIGN_CENTER);
                s_no.setPaddingBottom(8f);
                pdfPTable.addCell(s_no);

                cell = new PdfPCell();
                cell.setBorder(Rectangle.TOP | Rectangle.LEFT | Rectangle.BOTTOM | Rectangle.RIGHT);
                cell.setBorderColor(myColorRowLine);
                PdfPCell ulid=new PdfPCell(new Phrase(getResources().getString(R.string.mid),f_small_bold));
                ulid.setBackgroundColor(myColorGray);
                ulid.setVerticalAlignment(Element.ALIGN_MIDDLE);
                ulid.setHorizontalAlignment(Element.ALIGN_CENTER);
                ulid.setPaddingBottom(8f);
                pdfPTable.addCell(ulid);

                cell = new PdfPCell();
                cell.setBorder(Rectangle.TOP | Rectangle.LEFT | Rectangle.BOTTOM | Rectangle.RIGHT);
                cell.setBorderColor(myColorRowLine);
                PdfPCell name=new PdfPCell(new Phrase(getResources().getString(R.string.name),f_small_bold));
                name.setBackgroundColor(myColorGray);
                name.setVerticalAlignment(Element.ALIGN_MIDDLE);
                name.setHorizontalAlignment(Element.ALIGN_CENTER);
                name.setPaddingBottom(8f);
                pdfPTable.addCell(name);

                cell = new PdfPCell();
                cell.setBorder(Rectangle.TOP | Rectangle.LEFT | Rectangle.BOTTOM | Rectangle.RIGHT);
                cell.setBorderColor(myColorRowLine);
                PdfPCell mobile=new PdfPCell(new Phrase(getResources().getString(R.string.mobile),f_small_bold));
                mobile.setBackgroundColor(myColorGray);
                mobile.setVerticalAlignment(Element.ALIGN_MIDDLE);
                mobile.setHorizontalAlignment(Element.ALIGN_CENTER);
                mobile.setPaddingBottom(8f);
                pdfPTable.addCell(mobile);

                cell = new PdfPCell();
                cell.setBorder(Rectangle.TOP | Rectangle.LEFT | Rectangle.BOTTOM | Rectangle.RIGHT);
                cell.setBorderColor(myColorRowLine);
                PdfPCell plan=new PdfPCell(new Phrase(getResources().getString(R.string.plan),f_small_bold));
                plan.setBackgroundColor(myColorGray);
                plan.setVerticalAlignment(Element.ALIGN_MIDDLE);
                plan.setHorizontalAlignment(Element.ALIGN_CENTER);
                plan.setPaddingBottom(8f);
                pdfPTable.addCell(plan);

                cell = new PdfPCell();
                cell.setBorder(Rectangle.TOP | Rectangle.LEFT | Rectangle.BOTTOM | Rectangle.RIGHT);
                cell.setBorderColor(myColorRowLine);
                PdfPCell expDate=new PdfPCell(new Phrase(getResources().getString(R.string.exp_date),f_small_bold));
                expDate.setBackgroundColor(myColorGray);
                expDate.setVerticalAlignment(Element.ALIGN_MIDDLE);
                expDate.setHorizontalAlignment(Element.ALIGN_CENTER);
                expDate.setPaddingBottom(8f);
                pdfPTable.addCell(expDate);

                cell = new PdfPCell();
                cell.setBorder(Rectangle.TOP | Rectangle.LEFT | Rectangle.BOTTOM | Rectangle.RIGHT);
                cell.setBorderColor(myColorRowLine);
                PdfPCell totalAmt=new PdfPCell(new Phrase(getResources().getString(R.string.total_t),f_small_bold));
                totalAmt.setBackgroundColor(myColorGray);
                totalAmt.setVerticalAlignment(Element.ALIGN_MIDDLE);
                totalAmt.setHorizontalAlignment(Element.ALIGN_CENTER);
                totalAmt.setPaddingBottom(8f);
                pdfPTable.addCell(totalAmt);

                cell = new PdfPCell();
                cell.setBorder(Rectangle.TOP | Rectangle.LEFT | Rectangle.BOTTOM | Rectangle.RIGHT);
                cell.setBorderColor(myColorRowLine);
                PdfPCell dueAmt=new PdfPCell(new Phrase(getResources().getString(R.string.due),f_small_bold));
                dueAmt.setBackgroundColor(myColorGray);
                dueAmt.setVerticalAlignment(Element.ALIGN_MIDDLE);
                dueAmt.setHorizontalAlignment(Element.ALIGN_CENTER);
                dueAmt.setPaddingBottom(8f);
                pdfPTable.addCell(dueAmt);
                // count supplies the serial number, printed as "1.", "2." and so on in list order.
                int count = 0;
                // Each member adds exactly eight cells, keeping every row aligned with the header.
                // Both branches below add four cells after the first four.
                for (MemberItem item:members){
                    count++;
                    PdfPCell cell1 = new PdfPCell();
                    cell1.setBorder(Rectangle.TOP | Rectangle.LEFT | Rectangle.BOTTOM | Rectangle.RIGHT);
                    cell1.setBorderColor(myColorRowLine);
                    PdfPCell s_no_d = new PdfPCell(new Phrase(count+".", f_normal));
                    s_no_d.setBackgroundColor(myColorWhite);
                    s_no_d.setVerticalAlignment(Element.ALIGN_MIDDLE);
                    s_no_d.setHorizontalAlignment(Element.ALIGN_CENTER);
                    s_no_d.setPaddingBottom(8f);
                    s_no_d.setPaddingLeft(5f);
                    pdfPTable.addCell(s_no_d);

                    PdfPCell cell1_2 = new PdfPCell();
                    cell1_2.setBorder(Rectangle.TOP | Rectangle.LEFT | Rectangle.BOTTOM | Rectangle.RIGHT);
                    cell1_2.setBorderColor(myColorRowLine);
                    // The member id is printed with the column's label as a prefix, joined by a
                    // hyphen.
                    PdfPCell muid_d = new PdfPCell(new Phrase(getResources().getString(R.string.mid)+"-"+item.getMemId(), f_normal));
                    muid_d.setBackgroundColor(myColorWhite);
                    muid_d.setVerticalAlignment(Element.ALIGN_MIDDLE);
                    muid_d.setHorizontalAlignment(Element.ALIGN_CENTER);
                    muid_d.setPaddingBottom(8f);
                    muid_d.setPaddingLeft(5f);
                    pdfPTable.addCell(muid_d);

                    PdfPCell cell2 = new PdfPCell();
                    cell2.setBorder(Rectangle.TOP | Rectangle.LEFT | Rectangle.BOTTOM | Rectangle.RIGHT);
                    cell2.setBorderColor(myColorRowLine);
                    PdfPCell name_d = new PdfPCell(new Phrase(item.getName(), f_normal));
                    name_d.setBackgroundColor(myColorWhite);
                    name_d.setVerticalAlignment(Element.ALIGN_MIDDLE);
                    name_d.setHorizontalAlignment(Element.ALIGN_CENTER);
                    name_d.setPaddingBottom(8f);
                    name_d.setPaddingLeft(5f);
                    pdfPTable.addCell(name_d);

                    PdfPCell cell3 = new PdfPCell();
                    cell3.setBorder(Rectangle.TOP | Rectangle.LEFT | Rectangle.BOTTOM | Rectangle.RIGHT);
                    cell3.setBorderColor(myColorRowLine);
                    PdfPCell mobile_d = new PdfPCell(new Phrase(item.getMobile(), f_normal));
                    mobile_d.setBackgroundColor(myColorWhite);
                    mobile_d.setVerticalAlignment(Element.ALIGN_MIDDLE);
                    mobile_d.setHorizontalAlignment(Element.ALIGN_CENTER);
                    mobile_d.setPaddingBottom(8f);
                    mobile_d.setPaddingLeft(5f);
                    pdfPTable.addCell(mobile_d);

                    // Members without a plan carry "NA" from loadMembers and get a dash in each of
                    // the last four columns. All other members show the plan, the reformatted
                    // expiry date, the amount and the due amount.
                    if (!item.getExpiryDate().equals("NA")) {
                        PdfPCell cell4 = new PdfPCell();
                        cell4.setBorder(Rectangle.TOP | Rectangle.LEFT | Rectangle.BOTTOM | Rectangle.RIGHT);
                        cell4.setBorderColor(myColorRowLine);
                        PdfPCell plan_d = new PdfPCell(new Phrase(item.getPlan(), f_normal));
                        plan_d.setBackgroundColor(myColorWhite);
                        plan_d.setVerticalAlignment(Element.ALIGN_MIDDLE);
                        plan_d.setHorizontalAlignment(Element.ALIGN_CENTER);
                        plan_d.setPaddingBottom(8f);
                        plan_d.setPaddingLeft(5f);
                        pdfPTable.addCell(plan_d);

                        PdfPCell cell5 = new PdfPCell();
                        cell5.setBorder(Rectangle.TOP | Rectangle.LEFT | Rectangle.BOTTOM | Rectangle.RIGHT);
                        cell5.setBorderColor(myColorRowLine);
                        PdfPCell expDate_d = new PdfPCell(new Phrase(formatDate(item.getExpiryDate()), f_normal));
                        expDate_d.setBackgroundColor(myColorWhite);
                        expDate_d.setVerticalAlignment(Element.ALIGN_MIDDLE);
                        expDate_d.setHorizontalAlignment(Element.ALIGN_CENTER);
                        expDate_d.setPaddingBottom(8f);
                        expDate_d.setPaddingLeft(5f);
                        pdfPTable.addCell(expDate_d);

                        PdfPCell cell6 = new PdfPCell();
                        cell6.setBorder(Rectangle.TOP | Rectangle.LEFT | Rectangle.BOTTOM | Rectangle.RIGHT);
                        cell6.setBorderColor(myColorRowLine);
                        PdfPCell total_d = new PdfPCell(new Phrase(item.getAmount(), f_normal));
                        total_d.setBackgroundColor(myColorWhite);
                        total_d.setVerticalAlignment(Element.ALIGN_MIDDLE);
                        total_d.setHorizontalAlignment(Element.ALIGN_CENTER);
                        total_d.setPaddingBottom(8f);
                        total_d.setPaddingLeft(5f);
                        pdfPTable.addCell(total_d);

                        PdfPCell cell7 = new PdfPCell();
                        cell7.setBorder(Rectangle.TOP | Rectangle.LEFT | Rectangle.BOTTOM | Rectangle.RIGHT);
                        cell7.setBorderColor(myColorRowLine);
                        PdfPCell due_d = new PdfPCell(new Phrase(item.getDueAmount(), f_normal));
                        due_d.setBackgroundColor(myColorWhite);
                        due_d.setVerticalAlignment(Element.ALIGN_MIDDLE);
                        due_d.setHorizontalAlignment(Element.ALIGN_CENTER);
                        due_d.setPaddingBottom(8f);
                        due_d.setPaddingLeft(5f);
                        pdfPTable.addCell(due_d);
                    }else{
                        PdfPCell cell4 = new PdfPCell();
                        cell4.setBorder(Rectangle.TOP | Rectangle.LEFT | Rectangle.BOTTOM | Rectangle.RIGHT);
                        cell4.setBorderColor(myColorRowLine);
                        PdfPCell plan_d = new PdfPCell(new Phrase("-", f_normal));
                        plan_d.setBackgroundColor(myColorWhite);
                        plan_d.setVerticalAlignment(Element.ALIGN_MIDDLE);
                        plan_d.setHorizontalAlignment(Element.ALIGN_CENTER);
                        plan_d.setPaddingBottom(8f);
                        plan_d.setPaddingLeft(5f);
                        pdfPTable.addCell(plan_d);

                        PdfPCell cell5 = new PdfPCell();
                        cell5.setBorder(Rectangle.TOP | Rectangle.LEFT | Rectangle.BOTTOM | Rectangle.RIGHT);
                        cell5.setBorderColor(myColorRowLine);
                        PdfPCell expDate_d = new PdfPCell(new Phrase("-", f_normal));
                        expDate_d.setBackgroundColor(myColorWhite);
                        expDate_d.setVerticalAlignment(Element.ALIGN_MIDDLE);
                        expDate_d.setHorizontalAlignment(Element.ALIGN_CENTER);
                        expDate_d.setPaddingBottom(8f);
                        expDate_d.setPaddingLeft(5f);
                        pdfPTable.addCell(expDate_d);

                        PdfPCell cell6 = new PdfPCell();
                        cell6.setBorder(Rectangle.TOP | Rectangle.LEFT | Rectangle.BOTTOM | Rectangle.RIGHT);
                        cell6.setBorderColor(myColorRowLine);
                        PdfPCell total_d = new PdfPCell(new Phrase("-", f_normal));
                        total_d.setBackgroundColor(myColorWhite);
                        total_d.setVerticalAlignment(Element.ALIGN_MIDDLE);
                        total_d.setHorizontalAlignment(Element.ALIGN_CENTER);
                        total_d.setPaddingBottom(8f);
                        total_d.setPaddingLeft(5f);
                        pdfPTable.addCell(total_d);

                        PdfPCell cell7 = new PdfPCell();
                        cell7.setBorder(Rectangle.TOP | Rectangle.LEFT | Rectangle.BOTTOM | Rectangle.RIGHT);
                        cell7.setBorderColor(myColorRowLine);
                        PdfPCell due_d = new PdfPCell(new Phrase("-", f_normal));
                        due_d.setBackgroundColor(myColorWhite);
                        due_d.setVerticalAlignment(Element.ALIGN_MIDDLE);
                        due_d.setHorizontalAlignment(Element.ALIGN_CENTER);
                        due_d.setPaddingBottom(8f);
                        due_d.setPaddingLeft(5f);
                        pdfPTable.addCell(due_d);
                    }
                }
                // The locked width is the page width minus 50 points; for A4's 595 points that is
                // 545, of which the name column's 20 percent is 109 points.
                pdfPTable.setTotalWidth(document.getPageSize().getWidth() - 50);
                pdfPTable.setLockedWidth(true);
                document.add(pdfPTable);
                // The message and the share activity need the UI thread, so they are posted from
                // the worker after the table has been added to the document.
                runOnUiThread(new Runnable() {
                    public void run() {
                        AddMember.showMessage(ViewExcel.this, getResources().getString(R.string.share_mmbr_rprt), "s");
                        // On Android N and later, StrictMode's disableDeathOnFileUriExposure is
                        // looked up and invoked by reflection, and any failure is printed and
                        // ignored. A VmPolicy built with no options then replaces the current one.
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
                        String pdfFilePath = pdfFile.getPath();
                        try {
                            Intent pdfIntent = new Intent(android.content.Intent.ACTION_SEND);
                            pdfIntent.setType("application/pdf");
                            // From N onward, the file is shared through a FileProvider URI with a
                            // read grant, and the authority string must match the app's
                            // FileProvider declaration. Older versions send a plain file URI of
                            // the same path.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                pdfIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                Uri attachedUri = FileProvider.getUriForFile(
                                        ViewExcel.this,
                                        "com.fenbevex.golibrary.fileProvider",
                                        pdfFile
                                );
                                pdfIntent.putExtra(Intent.EXTRA_STREAM, attachedUri);
                            } else {
                                Uri uri = Uri.parse("file://" + pdfFilePath);
                                pdfIntent.putExtra(Intent.EXTRA_STREAM, uri);
                            }
                            pdfIntent.putExtra(Intent.EXTRA_SUBJECT, "GoLibrary");
                            // When no app can handle the send intent, the
                            // ActivityNotFoundException is swallowed and only the earlier success
                            // message remains.
                            startActivity(pdfIntent);
                        } catch (ActivityNotFoundException e) {
                        }
                    }
                });

            } catch (DocumentException de) {
                // A DocumentException from the layout is logged here. The finally block closes the
                // document in either case, which finishes the output written to pdfFile.
                Log.e("PDFCreator", "DocumentException:" + de);
            } finally {
                document.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
