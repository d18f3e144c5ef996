package com.welravia.z.safeclass;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import com.welravia.z.safeclass.ui.activity.LoginActivity;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** What the tests do on the app's screens: wait for the backend's answers, type, tap, pull. */
final class Screens {
    private Screens() {
    }

    /** Runs the main looper until cond holds; the app's requests answer on a background thread. */
    static void await(String what, BooleanSupplier cond) {
        long end = System.currentTimeMillis() + 15000;
        while (!cond.getAsBoolean()) {
            if (System.currentTimeMillis() > end) fail("timed out waiting for " + what);
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
    }

    static void awaitToast(String text) {
        await("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    static <T extends View> T view(Activity a, int id) {
        return a.findViewById(id);
    }

    static void click(Activity a, int id) {
        view(a, id).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Opens the login screen and waits for the tenants; selects the one at tenantIndex. */
    static LoginActivity loginScreen(int tenantIndex) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        Spinner spinner = view(login, R.id.login_tenant_spinner);
        await("tenants", () -> spinner.getAdapter() != null);
        spinner.setSelection(tenantIndex);
        ShadowLooper.idleMainLooper();
        return login;
    }

    /** Logs in through the login screen and returns the intent it starts (MainActivity). */
    static Intent login(int tenantIndex, String account, String password, boolean remember) {
        LoginActivity login = loginScreen(tenantIndex);
        ((TextView) view(login, R.id.login_phone)).setText(account);
        ((TextView) view(login, R.id.login_password)).setText(password);
        ((android.widget.CheckBox) view(login, R.id.remeber_pwd_view)).setChecked(remember);
        click(login, R.id.login_submit);
        Intent[] next = new Intent[1];
        await("MainActivity", () -> (next[0] = shadowOf(login).getNextStartedActivity()) != null
                && next[0].getComponent() != null);
        assertEquals("com.welravia.z.safeclass.ui.activity.MainActivity", next[0].getComponent().getClassName());
        return next[0];
    }

    /** A finger pulling dy pixels over the view (positive: down). */
    static void pull(View v, int dy) {
        long t = SystemClock.uptimeMillis();
        float x = v.getWidth() / 2f, y = v.getHeight() / 2f;
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x, y + dy / 2f, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, x, y + dy, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, x, y + dy, 0));
        ShadowLooper.idleMainLooper();
    }

    /** A tap at x within the view. */
    static void tap(View v, float x) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 1, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, 1, 0));
        ShadowLooper.idleMainLooper();
    }

    /** Taps the date field and sets the picker that it opens (month 1-12). */
    static void pickDate(View field, int year, int month, int day) {
        field.performClick();
        ShadowLooper.idleMainLooper();
        DatePickerDialog picker = null;
        // An answer that arrives meanwhile may show another dialog over the picker.
        for (android.app.Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof DatePickerDialog) picker = (DatePickerDialog) d;
        }
        picker.updateDate(year, month - 1, day);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }
}
