/*
 * Shows a user's attendance statistics for a chosen date range as a paged list, and lets the user
 * rate a record. Requests go out through the presenter's GetStatistic with the remembered dates,
 * page number and page size. Results come back in onSuccess or onError, which append rows to the
 * list shared with the adapter, set the state view, and enable or end load-more. The query button
 * copies the picked dates, resets to page 1 and clears the list, while load-more advances the
 * page. Rating opens a dialog whose score is sent through Evaluate and written back into the rated
 * row on onEvaluateSucess.
 */
package com.welravia.z.safeclass.ui.fragment;

import android.app.DatePickerDialog;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.welravia.z.safeclass.R;
import com.welravia.z.safeclass.network.entity.StatisticEntity;
import com.welravia.z.safeclass.network.entity.UserEntity;
import com.welravia.z.safeclass.network.present.StatisticPresent;
import com.welravia.z.safeclass.network.view.IStatisticView;
import com.welravia.z.safeclass.ui.adapter.StatisticAdapter;
import com.welravia.z.safeclass.ui.base.BaseFragment;
import com.welravia.z.safeclass.utils.DateUtil;
import com.welravia.z.safeclass.utils.PrefUtils;
import com.welravia.z.safeclass.utils.SystemUtils;
import com.welravia.z.safeclass.widget.CustomDialog;
import com.welravia.z.safeclass.widget.MultiStateView;
import com.welravia.z.safeclass.widget.RatingBar;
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

public class StatisticFragment extends BaseFragment<StatisticPresent> implements IStatisticView {

    @Bind(R.id.statistic_endtime_tv)
    TextView endTime;
    @Bind(R.id.statistic_starttime_tv)
    TextView startTime;
    @Bind(R.id.statistic_msv)
    MultiStateView stateView;
    @Bind(R.id.statistic_refresh)
    SmartRefreshLayout refresh;
    @Bind(R.id.statistic_rv)
    RecyclerView mRecyclerView;
    private CustomDialog mDialog;
    /**
     * Rating picked in the evaluation dialog. 0 means no star has been touched, and the value is
     * read again in onEvaluateSucess.
     */
    int score;

    /**
     * 1-based page number of the last request. It is raised by load-more, lowered again when a
     * later page fails, and reset to 1 by a query.
     */
    private int currentPager = 1;
    /**
     * Page size sent with every request.
     */
    private int limit = 15;
    /**
     * Set from onSuccess when the current page has reached the server's total page count; while it
     * is true, load-more stops with a toast.
     */
    private boolean islast = false;
    /**
     * Dates actually sent with requests. They change only when the query runs, so picking a date
     * alone does not affect load-more.
     */
    private String currentStartDate;
    private String currentEndDate;
    /**
     * Signed-in user, read once in loadData; every request path checks it for null.
     */
    private UserEntity entity;
    /**
     * All rows loaded so far, appended page by page and handed to the adapter; a query clears it.
     */
    private List<StatisticEntity.Statistic> entitiess;
    private StatisticAdapter mAdapter;
    /**
     * The row and adapter position being rated, kept so onEvaluateSucess can update that row.
     */
    private StatisticEntity.Statistic statisticUP;
    private int positionUP = 0;

    @Override
    protected int provideContentViewId() {
        return R.layout.fragment_statistic;
    }

    @Override
    protected StatisticPresent createPresenter() {
        return new StatisticPresent(this);
    }

    @Override
    protected void loadData() {
        // Both shown and requested dates start as today, so the first request covers a single day,
        // page 1.
        entitiess = new ArrayList<>();
        startTime.setText(DateUtil.getCurrentDate());
        endTime.setText(DateUtil.getCurrentDate());
        currentStartDate = DateUtil.getCurrentDate();
        currentEndDate = DateUtil.getCurrentDate();

        // Without a stored user no request is made.
        entity = (UserEntity) PrefUtils.getBean(mActivity, "user");
        if (entity == null) {
            Toast(R.string.toast_get_user_info_error);
        } else {
            mPresenter.GetStatistic(entity.getUserId(), currentStartDate, currentEndDate, currentPager, limit);
        }

    }

    @Override
    public void initData() {
        super.initData();
        mDialog = new CustomDialog(mActivity);
        WrapContentLinearLayoutManager layoutManager = new WrapContentLinearLayoutManager(mActivity, LinearLayoutManager.VERTICAL, false);
        mRecyclerView.setLayoutManager(layoutManager);
        // The adapter receives the same list object that onSuccess appends to and the query
        // clears.
        mAdapter = new StatisticAdapter(entitiess, mActivity);
        mRecyclerView.setAdapter(mAdapter);
        // The adapter reports which row the user wants to rate, and the row and position are
        // remembered before the dialog opens.
        mAdapter.setEvaluateCallBack(new StatisticAdapter.EvaluateCallBack() {
            @Override
            public void callback(StatisticEntity.Statistic statistic, int position) {
                StatisticFragment.this.statisticUP = statistic;
                StatisticFragment.this.positionUP = position;
                EvaluateShow(statistic, position);
            }

            @Override
            public void errorMsg(String msg) {
                Toast(msg);
            }
        });
    }

    private void EvaluateShow(final StatisticEntity.Statistic statistic, final int position) {

        // Reset so a rating from an earlier dialog is not sent for this row.
        score = 0;
        MaterialDialog dialog = new MaterialDialog.Builder(mActivity)
                .title("请评价:" + statistic.getAttendancePlanName())
                .customView(R.layout.layout_ratingbar, true)
                .positiveText("确定")
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        dialog.dismiss();
                        // Confirming without touching a star sends nothing. Otherwise a loading
                        // dialog stays up until onEvaluateSucess or onEvaluateError dismisses it.
                        if (score != 0) {
                            StatisticFragment.this.mDialog.show(CustomDialog.DialogType.DIALOG_TEXT, R.string.toast_loading);

                            UserEntity userEntity = (UserEntity) PrefUtils.getBean(mActivity, "user");
                           mPresenter.Evaluate(userEntity.getUserId(), statistic.getRecordId(), score);
                        }
                    }
                })
                .show();

        // The rating bar lives in the dialog's custom view, so it is looked up from the dialog
        // once it has been built.
        View customView = dialog.getCustomView();
        RatingBar ratingBar = customView.findViewById(R.id.dialog_rb);
        ratingBar.setRatingListener(new RatingBar.OnStarChangeListener() {
            @Override
            public void OnStarChanged(float mark, int position) {
                Log.e("rat", position + "");
                // Stored one above the reported position, e.g. position 0 gives score 1, so any
                // touched rating is non-zero.
                score = position + 1;
            }
        });
    }

    @Override
    public void initListener() {
        super.initListener();
        // Pull-to-refresh is off; new data comes only from load-more or the query button.
        refresh.setEnableRefresh(false);
        refresh.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                // view states 2 and 1: nothing to page through
                if (stateView.getViewState() == 2 || stateView.getViewState() == 1) {
                    refresh.finishLoadMore();
                    return;
                }
                if (islast) {
                    Toast(R.string.toast_refresh_nomo);
                    refresh.finishLoadMore();
                    return;
                }
                if (entity == null) {
                    refresh.finishLoadMore();
                    Toast(R.string.toast_get_user_info_error);
                    return;
                }
                // Asks for the next page: after page 2 has loaded, this requests page 3. onError
                // steps it back if the request fails.
                currentPager++;

                mPresenter.GetStatistic(entity.getUserId(), currentStartDate, currentEndDate, currentPager, limit);
            }
        });
    }

    @OnClick({R.id.statistic_query, R.id.statistic_starttime_ll, R.id.statistic_endtime_ll})
    void OnClick(View v) {

        switch (v.getId()) {
            case R.id.statistic_query:
                String startText = startTime.getText().toString();
                String endText = endTime.getText().toString();
                if (TextUtils.isEmpty(startText)) {
                    Toast(R.string.toast_starttime_null);
                    return;
                }

                if (TextUtils.isEmpty(endText)) {
                    Toast(R.string.toast_endtime_null);
                    return;
                }


                // Picked dates are written without zero padding (see onDateSet), and the numeric
                // fields of this pattern still parse them.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

                try {
                    Date start = sdf.parse(startText);
                    Date end = sdf.parse(endText);
                    // Rejects a start later than the end. Equal dates pass, so a one-day range is
                    // allowed.
                    if (start.compareTo(end) == 1) {
                        Toast(R.string.toast_time_error);
                        return;
                    }
                    if (entity == null) {
                        Toast(R.string.toast_get_user_info_error);
                        return;
                    }
                    // A new query starts over: no-more-data is cleared, the page goes back to 1,
                    // and old rows are dropped before page 1 is requested.
                    refresh.resetNoMoreData();
                    stateView.setViewState(3);
                    currentStartDate = startTime.getText().toString().trim();
                    currentEndDate = endTime.getText().toString().trim();
                    currentPager = 1;
                    entitiess.clear();
                    mPresenter.GetStatistic(entity.getUserId(), currentStartDate, currentEndDate, currentPager, limit);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                break;
            case R.id.statistic_starttime_ll:
                SystemUtils.showDateDialog(mActivity, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        // monthOfYear is 0-based, so 1 is added; month index 0 is shown as 1.
                        startTime.setText(year + "-" + (monthOfYear + 1) + "-" + dayOfMonth);
                    }
                }, null);
                break;
            case R.id.statistic_endtime_ll:
                SystemUtils.showDateDialog(mActivity, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        endTime.setText(year + "-" + (monthOfYear + 1) + "-" + dayOfMonth);
                    }
                }, null);
                break;
        }
    }

    @Override
    public void onError(String msg, boolean isToLogin) {
        // Load-more is finished only when one is in progress, since the first page and queries are
        // not started by the refresh layout.
        if (refresh.getState() == RefreshState.Loading) {
            refresh.finishLoadMore();
        }
        // An error on page 1 leaves nothing to page through, so load-more is disabled. Later pages
        // keep their rows and step back a page, so the next load-more asks for it again.
        if (currentPager == 1) {
            stateView.setViewState(1);
            refresh.setEnableLoadMore(false);
        } else {
            currentPager--;
        }
        // An expired session shows the expired dialog; any other error is only toasted.
        if (isToLogin) {
            showExpiredDialog(msg);
        }
        if (!isToLogin) {
            Toast(msg);
        }
    }

    @Override
    public void onSuccess(StatisticEntity entity) {
        if (refresh.getState() == RefreshState.Loading) {
            refresh.finishLoadMore();
        }
        // entity here is the response parameter, which hides the user field of the same name.
        List<StatisticEntity.Statistic> data = entity.getData();
        // A null list on page 1 shows view state 2 and turns off load-more. On a later page the
        // response is ignored and the rows already shown stay.
        if (data == null) {
            if (currentPager == 1) {
                stateView.setViewState(2);
                refresh.setEnableLoadMore(false);
            }
            return;
        }
        if (data.size() == 0) {
            // This is the last page when the page number reaches totalPage, as with page 3 of 3;
            // the layout is then told that no more data will come.
            islast = currentPager >= entity.getTotalPage() ? true : false;
            if (islast) {
                refresh.finishLoadMoreWithNoMoreData();
            }
            if (currentPager == 1) {
                stateView.setViewState(2);
                refresh.setEnableLoadMore(false);
            }
            // An empty page that is not the last keeps load-more on.
            if (!islast) {
                refresh.setEnableLoadMore(true);
            }
        } else {
            stateView.setViewState(0);
            islast = currentPager >= entity.getTotalPage() ? true : false;
            if (islast) {
                refresh.finishLoadMoreWithNoMoreData();
            }
            // Rows are appended to the shared list, and the whole list is handed back to the
            // adapter.
            entitiess.addAll(data);
            refresh.setEnableLoadMore(true);
            mAdapter.changeData(entitiess);
        }
    }

    @Override
    public void onEvaluateSucess(String msg) {
        mDialog.dismiss();
        // The remembered row gets the score that was sent, and only its position is redrawn.
        statisticUP.setScore(score);
        mAdapter.changeData(positionUP, statisticUP);
        Toast(msg);
    }

    @Override
    public void onEvaluateError(String msg, boolean isToLogin) {
        // The loading dialog opened on confirm is closed on failure too, and the stored row keeps
        // its old score.
        mDialog.dismiss();
        if (isToLogin) {
            showExpiredDialog(msg);
        }
        if (!isToLogin) {
            Toast(msg);
        }
    }
}
