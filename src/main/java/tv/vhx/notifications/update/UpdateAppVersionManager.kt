/*
 * Decides whether to show an in-app notice that a newer app version is on Google Play.
 * checkUpdateAvailableAndThen asks the Play update service, caches the answer in
 * hasUpdateAvailable and then calls its callback, so it must run before shouldStartSession is
 * read. UpdateVersionSession shows the notice; declining or dismissing it stores an ignore
 * preference for version code 132, which suppresses both later checks and sessions.
 */
package tv.vhx.notifications.update

import com.google.android.play.core.appupdate.AppUpdateManagerFactory
import com.google.android.play.core.install.model.UpdateAvailability
import tv.vhx.R
import tv.vhx.VHXApplication
import tv.vhx.notifications.AbstractNotificationManager
import tv.vhx.notifications.NotificationSession
import tv.vhx.notifications.NotificationViewHolder

object UpdateAppVersionManager : AbstractNotificationManager() {

    /**
     * Null until a check succeeds; null and false both keep shouldStartSession false.
     */
    private var hasUpdateAvailable: Boolean? = null

    override fun startSession(notificationViewHolder: NotificationViewHolder, onSessionFinished: () -> Unit): NotificationSession {
        return UpdateVersionSession(notificationViewHolder, onSessionFinished)
    }

    override val shouldStartSession: Boolean
        get() = hasUpdateAvailable == true && !ignoreUpdatesForCurrentVersion

    // 132 is the version code of the current build
    private var ignoreUpdatesForCurrentVersion: Boolean
        get() = VHXApplication.preferences.shouldIgnoreUpdatesFor(132)
        set(value) = VHXApplication.preferences.ignoreUpdatesFor(if(value) 132 else 0)

    /**
     * Returns Any because one branch yields the callback's result and the other the Play task; on
     * failure afterCheck still runs but the cached flag is left unchanged.
     */
    fun checkUpdateAvailableAndThen(afterCheck: () -> Unit): Any {

        return if (ignoreUpdatesForCurrentVersion) {
            afterCheck()

        } else {
            val appUpdateManager = AppUpdateManagerFactory.create(VHXApplication.context)

            appUpdateManager.appUpdateInfo
                .addOnFailureListener { afterCheck() }
                .addOnSuccessListener { appUpdateInfo ->
                    hasUpdateAvailable = appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE
                    afterCheck()
                }
        }
    }

    class UpdateVersionSession(notificationViewHolder: NotificationViewHolder, onSessionFinished: () -> Unit) : NotificationSession(notificationViewHolder, onSessionFinished) {
        init {
            // The session starts as soon as it is constructed, so startSession hands back a
            // running session.
            start()
        }

        override fun bindViewHolder(notificationViewHolder: NotificationViewHolder) {
            notificationViewHolder.setTitle(VHXApplication.getString(R.string.browse_notification_upgrade_notice_text))
            notificationViewHolder.setPositiveButtonTitle(VHXApplication.getString(R.string.browse_notification_upgrade_notice_button))
            notificationViewHolder.setNegativeButtonTitle(null)
        }

        override fun handleAction(action: NotificationViewHolder.Action) {
            when (action) {
                NotificationViewHolder.Action.POSITIVE -> VHXApplication.openAppPageOnGooglePlay()
                // Both actions store the ignore flag, so later checks skip the Play query.
                NotificationViewHolder.Action.NEGATIVE,
                NotificationViewHolder.Action.DISMISS -> UpdateAppVersionManager.ignoreUpdatesForCurrentVersion = true
            }
           // Runs after every action, including POSITIVE.
           finishSession()
        }
    }

}
