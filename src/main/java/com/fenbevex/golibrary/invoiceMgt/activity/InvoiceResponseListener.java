/*
 * Handles the page-1 reply of reloadInvoices by turning each JSON entry into an Invoice, applying
 * the activity's "all"/"deleted" filter, and appending it to the activity's list through its
 * package-visible fields. When the result is not empty, it builds a new InvoiceAdapter over that
 * list and attaches a PaginationListener, which carries this listener's query into later page
 * loads.
 */
package com.fenbevex.golibrary.invoiceMgt.activity;

import android.view.View;

import com.android.volley.Response;

import com.fenbevex.golibrary.R;
import com.fenbevex.golibrary.invoicelist.adapter.Invoice;
import com.fenbevex.golibrary.invoicelist.adapter.InvoiceAdapter;
import com.fenbevex.golibrary.member.activity.AddMember;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

class InvoiceResponseListener implements Response.Listener<JSONArray> {
    final InvoiceManagement invoiceManagement;
    final String query;
    /**
     * Captured at construction, right after reloadInvoices has assigned its new list.
     */
    final List<Invoice> requestInvoices;

    InvoiceResponseListener(InvoiceManagement invoiceManagement, String query) {
        this.invoiceManagement = invoiceManagement;
        this.query = query;
        this.requestInvoices = invoiceManagement.invoices;
    }

    @Override
    public void onResponse(JSONArray response) {
        // A later reload has replaced the activity's list, so this reply belongs to an outdated
        // request and is dropped.
        if (requestInvoices != invoiceManagement.invoices) {
            return;
        }
        invoiceManagement.progressBar.setVisibility(View.GONE);
        for (int i = 0; i < response.length(); i++) {
            try {
                JSONObject invoice = response.getJSONObject(i);
                if (invoiceManagement.filterType.equals("all")) {
                    Invoice i_Obj = new Invoice();
                    i_Obj.setId(invoice.getString("id"));
                    i_Obj.setEntryDate(invoiceManagement.formatDate(invoice.getString("entry_date")));
                    i_Obj.setMemberId(invoice.getString("member_id"));
                    i_Obj.setMemberName(invoice.getString("member_name"));
                    i_Obj.setInvoiceNo(invoice.getString("invoice_no"));
                    i_Obj.setPaymentMethod(invoice.getString("payment_method"));
                    i_Obj.setPaidAmount(invoice.getString("paid_amount"));
                    i_Obj.setMemberTrash(invoice.getString("member_trash"));
                    i_Obj.setPlanId(invoice.getString("plan_id"));
                    invoiceManagement.invoices.add(i_Obj);
                } else {
                    // In "deleted" mode, rows whose member_trash is not "1" are skipped.
                    if (invoiceManagement.filterType.equals("deleted") && invoice.getString("member_trash").equals("1")) {
                        Invoice i_Obj = new Invoice();
                        i_Obj.setId(invoice.getString("id"));
                        i_Obj.setEntryDate(invoiceManagement.formatDate(invoice.getString("entry_date")));
                        i_Obj.setMemberId(invoice.getString("member_id"));
                        i_Obj.setMemberName(invoice.getString("member_name"));
                        i_Obj.setInvoiceNo(invoice.getString("invoice_no"));
                        i_Obj.setPaymentMethod(invoice.getString("payment_method"));
                        i_Obj.setPaidAmount(invoice.getString("paid_amount"));
                        i_Obj.setMemberTrash(invoice.getString("member_trash"));
                        i_Obj.setPlanId(invoice.getString("plan_id"));
                        invoiceManagement.invoices.add(i_Obj);
                    }
                }

            } catch (JSONException e) {
                // A malformed entry is logged and skipped, and the remaining entries are still
                // processed.
                e.printStackTrace();
            }
        }
        // When nothing was kept, the RecyclerView stays hidden as reloadInvoices left it, no new
        // adapter is created, and a "no invoices" message is shown.
        if (invoiceManagement.invoices.size() > 0) {
            invoiceManagement.recyclerView.setVisibility(View.VISIBLE);
            // A fresh adapter is bound to the new list on each reload.
            invoiceManagement.invoiceAdapter = new InvoiceAdapter(invoiceManagement.getBaseContext(), invoiceManagement.invoices, invoiceManagement, invoiceManagement.recyclerView);
            invoiceManagement.recyclerView.setAdapter(invoiceManagement.invoiceAdapter);
            invoiceManagement.invoiceAdapter.setOnLoadMoreListener(new PaginationListener(this));
        } else {
            AddMember.showMessage(invoiceManagement, invoiceManagement.getResources().getString(R.string.no_inv_found), "e");
        }

    }
}
