/*
 * Lists the serial numbers passed in the launching intent, scrolls to the one the caller marked as
 * already chosen, and returns the tapped entry as a Parcelable result. The search box in the
 * action bar filters the adapter as the user types. Up and back finish without setting a result,
 * so the caller receives RESULT_CANCELED.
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
import com.branerix.ln.servicerequests.adapters.SerialListAdapter;
import com.branerix.ln.servicerequests.datamodels.ItemSerialNumber;
import com.branerix.ln.servicerequests.httphelper.XMLParser;
import com.branerix.ln.servicerequests.utilities.Utils;

import java.util.ArrayList;

/**
 * SerialNumbersActivity is used to get item serial number list.
 */
public class SerialNumbersActivity extends BaseActivity implements AdapterView.OnItemClickListener {
    ListView serialListView;
    Intent intent;
    Bundle bundle;
    TextView noDataText;
    XMLParser xmlParser;
    SearchView searchView;
    /**
     * Holds the index of the caller's preselected serial. It is -1 until initView computes it.
     */
    int selectedPos = -1;
    SerialListAdapter serialListAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reuses the company list layout, whose list and empty-text views are looked up in
        // initView.
        setContentView(R.layout.activity_company_list);
        try {
            // The catch covers the case where getSupportActionBar returns null because the theme
            // has no action bar.
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setTitle(getResources().getString(R.string.select_serial_number));
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        initView();
    }


    /**
     * Initialize view which contains adapter.
     */
    private void initView() {
        serialListView = findViewById(R.id.company_list);
        noDataText = findViewById(R.id.no_data_text);
        Intent intent = getIntent();
        // Serial numbers arrive under the serialNumbers extra. A null or empty list shows the
        // empty-text view instead of the list.
        ArrayList<ItemSerialNumber> serialNumberArrayList = intent.getParcelableArrayListExtra("serialNumbers");
        serialListAdapter = new SerialListAdapter(serialNumberArrayList, this);
        // Utils.getSelectedSerialNumber turns the UserSelectedSerial extra into a list index.
        // setSelection below only scrolls to that row and does not check it.
        selectedPos = Utils.getSelectedSerialNumber(serialNumberArrayList, intent.getExtras().getString("UserSelectedSerial"));
        if (serialNumberArrayList != null && serialNumberArrayList.size() > 0) {
            serialListView.setVisibility(View.VISIBLE);
            noDataText.setVisibility(View.GONE);
            serialListView.setDivider(null);
            serialListView.setDividerHeight(0);
            serialListView.setAdapter(serialListAdapter);
            serialListView.setSelection(selectedPos);
            serialListView.setOnItemClickListener(this);
        } else {
            serialListView.setVisibility(View.GONE);
            noDataText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Returns the selected serial number to the calling activity.
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // The tapped entry is marked checked on the adapter's own object before it is returned.
        serialListAdapter = (SerialListAdapter) adapterView.getAdapter();
        serialListAdapter.getItem(position).isChecked = true;
        intent = getIntent();
        bundle = new Bundle();
        // The tapped ItemSerialNumber goes back under extraSerial on the launching intent, so the
        // caller's original extras travel with it.
        bundle.putParcelable("extraSerial", (ItemSerialNumber) adapterView.getItemAtPosition(position));
        intent.putExtras(bundle);
        setResult(RESULT_OK, intent);
        finish();

    }

    /**
     * Specify the operation to perform when up button is clicked.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            Utils.trackLogThread("Clicked Home");
            finish();
        }
        // Returning true for every item reports all menu selections as handled.
        return true;
    }

    @Override
    public void onBackPressed() {
        Utils.trackLogThread("Clicked:Back");
        finish();
    }

    /**
     * Inflates the menu, and adds items to the action bar if it is present.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        try {
            getMenuInflater().inflate(R.menu.menu_main, menu);
            Utils.trackLogThread("Search menu created");
            MenuItem searchItem = menu.findItem(R.id.action_search);
            // The action view is the AppCompat SearchView. Any failure while setting up the menu
            // is printed, and the menu is still shown.
            searchView = (SearchView) searchItem.getActionView();
            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String query) {
                    applyFilter(query);
                    // Returning false lets the SearchView run its default submit action after the
                    // filter is applied.
                    return false;
                }

                @Override
                public boolean onQueryTextChange(String newText) {
                    // Filtering runs on every text change, so the list narrows as the query is
                    // typed.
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
     * Filters the serial number list by the query.
     */
    private void applyFilter(String query) {
        try {
            // With no adapter there is nothing to filter. Exceptions thrown by the filter are
            // printed and ignored.
            if (serialListAdapter != null) {
                serialListAdapter.getFilter().filter(query);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


}
