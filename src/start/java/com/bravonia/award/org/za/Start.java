/*
 * Drives one app screen to a settled state and dumps it: start brings up WaterServer, builds the
 * chosen activity and uses waitFor to pump the main looper until the loading panel is gone or
 * absent, then lays the decor view out, prints it through the recursive print walk and draws it
 * into a PNG. waitFor and withServer are static so that DamTest and RiverTest reuse the same
 * looper pumping and property scoping.
 */
package com.bravonia.award.org.za;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;
import java.util.function.BooleanSupplier;

import me.itangqi.waveloadingview.WaveLoadingView;
import standin.WaterServer;

/**
 * The start command (see README): launches one activity (-Dactivity, default the launcher
 * OverviewActivity; -Dmessage gives the extra "message") under Robolectric with the stand-in
 * server, lets its loading finish, prints what the screen shows and writes target/ACTIVITY.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h1100dp")
public class Start {

    /**
     * Runs the main looper until done holds, for at most 20 seconds, and returns the longest time in
     * ms that one run of it kept the main thread busy.
     */
    public static long waitFor(BooleanSupplier done) throws InterruptedException {
        // The 20 s deadline is checked only after each pass, so the looper runs at least once even
        // when done already holds; on timeout the method returns normally and the caller's asserts
        // must catch the unfinished load.
        long deadline = System.currentTimeMillis() + 20000, longest = 0;
        do {
            long start = System.currentTimeMillis();
            // idle runs every main-looper task that is due now; timing it is what lets DamTest
            // assert that no single pass waited on a slow server answer.
            shadowOf(Looper.getMainLooper()).idle();
            longest = Math.max(longest, System.currentTimeMillis() - start);
            Thread.sleep(20);
        } while (!done.getAsBoolean() && System.currentTimeMillis() < deadline);
        return longest;
    }

    /** A step of a test, run by withServer. */
    public interface Step {
        void run() throws Exception;
    }

    /** Runs step with the stand-in server's system property set to value, and clears it after. */
    public static void withServer(String property, String value, Step step) throws Exception {
        System.setProperty(property, value);
        try {
            step.run();
        } finally {
            // Runs even when step throws, so the property cannot leak into later tests in the same
            // JVM; it clears rather than restores, so any earlier value of the property is lost.
            System.clearProperty(property);
        }
    }

    @Test
    public void start() throws Exception {
        WaterServer.start();
        String name = System.getProperty("activity", "OverviewActivity");
        Intent intent = new Intent().putExtra("message", System.getProperty("message"));
        // The class name is resolved in this test's package, so -Dactivity takes a simple name; a
        // missing class fails with ClassNotFoundException and a non-Activity with
        // ClassCastException.
        Activity activity = Robolectric.buildActivity(Class.forName(getClass().getPackage().getName() + "." + name)
                .asSubclass(Activity.class), intent).setup().get();
        View root = activity.getWindow().getDecorView();
        waitFor(() -> root.findViewById(R.id.loadingpanel) == null
                || root.findViewById(R.id.loadingpanel).getVisibility() == View.GONE);

        DisplayMetrics screen = activity.getResources().getDisplayMetrics();
        // An explicit measure and layout at the screen size from the qualifiers gives every view a
        // size, which the drawing below depends on.
        root.measure(View.MeasureSpec.makeMeasureSpec(screen.widthPixels, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(screen.heightPixels, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, screen.widthPixels, screen.heightPixels);
        System.out.println("== " + name + " ==");
        print(root);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("== dialog ==");
            print(dialog.getWindow().getDecorView());
        }
        if (ShadowToast.getTextOfLatestToast() != null) {
            System.out.println("== toast ==\n" + ShadowToast.getTextOfLatestToast());
        }
        Bitmap bitmap = Bitmap.createBitmap(screen.widthPixels, screen.heightPixels, Bitmap.Config.ARGB_8888);
        // Under the class's NATIVE graphics mode this draws real pixels into the bitmap.
        root.draw(new Canvas(bitmap));
        // The target folder must already exist, or FileOutputStream throws; the quality argument
        // has no effect on PNG.
        try (FileOutputStream out = new FileOutputStream("target/" + name + ".png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== screen written to target/" + name + ".png ==");
    }

    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Leaf types are tested before ViewGroup, so a WebView, itself a ViewGroup, prints its
        // last loaded URL instead of its children; a TextView with empty text prints nothing.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        } else if (view instanceof ImageView && ((ImageView) view).getDrawable() != null) {
            System.out.println("[picture " + ((ImageView) view).getDrawable().getIntrinsicWidth() + "x"
                    + ((ImageView) view).getDrawable().getIntrinsicHeight() + "]");
        } else if (view instanceof WebView) {
            System.out.println("[web page " + shadowOf((WebView) view).getLastLoadedUrl() + "]");
        } else if (view instanceof WaveLoadingView) {
            WaveLoadingView wave = (WaveLoadingView) view;
            // Masking drops the alpha byte, so Color.RED, 0xFFFF0000, prints as #FF0000.
            System.out.printf("[wave at %d%%, colour #%06X, title %s]%n", wave.getProgressValue(),
                    wave.getWaveColor() & 0xFFFFFF, wave.getCenterTitle());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
