package craftski.backpack.mod

import android.app.AlarmManager
import android.app.NotificationManager
import android.view.View
import android.widget.ProgressBar
import app.sylanex.Application
import app.sylanex.poemess.screens.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import w0.ViewNavController
import java.lang.ref.WeakReference
import java.util.Calendar

/**
 * Checks app start: the splash bar fills before the catalog opens, and the daily reminder alarm is
 * set at the install time of day. The reminder is shown only while MainActivity is gone. It also
 * covers ViewNavController's lookups.
 */
class StartTest : AppTest() {
    @Test
    fun splashBarFillsThenCatalogOpens() {
        assertTrue(host.activity.application is Application)
        assertNull(host.activity.supportActionBar)
        assertEquals(R.id.startFragment, destination())
        val bar = host.activity.findViewById<ProgressBar>(R.id.progressBarStartScreen)
        host.idleUntil { destination() == R.id.catalogFragment }
        // The catalog opens only after the bar has reached its max.
        assertEquals(bar.max, bar.progress)
    }

    @Test
    fun dailyReminderAtInstallTimeOnlyWhileMainScreenClosed() {
        val app = host.activity.application
        // installed at 14:37 UTC
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).firstInstallTime = (14 * 60 + 37) * 60_000L
        // Recreating makes the app schedule the alarm again from the new install time.
        host.controller.recreate()
        // single() requires that recreating leaves one alarm, not a second.
        val alarm = shadowOf(app.getSystemService(AlarmManager::class.java)).scheduledAlarms.single()
        val at = Calendar.getInstance().apply { timeInMillis = alarm.triggerAtMs }
        assertEquals("14:37", "${at.get(Calendar.HOUR_OF_DAY)}:${at.get(Calendar.MINUTE)}")
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.intervalMs)

        val notifications = shadowOf(app.getSystemService(NotificationManager::class.java))
        // While the activity runs, firing the alarm posts nothing.
        alarm.operation!!.send()
        host.idle()
        assertEquals(0, notifications.size())

        // Once the activity is destroyed, the same alarm posts one notification that opens
        // MainActivity.
        host.controller.pause().stop().destroy()
        alarm.operation!!.send()
        host.idle()
        val notification = notifications.allNotifications.single()
        assertEquals(text(R.string.app_name), notification.extras.getString("android.title"))
        assertEquals(text(R.string.notification_text), notification.extras.getString("android.text"))
        assertEquals(MainActivity::class.java.name, shadowOf(notification.contentIntent).savedIntent.component!!.className)
    }

    @Test
    fun navControllerFoundOnView() {
        // The nav host's view carries its controller in the tag directly.
        assertSame(host.nav, ViewNavController(host.navHost.requireView()))
        val view = View(host.activity)
        // A fresh view without the tag gives null.
        assertNull(ViewNavController(view))
        view.setTag(R.id.nav_controller_view_tag, WeakReference(host.nav))
        assertSame(host.nav, ViewNavController(view))
    }
}
