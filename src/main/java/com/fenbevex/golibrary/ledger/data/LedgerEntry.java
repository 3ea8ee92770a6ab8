/*
 * Plain holder for one ledger line: four strings with a getter and setter each, all null until
 * set.
 */
package com.fenbevex.golibrary.ledger.data;

/** One balance-sheet line: an expense ("debit") or a payment received ("credit"). */
public class LedgerEntry {
    /**
     * type carries debit or credit as text; amount and date stay unparsed strings.
     */
    private String date, amount, type, details;

    public String getDate() { return date; }
    public void setDate(String date) { this.date = date; }
    public String getAmount() { return amount; }
    public void setAmount(String amount) { this.amount = amount; }
    public String getType() { return type; }
    public void setType(String type) { this.type = type; }
    public String getDetails() { return details; }
    public void setDetails(String details) { this.details = details; }
}
