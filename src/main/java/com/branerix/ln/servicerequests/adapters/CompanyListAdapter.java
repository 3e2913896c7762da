/*
 * Lists companies as text rows, each with a radio button that mirrors the Company's isChecked
 * flag, and filters them by typed text. Two references share the work: fullList is the unfiltered
 * source, and companyArrayList is what getCount, getItem and getView read. getFilter hands out a
 * CompanySearch. Its performFiltering matches the trimmed, lowercased query against every
 * company's description and number. Its publishResults then swaps in the matches and redraws, or
 * shows a toast when nothing matched.
 */
package com.branerix.ln.servicerequests.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.branerix.ln.servicerequests.R;
import com.branerix.ln.servicerequests.datamodels.Company;

import java.util.ArrayList;

public class CompanyListAdapter extends BaseAdapter implements Filterable
{

    /**
     * These are the rows currently shown, and a non-empty filter result replaces this reference.
     */
    ArrayList<Company> companyArrayList;
    /**
     * Every search starts from this list, and it is never reassigned.
     */
    ArrayList<Company> fullList;
    private Context context;
    OnClickRadio onClickRadio;
    public CompanyListAdapter(ArrayList<Company> companyArrayList, Context context)
    {
         this.companyArrayList = companyArrayList;
         // Both fields start as the same list. fullList stays the full source for filtering, and
         // companyArrayList is replaced by each non-empty filter result.
         this.fullList = companyArrayList;
         this.context = context;
    }
    
    @Override
    public int getCount()
    {
        // There is no null check, so a null list passed to the constructor throws here.
        return companyArrayList.size();
    }

    @Override
    public Company getItem(int i)
    {
        return companyArrayList.get(i);
    }

    @Override
    public long getItemId(int i)
    {
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup)
    {
        ViewHolder holder;

        if (view == null)
        {
            // The context is replaced with the parent's context whenever a new row is inflated,
            // and the toast in publishResults uses it.
            context = viewGroup.getContext();
            LayoutInflater inflater = LayoutInflater.from(context);
            // Passing the parent with attachToRoot false applies the root's layout params but
            // leaves adding the row to the list.
            view = inflater.inflate(R.layout.adapter_company_list, viewGroup,false);
            holder = new ViewHolder(view);
            view.setTag(holder);
        }
        else
        {
            holder = (ViewHolder) view.getTag();
        }
        holder.updateObject(getItem(i));
        return view;
    }

    public class ViewHolder
    {
       TextView companyId;
       RadioButton companySelection;

        public ViewHolder(View view)
        {
            companyId = view.findViewById(R.id.adapter_company_number);
            companySelection = view.findViewById(R.id.adapter_company_radioButton);
        }

        public void updateObject(Company a_company)
        {
            // The row text is whatever Company.toString returns.
            companyId.setText(a_company.toString());

            // The button is set in both branches because a recycled row may still carry the
            // previous company's state.
            if(a_company.isChecked){
                companySelection.setChecked(true);
            }
            else {
                companySelection.setChecked(false);
            }


        }
    }

    @Override
    public Filter getFilter() {
        // Each call creates a new filter that reads fullList and writes companyArrayList of this
        // adapter.
        Filter filter = new CompanySearch();
        return filter;
    }

    public class CompanySearch extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults results =new FilterResults();
            try {
                // For example, the query "  ACME " becomes "acme" and matches a description "Acme
                // Corp" or a number "ACME01". A null constraint throws here; the exception is
                // caught and results keeps count 0.
                String constraintStr = constraint.toString().trim().toLowerCase();
                if(TextUtils.isEmpty(constraintStr)){
                    results.values = fullList;
                    results.count = fullList.size();
                }
                else {
                    ArrayList<Company> filteredList = new ArrayList<Company>();
                    for(int i=0;i<fullList.size();i++){
                        // A null companyDesc or companyNumber throws, and the catch abandons the
                        // whole search with count 0.
                        if(fullList.get(i).companyDesc.toLowerCase().contains(constraintStr) || fullList.get(i).companyNumber.toLowerCase().contains(constraintStr)){
                            filteredList.add(fullList.get(i));
                        }
                    }
                    results.values = filteredList;
                    results.count = filteredList.size();
                }
            } catch (Exception e){
                e.printStackTrace();
            }

            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            try {
                // When nothing matches, the previous rows stay on screen and only a toast appears,
                // so filtering never leaves the list empty.
                if(results.count > 0){
                    // The values are either fullList itself, after an empty query, or a new list
                    // of matches.
                    companyArrayList = (ArrayList<Company>) results.values;
                    CompanyListAdapter.this.notifyDataSetChanged();
                }else{
                    Toast.makeText(context,context.getString(R.string.noDataAvailable),Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e){
                e.printStackTrace();
            }

        }

    }
}
