/*
 * Lists sites as single-choice rows, with a radio button bound to each site's isChecked, and
 * filters them by site id or description. sites feeds the list view and fullList stays the search
 * source. getFilter builds a SiteSearch that scans fullList off the UI thread and publishes on it.
 * Publishing replaces the shown list only when something matched; an empty result keeps the
 * current rows and shows a short toast.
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
import com.branerix.ln.servicerequests.datamodels.Site;

import java.util.ArrayList;

public class SitesListAdapter extends BaseAdapter implements Filterable {

    /**
     * Rows currently shown; only a search with at least one match replaces this.
     */
    ArrayList<Site> sites;
    /**
     * The search source, the same object as sites at construction.
     */
    ArrayList<Site> fullList;
    private Context context;

    public SitesListAdapter(ArrayList<Site> sites, Context context) {
        this.sites = sites;
        this.fullList = sites;
        this.context = context;
    }


    @Override
    public int getCount() {
        return sites.size();
    }

    @Override
    public Site getItem(int position) {
        return sites.get(position);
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
            // The parent's context replaces the stored one whenever a row is inflated, and the
            // toast in publishResults uses whichever context is stored then.
            context = parent.getContext();
            convertView = LayoutInflater.from(context).inflate(R.layout.adapter_company_list, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.updateObject(getItem(position));


        return convertView;
    }

    public class ViewHolder {
        TextView siteId;
        RadioButton siteSelection;


        public ViewHolder(View v) {

            siteId = v.findViewById(R.id.adapter_company_number);
            siteSelection = v.findViewById(R.id.adapter_company_radioButton);
        }

        public void updateObject(Site site) {
            siteId.setText(site.toString());

            // The radio is set in both branches, so recycled views show the current site's state.
            if(site.isChecked)
            {
                siteSelection.setChecked(true);
            }
            else
            {
                siteSelection.setChecked(false);
            }

        }
    }


    public Filter getFilter() {
        Filter filter = new SiteSearch();
        return filter;
    }

    public class SiteSearch extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {

            FilterResults results = new FilterResults();
            try {
                // A null constraint throws here; the catch leaves results empty, and publishing
                // then shows the toast.
                String searchkey = constraint.toString().trim().toLowerCase();

                if (TextUtils.isEmpty(searchkey)) {

                    results.values = fullList;
                    results.count = fullList.size();
                } else {
                    final ArrayList<Site> list = new ArrayList<Site>();


                    for (int i = 0; i < fullList.size(); i++) {
                        // A match on either field keeps the site, so key "nor" matches id "NOR01"
                        // or a description "North depot". A null id throws into the catch, as does
                        // a null description when the id misses, and that empties the whole
                        // result.
                        if (fullList.get(i).getSiteID().toLowerCase().contains(searchkey) || fullList.get(i).getSiteDesc().toLowerCase().contains(searchkey)) {
                            list.add(fullList.get(i));

                        }

                    }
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

                // Zero matches, including a failed search, leave the previous rows on screen and
                // show the user a toast.
                if (results.count > 0) {
                    sites = (ArrayList<Site>) results.values;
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
