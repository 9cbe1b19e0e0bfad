/*
 * Inflates the fragment_river layout and looks up its progress bar, text view and list view once
 * by ID into public final fields, so code holding the binding reaches them without further
 * lookups; getRoot returns the inflated view.
 */
package com.bravonia.award.org.za.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bravonia.award.org.za.R;

/**
 * View binding of fragment_river (written by hand in the form that view binding generates).
 */
public final class FragmentRiverBinding {

    private final View rootView;
    public final ProgressBar loadingpanel;
    public final TextView textView2;
    public final ListView listView;

    private FragmentRiverBinding(View rootView) {
        this.rootView = rootView;
        loadingpanel = rootView.findViewById(R.id.loadingpanel);
        textView2 = rootView.findViewById(R.id.textView2);
        listView = rootView.findViewById(R.id.listView);
    }

    /**
     * With attachToParent true, LayoutInflater returns the parent rather than the layout's root,
     * so rootView and the lookups then cover the parent's whole tree.
     */
    public static FragmentRiverBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        return new FragmentRiverBinding(inflater.inflate(R.layout.fragment_river, parent, attachToParent));
    }

    public View getRoot() {
        return rootView;
    }
}
