/*
 * Lets the user pick a sold-to business partner from the list in ApplicationProperties and returns
 * it to the caller. initViews binds that list through SoldToBPListAdapter and scrolls to the entry
 * matching the "userSoldToBP" extra; an empty or null list shows a no-data label. The SearchView
 * filters the adapter as text changes and is offered only for more than eight rows. A row tap
 * returns the partner as a Parcelable under "extraSoldToBP" with RESULT_OK. Back or Up finishes
 * without setting a result, so the caller receives RESULT_CANCELED.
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
import com.branerix.ln.servicerequests.adapters.SoldToBPListAdapter;
import com.branerix.ln.servicerequests.datamodels.SoldToBP;
import com.branerix.ln.servicerequests.httphelper.XMLParser;
import com.branerix.ln.servicerequests.properties.ApplicationProperties;
import com.branerix.ln.servicerequests.utilities.Utils;

import java.util.ArrayList;

public class SoldToBPListActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    ListView soldToBPListView;
    SoldToBPListAdapter soldToBPListAdapter;
    Bundle bundle;
    Intent intent;
    String selectedCompany = "";
    TextView noDataText;
    XMLParser xmlParser;
    SearchView searchView;
    /**
     * Stays -1 until initViews asks Utils.getSelectedSoldToBP for the preselected row.
     */
    int selectedPos = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_company_list);
        try {
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setTitle(getResources().getString(R.string.soldToBusinessPartners));
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        catch (NullPointerException e ) { e.printStackTrace(); }
        // Must run after setContentView, because initViews looks up views from that layout.
        initViews();
    }

    public void initViews() {

        soldToBPListView = findViewById(R.id.company_list);
        noDataText = findViewById(R.id.no_data_text);
        ArrayList<SoldToBP> soldToBPArrayList = ApplicationProperties.getInstance(this).getSoldToBPArrayList();
        soldToBPListAdapter = new SoldToBPListAdapter(soldToBPArrayList, this);

        // getExtras() is dereferenced directly, so the launching Intent must carry an extras
        // bundle. A missing key only passes null to the lookup.
        selectedPos = Utils.getSelectedSoldToBP(soldToBPArrayList,
                getIntent().getExtras().getString("userSoldToBP"));

        if (soldToBPArrayList != null && soldToBPArrayList.size() > 0) {

            soldToBPListView.setVisibility(View.VISIBLE);
            noDataText.setVisibility(View.GONE);
            soldToBPListView.setDivider(null);
            soldToBPListView.setDividerHeight(0);
            soldToBPListView.setAdapter(soldToBPListAdapter);
            soldToBPListView.setSelection(selectedPos);
            soldToBPListView.setOnItemClickListener(this);

        } else {

            soldToBPListView.setVisibility(View.GONE);
            noDataText.setVisibility(View.VISIBLE);
        }
        // Re-runs onPrepareOptionsMenu now that the adapter exists, so the search item matches the
        // list size.
        invalidateOptionsMenu();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        try {
            getMenuInflater().inflate(R.menu.menu_main, menu);
            Utils.trackLogThread("Search menu created");
            MenuItem searchItem = menu.findItem(R.id.action_search);
            searchView = (SearchView) searchItem.getActionView();
            // Submit returns false so the SearchView's default handling also runs. Text changes
            // return true because filtering has already handled them.
            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

                @Override
                public boolean onQueryTextSubmit(String query) {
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

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        // search is only offered for lists longer than 8 entries
        if (searchView != null && soldToBPListAdapter != null) {
            // For example, 8 partners hide the search and 9 show it. The null checks skip this
            // when the search view failed to load in onCreateOptionsMenu.
            if (soldToBPListAdapter.getCount() > 8) {
                searchView.setVisibility(View.VISIBLE);
                menu.findItem(R.id.action_search).setVisible(true);
            } else {
                searchView.setVisibility(View.GONE);
                menu.findItem(R.id.action_search).setVisible(false);
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }//onPrepareOptionsMenu

    /**
     * Filtering is asynchronous, so the list refreshes after this returns. Exceptions are only
     * printed.
     */
    private void applyFilter(String query) {
        try {
            if (soldToBPListAdapter != null)
                soldToBPListAdapter.getFilter().filter(query);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == android.R.id.home) {
            Utils.trackLogThread("Clicked Home");
            finish();
        }
        return true;
    }//onOptionsItemSelected

    /**
     * No setResult call here, so the caller sees RESULT_CANCELED and no partner.
     */
    @Override
    public void onBackPressed() {
        Utils.trackLogThread("Clicked:Back");
        finish();
    }//onBackPressed

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // This is the same adapter attached in initViews. getItem and getItemAtPosition below both
        // read the adapter's row at the tapped position.
        soldToBPListAdapter = ((SoldToBPListAdapter) parent.getAdapter());
        SoldToBP soldToBP = soldToBPListAdapter.getItem(position);
        // The flag is set on the adapter's item before that same row is parcelled into the result.
        soldToBP.isChecked = true;
        // The result reuses the launching Intent, so the caller gets its original extras back
        // alongside "extraSoldToBP".
        intent = getIntent();
        bundle = new Bundle();
        bundle.putParcelable("extraSoldToBP",
                ((SoldToBP)parent.getItemAtPosition(position)));
        intent.putExtras(bundle);
        setResult(RESULT_OK, intent);

        finish();
    }//onItemClick
}//SoldToBPListActivity
