/*
 * Shows the configured order items in a list and returns the one the user taps to the launching
 * screen. onCreate loads items from ApplicationProperties into an ItemsListAdapter and scrolls to
 * the item named in the intent, or shows a no-data text when there are none. The action-bar search
 * view filters the adapter as the query changes, and onPrepareOptionsMenu shows it only for longer
 * lists. Tapping a row puts that item into the launching intent and finishes with RESULT_OK.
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
import com.branerix.ln.servicerequests.adapters.ItemsListAdapter;
import com.branerix.ln.servicerequests.datamodels.OrderItem;
import com.branerix.ln.servicerequests.properties.ApplicationProperties;
import com.branerix.ln.servicerequests.sharedpreferences.SharedValues;
import com.branerix.ln.servicerequests.utilities.Utils;

import java.util.ArrayList;

/** Activity for letting users for search an item. */
public class ItemSearchActivity extends BaseActivity implements AdapterView.OnItemClickListener{

    private ArrayList<OrderItem> itemArrayList = new ArrayList<OrderItem>();
    private ItemsListAdapter m_ItemsListAdapter;
    TextView noDataText;
    SearchView searchView;
    /**
     * Position of the previously chosen item, used to scroll the list; -1 until onCreate looks it
     * up.
     */
    int selectedPos = -1;
    private ListView itemsListView;

    @Override
    protected void onResume() {
        super.onResume();

        if (SharedValues.getInstance(this).isDebugEnabled()) {

            showLogLayout(null);
        } else {
            SharedValues.getInstance(this).setDebugEnabled(false);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_company_list);
        Utils.trackLogThread("ItemSearchActivity Created");
        try {
            getSupportActionBar().setHomeButtonEnabled(true);

            getSupportActionBar().setTitle(getResources().getString(R.string.selectItem));

            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        } catch (NullPointerException ne) {
            ne.printStackTrace();
        }

        itemsListView = findViewById(R.id.company_list);
        noDataText = findViewById(R.id.no_data_text);
        itemArrayList = ApplicationProperties.getInstance(this).getItemsList();
        m_ItemsListAdapter = new ItemsListAdapter(itemArrayList, this);

        Intent lastActivityIntent = getIntent();
        // The launching intent must carry extras, since getString is called on the bundle
        // directly; UserSelectedItem names the item to scroll to.
        Bundle bundle = lastActivityIntent.getExtras();
        selectedPos = Utils.getSelectedItem(itemArrayList, bundle.getString("UserSelectedItem"));

        // A null or empty list hides the list view and shows the no-data text instead, and no
        // click listener is set.
        if (itemArrayList != null && itemArrayList.size() > 0) {
            itemsListView.setVisibility(View.VISIBLE);
            noDataText.setVisibility(View.GONE);
            itemsListView.setDivider(null);
            itemsListView.setDividerHeight(0);
            itemsListView.setAdapter(m_ItemsListAdapter);
            itemsListView.setSelection(selectedPos);
            itemsListView.setOnItemClickListener(this);
        } else {
            itemsListView.setVisibility(View.GONE);
            noDataText.setVisibility(View.VISIBLE);
        }
        // Asks for the menu to be prepared again so onPrepareOptionsMenu can decide on the search
        // action once the adapter exists.
        invalidateOptionsMenu();
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        try {
            // Inflate the menu; this adds items to the action bar if it is present.
            getMenuInflater().inflate(R.menu.menu_main, menu);
            Utils.trackLogThread("Search menu created");

            MenuItem searchItem = menu.findItem(R.id.action_search);

            searchView = (SearchView) searchItem.getActionView();

            // Both submit and every text change re-filter the adapter; returning false on submit
            // leaves the SearchView's default submit handling in place.
            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

                @Override
                public boolean onQueryTextSubmit(String query) {
                    applyFilter(query);
                    return false;
                }

                @Override
                public boolean onQueryTextChange(String query) {
                    applyFilter(query);
                    return true;
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return true;
    }

    /**
     * Filtering goes through the adapter's Filter, which updates the rows asynchronously; errors
     * are printed and ignored.
     */
    private void applyFilter(String strFilter) {

        try {
            if (m_ItemsListAdapter != null)
                m_ItemsListAdapter.getFilter().filter(strFilter);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Handle item selection
        if (item.getItemId() == android.R.id.home) {
            Utils.trackLogThread("Clickedhome");
            finish();
        }
        return true;
    }

    /**
     * Search is shown only when the adapter has more than eight rows: with 8 items it is hidden,
     * with 9 it is shown. Nothing changes until onCreateOptionsMenu has set searchView.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        if (searchView != null) {

            if (m_ItemsListAdapter != null) {
                if (m_ItemsListAdapter.getCount() > 8) {
                    searchView.setVisibility(View.VISIBLE);
                    menu.findItem(R.id.action_search).setVisible(true);
                } else {
                    searchView.setVisibility(View.GONE);
                    menu.findItem(R.id.action_search).setVisible(false);
                }
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {

        super.onDestroy();
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int pos, long id) {

        Utils.trackLogThread("Clicked:Item");
        // The item is read through the adapter view, so after filtering the tapped row gives the
        // filtered item, not the item at the same index in itemArrayList.
        OrderItem item = (OrderItem) adapterView.getItemAtPosition(pos);
        // Reuses the launching intent for the result, adding the item and an isItemSelected flag.
        Intent resultIntent = getIntent();
        resultIntent.putExtra("item", item);
        resultIntent.putExtra("isItemSelected", true);
        setResult(RESULT_OK, resultIntent);
        finish();
        // finish only schedules the close, so this log line still runs.
        Utils.trackLogThread("item selected" + item.getItemName());
    }
}
