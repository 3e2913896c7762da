/*
 * Shows the companies held in ApplicationProperties so the user can pick one, and hands the pick
 * back to the activity that started it. initView finds the caller's default company, passed as the
 * "UserDefaultComp" extra, and scrolls the list to it. A row click puts the chosen Company under
 * "extraCompany" in the launching intent and finishes with RESULT_OK. A search action filters the
 * adapter as text is typed, and onPrepareOptionsMenu shows it only when the adapter has more than
 * eight rows.
 */
package com.branerix.ln.servicerequests.activities;

import android.app.Activity;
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
import com.branerix.ln.servicerequests.adapters.CompanyListAdapter;
import com.branerix.ln.servicerequests.datamodels.Company;
import com.branerix.ln.servicerequests.properties.ApplicationProperties;
import com.branerix.ln.servicerequests.utilities.Utils;

import java.util.ArrayList;

public class CompanyListActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    ListView companyListView;
    TextView noDataText;
    Bundle bundle;
    int selectedPos = -1;
    Intent intent;
    CompanyListAdapter companyListAdapter;
    String selectedCompany = "";
    SearchView searchView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_company_list);
        try {
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setTitle(getResources().getString(R.string.company));
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        initView();
        // Asks for the menu to be prepared again now that the adapter exists, so
        // onPrepareOptionsMenu can decide whether search is shown.
        invalidateOptionsMenu();
    }

    /**
     * This method will initialize the views and show the data in List view.
     */
    public void initView() {
        companyListView = findViewById(R.id.company_list);
        noDataText = findViewById(R.id.no_data_text);
        ArrayList<Company> companies = ApplicationProperties.getInstance(this).getCompanies();
        companyListAdapter = new CompanyListAdapter(companies, this);
        // Precondition: the starting intent must carry extras, otherwise getExtras returns null
        // and this line throws.
        String selectedCompanyNo = getIntent().getExtras().getString("UserDefaultComp");
        selectedPos = Utils.getSelectedCompany(companies, selectedCompanyNo);
        if (companies!=null && companies.size() > 0) {
            companyListView.setVisibility(View.VISIBLE);
            noDataText.setVisibility(View.GONE);
            companyListView.setDivider(null);
            companyListView.setDividerHeight(0);
            companyListView.setAdapter(companyListAdapter);
            // Scrolls the list so the default company's row is shown.
            companyListView.setSelection(selectedPos);
            companyListView.setOnItemClickListener(this);
        } else {
            companyListView.setVisibility(View.GONE);
            noDataText.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        try{
            getMenuInflater().inflate(R.menu.menu_main, menu);
            Utils.trackLogThread("Search menu created");
            MenuItem menuItem = menu.findItem(R.id.action_search);
            searchView = (SearchView) menuItem.getActionView();

            // Both submitting and typing run the filter; returning false on submit leaves
            // SearchView's default submit handling in place.
            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String newText) {
                    applyFilter(newText);
                    return false;
                }

                @Override
                public boolean onQueryTextChange(String query) {
                    applyFilter(query);
                    return true;
                }
            });

        } catch(Exception e){
            e.printStackTrace();
        }
        return true;
    }

    private void applyFilter(String query){
        try{
            if(companyListAdapter != null){
                companyListAdapter.getFilter().filter(query);
            }
        } catch(Exception e){
            e.printStackTrace();
        }
    }


    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        if(searchView != null && companyListAdapter != null){
            // Search is offered only for nine or more rows; with exactly eight it stays hidden.
            if(companyListAdapter.getCount() > 8){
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
        companyListAdapter = (CompanyListAdapter) parent.getAdapter();
        companyListAdapter.getItem(position).isChecked = true;
        // The launching intent is sent back as the result, so whatever extras it already held go
        // back along with "extraCompany".
        intent = getIntent();
        bundle = new Bundle();
        Company company = (Company) parent.getItemAtPosition(position);
        // Company must be Parcelable for it to travel in the bundle.
        bundle.putParcelable("extraCompany", company);
        intent.putExtras(bundle);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            Utils.trackLogThread("Clicked Home");
            finish();
        }
        return true;
    }

    @Override
    public void onBackPressed() {
        Utils.trackLogThread("Clicked:Back");
        finish();
    }
}
