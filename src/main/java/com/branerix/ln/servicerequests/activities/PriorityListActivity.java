/*
 * Shows a single-choice list of urgency levels, with a leading no-filter row, and returns the
 * tapped entry to the caller. initViews builds the list from ApplicationProperties and reads the
 * launching intent's extras. It then calls invalidateOptionsMenu, so onPrepareOptionsMenu runs
 * again and shows the search item only for long lists. Search text reaches the adapter's filter
 * through applyFilter. onItemClick puts the chosen entry into the launching intent as the result
 * and finishes; when the screen was opened from a filter, it also stores the entry's number in
 * ApplicationProperties.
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
import com.branerix.ln.servicerequests.adapters.PriorityListAdapter;
import com.branerix.ln.servicerequests.datamodels.ServiceOrderPriority;
import com.branerix.ln.servicerequests.properties.ApplicationProperties;
import com.branerix.ln.servicerequests.utilities.Utils;

import java.util.ArrayList;

public class PriorityListActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    Bundle bundle;
    PriorityListAdapter priorityListAdapter;
    ListView priorityListView;
    Intent intent;
    boolean isFromFilter;
    TextView noDataText;
    SearchView searchView;
    /**
     * Position of the caller's current urgency within shownPriorities, used only to scroll the
     * list to it; -1 until initViews runs.
     */
    int selectedPos = -1;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_company_list);

        // A NullPointerException from the action bar or from initViews, such as one from an intent
        // without extras, is printed, and the activity stays open with only the views set up
        // before it.
        try {
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setTitle(getResources().getString(R.string.select_urgency));
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);

            initViews();
        } catch (NullPointerException np) {
            np.printStackTrace();
        }
    }


    private void initViews() {
        priorityListView = findViewById(R.id.company_list);
        noDataText = findViewById(R.id.no_data_text);
        ArrayList<ServiceOrderPriority> shownPriorities = new ArrayList<>();
        ArrayList<ServiceOrderPriority> priorities = ApplicationProperties.getInstance(PriorityListActivity.this).getPriorities();

        // Synthetic first row with number -1 that lets the user clear the urgency filter. It
        // starts checked, and because it is inserted first, every stored priority sits one
        // position later than in the source list.
        ServiceOrderPriority noFilter = new ServiceOrderPriority();
        noFilter.isChecked = true;
        noFilter.priorityDescription = getString(R.string.noFilter);
        noFilter.priorityNumber = -1;
        shownPriorities.add(noFilter);
        shownPriorities.addAll(priorities);

        priorityListAdapter = new PriorityListAdapter(shownPriorities, this);

        Intent intent = getIntent();
        // getInt yields 0 when the UserPriority key is absent from the extras.
        selectedPos = Utils.getSelectedPriority(shownPriorities, intent.getExtras().getInt("UserPriority"));
        isFromFilter = intent.getExtras().getBoolean("isFromFilter");

        if (shownPriorities.size() > 0) {
            priorityListView.setVisibility(View.VISIBLE);
            noDataText.setVisibility(View.GONE);
            priorityListView.setDivider(null);
            priorityListView.setDividerHeight(0);
            priorityListView.setAdapter(priorityListAdapter);
            // Only scrolls so the caller's current urgency is visible; it does not change any
            // checked state.
            priorityListView.setSelection(selectedPos);
            priorityListView.setOnItemClickListener(this);
        } else {
            priorityListView.setVisibility(View.GONE);
            noDataText.setVisibility(View.VISIBLE);
        }
        // Forces the options menu to be prepared again now that the adapter exists, because
        // onPrepareOptionsMenu skips its visibility check while priorityListAdapter is null.
        invalidateOptionsMenu();
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        try {
            getMenuInflater().inflate(R.menu.menu_main, menu);
            Utils.trackLogThread("Search menu created");
            searchView = (SearchView) menu.findItem(R.id.action_search).getActionView();
            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String query) {
                    applyFilter(query);
                    // Returning false lets the SearchView run its default submit handling after
                    // the filter is applied.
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

    private void applyFilter(String newText) {
        try {
            if (priorityListAdapter != null) {
                priorityListAdapter.getFilter().filter(newText);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Both fields are set only after onCreateOptionsMenu and initViews have run. The search
        // item is shown with nine or more adapter rows and hidden otherwise; for example, the
        // no-filter row plus eight stored priorities gives 9 and shows it.
        if (searchView != null && priorityListAdapter != null) {

            /* Don't show search view if there are fewer records */
            if (priorityListAdapter.getCount() > 8) {
                searchView.setVisibility(View.VISIBLE);
                menu.findItem(R.id.action_search).setVisible(true);
            } else {
                searchView.setVisibility(View.GONE);
                menu.findItem(R.id.action_search).setVisible(false);
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        priorityListAdapter = (PriorityListAdapter) parent.getAdapter();
        ServiceOrderPriority selectedPriority = priorityListAdapter.getItem(position);

        intent = getIntent();
        bundle = new Bundle();
        // The result carries the tapped entry under extraPriority; tapping the no-filter row
        // returns that synthetic entry with number -1.
        bundle.putParcelable("extraPriority", (ServiceOrderPriority) parent.getItemAtPosition(position));

        if (isFromFilter) {
            // Only filter callers persist the choice, and choosing the no-filter row stores -1.
            ApplicationProperties.getInstance(PriorityListActivity.this).setPriorityFromRes(selectedPriority.getPriorityNumber());
        }

        intent.putExtras(bundle);
        // Because the launching intent is reused, the result also carries the original extras such
        // as UserPriority and isFromFilter.
        setResult(RESULT_OK, intent);
        finish();


    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                Utils.trackLogThread("Clicked Home");
                // Finishing without setResult leaves the result as RESULT_CANCELED with no
                // extraPriority.
                finish();
                break;

            default:
                break;
        }
        return true;
    }

    @Override
    public void onBackPressed() {
        Utils.trackLogThread("Clicked:Back");
        // Same as Home: no result is set, so the caller receives RESULT_CANCELED.
        finish();
    }
}
