package com.branerix.android.commonui.serversettings.adapters

import androidx.recyclerview.widget.RecyclerView

/**
 * Maps a selection key (a server's ID) to the adapter position of its row.
 */
class CUIServerKeyProvider(private val adapter: CUIServerSettingsMainAdapter) {

    fun getPosition(key: String): Int =
        adapter.getItemById(key)?.let { adapter.getAdapterPosition(it) } ?: RecyclerView.NO_POSITION
}
