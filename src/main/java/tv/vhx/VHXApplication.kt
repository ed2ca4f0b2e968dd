/*
 * Stores the application as a static context in onCreate, which the preferences and the store
 * launcher read. MainActivity asks UpdateAppVersionManager to check for an update and, if a
 * session is wanted, shows a dialog that the session closes through dismiss.
 */
package tv.vhx

import android.app.*
import android.content.*
import android.os.Bundle
import tv.vhx.notifications.NotificationViewHolder
import tv.vhx.notifications.update.UpdateAppVersionManager

class VHXApplication : Application() {
    override fun onCreate() {
        super.onCreate()
        context = this
    }

    companion object {
        /**
         * Set in onCreate; reading it before then throws.
         */
        lateinit var context: Context
        val preferences get() = Preferences(context)

        fun getString(resId: Int) = context.getString(resId)
        /**
         * NEW_TASK is needed because this starts an activity from the application context rather
         * than an activity.
         */
        fun openAppPageOnGooglePlay() = context.startActivity(Intent.parseUri("market://details?id=tv.vhx", 0).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }
}

class Preferences(context: Context) : SharedPreferences by context.getSharedPreferences("vhx", 0) {
    /**
     * With nothing stored, the default 0 matches, so only version code 0 counts as ignored.
     */
    fun shouldIgnoreUpdatesFor(versionCode: Int) = getInt("ignored", 0) == versionCode
    fun ignoreUpdatesFor(versionCode: Int) = edit().putInt("ignored", versionCode).apply()
}

class MainActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        UpdateAppVersionManager.checkUpdateAvailableAndThen {
            if (UpdateAppVersionManager.shouldStartSession)
                NotificationViewHolder(this).apply { UpdateAppVersionManager.startSession(this, ::dismiss); show() }
        }
    }
}
