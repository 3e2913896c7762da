package com.branerix.android.commonui.serversettings.adapters

import android.annotation.SuppressLint
import androidx.recyclerview.widget.DiffUtil
import com.branerix.android.commonui.serversettings.data.CUIIServer

/**
 * A server is the same item when its ID is; its row changes when anything the row shows does.
 */
class CUIServerDiffCallback : DiffUtil.ItemCallback<CUIIServer>() {
    override fun areItemsTheSame(oldItem: CUIIServer, newItem: CUIIServer): Boolean =
        oldItem.ID == newItem.ID

    @SuppressLint("DiffUtilEquals")
    override fun areContentsTheSame(oldItem: CUIIServer, newItem: CUIIServer): Boolean =
        oldItem.name == newItem.name && oldItem.URL == newItem.URL &&
                oldItem.isSelected == newItem.isSelected && oldItem.isMDMServer() == newItem.isMDMServer()
}
