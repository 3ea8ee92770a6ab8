package com.fenbevex.golibrary.helper;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenbevex.golibrary.R;

/**
 * A row of the master lists (aa_item_master: plans, taxes, batches, libraries): a title, its
 * details, and the edit and delete actions.
 */
public class MasterRowHolder extends RecyclerView.ViewHolder {
    public final TextView title, details, edit, delete;

    public MasterRowHolder(ViewGroup parent) {
        super(LayoutInflater.from(parent.getContext()).inflate(R.layout.aa_item_master, parent, false));
        title = itemView.findViewById(R.id.tv_item_title);
        details = itemView.findViewById(R.id.tv_item_details);
        edit = itemView.findViewById(R.id.tv_item_edit);
        delete = itemView.findViewById(R.id.tv_item_delete);
    }
}
