package craftski.backpack.mod

import android.Manifest
import android.graphics.drawable.ColorDrawable
import android.view.View
import androidx.core.content.ContextCompat
import data.ModeRepository
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import java.io.File

/**
 * Exercises the install dialog and ShouldDownloadObserver against the stub. A chosen file must
 * land byte for byte as the only file in the download folder. Storage must be requested when it is
 * not granted. A file marked and then unmarked must start no download.
 */
class DownloadTest : AppTest() {
    /**
     * Row marking is read from the row's plain color background.
     */
    private fun color(view: View) = (view.background as ColorDrawable).color

    @Test
    fun chosenFileDownloadsAndButtonReadsCheck() {
        // Position 1 is the second file, backpack-plus-lite.mcpack.
        val mode = download("Backpack Plus", 1)
        val file = File(mode.getDownloadDir(host.activity), "backpack-plus-lite.mcpack")
        assertArrayEquals(File("stubs/wordpress/files/backpack-plus-lite.mcpack").readBytes(), file.readBytes())
        // A single entry in the folder shows the other file was not downloaded too.
        assertEquals(listOf(file.name), file.parentFile!!.list()!!.toList())
        assertEquals(View.INVISIBLE, mode.installProgress.visibility)
    }

    @Test
    fun withoutPermissionItIsAskedFor() {
        // grantStorage is not called here, so the tap must request the permission and stay on the
        // add-on screen.
        openMode("Backpack Plus").installText.performClick()
        host.idle()
        val asked = shadowOf(host.activity).lastRequestedPermission!!.requestedPermissions.toList()
        assertTrue(asked.contains(Manifest.permission.WRITE_EXTERNAL_STORAGE))
        assertEquals(R.id.modeFragment, destination())
    }

    @Test
    fun secondTapUnmarksAndChooseStartsNothing() {
        host.grantStorage()
        val mode = openMode("Backpack Plus")
        val dialog = openInstallDialog()
        assertEquals(listOf("backpack-plus.mcpack", "backpack-plus-lite.mcpack"), dialog.fileAdapter.files.map { it.name })
        val row = fileRow(dialog, 0)
        row.performClick()
        assertEquals(ContextCompat.getColor(host.activity, R.color.file_choose_color), color(row))
        row.performClick()
        assertEquals(ContextCompat.getColor(host.activity, R.color.file_unchoose_color), color(row))
        dialog.textViewChoose.performClick()
        host.idle()
        assertEquals(R.id.modeFragment, destination())
        assertEquals(text(R.string.download), mode.installText.text.toString())
        assertFalse(ModeRepository.isProcessing)
        // list() gives null when the folder does not exist, so nothing was written.
        assertNull(File(mode.getDownloadDir(host.activity)).list())
    }
}
