/*
 * Binds the month grid's CalendarDay cells to ab_item_calendar_day views, each with the date text
 * and a single line of marks. Only cells with a non-empty date get a click listener, which hands
 * the CalendarDay to DayClickListener; padding cells get none.
 */
package com.fenbevex.golibrary.calendar.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenbevex.golibrary.R;

import java.util.List;

/**
 * ACalendar's grid cells: the day number and its marks; empty padding cells before the 1st do
 * nothing, a day cell reports its tap to DayClickListener.
 */
public class CalendarAdapter extends RecyclerView.Adapter<CalendarAdapter.ViewHolder> {

    public interface DayClickListener {
        void onDayClick(CalendarDay day);
    }

    private final List<CalendarDay> days;
    private final DayClickListener listener;

    public CalendarAdapter(Context context, List<CalendarDay> days, DayClickListener listener) {
        this.days = days;
        this.listener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.ab_item_calendar_day, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final CalendarDay day = days.get(position);
        holder.date.setText(day.getDate());
        // Marks are joined with spaces, then trimmed and runs of spaces collapsed, so blank marks
        // leave no gaps: "w", "", "sd", "", "" give "w  sd  ", which becomes "w sd".
        holder.marks.setText((day.getFirstMark() + " " + day.getSecondMark() + " " + day.getThirdMark() + " "
                + day.getFourthMark() + " " + day.getFifthMark()).trim().replaceAll(" +", " "));
        // Setting null removes a listener left over from a recycled day cell. The date must not be
        // null; CalendarDay's empty-string default covers this unless a setter stores null.
        holder.itemView.setOnClickListener(day.getDate().isEmpty() ? null : v -> listener.onDayClick(day));
    }

    @Override
    public int getItemCount() {
        return days.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView date, marks;

        ViewHolder(View v) {
            super(v);
            date = v.findViewById(R.id.tv_cal_date);
            marks = v.findViewById(R.id.tv_cal_marks);
        }
    }
}
