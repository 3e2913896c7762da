/*
 * Lists sold-to business partners as single-choice rows, with a radio button bound to each entry's
 * isChecked, searchable by name or partner code. soldToBPArrayList feeds the list view while
 * fullList stays the search source. getFilter creates a SoldToBPSearch whose results replace the
 * shown list only when at least one entry matched. When nothing matches, the current rows stay and
 * a short no-data toast appears.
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
import com.branerix.ln.servicerequests.datamodels.SoldToBP;

import java.util.ArrayList;

public class SoldToBPListAdapter extends BaseAdapter implements Filterable {

    /**
     * Rows currently shown; only a search that matched something replaces this.
     */
    ArrayList<SoldToBP> soldToBPArrayList;
    /**
     * The search source; it starts as the same object as soldToBPArrayList and is never
     * reassigned.
     */
    ArrayList<SoldToBP> fullList;
    private Context context;

    public SoldToBPListAdapter(ArrayList<SoldToBP> soldToBPArrayList, Context context) {
        this.soldToBPArrayList =soldToBPArrayList;
        this.fullList =soldToBPArrayList;
        this.context = context;
    }


    @Override
    public int getCount() {
        return soldToBPArrayList.size();
    }

    @Override
    public SoldToBP getItem(int position) {
        return soldToBPArrayList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        if (convertView == null) {
            // The parent context is stored on inflate, and publishResults later uses it to build
            // and show the toast.
            context = parent.getContext();
            convertView = LayoutInflater.from(context).inflate(R.layout.adapter_company_list, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Binds every row, new or recycled, so none keeps a previous entry's text or check.
        holder.updateObject(getItem(position));
        return convertView;
    }

    private class ViewHolder {
        TextView soldToBpId;
        RadioButton soldToBpSelection;

        public ViewHolder(View v) {

            soldToBpId = v.findViewById(R.id.adapter_company_number);
            soldToBpSelection = v.findViewById(R.id.adapter_company_radioButton);
        }

        public void updateObject(SoldToBP soldToBP) {
            // The label comes from toString, while the search tests soldToBPname and
            // businessPartnerCode.
            soldToBpId.setText(soldToBP.toString());
            // The radio is set in both branches, so recycled views reflect this entry.
            if(soldToBP.isChecked)
            {
                soldToBpSelection.setChecked(true);
            }
            else
            {
                soldToBpSelection.setChecked(false);
            }
        }
    }


    public Filter getFilter() {
        Filter filter = new SoldToBPSearch();
        return filter;
    }

    public class SoldToBPSearch extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {

            FilterResults results = new FilterResults();
            try {
                // The key is trimmed and lowercased. A null constraint throws here, and the catch
                // returns empty results, which publish as the toast.
                String searchkey = constraint.toString().trim().toLowerCase();

                if (TextUtils.isEmpty(searchkey)) {

                    results.values = fullList;
                    results.count = fullList.size();
                } else {


                    final ArrayList<SoldToBP> list = new ArrayList<SoldToBP>();


                    for (int i = 0; i < fullList.size(); i++) {
                        // The name is tested first and the code only when the name misses, so key
                        // "10" keeps an entry coded "BP100" even if its name lacks "10". A null
                        // name throws, as does a null code when the name misses, and that empties
                        // the whole result.
                        if (fullList.get(i).soldToBPname.toLowerCase().contains(searchkey) || fullList.get(i).businessPartnerCode.toLowerCase().contains(searchkey)) {
                            list.add(fullList.get(i));

                        }

                    }
                    // Matches keep fullList order.
                    results.values = list;
                    results.count = list.size();
                }


            } catch (Exception e) {
                e.printStackTrace();
            }
            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            try {

                // This runs on the UI thread, and a zero count keeps the current rows rather than
                // clearing them.
                if (results.count > 0) {
                    soldToBPArrayList = (ArrayList<SoldToBP>) results.values;
                    notifyDataSetChanged();

                } else {
                    Toast.makeText(context, context.getString(R.string.noDataAvailable), Toast.LENGTH_SHORT).show();
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }
}
