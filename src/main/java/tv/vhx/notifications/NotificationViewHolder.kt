/*
 * Links a dialog to a session that fills it and reacts to it. A session's start binds the dialog
 * first, then routes each button press or cancel, as an Action, to handleAction; finishSession
 * runs the callback its opener supplied.
 */
package tv.vhx.notifications

import android.app.AlertDialog
import android.content.Context

abstract class AbstractNotificationManager {
    abstract val shouldStartSession: Boolean
    abstract fun startSession(notificationViewHolder: NotificationViewHolder, onSessionFinished: () -> Unit): NotificationSession
}

abstract class NotificationSession(private val notificationViewHolder: NotificationViewHolder, private val onSessionFinished: () -> Unit) {
    fun start() {
        bindViewHolder(notificationViewHolder)
        notificationViewHolder.onAction = ::handleAction
    }

    abstract fun bindViewHolder(notificationViewHolder: NotificationViewHolder)
    abstract fun handleAction(action: NotificationViewHolder.Action)
    fun finishSession() = onSessionFinished()
}

class NotificationViewHolder(context: Context) : AlertDialog(context) {
    enum class Action { POSITIVE, NEGATIVE, DISMISS }

    /**
     * The default does nothing, so input before a session starts is dropped.
     */
    var onAction: (Action) -> Unit = {}
    /**
     * A cancel, such as back or cancel(), reports DISMISS.
     */
    init { setOnCancelListener { onAction(Action.DISMISS) } }
    fun setPositiveButtonTitle(text: String) = setButton(BUTTON_POSITIVE, text) { _, _ -> onAction(Action.POSITIVE) }
    fun setNegativeButtonTitle(text: String?) = setButton(BUTTON_NEGATIVE, text) { _, _ -> onAction(Action.NEGATIVE) }
}
