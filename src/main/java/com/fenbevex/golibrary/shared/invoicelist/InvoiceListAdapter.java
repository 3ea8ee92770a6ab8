package com.fenbevex.golibrary.shared.invoicelist;

/**
 * Holds the callback of the member invoice list (shared.invoice.InvoiceAdapter), under the name
 * its screens implement.
 */
public final class InvoiceListAdapter {

    private InvoiceListAdapter() {
    }

    public interface InvoiceSelectListener {
        void onInvoiceSelected(String id, String invoiceNo, String name);
    }
}
