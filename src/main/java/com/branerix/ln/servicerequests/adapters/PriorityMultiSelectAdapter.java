/*
 * Shows service order priorities as check rows that all stand for one level, the adapter's
 * priorityEnum, and narrows them by a description search. toggleChecked flips an item's isChecked
 * flag and priorityEnum, then notifies so getView redraws the row. Each redraw writes back to the
 * item: updateObject sets its priorityEnum to the adapter's level when checked and to NONE when
 * not. Search scans fullList, replaces the shown list and refreshes the view.
 */
package com.branerix.ln.servicerequests.adapters;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import android.widget.Filter;
import android.widget.Filterable;

import com.branerix.ln.servicerequests.R;
import com.branerix.ln.servicerequests.datamodels.PriorityEnum;
import com.branerix.ln.servicerequests.datamodels.ServiceOrderPriority;

import java.util.ArrayList;

public class PriorityMultiSelectAdapter extends BaseAdapter implements Filterable {

    /**
     * Flips the row at position and writes the result into the priority: checked takes the value
     * of mode, unchecked becomes NONE. Any other mode changes nothing but still
     * refreshes the list.
     */
    public void toggleChecked(int position, ServiceOrderPriority priority, PriorityEnum mode) {

        // A checked row always goes to NONE whatever mode is passed; only an unchecked row takes
        // mode's level. Example: an unchecked row with mode MEDIUM ends checked with MEDIUM, and a
        // second call with HIGH unchecks it back to NONE.
        switch (mode) {
            case HIGH:
                if (priority.isChecked) {
                    priority.priorityEnum = PriorityEnum.NONE;
                    priority.isChecked = false;
                } else {
                    priority.priorityEnum = PriorityEnum.HIGH;
                    priority.isChecked = true;
                }
                break;
            case MEDIUM:
                if (priority.isChecked) {
                    priority.priorityEnum = PriorityEnum.NONE;
                    priority.isChecked = false;
                } else {
                    priority.priorityEnum = PriorityEnum.MEDIUM;
                    priority.isChecked = true;
                }
                break;
        }

        // Notifying leads to getView, whose updateObject derives priorityEnum again from the
        // adapter's own level. A different level written here is overwritten when the row is
        // redrawn: mode HIGH on an adapter built with MEDIUM ends as MEDIUM.
        notifyDataSetChanged();
    }



    /**
     * The list that getCount, getItem and getView read; search results replace it.
     */
    ArrayList<ServiceOrderPriority> serviceOrderPriorities;
   /**
    * The unfiltered source for searches; the constructor makes it the same object as the shown
    * list.
    */
   ArrayList<ServiceOrderPriority> fullList;

    /**
     * Fixed at construction, this is the level that updateObject gives every checked row.
     */
    PriorityEnum priorityEnum;


    public PriorityMultiSelectAdapter(ArrayList<ServiceOrderPriority> serviceOrderPriorities,PriorityEnum priorityEnum) {
        this.serviceOrderPriorities = serviceOrderPriorities;
        this.fullList = serviceOrderPriorities;
        this.priorityEnum = priorityEnum;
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
        // Every row reports id 0, so only position or getItem tells rows apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        // A fresh row is inflated once and its CheckedTextView lookup is cached in the tag;
        // recycled rows reuse that holder.
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_priority_multi_select, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.updateObject(getItem(position), position);
        return convertView;
    }

    public class ViewHolder {
        CheckedTextView priorityCheck;


        public ViewHolder(View v) {

            priorityCheck = v.findViewById(R.id.adapter_checked_textview);


        }

        public void updateObject(ServiceOrderPriority serviceOrderPriority, final int position) {
            // The label is the description field, the same text the search matches.
            priorityCheck.setText(serviceOrderPriority.priorityDescription);
           boolean isChecked = serviceOrderPriority.isChecked;

            // Drawing changes the model: a checked item drawn under level HIGH gets priorityEnum
            // HIGH, an unchecked one gets NONE. Any level other than HIGH or MEDIUM leaves both
            // the check mark and the item untouched.
            switch (priorityEnum)
            {
                case HIGH:
                    if(isChecked) {
                        priorityCheck.setChecked(true);
                        serviceOrderPriority.priorityEnum = PriorityEnum.HIGH;
                    }
                    else  {
                        priorityCheck.setChecked(false);
                        serviceOrderPriority.priorityEnum = PriorityEnum.NONE;
                    }
                    break;
                case MEDIUM:
                    if(isChecked) {
                        priorityCheck.setChecked(true);
                        serviceOrderPriority.priorityEnum = PriorityEnum.MEDIUM;
                    }
                    else  {
                        priorityCheck.setChecked(false);
                        serviceOrderPriority.priorityEnum = PriorityEnum.NONE;
                    }
                    break;
            }
        }
    }


    public Filter getFilter() {
        // Each call makes a new filter; its state lives in the adapter's list fields.
        Filter filter = new PrioritySearch();
        return filter;
    }

    public class PrioritySearch extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {

            FilterResults results = new FilterResults();
            try {
                // The key is trimmed and lowercased, so " Med " matches a description "Medium".
                String searchkey = constraint == null ? "" : constraint.toString().trim().toLowerCase();

                if (TextUtils.isEmpty(searchkey)) {

                    // A blank key restores fullList itself. It includes toggles made while
                    // filtered, because filtered lists hold the same item objects.
                    results.values = fullList;
                    results.count = fullList.size();
                } else {


                    final ArrayList<ServiceOrderPriority> list = new ArrayList<ServiceOrderPriority>();


                    // Each description is tested as a substring in fullList order, and items with
                    // a null description are skipped.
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
