package com.fenbevex.golibrary.invoiceMgt.activity;

import com.fenbevex.golibrary.invoicelist.adapter.Invoice;

import java.util.List;

/**
 * Runs after the delay that PaginationListener set up. It requests the next page for the same
 * query the list was loaded with.
 */
class LoadMoreRunnable implements Runnable {
    final PaginationListener paginationListener;
    final List<Invoice> capturedList;

    LoadMoreRunnable(PaginationListener paginationListener) {
        this.paginationListener = paginationListener;
        this.capturedList = paginationListener.responseListener.invoiceManagement.invoices;
    }

    @Override
    public void run() {
        List<Invoice> invoices = paginationListener.responseListener.invoiceManagement.invoices;
        // Removes the trailing null placeholder that PaginationListener added. If a reload or search
        // replaced the list in the meantime, the placeholder is gone and nothing is loaded.
        if (invoices != capturedList || invoices.isEmpty() || invoices.get(invoices.size() - 1) != null) {
            return;
        }
        invoices.remove(invoices.size() - 1);
        paginationListener.responseListener.invoiceManagement.invoiceAdapter.notifyItemRemoved(paginationListener.responseListener.invoiceManagement.invoices.size());
        // The page number is incremented before the request, so the following page is asked for.
        ++paginationListener.responseListener.invoiceManagement.pageNumber;
        paginationListener.responseListener.invoiceManagement.loadPage(paginationListener.responseListener.invoiceManagement.pageNumber, paginationListener.responseListener.query);
    }
}
