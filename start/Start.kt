// The start: MainActivity as a user runs it, under Robolectric with the host's part of Host.kt.
// It prints what the screens show whenever they settle, and takes one command a line from
// standard input until it ends:
//   tap <text or view id>   click the view that shows that text (or its row), or has that id
//   back                    press back
//   grant                   allow the storage permission the app asks for
//   alarm                   fire the daily reminder's alarm
//   quit                    close the app and end (so does the end of the input)
package start

import android.app.AlarmManager
import android.app.NotificationManager
import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import craftski.backpack.mod.R
import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.text.SimpleDateFormat
import kotlin.system.exitProcess

/**
 * Runs Start through JUnit so Robolectric's runner sets up the Android environment. It prints any
 * failure traces and exits with 0 on success, 1 otherwise.
 */
fun main() {
    val result = JUnitCore().run(Start::class.java)
    result.failures.forEach { println(it.trace) }
    exitProcess(if (result.wasSuccessful()) 0 else 1)
}

/**
 * One test method holds the whole interactive session, from launch to quit or end of input.
 */
@RunWith(RobolectricTestRunner::class)
class Start {
    private lateinit var host: Host
    /**
     * Toasts already printed; report prints only newer ones.
     */
    private var toasts = 0
    /**
     * Lazy because host.activity exists only after run has set host.
     */
    private val lit by lazy { ContextCompat.getDrawable(host.activity, R.drawable.star_rated)!!.constantState }

    @Test
    fun run() = Host().use { host ->
        this.host = host
        // Reads the reminder scheduled at launch; the !! fails the run if none was scheduled.
        val alarm = shadowOf(host.activity.getSystemService(AlarmManager::class.java)).nextScheduledAlarm!!
        // The interval is printed in hours: 86,400,000 ms prints 24.
        println("daily reminder from ${SimpleDateFormat("yyyy-MM-dd HH:mm").format(alarm.triggerAtMs)}, every ${alarm.intervalMs / 3_600_000} h")
        settle()
        // readLine gives null at the end of input, which ends the sequence just as quit does.
        generateSequence(::readLine).takeWhile { it != "quit" }.forEach { line ->
            println("> $line")
            // Takes the text after the first space, or an empty string when there is none.
            val argument = line.substringAfter(" ", "")
            // For tap, climbs from the found view through its parents to the first one with a
            // click listener, so tapping a row's text clicks the row. The not-found message also
            // prints when a view matches but no ancestor is clickable, because the let then yields
            // null.
            when (line.substringBefore(" ")) {
                "tap" -> find(argument)?.let { view ->
                    generateSequence(view) { it.parent as? View }.firstOrNull { it.hasOnClickListeners() }?.performClick()
                } ?: println("nothing shows \"$argument\"")
                "back" -> host.activity.onBackPressedDispatcher.onBackPressed()
                "grant" -> host.grantStorage()
                "alarm" -> alarm.operation!!.send()
                else -> println("commands: tap <text or id>, back, grant, alarm, quit")
            }
            // Every command, known or not, ends with the screen printed once it settles.
            settle()
        }
    }

    /** Runs the app until its screen has not changed for a second and a half, then prints it. */
    private fun settle() {
        var shown = screen()
        var since = System.currentTimeMillis()
        // The 1.5 s window restarts whenever the screen text changes, so the printout waits for
        // loading and animations to finish.
        while (System.currentTimeMillis() - since < 1500) {
            host.idle()
            // A finishing activity is destroyed here, so the screen reads as closed and roots
            // stops walking its views.
            if (host.activity.isFinishing && !host.activity.isDestroyed) host.controller.pause().stop().destroy()
            // Reporting runs each round, so toasts, started activities and notifications print as
            // they happen, before the screen.
            report()
            screen().let { if (it != shown) { shown = it; since = System.currentTimeMillis() } }
        }
        println(shown)
    }

    private fun report() {
        // shownToastCount counts every toast of the run, so comparing it with toasts finds the new
        // ones.
        if (ShadowToast.shownToastCount() > toasts) {
            toasts = ShadowToast.shownToastCount()
            println("toast: ${ShadowToast.getTextOfLatestToast()}")
        }
        // nextStartedActivity removes the intent from the queue, so each start prints once. For a
        // chooser, the wrapped intent's action, data and package are printed.
        shadowOf(host.activity).nextStartedActivity?.let { started ->
            val target = started.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java) ?: started
            println("started ${started.action}: ${target.action} ${target.data ?: ""} package ${target.`package`}")
        }
        val notifications = host.activity.getSystemService(NotificationManager::class.java)
        shadowOf(notifications).allNotifications.forEach {
            println("notification: ${it.extras.getString("android.title")}: ${it.extras.getString("android.text")}")
        }
        // Notifications are cancelled after printing, so each one prints only once.
        notifications.cancelAll()
    }

    /**
     * Dialogs have their own windows outside the activity's decor view, so their decor views are
     * added after it.
     */
    private fun roots(): List<View> = if (host.activity.isDestroyed) emptyList() else
        listOf(host.activity.window.decorView) + host.navHost.childFragmentManager.fragments
            .filterIsInstance<DialogFragment>().mapNotNull { it.dialog?.window?.decorView }

    private fun screen(): String {
        if (host.activity.isDestroyed) return "(the app is closed)"
        // The first line names the destination by its resource entry name, for example "==
        // catalogFragment".
        val lines = mutableListOf("== ${host.activity.resources.getResourceEntryName(host.nav.currentDestination!!.id)}")
        roots().forEach { describe(it, lines) }
        return lines.joinToString("\n")
    }

    private fun describe(view: View, lines: MutableList<String>) {
        // A hidden view is skipped together with all its children.
        if (!view.isShown) return
        when (view) {
            is TextView -> if (view.text.isNotEmpty()) {
                // The background color is printed without alpha as six hex digits; for example,
                // 0xFF4CAF50 prints #4CAF50.
                lines += "\"${view.text}\"" + ((view.background as? ColorDrawable)?.let { " on #%06X".format(it.color and 0xFFFFFF) } ?: "")
            }
            is ProgressBar -> lines += if (view.isIndeterminate) "(loading)" else "bar ${view.progress}/${view.max}"
            is ImageView -> if (view.id != View.NO_ID) {
                // Only image views with an id are listed; a star showing the rated drawable gets "
                // lit".
                lines += "[${view.resources.getResourceEntryName(view.id)}${if (view.drawable?.constantState == lit) " lit" else ""}]"
            }
            is ViewGroup -> {
                ((view as? RecyclerView)?.layoutManager as? LinearLayoutManager)?.takeIf { it.canScrollHorizontally() }?.let {
                    // A horizontal list is shown as a slider with a 1-based position, for example
                    // [image 2 of 3]. When no image is fully visible, -1 + 1 prints 0.
                    lines += "[image ${it.findFirstCompletelyVisibleItemPosition() + 1} of ${it.itemCount}]"
                }
                (0 until view.childCount).forEach { describe(view.getChildAt(it), lines) }
            }
        }
    }

    private fun find(target: String): View? {
        fun search(view: View): View? = when {
            !view.isShown -> null
            view is TextView && view.text.toString() == target -> view
            // Only positive ids are matched by name; runCatching covers an id with no resource
            // entry, whose lookup throws.
            view.id != View.NO_ID && view.id > 0 && runCatching { view.resources.getResourceEntryName(view.id) }.getOrNull() == target -> view
            view is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { search(view.getChildAt(it)) }
            else -> null
        }
        // The activity window is searched first, then the dialogs; the first match in tree order
        // wins.
        return roots().firstNotNullOfOrNull(::search)
    }
}
