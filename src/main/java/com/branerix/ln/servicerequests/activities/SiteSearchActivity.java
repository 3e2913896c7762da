/*
 * Lets the user pick one site from the list held in ApplicationProperties and hands it back to the
 * caller. onCreate binds that list through SitesListAdapter and scrolls to the entry matching the
 * "UserSelectedSite" extra; a null or empty list shows a no-data label instead. The options menu
 * adds a SearchView that filters the adapter as the user types. onPrepareOptionsMenu shows that
 * search only when the adapter holds more than eight rows. Tapping a row puts the Site and a flag
 * into the launching Intent and finishes with RESULT_OK.
 */
package com.branerix.ln.servicerequests.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;

import com.branerix.ln.servicerequests.R;
import com.branerix.ln.servicerequests.adapters.SitesListAdapter;
import com.branerix.ln.servicerequests.datamodels.Site;
import com.branerix.ln.servicerequests.properties.ApplicationProperties;
import com.branerix.ln.servicerequests.sharedpreferences.SharedValues;
import com.branerix.ln.servicerequests.utilities.Utils;

import java.util.ArrayList;

public class SiteSearchActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    private ListView sitesListView;
    private ArrayList<Site> siteArrayList = new ArrayList<>();
    private SitesListAdapter m_SitesListAdapter;
    TextView noDataText;
    SearchView searchView;
    /**
     * Stays -1 until onCreate asks Utils.getSelectedSite for the preselected row.
     */
    int selectedPos = -1;

    @Override
    protected void onResume() {
        super.onResume();

        if (SharedValues.getInstance(this).isDebugEnabled())
            showLogLayout(null);
        else
            SharedValues.getInstance(this).setDebugEnabled(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_company_list);
        Utils.trackLogThread("SiteSearchActivity Created");

        try {
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setTitle(getResources().getString(R.string.title_sites));
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        catch (NullPointerException e ) { e.printStackTrace(); }

        sitesListView = findViewById(R.id.company_list);
        noDataText = findViewById(R.id.no_data_text);

        // The adapter is built even when this list is null, but it is attached to the ListView
        // only in the non-empty branch below.
        siteArrayList = ApplicationProperties.getInstance(this).getSitesList();

        m_SitesListAdapter = new SitesListAdapter(siteArrayList, this);

        // getExtras() is dereferenced directly, so the caller must start this screen with an
        // extras bundle. A missing key only passes null on to getSelectedSite.
        Intent intent = getIntent();
        selectedPos = Utils.getSelectedSite(siteArrayList,
                intent.getExtras().getString("UserSelectedSite"));


        if (siteArrayList != null && siteArrayList.size() > 0) {
            sitesListView.setVisibility(View.VISIBLE);
            noDataText.setVisibility(View.GONE);
            sitesListView.setDivider(null);
            sitesListView.setDividerHeight(0);
            sitesListView.setAdapter(m_SitesListAdapter);
            sitesListView.setSelection(selectedPos);
            sitesListView.setOnItemClickListener(this);
        } else {
            sitesListView.setVisibility(View.GONE);
            noDataText.setVisibility(View.VISIBLE);
        }
        // Forces onPrepareOptionsMenu to run again so the search item reflects the list size now
        // that the adapter exists.
        invalidateOptionsMenu();
    }


    /**
     * Any failure while inflating or wiring the search view is caught, leaving searchView null.
     * onPrepareOptionsMenu then skips the visibility logic.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        try {
            getMenuInflater().inflate(R.menu.menu_main, menu);
            Utils.trackLogThread("Search menu created");
            MenuItem searchItem = menu.findItem(R.id.action_search);
            searchView = (SearchView) searchItem.getActionView();
            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

                @Override
                public boolean onQueryTextSubmit(String query) {
                    // Returning false on submit lets the SearchView also run its default submit
                    // handling. Text changes return true because the filter has already handled
                    // them.
                    applyFilter(query);
                    return false;
                }

                @Override
                public boolean onQueryTextChange(String newText) {
                    applyFilter(newText);
                    return true;
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * Filter.filter works asynchronously, so the list updates after this returns. The null guard
     * covers a query arriving before onCreate built the adapter.
     */
    private void applyFilter(String query) {
        try {
            if (m_SitesListAdapter != null)
                m_SitesListAdapter.getFilter().filter(query);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == android.R.id.home) {
            Utils.trackLogThread("Clickedhome");
            finish();
        }

        return true;
    }//onOptionsItemSelected

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        // search is only offered for lists longer than 8 entries
        if (searchView != null && m_SitesListAdapter != null) {
            // With 8 sites the search is hidden; with 9 it is shown. The count is the adapter's
            // current count at the time the menu is prepared.
            if (m_SitesListAdapter.getCount() > 8) {
                searchView.setVisibility(View.VISIBLE);
                menu.findItem(R.id.action_search).setVisible(true);
            } else {
                searchView.setVisibility(View.GONE);
                menu.findItem(R.id.action_search).setVisible(false);
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }//onPrepareOptionsMenu

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onItemClick(AdapterView<?> listView, View view, int position, long id) {
        Utils.trackLogThread("Clicked:Site");

        // The Site comes from the adapter's row at the tapped position.
        Site site = (Site) listView.getItemAtPosition(position);
        // The result reuses the Intent that started this screen, so the caller gets back its own
        // extras plus "site" and "isSiteSelected".
        Intent intent = getIntent();
        intent.putExtra("site", site);
        intent.putExtra("isSiteSelected", true);
        setResult(RESULT_OK, intent);
        finish();
        Utils.trackLogThread("site selected"+site.getSiteID());
    }
}
