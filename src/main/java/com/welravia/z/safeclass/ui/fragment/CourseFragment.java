/*
 * Shows a paged list of class-schedule records for the stored user between a start and an end
 * date. loadData creates the shared record list and requests the first page, and initData wraps
 * that same list in the adapter. Later requests come from the load-more listener and the query
 * button. Results arrive in onSuccess and onError, which append rows, move the page counter, set
 * the last-page flag and switch the MultiStateView between content, empty, error and loading.
 * currentPager, islast and attendanceEntities are shared by all of these paths.
 */
package com.welravia.z.safeclass.ui.fragment;

import android.app.DatePickerDialog;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import com.welravia.z.safeclass.R;
import com.welravia.z.safeclass.network.entity.AttendanceEntity;
import com.welravia.z.safeclass.network.entity.ScheduleEntity;
import com.welravia.z.safeclass.network.entity.UserEntity;
import com.welravia.z.safeclass.network.present.CoursePresent;
import com.welravia.z.safeclass.network.view.ICourseView;
import com.welravia.z.safeclass.ui.adapter.CourseAdapter;
import com.welravia.z.safeclass.ui.base.BaseFragment;
import com.welravia.z.safeclass.utils.DateUtil;
import com.welravia.z.safeclass.utils.PrefUtils;
import com.welravia.z.safeclass.utils.SystemUtils;
import com.welravia.z.safeclass.widget.MultiStateView;
import com.welravia.z.safeclass.widget.WrapContentLinearLayoutManager;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.RefreshState;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class CourseFragment extends BaseFragment<CoursePresent> implements ICourseView {

    @Bind(R.id.course_starttime_tv)
    TextView startTime;
    @Bind(R.id.course_endtime_tv)
    TextView endTime;
    @Bind(R.id.course_msv)
    MultiStateView stateView;
    @Bind(R.id.course_refresh)
    SmartRefreshLayout refresh;
    @Bind(R.id.course_rv)
    RecyclerView mRecyclerView;
    //当前页
    private int currentPager = 1;
    //每页加载数量
    private int limit = 15;
    //是否最后一页
    private boolean islast = false;
    /**
     * Built in initData over attendanceEntities and refreshed through changeData whenever a page
     * brings rows.
     */
    private CourseAdapter mAdapter;
    //当前查询的开始日期
    private String currentStartDate;
    //当前查询的结束日期
    private String currentEndDate;
    /**
     * The user read from preferences in loadData. When it is null, every request path shows an
     * error toast instead of calling the presenter.
     */
    private UserEntity entity;
    /**
     * The single list behind the adapter: onSuccess appends each page's rows to it, and a new
     * query clears it.
     */
    private List<AttendanceEntity> attendanceEntities;

    @Override
    protected CoursePresent createPresenter() {
        return new CoursePresent(this);
    }

    @Override
    protected int provideContentViewId() {
        return R.layout.fragment_course;
    }

    @Override
    protected void loadData() {
        // Both dates default to today, so the first request and an untouched query cover only the
        // current day.
        attendanceEntities = new ArrayList<>();
        currentStartDate = DateUtil.getCurrentDate();
        currentEndDate = DateUtil.getCurrentDate();
        startTime.setText(DateUtil.getCurrentDate());
        endTime.setText(DateUtil.getCurrentDate());
        entity = (UserEntity) PrefUtils.getBean(mActivity, "user");
        if (entity == null) {
            Toast(R.string.toast_get_user_info_error);
        } else {
            mPresenter.ClassSchedule(entity.getUserId(), currentStartDate, currentEndDate, currentPager, limit);
        }
    }

    @Override
    public void initData() {
        super.initData();
        // The adapter is built on the list that loadData creates, so loadData has to have run
        // first for rows appended later to reach the adapter.
        WrapContentLinearLayoutManager layoutManager = new WrapContentLinearLayoutManager(mActivity, LinearLayoutManager.VERTICAL, false);
        mRecyclerView.setLayoutManager(layoutManager);
        mAdapter = new CourseAdapter(attendanceEntities, mActivity);
        mRecyclerView.setAdapter(mAdapter);
    }

    @Override
    public void initListener() {
        super.initListener();
        // Pull-down refresh is turned off; pulling up to load the next page is the only gesture
        // left.
        refresh.setEnableRefresh(false);
        refresh.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                // 2 = empty, 1 = error
                if (stateView.getViewState() == 2
                        || stateView.getViewState() == 1) {
                    refresh.finishLoadMore();
                } else {
                    // islast comes from the last onSuccess; for example, page 3 of totalPage 3
                    // sets it, and the footer then shows its no-more-data state.
                    if (islast) {
                        refresh.finishLoadMoreWithNoMoreData();
                    } else if (entity == null) {
                        refresh.finishLoadMore();
                        Toast(R.string.toast_get_user_info_error);
                    } else {
                        // The page is advanced before the request, and onError steps it back if
                        // that page fails.
                        currentPager++;
                        mPresenter.ClassSchedule(entity.getUserId(), currentStartDate, currentEndDate, currentPager, limit);
                    }
                }
            }
        });
    }

    @OnClick({R.id.course_starttime_ll, R.id.course_endtime_ll, R.id.course_query})
    void OnClick(View v) {
        switch (v.getId()) {
            case R.id.course_starttime_ll:
                SystemUtils.showDateDialog(mActivity, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker datePicker, int year, int month, int dayOfMonth) {
                        // DatePicker months are zero-based, hence the +1. The text is not
                        // zero-padded, so month index 2 and day 5 give "-3-5". The yyyy-MM-dd
                        // parse below still accepts that, because SimpleDateFormat ignores the
                        // letter count when parsing numbers.
                        startTime.setText(year + "-" + (month + 1) + "-" + dayOfMonth);
                    }
                }, null);
                break;
            case R.id.course_endtime_ll:
                SystemUtils.showDateDialog(mActivity, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker datePicker, int year, int month, int dayOfMonth) {
                        endTime.setText(year + "-" + (month + 1) + "-" + dayOfMonth);
                    }
                }, null);
                break;
            case R.id.course_query:
                String startText = startTime.getText().toString();
                String endText = endTime.getText().toString();
                if (TextUtils.isEmpty(startText)) {
                    Toast(R.string.toast_starttime_null);
                } else if (TextUtils.isEmpty(endText)) {
                    Toast(R.string.toast_endtime_null);
                } else {
                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
                    try {
                        Date start = simpleDateFormat.parse(startText);
                        Date end = simpleDateFormat.parse(endText);
                        // Date.compareTo returns 1 only when start is later than end, so equal
                        // dates pass as a one-day range.
                        if (start.compareTo(end) == 1) {
                            Toast(R.string.toast_time_error);
                        } else if (entity == null) {
                            Toast(R.string.toast_get_user_info_error);
                        } else {
                            // Clears the no-more-data footer left by the previous range so that
                            // load-more works again for the new one.
                            refresh.resetNoMoreData();
                            // 3 = loading
                            stateView.setViewState(3);
                            // The committed range is stored here, so later load-more pages keep
                            // using it even if new dates are picked without pressing query.
                            currentStartDate = startTime.getText().toString().trim();
                            currentEndDate = endTime.getText().toString().trim();
                            // Paging restarts at 1 and the old rows are dropped before the first
                            // page of the new range arrives.
                            currentPager = 1;
                            attendanceEntities.clear();
                            mPresenter.ClassSchedule(entity.getUserId(), currentStartDate, currentEndDate, currentPager, limit);
                        }
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }
                break;
        }
    }

    @Override
    public void onSuccess(ScheduleEntity entity) {
        // Only a load-more is finished here; a first-page or query request has no open footer to
        // close.
        if (refresh.getState() == RefreshState.Loading) {
            refresh.finishLoadMore();
        }
        List<AttendanceEntity> rows = entity.getData();
        // A null list on a later page changes nothing, so the rows already shown stay in place.
        if (rows == null) {
            if (currentPager == 1) {
                stateView.setViewState(2);
                refresh.setEnableLoadMore(false);
            }
        } else {
            if (rows.size() == 0) {
                // Example of an empty page: on page 1 with totalPage 2, the empty view shows and
                // load-more is disabled, then re-enabled because islast is false.
                islast = currentPager >= entity.getTotalPage();
                if (currentPager == 1) {
                    stateView.setViewState(2);
                    refresh.setEnableLoadMore(false);
                }
                if (!islast) {
                    refresh.setEnableLoadMore(true);
                }
            } else {
                // Rows are appended to the shared list before changeData, so the adapter gets
                // every page loaded for the current range.
                stateView.setViewState(0);
                islast = currentPager >= entity.getTotalPage();
                attendanceEntities.addAll(rows);
                refresh.setEnableLoadMore(true);
                mAdapter.changeData(attendanceEntities);
            }
        }
    }

    @Override
    public void onError(String msg, boolean expired) {
        if (refresh.getState() == RefreshState.Loading) {
            refresh.finishLoadMore();
        }
        // Errors on later pages keep the rows already shown and step back a page, so the next
        // load-more asks for the failed page again; only a first-page failure shows the error view.
        if (currentPager == 1) {
            stateView.setViewState(1);
            refresh.setEnableLoadMore(false);
        } else {
            currentPager--;
        }
        // An expired session gets the dialog; any other error gets a toast with the message.
        if (expired) {
            showExpiredDialog(msg);
        }
        if (!expired) {
            Toast(msg);
        }
    }
}
