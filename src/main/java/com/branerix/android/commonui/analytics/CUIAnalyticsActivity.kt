package com.branerix.android.commonui.analytics

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.annotation.StyleRes
import androidx.appcompat.app.AppCompatActivity

/**
 * Asks the user to share usage data. It always returns RESULT_OK with the boolean extra
 * [EXTRA_ANALYTICS_CHECKED], whether the user continues or goes back.
 */
class CUIAnalyticsActivity : AppCompatActivity() {

    private lateinit var checkBox: CheckBox

    override fun onCreate(savedInstanceState: Bundle?) {
        val themeId = intent.getIntExtra(EXTRA_THEME, 0)
        if (themeId != 0) {
            setTheme(themeId)
        }
        super.onCreate(savedInstanceState)
        setContentView(R.layout.cui_analytics_activity)

        findViewById<ImageView>(R.id.cui_analytics_icon).setImageResource(intent.getIntExtra(EXTRA_ICON, 0))
        findViewById<TextView>(R.id.cui_analytics_title).text =
            intent.getStringExtra(EXTRA_TITLE) ?: getString(R.string.cui_analytics_header)
        findViewById<TextView>(R.id.cui_analytics_message).text =
            intent.getStringExtra(EXTRA_MESSAGE) ?: getString(R.string.cui_analytics_message)
        checkBox = findViewById<CheckBox>(R.id.cui_analytics_checkbox)!!
        checkBox.isChecked = intent.getBooleanExtra(EXTRA_CHECKED, true)
        // Without the check box the user only takes note, and the given choice is returned.
        checkBox.visibility = if (intent.getBooleanExtra(EXTRA_SHOW_CHECK_BOX, true)) View.VISIBLE else View.GONE
        findViewById<Button>(R.id.cui_analytics_continue).setOnClickListener { finishWithResult() }
    }

    @Deprecated("Back also answers the question, with the check box as it is.")
    override fun onBackPressed() {
        finishWithResult()
    }

    private fun finishWithResult() {
        setResult(Activity.RESULT_OK, Intent().putExtra(EXTRA_ANALYTICS_CHECKED, checkBox.isChecked))
        finish()
    }

    companion object {
        const val EXTRA_ANALYTICS_CHECKED = "Analytics checked"
        private const val EXTRA_ICON = "cui_analytics_icon"
        private const val EXTRA_CHECKED = "cui_analytics_checked"
        private const val EXTRA_SHOW_CHECK_BOX = "cui_analytics_show_check_box"
        private const val EXTRA_TITLE = "cui_analytics_title"
        private const val EXTRA_MESSAGE = "cui_analytics_message"
        private const val EXTRA_THEME = "cui_analytics_theme"

        /**
         * Opens the screen for a result under [requestCode]. A null [title] or [message] shows the
         * library's own text.
         */
        fun show(
            activity: Activity,
            @DrawableRes icon: Int,
            checked: Boolean,
            showCheckBox: Boolean,
            title: String?,
            message: String?,
            @StyleRes theme: Int,
            requestCode: Int
        ) {
            val intent = Intent(activity, CUIAnalyticsActivity::class.java)
                .putExtra(EXTRA_ICON, icon)
                .putExtra(EXTRA_CHECKED, checked)
                .putExtra(EXTRA_SHOW_CHECK_BOX, showCheckBox)
                .putExtra(EXTRA_TITLE, title)
                .putExtra(EXTRA_MESSAGE, message)
                .putExtra(EXTRA_THEME, theme)
            activity.startActivityForResult(intent, requestCode)
        }
    }
}
