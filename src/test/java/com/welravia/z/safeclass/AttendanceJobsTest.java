/*
 * Robolectric tests that drive the login, main, punch, course, statistic and user screens against
 * a local attendance backend and check what the screens show. The @Before/@After pair gives each
 * test a fresh backend. Tests that need a failure stop the backend mid-test, and restartWith
 * brings it back on an edited copy of its JSON data. The Screens helpers wait on the main looper
 * for the answers, and the private helpers here log in, find rows, pull lists and count lit stars.
 */
package com.welravia.z.safeclass;

import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.constant.RefreshState;

import com.welravia.z.safeclass.network.entity.UserEntity;
import com.welravia.z.safeclass.ui.activity.LoginActivity;
import com.welravia.z.safeclass.ui.activity.MainActivity;
import com.welravia.z.safeclass.ui.activity.UserActivity;
import com.welravia.z.safeclass.widget.MultiStateView;
import com.welravia.z.safeclass.widget.NoScrollViewPager;
import com.welravia.z.safeclass.widget.RatingBar;
import com.welravia.z.safeclass.widget.bottom.BottomBarLayout;
import com.welravia.z.safeclass.utils.PrefUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipFile;

import backend.AttendanceBackend;

import static com.welravia.z.safeclass.Screens.await;
import static com.welravia.z.safeclass.Screens.awaitToast;
import static com.welravia.z.safeclass.Screens.click;
import static com.welravia.z.safeclass.Screens.login;
import static com.welravia.z.safeclass.Screens.pickDate;
import static com.welravia.z.safeclass.Screens.pull;
import static com.welravia.z.safeclass.Screens.tap;
import static com.welravia.z.safeclass.Screens.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs A1 to A5 against the attendance backend stand-in, through the app's screens. */
@RunWith(RobolectricTestRunner.class)
public class AttendanceJobsTest {

    @Before
    public void startBackend() throws Exception {
        AttendanceBackend.start();
    }

    @After
    public void stopBackend() {
        AttendanceBackend.stop();
    }

    @Test
    public void a1_loginFillsTenantsRefusesEmptyAndWrongInputAndStoresTheUser() {
        // Stopping the backend before the screen opens makes the tenant request fail. The screen
        // must then show a toast and the refresh button, with no loading view.
        AttendanceBackend.stop();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        View refresh = view(login, R.id.login_tenant_refresh);
        await("tenant failure", () -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(View.VISIBLE, refresh.getVisibility());
        assertEquals(View.GONE, view(login, R.id.login_tenant_loding).getVisibility());
        // With no tenant loaded, submit only shows a toast saying that no tenant was chosen.
        click(login, R.id.login_submit);
        assertEquals("租户未选择", ShadowToast.getTextOfLatestToast());

        // restart brings the backend up again, so the refresh button can load the three tenants.
        restart();
        refresh.performClick();
        Spinner spinner = view(login, R.id.login_tenant_spinner);
        await("tenants", () -> spinner.getAdapter() != null);
        assertEquals(3, spinner.getAdapter().getCount());
        assertEquals("北区分校", spinner.getAdapter().getItem(1));
        // Tenant 0 with an empty account and password gives the empty-input prompt, and a wrong
        // password gets the backend's refusal as a toast.
        spinner.setSelection(0);
        click(login, R.id.login_submit);
        assertEquals(login.getString(R.string.prompt_login_isempty), ShadowToast.getTextOfLatestToast());

        ((TextView) view(login, R.id.login_phone)).setText("zhangsan");
        ((TextView) view(login, R.id.login_password)).setText("wrong");
        click(login, R.id.login_submit);
        awaitToast("账号或密码错误");

        // Logging in with remember ticked stores a token and the user (id 1001 for this account).
        // A new login screen then comes back already filled in.
        Intent main = login(0, "zhangsan", "123456", true);
        assertTrue(main.getComponent().getClassName().endsWith("MainActivity"));
        assertFalse(PrefUtils.getString(login, "token", "").isEmpty());
        assertEquals("1001", ((UserEntity) PrefUtils.getBean(login, "user")).getUserId());
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals("zhangsan", ((TextView) view(again, R.id.login_phone)).getText().toString());
        assertEquals("123456", ((TextView) view(again, R.id.login_password)).getText().toString());
    }

    @Test
    public void a2_mainHasThreeTabsOffersTheNewerVersionDownloadsItAndLeavesOnBackTwice() throws Exception {
        // The three pages are switched from the bottom bar: tapping child 2 shows page 2 and moves
        // the selection off child 0.
        MainActivity main = main(0, "zhangsan", "123456");
        NoScrollViewPager pager = view(main, R.id.main_nvp);
        BottomBarLayout bar = view(main, R.id.main_bottom_bar);
        assertEquals(3, pager.getAdapter().getCount());
        bar.getChildAt(2).performClick();
        assertEquals(2, pager.getCurrentItem());
        assertTrue(bar.getChildAt(2).isSelected());
        assertFalse(bar.getChildAt(0).isSelected());

        // The offer to update to 1.1 appears after login. Accepting it downloads an APK, which is
        // then opened by an ACTION_VIEW intent.
        MaterialDialog offer = awaitDialog("1.1");
        offer.getActionButton(DialogAction.POSITIVE).performClick();
        Intent[] open = new Intent[1];
        await("APK opened", () -> (open[0] = shadowOf(main).getNextStartedActivity()) != null
                && Intent.ACTION_VIEW.equals(open[0].getAction()));
        assertEquals("application/vnd.android.package-archive", open[0].getType());
        // The downloaded file is read as a zip, and its version.txt must begin with 1.1.
        try (ZipFile apk = new ZipFile(open[0].getData().getPath())) {
            assertTrue(new String(apk.getInputStream(apk.getEntry("version.txt")).readAllBytes(), "UTF-8").startsWith("1.1"));
        }

        // The first back press only shows a toast and keeps the activity; the second one finishes
        // it.
        main.onBackPressed();
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void a3_punchShowsTodayRatesOnceRefreshesAndOpensTheProfile() {
        MainActivity main = main(0, "zhangsan", "123456");
        MultiStateView state = view(main, R.id.punch_msv);
        // Today's punch record loads asynchronously. Once its name ends with the course title, the
        // state must be 0 and the evaluation row and the user's name must be shown.
        await("today's record", () -> text(main, R.id.item_punch_name).endsWith("消防安全"));
        assertEquals(0, state.getViewState());
        assertEquals(View.VISIBLE, view(main, R.id.item_punch_evaluation).getVisibility());
        assertTrue(text(main, R.id.punch_username).contains("张三"));

        RatingBar stars = view(main, R.id.item_punch_rating);
        // A tap one pixel inside the third star rates the record 3 and is accepted. A later tap on
        // the fifth star is refused because the record was already rated.
        tap(stars, stars.getChildAt(2).getLeft() + 1);
        awaitToast("评论成功");
        tap(stars, stars.getChildAt(4).getLeft() + 1);
        assertEquals("已评论过", ShadowToast.getTextOfLatestToast());

        SmartRefreshLayout refresh = view(main, R.id.punch_refresh);
        // A downward pull reloads the record, which must still show the first rating as 3 lit
        // stars.
        pull(refresh, 300);
        await("refreshed", () -> refresh.getState() == RefreshState.None);
        assertEquals(3, litStars(stars));

        click(main, R.id.punch_icon);
        assertEquals("com.welravia.z.safeclass.ui.activity.UserActivity",
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void a4_courseListsTheRangeFifteenAPageUntilTheLastAndRefusesAStartAfterTheEnd() {
        MainActivity main = main(0, "zhangsan", "123456");
        ((BottomBarLayout) view(main, R.id.main_bottom_bar)).getChildAt(1).performClick();
        MultiStateView state = view(main, R.id.course_msv);
        // The course tab first queries today, and that query must come back as state 2.
        await("today: no classes", () -> state.getViewState() == 2);

        // A start date after the end date is refused when the query runs. The start field shows
        // the date as year-month-day without zero padding.
        pickDate(view(main, R.id.course_starttime_ll), 2020, 9, 30);
        pickDate(view(main, R.id.course_endtime_ll), 2020, 9, 1);
        assertEquals("2020-9-30", text(main, R.id.course_starttime_tv));
        click(main, R.id.course_query);
        assertEquals(main.getString(R.string.toast_time_error), ShadowToast.getTextOfLatestToast());

        pickDate(view(main, R.id.course_starttime_ll), 2020, 9, 1);
        pickDate(view(main, R.id.course_endtime_ll), 2020, 9, 30);
        click(main, R.id.course_query);
        RecyclerView rows = view(main, R.id.course_rv);
        // September's course rows arrive 15 to a page. The first load gives 15 and one pull-up
        // adds the last 7 for 22. A further pull-up adds no rows and leaves the refresh idle.
        await("first page", () -> rows.getAdapter().getItemCount() == 15);
        assertEquals(0, state.getViewState());
        SmartRefreshLayout refresh = view(main, R.id.course_refresh);
        loadMore(rows, refresh);
        await("last page", () -> rows.getAdapter().getItemCount() == 22);
        await("load finished", () -> refresh.getState() == RefreshState.None);
        loadMore(rows, refresh);
        assertEquals(RefreshState.None, refresh.getState());
        assertEquals(22, rows.getAdapter().getItemCount());
    }

    @Test
    public void a5_statisticRatesAnUnratedRowAndRefusesOneNeverAttended() {
        MainActivity main = main(0, "zhangsan", "123456");
        ((BottomBarLayout) view(main, R.id.main_bottom_bar)).getChildAt(2).performClick();
        pickDate(view(main, R.id.statistic_starttime_ll), 2020, 9, 1);
        pickDate(view(main, R.id.statistic_endtime_ll), 2020, 9, 30);
        click(main, R.id.statistic_query);
        RecyclerView rows = view(main, R.id.statistic_rv);
        // The statistic tab lists 3 records for September.
        await("records", () -> rows.getAdapter().getItemCount() == 3);

        // Row 2 was never attended, so tapping it only shows a toast.
        row(rows, 2).performClick();
        assertEquals("未上此课程，无需评价", ShadowToast.getTextOfLatestToast());

        // Row 0 opens a rating dialog after a short idle. Tapping the fourth star and confirming
        // rates it 4, and the row then shows 4 lit stars.
        row(rows, 0).performClick();
        ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        RatingBar stars = dialog.getCustomView().findViewById(R.id.dialog_rb);
        tap(stars, stars.getChildAt(3).getLeft() + 1);
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        awaitToast("评论成功");
        assertEquals(4, litStars(row(rows, 0).findViewById(R.id.item_statistic_rating)));
    }

    @Test
    public void punchShowsEmptyWithoutARecordAndErrorWhenTheBackendIsDown() {
        // The account wangwu under tenant 1 has no punch record, so the state is 2. With the
        // backend stopped, a pull gives state 1.
        MainActivity main = main(1, "wangwu", "111111");
        MultiStateView state = view(main, R.id.punch_msv);
        await("empty", () -> state.getViewState() == 2);
        AttendanceBackend.stop();
        pull(view(main, R.id.punch_refresh), 300);
        await("error", () -> state.getViewState() == 1);
    }

    @Test
    public void expiredSessionShowsTheDialogThatLeadsToLogin() {
        // The session for lisi comes back as expired. The confirm button of that dialog opens
        // LoginActivity and finishes the main screen.
        MainActivity main = main(0, "lisi", "654321");
        MaterialDialog expired = awaitDialog("登录已过期");
        expired.getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals("com.welravia.z.safeclass.ui.activity.LoginActivity",
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertTrue(main.isFinishing());
    }

    @Test
    public void passwordIsForgottenWhenTheBoxIsNotTicked() {
        // Logging in without remember leaves the next login screen empty and its box unticked.
        login(0, "zhangsan", "123456", false);
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals("", text(again, R.id.login_phone));
        assertEquals("", text(again, R.id.login_password));
        assertFalse(((CheckBox) view(again, R.id.remeber_pwd_view)).isChecked());
    }

    @Test
    public void updateIsOfferedOnlyForANewerVersionPartByPart() throws Exception {
        // Each pass restarts the backend with clientVersion rewritten and clears the dialogs and
        // logs left by the last pass. It then waits for the version that the app logs under
        // verName_entity.
        for (String version : new String[]{"1.0", "1.0.1"}) {
            restartWith("\"clientVersion\": \"1.1\"", "\"clientVersion\": \"" + version + "\"");
            Intent intent = login(0, "zhangsan", "123456", false);
            ShadowDialog.reset();
            ShadowLog.clear();
            Robolectric.buildActivity(MainActivity.class, intent).setup();
            await("version answer", () -> !ShadowLog.getLogsForTag("verName_entity").isEmpty());
            assertEquals(version, ShadowLog.getLogsForTag("verName_entity").get(0).msg);
            // A backend version of 1.0 brings no dialog, while 1.0.1 must bring a dialog that
            // names it.
            if (version.equals("1.0")) {
                assertNull(ShadowDialog.getLatestDialog());
            } else {
                awaitDialog(version);
            }
        }
    }

    @Test
    public void aLaterPageThatFailedIsLoadedByTheNextPull() throws Exception {
        StringBuilder records = new StringBuilder("\"records\": [");
        // Days 12 to 26 give 15 more records, with ids 112 to 126. They are put at the head of the
        // records array in the data file, so the array's old entries follow the trailing comma.
        for (int day = 12; day < 27; day++) {
            records.append("{\"recordId\": ").append(100 + day).append(", \"userId\": \"1001\", \"date\": \"2020-09-").append(day)
                    .append("\", \"className\": \"交通安全\", \"teacher\": \"赵老师\", \"attendanceStatus\": 1, \"attendanceStatusName\": \"正常\",")
                    .append(" \"quittingStatus\": 1, \"quittingStatusName\": \"正常\"},");
        }
        restartWith("\"records\": [", records.toString());
        MainActivity main = main(0, "zhangsan", "123456");
        // Each tab row holds the bottom-bar index, the start and end date fields, the query
        // button, the list, the refresh layout, and the row count expected once the second page
        // loads. 22 is the course count from a4, and 18 is the 3 statistic records plus the 15
        // added.
        int[][] tabs = {{1, R.id.course_starttime_ll, R.id.course_endtime_ll, R.id.course_query, R.id.course_rv, R.id.course_refresh, 22},
                {2, R.id.statistic_starttime_ll, R.id.statistic_endtime_ll, R.id.statistic_query, R.id.statistic_rv, R.id.statistic_refresh, 18}};
        for (int[] tab : tabs) {
            ((BottomBarLayout) view(main, R.id.main_bottom_bar)).getChildAt(tab[0]).performClick();
            pickDate(view(main, tab[1]), 2020, 9, 1);
            pickDate(view(main, tab[2]), 2020, 9, 30);
            click(main, tab[3]);
            RecyclerView rows = view(main, tab[4]);
            await("first page", () -> rows.getAdapter().getItemCount() == 15);
            SmartRefreshLayout refresh = view(main, tab[5]);
            // The backend is stopped before the pull-up, so the second page fails. Toasts are
            // reset so that the count shows only that failure.
            AttendanceBackend.stop();
            ShadowToast.reset();
            loadMore(rows, refresh);
            await("failure", () -> ShadowToast.shownToastCount() > 0 && refresh.getState() == RefreshState.None);
            // After the backend restarts on the same data, the next pull-up must fetch the page
            // that failed instead of skipping it.
            restartWith("\"records\": [", records.toString());
            loadMore(rows, refresh);
            await("the failed page", () -> rows.getAdapter().getItemCount() == tab[6]);
        }
    }

    @Test
    public void withoutAStoredUserTheStatisticQueryAndTheTalkStartOnlyToast() {
        // MainActivity is built with no login intent and no stored user.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((BottomBarLayout) view(main, R.id.main_bottom_bar)).getChildAt(2).performClick();
        int toasts = ShadowToast.shownToastCount();
        click(main, R.id.statistic_query);
        // The statistic query must show exactly one toast, carrying the user-info error.
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
        assertEquals(main.getString(R.string.toast_get_user_info_error), ShadowToast.getTextOfLatestToast());
        UserActivity user = Robolectric.buildActivity(UserActivity.class).setup().get();
        click(user, R.id.user_start_talk);
        // Building UserActivity and tapping start-talk together add two more toasts, and the last
        // one is again the user-info error.
        assertEquals(toasts + 3, ShadowToast.shownToastCount());
        assertEquals(main.getString(R.string.toast_get_user_info_error), ShadowToast.getTextOfLatestToast());
    }

    private static MainActivity main(int tenant, String account, String password) {
        // Logs in without remember, then opens the main screen with the intent that login
        // returned.
        return Robolectric.buildActivity(MainActivity.class, login(tenant, account, password, false)).setup().get();
    }

    private static MaterialDialog awaitDialog(String content) {
        // Polls until the latest dialog is a MaterialDialog whose content text contains the given
        // content, then returns that dialog.
        await("dialog " + content, () -> ShadowDialog.getLatestDialog() instanceof MaterialDialog
                && ((MaterialDialog) ShadowDialog.getLatestDialog()).getContentView() != null
                && ((MaterialDialog) ShadowDialog.getLatestDialog()).getContentView().getText().toString().contains(content));
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    /** Scrolls the list to its end and pulls up there. */
    private static void loadMore(RecyclerView rows, View refresh) {
        // row scrolls the last item into view, so the upward pull (negative dy) lands at the end
        // of the list.
        row(rows, rows.getAdapter().getItemCount() - 1);
        pull(refresh, -300);
    }

    private static View row(RecyclerView rows, int position) {
        // The short idle lets the list lay out the row it scrolled to; without it the view holder
        // lookup could return null.
        rows.scrollToPosition(position);
        ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
        return rows.findViewHolderForAdapterPosition(position).itemView;
    }

    private static int litStars(RatingBar stars) {
        // Counts the star children whose text colour equals star_on.
        int on = ContextCompat.getColor(stars.getContext(), R.color.star_on), lit = 0;
        for (int i = 0; i < stars.getChildCount(); i++) {
            if (((TextView) stars.getChildAt(i)).getCurrentTextColor() == on) lit++;
        }
        return lit;
    }

    private static String text(android.app.Activity a, int id) {
        return ((TextView) view(a, id)).getText().toString();
    }

    /** Restarts the backend on its data file with one piece of text replaced. */
    private static void restartWith(String text, String replacement) throws Exception {
        // The edited data is written to target/changed-data.json, and the backend.data property
        // points start at that file. The property is cleared afterwards, even when start fails.
        Path data = Paths.get("target/changed-data.json");
        Files.write(data, new String(Files.readAllBytes(Paths.get("stubs/backend/attendance-data.json")), "UTF-8")
                .replace(text, replacement).getBytes("UTF-8"));
        System.setProperty("backend.data", data.toString());
        try {
            restart();
        } finally {
            System.clearProperty("backend.data");
        }
    }

    private static void restart() {
        try {
            AttendanceBackend.start();
        } catch (Exception e) {
            // A start failure becomes an AssertionError, so callers need not declare Exception.
            throw new AssertionError(e);
        }
    }
}
