/*
 * Shows service orders as list rows with the order id, the creation date, and the first activity
 * line's subject, status label and colour, and priority icon. The constructor copies the given
 * orders into the adapter's own list. setFilteredOrders instead adopts the caller's list as it is,
 * without notifying. Utils.getStatus resolves the status. The priority icon comes from checking
 * the line's numeric priority against the high and medium priority selections that Utils reads
 * from the context.
 */
package com.branerix.ln.servicerequests.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.branerix.ln.servicerequests.R;
import com.branerix.ln.servicerequests.datamodels.ServiceOrder;
import com.branerix.ln.servicerequests.datamodels.ServiceOrderStatus;
import com.branerix.ln.servicerequests.utilities.Utils;

import java.util.ArrayList;

public class CustomListAdapter extends BaseAdapter
{

    private Activity m_activity;
    int i=0;
    private Resources m_resources;
    /**
     * The inflater is taken from the activity once, in the constructor, and reused for every row.
     */
    private LayoutInflater m_inflater = null;
    private ArrayList<ServiceOrder> serviceOrders = new ArrayList<>();
    Context context;
    public CustomListAdapter(Activity a_activity, ArrayList<ServiceOrder> a_orderList, Resources a_resources, Context context)
    {
        m_activity = a_activity;
        m_resources = a_resources;
        // Copying the elements means later changes to the caller's list do not change the rows,
        // until setFilteredOrders replaces the list.
        serviceOrders.addAll(a_orderList);
        this.context = context;
        m_inflater = (LayoutInflater) a_activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount()
    {
        return serviceOrders.size();
    }

    @Override
    public ServiceOrder getItem(int i)
    {
        return serviceOrders.get(i);
    }
    public void setFilteredOrders(ArrayList<ServiceOrder> serviceOrders){
        // Only the reference is replaced and notifyDataSetChanged is not called, so the caller
        // must notify for the rows to redraw.
        this.serviceOrders = serviceOrders;
    }
    @Override
    public long getItemId(int i)
    {
        // Ids follow positions, so they shift whenever the list changes.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup)
    {
        ViewHolder holder;

        if (view == null)
        {
            view = m_inflater.inflate(R.layout.list_item, null);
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

    public ArrayList<ServiceOrder> getServiceOrders()
    {
        return serviceOrders;
    }

    public void clearData()
    {
        // A null or empty list returns early, so no redraw is triggered.
        if (serviceOrders == null || serviceOrders.size() <= 0)
            return;
        // The list is cleared in place, so a list handed out by getServiceOrders or taken in
        // through setFilteredOrders becomes empty for its holder too.
        serviceOrders.clear();
        notifyDataSetChanged();
    }

    private class ViewHolder
    {
        public TextView id;
        private TextView date;
        private TextView subject;
        private TextView status;
        private ImageView m_img;

        private ViewHolder(View view)
        {
            id = view.findViewById(R.id.listItem_textView_id);
            m_img = view.findViewById(R.id.listItem_imageView_image);
            date = view.findViewById(R.id.listItem_textView_date);
            subject = view.findViewById(R.id.listItem_textView_subject);
            status = view.findViewById(R.id.listItem_textView_status);
        }
        private void updateObject(ServiceOrder serviceOrder)
        {
            id.setText(serviceOrder.getOrderID());
            date.setText(serviceOrder.getCreationDate());

            // A recycled row first drops what it last showed; orders without activity lines, or
            // with an unknown status, leave those views empty.
            subject.setText("");
            this.status.setText("");
            this.status.setBackgroundResource(android.R.color.transparent);
            m_img.setImageResource(0);
            // Only the first activity line drives the subject, status and priority, and
            // getActivityLines must not return null.
            if(serviceOrder.getActivityLines().size() > 0) {
                subject.setText(serviceOrder.getActivityLines().get(0).getSubject());
                // The priority icon is worked out only when the first line has a status, so a line
                // without one shows no icon.
                if(serviceOrder.getActivityLines().get(0).getStatus() != null) {
                    ServiceOrderStatus status = Utils.getStatus(serviceOrder.getActivityLines().get(0).getStatus(), m_activity);
                    // When the status cannot be resolved, the label stays blank and transparent
                    // from the reset above.
                    if(status != null) {
                        this.status.setText(status.getStatusDescription());
                        this.status.setBackgroundResource(status.getStatusColor());
                    }
                    boolean isHighPrioritySelected = false;
                    boolean isMediumPrioritySelected = false;
                    // A priority that is null or not numeric makes parseInt throw, and nothing
                    // here catches it, so the row fails to bind.
                    int orderItemPriority = Integer.parseInt(serviceOrder.getActivityLines().get(0).getPriority());
                    isHighPrioritySelected = Utils.getSelectedHighMedPriority(Utils.getSelectedHighPriorities(context), orderItemPriority);
                    isMediumPrioritySelected = Utils.getSelectedHighMedPriority(Utils.getSelectedMediumPriorities(context), orderItemPriority);

                    // High is checked first, so a priority that appears in both selections, for
                    // example 1 in both, shows the high-priority icon.
                    if(isHighPrioritySelected){
                        m_img.setImageResource(R.drawable.high_priority);
                    } else if(isMediumPrioritySelected){
                        m_img.setImageResource(R.drawable.medium_priority);
                    } else {
                        m_img.setImageResource(0);
                    }
                } else {
                    this.status.setText("");
                    this.status.setBackgroundResource(android.R.color.transparent);
                }
            }
        }
    }
}
