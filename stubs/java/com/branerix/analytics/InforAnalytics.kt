/*
 * Stand-in for the analytics client library (its service can't be reached here): it records
 * what the app tells it, the sessions, events and pages, in memory and in the log.
 */
package com.branerix.analytics

import android.app.Application
import android.util.Log
import androidx.lifecycle.Lifecycle
import com.branerix.analytics.models.ClientConfig
import com.branerix.analytics.models.SessionInfo

object InforAnalytics {

    private const val TAG = "InforAnalytics"

    var config: ClientConfig? = null
        private set
    var session: SessionInfo? = null
        private set
    /** Every event and page tracked, in order, as "event: name" or "page: name". */
    val recorded = mutableListOf<String>()

    fun initWith(application: Application, config: ClientConfig) {
        this.config = config
        Log.i(TAG, "init ${config.appName}")
    }

    fun startSession(session: SessionInfo) {
        this.session = session
        Log.i(TAG, "session of ${session.userGuid}")
    }

    fun trackEvent(name: String, fields: Map<String, String>) {
        record("event: $name $fields")
    }

    fun trackPage(name: String, lifecycle: Lifecycle, fields: Map<String, String>) {
        record("page: $name $fields")
    }

    fun endSession() {
        Log.i(TAG, "session ended")
        session = null
    }

    private fun record(entry: String) {
        recorded.add(entry)
        Log.i(TAG, entry)
    }
}
