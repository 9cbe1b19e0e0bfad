/*
 * Shows a list of dams with their latest level. On creation it sets up the toolbar, whose
 * navigation button closes the screen, and starts GetFileRequest, which downloads a feed of
 * readings off the UI thread. Its onPostExecute keeps barrage readings whose code also appears in
 * the bundled gaugenames raw file. It then pairs each listed gauge without "H" in its code with
 * its reading or a no-data note, and binds twelve rows to the list. Tapping a row opens
 * GaugeActivity with "code,place" in the "message" extra, and the flows array carries readings
 * from the first parse step to the second.
 */
package com.bravonia.award.org.za;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class DamActivity extends AppCompatActivity {

    private ImageView imageView;
    private ListView lv;
    /**
     * ix sizes flows to ix-1 = 60 slots, and the parse loop stops adding once index reaches
     * flows.length.
     */
    int ix = 61;                //max number of records
    /**
     * onPostExecute fills this with entries shaped "code,level % as of time". Unused slots stay
     * null, and the later matching loop skips them.
     */
    final String[] flows = new String[ix-1];

    protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
        setContentView(R.layout.dam_main);

        lv = findViewById(R.id.listView);

        Toolbar toolbar = findViewById(R.id.tool_bar);
                if (toolbar != null) {
                setSupportActionBar(toolbar);
                getSupportActionBar().setHomeButtonEnabled(true);

                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
                toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                finish();
            }
        });

        // The download starts here, and the list appears only when onPostExecute runs on the UI
        // thread.
        new GetFileRequest().execute();

    }

    /**
     * Fetches the whole readings page in doInBackground and parses it in onPostExecute, which is
     * the only part that touches views; a null result means the request failed.
     */
    private class GetFileRequest extends AsyncTask<Void, Void, String> {

        @Override
        protected String doInBackground(Void... voids) {

            OkHttpClient client = new OkHttpClient();

            Request request = new Request.Builder()
                    .url("http://levels.example/latestData.php")
                    .build();

            try {
                // execute() blocks, which is acceptable because doInBackground runs on a worker
                // thread; an IOException becomes a null result that onPostExecute reports with a
                // toast.
                Response response = client.newCall(request).execute();
                return response.body().string();
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onPostExecute(String response) {
            if (response != null) {

                // Records are separated by "<br/>" and each record is comma separated as code,
                // time, level, which is how reading[0..2] are used below.
                String[] flow = response.split("<br/>");

                // getIdentifier resolves the raw resource by name at run time; each line of
                // gaugenames is read as "code,place".
                int resIdGauge = getResources().getIdentifier("gaugenames","raw",getPackageName());
                //Raw file containing names of gauges
                InputStream inputStream = getResources().openRawResource(resIdGauge);
                InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
                BufferedReader reader = new BufferedReader(inputStreamReader);
                StringBuilder text = new StringBuilder();

                try {
                    String line;
                    while ((line = reader.readLine()) != null) {
                        text.append(line);
                        // Lines are rejoined with the platform separator so the split below
                        // restores them; a read error keeps whatever lines were read before it.
                        text.append(System.getProperty("line.separator"));
                    }
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }

                String[] lines = text.toString().split(System.getProperty("line.separator"));
                int index = 0;

                //Current Flows of Barrages Only
                for (String f : flow) {
                    // Only records with at least three fields and a code containing "B" are kept;
                    // all others are skipped.
                    String[] reading = f.split(",");
                    if (reading.length > 2 && reading[0].contains("B")) {
                        for (String s : lines) {
                            String[] gage = s.split(",");
                            // One entry is added for every gaugenames line with the same code,
                            // until all 60 slots are full.
                            if (gage.length > 1 && gage[0].equals(reading[0]) && index < flows.length) {
                                Double d;
                                try {
                                    d = Double.valueOf(reading[2]);
                                } catch (NumberFormatException e) {
                                    continue;           //A level that does not parse leaves the dam without data
                                }
                                // Rounds to two decimals: 45.678 becomes 4567.8, Math.round gives
                                // 4568, and dividing by 100.0 yields 45.68.
                                String pct = String.valueOf(((Math.round((100 * d)))) / 100.0);
                                flows[index] = reading[0] + "," + pct+ " % as of "+ reading[1];
                                index = index + 1;
                            }
                        }
                    }
                }

                // index_2 counts filled rows, temps records whether the current gauge got a
                // reading, and x stops the scan after the first match, so each gauge gets at most
                // one row. The four parallel arrays hold up to 62 rows.
                int index_2=0,temps=0,x=0,imgRes[]=new int[62];
                String desc[] = new String[62], gname[] = new String[62], flow1[] = new String[62], photoName, selectall="";

                // Walks gaugenames in file order, so the list follows the file, not the feed; each
                // line without "H" needs at least two fields because gage[1] is read without a
                // length check.
                for(String s : lines) {
                    temps=0;
                    String[] gage = s.split(",");

                    //Checking flows of Barrages Only
                    if(gage[0].contains("H"))                   //Gauges Are not Considered
                    { x=0;}
                    else{
                        x=0;
                        for (String f : flows) {
                            //Ensure Last Invalid Data is Skipped over
                            if ((x==0) & (f!=null)) {

                                // For an entry "B1,45.68 % as of t", reading[1] is "45.68 % as of
                                // t", which becomes the level text shown for that row.
                                String[] reading = f.split(",");

                                if (Objects.equals(gage[0], reading[0])){
                                    x++;

                                    photoName=gage[0].toLowerCase();
                                    // getIdentifier returns 0 when no drawable matches the
                                    // lowercased code, and that 0 is stored as the photo value.
                                    imgRes[index_2] = getResources().getIdentifier(photoName,"drawable",getPackageName());
                                    desc[index_2]=gage[1];
                                    gname[index_2]=gage[0];
                                    flow1[index_2]=reading[1];
                                    index_2=index_2+1;
                                    temps++;
                                    selectall = selectall+","+gage[0];
                                }
                            }
                        }
                    }
                    //Gauges With No Data
                    if ((temps<=0) & !(gage[0].contains("H")))
                    {
                        // A listed gauge with no kept reading still gets a row, carrying a fixed
                        // note instead of a level, so it is not dropped from the list.
                        photoName=gage[0].toLowerCase();
                        imgRes[index_2] = getResources().getIdentifier(photoName,"drawable",getPackageName());
                        desc[index_2]=gage[1];
                        gname[index_2]=gage[0];
                        flow1[index_2]="No Observed data for past 48 Hours";
                        index_2=index_2+1;

                    }

                }
                // Each row in the list stores gauge, place, dam level and photo
                List<HashMap<String,String>> aList = new ArrayList<HashMap<String,String>>();

                // Exactly twelve rows are built, from slots 0 to 11 of the parallel arrays,
                // whatever value index_2 reached.
                for(int i=0;i<12;i++){
                    HashMap<String, String> hm = new HashMap<String,String>();
                    hm.put("gauge","Gauge : "+gname[i]);
                    hm.put("desc","Place : "+desc[i]);
                    hm.put("flows","Current Dam Level : "+flow1[i]);
                    // SimpleAdapter accepts the drawable id as a string and binds it to the
                    // ImageView.
                    hm.put("photo",Integer.toString(imgRes[i]));
                    aList.add(hm);
                }

                // Keys used in Hashmap
                String[] from = { "photo","gauge","desc","flows"};

                // Ids of views in mylist
                int[] to = { R.id.photo,R.id.gauge,R.id.desc,R.id.flows};

                // Instantiating an adapter to store each items
                // R.layout.mylist defines the layout of each item
                findViewById(R.id.loadingpanel).setVisibility(View.GONE);
                // from and to are matched by position, so "photo" goes to R.id.photo, "gauge" to
                // R.id.gauge and so on.
                SimpleAdapter adapter = new SimpleAdapter(getBaseContext(), aList, R.layout.mylist, from, to);

                // Getting a reference to listview of dam_main layout file
                ListView listView = findViewById( R.id.listView);

                // Setting the adapter to the listView
                listView.setAdapter(adapter);

                // position maps straight into gname and desc because row i was built from slot i.
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {

                        //Passing Gauge Name to Next Activity
                        String dGauge = gname[position]+","+desc[position];
                        // GaugeActivity splits this extra on commas and uses the first part as the
                        // gauge code.
                        Intent intent = new Intent(DamActivity.this, GaugeActivity.class);
                        intent.putExtra("message", dGauge);
                        startActivity(intent);
                    }

                });
            } else {
                // On a failed request the spinner is hidden and a toast is shown, and no adapter
                // is set.
                findViewById(R.id.loadingpanel).setVisibility(View.GONE);
                Toast.makeText(DamActivity.this, "Failed to establish a connection...", Toast.LENGTH_LONG).show();
            }
        }
    }

}
