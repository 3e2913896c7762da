/*
 * Lists item serial numbers as single-choice rows, a label plus a radio button that reflects each
 * item's isChecked flag, and filters them by serial number text. itemSerialNumbers feeds getCount,
 * getItem and getView. fullList stays the search source, so a blank key brings every serial back.
 * A search from getFilter runs performFiltering, then publishResults swaps the shown list and
 * notifies the view to redraw.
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
import com.branerix.ln.servicerequests.datamodels.ItemSerialNumber;

import java.util.ArrayList;

public class SerialListAdapter extends BaseAdapter implements Filterable {

    /**
     * Rows currently shown; publishResults reassigns this.
     */
    ArrayList<ItemSerialNumber> itemSerialNumbers;
    /**
     * The search source, starting as the same object as the shown list. Each search scans it
     * rather than the last result, so narrowing "ab" to "abc" still starts from every serial.
     */
    ArrayList<ItemSerialNumber> fullList;
    private Context context;

    /**
     * This context is used only until the first row is inflated, when getView replaces it with the
     * parent's.
     */
    public SerialListAdapter(ArrayList<ItemSerialNumber> itemSerialNumbers, Context context) {
        this.itemSerialNumbers = itemSerialNumbers;
        this.fullList = itemSerialNumbers;
        this.context = context;
    }


    @Override
    public int getCount() {
        return itemSerialNumbers.size();
    }

    @Override
    public ItemSerialNumber getItem(int position) {
        return itemSerialNumbers.get(position);
    }

    @Override
    public long getItemId(int position) {
        // All rows share id 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        // Context is refreshed only when a row is inflated; recycled rows reuse the ViewHolder
        // from the tag.
        if (convertView == null) {
            context = parent.getContext();
            convertView = LayoutInflater.from(context).inflate(R.layout.adapter_company_list, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Called for every row, new or recycled, so the label and radio always match the current
        // item.
        holder.updateObject(getItem(position));
        return convertView;
    }

    /**
     * Caches the two child views of the adapter_company_list row layout.
     */
    private class ViewHolder {
        TextView serialId;
        RadioButton serialSelection;

        public ViewHolder(View v) {

            serialId = v.findViewById(R.id.adapter_company_number);
            serialSelection = v.findViewById(R.id.adapter_company_radioButton);
        }

        public void updateObject(ItemSerialNumber itemSerialNumber) {
            // The label shows toString, but the search tests getSerialNumber, so the visible text
            // may not be what the key is matched against.
            serialId.setText(itemSerialNumber.toString());
            // The radio is set in both branches, so a recycled view never carries over another
            // row's check.
            if(itemSerialNumber.isChecked)
            {
                serialSelection.setChecked(true);
            }
            else
            {
                serialSelection.setChecked(false);
            }
        }
    }


    public Filter getFilter() {
        Filter filter = new serialSearch();
        return filter;
    }

    public class serialSearch extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {

            FilterResults results = new FilterResults();
            try {
                // Example: key " SN12 " becomes "sn12" and matches serial "XSN123", because the
                // test is a lowercase substring check.
                String searchkey = constraint == null ? "" : constraint.toString().trim().toLowerCase();

                if (TextUtils.isEmpty(searchkey)) {

                    // A blank key returns fullList itself.
                    results.values = fullList;
                    results.count = fullList.size();
                } else {


                    final ArrayList<ItemSerialNumber> list = new ArrayList<ItemSerialNumber>();


                    for (int i = 0; i < fullList.size(); i++) {
                        // Items whose serial number is null are skipped instead of matched.
                        if (fullList.get(i).getSerialNumber() != null && fullList.get(i).getSerialNumber().toLowerCase().contains(searchkey)) {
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
            itemSerialNumbers = (ArrayList<ItemSerialNumber>) results.values;
            notifyDataSetChanged();
        }


    }
}
