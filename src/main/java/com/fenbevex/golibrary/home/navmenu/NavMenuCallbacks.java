/*
 * Backs the theme picker RecyclerView, and the selected index is its only state. Each bind shows
 * the check mark only on that row. A tap stores the row's position, rebinds every row so the old
 * mark clears, scrolls to the row and reports the theme id, with view type theme, to the listener.
 */
package com.fenbevex.golibrary.home.navmenu;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenbevex.golibrary.R;

import java.util.List;

/**
 * The theme picker's list: one card per theme; a tap marks it and reports its id.
 */
public class NavMenuCallbacks extends RecyclerView.Adapter<NavMenuCallbacks.ViewHolder> {

    public interface NavMenuItemClickListener {
        void setSelectedTheme(String themeId, String viewType);
    }

    private final Context context;
    private final List<ThemeItem> themes;
    private final NavMenuItemClickListener listener;
    private final RecyclerView recyclerView;
    /**
     * -1 matches no row, so no theme shows a check mark until the first tap; within this class
     * only a tap changes it.
     */
    private int selected = -1;

    public NavMenuCallbacks(Context context, List<ThemeItem> themes, NavMenuItemClickListener listener, RecyclerView recyclerView) {
        this.context = context;
        this.themes = themes;
        this.listener = listener;
        this.recyclerView = recyclerView;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_theme, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final ThemeItem item = themes.get(position);
        holder.image.setImageResource(item.getImage());
        holder.name.setText(item.getName());
        holder.check.setVisibility(position == selected ? View.VISIBLE : View.GONE);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Read at tap time so the stored index matches the row's current place in the
                // list.
                int pos = holder.getAdapterPosition();
                selected = pos;
                // Rebinding every row is what clears the mark from the previously selected row.
                notifyDataSetChanged();
                recyclerView.smoothScrollToPosition(pos);
                // The second argument is always the literal theme for this adapter.
                listener.setSelectedTheme(item.getId(), "theme");
            }
        });
    }

    @Override
    public int getItemCount() {
        return themes.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView image;
        ImageView check;
        TextView name;

        ViewHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.iv_theme);
            check = itemView.findViewById(R.id.iv_theme_selected);
            name = itemView.findViewById(R.id.tv_theme_name);
        }
    }
}
