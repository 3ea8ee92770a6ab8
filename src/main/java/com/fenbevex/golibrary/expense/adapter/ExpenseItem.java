package com.fenbevex.golibrary.expense.adapter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * An expense bill (id, bill id, date, title, total amount and its item lines) or one item line of
 * it (item id, description, amount). Both levels keep their amount in the same field.
 */
public class ExpenseItem implements Serializable {
    private String id, billId, date, title, amount, itemId, description;
    private List<ExpenseItem> items = new ArrayList<>();

    public ExpenseItem() {
    }

    public ExpenseItem(String description, String amount) {
        this.description = description;
        this.amount = amount;
    }

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public String getBillId() { return billId; }
    public void setBillId(String billId) { this.billId = billId; }
    public String getDate() { return date; }
    public void setDate(String date) { this.date = date; }
    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public String getAmount() { return amount; }
    public void setAmount(String amount) { this.amount = amount; }
    public String getItemId() { return itemId; }
    public void setItemId(String itemId) { this.itemId = itemId; }
    public String getDescription() { return description; }
    public void setDescription(String description) { this.description = description; }
    public List<ExpenseItem> getItems() { return items; }
    public void setItems(List<ExpenseItem> items) { this.items = items; }
}
