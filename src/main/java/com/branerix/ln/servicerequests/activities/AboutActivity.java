/*
 * Fills the about screen: the version text from the package manager's versionName, and a
 * one-column list with one row for each dependency that getDependencies returns.
 */
package com.branerix.ln.servicerequests.activities;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.branerix.ln.servicerequests.R;
import com.branerix.ln.servicerequests.datamodels.Dependency;
import com.branerix.ln.servicerequests.utilities.Utils;

import java.util.ArrayList;

/**
 * Shows the app's name and version and the libraries it uses (assets/dependencies.txt).
 */
public class AboutActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        Utils.trackLogThread("AboutActivity Created");

        try {
            // The package looked up is this app's own.
            String versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            ((TextView) findViewById(R.id.about_version)).setText(getString(R.string.about_version, versionName));
        } catch (PackageManager.NameNotFoundException e) {
            // If the lookup fails, the version view keeps whatever text the layout gave it.
            e.printStackTrace();
        }

        // One row a library: its name and version, then its licence.
        ArrayList<String> rows = new ArrayList<>();
        for (Dependency dependency : getDependencies()) {
            // A library "x" at version 2.1 gives the row "x 2.1" with its licence url on the next
            // line.
            rows.add(dependency.libName + " " + dependency.libVersion + "\n" + dependency.libLicenseUrl);
        }
        ListView dependencies = findViewById(R.id.about_dependencies);
        // simple_list_item_1 holds a single TextView, so the newline puts each row on two lines.
        dependencies.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rows));
    }
}
