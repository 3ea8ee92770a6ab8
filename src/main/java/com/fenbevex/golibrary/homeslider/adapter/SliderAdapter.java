/*
 * Binds SliderData rows for AManageSlider and turns taps into id-and-action calls on the listener.
 * Each bind sets the text, loads the image through Picasso when there is a URL, and picks the
 * toggle's label and action from the slider's status at that moment. kind is fixed per adapter and
 * decides for every row whether delete is shown.
 */
package com.fenbevex.golibrary.homeslider.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenbevex.golibrary.R;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * Rows of AManageSlider. Each row shows the slider's image, headings and status, and a button
 * that hides a showing slider or shows a hidden one; rows of added sliders ("added") also have a
 * delete button, the four default ones ("def") don't. Actions go to SliderActionListener.
 */
public class SliderAdapter extends RecyclerView.Adapter<SliderAdapter.ViewHolder> {

    public interface SliderActionListener {
        void updateSlider(String id, String action);
    }

    private final Context context;
    private final List<SliderData> sliders;
    private final String kind;
    private final SliderActionListener listener;

    public SliderAdapter(Context context, List<SliderData> sliders, String kind, SliderActionListener listener) {
        this.context = context;
        this.sliders = sliders;
        this.kind = kind;
        this.listener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with the parent's context; the stored context is used only for Picasso.
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.ab_item_slider, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final SliderData slider = sliders.get(position);
        holder.name.setText(slider.getName());
        holder.heading.setText(slider.getHeading() + " " + slider.getHeading1());
        holder.status.setText(slider.getStatus());
        // With no URL the row's pending Picasso load is cancelled and the image cleared, so a
        // recycled row never shows another slider's picture.
        if (!slider.getImageUrl().isEmpty()) {
            Picasso.with(context).load(slider.getImageUrl()).into(holder.image);
        } else {
            Picasso.with(context).cancelRequest(holder.image);
            holder.image.setImageDrawable(null);
        }
        // Only the exact status Showing counts as showing; any other status, including an empty
        // one, gives the show label and action.
        final boolean showing = slider.getStatus().equals("Showing");
        holder.toggle.setText(showing ? R.string.sldr_hide : R.string.sldr_show);
        // The action is fixed at bind time, so after the listener changes a slider the row shows
        // the new state only once it is rebound.
        holder.toggle.setOnClickListener(v -> listener.updateSlider(slider.getId(), showing ? "hide" : "show"));
        holder.delete.setVisibility(kind.equals("added") ? View.VISIBLE : View.GONE);
        // The delete click is wired even when the button is hidden, but a GONE view receives no
        // taps.
        holder.delete.setOnClickListener(v -> listener.updateSlider(slider.getId(), "delete"));
    }

    @Override
    public int getItemCount() {
        return sliders.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView image;
        final TextView name, heading, status, toggle, delete;

        ViewHolder(View v) {
            super(v);
            image = v.findViewById(R.id.iv_sldr_image);
            name = v.findViewById(R.id.tv_sldr_name);
            heading = v.findViewById(R.id.tv_sldr_heading);
            status = v.findViewById(R.id.tv_sldr_status);
            toggle = v.findViewById(R.id.tv_sldr_toggle);
            delete = v.findViewById(R.id.tv_sldr_delete);
        }
    }
}
