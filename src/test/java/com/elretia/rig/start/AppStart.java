/*
 * Everything goes through show, which lays out a root view at a fixed size, prints its visible
 * texts and writes a PNG of it. The run builds LoginActivity, shows and accepts the latest dialog,
 * then shows the login screen. Unless the user is empty, it fills in the credentials, submits them
 * and waits for the next screen. That screen is built from the Intent the login screen started and
 * shown after a fixed wait. If no Intent appears, the error dialog is shown, or the login screen
 * when there is none.
 */
package com.elretia.rig.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elretia.rig.R;
import com.elretia.rig.TestSupport;
import com.elretia.rig.module.login.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

import stub.server.AppServer;

/**
 * The start command (README): runs the app from the manifest's launcher against the server's
 * stand-in on loopback, accepts the privacy agreement, signs in as -Drig.user (default zhangsan)
 * unless -Drig.user= is empty, and prints the visible texts of each screen, saving PNGs under
 * target/screens/. Not part of the test suite (its name does not match the test pattern).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {

    @Test
    public void start() throws Exception {
        AppServer server = TestSupport.startServer();
        System.out.println("server stand-in: " + server.getBaseUrl());
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The most recent dialog is taken to be the agreement, since it is read right after the
        // login screen is built.
        Dialog agreement = ShadowDialog.getLatestDialog();
        show("agreement", agreement.getWindow().getDecorView());
        agreement.findViewById(R.id.ok).performClick();
        TestSupport.waitFor(() -> true);
        show("login", login.getWindow().getDecorView());
        String user = System.getProperty("rig.user", "zhangsan");
        if (!user.isEmpty()) {
            ((TextView) login.findViewById(R.id.et_username)).setText(user);
            ((TextView) login.findViewById(R.id.et_password)).setText("secret");
            // The check view is clicked before the login button.
            login.findViewById(R.id.check).performClick();
            login.findViewById(R.id.btn_login).performClick();
            Intent[] next = new Intent[1];
            TestSupport.waitFor(() -> (next[0] = shadowOf(login).getNextStartedActivity()) != null);
            // If the wait ends with no started Intent, the latest dialog is saved, or the login
            // screen when there is no dialog.
            if (next[0] == null) {
                show("login-error", ShadowDialog.getLatestDialog() == null ? login.getWindow().getDecorView()
                        : ShadowDialog.getLatestDialog().getWindow().getDecorView());
            } else {
                // asSubclass throws if the started class is not an Activity.
                Class<? extends Activity> type = Class.forName(next[0].getComponent().getClassName()).asSubclass(Activity.class);
                Activity main = Robolectric.buildActivity(type, next[0]).setup().get();
                // The condition never holds, so this waits as long as waitFor allows before the
                // main screen is shown, giving its loading that whole time to run.
                TestSupport.waitFor(() -> false);
                show("main", main.getWindow().getDecorView());
            }
        }
        server.stop();
    }

    private static void show(String name, View root) throws Exception {
        // A width of exactly 720 px and a height of at most 1280 px match the configured 360x640
        // dp at xhdpi's factor of 2.
        root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.AT_MOST));
        // The height is at least 1, because Bitmap.createBitmap rejects zero sizes.
        root.layout(0, 0, root.getMeasuredWidth(), Math.max(root.getMeasuredHeight(), 1));
        System.out.println("=== " + name);
        printTexts(root, "  ");
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory of the run.
        File dir = new File("target/screens");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            // PNG is lossless, so the quality value of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("  (screen saved to target/screens/" + name + ".png)");
    }

    private static void printTexts(View view, String indent) {
        // An invisible or gone view is skipped together with all of its children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Only non-empty texts are printed, and every depth uses the same indent, so the output is
        // a flat list in depth-first order.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i), indent);
            }
        }
    }
}
