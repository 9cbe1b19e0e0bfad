/*
 * Inflates the fragment_river_chart layout and looks up its image view, text view and the two
 * WebViews for the chart and stats pages once by ID into public final fields; getRoot returns the
 * inflated view.
 */
package com.bravonia.award.org.za.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.bravonia.award.org.za.R;

/**
 * View binding of fragment_river_chart (written by hand in the form that view binding generates).
 */
public final class FragmentRiverChartBinding {

    private final View rootView;
    public final ImageView imageView;
    public final TextView textView2;
    public final WebView riverChart;
    public final WebView statsTable;

    /**
     * findViewById gives null for an ID the layout lacks, so any of these fields can be null.
     */
    private FragmentRiverChartBinding(View rootView) {
        this.rootView = rootView;
        imageView = rootView.findViewById(R.id.imageView);
        textView2 = rootView.findViewById(R.id.textView2);
        riverChart = rootView.findViewById(R.id.river_chart);
        statsTable = rootView.findViewById(R.id.stats_table);
    }

    /**
     * When attachToParent is true the inflater returns the parent, so the lookups search the
     * parent's whole tree.
     */
    public static FragmentRiverChartBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        return new FragmentRiverChartBinding(inflater.inflate(R.layout.fragment_river_chart, parent, attachToParent));
    }

    public View getRoot() {
        return rootView;
    }
}
