/*
 * Lists order items as text rows, each with a radio button mirroring the item's isChecked flag,
 * and lets them be searched by name or description. fullList stays the unfiltered source, while
 * orderItems is what getCount, getItem and getView read. getFilter hands out an ItemSearch. It
 * filters fullList by the trimmed, lowercased query and swaps orderItems only when something
 * matched, or shows a toast otherwise. Rows reuse the company-list layout and its view ids.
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
import com.branerix.ln.servicerequests.datamodels.OrderItem;

import java.util.ArrayList;

public class ItemsListAdapter extends BaseAdapter implements Filterable
{

    ArrayList<OrderItem> orderItems;
    ArrayList<OrderItem> fullList;
    private Context context;

    public ItemsListAdapter(ArrayList<OrderItem> orderItems,Context context)
    {
         this.orderItems = orderItems;
         // Both fields start as the same list. fullList stays the full source for filtering, and
         // orderItems is replaced by each non-empty filter result.
         this.fullList = orderItems;
         this.context = context;
    }
    
    @Override
    public int getCount()
    {
        // There is no null check, so a null list from the constructor throws here.
        return orderItems.size();
    }

    @Override
    public OrderItem getItem(int i)
    {
        return orderItems.get(i);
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
            // The context is refreshed from the parent whenever a row is inflated, and
            // publishResults uses it for its toast.
            context = viewGroup.getContext();
            LayoutInflater inflater = LayoutInflater.from(context);
            // The company-list row layout is reused, so the ids below are that layout's ids.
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
       TextView itemId;
       RadioButton itemSelection;

        public ViewHolder(View view)
        {
            itemId = view.findViewById(R.id.adapter_company_number);
            itemSelection = view.findViewById(R.id.adapter_company_radioButton);
        }

        public void updateObject(OrderItem a_item)
        {
            // The row text is whatever OrderItem.toString returns.
            itemId.setText(a_item.toString());

            // The button is set in both branches because a recycled row may still carry the
            // previous item's state.
            if(a_item.isChecked){
                itemSelection.setChecked(true);
            }
            else {
                itemSelection.setChecked(false);
            }


        }
    }

    @Override
    public Filter getFilter() {
        // Each call creates a new filter that reads fullList and writes orderItems of this
        // adapter.
        Filter filter = new ItemSearch();
        return filter;
    }

    public class ItemSearch extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults results =new FilterResults();
            try {
                // For example, "  Pump" becomes "pump" and matches a name "PUMP-01" or any
                // description containing "pump". A null constraint throws and is caught, leaving
                // count 0.
                String constraintStr = constraint.toString().trim().toLowerCase();
                if(TextUtils.isEmpty(constraintStr)){
                    results.values = fullList;
                    results.count = fullList.size();
                }
                else {
                    ArrayList<OrderItem> filteredList = new ArrayList<OrderItem>();
                    for(int i=0;i<fullList.size();i++){
                        // A null item name or description throws, and the catch abandons the
                        // search with count 0.
                        if(fullList.get(i).getItemName().toLowerCase().contains(constraintStr) || fullList.get(i).getItemDescription().toLowerCase().contains(constraintStr)){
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
                // When nothing matches, the old rows stay and only a toast is shown.
                if(results.count > 0){
                    orderItems = (ArrayList<OrderItem>) results.values;
                    ItemsListAdapter.this.notifyDataSetChanged();
                }else{
                    Toast.makeText(context,context.getString(R.string.noDataAvailable),Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e){
                e.printStackTrace();
            }

        }

    }
}
