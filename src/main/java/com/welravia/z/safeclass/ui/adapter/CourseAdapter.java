/*
 * Shows a list of AttendanceEntity records in a RecyclerView, one item_course row per entry.
 * onCreateViewHolder inflates the row, and its ViewHolder fills the five text fields through
 * ButterKnife. onBindViewHolder then copies the entry's name, date, site, teacher and description
 * into them. The adapter holds a reference to the caller's list rather than a copy, and changeData
 * swaps that reference and redraws the rows.
 */
package com.welravia.z.safeclass.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.welravia.z.safeclass.R;
import com.welravia.z.safeclass.network.entity.AttendanceEntity;
import com.welravia.z.safeclass.widget.NullTextViwe;

import java.util.List;

public class CourseAdapter extends RecyclerView.Adapter<CourseAdapter.ViewHolder>{
    private List<AttendanceEntity> entities;
    private Context mContext;

    public CourseAdapter(List<AttendanceEntity> entities, Context context) {
        this.entities = entities;
        this.mContext = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing the parent with attachToRoot false gives the row the RecyclerView's layout
        // params while leaving it to the RecyclerView to attach the row.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_course, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        AttendanceEntity entity = entities.get(position);
        holder.name.addText(entity.getName());
        holder.schoolDate.addText(entity.getSchoolDate());
        holder.attendanceSite.addText(entity.getAttendanceSite());
        holder.teacher.addText(entity.getTeacher());
        holder.description.addText(entity.getDescription());
    }

    @Override
    public int getItemCount() {
        // The list must be non-null; an empty list shows no rows.
        return entities.size();
    }

    public void changeData(List<AttendanceEntity> list) {
        this.entities = list;
        // notifyDataSetChanged makes the RecyclerView rebind every row, because the new list may
        // differ from the old one in length and order.
        notifyDataSetChanged();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        @Bind(R.id.item_course_name)
        NullTextViwe name;
        @Bind(R.id.item_course_attendanceSite)
        NullTextViwe attendanceSite;
        @Bind(R.id.item_course_teacher)
        NullTextViwe teacher;
        @Bind(R.id.item_course_schoolDate)
        NullTextViwe schoolDate;
        @Bind(R.id.item_course_description)
        NullTextViwe description;
        /**
         * The fields above are package-private so the binder class in this package can assign
         * them; bind fills them from view before onBindViewHolder touches any of them.
         */
        public ViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }
    }
}
