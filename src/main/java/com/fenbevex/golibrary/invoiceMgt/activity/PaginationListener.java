/*
 * Triggers loading of the next page when the adapter reports that the end of the list has been
 * reached.
 */
package com.fenbevex.golibrary.invoiceMgt.activity;

import android.os.Handler;

import com.fenbevex.golibrary.invoicelist.adapter.InvoiceAdapter;

class PaginationListener implements InvoiceAdapter.LoadMoreListener {
    final InvoiceResponseListener responseListener;

    PaginationListener(InvoiceResponseListener responseListener) {
        this.responseListener = responseListener;
    }

    @Override
    public void onLoadMore() {
        // Runs only when at least 100 invoices are loaded and no page load is pending; loadState
        // blocks repeats until loadPage's reply clears it.
        if (responseListener.invoiceManagement.invoices.size() > 99 && responseListener.invoiceManagement.loadState.equals("")) {
            responseListener.invoiceManagement.loadState = "one Time";
            // The null entry serves as a loading row; LoadMoreRunnable removes it 3000 ms later
            // and requests the next page.
            responseListener.invoiceManagement.invoices.add(null);
            responseListener.invoiceManagement.invoiceAdapter.notifyItemInserted(responseListener.invoiceManagement.invoices.size() - 1);
            //Runnable is used to give some time, handler is used to delay some process by the specific time
            final Handler handler = new Handler();

            handler.postDelayed(new LoadMoreRunnable(this), 3000);
        }
    }
}
