/*
 * Shows service order priorities as single-choice rows, each a label with a radio button that
 * mirrors the item's isChecked flag, and narrows them by a typed search. getCount, getItem and
 * getView read serviceOrderPriorities, while each search scans fullList. getFilter builds a
 * PrioritySearch that matches descriptions off the UI thread, then swaps the shown list and calls
 * notifyDataSetChanged so the view redraws. Rows reuse views through ViewHolder tags.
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

import com.branerix.ln.servicerequests.R;
import com.branerix.ln.servicerequests.datamodels.ServiceOrderPriority;

import java.util.ArrayList;

public class PriorityListAdapter extends BaseAdapter implements Filterable {

    /**
     * Rows currently shown; publishResults replaces this after each search.
     */
    ArrayList<ServiceOrderPriority> serviceOrderPriorities;
   /**
    * The source every search scans. It is never reassigned after construction, so clearing the key
    * brings back every entry.
    */
   ArrayList<ServiceOrderPriority> fullList;



    private Context context;

    /**
     * Both fields start as the same list object until a search publishes a different list.
     */
    public PriorityListAdapter(ArrayList<ServiceOrderPriority> serviceOrderPriorities, Context context) {
        this.serviceOrderPriorities = serviceOrderPriorities;
        this.fullList = serviceOrderPriorities;
        this.context = context;
    }


    @Override
    public int getCount() {
        return serviceOrderPriorities.size();
    }

    @Override
    public ServiceOrderPriority getItem(int position) {
        return serviceOrderPriorities.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so callers must tell rows apart by position or getItem.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Context is read from the parent on every call, replacing the one passed to the
        // constructor.
        context = parent.getContext();
        ViewHolder holder;
        // A null convertView means no recycled row, so one is inflated and its child lookups are
        // cached in a ViewHolder stored as the tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.adapter_company_list, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Runs for new and recycled rows alike, so a reused view never keeps the previous item's
        // text or radio state.
        holder.updateObject(getItem(position));
        return convertView;
    }

    public class ViewHolder {
        TextView priorityId;
        RadioButton prioritySelection;

        public ViewHolder(View v) {

            priorityId = v.findViewById(R.id.adapter_company_number);
            prioritySelection = v.findViewById(R.id.adapter_company_radioButton);
        }

        public void updateObject(ServiceOrderPriority serviceOrderPriority) {
            // The label is the item's toString, while the search matches getPriorityDescription,
            // so the shown and searched text can differ.
            priorityId.setText(serviceOrderPriority.toString());
            // Both branches set the radio explicitly, so a recycled view drops the check state of
            // the row it showed before.
            if(serviceOrderPriority.isChecked)
            {
                prioritySelection.setChecked(true);
            }
            else
            {
                prioritySelection.setChecked(false);
            }
        }
    }


    public Filter getFilter() {
        // Each call makes a new filter; all state it touches lives in the adapter's two list
        // fields.
        Filter filter = new PrioritySearch();
        return filter;
    }

    public class PrioritySearch extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {

            FilterResults results = new FilterResults();
            try {
                // The key is trimmed and lowercased, and so are descriptions, so typing "  HiGh "
                // gives "high", which matches a description "High".
                String searchkey = constraint == null ? "" : constraint.toString().trim().toLowerCase();

                if (TextUtils.isEmpty(searchkey)) {

                    // A blank key hands back fullList itself, not a copy.
                    results.values = fullList;
                    results.count = fullList.size();
                } else {


                    final ArrayList<ServiceOrderPriority> list = new ArrayList<ServiceOrderPriority>();


                    // Matches keep fullList order, and a hit is a substring anywhere in the
                    // description.
                    for (int i = 0; i < fullList.size(); i++) {
                        if (fullList.get(i).getPriorityDescription() != null && fullList.get(i).getPriorityDescription().toLowerCase().contains(searchkey)) {
                            list.add(fullList.get(i));

                        }

                    }
                    results.values = list;
                    results.count = list.size();
                }


            } catch (Exception e) {
                // A null constraint counts as a blank key, and rows without text never match. Any
                // other failure leaves results empty: values null and count 0.
                e.printStackTrace();
            }
            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Runs on the UI thread. Only the shown list is replaced; fullList keeps every entry.
            serviceOrderPriorities = (ArrayList<ServiceOrderPriority>) results.values;
            notifyDataSetChanged();
        }

    }
}
