package craftski.backpack.mod

import android.content.Intent
import android.net.Uri
import android.view.View
import app.sylanex.poemess.screens.mode.ModeFragment
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/**
 * Follows the install button through download, check, install and launch. It checks the launch
 * intent and the toast shown when launch fails, and that the rating dialog appears on the second
 * finished install.
 */
class InstallLaunchTest : AppTest() {
    /** Check, then install; gives the destination shown when the button reads launch. */
    private fun checkAndInstall(mode: ModeFragment): Int {
        mode.installText.performClick()
        // The bar is visible while the check runs.
        assertEquals(View.VISIBLE, mode.installProgress.visibility)
        host.idleUntil { mode.installText.text == text(R.string.install) }
        mode.installText.performClick()
        host.idleUntil { mode.installText.text == text(R.string.launch) }
        return destination()
    }

    @Test
    fun checkInstallLaunchAndEverySecondInstallAsksForRating() {
        // finishedInstalls is a static counter; zeroing it makes this the first install whatever
        // ran before.
        ModeFragment.finishedInstalls = 0
        var mode = download("Quick Tools", 0)
        assertEquals(R.id.modeFragment, checkAndInstall(mode))

        // With checkActivities(true), starting an unresolved activity throws, so launch shows the
        // error toast; with false, the start is recorded.
        shadowOf(host.activity.application).checkActivities(true)
        mode.installText.performClick()
        assertEquals(text(R.string.an_error_has_occur), ShadowToast.getTextOfLatestToast())
        shadowOf(host.activity.application).checkActivities(false)
        mode.installText.performClick()
        val chooser = shadowOf(host.activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val game = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals("com.mojang.minecraftpe", game.`package`)
        val uri = game.getParcelableExtra(Intent.EXTRA_STREAM, Uri::class.java)!!
        // The game receives the file through FileProvider's content URI under the external
        // Download folder.
        assertEquals("content://craftski.backpack.mod.provider/external/Download/aboba/quick-tools.mcpack", uri.toString())

        mode.backText.performClick()
        host.idle()
        // the first file is still the chosen one: a tap on it would unmark it
        mode = download("Quick Tools", 1)
        // On the second finished install, the rating dialog becomes the destination.
        assertEquals(R.id.ratingDialog, checkAndInstall(mode))
    }
}
