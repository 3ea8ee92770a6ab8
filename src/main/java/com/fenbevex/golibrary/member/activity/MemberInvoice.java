/*
 * Shows a member's invoice on screen and turns it into an A4 PDF that can be shared. onCreate
 * reads every invoice value from the "mbill" preferences and normalizes the amount fields. It then
 * fills the company, member and summary blocks, and fetches tax definitions from the server to
 * build the tax breakdown text. The organisation logo is fetched twice: Picasso draws it on
 * screen, and on Picasso's success ImageLoadTask downloads it again as a Bitmap for the PDF. The
 * generate button builds the PDF on a worker thread and hands it to a generic share intent. The
 * WhatsApp button first posts a request to the server and builds and shares the PDF only when the
 * reply has error "false". taxesString and logoBitmap arrive asynchronously, so a PDF built before
 * they arrive has no tax breakdown or no logo.
 */
package com.fenbevex.golibrary.member.activity;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.squareup.picasso.Picasso;

import com.itextpdf.text.BaseColor;
import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Element;
import com.itextpdf.text.Font;
import com.itextpdf.text.Image;
import com.itextpdf.text.PageSize;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.Rectangle;
import com.itextpdf.text.html.WebColors;
import com.itextpdf.text.pdf.BaseFont;
import com.itextpdf.text.pdf.PdfContentByte;
import com.itextpdf.text.pdf.PdfPCell;
import com.itextpdf.text.pdf.PdfPCellEvent;
import com.itextpdf.text.pdf.PdfPTable;
import com.itextpdf.text.pdf.PdfWriter;
import com.fenbevex.golibrary.R;
import com.fenbevex.golibrary.tax.adapter.TaxItem;
import com.fenbevex.golibrary.helper.ActivityHelper;
import com.fenbevex.golibrary.helper.ApiConstants;
import com.fenbevex.golibrary.helper.JsonArrayRequest;
import com.fenbevex.golibrary.helper.JsonResponseParser;
import com.fenbevex.golibrary.helper.ScreenQueue;
import com.fenbevex.golibrary.subscription.activity.Subscription;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Invoice values live in plain String fields that default to the empty string, and every fill
 * method and generatePdf reads them directly. onCreate assigns them exactly once, before
 * fillCompanyDetails, fillMemberDetails and fillSummary run, so those methods and the click
 * handlers can assume the fields are no longer in their default state.
 */
public class MemberInvoice extends AppCompatActivity {


    ///////////////////////////////INFLATION
    LinearLayout seatLayout, memberInstituteLayout, amountLayout,enrollFeeLayout, taxAmountLayout, memberCourseLayout;
    /**
     * Row containers that onCreate hides with GONE or re-weights, and that fillSummary shows again
     * when their value is non-zero. A layout that drops one of these ids makes findViewById return
     * null and the later setVisibility calls throw.
     */
    LinearLayout endDateLayout, startDateLayout, programLayout, invoiceDateLayout, taxableAmountLayout, discountLayout;

    ImageView logoImage;
    /**
     * Text views on the on-screen invoice; each one mirrors the String field of the same meaning
     * below.
     */
    TextView companyNameText, companyAddressText, companyAddress2Text, companyAddress3Text, companyEmailText, companyPhoneText, companyGstText, companyWebText, notesText,enrollFeeText,discountText,taxableAmountText,taxAmountText,finalAmountDebitText,finalAmountCreditText,dueAmountText,memberIdText;
    TextView invoiceNoText, memberNameText, invoiceDateText, memberAddressText, memberEmailText,
            programText, startDateText, endDateText, amountText, memberInstituteText, memberCourseText,taxesText, seatNoText;

    Button generateButton;

    /**
     * Filled from "mbill" preferences in onCreate. After onCreate, amount, discountAmount,
     * taxableAmount, taxAmount, finalAmountDebit, finalAmountCredit and dueAmount hold either a
     * whole-number string or "0". enrollmentFee is copied as stored, without that normalization.
     * The same values feed both the screen and the PDF, so screen and file always show identical
     * figures.
     */
    String invoiceNo = "", memberName = "", memberAddress = "", memberEmail = "", invoiceDate = "", memberId = "", programName = "",
            startDate = "", expiryDate = "", amount = "", notes = "",enrollmentFee = "",discountAmount = "", taxableAmount = "",taxAmount = "",finalAmountDebit = "",finalAmountCredit = "",dueAmount = "", memberInstitute = "",
            memberCourse = "", orgName = "", orgLogo = "", gstNo = "", companyAddress = "", companyAddress2 = "", companyCity = "", companyState = "", companyEmail = "", companyPhone = "", companyWebsite = "", seatNo = "", taxId = "";

    /**
     * Read from the "appSession" preferences; the server requests from this screen send it as
     * log_by.
     */
    String loggedUid = "";
    /**
     * Member uid sent as "muid" to both the tax lookup and the WhatsApp request.
     */
    String memberUid = "";
    /**
     * Library id from the "selectedLib" preferences, sent with every server request from this
     * screen.
     */
    String libraryId = "";
    /**
     * Used as the prefix of the PDF file name, so an empty library name yields names beginning
     * with an underscore.
     */
    String libraryName = "";
    /**
     * Set by fillCompanyDetails and read again inside Picasso's success callback, so it must be
     * assigned before the load starts.
     */
    String logoUrl = "";
    /**
     * Built up by the tax lookup response with +=; it starts empty and is not reset, so each
     * response appends to whatever is already there.
     */
    String taxesString = "";
    /**
     * Member's phone number; it goes to the WhatsApp request as mobile_no and to InvoiceSharer.
     */
    String memberPhone = "";


    /**
     * Recomputed from getExternalFilesDir on each button press, so it never depends on the value
     * set in onCreate surviving.
     */
    private File invoiceFolder;
    /**
     * Set by generatePdf to folder/libraryName_invoiceNo.pdf. Generating the same invoice again
     * overwrites the earlier file.
     */
    private File invoicePdfFile;
    /**
     * Written on the UI thread by ImageLoadTask.onPostExecute and read by generatePdf on a worker
     * thread; it stays null until the second logo download finishes.
     */
    Bitmap logoBitmap = null; // Global variable to hold the logo bitmap
    /**
     * Set in Picasso's success callback, which happens before ImageLoadTask has produced
     * logoBitmap. generatePdf therefore also checks that the logo bytes are non-null.
     */
    boolean logoLoaded = false; // Boolean flag to track whether logo is loaded
    /**
     * Used only for the wait dialog around the WhatsApp server request; the PDF generation steps
     * use their own local dialogs.
     */
    ProgressDialog progressDialog;
    private String invoiceFolderPath;
    /**
     * Replaced with a new list on every loadTaxes call and filled from the server response.
     */
    List<TaxItem> taxes;

    /**
     * Returns true when write-storage permission is already granted. Otherwise it starts the
     * system request with request code 1 and returns false, before the user has answered; the
     * answer arrives later in onRequestPermissionsResult.
     */
    private boolean checkStoragePermission() {
        int permissionState;
        // Only one permission is checked, so the list below holds at most one entry.
        permissionState = ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // If permission not granted then ask for permission real time.
        List<String> listPermissionsNeeded = new ArrayList<>();
        if (permissionState != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        // A non-empty list means something is missing. The request code 1 must match the check in
        // onRequestPermissionsResult, or the result is ignored.
        if (!listPermissionsNeeded.isEmpty()) {
            ActivityCompat.requestPermissions(MemberInvoice.this,
                    listPermissionsNeeded.toArray(new String[0]),
                    1);
            // False means "requested, answer pending", not "denied".
            return false;
        }
        return true;
    }

    /**
     * Copies the summary values into the on-screen rows. Optional rows are revealed only when
     * their value is neither "0" nor empty. It ends by starting the asynchronous tax lookup, which
     * fills the tax breakdown text later.
     */
    private void fillSummary(){
        // Helper method to fill the summary table
        invoiceDateText.setText(invoiceDate);
        programText.setText(programName);
        startDateText.setText(startDate);
        endDateText.setText(expiryDate);
        amountText.setText(amount);
        notesText.setText(notes);

        // enrollmentFee is not normalized in onCreate, so a stored value such as "0.00" differs
        // from "0" and still shows the row.
        if (!enrollmentFee.equals("0") && !enrollmentFee.equals("")) {
            enrollFeeLayout.setVisibility(View.VISIBLE);
            enrollFeeText.setText(enrollmentFee);
        }
        // discountAmount was normalized in onCreate, so here it is either a whole number or "0"; a
        // stored "0.75" truncates to "0" and stays hidden.
        if (!discountAmount.equals("0") && !discountAmount.equals("")) {
            discountLayout.setVisibility(View.VISIBLE);
            discountText.setText(discountAmount);
        }


        // The taxable-amount row is nested inside the tax check. A non-zero taxable amount with a
        // zero tax amount shows neither row, and generatePdf follows the same rule.
        if (!taxAmount.equals("0") && !taxAmount.equals("")) {
            taxAmountLayout.setVisibility(View.VISIBLE);
            taxAmountText.setText(taxAmount);
            if (!taxableAmount.equals("0") && !taxableAmount.equals("")) {
                taxableAmountLayout.setVisibility(View.VISIBLE);
                taxableAmountText.setText(taxableAmount);
            }
        }



        // The three totals are always shown, even when they are "0".
        dueAmountText.setText(dueAmount);
        finalAmountCreditText.setText(finalAmountCredit);
        finalAmountDebitText.setText(finalAmountDebit);

        // Must run after onCreate has normalized taxableAmount, because the tax response parses it
        // with Double.parseDouble; an empty string there would throw.
        loadTaxes(taxId);
    }

    /**
     * Fills the member block. The institute and course rows start hidden in onCreate and are shown only
     * here.
     */
    private void fillMemberDetails() {
        // Helper method to fill in the member details
        invoiceNoText.setText(invoiceNo);

        // The stored text "null" is treated like an empty value for the member institute and course fields.
        if (!memberInstitute.equals("") && !memberInstitute.equals("null")) {
            memberInstituteLayout.setVisibility(View.VISIBLE);
            memberInstituteText.setText(memberInstitute);
        }

        if (!memberCourse.equals("") && !memberCourse.equals("null")) {
            memberCourseLayout.setVisibility(View.VISIBLE);
            memberCourseText.setText(memberCourse);
        }

        memberNameText.setText(memberName);
        memberAddressText.setText(memberAddress);
        memberEmailText.setText(memberEmail);
        memberIdText.setText(memberId);
    }

    /**
     * Fills the company header on screen. Each optional line is hidden with GONE when its value is
     * empty, and the logo load starts last.
     */
    private void fillCompanyDetails() {
        // Helper method to fill in the company details
        companyNameText.setText(orgName);

        // The address line always appears with its label, even when companyAddress is empty; only
        // the second address line and the lines after it are optional.
        companyAddressText.setText(getResources().getString(R.string.adrs_col) + " " + companyAddress);

        if (!companyAddress2.equals("")) {
            companyAddress2Text.setText(companyAddress2);
        } else {
            companyAddress2Text.setVisibility(View.GONE);
        }

        // City and state share one line, and only the city decides whether it shows. A non-empty
        // state with an empty city is not displayed.
        if (!companyCity.equals("")) {
            companyAddress3Text.setText(companyCity + " " + companyState);
        } else {
            companyAddress3Text.setVisibility(View.GONE);
        }

        if (!companyEmail.equals("")) {
            companyEmailText.setText(getResources().getString(R.string.eml_col) + " " + companyEmail);
        } else {
            companyEmailText.setVisibility(View.GONE);
        }

        if (!companyPhone.equals("")) {
            companyPhoneText.setText(getResources().getString(R.string.phn_col) + " " + companyPhone);

        } else {
            companyPhoneText.setVisibility(View.GONE);
        }

        if (!gstNo.equals("")) {
            companyGstText.setText(getResources().getString(R.string.gst_col) + " " + gstNo);
        } else {
            companyGstText.setVisibility(View.GONE);
        }

        if (!companyWebsite.equals("")) {
            companyWebText.setText(getResources().getString(R.string.web_col) + " " + companyWebsite);
        } else {
            companyWebText.setVisibility(View.GONE);
        }

        // An empty logo name skips the download completely. logoLoaded and logoBitmap then stay
        // false and null, and the PDF has no logo row.
        if (!orgLogo.equals("")) {
            // The logo path is the server base URL plus upload/logo/ plus the stored file name,
            // with no encoding of that name.
            logoUrl = ApiConstants.BASE_URL + "upload/logo/" + orgLogo;
            Picasso.with(getBaseContext())
                    .load(logoUrl)

                    .into(logoImage, new com.squareup.picasso.Callback() {
                        // On a failed load the image view is hidden, and logoLoaded stays false,
                        // so the PDF leaves the logo out as well.
                        @Override
                        public void onError() {
                            logoImage.setVisibility(View.GONE);
                        }

                        @Override
                        public void onSuccess() {
                            // Marks the logo as available and then starts the second download,
                            // which delivers the Bitmap that generatePdf embeds. Picasso only
                            // draws into the ImageView, so it does not give the PDF code a Bitmap.
                            logoLoaded = true;
                            // Load the logo image using ImageLoadTask
                            new ImageLoadTask(logoImage).execute(logoUrl);
                        }
                    });

        } else {
            // The placeholder is set and then hidden at once, so nothing is visible either way.
            logoImage.setImageResource(R.drawable.naimage);
            logoImage.setVisibility(View.GONE);
        }

    }

    /**
     * Turns the stored tax id list into a display string such as "CGST(90) + SGST(90)". It splits
     * the stored ids, fetches all tax definitions for this member and library, and for each
     * definition whose id appears in the list appends name(amount) computed from taxableAmount.
     * The result lands in taxesString and the on-screen text when the response arrives.
     */
    private void loadTaxes(String tax_id) {
        List<String> myList = new ArrayList<>();

        // Removes a leading "{," marker before splitting. For example, "{,3,5" becomes "3,5" and
        // then the list ["3","5"]. An empty taxId yields a list holding one empty string, which
        // matches no tax id.
        String res = tax_id.replace("{,", "");

        String[] value = res.split(",");
        Collections.addAll(myList, value);

        // A fresh list on each call, so a second call does not accumulate old definitions.
        // taxesString, by contrast, is not cleared.
        taxes = new ArrayList<>();

        // Create a HashMap to hold the parameters
        Map<String, String> params = new HashMap<>();
        // The server selects the taxes by member and library; the stored id list only filters that
        // result on this side.
        params.put("muid", memberUid);
        params.put("library_id", libraryId);

        Request<JSONArray> req = new JsonArrayRequest(ApiConstants.BASE_URL + "api_v1/view_tax.php",
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray taxRes) {
                        // One TaxItem per array element, in server order, and that order decides
                        // the order in the final string.
                        for (int i = 0; i < taxRes.length(); i++) {
                            TaxItem tax = new TaxItem();
                            // When a field is missing, the exception is only printed. The item is
                            // still added below with whatever fields were set before the failure,
                            // so it can still take part in matching if its id was read.
                            try {
                                JSONObject mrObj = taxRes.getJSONObject(i);

                                tax.setId(mrObj.getString("id").toString());
                                tax.setTax(mrObj.getString("tax").toString());
                                tax.setPercentage(mrObj.getString("percentage").toString());


                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            taxes.add(tax);
                        }
                        // Outer loop over server taxes, inner loop over stored ids. An id that
                        // appears twice in the stored list appends that tax twice, and server
                        // taxes whose ids are absent from the list are skipped.
                        for(int i =0;i<taxes.size();i++)
                        {

                            for (int j = 0; j <myList.size(); j++) {
                                int roundedTax;
                                if(myList.get(j).equals(taxes.get(i).getId())){
                                    // The tax is taxableAmount × percentage ÷ 100. With
                                    // taxableAmount "1000" and percentage "9" this gives 90.0. A
                                    // non-numeric percentage from the server makes parseDouble
                                    // throw inside this listener.
                                    double taxValue = Double.parseDouble(taxableAmount) * Double.parseDouble(taxes.get(i).getPercentage()) / 100;
                                    double roundedUp;
                                    // The test looks at the printed form of the double. 90.0
                                    // prints as "90.0", which does not match the whole-number
                                    // pattern, so the else branch adds 0.5.
                                    boolean isInt = String.valueOf(taxValue).matches("-?(0|[1-9]\\d*)");
                                    if (isInt) {
                                        roundedUp = taxValue;
                                    } else {
                                        roundedUp = taxValue + 0.5;
                                    }
                                    // The cast truncates toward zero. 90.0 + 0.5 = 90.5 gives 90,
                                    // and 92.7 + 0.5 = 93.2 gives 93, so positive values end up
                                    // rounded half up.
                                    roundedTax = (int)(roundedUp);



                                    // Each match adds "Name(amount) + "; the trailing separator is
                                    // removed after both loops.
                                    taxesString += taxes.get(i).getTax();
                                    taxesString += "("+roundedTax+")";
                                    taxesString += " + ";

                                }



                            }
                        }
                        // Trimming first turns the trailing " + " into " +", and removeLastChar
                        // then drops that last "+": "CGST(90) + SGST(90) + " becomes "CGST(90) +
                        // SGST(90)". With no matching taxes the string stays empty. The PDF reads
                        // taxesString as well, so its tax line is only filled once this response
                        // has arrived.
                        taxesString = removeLastChar(taxesString.trim());
                        taxesText.setText(taxesString);
                    }
                }, new Response.ErrorListener() {
            // On a network or server error nothing changes: taxesString stays as it was, and the
            // tax breakdown text on screen and in the PDF stays empty.
            @Override
            public void onErrorResponse(VolleyError uError) {

            }
        }, params);
        // retry rethrows the error at once, so Volley makes no further attempt whatever
        // getCurrentRetryCount returns. getCurrentTimeout sets how long the single attempt may
        // wait.
        req.setRetryPolicy(new RetryPolicy() {
            @Override
            public int getCurrentTimeout() {
                return 500000;
            }

            @Override
            public int getCurrentRetryCount() {
                return 500000;
            }

            @Override
            public void retry(VolleyError uError) throws VolleyError {
                throw uError;
            }
        });
        // The request goes onto the queue that ScreenQueue.of returns for this activity; the
        // listener above runs when the response arrives.
        ScreenQueue.of(MemberInvoice.this).add(req);
    }
    /**
     * Shows the storage rationale with a single OK button wired to the given listener. The
     * isFinishing check stops a dialog from being shown on an activity that is closing.
     */
    private void showPermissionDialog(DialogInterface.OnClickListener listener) {
        if (!isFinishing()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(
                    this, R.style.MyDialogTheme);
            builder.setMessage(getResources().getString(R.string.strg_prmsn_rqrd));
            builder.setPositiveButton(getResources().getString(R.string.ok), listener);
            builder.create().show();
        }
    }
    /**
     * The up arrow goes through the same custom back handling as the hardware back button.
     */
    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }
    /**
     * Sets a dash pattern on the canvas before a border is stroked. dashLength is passed straight
     * to setLineDash, which gives dashes and gaps of that same length.
     */
    class DashedLinePainter implements ContentPainter{
        int dashLength;
        DashedLinePainter(int dashLength){
            this.dashLength = dashLength;
        }
        @Override
        public void draw(PdfContentByte canvas){
            canvas.setLineDash(dashLength);
        }
    }
    /**
     * A cell event that draws any of a cell's four edges itself, so the cell's built-in border can
     * stay NO_BORDER. A null painter means that edge is not drawn; a non-null painter styles the
     * line, for example as dashed, before it is stroked.
     */
    private class CellBorderEvent implements com.itextpdf.text.pdf.PdfPCellEvent {
        protected ContentPainter leftBorder;
        protected ContentPainter rightBorder;
        protected ContentPainter topBorder;
        protected ContentPainter bottomBorder;
        /**
         * Constructor that sets the border handlers.
         * @param left who paints the left border
         * @param right who paints the right border
         * @param top who paints the top border
         * @param bottom who paints the bottom border
         */
        CellBorderEvent(ContentPainter left, ContentPainter right, ContentPainter top, ContentPainter bottom) {
            leftBorder = left;
            rightBorder = right;
            topBorder = top;
            bottomBorder = bottom;
        }
        /**
         * @see com.itextpdf.text.pdf.PdfPCellEvent#cellLayout(com.itextpdf.text.pdf.PdfPCell,
         *      com.itextpdf.text.Rectangle,com.itextpdf.text.pdf.PdfContentByte[])
         */
        @Override
        public void cellLayout(PdfPCell cell, Rectangle rect, PdfContentByte[] canvas) {
            // Draws on the table's line canvas, so the lines sit above the cell backgrounds; a
            // cell's background colour therefore does not cover its borders.
            PdfContentByte cb = canvas[PdfPTable.LINECANVAS];
            // One fixed colour for every edge, whichever painter is used.
            BaseColor color = WebColors.getRGBColor("#e0e0e0");


            // Each edge is wrapped in saveState and restoreState, so its dash pattern and colours
            // do not leak into the next edge or into other cells.
            if (topBorder != null) {
                cb.saveState();
                cb.setColorFill(color);
                cb.setColorStroke(color);
                topBorder.draw(cb);
                cb.moveTo(rect.getRight(), rect.getTop());
                cb.lineTo(rect.getLeft(), rect.getTop());
                cb.stroke();
                cb.restoreState();
            }
            if (bottomBorder != null) {
                cb.saveState();
                cb.setColorFill(color);
                cb.setColorStroke(color);

                bottomBorder.draw(cb);
                cb.moveTo(rect.getRight(), rect.getBottom());
                cb.lineTo(rect.getLeft(), rect.getBottom());
                cb.stroke();
                cb.restoreState();
            }
            if (rightBorder != null) {
                cb.saveState();
                cb.setColorFill(color);
                cb.setColorStroke(color);

                rightBorder.draw(cb);
                cb.moveTo(rect.getRight(), rect.getTop());
                cb.lineTo(rect.getRight(), rect.getBottom());
                cb.stroke();
                cb.restoreState();
            }
            // Here the painter runs before the colours are set, unlike the other three edges. The
            // result is the same, because the painter changes only the dash pattern.
            if (leftBorder != null) {
                cb.saveState();
                leftBorder.draw(cb);
                cb.setColorFill(color);
                cb.setColorStroke(color);

                cb.moveTo(rect.getLeft(), rect.getTop());
                cb.lineTo(rect.getLeft(), rect.getBottom());
                cb.stroke();
                cb.restoreState();
            }
        }
    }
    /**
     * Anything that can prepare the canvas state before CellBorderEvent strokes an edge.
     */
    interface ContentPainter {
        void draw(PdfContentByte canvas);
    }
    /**
     * Encodes a bitmap as PNG bytes so iText can embed it. A null bitmap throws at the first line;
     * generatePdf calls this only after a null check.
     */
    public byte[] bitmapToBytes(Bitmap bitmap) {
        // width × height is only the starting buffer size; the stream grows as needed.
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream(bitmap.getWidth() * bitmap.getHeight());
        // PNG is lossless, so the quality value 100 has no effect on the output.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream);
        return byteArrayOutputStream.toByteArray();
    }
    // Method to generate PDF using iText with the logo
    public void generatePdf(final String type) throws FileNotFoundException, DocumentException {
        // Builds the invoice PDF from the current field values and then hands it to a share path
        // on the UI thread. type "whatsapp" goes to InvoiceSharer, and any other value uses a
        // generic ACTION_SEND. It runs on a worker thread started by a click handler. Every
        // exception is caught and printed, so a failure produces no message and no share.
        try {
            BaseColor nonListedSymbolsColor = WebColors.getRGBColor("#e0e0e0");
            BaseColor HEADER_COLOR = WebColors.getRGBColor("#00ffff");

            byte[] logoBytes = null; // Initialize as a byte array

            // Convert the logo Bitmap to a byte array
            if (logoBitmap != null) {
                // The logo is embedded only if ImageLoadTask has already finished. A PDF built
                // earlier simply has no logo.
                logoBytes = bitmapToBytes(logoBitmap); // Assign the byte array
            }


            // Create Document with margins (left, right, top, bottom)
            Document document = new Document(PageSize.A4, 10, 10, 10, 10);

            // Define the base font
            BaseFont baseFont = BaseFont.createFont("assets/fonts/arimoregular.ttf", "UTF-8", BaseFont.EMBEDDED);

            // Create PdfWriter and open the document
            invoicePdfFile = new File(invoiceFolder, libraryName + "_" + invoiceNo + ".pdf");

            // The writer opens the output stream at once, creating or truncating the file before
            // any content is added.
            PdfWriter.getInstance(document, new FileOutputStream(invoicePdfFile));

            // The document has to be open before document.add below; it is closed in the inner
            // finally block.
            document.open();


            // Create the main table for the entire PDF
            PdfPTable mainTable = new PdfPTable(2);
            // The two-column header table spans the full width of its container cell, not of the
            // page, because it is nested inside other tables below.
            mainTable.setWidthPercentage(100);  // Use full page width
            mainTable.setWidths(new float[]{50f, 50f}); // Equal column widths
            mainTable.setSpacingBefore(0f); // Space before the table
            mainTable.setSpacingAfter(0f); // Space after the table

            // Create a cell for the logo and center it
            PdfPCell logoCell = new PdfPCell();
            // This empty two-column row comes before the optional logo row, so the header block
            // always starts with an empty full-width row.
            logoCell.setColspan(2);  // Span two columns
            logoCell.setBorder(Rectangle.NO_BORDER);
            mainTable.addCell(logoCell);

            try {
                // Every font derives from the embedded Arimo font created above, so text in the
                // PDF does not depend on fonts installed on the device.
                Font font = new Font(baseFont, 24f, Font.BOLD, BaseColor.BLACK);

                Font confont = new Font(baseFont, 12f, Font.NORMAL, BaseColor.BLACK);
                Font fontCommBold = new Font(baseFont, 13f, Font.BOLD, BaseColor.DARK_GRAY);

                // Font for member details (if needed)
                Font memDetailFont = new Font(baseFont, 12f, Font.BOLD, BaseColor.BLACK);
                Font notesFont = new Font(baseFont, 10f, Font.NORMAL, BaseColor.BLACK);

                // Both conditions are needed. logoLoaded turns true on Picasso's success, before
                // ImageLoadTask has produced the bitmap, so logoLoaded alone does not prove that
                // bytes exist.
                if (logoLoaded && logoBytes != null) {
                    PdfPCell logocenter = new PdfPCell();
                    logocenter.setColspan(2);
                    logocenter.setBorder(Rectangle.NO_BORDER);
                    // Add the logo as an image element to the cell
                    try {
                        Image logo = Image.getInstance(logoBytes);
                        // Scales the logo to fit within 200 × 100 points while keeping its
                        // proportions.
                        logo.scaleToFit(200, 100);
                        logo.setAlignment(Image.ALIGN_CENTER);
                        // Add the logo to the cell
                        logocenter.addElement(logo);
                        logocenter.setHorizontalAlignment(Element.ALIGN_CENTER);
                        logocenter.setPaddingBottom(5f);
                        logocenter.setPaddingTop(5f);

                        mainTable.addCell(logocenter);
                    } catch (IOException exc) {
                        // Stop here; the document is closed without content
                        return;
                    }

                }

                // Define dashedBorder and create the invoice header cell within mainTable
                DashedLinePainter dashedBorder = new DashedLinePainter(3);

                PdfPCell invoiceHeaderCell = new PdfPCell();
                invoiceHeaderCell.setBorder(Rectangle.NO_BORDER);
                // Top and bottom edges are dashed through the cell event; the left and right edges
                // are null and not drawn. Sharing one dashedBorder painter is possible because it
                // holds only the dash length.
                invoiceHeaderCell.setCellEvent(new CellBorderEvent(null, null, dashedBorder, dashedBorder));
                // Header cell on the left, invoice number cell on the right, making up one row of
                // the two-column table.
                Paragraph invoiceHeaderParagraph = new Paragraph(getString(R.string.hdr_invc).toUpperCase() + " : ", font);
                invoiceHeaderParagraph.setAlignment(Element.ALIGN_RIGHT);
                invoiceHeaderCell.addElement(invoiceHeaderParagraph);
                invoiceHeaderCell.setPaddingBottom(15f);
                mainTable.addCell(invoiceHeaderCell);

                // Add the invoice number cell within mainTable
                PdfPCell invoiceNoCell = new PdfPCell();
                invoiceNoCell.setBorder(Rectangle.NO_BORDER);
                invoiceNoCell.setCellEvent(new CellBorderEvent(null, null, dashedBorder, dashedBorder));
                Paragraph invoiceNoParagraph = new Paragraph(invoiceNo, font);
                invoiceNoParagraph.setAlignment(Element.ALIGN_LEFT);
                invoiceNoCell.addElement(invoiceNoParagraph);
                invoiceNoCell.setPaddingBottom(15f);
                mainTable.addCell(invoiceNoCell);


                // Create cells for the member details and company details (side-by-side within mainTable)
                PdfPCell memberDetailsCell = new PdfPCell();
                memberDetailsCell.setBorder(Rectangle.NO_BORDER);
                memberDetailsCell.setPaddingBottom(10f);
                memberDetailsCell.setPaddingTop(10f);


                // Add institute and course details
                if (!memberInstitute.isEmpty() && !memberInstitute.equals("null")) {
                    // Same "null"-text rule as the on-screen member block; each line below appears
                    // only when its value is non-empty.
                    Paragraph memberInstituteParagraph = new Paragraph(getResources().getString(R.string.ins_col) + " " + memberInstitute, confont);
                    memberInstituteParagraph.setAlignment(Element.ALIGN_LEFT);
                    memberInstituteParagraph.setLeading(20f, 0f);  // Add line space around the text
                    memberDetailsCell.addElement(memberInstituteParagraph);
                }

                if (!memberCourse.isEmpty() && !memberCourse.equals("null")) {
                    Paragraph memberCourseParagraph = new Paragraph(getResources().getString(R.string.course_col) + " " + memberCourse, confont);
                    memberCourseParagraph.setAlignment(Element.ALIGN_LEFT);
                    memberCourseParagraph.setLeading(20f, 0f);  // Add line space around the text
                    memberDetailsCell.addElement(memberCourseParagraph);
                }

                // Add member details
                if (!memberName.isEmpty()) {
                    Paragraph memberNameParagraph = new Paragraph(getResources().getString(R.string.name_col) + " " + memberName, confont);
                    memberNameParagraph.setAlignment(Element.ALIGN_LEFT);
                    memberNameParagraph.setLeading(20f, 0f);  // Add line space around the text
                    memberDetailsCell.addElement(memberNameParagraph);
                }

                if (!memberAddress.isEmpty()) {
                    Paragraph memberAddressParagraph = new Paragraph(getResources().getString(R.string.adrs_col) + " " + memberAddress, confont);
                    memberAddressParagraph.setAlignment(Element.ALIGN_LEFT);
                    memberAddressParagraph.setLeading(20f, 0f);  // Add line space around the text
                    memberDetailsCell.addElement(memberAddressParagraph);
                }

                if (!memberEmail.isEmpty()) {
                    Paragraph memberEmailParagraph = new Paragraph(getResources().getString(R.string.email_col) + " " + memberEmail, confont);
                    memberEmailParagraph.setAlignment(Element.ALIGN_LEFT);
                    memberEmailParagraph.setLeading(20f, 0f);  // Add line space around the text
                    memberDetailsCell.addElement(memberEmailParagraph);
                }

                if (!memberId.isEmpty()) {
                    Paragraph memberIdParagraph = new Paragraph(getResources().getString(R.string.member_id_col) + " " + memberId, confont);
                    memberIdParagraph.setAlignment(Element.ALIGN_LEFT);
                    memberIdParagraph.setLeading(20f, 0f);  // Add line space around the text
                    memberDetailsCell.addElement(memberIdParagraph);
                }

                if (!seatNo.isEmpty()) {
                    // Unlike the other lines, the seat label is a literal here rather than a
                    // string resource.
                    Paragraph memberSeatNoParagraph = new Paragraph("Seat No " + seatNo, confont);
                    memberSeatNoParagraph.setAlignment(Element.ALIGN_LEFT);
                    memberSeatNoParagraph.setLeading(20f, 0f);  // Add line space around the text
                    memberDetailsCell.addElement(memberSeatNoParagraph);
                }

                // Add the member details cell within mainTable
                mainTable.addCell(memberDetailsCell);

                // Create a cell for the company details
                PdfPCell companyDetailsCell = new PdfPCell();
                companyDetailsCell.setBorder(Rectangle.NO_BORDER);
                // The organisation name is always added, even when empty, and so is the labelled
                // address line below.
                Paragraph orgNameParagraph = new Paragraph(orgName, confont);
                orgNameParagraph.setAlignment(Element.ALIGN_RIGHT);
                orgNameParagraph.setLeading(20f,0f);
                companyDetailsCell.setPaddingBottom(10f);
                companyDetailsCell.addElement(orgNameParagraph);


                if(!gstNo.equals("")){
                    Paragraph gstNoParagraph = new Paragraph(getResources().getString(R.string.gst_col) + " " + gstNo, confont);
                    gstNoParagraph.setAlignment(Element.ALIGN_RIGHT);
                    gstNoParagraph.setLeading(20f,0f);
                    companyDetailsCell.addElement(gstNoParagraph);

                }

                // Always added, as on screen, even when companyAddress is empty.
                Paragraph companyAddressParagraph = new Paragraph(getResources().getString(R.string.adrs_col) + " " +companyAddress, confont);
                companyAddressParagraph.setAlignment(Element.ALIGN_RIGHT);
                companyAddressParagraph.setLeading(20f,0f);
                companyDetailsCell.addElement(companyAddressParagraph);

                if(!companyAddress2.equals("")){
                    Paragraph companyAddress2Paragraph = new Paragraph(companyAddress2, confont);
                    companyAddress2Paragraph.setAlignment(Element.ALIGN_RIGHT);
                    companyAddress2Paragraph.setLeading(20f,0f);
                    companyDetailsCell.addElement(companyAddress2Paragraph);

                }

                if(!companyCity.equals("")){
                    // Shown only when the city is non-empty, the same rule as on screen.
                    Paragraph companyCityParagraph = new Paragraph(companyCity +" "+companyState, confont);
                    companyCityParagraph.setAlignment(Element.ALIGN_RIGHT);
                    companyCityParagraph.setLeading(20f,0f);
                    companyDetailsCell.addElement(companyCityParagraph);
                }

                if(!companyEmail.equals("")){
                    Paragraph companyEmailParagraph = new Paragraph(getResources().getString(R.string.eml_col) + " " + companyEmail, confont);
                    companyEmailParagraph.setAlignment(Element.ALIGN_RIGHT);
                    companyEmailParagraph.setLeading(20f,0f);
                    companyDetailsCell.addElement(companyEmailParagraph);

                }

                if(!companyPhone.equals("")){
                    Paragraph companyPhoneParagraph = new Paragraph(getResources().getString(R.string.phn_col) + " " + companyPhone, confont);
                    companyPhoneParagraph.setAlignment(Element.ALIGN_RIGHT);
                    companyPhoneParagraph.setLeading(20f,0f);
                    companyDetailsCell.addElement(companyPhoneParagraph);
                }

                if(!companyWebsite.equals("")){
                    Paragraph companyWebParagraph = new Paragraph(getResources().getString(R.string.web_col) + " " + companyWebsite, confont);
                    companyWebParagraph.setAlignment(Element.ALIGN_RIGHT);
                    companyWebParagraph.setLeading(20f,0f);
                    companyDetailsCell.addElement(companyWebParagraph);
                }
                companyDetailsCell.setPaddingBottom(10f);


                mainTable.addCell(companyDetailsCell);


                // Wrap the main table in a single-column table
                PdfPTable wrapperTable = new PdfPTable(1);
                // The wrapper table exists so the two-column header can sit inside a single cell
                // that spans all five summary columns.
                wrapperTable.setWidthPercentage(100);
                wrapperTable.setSpacingBefore(0f);
                wrapperTable.setSpacingAfter(0f);
                PdfPCell wrapperCell = new PdfPCell();
                wrapperCell.setColspan(1);
                wrapperCell.setBorder(Rectangle.NO_BORDER);
                wrapperCell.addElement(mainTable);
                wrapperTable.addCell(wrapperCell);

                // Create a table with 5 columns for the summary
                PdfPTable summaryTable = new PdfPTable(5);
                // Every row from here on must add up to five column spans, or iText shifts later
                // cells into the wrong columns. The optional rows below follow the pattern 3 + 1 +
                // 1: an empty spacer, a label and a value.
                summaryTable.setWidths(new float[]{20f, 20f, 20f, 20f, 20f});
                summaryTable.setSpacingBefore(0f); // Space before the table
                summaryTable.setSpacingAfter(0f); // Space after the table

                // Create a cell spanning all five columns for the wrapped main table
                PdfPCell logoDetColspan = new PdfPCell();
                // The whole header block becomes the first row of the summary table, so a single
                // document.add writes the entire invoice.
                logoDetColspan.setColspan(5);
                logoDetColspan.setBorder(Rectangle.NO_BORDER);
                logoDetColspan.addElement(wrapperTable);
                summaryTable.addCell(logoDetColspan);

                // A start date equal to this fixed literal is treated as an invoice without a date
                // range. That branch drops the start and end date columns and widens the others,
                // matching the on-screen layout change at the end of onCreate.
                if(!startDate.equalsIgnoreCase("01-01-1970")) {

                    // Create cells for Invoice Date and corresponding data
                    PdfPCell invoiceDateHeaderCell = new PdfPCell();
                    invoiceDateHeaderCell.setBorder(Rectangle.NO_BORDER);
                    Paragraph invoiceDateHeaderCellParagraph = new Paragraph(getResources().getString(R.string.inv_dat_cap), fontCommBold);
                    invoiceDateHeaderCell.setCellEvent(new CellBorderEvent(null, null, null, dashedBorder));

                    invoiceDateHeaderCellParagraph.setLeading(30f, 0f);
                    invoiceDateHeaderCellParagraph.setAlignment(Element.ALIGN_CENTER);
                    invoiceDateHeaderCell.addElement(invoiceDateHeaderCellParagraph);
                    invoiceDateHeaderCell.setPaddingBottom(10f);
                    invoiceDateHeaderCell.setPaddingLeft(5);

                    // The five header cells are added in the same order as the data cells below,
                    // so each value lines up under its heading.
                    summaryTable.addCell(invoiceDateHeaderCell);

                    // Create cells for program and corresponding data
                    PdfPCell programHeaderCell = new PdfPCell();
                    programHeaderCell.setBorder(Rectangle.NO_BORDER);
                    programHeaderCell.setCellEvent(new CellBorderEvent(null, null, null, dashedBorder));
                    Paragraph programHeaderCellParagraph = new Paragraph(getResources().getString(R.string.prgrm_cap), fontCommBold);
                    programHeaderCellParagraph.setAlignment(Element.ALIGN_CENTER);
                    programHeaderCellParagraph.setLeading(30f, 0f);
                    programHeaderCell.addElement(programHeaderCellParagraph);
                    programHeaderCell.setPaddingBottom(10f);
                    programHeaderCell.setPaddingLeft(5);

                    summaryTable.addCell(programHeaderCell);


                    // Create cells for Start Date and corresponding data

                    PdfPCell startDateHeaderCell = new PdfPCell();
                    startDateHeaderCell.setBorder(Rectangle.NO_BORDER);
                    startDateHeaderCell.setCellEvent(new CellBorderEvent(null, null, null, dashedBorder));
                    Paragraph startDateHeaderCellParagraph = new Paragraph(getResources().getString(R.string.strt_dt_cap), fontCommBold);
                    startDateHeaderCellParagraph.setLeading(30f, 0f);
                    startDateHeaderCellParagraph.setAlignment(Element.ALIGN_CENTER);
                    startDateHeaderCell.addElement(startDateHeaderCellParagraph);
                    startDateHeaderCell.setPaddingBottom(10f);
                    startDateHeaderCell.setPaddingLeft(5);

                    summaryTable.addCell(startDateHeaderCell);

                    // Create cells for end Date and corresponding data
                    PdfPCell endDateHeaderCell = new PdfPCell();
                    endDateHeaderCell.setBorder(Rectangle.NO_BORDER);
                    endDateHeaderCell.setCellEvent(new CellBorderEvent(null, null, null, dashedBorder));
                    Paragraph endDateHeaderCellParagraph = new Paragraph(getResources().getString(R.string.exp_dt_cap), fontCommBold);
                    endDateHeaderCellParagraph.setLeading(30f, 0f);
                    endDateHeaderCellParagraph.setAlignment(Element.ALIGN_CENTER);
                    endDateHeaderCell.addElement(endDateHeaderCellParagraph);
                    endDateHeaderCell.setPaddingBottom(10f);
                    endDateHeaderCell.setPaddingLeft(5);

                    summaryTable.addCell(endDateHeaderCell);



                    // Create cells for Amount and corresponding data
                    PdfPCell amountHeaderCell = new PdfPCell();
                    amountHeaderCell.setBorder(Rectangle.NO_BORDER);
                    Paragraph amountHeaderCellParagraph = new Paragraph(getResources().getString(R.string.amt_cap), fontCommBold);
                    amountHeaderCell.setCellEvent(new CellBorderEvent(null, null, null, dashedBorder));

                    amountHeaderCellParagraph.setLeading(30f, 0f);
                    amountHeaderCellParagraph.setAlignment(Element.ALIGN_CENTER);
                    amountHeaderCell.addElement(amountHeaderCellParagraph);
                    amountHeaderCell.setPaddingBottom(10f);
                    amountHeaderCell.setPaddingLeft(5);

                    summaryTable.addCell(amountHeaderCell);


                    PdfPCell invoiceDateHeaderData = new PdfPCell();
                    invoiceDateHeaderData.setBorder(Rectangle.NO_BORDER);
                    Paragraph invoiceDateHeaderDataParagraph = new Paragraph(invoiceDate, confont);
                    invoiceDateHeaderDataParagraph.setAlignment(Element.ALIGN_CENTER);
                    invoiceDateHeaderData.addElement(invoiceDateHeaderDataParagraph);
                    invoiceDateHeaderData.setPaddingTop(5f);
                    invoiceDateHeaderData.setPaddingBottom(5f);
                    summaryTable.addCell(invoiceDateHeaderData);

                    PdfPCell programHeaderData = new PdfPCell();
                    programHeaderData.setBorder(Rectangle.NO_BORDER);
                    Paragraph programHeaderDataParagraph = new Paragraph(programName, confont);
                    programHeaderDataParagraph.setAlignment(Element.ALIGN_CENTER);
                    programHeaderData.addElement(programHeaderDataParagraph);
                    programHeaderData.setPaddingTop(5f);
                    programHeaderData.setPaddingBottom(5f);
                    summaryTable.addCell(programHeaderData);

                    PdfPCell startDateHeaderData = new PdfPCell();
                    startDateHeaderData.setBorder(Rectangle.NO_BORDER);
                    Paragraph startDateHeaderDataParagraph = new Paragraph(startDate, confont);
                    startDateHeaderDataParagraph.setAlignment(Element.ALIGN_CENTER);
                    startDateHeaderData.addElement(startDateHeaderDataParagraph);
                    startDateHeaderData.setPaddingTop(5f);
                    startDateHeaderData.setPaddingBottom(5f);
                    summaryTable.addCell(startDateHeaderData);

                    PdfPCell endDateHeaderData = new PdfPCell();
                    endDateHeaderData.setBorder(Rectangle.NO_BORDER);
                    Paragraph endDateHeaderDataParagraph = new Paragraph(expiryDate, confont);
                    endDateHeaderDataParagraph.setAlignment(Element.ALIGN_CENTER);
                    endDateHeaderData.addElement(endDateHeaderDataParagraph);
                    endDateHeaderData.setPaddingTop(5f);
                    endDateHeaderData.setPaddingBottom(5f);
                    summaryTable.addCell(endDateHeaderData);

                    PdfPCell amountHeaderData = new PdfPCell();
                    amountHeaderData.setBorder(Rectangle.NO_BORDER);
                    Paragraph amountHeaderDataParagraph = new Paragraph(amount, confont);
                    amountHeaderDataParagraph.setLeading(14f, 0f);
                    amountHeaderDataParagraph.setAlignment(Element.ALIGN_CENTER);
                    amountHeaderData.addElement(amountHeaderDataParagraph);
                    amountHeaderData.setPaddingTop(5f);
                    amountHeaderData.setPaddingBottom(5f);
                    summaryTable.addCell(amountHeaderData);
                }
                else{
                    // Create cells for Invoice Date and corresponding data
                    PdfPCell invoiceDateHeaderCell = new PdfPCell();
                    invoiceDateHeaderCell.setBorder(Rectangle.NO_BORDER);
                    Paragraph invoiceDateHeaderCellParagraph = new Paragraph(getResources().getString(R.string.inv_dat_cap), fontCommBold);
                    invoiceDateHeaderCell.setCellEvent(new CellBorderEvent(null, null, null, dashedBorder));

                    invoiceDateHeaderCellParagraph.setLeading(30f, 0f);
                    invoiceDateHeaderCellParagraph.setAlignment(Element.ALIGN_CENTER);
                    invoiceDateHeaderCell.addElement(invoiceDateHeaderCellParagraph);
                    invoiceDateHeaderCell.setPaddingBottom(10f);
                    invoiceDateHeaderCell.setPaddingLeft(5);
                    // Without date columns the row is 2 + 2 + 1: invoice date and program each
                    // span two columns and amount keeps one, still five in total.
                    invoiceDateHeaderCell.setColspan(2);

                    summaryTable.addCell(invoiceDateHeaderCell);

                    // Create cells for program and corresponding data
                    PdfPCell programHeaderCell = new PdfPCell();
                    programHeaderCell.setBorder(Rectangle.NO_BORDER);
                    programHeaderCell.setCellEvent(new CellBorderEvent(null, null, null, dashedBorder));
                    Paragraph programHeaderCellParagraph = new Paragraph(getResources().getString(R.string.prgrm_cap), fontCommBold);
                    programHeaderCellParagraph.setAlignment(Element.ALIGN_CENTER);
                    programHeaderCellParagraph.setLeading(30f, 0f);
                    programHeaderCell.addElement(programHeaderCellParagraph);
                    programHeaderCell.setPaddingBottom(10f);
                    programHeaderCell.setColspan(2);
                    programHeaderCell.setPaddingLeft(5);

                    summaryTable.addCell(programHeaderCell);

                    // Create cells for Amount and corresponding data
                    PdfPCell amountHeaderCell = new PdfPCell();
                    amountHeaderCell.setBorder(Rectangle.NO_BORDER);
                    Paragraph amountHeaderCellParagraph = new Paragraph(getResources().getString(R.string.amt_cap), fontCommBold);
                    amountHeaderCell.setCellEvent(new CellBorderEvent(null, null, null, dashedBorder));

                    amountHeaderCellParagraph.setLeading(30f, 0f);
                    amountHeaderCellParagraph.setAlignment(Element.ALIGN_CENTER);
                    amountHeaderCell.addElement(amountHeaderCellParagraph);
                    amountHeaderCell.setPaddingBottom(10f);
                    amountHeaderCell.setColspan(1);
                    amountHeaderCell.setPaddingLeft(5);

                    summaryTable.addCell(amountHeaderCell);

                    // Create the data cell for Invoice Date
                    PdfPCell invoiceDateHeaderData = new PdfPCell();
                    invoiceDateHeaderData.setBorder(Rectangle.NO_BORDER);
                    Paragraph invoiceDateHeaderDataParagraph = new Paragraph(invoiceDate, confont);
                    invoiceDateHeaderDataParagraph.setAlignment(Element.ALIGN_CENTER);
                    invoiceDateHeaderData.addElement(invoiceDateHeaderDataParagraph);
                    invoiceDateHeaderData.setColspan(2);
                    invoiceDateHeaderData.setPaddingTop(5f);
                    invoiceDateHeaderData.setPaddingBottom(5f);
                    summaryTable.addCell(invoiceDateHeaderData);

                    // Create the data cell for program
                    PdfPCell programHeaderData = new PdfPCell();
                    programHeaderData.setBorder(Rectangle.NO_BORDER);
                    Paragraph programHeaderDataParagraph = new Paragraph(programName, confont);
                    programHeaderDataParagraph.setAlignment(Element.ALIGN_CENTER);
                    programHeaderData.addElement(programHeaderDataParagraph);
                    programHeaderData.setPaddingTop(5f);
                    programHeaderData.setColspan(2);
                    programHeaderData.setPaddingBottom(5f);
                    summaryTable.addCell(programHeaderData);

                    PdfPCell amountHeaderData = new PdfPCell();
                    amountHeaderData.setBorder(Rectangle.NO_BORDER);
                    Paragraph amountHeaderDataParagraph = new Paragraph(amount, confont);
                    amountHeaderDataParagraph.setLeading(14f, 0f);
                    amountHeaderDataParagraph.setAlignment(Element.ALIGN_CENTER);
                    amountHeaderData.addElement(amountHeaderDataParagraph);
                    amountHeaderData.setColspan(1);
                    amountHeaderData.setPaddingTop(5f);
                    amountHeaderData.setPaddingBottom(5f);
                    summaryTable.addCell(amountHeaderData);
                }

                // Create cells for enrollmentFee data
                if (!enrollmentFee.equals("0") && !enrollmentFee.equals("")) {
                    // Same visibility rule as on screen, so a non-normalized fee such as "0.00"
                    // appears in the PDF as well.
                    PdfPCell enrollmentFeeCellCol = new PdfPCell();
                    enrollmentFeeCellCol.setBorder(Rectangle.NO_BORDER);
                    enrollmentFeeCellCol.setColspan(3);
                    // The spacer holds an empty paragraph; its only job is to push the label and
                    // value into the last two columns.
                    Paragraph enrollmentFeeCellColColParagraph = new Paragraph("", confont);
                    enrollmentFeeCellColColParagraph.setAlignment(Element.ALIGN_RIGHT);
                    enrollmentFeeCellCol.addElement(enrollmentFeeCellColColParagraph);
                    enrollmentFeeCellCol.setPaddingTop(5f);
                    enrollmentFeeCellCol.setPaddingBottom(5f);
                    summaryTable.addCell(enrollmentFeeCellCol);

                    PdfPCell enrollmentFeeCell = new PdfPCell();
                    enrollmentFeeCell.setBorder(Rectangle.NO_BORDER);
                    enrollmentFeeCell.setColspan(1);
                    Paragraph enrollmentFeeCellParagraph = new Paragraph(getResources().getString(R.string.enrol_fee_cap) + " ", confont);
                    enrollmentFeeCellParagraph.setAlignment(Element.ALIGN_CENTER);
                    enrollmentFeeCell.addElement(enrollmentFeeCellParagraph);
                    enrollmentFeeCell.setPaddingTop(5f);
                    enrollmentFeeCell.setPaddingBottom(5f);

                    summaryTable.addCell(enrollmentFeeCell);


                    PdfPCell enrollmentFeeAmountCell = new PdfPCell();
                    enrollmentFeeAmountCell.setBorder(Rectangle.NO_BORDER);
                    enrollmentFeeAmountCell.setColspan(1);
                    Paragraph enrollmentFeeAmountCellParagraph = new Paragraph(enrollmentFee, confont);
                    enrollmentFeeAmountCellParagraph.setAlignment(Element.ALIGN_CENTER);
                    enrollmentFeeAmountCell.addElement(enrollmentFeeAmountCellParagraph);
                    enrollmentFeeAmountCell.setPaddingTop(5f);
                    enrollmentFeeAmountCell.setPaddingBottom(5f);
                    summaryTable.addCell(enrollmentFeeAmountCell);


                }
                // Create cells for discount data
                if (!discountAmount.equals("0") && !discountAmount.equals("")) {
                    PdfPCell discountCellCol = new PdfPCell();
                    discountCellCol.setBorder(Rectangle.NO_BORDER);
                    discountCellCol.setColspan(3);
                    Paragraph discountCellColParagraph = new Paragraph("", confont);
                    discountCellColParagraph.setAlignment(Element.ALIGN_RIGHT);
                    discountCellCol.addElement(discountCellColParagraph);
                    discountCellCol.setPaddingTop(5f);
                    discountCellCol.setPaddingBottom(5f);
                    summaryTable.addCell(discountCellCol);

                    PdfPCell discountCell = new PdfPCell();
                    discountCell.setBorder(Rectangle.NO_BORDER);
                    discountCell.setColspan(1);
                    Paragraph discountCellParagraph = new Paragraph(getResources().getString(R.string.discount) + ": ", confont);
                    discountCellParagraph.setAlignment(Element.ALIGN_CENTER);
                    discountCell.addElement(discountCellParagraph);
                    discountCell.setPaddingTop(5f);
                    discountCell.setPaddingBottom(5f);

                    summaryTable.addCell(discountCell);


                    PdfPCell discountAmountCell = new PdfPCell();
                    discountAmountCell.setBorder(Rectangle.NO_BORDER);
                    discountAmountCell.setColspan(1);
                    Paragraph discountAmountCellParagraph = new Paragraph(discountAmount, confont);
                    discountAmountCellParagraph.setAlignment(Element.ALIGN_CENTER);
                    discountAmountCell.addElement(discountAmountCellParagraph);
                    discountAmountCell.setPaddingTop(5f);
                    discountAmountCell.setPaddingBottom(5f);

                    summaryTable.addCell(discountAmountCell);
                }

                // Create cells for taxes data
                if (!taxAmount.equals("0") && !taxAmount.equals("")) {
                    // Nested like fillSummary: the taxable-amount row is written only when the tax
                    // amount is non-zero too.
                    if (!taxableAmount.equals("0") && !taxableAmount.equals("")) {
                        PdfPCell taxableAmountCellCol = new PdfPCell();
                        taxableAmountCellCol.setBorder(Rectangle.NO_BORDER);
                        taxableAmountCellCol.setColspan(3);
                        Paragraph taxableAmountCellColParagraph = new Paragraph("", confont);
                        taxableAmountCellColParagraph.setAlignment(Element.ALIGN_RIGHT);
                        taxableAmountCellCol.addElement(taxableAmountCellColParagraph);
                        taxableAmountCellCol.setPaddingTop(5f);
                        taxableAmountCellCol.setPaddingBottom(5f);
                        summaryTable.addCell(taxableAmountCellCol);


                        PdfPCell taxableAmountCell = new PdfPCell();
                        taxableAmountCell.setBorder(Rectangle.NO_BORDER);
                        taxableAmountCell.setColspan(1);
                        Paragraph taxableAmountCellParagraph = new Paragraph(getResources().getString(R.string.taxable_amount) + " : ", confont);
                        taxableAmountCellParagraph.setAlignment(Element.ALIGN_CENTER);
                        taxableAmountCell.addElement(taxableAmountCellParagraph);
                        taxableAmountCell.setPaddingTop(5f);
                        taxableAmountCell.setPaddingBottom(5f);

                        summaryTable.addCell(taxableAmountCell);


                        PdfPCell taxableAmountAmountCell = new PdfPCell();
                        taxableAmountAmountCell.setBorder(Rectangle.NO_BORDER);
                        taxableAmountAmountCell.setColspan(1);
                        Paragraph taxableAmountAmountCellParagraph = new Paragraph(taxableAmount, confont);
                        taxableAmountAmountCellParagraph.setAlignment(Element.ALIGN_CENTER);
                        taxableAmountAmountCell.addElement(taxableAmountAmountCellParagraph);
                        taxableAmountAmountCell.setPaddingTop(5f);
                        taxableAmountAmountCell.setPaddingBottom(5f);
                        summaryTable.addCell(taxableAmountAmountCell);
                    }
                    PdfPCell taxCellCol = new PdfPCell();
                    taxCellCol.setBorder(Rectangle.NO_BORDER);
                    taxCellCol.setColspan(3);
                    // The tax row's spacer cell carries the breakdown text. It uses whatever
                    // taxesString holds at this moment, so it is empty if the tax response has not
                    // arrived or has failed.
                    Paragraph taxCellColParagraph = new Paragraph(taxesString, confont);
                    taxCellColParagraph.setAlignment(Element.ALIGN_CENTER);
                    taxCellCol.addElement(taxCellColParagraph);
                    taxCellCol.setPaddingTop(5f);
                    taxCellCol.setPaddingBottom(5f);
                    summaryTable.addCell(taxCellCol);

                    PdfPCell taxCell = new PdfPCell();
                    taxCell.setBorder(Rectangle.NO_BORDER);
                    taxCell.setColspan(1);
                    Paragraph taxCellParagraph = new Paragraph(getResources().getString(R.string.tax_amount) + " : ", confont);
                    taxCellParagraph.setAlignment(Element.ALIGN_CENTER);
                    taxCell.addElement(taxCellParagraph);
                    taxCell.setPaddingTop(5f);
                    taxCell.setPaddingBottom(5f);

                    summaryTable.addCell(taxCell);


                    PdfPCell taxAmountCell = new PdfPCell();
                    taxAmountCell.setBorder(Rectangle.NO_BORDER);
                    taxAmountCell.setColspan(1);
                    Paragraph taxAmountCellParagraph = new Paragraph(taxAmount, confont);
                    taxAmountCellParagraph.setAlignment(Element.ALIGN_CENTER);
                    taxAmountCell.addElement(taxAmountCellParagraph);
                    taxAmountCell.setPaddingTop(5f);
                    taxAmountCell.setPaddingBottom(5f);
                    summaryTable.addCell(taxAmountCell);
                }

                //FINAL AMOUNT CELL
                PdfPCell finalAmountCellCol1 = new PdfPCell();
                // The final, paid and due rows are always written, even when their amounts are
                // "0".
                finalAmountCellCol1.setBorder(Rectangle.NO_BORDER);
                finalAmountCellCol1.setColspan(3);
                Paragraph finalAmountCellColColParagraph1 = new Paragraph("", confont);
                finalAmountCellColColParagraph1.setAlignment(Element.ALIGN_RIGHT);
                finalAmountCellCol1.addElement(finalAmountCellColColParagraph1);
                finalAmountCellCol1.setPaddingTop(5f);
                finalAmountCellCol1.setPaddingBottom(5f);
                summaryTable.addCell(finalAmountCellCol1);

                PdfPCell finalAmountTextCell = new PdfPCell();
                finalAmountTextCell.setBorder(Rectangle.NO_BORDER);
                finalAmountTextCell.setColspan(1);
                Paragraph finalAmountTextCellParagraph = new Paragraph(getResources().getString(R.string.final_amount) + " :", memDetailFont);
                finalAmountTextCellParagraph.setAlignment(Element.ALIGN_CENTER);
                finalAmountTextCell.addElement(finalAmountTextCellParagraph);
                finalAmountTextCell.setPaddingTop(5f);
                finalAmountTextCell.setPaddingBottom(15f);
                summaryTable.addCell(finalAmountTextCell);

                PdfPCell finalAmountCell = new PdfPCell();
                finalAmountCell.setBorder(Rectangle.NO_BORDER);
                finalAmountCell.setColspan(1);
                // The row labelled final amount shows the debit value, and the paid row below
                // shows the credit value.
                Paragraph finalAmountCellParagraph = new Paragraph(finalAmountDebit, memDetailFont);
                finalAmountCellParagraph.setAlignment(Element.ALIGN_CENTER);
                finalAmountCell.addElement(finalAmountCellParagraph);
                finalAmountCell.setPaddingTop(5f);
                finalAmountCell.setPaddingBottom(15f);
                summaryTable.addCell(finalAmountCell);

                //PAYABLE AND PAID AMOUNT CELL

                PdfPCell payableAmountCellCol = new PdfPCell();
                payableAmountCellCol.setBorder(Rectangle.NO_BORDER);
                payableAmountCellCol.setColspan(3);
                Paragraph payableAmountCellColColParagraph = new Paragraph("", confont);
                payableAmountCellColColParagraph.setAlignment(Element.ALIGN_RIGHT);
                payableAmountCellCol.addElement(payableAmountCellColColParagraph);
                payableAmountCellCol.setPaddingTop(5f);
                payableAmountCellCol.setPaddingBottom(5f);
                summaryTable.addCell(payableAmountCellCol);

                PdfPCell payableAmountTextCell = new PdfPCell();
                payableAmountTextCell.setBorder(Rectangle.NO_BORDER);
                payableAmountTextCell.setColspan(1);
                Paragraph payableAmountTextCellParagraph = new Paragraph(getResources().getString(R.string.paid_amount) + " :", memDetailFont);
                payableAmountTextCellParagraph.setAlignment(Element.ALIGN_CENTER);
                payableAmountTextCell.addElement(payableAmountTextCellParagraph);
                payableAmountTextCell.setPaddingTop(5f);
                payableAmountTextCell.setPaddingBottom(15f);
                summaryTable.addCell(payableAmountTextCell);

                PdfPCell payableAmountCell = new PdfPCell();
                payableAmountCell.setBorder(Rectangle.NO_BORDER);
                payableAmountCell.setColspan(1);
                Paragraph payableAmountCellParagraph = new Paragraph(finalAmountCredit, memDetailFont);
                payableAmountCellParagraph.setAlignment(Element.ALIGN_CENTER);
                payableAmountCell.addElement(payableAmountCellParagraph);
                payableAmountCell.setPaddingTop(5f);
                payableAmountCell.setPaddingBottom(15f);
                summaryTable.addCell(payableAmountCell);

                //DUE AMOUNT CELL
                PdfPCell dueAmountCellCol = new PdfPCell();
                dueAmountCellCol.setBorder(Rectangle.NO_BORDER);
                dueAmountCellCol.setColspan(3);
                Paragraph dueAmountCellColParagraph = new Paragraph("", memDetailFont);
                dueAmountCellColParagraph.setAlignment(Element.ALIGN_CENTER);
                dueAmountCellCol.addElement(dueAmountCellColParagraph);
                dueAmountCellCol.setPaddingTop(5f);
                dueAmountCellCol.setPaddingBottom(15f);
                summaryTable.addCell(dueAmountCellCol);

                PdfPCell dueAmountTextCell = new PdfPCell();
                dueAmountTextCell.setBorder(Rectangle.NO_BORDER);
                dueAmountTextCell.setColspan(1);
                // Only the due label and amount get dashed top and bottom edges and the highlight
                // background; the spacer before them has neither.
                dueAmountTextCell.setCellEvent(new CellBorderEvent(null, null, dashedBorder, dashedBorder));
                Paragraph dueAmountTextCellParagraph = new Paragraph(getResources().getString(R.string.due_amt) + " : ", memDetailFont);
                dueAmountTextCellParagraph.setAlignment(Element.ALIGN_CENTER);
                dueAmountTextCell.addElement(dueAmountTextCellParagraph);
                dueAmountTextCell.setPaddingTop(5f);
                dueAmountTextCell.setBackgroundColor(HEADER_COLOR);
                dueAmountTextCell.setPaddingBottom(15f);
                summaryTable.addCell(dueAmountTextCell);

                PdfPCell dueAmountCell = new PdfPCell();
                dueAmountCell.setBorder(Rectangle.NO_BORDER);
                dueAmountCell.setColspan(1);
                dueAmountCell.setCellEvent(new CellBorderEvent(null, null, dashedBorder, dashedBorder));
                Paragraph dueAmountCellParagraph = new Paragraph(dueAmount, memDetailFont);
                dueAmountCellParagraph.setAlignment(Element.ALIGN_CENTER);
                dueAmountCell.addElement(dueAmountCellParagraph);
                dueAmountCell.setPaddingTop(5f);
                dueAmountCell.setBackgroundColor(HEADER_COLOR);
                dueAmountCell.setPaddingBottom(15f);
                summaryTable.addCell(dueAmountCell);




                // Cell for "Notes"
                PdfPCell notesCell = new PdfPCell();
                notesCell.setBorder(Rectangle.NO_BORDER);
                // Notes span all five columns; empty notes still add the row, with its 50-point
                // leading.
                notesCell.setColspan(5);
                Paragraph notesParagraph = new Paragraph(notes, notesFont);
                notesParagraph.setAlignment(Element.ALIGN_LEFT);
                // Leading 50 with multiplier 0 gives a fixed line height of 50 points, leaving a
                // large gap above the notes text.
                notesParagraph.setLeading(50, 0);
                notesCell.addElement(notesParagraph);
                notesCell.setPaddingTop(5f);
                summaryTable.addCell(notesCell);

                // Set the desired width for the PdfPTable
                summaryTable.setTotalWidth(PageSize.A4.getWidth() - 50);

                // This line locks the table's width
                summaryTable.setLockedWidth(true);
                // Add the summary table to the document
                document.add(summaryTable);

                // Starting the activity and showing messages must happen on the main thread, while
                // this method runs on a worker thread. The runnable is only posted here; the
                // document is closed by the finally block below.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        AddMember.showMessage(MemberInvoice.this, getResources().getString(R.string.share_inv),"s");

                        // On Android N and later, it calls disableDeathOnFileUriExposure through
                        // reflection, because that method is not part of the public API. Failures
                        // are only printed.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
                            try {
                                Method m = StrictMode.class.getMethod("disableDeathOnFileUriExposure");
                                m.invoke(null);
                            } catch (Exception e){
                                e.printStackTrace();
                            }
                        }
                        // An empty VmPolicy builder enables no checks, and installing it replaces
                        // whatever VM policy was active before.
                        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
                        StrictMode.setVmPolicy(builder.build());
                        InvoiceSharer invoiceSharer = new InvoiceSharer(MemberInvoice.this);

                        // The type string passed by the caller decides the route. Only "whatsapp",
                        // in any letter case, goes through InvoiceSharer; every other value opens
                        // the system share sheet.
                        if(type.equalsIgnoreCase("whatsapp")){
                            invoiceSharer.share("invoice",invoicePdfFile,memberPhone,memberName,memberId,null);
                        }else{

                            try {
                                String pdfPath=invoicePdfFile.getPath();

                                Intent intentShareFile;
                                intentShareFile = new Intent(android.content.Intent.ACTION_SEND);
                                intentShareFile.setType("application/pdf");
                                // From N on, the file is exposed through FileProvider with read
                                // permission granted to the receiving app. The authority string
                                // must match the provider declared for the app, or getUriForFile
                                // throws an IllegalArgumentException, which this block does not
                                // catch.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                    intentShareFile.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                    intentShareFile.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(MemberInvoice.this, "com.fenbevex.golibrary.fileProvider", invoicePdfFile));
                                } else {
                                    // Before N, a plain file URI pointing at the PDF's path is
                                    // used.
                                    intentShareFile.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + pdfPath));
                                }

                                intentShareFile.putExtra(android.content.Intent.EXTRA_SUBJECT,
                                        "GoLibrary");

                                // When no app can handle the share, ActivityNotFoundException is
                                // caught and nothing is shown.
                                startActivity(intentShareFile);
                            } catch (ActivityNotFoundException e) {
                            }
                        }

                    }
                });
            } catch (DocumentException e) {
                // A DocumentException from building the tables is only logged, and the finally
                // still closes whatever was written.
                Log.e("PDFCreator", "DocumentException:" + e);
            } finally {
                // Closing writes the PDF trailer. It runs after the share runnable has been
                // posted, not after it has run.
                document.close();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }





    /**
     * Drops the last character and trims the rest. For example, "CGST(90) +" becomes "CGST(90)".
     * An empty string is returned as "".
     */
    public String removeLastChar(String str) {
        if (str == null || str.length() == 0) {
            return str.trim();
        } else {
            str = str.substring(0, str.length() - 1);
            return str.trim();
        }
    }



    /**
     * Opens MemberManagment with type "live" and stores position "1" in the appSession
     * preferences. It does not call super, so this activity is not finished here.
     */
    @Override
    public void onBackPressed() {
        Intent in = new Intent(this, MemberManagment.class);
        in.putExtra("type","live");
        startActivity(in);

        // apply writes the preference asynchronously; the new screen may start before the value is
        // saved.
        SharedPreferences session = getSharedPreferences("appSession", MODE_PRIVATE);
        SharedPreferences.Editor editor = session.edit();
        editor.putString("position", "1");
        editor.apply();
    }
    /**
     * Order matters here. Preferences are read and the amounts normalized first; then the fill
     * methods run, since loadTaxes depends on taxableAmount; then the button handlers are wired;
     * and finally the layout is adjusted for invoices without a date range.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityHelper.setup(this, "");
        setContentView(R.layout.a_member_inv);

        ActionBar actionBar = getSupportActionBar();
        // requireNonNull throws straight away if the theme gives no action bar, instead of failing
        // later at the next two calls.
        Objects.requireNonNull(actionBar).setTitle(getResources().getString(R.string.inv));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);


        // Session values read here are sent with the tax and WhatsApp requests.
        SharedPreferences user = this.getSharedPreferences("appSession", Context.MODE_PRIVATE);
        loggedUid = user.getString("uid", "");
        memberUid = user.getString("muid", "");
        String permission = user.getString("permission", "");

        // libraryName ends up in the PDF file name.
        SharedPreferences selectedLib = getSharedPreferences("selectedLib", MODE_PRIVATE);
        libraryId = selectedLib.getString("libId", "");
        libraryName = selectedLib.getString("libName", "");



        /////////////////////////////////INFLATION

        LinearLayout root = findViewById(R.id.root);
        amountLayout = findViewById(R.id.ll_amount);
        endDateLayout = findViewById(R.id.ll_end_date);
        startDateLayout  = findViewById(R.id.ll_start_date);
        programLayout  = findViewById(R.id.ll_program);
        invoiceDateLayout  = findViewById(R.id.ll_invoice_date);
        seatLayout = findViewById(R.id.llSeat);

        logoImage  = findViewById(R.id.logo_img);
        companyNameText  = findViewById(R.id.tw_companyName);
        companyAddressText = findViewById(R.id.tw_companyAddress1);
        companyAddress2Text = findViewById(R.id.tw_companyAddress2);
        companyAddress3Text = findViewById(R.id.tw_companyAddress3);
        companyEmailText = findViewById(R.id.tw_companyEmail);
        companyPhoneText = findViewById(R.id.tw_companyPhone);
        companyGstText = findViewById(R.id.tw_companyGST);
        companyWebText = findViewById(R.id.tw_companyWeb);
        notesText = findViewById(R.id.tv_notes);


        invoiceNoText  = findViewById(R.id.tw_invno);
        memberNameText  = findViewById(R.id.tw_name);
        invoiceDateText  = findViewById(R.id.tw_invDate);
        memberAddressText  = findViewById(R.id.tw_address);
        seatNoText  = findViewById(R.id.tvSeatNo);
        memberEmailText  = findViewById(R.id.tw_email);
        programText  = findViewById(R.id.tw_program);
        startDateText  = findViewById(R.id.tw_sDate);
        endDateText  = findViewById(R.id.tw_eDate);
        amountText  = findViewById(R.id.tw_amt);
        memberInstituteText  = findViewById(R.id.tw_membercomp);
        memberCourseText  = findViewById(R.id.tw_membercompGST);
        taxesText = findViewById(R.id.tv_taxes);

        memberInstituteLayout   = findViewById(R.id.llmem_comp);
        memberCourseLayout  = findViewById(R.id.llmem_compGST);
        // The institute and course rows start hidden, and fillMemberDetails reveals them only for
        // real values.
        memberInstituteLayout.setVisibility(View.GONE);
        memberCourseLayout.setVisibility(View.GONE);

        enrollFeeText  = findViewById(R.id.tw_enrollFee);
        discountText  = findViewById(R.id.tw_Discount);
        taxableAmountText  = findViewById(R.id.tw_taxableAmt);
        taxAmountText  = findViewById(R.id.tw_taxAmt);
        finalAmountDebitText  = findViewById(R.id.tw_finalAmtdebit);
        finalAmountCreditText  = findViewById(R.id.tw_finalAmtcredit);
        dueAmountText  = findViewById(R.id.tw_dueAmt);
        memberIdText  = findViewById(R.id.tw_memID);

        enrollFeeLayout  = findViewById(R.id.llenroll);
        discountLayout  = findViewById(R.id.lldisc);
        taxableAmountLayout  = findViewById(R.id.lltaxableAmt);
        taxAmountLayout  = findViewById(R.id.lltaxAmt);
        // All four optional summary rows start hidden; fillSummary shows the ones with non-zero
        // values.
        enrollFeeLayout.setVisibility(View.GONE);
        discountLayout.setVisibility(View.GONE);
        taxableAmountLayout.setVisibility(View.GONE);
        taxAmountLayout.setVisibility(View.GONE);
        taxableAmountLayout.setVisibility(View.GONE);
        ////////////////////////////////////////////

        generateButton = findViewById(R.id.btn_generate);
        generateButton.setVisibility(View.VISIBLE);


        // Every invoice value comes from the "mbill" preferences, with missing keys read as empty
        // strings.
        SharedPreferences pref = getSharedPreferences("mbill", Context.MODE_PRIVATE);
        String addmember = pref.getString("m_addmember", "");
        invoiceNo = pref.getString("m_invoice_no", "");
        memberName = pref.getString("m_member_name", "");
        memberAddress = pref.getString("m_member_address", "");
        memberPhone = pref.getString("m_cell_phone", "");
        memberEmail = pref.getString("m_gmail", "");
        notes = pref.getString("m_notes", "");
        seatNo = pref.getString("m_seat", "");

        // The member's institute and course come from keys named m_comp_name and m_comp_gst.
        memberInstitute = pref.getString("m_comp_name", "");
        memberCourse = pref.getString("m_comp_gst", "");

        orgName = pref.getString("m_org_name", "");
        orgLogo = pref.getString("m_org_logo", "");
        gstNo = pref.getString("m_gst_no", "");
        companyAddress = pref.getString("m_address", "");
        companyAddress2 = pref.getString("m_address2", "");
        companyCity = pref.getString("m_city", "");
        companyState = pref.getString("m_state", "");
        companyEmail = pref.getString("m_email", "");
        companyPhone = pref.getString("m_phone", "");
        companyWebsite = pref.getString("m_website", "");
        // Comma-separated tax ids, possibly with a leading "{," marker, which loadTaxes strips.
        taxId = pref.getString("m_tax_id", "");
        invoiceDate = pref.getString("m_date", "");
        memberId = pref.getString("m_member_id", "");
        programName=pref.getString("m_program_name","");
        startDate=pref.getString("m_start_date","");
        expiryDate=pref.getString("m_expiry_date","");


        amount=pref.getString("m_amount","");
        // Accepts an optional minus sign, digits and an optional decimal part, then truncates
        // toward zero. "1499.99" becomes "1499", "-12.5" becomes "-12", and "", "1,499" or ".5"
        // become "0". Values beyond the int range clamp to the int limits in the cast.
        if (amount.matches("-?\\d+(\\.\\d+)?")) {
            double val = Double.parseDouble(amount);
            int amount_converted = (int) val;
            amount = String.valueOf(amount_converted);
        }
        else{
            amount = "0";
        }

        String surCharge=pref.getString("m_surcharge","");
        // Unlike the other amounts, the enrollment fee keeps its stored text unchanged.
        enrollmentFee=pref.getString("m_enrollment_fee","");
        discountAmount=pref.getString("m_discount_amount","");
        if (discountAmount.matches("-?\\d+(\\.\\d+)?")) {
            double val = Double.parseDouble(discountAmount);
            int discountAmount_converted = (int) val;
            discountAmount = String.valueOf(discountAmount_converted);
        }
        else{
            discountAmount = "0";
        }



        taxableAmount = pref.getString("m_taxable_amount", "");
        // This normalization is what lets loadTaxes call Double.parseDouble on taxableAmount
        // without a format error.
        if (taxableAmount.matches("-?\\d+(\\.\\d+)?")) {
            double val = Double.parseDouble(taxableAmount);
            int taxableAmount_converted = (int) val;
            taxableAmount = String.valueOf(taxableAmount_converted);
        }
        else{
            taxableAmount = "0";
        }

        taxAmount = pref.getString("m_tax_amount", "");
        if (taxAmount.matches("-?\\d+(\\.\\d+)?")) {
            double val = Double.parseDouble(taxAmount);
            int taxAmount_converted = (int) val;
            taxAmount = String.valueOf(taxAmount_converted);
        }
        else{
            taxAmount = "0";
        }

        finalAmountDebit = pref.getString("m_final_amount_debit", "");
        if (finalAmountDebit.matches("-?\\d+(\\.\\d+)?")) {
            double val = Double.parseDouble(finalAmountDebit);
            int finalAmountDebit_converted = (int) val;
            finalAmountDebit = String.valueOf(finalAmountDebit_converted);
        }
        else{
            finalAmountDebit = "0";
        }

        finalAmountCredit = pref.getString("m_final_amount_credit", "");
        if (finalAmountCredit.matches("-?\\d+(\\.\\d+)?")) {
            double val = Double.parseDouble(finalAmountCredit);
            int finalAmountCredit_converted = (int) val;
            finalAmountCredit = String.valueOf(finalAmountCredit_converted);
        }
        else{
            finalAmountCredit = "0";
        }

        dueAmount = pref.getString("m_due_amount", "");
        if (dueAmount.matches("-?\\d+(\\.\\d+)?")) {
            double val = Double.parseDouble(dueAmount);
            int dueAmount_converted = (int) val;
            dueAmount = String.valueOf(dueAmount_converted);
        }
        else{
            dueAmount = "0";
        }

        // The seat row is hidden for an empty seat number; the PDF applies the same test before
        // adding its seat line.
        if (seatNo.isEmpty()) {
            seatLayout.setVisibility(View.GONE);
        }
        else{
            seatNoText.setText(seatNo);
        }

        // Runtime permission requests exist only from M on. The result is not awaited: the screen
        // carries on filling while the system dialog is open.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            checkStoragePermission();

        }


        // Company details go first, so the logo download starts as early as possible; fillSummary,
        // which starts the tax request, runs last.
        fillCompanyDetails();
        fillMemberDetails();
        fillSummary();


        // The folder is created eagerly, and each button recreates it if it has since been
        // removed. A failed mkdirs is not detected here; it surfaces later when the PDF file
        // cannot be opened.
        invoiceFolderPath = getExternalFilesDir("") + "/" + getString(R.string.app_folder) + "/Invoice/";
        invoiceFolder = new File(invoiceFolderPath);
        if (!invoiceFolder.exists()) {
            invoiceFolder.mkdirs();
        }




        // The generate button builds the PDF off the main thread and shares it through the generic
        // share path.
        generateButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {


                invoiceFolderPath = getExternalFilesDir("") + "/" + getString(R.string.app_folder) + "/Invoice/";
                invoiceFolder = new File(invoiceFolderPath);
                if (!invoiceFolder.exists()) {
                    invoiceFolder.mkdirs();
                }
                // The dialog cannot be cancelled by the user. It is dismissed only after
                // generatePdf returns, and that method catches its own exceptions, so on failure
                // it still closes.
                final ProgressDialog p  = ProgressDialog.show(MemberInvoice.this,
                        getResources().getString(R.string.gnrtng),
                        getResources().getString(R.string.pls_wait), false, false);

                // generatePdf does the file and table work, which is too slow for the main thread;
                // it posts its own UI work back to the main thread.
                Runnable r = new Runnable() {
                    @Override
                    public void run() {
                        try {
                            generatePdf("gen");
                            p.dismiss();
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        } catch (DocumentException e) {
                            e.printStackTrace();
                        }
                    }
                };

                new Thread(r).start();


            }
        });
        //////////////////////////////////////WHATSAPP///////////////////////////////////////////////

        Button sharewhatsappBtn = findViewById(R.id.btn_sharewhatsapp);

        // The WhatsApp button asks the server first. The PDF is generated and shared only when the
        // server reports no error; otherwise the server's message is shown with a way to the
        // Subscription screen.
        sharewhatsappBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                invoiceFolderPath = getExternalFilesDir("") + "/" + getString(R.string.app_folder) + "/Invoice/";
                invoiceFolder = new File(invoiceFolderPath);
                if (!invoiceFolder.exists()) {
                    invoiceFolder.mkdirs();
                }


                progressDialog = new ProgressDialog(MemberInvoice.this);
                progressDialog.setTitle(getResources().getString(R.string.pls_wait));
                progressDialog.show();


                // This is a POST form request; its parameters come from getParams below, which is
                // called when Volley sends the request.
                Request<String> messageRequest = new com.android.volley.toolbox.StringRequest(Request.Method.POST, ApiConstants.BASE_URL + "api_v1/send_wsms.php", new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        progressDialog.dismiss();
                        // The response body is parsed into a JSONObject, and missing "error" or
                        // "error_msg" keys end in the JSONException branch.
                        JSONObject responseObj = new JsonResponseParser(response).parse();
                        try {
                            String errorFlag = responseObj.getString("error");
                            // Only the exact string "false" counts as success; any other value of
                            // "error" shows the error dialog.
                            if (errorFlag.equals("false")) {
                                final ProgressDialog p  = ProgressDialog.show(MemberInvoice.this,
                                        getResources().getString(R.string.gnrtng),
                                        getResources().getString(R.string.pls_wait), false, false);

                                Runnable r = new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            // Passing "whatsapp" makes generatePdf share through
                                            // InvoiceSharer instead of the generic share sheet.
                                            generatePdf("whatsapp");
                                            p.dismiss();
                                        } catch (FileNotFoundException e) {
                                            e.printStackTrace();
                                        } catch (DocumentException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                };

                                new Thread(r).start();


                            } else {
                                // The dialog cannot be dismissed by tapping outside; the user must
                                // choose View Plans or Cancel.
                                String error_msg = responseObj.getString("error_msg");

                                AlertDialog.Builder builder = new AlertDialog.Builder(MemberInvoice.this, R.style.MyDialogTheme);
                                builder.setCancelable(false);
                                builder.setMessage(error_msg);
                                // View Plans opens Subscription without closing this screen.
                                builder.setPositiveButton("View Plans", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        Intent in = new Intent(MemberInvoice.this, Subscription.class);
                                        startActivity(in);
                                    }
                                });
                                builder.setNegativeButton(getString(R.string.btn_cancel),
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {

                                            }
                                        });
                                builder.create().show();
                            }

                        } catch (JSONException e) {
                            progressDialog.dismiss();
                            e.printStackTrace();
                            AddMember.showMessage(MemberInvoice.this, getResources().getString(R.string.smthn_wnt_wrng), "e");
                        }


                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        progressDialog.dismiss();
                        AddMember.showMessage(MemberInvoice.this, getResources().getString(R.string.smthn_wnt_wrng), "e");
                    }
                }) {
                    @Override
                    protected Map<String, String> getParams() {
                        // The message text is the member's name followed by the invoice number in
                        // parentheses.
                        Map<String, String> params = new HashMap<>();
                        params.put("mobile_no", memberPhone);
                        params.put("message", memberName + ", Invoice ("+invoiceNo+")");
                        params.put("type", "invoice");
                        params.put("muid", memberUid);
                        params.put("log_by", loggedUid);
                        params.put("library_id", libraryId);
                        return params;
                    }
                };
                // As with the tax request, retry rethrows at once, so only one attempt is made,
                // bounded by the timeout returned here.
                messageRequest.setRetryPolicy(new RetryPolicy() {
                    @Override
                    public int getCurrentTimeout() {
                        return 50000;
                    }

                    @Override
                    public int getCurrentRetryCount() {
                        return 50000;
                    }

                    @Override
                    public void retry(VolleyError error) throws VolleyError {
                        throw error;
                    }
                });
                ScreenQueue.of(MemberInvoice.this).add(messageRequest);
            }
        });
        ///////////////////////////////WHATSAPP///////////////////////////////////////////


        if(startDate.equalsIgnoreCase("01-01-1970")) {
            // The on-screen counterpart of the no-date-range branch in generatePdf: both date
            // columns are hidden, and the remaining three share the row by weight.
            startDateLayout.setVisibility(View.GONE);
            endDateLayout.setVisibility(View.GONE);
            // Weights 0.4, 0.4 and 0.2 split the row's spare width in a 2:2:1 ratio among invoice
            // date, program and amount, the same proportions as the PDF's 2 + 2 + 1 spans.
            LinearLayout.LayoutParams invoiceParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT,
                    0.4f);

            invoiceDateLayout.setLayoutParams(invoiceParams);
            LinearLayout.LayoutParams programParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT,
                    0.4f);

            programLayout.setLayoutParams(programParams);

            LinearLayout.LayoutParams amountParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT,
                    0.2f);

            amountLayout.setLayoutParams(amountParams);
        }


    }



    /**
     * Downloads one image URL to a Bitmap on a background thread and stores it in logoBitmap for
     * generatePdf. It is started only from Picasso's success callback.
     */
    public class ImageLoadTask extends AsyncTask<String, String, Bitmap> {

        /**
         * The passed ImageView is not kept, and the result goes only to logoBitmap.
         */
        public ImageLoadTask(ImageView imageView) {
        }

        /**
         * Only the first URL is used. Any IOException is logged and results in null, which leaves
         * the PDF without a logo.
         */
        @Override
        protected Bitmap doInBackground(String... urls) {
            Bitmap imgLogo = null;
            try {
                URL url = new URL(urls[0]);
                // The content is cast to an InputStream, which holds for image responses fetched
                // over HTTP.
                InputStream inputStream = (InputStream) url.getContent();
                try {
                    // decodeStream returns null when the bytes are not a decodable image; that
                    // null passes through to logoBitmap unchanged.
                    imgLogo = BitmapFactory.decodeStream(inputStream);
                } finally {
                    // The stream is closed even when decoding throws.
                    inputStream.close();
                }
            } catch (IOException e) {
                Log.e("AsyncTaskLoadImage", "Logo download failed", e);
            }
            return imgLogo;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            // Keep the loaded logo for the PDF
            logoBitmap = null;
            // Runs on the main thread. From now on, a PDF generated afterwards can embed the logo,
            // as long as the bitmap is non-null.
            logoBitmap = bitmap;
        }
    }

    /**
     * Handles the answer to the storage request made with code 1. If it is denied and the system
     * allows a rationale, the rationale dialog is shown and its OK asks again. If it is denied
     * without a rationale, the app details settings screen is opened instead.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        if (requestCode == 1) {
            // The map is seeded with GRANTED so that a result without this permission counts as
            // granted; real entries overwrite the seed below.
            Map<String, Integer> perms = new HashMap<>();
            perms.put(Manifest.permission.WRITE_EXTERNAL_STORAGE, PackageManager.PERMISSION_GRANTED);
            // An empty result array means the request was interrupted, and nothing is done.
            if (grantResults.length > 0) {
                for (int i = 0; i < permissions.length; i++)
                    perms.put(permissions[i], grantResults[i]);
                if (perms.get(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    // shouldShowRequestPermissionRationale is false after a permanent denial, and
                    // that case goes to the settings screen instead of asking again.
                    if (ActivityCompat.shouldShowRequestPermissionRationale(MemberInvoice.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        showPermissionDialog(new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                switch (which) {
                                    case DialogInterface.BUTTON_POSITIVE:
                                        checkStoragePermission();
                                        break;
                                }
                            }
                        });
                    } else {
                        // Reuses request code 1 for the settings screen; no onActivityResult
                        // handling for it is present.
                        AddMember.showMessage(MemberInvoice.this, "Enable Permission", "i");
                        Intent settingsIntent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        settingsIntent.setData(Uri.fromParts("package", getPackageName(), null));
                        startActivityForResult(settingsIntent, 1);
                    }
                }
            }
        }

    }


}
