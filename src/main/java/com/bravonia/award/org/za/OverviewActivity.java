/*
 * Displays the static activity_overview layout on creation; it has no data loading, logic or
 * navigation of its own.
 */
package com.bravonia.award.org.za;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public class OverviewActivity extends AppCompatActivity {

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_overview);
    }
}
