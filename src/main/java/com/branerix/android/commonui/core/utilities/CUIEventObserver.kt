package com.branerix.android.commonui.core.utilities

import androidx.lifecycle.Observer

/**
 * Observes [CUIEvent]s and passes their data on once, skipping events already handled and
 * events without data.
 */
class CUIEventObserver<T : Any>(private val onEventUnhandledData: (T) -> Unit) : Observer<CUIEvent<T?>> {
    override fun onChanged(event: CUIEvent<T?>?) {
        event?.dataIfNotHandled?.let(onEventUnhandledData)
    }
}
