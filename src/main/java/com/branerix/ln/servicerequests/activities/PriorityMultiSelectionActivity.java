/*
 * Lets the user tick several urgency entries from a list supplied by the caller and hands the
 * whole list back when Save is pressed. initViews reads the list and a PriorityEnum bucket from
 * the intent, keeps the entries allowed for that bucket in shownPriorities, and builds a
 * PriorityMultiSelectAdapter over them. Each row tap delegates the check toggle to that adapter.
 * The search item appears only for more than eight rows and filters through the adapter. On Save,
 * the fields of shownPriorities entries are copied onto the matching entries of priorities, which
 * is returned under the same priority_list key.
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
import com.branerix.ln.servicerequests.adapters.PriorityMultiSelectAdapter;
import com.branerix.ln.servicerequests.datamodels.PriorityEnum;
import com.branerix.ln.servicerequests.datamodels.ServiceOrderPriority;
import com.branerix.ln.servicerequests.utilities.Utils;

import java.util.ArrayList;

public class PriorityMultiSelectionActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    Bundle bundle;
    Intent intent;
    SearchView searchView;
    ServiceOrderPriority serviceOrderPriority;
    ListView priorityListView;
    TextView noDataText;
    int selectedPos = -1;
    /**
     * Bucket chosen by the caller; it is passed both to the adapter and to every toggleChecked
     * call.
     */
    PriorityEnum priorityEnum = null;
    ArrayList<ServiceOrderPriority> selectedPriorities;
    String selectedHigh;
    String selectedMedium;
    ArrayList<ServiceOrderPriority> priorities;
    PriorityMultiSelectAdapter priorityMultiSelectAdapter;
    /**
     * Subset of priorities shown in the list; it holds the same entry objects that priorities
     * holds, not copies.
     */
    ArrayList<ServiceOrderPriority> shownPriorities = new ArrayList<>();

    public PriorityMultiSelectionActivity() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_priority_multi_selection);
        // A NullPointerException inside initViews is printed, and the screen stays open partly set
        // up. One example is the switch on a null bucket when the intent has no enum_prio extra.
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
        priorityListView = findViewById(R.id.priority_multi_list);
        noDataText = findViewById(R.id.no_data_text);
        Intent intent = getIntent();

        // This NONE value is replaced at once by the enum_prio extra, which is null when that
        // extra is missing.
        priorityEnum = PriorityEnum.NONE;
        priorities = intent.getParcelableArrayListExtra("priority_list");
        priorityEnum = (PriorityEnum) intent.getSerializableExtra("enum_prio");
        // HIGH hides MEDIUM entries and MEDIUM hides HIGH entries, while entries with any other
        // tag appear in both. Any other bucket leaves shownPriorities empty, which shows the no-data
        // text.
        switch (priorityEnum) {
            case HIGH:
                for (ServiceOrderPriority priority : priorities) {
                    if (!priority.priorityEnum.equals(PriorityEnum.MEDIUM))
                        shownPriorities.add(priority);
                }
                break;
            case MEDIUM:
                for (ServiceOrderPriority priority : priorities) {
                    if (!priority.priorityEnum.equals(PriorityEnum.HIGH))
                        shownPriorities.add(priority);
                }
                break;
            default:
                break;
        }
        setPriorityAdapter(shownPriorities);
        // Re-runs onPrepareOptionsMenu now that the adapter may exist, so the search item's
        // visibility matches the row count.
        invalidateOptionsMenu();
    }

    /**
     * Only a non-empty list gets an adapter and a click listener. Otherwise
     * priorityMultiSelectAdapter stays null, and applyFilter and the search visibility check then
     * do nothing.
     */
    private void setPriorityAdapter(ArrayList<ServiceOrderPriority> shownPriorities) {
        if (shownPriorities != null && shownPriorities.size() > 0) {
            priorityListView.setVisibility(View.VISIBLE);
            noDataText.setVisibility(View.GONE);
            priorityListView.setDivider(null);
            priorityListView.setDividerHeight(0);
            priorityMultiSelectAdapter = new PriorityMultiSelectAdapter(shownPriorities, priorityEnum);
            priorityListView.setAdapter(priorityMultiSelectAdapter);
            priorityListView.setOnItemClickListener(this);
        } else {
            priorityListView.setVisibility(View.GONE);
            noDataText.setVisibility(View.VISIBLE);
        }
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
            if (priorityMultiSelectAdapter != null) {
                priorityMultiSelectAdapter.getFilter().filter(newText);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Save stays visible even when no rows are shown; in that case the copy loop has nothing
        // to do and Save returns the incoming list unchanged.
        menu.findItem(R.id.action_save).setVisible(true);
        // The search item is shown with nine or more adapter rows and hidden with fewer. Both
        // fields are set only after onCreateOptionsMenu and an initViews that found rows.
        if (searchView != null && priorityMultiSelectAdapter != null) {

            /* Don't show search view if there are fewer records */
            if (priorityMultiSelectAdapter.getCount() > 8) {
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
        priorityMultiSelectAdapter = (PriorityMultiSelectAdapter) parent.getAdapter();
        serviceOrderPriority = priorityMultiSelectAdapter.getItem(position);
        // The activity keeps no selection state of its own; what a tap does depends entirely on
        // the adapter's toggleChecked with the current bucket.
        priorityMultiSelectAdapter.toggleChecked(position, serviceOrderPriority, priorityEnum);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int itemId = item.getItemId();
        // Home finishes without setResult, so the caller receives RESULT_CANCELED and no list.
        if (itemId == android.R.id.home) {
            Utils.trackLogThread("Clicked Home");
            finish();
        } else if (itemId == R.id.action_save) {
            // Matching is by priorityNumber. If several entries share a number, all of them end up
            // with the fields of the last shownPriorities entry that has that number.
            for (ServiceOrderPriority priority : shownPriorities) {
                // Entries hidden by the bucket have no counterpart in shownPriorities and go back
                // untouched. For example, with bucket HIGH a MEDIUM entry is returned with its
                // incoming fields.
                for (int i = 0; i < priorities.size(); i++) {
                    if (priority.priorityNumber == priorities.get(i).priorityNumber) {
                        ServiceOrderPriority serviceOrderPriority = priorities.get(i);
                        serviceOrderPriority.priorityNumber = priority.priorityNumber;
                        serviceOrderPriority.priorityEnum = priority.priorityEnum;
                        serviceOrderPriority.priorityDescription = priority.priorityDescription;
                        serviceOrderPriority.isChecked = priority.isChecked;
                        priorities.set(i, serviceOrderPriority);
                    }
                }
            }

            intent = getIntent();
            bundle = new Bundle();
            // The full list, not just the shown subset, is returned under the key the caller used
            // to send it, alongside the original extras of the reused intent.
            bundle.putParcelableArrayList("priority_list", priorities);


            intent.putExtras(bundle);
            setResult(RESULT_OK, intent);
            finish();
        }
        return true;
    }

    @Override
    public void onBackPressed() {
        Utils.trackLogThread("Clicked:Back");
        // No result is set, so the caller gets RESULT_CANCELED without a list.
        finish();
    }

}
