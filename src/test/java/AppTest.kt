/*
 * Base for the Robolectric tests. Each test gets a fresh Host that launches MainActivity and is
 * closed afterwards. The shared helpers walk the screens in order: catalog, add-on, install
 * dialog, then download. Each step waits with idleUntil until the next screen's fragment and view
 * exist, since navigation and network work finish on later looper turns.
 */
package craftski.backpack.mod

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.sylanex.poemess.screens.install.InstallDialog
import app.sylanex.poemess.screens.mode.ModeFragment
import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import start.Host
import state.ModifiedInfo

/** Runs the app as the start does (Host), with steps that tests share. */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    lateinit var host: Host

    @Before
    fun launch() {
        // ModifiedInfo is a process-wide object, so a choice left by an earlier test would
        // otherwise carry into this one.
        ModifiedInfo.fileForInstall = null
        ModifiedInfo.shouldDownload = false
        host = Host()
    }

    @After
    fun close() = host.close()

    /**
     * The last fragment of the nav host's manager is the screen or dialog currently on top.
     */
    val fragment get() = host.navHost.childFragmentManager.fragments.last()
    /**
     * Found by type, so this still works while a dialog sits above the add-on screen.
     */
    val mode get() = host.navHost.childFragmentManager.fragments.first { it is ModeFragment } as ModeFragment

    fun destination() = host.nav.currentDestination!!.id

    fun text(id: Int) = host.activity.getString(id)

    /** Goes on from the splash screen by its own action, without waiting for the bar. */
    fun openCatalog(): RecyclerView {
        if (destination() == R.id.startFragment) host.nav.navigate(R.id.action_startFragment_to_catalogFragment)
        // Waits for rows to be drawn, not just for the request, so titles can read the row views.
        host.idleUntil { host.activity.findViewById<RecyclerView>(R.id.recyclerViewCatalog)?.childCount ?: 0 > 0 }
        return host.activity.findViewById(R.id.recyclerViewCatalog)
    }

    fun titles(list: RecyclerView) = (0 until list.childCount).map {
        list.getChildAt(it).findViewById<TextView>(R.id.textViewModeItemTitle).text.toString()
    }

    fun openMode(title: String): ModeFragment {
        val list = openCatalog()
        list.getChildAt(titles(list).indexOf(title)).performClick()
        // The wait also covers the view, because the fragment is added before its view is created.
        host.idleUntil { fragment is ModeFragment && fragment.view != null }
        return mode
    }

    fun openInstallDialog(): InstallDialog {
        mode.installText.performClick()
        host.idleUntil { fragment is InstallDialog && fragment.view != null }
        return fragment as InstallDialog
    }

    fun fileRow(dialog: InstallDialog, position: Int): View =
        dialog.recyclerViewFiles.findViewHolderForAdapterPosition(position)!!.itemView

    /** Marks the file in the install dialog and chooses it; the download follows. */
    fun download(title: String, position: Int): ModeFragment {
        host.grantStorage()
        val mode = openMode(title)
        val dialog = openInstallDialog()
        fileRow(dialog, position).performClick()
        dialog.textViewChoose.performClick()
        // The download counts as finished once the install button reads check.
        host.idleUntil { mode.installText.text == text(R.string.check) }
        return mode
    }
}
