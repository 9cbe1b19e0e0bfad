/*
 * Shows charts for one gauge. It reads the gauge code from the "message" extra and shows a bundled
 * drawable named after the lowercased code with an "_a" suffix. It then loads a chart page and a
 * table page for the code with "H3T" appended into two WebViews. A non-cancelable progress dialog
 * stays up until the table view finishes loading a page.
 */
package com.bravonia.award.org.za;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

public class GraphActivity extends AppCompatActivity {
    ImageView imageView;
    private ProgressDialog progDailog;
    public TextView textView;
    Activity activity;
    public String gaugeID="";

    protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
        setContentView(R.layout.graphactivity_main);
        activity=this;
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

        Bundle extras = getIntent().getExtras();
        String message = extras.getString("message");
        String[] parts = message.split(",");
        String gauge = parts[0];
        gaugeID=gauge;

        imageView = findViewById(R.id.imageView);
        String mString = gauge.toLowerCase()+"_a";
        // getIdentifier returns 0 if no such drawable exists, and getDrawable then throws, so a
        // matching image is required for every gauge code.
        int resID = getResources().getIdentifier(mString,"drawable",getPackageName());
        Drawable drawable = getResources().getDrawable(resID);
        imageView.setImageDrawable(drawable);

        ((TextView) findViewById(R.id.textView2)).setText(message);

        // Only the table view's client dismisses this dialog, so it closes when the table page
        // finishes, whatever the chart view is doing.
        progDailog= ProgressDialog.show(activity, "Loading", "Please wait...", true);
        progDailog.setCancelable(false);

        WebView webView2 = findViewById(R.id.river_chart);
        webView2.getSettings().setJavaScriptEnabled(true);
        webView2.getSettings().setLoadWithOverviewMode(true);
        webView2.getSettings().setUseWideViewPort(true);

        WebView webView3 = findViewById(R.id.stats_table);
        webView3.getSettings().setJavaScriptEnabled(true);
        webView3.getSettings().setLoadWithOverviewMode(true);
        webView3.getSettings().setUseWideViewPort(true);
        webView3.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Links opened in the table stay in the same view and show the dialog again until
                // onPageFinished runs.
                progDailog.show();
                view.loadUrl(url);
                return true;
            }
            @Override
            public void onPageFinished(WebView view, String url) {
                progDailog.dismiss();
            }
        });
            webView2.loadUrl("https://charts.example/web_app/chart.php?station="+gauge+"H3T");
            webView3.loadUrl("https://charts.example/web_app/table.php?station="+gauge+"H3T");
        }
}
