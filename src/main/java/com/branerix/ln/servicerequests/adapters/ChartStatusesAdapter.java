/*
 * Builds the legend rows for a chart, one text row for each ServiceOrderStatus. Each row shows the
 * status description, padded by two spaces on each side, and a coloured legend drawable at its
 * leading edge that is chosen by the status id. getView inflates the row layout only when there is
 * no view to reuse, keeps its TextView in a ViewHolder stored as the view's tag, and rebinds it
 * for each position. The status list is kept by reference, and a null list counts as empty.
 */
package com.branerix.ln.servicerequests.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.branerix.ln.servicerequests.R;
import com.branerix.ln.servicerequests.datamodels.ServiceOrderStatus;

import java.util.ArrayList;

public class ChartStatusesAdapter extends BaseAdapter
{
    private Context context;
    private ArrayList <ServiceOrderStatus> statuses;

    public ChartStatusesAdapter(Context context, ArrayList <ServiceOrderStatus> statuses){
        this.context = context;
        this.statuses = statuses;
    }

    @Override
    public int getCount() {
        // A null list reports zero rows, so the adapter can be attached before any statuses exist;
        // getItem has no such guard.
        if(statuses == null)
            return 0;
        return statuses.size();
    }

    @Override
    public ServiceOrderStatus getItem(int i) {
        return statuses.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder;

        if (view == null)
        {
            LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());
            // With a null parent, the layout params of the row layout's root are not applied
            // against the list.
            view = inflater.inflate(R.layout.layout_chart_status, null);
            holder = new ViewHolder(view);
            view.setTag(holder);
        }
        else
        {
            // A recycled view already carries the holder that was made when it was first inflated.
            holder = (ViewHolder) view.getTag();
        }
        holder.updateObject(getItem(i));
        return view;
    }

    /**
     * The holder is a non-static inner class so it can use the adapter's context to load the
     * legend drawables.
     */
    private class ViewHolder {
        TextView status;
        
        private ViewHolder(View view) {
            status = view.findViewById(R.id.chartStatusText);
        }

        private void updateObject(ServiceOrderStatus data) {
            status.setText("  " + data.getStatusDescription() + "  ");

            String statusId = data.getStatusId();
            // Matching ignores case, so "Free" and "FREE" get the same drawable. An id that
            // matches none of the eight keeps whatever drawable the recycled view showed last, and
            // a null id throws a NullPointerException.
            if (statusId.equalsIgnoreCase("free")) {
                // The same drawable is set both as the left drawable and as the start drawable, so
                // it leads the text in either layout direction.
                status.setCompoundDrawablesWithIntrinsicBounds(context.getDrawable(R.drawable.legend_free), null, null, null);
                status.setCompoundDrawablesRelativeWithIntrinsicBounds(context.getDrawable(R.drawable.legend_free), null, null, null);
            } else if (statusId.equalsIgnoreCase("planned")) {
                status.setCompoundDrawablesWithIntrinsicBounds(context.getDrawable(R.drawable.legend_planned), null, null, null);
                status.setCompoundDrawablesRelativeWithIntrinsicBounds(context.getDrawable(R.drawable.legend_planned), null, null, null);
            } else if (statusId.equalsIgnoreCase("released")) {
                status.setCompoundDrawablesWithIntrinsicBounds(context.getDrawable(R.drawable.legend_released), null, null, null);
                status.setCompoundDrawablesRelativeWithIntrinsicBounds(context.getDrawable(R.drawable.legend_released), null, null, null);
            } else if (statusId.equalsIgnoreCase("completed")) {
                status.setCompoundDrawablesWithIntrinsicBounds(context.getDrawable(R.drawable.legend_completed), null, null, null);
                status.setCompoundDrawablesRelativeWithIntrinsicBounds(context.getDrawable(R.drawable.legend_completed), null, null, null);
            } else if (statusId.equalsIgnoreCase("costed")) {
                status.setCompoundDrawablesWithIntrinsicBounds(context.getDrawable(R.drawable.legend_costed), null, null, null);
                status.setCompoundDrawablesRelativeWithIntrinsicBounds(context.getDrawable(R.drawable.legend_costed), null, null, null);
            } else if (statusId.equalsIgnoreCase("closed")) {
                status.setCompoundDrawablesWithIntrinsicBounds(context.getDrawable(R.drawable.legend_closed), null, null, null);
                status.setCompoundDrawablesRelativeWithIntrinsicBounds(context.getDrawable(R.drawable.legend_closed), null, null, null);
            } else if (statusId.equalsIgnoreCase("canceled")) {
                status.setCompoundDrawablesWithIntrinsicBounds(context.getDrawable(R.drawable.legend_canceled), null, null, null);
                status.setCompoundDrawablesRelativeWithIntrinsicBounds(context.getDrawable(R.drawable.legend_canceled), null, null, null);
            } else if (statusId.equalsIgnoreCase("rejected")) {
                status.setCompoundDrawablesWithIntrinsicBounds(context.getDrawable(R.drawable.legend_rejected), null, null, null);
                status.setCompoundDrawablesRelativeWithIntrinsicBounds(context.getDrawable(R.drawable.legend_rejected), null, null, null);
            }
        }
    }
}
