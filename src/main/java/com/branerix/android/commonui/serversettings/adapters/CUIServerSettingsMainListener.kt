package com.branerix.android.commonui.serversettings.adapters

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.branerix.android.commonui.serversettings.data.CUIIServer

/**
 * What a server row's view holder tells the adapter about taps on the row and its icons.
 */
interface CUIServerSettingsMainListener {
    fun serverTapped(server: CUIIServer)
    fun serverLongTapped(server: CUIIServer)
    fun onContextMenuIconClicked(server: CUIIServer, view: View)
    fun startDrag(viewHolder: RecyclerView.ViewHolder)
}
