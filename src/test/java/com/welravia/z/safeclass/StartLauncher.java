/*
 * Brings up the backend and builds LoginActivity, then waits until the tenant spinner has an
 * adapter. It prints the visible view tree and the tenant names, and draws the window into a PNG.
 * The backend is stopped in a finally block, so a failed wait or write still shuts it down.
 */
package com.welravia.z.safeclass;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.welravia.z.safeclass.ui.activity.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.io.OutputStream;

import backend.AttendanceBackend;

/**
 * Starts the program (not a test; surefire's default names leave it out): the backend stand-in,
 * then the launcher screen, LoginActivity, in Robolectric, the app's host here. It prints what the
 * screen shows and saves a picture of it as target/login-screen.png. The README names the command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartLauncher {

    @Test
    public void start() throws Exception {
        AttendanceBackend.start();
        try {
            LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
            Spinner tenants = login.findViewById(R.id.login_tenant_spinner);
            // Tenants arrive from the backend asynchronously, and this wait ensures the tenant
            // list printed below has its entries.
            Screens.await("the tenants", () -> tenants.getAdapter() != null);
            System.out.println("LoginActivity shows:");
            print(login.findViewById(android.R.id.content));
            System.out.println("tenants from the backend:");
            for (int i = 0; i < tenants.getAdapter().getCount(); i++) {
                System.out.println("  " + tenants.getAdapter().getItem(i));
            }
            // The decor view covers the whole window. With native graphics mode, drawing it fills
            // the ARGB_8888 bitmap with actual pixels.
            View screen = login.getWindow().getDecorView();
            Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
            screen.draw(new Canvas(picture));
            try (OutputStream out = new FileOutputStream("target/login-screen.png")) {
                // PNG is lossless, so the quality argument has no effect.
                picture.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("picture: target/login-screen.png");
        } finally {
            AttendanceBackend.stop();
        }
    }

    private static void print(View view) {
        // A hidden view is skipped together with all of its children.
        if (view.getVisibility() != View.VISIBLE) return;
        // TextView subclasses such as buttons and edit fields print their text, or their hint in
        // parentheses when the text is empty.
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            System.out.println("  [" + view.getClass().getSimpleName() + "] "
                    + (text.getText().length() > 0 ? text.getText() : "(" + text.getHint() + ")"));
        } else if (view instanceof ViewGroup && !(view instanceof Spinner)) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
        } else {
            System.out.println("  [" + view.getClass().getSimpleName() + "]");
        }
    }
}
