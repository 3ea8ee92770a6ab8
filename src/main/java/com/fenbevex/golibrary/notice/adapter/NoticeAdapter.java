/*
 * Binds NoticeModel objects to rows that show the notice text, a start-end range and the audience,
 * each row with edit and delete controls. Edit launches the add-notice screen and passes the whole
 * model as a serialized extra. Delete hands the model back to the owning screen through
 * OnDeleteClickListener. The adapter never changes its own list, so removing a row is left to the
 * screen that owns the list.
 */
package com.fenbevex.golibrary.notice.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenbevex.golibrary.R;
import com.fenbevex.golibrary.notice.activity.AddNotice;

import java.util.List;

/**
 * Rows of ManageNotice: text, period and audience of each notice. Edit opens AddNotice with the
 * row as "notice_value"; delete asks the screen through OnDeleteClickListener.
 */
public class NoticeAdapter extends RecyclerView.Adapter<NoticeAdapter.ViewHolder> {

    /**
     * Implemented by the host screen, which decides how to confirm and carry out the removal.
     */
    public interface OnDeleteClickListener {
        void confirmDelete(NoticeModel noticeModel);
    }

    private final Context context;
    private final List<NoticeModel> notices;
    private final OnDeleteClickListener listener;

    public NoticeAdapter(Context context, List<NoticeModel> notices, OnDeleteClickListener listener) {
        this.context = context;
        // The list is kept by reference, so changes the caller makes appear once it notifies the
        // adapter.
        this.notices = notices;
        this.listener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.ab_item_notice, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final NoticeModel notice = notices.get(position);
        holder.notice.setText(notice.getNotice());
        // The two dates are joined with " - ", so start A and end B show as "A - B". Unset
        // NoticeModel fields default to "", which gives just " - ".
        holder.dates.setText(notice.getStartDate() + " - " + notice.getEndDate());
        holder.viewTo.setText(notice.getViewTo());
        holder.edit.setOnClickListener(v -> {
            Intent intent = new Intent(context, AddNotice.class);
            // This works only because NoticeModel is Serializable, which lets the whole object
            // travel as an intent extra.
            intent.putExtra("notice_value", notice);
            context.startActivity(intent);
        });
        // Both click lambdas are set again on every bind, so a recycled holder always acts on the
        // notice it currently shows.
        holder.delete.setOnClickListener(v -> listener.confirmDelete(notice));
    }

    @Override
    public int getItemCount() {
        return notices.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView notice, dates, viewTo, edit, delete;

        ViewHolder(View v) {
            super(v);
            notice = v.findViewById(R.id.tv_ntc_text);
            dates = v.findViewById(R.id.tv_ntc_dates);
            viewTo = v.findViewById(R.id.tv_ntc_view_to);
            edit = v.findViewById(R.id.tv_ntc_edit);
            delete = v.findViewById(R.id.tv_ntc_delete);
        }
    }
}
