/*
 * Lists attendance statistics in a RecyclerView and routes taps on unrated rows to an evaluation
 * callback. Each row shows the entry's date, attendance and quitting status names, teacher and
 * plan name, plus its score on a RatingBar that ignores touches. A click on a row with score zero
 * goes to the EvaluateCallBack given to setEvaluateCallBack. That callback receives either an
 * error message or the entry with its position. The caller can later pass an updated entry to
 * changeData(int, ...) to replace that row.
 */
package com.welravia.z.safeclass.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.welravia.z.safeclass.R;
import com.welravia.z.safeclass.network.entity.StatisticEntity;
import com.welravia.z.safeclass.widget.NullTextViwe;
import com.welravia.z.safeclass.widget.RatingBar;

import java.util.List;

public class StatisticAdapter extends RecyclerView.Adapter<StatisticAdapter.ViewHolder>{
    private List<StatisticEntity.Statistic> entities;
    public EvaluateCallBack evaluateCallBack;
    private Context mContext;

    public StatisticAdapter(List<StatisticEntity.Statistic> entities, Context context) {
        this.entities = entities;
        this.mContext = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_statistic, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        final StatisticEntity.Statistic entity = entities.get(position);
        holder.attendanceDate.addText(entity.getAttendanceDate());
        holder.attendanceTime.addText(entity.getAttendanceStatusName());
        holder.quittingTime.addText(entity.getQuittingStatusName());
        holder.teacher.addText(entity.getTeacher());
        holder.attendancePlanName.addText(entity.getAttendancePlanName());
        // A score of 0 shown here is also what makes the row respond to clicks below.
        holder.ratingBar.setSelectedNumber(entity.getScore());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The else binds to the inner if, so nothing happens unless the score is 0 and a
                // callback is set. In that case, an entry with both statuses at 4 or higher gets
                // errorMsg and any other entry gets callback. For example, attendance 4 with
                // quitting 2 goes to callback, while 5 with 4 goes to errorMsg.
                if(entity.getScore() == 0 && evaluateCallBack != null)
                    if(entity.getAttendanceStatus() >= 4 && entity.getQuittingStatus() >= 4){//对应异常为空 未上此课程
                        evaluateCallBack.errorMsg("未上此课程，无需评价");
                    }else
                        evaluateCallBack.callback(entity, position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return entities.size();
    }

    public void changeData(List<StatisticEntity.Statistic> list){
        this.entities = list;
        notifyDataSetChanged();
    }

    public void changeData(int postion,StatisticEntity.Statistic data){
        // Removing and then inserting at the same index replaces the entry in place. The list
        // passed in earlier must therefore allow remove and add, and postion must lie between 0
        // and size minus 1.
        this.entities.remove(postion);
        this.entities.add(postion,data);
        notifyDataSetChanged();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        @Bind(R.id.item_statistic_attendanceDate)
        NullTextViwe attendanceDate;
        @Bind(R.id.item_statistic_attendanceTime)
        NullTextViwe attendanceTime;
        @Bind(R.id.item_statistic_quittingTime)
        NullTextViwe quittingTime;
        @Bind(R.id.item_statistic_rating)
        RatingBar ratingBar;
        @Bind(R.id.item_statistic_attendancePlanName)
        NullTextViwe attendancePlanName;
        @Bind(R.id.item_statistic_teacher)
        NullTextViwe teacher;
        public ViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
            ratingBar.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Returning true consumes every touch, so the user cannot change the shown
                    // score.
                    return true;
                }
            });
        }
    }

    /**
     * The position passed back matches the index that changeData(int, ...) expects.
     */
    public interface EvaluateCallBack{
        void callback(StatisticEntity.Statistic entity, int postion);
        void errorMsg(String msg);
    }

    public void setEvaluateCallBack(EvaluateCallBack evaluateCallBack){
        this.evaluateCallBack = evaluateCallBack;
    }
}
