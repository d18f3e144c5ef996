/*
 * Shows the stored user's header and their current attendance record, and lets the user rate that
 * record once with a star bar. loadData fills the header from the user saved in preferences and
 * asks the presenter for the record; pull-to-refresh repeats that request. onSuccess fills the
 * record card and shows the rating row only when a quitting time exists. A star tap sends an
 * evaluation, and the record's score together with positionUp decides whether a further tap is
 * accepted.
 */
package com.welravia.z.safeclass.ui.fragment;

import android.content.Intent;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.welravia.z.safeclass.R;
import com.welravia.z.safeclass.network.entity.BaseEntity;
import com.welravia.z.safeclass.network.entity.PunchCurrentEntity;
import com.welravia.z.safeclass.network.entity.UserEntity;
import com.welravia.z.safeclass.network.present.PunchPresent;
import com.welravia.z.safeclass.network.view.IPunchView;
import com.welravia.z.safeclass.ui.activity.UserActivity;
import com.welravia.z.safeclass.ui.base.BaseFragment;
import com.welravia.z.safeclass.utils.DateUtil;
import com.welravia.z.safeclass.utils.PrefUtils;
import com.welravia.z.safeclass.widget.CircleImageView;
import com.welravia.z.safeclass.widget.CustomDialog;
import com.welravia.z.safeclass.widget.MultiStateView;
import com.welravia.z.safeclass.widget.NullTextViwe;
import com.welravia.z.safeclass.widget.RatingBar;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.RefreshState;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

public class PunchFragment extends BaseFragment<PunchPresent> implements IPunchView {

    @Bind(R.id.punch_date)
    TextView dateTv;
    @Bind(R.id.punch_orgName)
    NullTextViwe orgName;
    @Bind(R.id.punch_icon)
    CircleImageView iconUser;
    @Bind(R.id.punch_comments)
    NullTextViwe commentsUser;
    @Bind(R.id.punch_username)
    TextView username;
    @Bind(R.id.punch_msv)
    MultiStateView stateView;
    @Bind(R.id.punch_refresh)
    SmartRefreshLayout refreshLayout;
    @Bind(R.id.item_punch_name)
    NullTextViwe punchName;
    @Bind(R.id.item_punch_startDate)
    NullTextViwe startDate;
    @Bind(R.id.item_punch_attendanceTime)
    NullTextViwe attendanceTime;
    @Bind(R.id.item_punch_endDate)
    NullTextViwe endDate;
    @Bind(R.id.item_punch_quittingTime)
    NullTextViwe quittingTime;
    @Bind(R.id.item_punch_attendanceSite)
    NullTextViwe attendanceSite;
    @Bind(R.id.item_punch_attendanceStatusName)
    NullTextViwe attendanceStatusName;
    @Bind(R.id.item_punch_quittingStatusName)
    NullTextViwe quittingStatusName;
    @Bind(R.id.item_punch_evaluation)
    LinearLayout ll_evaluation;
    @Bind(R.id.item_punch_rating)
    RatingBar ratingBar;
    @Bind(R.id.item_punch_attendanceTime_line)
    NullTextViwe attendanceTimeLine;
    /**
     * Progress dialog shown while an evaluation request runs; both evaluation callbacks dismiss
     * it.
     */
    private CustomDialog mDialog;
    private UserEntity entity;
    /**
     * The latest record from onSuccess. It is null until the first success, and the rating
     * listener checks it before sending anything.
     */
    private PunchCurrentEntity attendance;
    /**
     * One-based star count last submitted or loaded from the record's score. It is written into
     * the record when an evaluation succeeds and used to put the bar back when a rated record is
     * tapped again.
     */
    private int positionUp;

    @Override
    protected PunchPresent createPresenter() {
        return new PunchPresent(this);
    }

    @Override
    protected int provideContentViewId() {
        return R.layout.fragment_punch;
    }

    @Override
    protected void loadData() {
        dateTv.setText(DateUtil.getCurrentDataAndWeek());
        mDialog = new CustomDialog(mActivity);
        entity = (UserEntity) PrefUtils.getBean(mActivity, "user");
        // Without a stored user, the error view is shown and no request is sent; entity stays
        // null, so each later pull-down only finishes the refresh and toasts.
        if (entity == null) {
            Toast(R.string.toast_get_user_info_error);
            // 1 = error
            stateView.setViewState(1);
        } else {
            orgName.addText(entity.getOrgName());
            username.setText(entity.getUserName());
            commentsUser.addText(entity.getComments());
            // The user's face path is appended to a fixed server host; if the load fails, the
            // default user photo is shown instead.
            Glide.with(mActivity)
                    .load("http://server.example:44925" + entity.getFaceUrl())
                    .error(R.drawable.nav_ico_userphoto)
                    .into(iconUser);
            mPresenter.selectAttendance(entity.getUserId());
        }
        // Only pull-down refresh is used here, since there is a single record and no paging.
        refreshLayout.setEnableLoadMore(false);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                if (entity == null) {
                    refreshLayout.finishRefresh();
                    Toast(R.string.toast_get_user_info_error);
                } else {
                    // The refresh header is closed by onSuccess or onError once this request
                    // returns.
                    mPresenter.selectAttendance(entity.getUserId());
                }
            }
        });
    }

    @Override
    public void initListener() {
        super.initListener();
        ratingBar.setRatingListener(new RatingBar.OnStarChangeListener() {

            @Override
            public void OnStarChanged(float rating, int position) {
                if (entity == null) {
                    Toast(R.string.toast_get_user_info_error);
                } else {
                    if (attendance == null) {
                        Toast(R.string.toast_attendance_info_error);
                    } else {
                        // An empty score means the record has not been rated yet. position is
                        // zero-based, so tapping the third star gives position 2 and sends a score
                        // of 3.
                        if (TextUtils.isEmpty(attendance.getScore())) {
                            mDialog.show(CustomDialog.DialogType.DIALOG_TEXT, R.string.toast_evaluate_loading);
                            mPresenter.Evaluate(entity.getUserId(), attendance.getRecordId(), position + 1);
                            // positionUp is set as the request goes out, before any result;
                            // onEvaluateSucess later copies it into the record.
                            positionUp = position + 1;
                        } else {
                            Toast("已评论过");
                            // Puts the bar back on the stored score, undoing the star that was
                            // just tapped.
                            ratingBar.setSelectedNumber(positionUp);
                        }
                    }
                }
            }
        });
    }

    @OnClick(R.id.punch_icon)
    void OnClick(View v) {
        switch (v.getId()) {
            case R.id.punch_icon:
                startActivity(new Intent(mActivity, UserActivity.class));
                break;
        }
    }

    @Override
    public void onSuccess(BaseEntity<PunchCurrentEntity> entity) {
        // Only a pull-down refresh is finished here; the first request from loadData runs without
        // the refresh header.
        if (refreshLayout.getState() == RefreshState.Refreshing) {
            refreshLayout.finishRefresh();
        }
        if (entity.getData() == null) {
            // 2 = empty
            stateView.setViewState(2);
        } else {
            // 0 = content
            stateView.setViewState(0);
            attendance = entity.getData();
            punchName.addText(attendance.getClassName());
            startDate.addText(attendance.getAttendancePlan());
            endDate.addText(attendance.getQuittingPlan());
            quittingTime.addText(attendance.getQuittingTime());
            attendanceTime.addText(attendance.getAttendanceTime());
            attendanceStatusName.addText(attendance.getAttendanceStatusName());
            quittingStatusName.addText(attendance.getQuittingStatusName());
            // The site and the class date share one view, joined by a colon.
            attendanceSite.addText(attendance.getAttendanceSite() + ":" + attendance.getClassDate());
            // Evaluation is offered only once there is a quitting time. For example, a record with
            // an attendance time but an empty quitting time hides ll_evaluation and
            // attendanceTimeLine.
            if (!TextUtils.isEmpty(attendance.getQuittingTime())) {
                ll_evaluation.setVisibility(View.VISIBLE);
                attendanceTimeLine.setVisibility(View.VISIBLE);
                if (!TextUtils.isEmpty(attendance.getScore())) {
                    // A stored score such as "4" fills four stars and becomes positionUp, so a
                    // later tap is refused and the bar returns to four.
                    positionUp = Integer.valueOf(attendance.getScore());
                    ratingBar.setSelectedNumber(Integer.valueOf(attendance.getScore()));
                }
            } else {
                ll_evaluation.setVisibility(View.GONE);
                attendanceTimeLine.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onError(String msg, boolean expired) {
        if (refreshLayout.getState() == RefreshState.Refreshing) {
            refreshLayout.finishRefresh();
        }
        // Any failure, including a failed refresh, replaces the card with the error view; an
        // expired session also gets the dialog.
        stateView.setViewState(1);
        if (expired) {
            showExpiredDialog(msg);
        }
    }

    @Override
    public void onEvaluateSucess(String msg) {
        mDialog.dismiss();
        // Setting the score makes the next star tap take the already-rated branch.
        attendance.setScore(String.valueOf(positionUp));
        Toast(msg);
    }

    @Override
    public void onEvaluateError(String msg, boolean expired) {
        mDialog.dismiss();
        // An expired session gets the dialog and other failures get a toast. The score stays empty
        // in both cases, so the record can still be rated again.
        if (expired) {
            showExpiredDialog(msg);
        }
        if (!expired) {
            Toast(msg);
        }
    }
}
