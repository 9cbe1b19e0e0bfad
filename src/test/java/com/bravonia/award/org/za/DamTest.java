/*
 * Exercises DamActivity's dam list and GaugeActivity's dam detail in Robolectric against
 * WaterServer, whose data file supplies the expected values. loaded builds an activity with the
 * "message" extra and blocks in untilLoaded, which polls through Start.waitFor until the loading
 * panel is gone and any photo has arrived. Tests needing other server behaviour wrap their steps
 * in withServer, setting the properties WaterServer reads on each request: standin.data for
 * another data file, standin.slow for delayed answers and standin.down for dropped connections.
 */
package com.bravonia.award.org.za;

import static com.bravonia.award.org.za.Start.waitFor;
import static com.bravonia.award.org.za.Start.withServer;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;

import me.itangqi.waveloadingview.WaveLoadingView;
import standin.WaterServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // BitmapFactory as on a device: no picture from no stream
public class DamTest {

    @Before
    public void startServer() throws Exception {
        // start returns at once after its first call in the JVM, so only the first test actually
        // starts the servers.
        WaterServer.start();
    }

    private static <T extends Activity> T loaded(Class<T> screen, String message) throws InterruptedException {
        T activity = Robolectric.buildActivity(screen, new Intent().putExtra("message", message)).setup().get();
        untilLoaded(activity);
        return activity;
    }

    /** Waits until the screen's data and photo are shown; returns waitFor's longest step. */
    private static long untilLoaded(Activity activity) throws InterruptedException {
        ImageView photo = activity.findViewById(R.id.imageView);
        // Where the layout has an imageView a drawable must be set too; a photo answered 404 still
        // ends the wait, since the screen then holds a drawable without a bitmap, as
        // damWithoutEnoughDataShowsNoLevel shows.
        return waitFor(() -> activity.findViewById(R.id.loadingpanel).getVisibility() == View.GONE
                && (photo == null || photo.getDrawable() != null));
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static Bitmap photo(Activity activity) {
        return ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.imageView)).getDrawable()).getBitmap();
    }

    @Test
    public void damLevelsListEveryDamAndOpenTheTappedOne() throws Exception {
        DamActivity activity = loaded(DamActivity.class, null);
        ListView list = activity.findViewById(R.id.listView);
        assertEquals(12, list.getAdapter().getCount());
        Map<?, ?> first = (Map<?, ?>) list.getAdapter().getItem(0);
        assertEquals("Gauge : B1R001", first.get("gauge"));
        assertEquals("Place : Hillcrest Dam", first.get("desc"));
        assertEquals("Current Dam Level : 82.5 % as of 2026-12-15 08:00", first.get("flows"));
        assertEquals(Integer.toString(R.drawable.b1r001), first.get("photo"));
        // 52.44 keeps both decimals while a whole value such as 63 prints as 63.0 (see
        // damWithoutEnoughDataShowsNoLevel), so the level passes through a number before it is
        // shown.
        assertEquals("Current Dam Level : 52.44 % as of 2026-12-15 08:00", ((Map<?, ?>) list.getAdapter().getItem(6)).get("flows"));
        // A dam without "B" in its ID gets no level
        assertEquals("Current Dam Level : No Observed data for past 48 Hours", ((Map<?, ?>) list.getAdapter().getItem(5)).get("flows"));

        // Clicks the fourth row (position 3, id 3) with no row view; the started GaugeActivity
        // gets "ID,name" as its message.
        list.performItemClick(null, 3, 3);
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(GaugeActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("B4R007,Kranskloof Dam", opened.getStringExtra("message"));

        Toolbar toolbar = activity.findViewById(R.id.tool_bar);
        // The navigation button is found by type, as an ImageButton child of the toolbar, and
        // clicked; the screen must finish in response.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                toolbar.getChildAt(i).performClick();
            }
        }
        assertTrue(activity.isFinishing());
    }

    @Test
    public void damDetailShowsLevelWaveAndStats() throws Exception {
        GaugeActivity activity = loaded(GaugeActivity.class, "B4R007,Kranskloof Dam");
        assertNotNull(photo(activity));
        assertEquals("B4R007,Kranskloof Dam", text(activity, R.id.textView2));
        assertEquals("Dam level currently at 19% as of 2026-12-15 08:00", text(activity, R.id.textPercentage));
        // Taken with waveColourFollowsLevelBands, the wave is blue at 83 and 76, green at 63,
        // yellow at 41 and 30 and red at 19; these tests fix no exact band edges.
        assertEquals(19, activity.mWaveLoadingView.getProgressValue());
        assertEquals(Color.RED, activity.mWaveLoadingView.getWaveColor());
        assertEquals(" Full Dam Capacity is 9.6 Million Cubic Meters", text(activity, R.id.volume));
        assertEquals(" Last Years Dam Level Was 35.4 %", text(activity, R.id.lastyear));
        assertEquals(" Current Volume is 1.80 Million Cubic Meters", text(activity, R.id.currentvolume));
        assertEquals(" Last Weeks Dam Level Was 21.0 %", text(activity, R.id.lastweek));

        // A server that takes 1 s an answer holds up neither the opening of the screen nor a later step
        withServer("standin.slow", "1000", () -> {
            long start = System.currentTimeMillis();
            GaugeActivity slow = Robolectric.buildActivity(GaugeActivity.class,
                    new Intent().putExtra("message", "B4R007,Kranskloof Dam")).setup().get();
            long opened = System.currentTimeMillis() - start;
            long longest = untilLoaded(slow);
            assertTrue(opened + " ms to open, " + longest + " ms in one step", opened < 1000 && longest < 1000);
            assertEquals(" Last Weeks Dam Level Was 21.0 %", text(slow, R.id.lastweek));
        });
    }

    @Test
    public void shareSavesScreenshotAndOpensChooser() throws Exception {
        GaugeActivity activity = loaded(GaugeActivity.class, "B1R001,Hillcrest Dam");
        File shot = new File(Environment.getExternalStorageDirectory(), "screenshot.jpg");
        // Deleted first, since length() of a missing file is 0 and an old shot would otherwise
        // pass the check.
        shot.delete();
        activity.findViewById(R.id.sharingButton).performClick();
        assertTrue(shot.length() > 0);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(Uri.parse(shot.getPath()), share.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void waveColourFollowsLevelBands() throws Exception {
        // Pairs of gauge ID and expected centre title; the name after the comma in the message
        // plays no part, and the ID serves as the failure message of each assert.
        String[][] dams = {{"B1R001", "83"}, {"B9R008", "76"}, {"B2R002", "63"}, {"B3R003", "41"}, {"B8R006", "30"}};
        int[] colours = {Color.BLUE, Color.BLUE, Color.GREEN, Color.YELLOW, Color.YELLOW};
        for (int i = 0; i < dams.length; i++) {
            WaveLoadingView wave = loaded(GaugeActivity.class, dams[i][0] + ",dam").mWaveLoadingView;
            assertEquals(dams[i][0], dams[i][1] + "%", wave.getCenterTitle());
            assertEquals(dams[i][0], colours[i], wave.getWaveColor());
        }
    }

    @Test
    public void damWithoutEnoughDataShowsNoLevel() throws Exception {
        // Fewer than six readings: no level and no wave, but last week's level
        GaugeActivity few = loaded(GaugeActivity.class, "C5R011,Ashford Dam");
        // With too few readings the text keeps its prefix with a 0 level and an empty date, and
        // the wave stays at 0, yet last week's level is still shown.
        assertEquals("Dam level currently at 0% as of ", text(few, R.id.textPercentage));
        assertEquals(0, few.mWaveLoadingView.getProgressValue());
        assertEquals(" Last Weeks Dam Level Was 66.0 %", text(few, R.id.lastweek));
        // A gauge the server does not know: its photo answers 404
        GaugeActivity unknown = loaded(GaugeActivity.class, "X9R999,Nowhere");
        // The 404 answer leaves a BitmapDrawable with no bitmap, and with no stats for the gauge
        // the volume text stays empty.
        assertNull(photo(unknown));
        assertEquals("", text(unknown, R.id.volume));
        // A level that does not parse
        File data = File.createTempFile("waterdata", ".csv");
        // Lines are kind, ID, date and value; the server reads the file on every request, so the
        // property takes effect without a restart.
        Files.writeString(data.toPath(), "level,B1R001,2026-12-16 08:00,n/a\nlevel,B2R002,2026-12-16 08:00,63\n");
        withServer("standin.data", data.getPath(), () -> {
            ListView list = loaded(DamActivity.class, null).findViewById(R.id.listView);
            // B1R001's "n/a" does not parse, so its row gets the no-data text, while B2R002's 63
            // shows as 63.0.
            assertEquals("Current Dam Level : No Observed data for past 48 Hours", ((Map<?, ?>) list.getAdapter().getItem(0)).get("flows"));
            assertEquals("Current Dam Level : 63.0 % as of 2026-12-16 08:00", ((Map<?, ?>) list.getAdapter().getItem(1)).get("flows"));
        });
    }

    @Test
    public void serverNotAnsweringLeavesDamsWithoutData() throws Exception {
        withServer("standin.down", "true", () -> {
            ListView list = loaded(DamActivity.class, null).findViewById(R.id.listView);
            // With every connection dropped the list never gets an adapter and a toast reports the
            // failure; the detail screen puts the same message where the level goes and leaves
            // last week's text empty.
            assertNull(list.getAdapter());
            assertEquals("Failed to establish a connection...", ShadowToast.getTextOfLatestToast());
            GaugeActivity detail = loaded(GaugeActivity.class, "B1R001,Hillcrest Dam");
            assertEquals("Failed to establish a connection...", text(detail, R.id.textPercentage));
            assertEquals("", text(detail, R.id.lastweek));
        });
    }
}
