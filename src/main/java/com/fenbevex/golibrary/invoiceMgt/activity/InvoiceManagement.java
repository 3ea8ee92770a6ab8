/*
 * Shows a library's invoices in a paged RecyclerView, with a filter for all invoices or only those
 * whose member is trashed, a keyword search, and deletion behind a confirmation dialog and a
 * server-side check. reloadInvoices starts over at page 1 with a fresh list and hands the reply to
 * InvoiceResponseListener, which fills the list and attaches the adapter and a PaginationListener.
 * Later pages come through loadPage, which appends to that same list. Each response handler
 * compares the list it started with against the current one and gives up if a reload has replaced
 * it.
 */
package com.fenbevex.golibrary.invoiceMgt.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SearchView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import androidx.core.view.MenuItemCompat;

import com.android.volley.Request;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import com.fenbevex.golibrary.R;
import com.fenbevex.golibrary.helper.ApiConstants;
import com.fenbevex.golibrary.dashborad.activity.MainActivity;
import com.fenbevex.golibrary.helper.ActivityHelper;
import com.fenbevex.golibrary.helper.JsonArrayRequest;
import com.fenbevex.golibrary.helper.JsonResponseParser;
import com.fenbevex.golibrary.helper.ScreenQueue;
import com.fenbevex.golibrary.invoicelist.adapter.Invoice;
import com.fenbevex.golibrary.invoicelist.adapter.InvoiceAdapter;
import com.fenbevex.golibrary.member.activity.AddMember;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InvoiceManagement extends AppCompatActivity implements InvoiceAdapter.InvoiceActionListener {
    /**
     * Read from shared preferences in onCreate (empty strings when absent) and sent with the
     * requests.
     */
    String muid, userId,libraryId;
    /**
     * Replaced by a new list on every reload, so handlers can detect stale replies by reference;
     * PaginationListener briefly appends a null entry as a loading placeholder.
     */
    List<Invoice> invoices;
    InvoiceAdapter invoiceAdapter;
    RecyclerView recyclerView;
    RadioGroup radioGroup;
    RadioButton allRadioButton, deletedRadioButton;
    /**
     * Either "all" or "deleted"; it is applied on the client to each received page and never sent
     * to the server.
     */
    String filterType = "all";
    /**
     * Empty while no extra page is pending; PaginationListener sets it to a non-empty value to
     * block a second load-more until loadPage's reply or a reload clears it.
     */
    String loadState = "";
    /**
     * Last page requested; reset to 1 by reloadInvoices and incremented before each loadPage call.
     */
    int pageNumber = 1;
    ProgressBar progressBar;
    /**
     * Shared by the check and delete requests; each call replaces it, so a handler dismisses
     * whichever dialog was created last.
     */
    ProgressDialog progressDialog;

    /**
     * Asks the server whether the invoice may be deleted and calls deleteInvoice only when the
     * reply's "error" is "false"; any other value shows a toast and leaves the invoice in place.
     */
    private void checkInvoiceBeforeDelete(String invoiceId, String paymentType) {
        progressDialog = new ProgressDialog(InvoiceManagement.this);
        progressDialog.setTitle("please wait...");
        progressDialog.show();
        Request<String> checkId = new StringRequest(Request.Method.POST, ApiConstants.BASE_URL + "api_v1/check_invoice.php", new com.android.volley.Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                progressDialog.dismiss();
                // If "error" is missing or the body is not JSON, the exception is printed, nothing
                // is deleted and an error message is shown.
                JsonResponseParser rp = new JsonResponseParser(response);
                JSONObject jResponse = rp.parse();
                try {
                    String error = jResponse.getString("error");
                    if (error.equals("false")) {
                        deleteInvoice(invoiceId, paymentType);
                    } else {
                        Toast.makeText(InvoiceManagement.this, "Sorry! You can not delete active invoice!", Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException jsonException) {
                    jsonException.printStackTrace();
                    AddMember.showMessage(InvoiceManagement.this, getResources().getString(R.string.smthn_wnt_wrng), "e");
                }
            }
        }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                AddMember.showMessage(InvoiceManagement.this, getResources().getString(R.string.smthn_wnt_wrng), "e");
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws com.android.volley.AuthFailureError {
                Map<String, String> param = new HashMap<>();
                param.put("inv_id", invoiceId);
                // The invoice id is sent under both "inv_id" and "id".
                param.put("id", invoiceId);
                param.put("muid", muid);
                param.put("log_by", userId);
                param.put("library_id", libraryId);
                return param;
            }
        };
        // retry rethrows the error, so Volley does not retry a failed request; the timeout is
        // 50000 ms.
        checkId.setRetryPolicy(new RetryPolicy() {
            @Override
            public void retry(VolleyError error) throws VolleyError {
                throw error;
            }

            @Override
            public int getCurrentTimeout() {
                return 50000;
            }

            @Override
            public int getCurrentRetryCount() {
                return 50000;
            }
        });

        ScreenQueue.of(InvoiceManagement.this).add(checkId);
    }

    /**
     * Sends the delete request; for this endpoint an "error" value of "true" is handled as
     * success, which shows a success message and reloads from page 1 with no search term, dropping
     * any active search, while any other value shows the server's "error_msg".
     */
    private void deleteInvoice(String invoiceId, String paymentType) {
        progressDialog = new ProgressDialog(InvoiceManagement.this);

        progressDialog.setTitle(getResources().getString(R.string.dltng));
        progressDialog.show();
        Request<String> delete = new StringRequest(Request.Method.POST, ApiConstants.BASE_URL + "api_v1/invoice.php", new com.android.volley.Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                progressDialog.dismiss();
                JsonResponseParser jp = new JsonResponseParser(response);
                JSONObject jResponse = jp.parse();
                try {
                    String error = jResponse.getString("error");
                    if (error.equals("true")) {
                        AddMember.showMessage(InvoiceManagement.this, "Invoice Deleted Successfully", "s");
                        reloadInvoices("");
                    } else {
                        // If "error_msg" is missing, getString throws and the generic error
                        // message is shown instead.
                        String msg = jResponse.getString("error_msg");
                        AddMember.showMessage(InvoiceManagement.this, msg, "e");
                    }
                } catch (JSONException jsonException) {
                    jsonException.printStackTrace();
                    AddMember.showMessage(InvoiceManagement.this, getResources().getString(R.string.smthn_wnt_wrng), "e");
                }
            }
        }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                AddMember.showMessage(InvoiceManagement.this, getResources().getString(R.string.smthn_wnt_wrng), "e");
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> param = new HashMap<>();
                param.put("library_id", libraryId);
                param.put("id", invoiceId);
                param.put("type", "delete");
                // ptype is sent only when paymentType is not made up solely of digits: "12" is
                // left out, "cash" is sent, and an empty string also fails the pattern and is
                // sent.
                if (!paymentType.matches("[0-9]+")) {
                    param.put("ptype", paymentType);
                }
                return param;

            }
        };
        // Same no-retry policy as the check request, with a 500000 ms timeout.
        delete.setRetryPolicy(new RetryPolicy() {
            @Override
            public void retry(VolleyError error) throws VolleyError {
                throw error;
            }

            @Override
            public int getCurrentTimeout() {
                return 500000;
            }

            @Override
            public int getCurrentRetryCount() {
                return 500000;
            }
        });

        ScreenQueue.of(InvoiceManagement.this).add(delete);
    }

    /**
     * Fetches one more page for the current view or search, appends its entries to the existing
     * list, then tells the adapter the load is done so it can ask for the next one.
     */
    final void loadPage(final int pageNumber, final String query) {
        // Captured so that a reply arriving after reloadInvoices has swapped in a new list is
        // ignored rather than mixed into the fresh results.
        final List<Invoice> pageInvoices = invoices;
        Map<String, String> p = new HashMap<>();
        p.put("muid", muid);
        p.put("library_id", libraryId);
        p.put("page", "" + pageNumber);
        // An empty query means a plain "view" listing; otherwise the keyword goes out with type
        // "search", the same as in reloadInvoices.
        if (!query.equals("")) {
            p.put("keyword", query);
            p.put("type", "search");
        } else {
            p.put("type", "view");
        }
        Request<JSONArray> nextPageReq = new JsonArrayRequest(ApiConstants.BASE_URL + "api_v1/invoice.php", new com.android.volley.Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                if (pageInvoices != invoices) {
                    return;
                }
                // Clearing loadState lets PaginationListener trigger the following page.
                loadState = "";
                for (int i = 0; i < response.length(); i++) {
                    try {
                        JSONObject invoice = response.getJSONObject(i);
                        // In "deleted" mode only rows whose member_trash is "1" are kept, so a
                        // page may add fewer entries than the server sent, or none.
                        if (filterType.equals("all")) {
                            Invoice i_Obj = new Invoice();
                            i_Obj.setId(invoice.getString("id"));
                            i_Obj.setEntryDate(formatDate(invoice.getString("entry_date")));
                            i_Obj.setMemberId(invoice.getString("member_id"));
                            i_Obj.setMemberName(invoice.getString("member_name"));
                            i_Obj.setInvoiceNo(invoice.getString("invoice_no"));
                            i_Obj.setPaymentMethod(invoice.getString("payment_method"));
                            i_Obj.setPaidAmount(invoice.getString("paid_amount"));
                            i_Obj.setMemberTrash(invoice.getString("member_trash"));
                            i_Obj.setPlanId(invoice.getString("plan_id"));
                            invoices.add(i_Obj);
                        } else {
                            if (filterType.equals("deleted") && invoice.getString("member_trash").equals("1")) {
                                Invoice i_Obj = new Invoice();
                                i_Obj.setId(invoice.getString("id"));
                                i_Obj.setEntryDate(formatDate(invoice.getString("entry_date")));
                                i_Obj.setMemberId(invoice.getString("member_id"));
                                i_Obj.setMemberName(invoice.getString("member_name"));
                                i_Obj.setInvoiceNo(invoice.getString("invoice_no"));
                                i_Obj.setPaymentMethod(invoice.getString("payment_method"));
                                i_Obj.setPaidAmount(invoice.getString("paid_amount"));
                                i_Obj.setMemberTrash(invoice.getString("member_trash"));
                                i_Obj.setPlanId(invoice.getString("plan_id"));
                                invoices.add(i_Obj);
                            }
                        }

                    } catch (JSONException e) {
                        // A malformed entry is logged and skipped; the loop goes on with the next
                        // one.
                        e.printStackTrace();
                    }
                }
                invoiceAdapter.notifyDataSetChanged();
                invoiceAdapter.setLoaded();
            }
        }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A failed page request only shows this toast and appends nothing.
                Toast.makeText(getApplicationContext(), "Loading data completed", Toast.LENGTH_LONG).show();
            }
        }, p);
        nextPageReq.setRetryPolicy(new RetryPolicy() {
            @Override
            public void retry(VolleyError error) throws VolleyError {
                throw error;
            }

            @Override
            public int getCurrentTimeout() {
                return 500000;
            }

            @Override
            public int getCurrentRetryCount() {
                return 500000;
            }
        });

        ScreenQueue.of(InvoiceManagement.this).add(nextPageReq);
    }

    /**
     * Resets paging, replaces the list, hides the RecyclerView behind the progress bar and
     * requests page 1; InvoiceResponseListener then fills the list and shows it.
     */
    private void reloadInvoices(String query) {
        pageNumber = 1;
        loadState = "";
        // Assigning a new list rather than clearing the old one is what lets pending handlers find
        // out, by reference comparison, that they are stale.
        invoices = new ArrayList<>();
        recyclerView.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);

        Map<String, String> params = new HashMap<>();
        params.put("muid", muid);
        params.put("library_id", libraryId);
        params.put("page", "1");
        if (!query.equals("")) {
            params.put("keyword", query);
            params.put("type", "search");
        } else {
            params.put("type", "view");
        }
        Request<JSONArray> req = new JsonArrayRequest(ApiConstants.BASE_URL + "api_v1/invoice.php", new InvoiceResponseListener(InvoiceManagement.this, query), new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On failure both views stay hidden and only a "no invoices" message is shown.
                recyclerView.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
                AddMember.showMessage(InvoiceManagement.this, getResources().getString(R.string.no_inv_found), "e");
            }
        }, params);
        req.setRetryPolicy(new RetryPolicy() {
            @Override
            public void retry(VolleyError error) throws VolleyError {
                throw error;
            }

            @Override
            public int getCurrentTimeout() {
                return 500000;
            }

            @Override
            public int getCurrentRetryCount() {
                return 500000;
            }
        });

        ScreenQueue.of(InvoiceManagement.this).add(req);
    }

    /**
     * Rewrites "yyyy-MM-dd" text as "MMM dd, yyyy", so month 4, day 5 becomes "Apr 05" plus the
     * year when the default locale is English; month names follow the device's default locale.
     * Input that does not parse is logged and null is returned, and that null is stored as the
     * entry date.
     */
    public String formatDate(String olderFormat) {

        SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd");
        SimpleDateFormat outputFormat = new SimpleDateFormat("MMM dd, yyyy");
        Date date = null;
        String str = null;
        try {
            date = inputFormat.parse(olderFormat);
            str = outputFormat.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return str;
    }

    @Override
    public void showDeleteConfirmation(String flag, final String invoiceId, String your_invoice_no, final String paymentType) {
        if (flag.equals("1")) {
            // The dialog is built only while the activity is not finishing, because showing a
            // dialog on a finishing activity can fail.
            if (!isFinishing()) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyDialogTheme);
                builder.setTitle(getResources().getString(R.string.confirm) + "?");
                builder.setMessage(getResources().getString(R.string.cnfrm_dlt_inv) + your_invoice_no + "' ?");
                builder.setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        checkInvoiceBeforeDelete(invoiceId, paymentType);
                    }
                });
                builder.setNegativeButton(getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                // Not cancelable, so the user must choose Yes or No.
                builder.setCancelable(false);
                builder.show();
            }
        } else {
            if (!isFinishing()) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyDialogTheme);
                builder.setTitle(getResources().getString(R.string.confirm) + "?");
                builder.setMessage(getResources().getString(R.string.dlt_inv_one) + your_invoice_no + "'" + " ?\n" + getResources().getString(R.string.al_pymnt_of) + " " + your_invoice_no + " " + getResources().getString(R.string.will_be_dltd));
                builder.setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        checkInvoiceBeforeDelete(invoiceId, paymentType);
                    }
                });
                builder.setNegativeButton(getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                builder.setCancelable(false);
                builder.show();
            }
        }
    }


    @Override
    public void onBackPressed() {
        startActivity(new Intent(this, MainActivity.class));
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityHelper.setup(this, "");
        setContentView(R.layout.a_invoice_management);
        Objects.requireNonNull(getSupportActionBar()).setTitle(getResources().getString(R.string.mng_inv));
        SharedPreferences sp = getSharedPreferences("appSession", Context.MODE_PRIVATE);
        userId = sp.getString("uid", "");
        muid = sp.getString("muid", "");
        sp.getString("permission", "");
        SharedPreferences sharedPreferences = getSharedPreferences("selectedLib", Context.MODE_PRIVATE);
        sharedPreferences.getString("libName", "");
        libraryId = sharedPreferences.getString("libId", "");


        radioGroup = (RadioGroup) findViewById(R.id.r_group);
        allRadioButton = (RadioButton) findViewById(R.id.rb_all);
        deletedRadioButton = (RadioButton) findViewById(R.id.rb_deleted);
        progressBar = (ProgressBar) findViewById(R.id.pbar);

        // Checked before the listener is attached, so this first selection does not trigger a
        // reload; the first load comes from the call at the end of onCreate.
        allRadioButton.setChecked(true);

        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Switching filters reloads from page 1 without a search term, so any active
                // search is dropped.
                if (allRadioButton.isChecked()) {
                    filterType = "all";
                    reloadInvoices("");

                } else if (deletedRadioButton.isChecked()) {
                    filterType = "deleted";
                    reloadInvoices("");
                }
            }
        });

        recyclerView = findViewById(R.id.rv_manageInv);
        recyclerView.setNestedScrollingEnabled(false);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getBaseContext(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(mLayoutManager);
        reloadInvoices("");

    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.search, menu);
        MenuItem item = menu.findItem(R.id.app_bar_search);
        final SearchView searchView = (SearchView) MenuItemCompat.getActionView(item);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                searchView.clearFocus();
                // Submissions are ignored until an adapter exists, which happens only after a
                // first reply that produced at least one invoice.
                if (invoiceAdapter != null) {
                    if (!query.isEmpty()) {
                        reloadInvoices(query);
                    }
                }
                // Returning false leaves the SearchView's default submit handling in place.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Runs whenever the text becomes empty, including when the search view is cleared.
                if (newText.isEmpty()) {
                    reloadInvoices("");
                }
                return false;
            }

        });
        return super.onCreateOptionsMenu(menu);
    }

}
