package com.branerix.android.commonui.serversettings.sharing

import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

/**
 * Hears which app the user chose in the sharing chooser, so a chooser closed without a choice can
 * be told apart.
 */
class CUIServerSharingBroadcastReceiver : BroadcastReceiver() {

    enum class Status { NONE, STARTED, SHARED, CANCELLED }

    override fun onReceive(context: Context, intent: Intent) {
        IntentChooserTracker.status = Status.SHARED
    }

    object IntentChooserTracker {

        /**
         * Read once the chooser has closed: CANCELLED when it was opened and no app was chosen.
         * Reading it consumes the outcome.
         */
        var status: Status = Status.NONE
            get() {
                val outcome = if (field == Status.STARTED) Status.CANCELLED else field
                field = Status.NONE
                return outcome
            }

        fun createChooser(target: Intent, title: String, context: Context): Intent {
            status = Status.STARTED
            val chosen = PendingIntent.getBroadcast(
                context,
                0,
                Intent(context, CUIServerSharingBroadcastReceiver::class.java),
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_MUTABLE
            )
            return Intent.createChooser(target, title, chosen.intentSender)
        }
    }
}
