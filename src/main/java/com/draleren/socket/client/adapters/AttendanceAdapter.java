/*
 * Binds attendance items to RecyclerView rows, each showing a login date and time next to labels.
 * The labels come from one extra AttendanceItem whose login date and time values are written into
 * every row as titles. A null list gives zero rows.
 */
package com.draleren.socket.client.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.draleren.socket.client.R;
import com.draleren.socket.client.datamodels.Attendance;

import java.util.ArrayList;

/**
 * Adapter to show the attendance listView
 */

public class AttendanceAdapter extends RecyclerView.Adapter {

    /**
     * The caller's list itself, not a copy, read on every bind.
     */
    private ArrayList<Attendance.AttendanceItem> mAttendanceList;

    /**
     * Its login date and time act as the column labels for all rows.
     */
    private final Attendance.AttendanceItem mAttendanceTitles;

    /*constructor*/
    public AttendanceAdapter(Context context, ArrayList<Attendance.AttendanceItem> attendanceList, Attendance.AttendanceItem titles) {
        mAttendanceList = attendanceList;
        mAttendanceTitles = titles;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.attendance_item_layout, parent, false);
        return new AttendanceViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        AttendanceViewHolder viewHolder = (AttendanceViewHolder) holder;
        Attendance.AttendanceItem attendanceItem = mAttendanceList.get(position);
        viewHolder.dateTv.setText(attendanceItem.getLoginDate());
        viewHolder.timeTv.setText(attendanceItem.getLoginTime());
        viewHolder.dateTitleTv.setText(mAttendanceTitles.getLoginDate());
        viewHolder.timeTitleTv.setText(mAttendanceTitles.getLoginTime());
    }

    @Override
    public int getItemCount() {
        // Zero rows while the list is null, so binding never reads a missing list.
        return mAttendanceList != null ? mAttendanceList.size() : 0;
    }


    /**
     * Keeps the four text view lookups per row so binding does not search the view tree again.
     */
    public class AttendanceViewHolder extends RecyclerView.ViewHolder {

        TextView dateTv;
        TextView timeTv;
        TextView dateTitleTv;
        TextView timeTitleTv;

        AttendanceViewHolder(View view) {
            super(view);
            dateTv = view.findViewById(R.id.date_tv);
            timeTv = view.findViewById(R.id.time_tv);
            dateTitleTv = view.findViewById(R.id.date_title_tv);
            timeTitleTv = view.findViewById(R.id.time_title_tv);
        }
    }
}
