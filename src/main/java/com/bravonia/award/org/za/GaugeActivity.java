/*
 * Shows detail for one dam whose "code,place" arrives in the "message" extra. onCreate loads the
 * gauge photo on a separate thread through showBitmap, loadBitmap and OpenHttpConnection, and
 * shows the message text. It wires the share button to save a screenshot to external storage and
 * offer it through a chooser. GetFileRequest then downloads three pages off the UI thread: the
 * readings feed, returned as its result, plus dam statistics and last week's levels, kept in its
 * fields. onPostExecute reads all three for the gauge code to fill the percentage text, wave view,
 * capacity and volume lines, then hides the loading panel.
 */
package com.bravonia.award.org.za;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

import me.itangqi.waveloadingview.WaveLoadingView;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class GaugeActivity extends AppCompatActivity{

    private static final int SELECT_PHOTO = 100;
    private ImageView imageView;
    public TextView textView;
    public FloatingActionButton sharingButton;
    /**
     * onPostExecute fills this wave view with the current level and a color band.
     */
    public WaveLoadingView mWaveLoadingView;

    protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
        setContentView(R.layout.gaugeactivity_main);

        Toolbar toolbar = findViewById(R.id.tool_bar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            getSupportActionBar().setHomeButtonEnabled(true);

            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        mWaveLoadingView = findViewById(R.id.waveLoadingView);
                toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
        // permitAll turns off StrictMode thread checks for the UI thread, so disk or network work
        // done on it is not flagged.
        StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().permitAll().build());

        Bundle extras = getIntent().getExtras();
        String message = extras.getString("message");
        // Only the part before the first comma is used as the gauge code; the extras and the
        // "message" string must be present or these calls fail.
        String[] parts = message.split(",");
        String gauge = parts[0];
        imageView = findViewById(R.id.imageView);

        // One code uses a fixed photo address; every other code fetches "<code>.JPG" from the
        // levels host.
        if (gauge.equals("B4R007"))
        {   BitmapFactory.Options bmOptions = new BitmapFactory.Options();
        // inSampleSize 1 decodes the picture at full size.
        bmOptions.inSampleSize = 1;
        showBitmap("http://photos.example/wp-content/uploads/2012/10/03.jpg", bmOptions);

        }
        else {
            String strURL = "http://www.levels.example/" + gauge + ".JPG";
            BitmapFactory.Options bmOptions = new BitmapFactory.Options();
            bmOptions.inSampleSize = 1;
            showBitmap(strURL, bmOptions);
        }
        ((TextView) findViewById(R.id.textView2)).setText(message);

        sharingButton = findViewById(R.id.sharingButton);
        sharingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // saveBitmap must run before shareIt, since the share intent points at the file it
                // writes.
                saveBitmap(takeScreenshot());
                shareIt();
            }
        });

        new GetFileRequest().execute();
    }

    /** Loads the picture off the UI thread and shows it when it has come. */
    private void showBitmap(final String URL, final BitmapFactory.Options options) {
        // The download runs on a new thread and the result is handed back with runOnUiThread,
        // because views may only be changed on the UI thread; a null bitmap clears the image.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Bitmap bmBitmap = loadBitmap(URL, options);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        imageView.setImageBitmap(bmBitmap);
                    }
                });
            }
        }).start();
    }

    /**
     * Returns null when the connection or the decode fails; IOExceptions are swallowed here.
     */
    public static Bitmap loadBitmap(String URL, BitmapFactory.Options options) {
        Bitmap bitmap = null;
        InputStream in = null;
        try {
            in = OpenHttpConnection(URL);
            // BitmapFactory.decodeStream returns null for a null stream, so a non-200 answer
            // yields a null bitmap rather than an exception.
            bitmap = BitmapFactory.decodeStream(in, null, options);

            // No stream when the server did not answer with 200
            if (in != null) {
                in.close();
            }

        } catch (IOException e1) {
        }
        return bitmap;
    }

    /**
     * Returns the body stream only for HTTP 200. Any other code, or an exception inside the try,
     * gives null, while a bad URL or a failure in openConnection throws IOException to the caller.
     */
    private static InputStream OpenHttpConnection(String strURL) throws IOException {
        InputStream inputStream = null;
        URL url = new URL(strURL);
        URLConnection conn = url.openConnection();

        try {
            // The cast holds for http and https addresses, which are the only ones passed in.
            HttpURLConnection httpConn = (HttpURLConnection) conn;
            httpConn.setRequestMethod("GET");
            httpConn.connect();

            if (httpConn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                inputStream = httpConn.getInputStream();
            }
        } catch (Exception ex) {
        }
        return inputStream;
    }

    private void shareIt() {

        // Uses the same path that saveBitmap writes to; the chooser lets the user pick the app
        // that receives it.
        Uri uri = Uri.parse(Environment.getExternalStorageDirectory()+"/" +"screenshot.jpg");
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.setType("image/png");
        shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
        startActivity(Intent.createChooser(shareIntent, "Share"));
    }

    /**
     * Enabling the drawing cache makes getDrawingCache render the window's root view into a
     * bitmap.
     */
    public Bitmap takeScreenshot() {
        View rootView = findViewById(android.R.id.content).getRootView();
        rootView.setDrawingCacheEnabled(true);
        return rootView.getDrawingCache();
    }

    /**
     * Overwrites screenshot.jpg in external storage at JPEG quality 100; a missing directory or
     * write error is only logged under the tag "GREC".
     */
    public void saveBitmap(Bitmap bitmap) {
        File imagePath = new File(Environment.getExternalStorageDirectory()+"/" +"screenshot.jpg");
        FileOutputStream fos;
        try {
            fos = new FileOutputStream(imagePath);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
            fos.close();
        } catch (FileNotFoundException e) {
            Log.e("GREC", e.getMessage(), e);
        } catch (IOException e) {
            Log.e("GREC", e.getMessage(), e);
        }
    }

    /**
     * doInBackground fills damStats and lastWeek before returning, so onPostExecute, which runs
     * afterward on the UI thread, sees them complete.
     */
    private class GetFileRequest extends AsyncTask<Void, Void, String> {

        // Pages that onPostExecute reads, fetched in doInBackground off the UI thread
        private String damStats, lastWeek;

        @Override
        protected String doInBackground(Void... voids) {
            // The two pages are read one after another before the readings feed, so the task lasts
            // as long as all three requests together.
            damStats = page("http://www.levels.example/sqlDamStatsExtract.php");    //Dam capacity and last year's level
            lastWeek = page("http://www.levels.example/oneweekAgo.php");    //Last Week Dam stats
            Bundle extras = getIntent().getExtras();
            String message = extras.getString("message");
            String[] parts = message.split(",");
            String gauge = parts[0];
            URL url;
            try {
                url = new URL("http://www.levels.example/"+gauge+".JPG");

                OkHttpClient client = new OkHttpClient();

                Request request = new Request.Builder()
                        .url("http://www.levels.example/DWSdataExtract.php")
                        .build();

                try {
                    // The feed text becomes onPostExecute's response; an IOException makes it
                    // null, which shows the failure text.
                    Response response = client.newCall(request).execute();
                    return response.body().string();
                } catch (IOException e) {
                    e.printStackTrace();
                    return null;
                }

            } catch (MalformedURLException e) {
                e.printStackTrace();
                return e.toString();
            }
        }

        /** The page's text, or "" when it can't be read. */
        private String page(String url) {
            // try-with-resources closes the stream on success and on error; lines are rejoined
            // with '\n' so onPostExecute can read them line by line again.
            try (BufferedReader in = new BufferedReader(new InputStreamReader(new URL(url).openStream()))) {
                StringBuilder text = new StringBuilder();
                String line;
                while ((line = in.readLine()) != null) {
                    text.append(line).append('\n');
                }
                return text.toString();
            } catch (IOException ex) {
                // An empty page yields no lines later, so the related text views keep their layout
                // text.
                return "";
            }
        }

        @Override
        protected void onPostExecute(String response) {
            super.onPostExecute(response);
            Bundle extras = getIntent().getExtras();
            String message = extras.getString("message");
            String[] parts = message.split(",");
            String gauge = parts[0];

            // val and dt stay 0 and "" when no usable reading is found, so the wave view is left
            // untouched.
            float val=0;
            String dt="";
            if (response != null) {
                String[] flw = response.split("<br/>");
                int ind=0 ,max_val=0;
                for(String f :flw){
                    String[] reading = f.split(",");

                    // contains, not equals, so any code that includes the gauge code as a
                    // substring also counts.
                    if (reading.length > 2 && reading[0].contains(gauge)){
                        ind = ind+1;
                        // The first five matching records are skipped and each later one
                        // overwrites val and dt, so the last match wins: with seven matches, the
                        // seventh supplies the level.
                        if (ind>5) {
                            String level = reading[2];  //value
                            dt =  reading[1];
                            try{
                            // A level that does not parse leaves the previous val in place.
                            val = Float.parseFloat(level);
                            if (level.contains("4.01")){max_val=1;}

                            } catch(NumberFormatException e){}
                        }
                    }

                }
            }
            TextView perc = findViewById(R.id.textPercentage);
            // "%.0f%%" rounds to a whole percent, so 45.6 shows as "46%".
            perc.setText(response == null ? "Failed to establish a connection..." : "Dam level currently at "+String.format("%.0f%%", val)+ " as of "+dt);
            if(val>0) {
                mWaveLoadingView.setProgressValue(Math.round(val));
                mWaveLoadingView.setCenterTitle(String.format("%.0f%%", val));
                // The first test takes 70 and up, so green covers 50 to below 70, yellow 30 to
                // below 50 and red anything lower; 65 is green.
                if ((val >= 70)){mWaveLoadingView.setWaveColor(Color.BLUE); }else if ((val < (80))&(val >= 50)){mWaveLoadingView.setWaveColor(Color.GREEN);}else if ((val<50)&(val>=30)){
                    mWaveLoadingView.setWaveColor(Color.YELLOW);
                }else{mWaveLoadingView.setWaveColor(Color.RED);}
            }
            try {
                BufferedReader in = new BufferedReader(new StringReader(damStats));    //Dam capacity and last year's level

                String inputLine1;
                while ((inputLine1 = in.readLine()) != null){
                    // This page separates records with "<br>", while the feed and the last-week
                    // page use "<br/>".
                    String[] blk = inputLine1.split("<br>");
                    for(String blk1:blk) {
                        String[] fds = blk1.split(",");
                        // Fields are code, full capacity and last year's percent, and the code
                        // must match exactly here.
                        if (fds.length > 2 && fds[0].equals(gauge)) {
                            TextView ly = findViewById(R.id.lastyear);

                            TextView vol = findViewById(R.id.volume);
                            TextView cvol = findViewById(R.id.currentvolume);
                            ly.setText(" Last Years Dam Level Was " + fds[2] + " %");
                            vol.setText(" Full Dam Capacity is " + fds[1] + " Million Cubic Meters");
                            // Current volume is the level percent times capacity: val 45 with
                            // capacity 200 gives 0.45 × 200 = "90.00".
                            cvol.setText(" Current Volume is " +String.format("%.2f", val/100*Float.parseFloat(fds[1]))+ " Million Cubic Meters");
                        }
                    }
                }
            }catch(IOException ex){}
            try {
                TextView lw = findViewById(R.id.lastweek);
                BufferedReader in = new BufferedReader(new StringReader(lastWeek));    //Last Week Dam stats

                String inputLine1;
                while ((inputLine1 = in.readLine()) != null){
                    String[] blk = inputLine1.split("<br/>");
                    for(String blk1:blk) {
                        String[] fds = blk1.split(",");
                        // When several records match, the last one sets the text.
                        if (fds.length > 2 && fds[0].equals(gauge)) {
                            lw.setText(" Last Weeks Dam Level Was " + fds[2] + " %");

                        }
                    }
                }
            }catch(IOException ex){}
            // Runs on every path, including a failed request, so the spinner is hidden whenever
            // the task ends.
            findViewById(R.id.loadingpanel).setVisibility(View.GONE);
        }
    }
}
