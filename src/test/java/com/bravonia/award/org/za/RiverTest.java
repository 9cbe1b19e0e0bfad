/*
 * Exercises the river screens of OverviewActivity in Robolectric against WaterServer:
 * RiverFragment's flow list, the RiverChart fragment reached by tapping a row, the map and graph
 * activities and two view models. The activity field ties the helpers together: loadedRivers or a
 * test sets it, and shown reads from it the fragment the navigation host currently displays.
 * loadedRivers waits on the list's progress bar, while downloaded waits on the download task
 * itself for cases where the list may never appear.
 */
package com.bravonia.award.org.za;

import static com.bravonia.award.org.za.Start.waitFor;
import static com.bravonia.award.org.za.Start.withServer;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelStore;

import com.bravonia.award.org.za.ui.gallery.GalleryViewModel;
import com.bravonia.award.org.za.ui.river.RiverChart;
import com.bravonia.award.org.za.ui.river.RiverFragment;
import com.bravonia.award.org.za.ui.river.RiverViewModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import standin.WaterServer;

@RunWith(RobolectricTestRunner.class)
public class RiverTest {

    /**
     * JUnit makes a fresh instance per test, so this field never carries an activity between
     * tests.
     */
    private OverviewActivity activity;

    @Before
    public void startServer() throws Exception {
        WaterServer.start();
    }

    private Fragment shown() {
        // The visible destination is the primary navigation fragment of the nav host's child
        // fragment manager, not a fragment of the activity's own manager.
        return activity.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment)
                .getChildFragmentManager().getPrimaryNavigationFragment();
    }

    /** Launches the app and waits until the river list is built. */
    private RiverFragment loadedRivers() throws InterruptedException {
        activity = Robolectric.buildActivity(OverviewActivity.class).setup().get();
        RiverFragment rivers = (RiverFragment) shown();
        waitFor(() -> rivers.mProgress.getVisibility() == View.GONE);
        return rivers;
    }

    /** Waits until the download of the flows is done and its result handed to the screen. */
    private static void downloaded() throws InterruptedException {
        AtomicBoolean done = new AtomicBoolean();
        // SERIAL_EXECUTOR runs its tasks one at a time in submission order, so the marker runs
        // only once the download queued before it has finished in the background.
        AsyncTask.SERIAL_EXECUTOR.execute(() -> done.set(true)); // runs after the download
        waitFor(done::get);
        // The task posts its result to the main looper, which may happen after waitFor's last
        // pass; this extra idle delivers it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String row(RiverFragment rivers, int position, String key) {
        return (String) ((Map<?, ?>) ((ListView) rivers.getView().findViewById(R.id.listView)).getAdapter().getItem(position)).get(key);
    }

    private static String dialogMessage(ProgressDialog dialog) {
        return shadowOf(dialog).getMessage().toString();
    }

    /** The gauge's picture, its message, and its chart and table pages in the two WebViews. */
    private static void assertChartsShown(View screen, String message, String host, String station) {
        assertNotNull(((ImageView) screen.findViewById(R.id.imageView)).getDrawable());
        assertEquals(message, ((TextView) screen.findViewById(R.id.textView2)).getText().toString());
        // Both pages take the gauge ID with H3T appended as the station, so W2H009 becomes
        // W2H009H3T, under the host passed in.
        assertEquals(host + "chart.php?station=" + station,
                shadowOf((WebView) screen.findViewById(R.id.river_chart)).getLastLoadedUrl());
        assertEquals(host + "table.php?station=" + station,
                shadowOf((WebView) screen.findViewById(R.id.stats_table)).getLastLoadedUrl());
    }

    @Test
    public void launchListsRiverFlows() throws Exception {
        RiverFragment rivers = loadedRivers();
        // The dialog's title and message stay readable after it is dismissed once loading ends.
        assertEquals("Please wait...", shadowOf(rivers.m_dialog).getTitle());
        assertEquals("Data retrieved and processing...", dialogMessage(rivers.m_dialog));
        assertFalse(rivers.m_dialog.isShowing());
        assertEquals(5, ((ListView) rivers.getView().findViewById(R.id.listView)).getAdapter().getCount());
        assertEquals("Gauge : B7H015", row(rivers, 0, "gauge"));
        // Row 0 gets the no-data text; note the space that ends each flow text with a value.
        assertEquals("Current Flow : No Observed data", row(rivers, 0, "flows"));
        assertEquals("Gauge : W1H005", row(rivers, 1, "gauge"));
        assertEquals("Location : Upper Falls", row(rivers, 1, "desc"));
        assertEquals("Current Flow : 12.35 cumecs ", row(rivers, 1, "flows"));
        assertEquals(Integer.toString(R.drawable.w1h005), row(rivers, 1, "photo"));
        assertEquals("Current Flow : 4.88 cumecs ", row(rivers, 2, "flows"));
    }

    @Test
    public void tappingRiverOpensItsChart() throws Exception {
        ListView list = loadedRivers().getView().findViewById(R.id.listView);
        // Position 2 is the third row, W2H009.
        list.performItemClick(null, 2, 2);
        waitFor(() -> shown() instanceof RiverChart);
        assertChartsShown(shown().getView(), "W2H009,Meadowbank", "https://gauges.example/web_app/", "W2H009H3T");
        // ShadowDialog.getLatestDialog is the most recent dialog of any screen, so this checks
        // that the last one shown stays up.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void selectASiteOpensTheMap() throws Exception {
        RiverFragment rivers = loadedRivers();
        // Tapping the prompt text switches the dialog's message and starts MapActivity with the
        // first row's gauge ID.
        rivers.getView().findViewById(R.id.textView2).performClick();
        assertEquals("Rendering Map...", dialogMessage(rivers.m_dialog));
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(MapActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("B7H015", opened.getStringExtra("message"));
    }

    @Test
    public void mapShowsSydneyMarker() {
        MapActivity map = Robolectric.buildActivity(MapActivity.class).setup().get();
        String shown = ((TextView) map.getSupportFragmentManager().findFragmentById(R.id.map).getView()).getText().toString();
        // LatLng.toString joins the two doubles with a comma, so whole degrees print with .0.
        assertTrue(shown, shown.contains("\"Marker in Sydney\" at -34.0,151.0"));
        assertTrue(shown, shown.contains("Camera at -34.0,151.0"));
    }

    @Test
    public void graphShowsChartsOfTheGauge() {
        GraphActivity graph = Robolectric.buildActivity(GraphActivity.class,
                new Intent().putExtra("message", "W3H011,Forest Bridge")).setup().get();
        // GraphActivity shows the same pages as RiverChart but under another host.
        assertChartsShown(graph.getWindow().getDecorView(), "W3H011,Forest Bridge", "https://charts.example/web_app/", "W3H011H3T");
    }

    @Test
    public void viewModelsHandOutTheirText() {
        // ViewModelStore::new serves as the owner and hands out a fresh store on each call, so
        // every get builds a new view model.
        ViewModelProvider provider = new ViewModelProvider(ViewModelStore::new);
        assertEquals("This is home fragment", provider.get(RiverViewModel.class).getText().getValue());
        assertEquals("This is gallery fragment", provider.get(GalleryViewModel.class).getText().getValue());
    }

    @Test
    public void riversWithoutUsableFlowShowNoData() throws Exception {
        // A flow that does not parse
        File data = File.createTempFile("waterdata", ".csv");
        Files.writeString(data.toPath(), "flow,W1H005,2026-12-16 08:00,n/a\nflow,W2H009,2026-12-16 08:00,7\n");
        withServer("standin.data", data.getPath(), () -> {
            RiverFragment rivers = loadedRivers();
            // W1H005's "n/a" does not parse and leaves the no-data text; W2H009's 7 shows as 7.0.
            assertEquals("Current Flow : No Observed data", row(rivers, 1, "flows"));
            assertEquals("Current Flow : 7.0 cumecs ", row(rivers, 2, "flows"));
        });
        // The server not answering
        withServer("standin.down", "true", () -> {
            activity = Robolectric.buildActivity(OverviewActivity.class).setup().get();
            RiverFragment rivers = (RiverFragment) shown();
            // loadedRivers is not used here since its wait is on the progress bar; downloaded
            // waits on the task, after which the dialog must still show the failure and the list
            // have no adapter.
            downloaded();
            assertEquals("Failed to establish a connection...", dialogMessage(rivers.m_dialog));
            assertTrue(rivers.m_dialog.isShowing());
            assertNull(((ListView) rivers.getView().findViewById(R.id.listView)).getAdapter());
        });
    }

    @Test
    public void leavingBeforeTheFlowsComeIsSafe() throws Exception {
        // The activity is destroyed while every answer is still 3 s away; the test passes if
        // delivering the late result to the destroyed screen throws nothing.
        withServer("standin.slow", "3000", () -> {
            ActivityController<OverviewActivity> launched = Robolectric.buildActivity(OverviewActivity.class).setup();
            activity = launched.get();
            launched.pause().stop().destroy();
            downloaded();
        });
    }
}
