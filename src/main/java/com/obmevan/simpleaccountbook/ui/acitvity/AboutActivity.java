/*
 * Shows the about screen: a toolbar titled from R.string.about whose up arrow finishes the
 * activity, and the installed version name read from the package manager.
 */
package com.obmevan.simpleaccountbook.ui.acitvity;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.obmevan.simpleaccountbook.R;

/**
 * About screen: the app's name and version. The toolbar's up arrow finishes it.
 */
public class AboutActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);

        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.about);
        setSupportActionBar(toolbar);
        // Shows the arrow only; the listener set below is what finishes the screen on a tap.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        TextView tvVersion = findViewById(R.id.tv_version_actAbout);
        try {
            tvVersion.setText("版本 " + getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
        } catch (PackageManager.NameNotFoundException e) {
            // If the package lookup fails, the label is left empty rather than showing the bare
            // "版本 " prefix.
            tvVersion.setText("");
        }
    }
}
