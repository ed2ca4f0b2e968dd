/*
 * Runs MainActivity under Robolectric with update managers replaced by fakes reporting version 133
 * available, then checks the dialog. One test expects an upgrade prompt whose button opens the
 * store page; the other cancels it and expects the next launch to show nothing.
 */
package tv.vhx

import android.content.Context
import android.content.DialogInterface.*
import com.google.android.play.core.appupdate.*
import com.google.android.play.core.appupdate.testing.*
import org.junit.*
import org.junit.runner.*
import org.robolectric.*
import org.robolectric.annotation.*
import org.robolectric.shadows.*

@Implements(AppUpdateManagerFactory::class)
object ShadowAppUpdateManagerFactory {
    // Counts create calls, so a test can tell whether a launch checked for updates.
    var asked = 0

    @JvmStatic @Implementation
    fun create(context: Context) = FakeAppUpdateManager(context).apply { asked++; setUpdateAvailable(133) }
}

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    private fun start() = Robolectric.setupActivity(MainActivity::class.java).run { ShadowAlertDialog.getLatestAlertDialog() }
    /**
     * JUnit makes a new instance per test, so each test launches the activity once here.
     */
    private val notice = start()

    @Test
    fun upgradeNoticeOpensStorePage() {
        // Visibility 8 is View.GONE, so the prompt has no visible negative button.
        Assert.assertEquals("New version Upgrade 8", "${Shadows.shadowOf(notice).title} ${notice.getButton(BUTTON_POSITIVE).text} ${notice.getButton(BUTTON_NEGATIVE).visibility}")
        notice.getButton(BUTTON_POSITIVE).performClick()
        ShadowLooper.idleMainLooper()
        Assert.assertEquals("market://details?id=tv.vhx", "${Shadows.shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity.data}")
    }

    @Test
    fun dismissIgnoresThisBuild() {
        notice.cancel()
        ShadowLooper.idleMainLooper()
        ShadowAppUpdateManagerFactory.asked = 0
        Assert.assertEquals("false 0", "${start().isShowing} ${ShadowAppUpdateManagerFactory.asked}")
    }
}
