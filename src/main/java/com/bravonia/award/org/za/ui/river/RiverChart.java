/*
 * Shows the chart and statistics table for one gauge chosen in the river list. The fragment reads
 * a comma-separated "message" argument and takes its first part as the gauge ID. That ID picks a
 * drawable for the header image and is used to build the URLs of two web pages, which load into
 * two WebViews. A modal progress dialog covers the loading and closes when the stats-table WebView
 * finishes a page. The binding is created in onCreateView and cleared in onDestroyView.
 */
package com.bravonia.award.org.za.ui.river;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.bravonia.award.org.za.databinding.FragmentRiverChartBinding;

public class RiverChart extends Fragment {

    private FragmentRiverChartBinding binding;
    public TextView textView;
    Activity activity;
    /**
     * Stays empty until onCreateView takes the part of the message before the first comma.
     */
    public String gaugeID = "";
    ImageView imageView;
    private ProgressDialog progDailog;


    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = FragmentRiverChartBinding.inflate(inflater, container, false);
        View root = binding.getRoot();

        activity = getActivity();
        // The message holds "gaugeID,description"
        final String strMessage = getArguments().getString("message");
        String parts[] = strMessage.split(",");

        // Only the first piece is used, so commas inside the description do not change the ID.
        gaugeID = parts[0];

        imageView = binding.imageView;

        // For example, gauge ID "ABC" gives the drawable name "abc_a".
        String obj = gaugeID.toLowerCase() + "_a";

        // getIdentifier returns 0 when no drawable has that name.
        int resId = getResources().getIdentifier(obj, "drawable", getActivity().getPackageName());
        Drawable drawable = getResources().getDrawable(resId);
        imageView.setImageDrawable(drawable);


        // Shows the whole message, including the description, not just the ID.
        binding.textView2.setText(strMessage);



        // Shown before either load starts, and not cancelable, so only onPageFinished of the stats
        // table closes it.
        progDailog = ProgressDialog.show(activity, "Loading", "Please wait...", true);
        progDailog.setCancelable(false);


                WebView myWebView = binding.riverChart;
                myWebView.getSettings().setJavaScriptEnabled(true);
                // Overview mode together with a wide viewport scales each page to fit the width of
                // the view.
                myWebView.getSettings().setLoadWithOverviewMode(true);
                myWebView.getSettings().setUseWideViewPort(true);


                WebView myWebView2 = binding.statsTable;
                myWebView2.getSettings().setJavaScriptEnabled(true);
                myWebView2.getSettings().setLoadWithOverviewMode(true);
                myWebView2.getSettings().setUseWideViewPort(true);

                // Only the stats table drives the loading dialog
                myWebView2.setWebViewClient(new WebViewClient() {

                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        // Reopens the dialog and loads the link in the same view; returning true
                        // tells the WebView that the app handled the URL.
                        progDailog.show();
                        view.loadUrl(url);

                        return true;
                    }

                    @Override
                    public void onPageFinished(WebView view, String url) {
                        progDailog.dismiss();
                    }
                });



                // Both pages use the same station key, which is the ID with "H3T" appended; "ABC"
                // becomes station=ABCH3T.
                myWebView.loadUrl("https://gauges.example/web_app/chart.php?station=" + gaugeID + "H3T");
                myWebView2.loadUrl("https://gauges.example/web_app/table.php?station=" + gaugeID + "H3T");


        return root;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The fragment can outlive its view, so the binding is dropped here to stop it from
        // holding the old views.
        binding = null;
    }
}
