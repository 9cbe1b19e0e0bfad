/*
 * Lists river gauges with their latest observed flow. When the view is created, a progress dialog
 * appears and an AsyncTask fetches the latest records over HTTP with OkHttp. During the fetch, the
 * background thread updates the dialog text by setting strMessage and posting changeMessage to the
 * UI thread. onPostExecute then matches the records against the raw "gaugenames" resource, fills
 * parallel row arrays, binds them to a SimpleAdapter and hides the dialog. Tapping a row navigates
 * to the river chart with a "gauge,description" message, and tapping textView2 opens MapActivity.
 */
package com.bravonia.award.org.za.ui.river;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SimpleAdapter;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.navigation.Navigation;

import com.bravonia.award.org.za.R;
import com.bravonia.award.org.za.databinding.FragmentRiverBinding;
import com.bravonia.award.org.za.MapActivity;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class RiverFragment extends Fragment {

    private RiverViewModel homeViewModel;
    private FragmentRiverBinding binding;
    private ImageView imageView;

    public ProgressBar mProgress;
    public ProgressDialog m_dialog;
    View root;

    /**
     * Sets the number of list rows: every row array has ix slots, while flows has ix - 1, so at
     * most 4 readings are kept.
     */
    int ix = 5;


    final String[] flows = new String[ix - 1];

    /**
     * Shared between the background thread and the UI thread; changeMessage reads it only when it
     * runs, so the dialog shows whatever value is current at that moment.
     */
    public String strMessage = "";
    private Boolean exit = false;

    /**
     * Runs on the UI thread, because the dialog must not be touched from the AsyncTask's
     * background thread.
     */
    private Runnable changeMessage = new Runnable() {
        @Override
        public void run() {
            m_dialog.setMessage(strMessage);
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        homeViewModel =
                new ViewModelProvider(this).get(RiverViewModel.class);

        binding = FragmentRiverBinding.inflate(inflater, container, false);
        root = binding.getRoot();

        mProgress = binding.loadingpanel;
        // Created and shown at once, so the dialog covers the fetch that starts below; it is
        // cancelable by the user.
        m_dialog = new ProgressDialog(getActivity());
        mProgress.setVisibility(View.VISIBLE);
        m_dialog.setTitle("Please wait...");
        m_dialog.setMessage("Establishing connection to server");
        //set it to be indeterminate
        m_dialog.setIndeterminate(true);
        m_dialog.setCancelable(true);
        m_dialog.show();

        binding.textView2.setText("Select a site");
        binding.textView2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendMessage(v);
            }
        });

        // doInBackground runs off the main thread, and onPostExecute then runs on the main thread
        // with its result.
        new GetFileRequest().execute();


return root;

        }

    /**
     * Called from the click listener, which is already on the UI thread, so runOnUiThread runs
     * changeMessage immediately. The dialog is hidden straight after startActivity returns,
     * because starting the activity does not wait for it to appear.
     */
    public void sendMessage(View view) {

        mProgress.setVisibility(View.VISIBLE);
        m_dialog.show();
        strMessage = "Rendering Map...";
        getActivity().runOnUiThread(changeMessage);


        Intent intent = new Intent(getActivity(), MapActivity.class);

        intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // The map always receives this fixed message, whichever gauge is shown.
        intent.putExtra("message", "B7H015");
        startActivity(intent);

        m_dialog.hide();


    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dismissed here so the dialog window is not left attached after the view is gone.
        m_dialog.dismiss();
        binding = null;
    }

    private class GetFileRequest extends AsyncTask<Void, Void, String> {
        @Override
        protected String doInBackground(Void... params) {

            try {
                strMessage = "Fetching discharge data...";
                // post queues changeMessage on the view's UI thread, which makes the update safe
                // to request from this background thread.
                root.post(changeMessage);


                // Allows 10 seconds for connecting and writing, and 30 seconds for reading the
                // response.
                OkHttpClient client = new OkHttpClient.Builder()
                       .connectTimeout(10, TimeUnit.SECONDS)
                       .writeTimeout(10, TimeUnit.SECONDS)
                       .readTimeout(30, TimeUnit.SECONDS)
                       .build();



                Request request = new Request.Builder()
                        .url("https://gauges.example/web_app/latest_records.php")
                        .build();

                Response response = client.newCall(request).execute();

                strMessage = "Data retrieved and processing...";
                root.post(changeMessage);

                // An HTTP error status does not throw here, so its body text is still passed on to
                // onPostExecute.
                return response.body().string();
            }
            catch (IOException e) {

                // No data: onPostExecute leaves the dialog up with this message.
                strMessage = "Failed to establish a connection...";
                root.post(changeMessage);
                e.printStackTrace();
                return null;
            }

        }


        @Override
        protected void onPostExecute(String result) {


            // Nothing to show once the view is gone
            if(result != null && binding != null) {


                // Records are separated by "<br>"; within each record, field 0 is the gauge ID and
                // field 2 is the flow value.
                String[] observed = result.split("<br>");

                // Each line of the raw resource is "id,description"; the code later uses fields[0]
                // and fields[1].
                int id = getResources().getIdentifier("gaugenames", "raw", getActivity().getPackageName());

                InputStream inputStream = getResources().openRawResource(id);

                String gauge_list;
                InputStreamReader inputreader = new InputStreamReader(inputStream);
                BufferedReader buffreader = new BufferedReader(inputreader);
                StringBuilder text = new StringBuilder();

                try {
                    while ((gauge_list = buffreader.readLine()) != null) {
                        text.append(gauge_list);
                        // The text is rebuilt with the system separator so that the split below
                        // breaks it back into the same lines.
                        text.append(System.getProperty("line.separator"));
                    }
                    buffreader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }

                String[] lines = text.toString().split(System.getProperty("line.separator"));

                // Collect the rounded observed flow of every known "W" gauge
                int j = 0;
                for (String record : observed) {

                    String[] reading = record.split(",");

                    // A record needs at least three fields, and its ID must contain "W".
                    if (reading.length > 2 && reading[0].contains("W")){

                        for (String str2 : lines) {
                            String[] fields = str2.split(",");

                            // The j check keeps writes inside flows; a gauge listed twice in the
                            // raw file would be stored twice.
                            if (j < flows.length && fields[0].equals(reading[0])) {
                                Double mCurrent_flow;
                                try {
                                    // Rounds to two decimals: "12.3456" gives 1234.56, which
                                    // Math.round makes 1235, then 12.35. A value that is not a
                                    // number skips only this raw line.
                                    mCurrent_flow = Math.round(Double.valueOf(reading[2]) * 100.0) / 100.0;
                                } catch (NumberFormatException e) {
                                    continue;
                                }

                                // For example, the entry becomes "ABC,12.35 cumecs ".
                                flows[j] = reading[0] + "," + mCurrent_flow + " cumecs ";
                                j++;
                            }

                        }
                    }
                }

                // Parallel arrays where index iplus is one list row.
                final int[] photo = new int[ix];
                final int[] spacer = new int[ix];
                final String[] desc = new String[ix];
                final String[] gauge = new String[ix];
                final String[] current_flow = new String[ix];

                String selectall = "";
                int iplus = 0;

                // Build the list rows for every gauge that is not an "R" entry
                for (String str2 : lines) {

                    // Set to 1 once a flow is found for this line, so the first match wins and the
                    // fallback below is skipped.
                    int flag = 0;
                    String[] fields = str2.split(",");

                    // Lines whose ID contains "R" produce no row in either branch.
                    if(!fields[0].contains("R")){

                        for (String flow : flows) {

                            if (flag == 0 && flow != null) {


                                String[] fields2 = flow.split(",");

                                if (Objects.equals(fields[0], fields2[0])) {

                                    String obj2 = fields[0].toLowerCase();
                                    photo[iplus] = getResources().getIdentifier(obj2, "drawable", getActivity().getPackageName());
                                    desc[iplus] = fields[1];
                                    gauge[iplus] = fields[0];
                                    spacer[iplus] = R.drawable.spacer;
                                    // Holds the flow text after the comma, for example "12.35
                                    // cumecs ".
                                    current_flow[iplus] = fields2[1];
                                    flag = 1;


                                    selectall = selectall + "," + fields[0];
                                    iplus++;
                                }
                            }
                        }
                    }


                    // A gauge with no matching reading still gets a row, marked "No Observed data"
                    // and without a spacer.
                    if (flag <= 0) {
                        if(!fields[0].contains("R")) {

                            String obj2 = fields[0].toLowerCase();
                            photo[iplus] = getResources().getIdentifier(obj2, "drawable", getActivity().getPackageName());
                            desc[iplus] = fields[1];
                            gauge[iplus] = fields[0];
                            current_flow[iplus] = "No Observed data";
                            iplus++;
                        }
                    }
                }


                List<Map<String, String>> rootList = new ArrayList<>();

                // Always builds exactly ix rows, from slot 0 to ix - 1, whatever iplus reached.
                for (int h = 0; h < ix; h++) {

                    HashMap<String, String> map = new HashMap<>();
                    map.put("desc", "Location : " + desc[h]);
                    map.put("gauge", "Gauge : " + gauge[h]);
                    map.put("flows", "Current Flow : " + current_flow[h]);
                    // SimpleAdapter parses a string of digits for an ImageView as a resource ID.
                    map.put("photo", Integer.toString(photo[h]));
                    rootList.add(map);
                }

                // The keys map in order to the view IDs given to the adapter.
                String[] from = new String[]{"photo", "gauge", "desc", "flows"};
                mProgress.setVisibility(View.GONE);
                m_dialog.hide();

                SimpleAdapter adapter = new SimpleAdapter(getActivity().getBaseContext(), rootList, R.layout.mylist,
                        from, new int[]{R.id.photo, R.id.gauge, R.id.desc, R.id.flows});

                ListView lv = binding.listView;
                lv.setAdapter(adapter);

                lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override

                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                        // RiverChart takes the part before the first comma as the gauge ID and
                        // shows the whole string.
                        String message = gauge[position] + "," + desc[position];
                        Bundle bundle = new Bundle();
                        bundle.putString("message", message);

                        // The bundle key "message" is the argument that RiverChart reads in
                        // onCreateView.
                        Navigation.findNavController(root).navigate(R.id.nav_river_chart, bundle);

                    }

                });
            }

        }


    }

}
