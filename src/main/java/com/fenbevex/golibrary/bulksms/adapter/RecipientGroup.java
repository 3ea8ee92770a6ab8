package com.fenbevex.golibrary.bulksms.adapter;

/** A bulk-SMS recipient group: id, label, member count, group key and whether it is picked. */
public class RecipientGroup {
    private final String id, label, count, type;
    private final boolean selected;

    public RecipientGroup(String id, String label, String count, String type, boolean selected) {
        this.id = id;
        this.label = label;
        this.count = count;
        this.type = type;
        this.selected = selected;
    }

    public String getId() { return id; }
    public String getLabel() { return label; }
    public String getCount() { return count; }
    public String getType() { return type; }
    public boolean isSelected() { return selected; }
}
