package craftski.backpack.mod

import androidx.recyclerview.widget.LinearLayoutManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowToast
import state.ModifiedInfo

/**
 * Checks the add-on screen: the title, a description with its images removed, the slider's three
 * images, and arrows that stop at both ends. It also covers the subscription label for premium
 * add-ons and the toast when no add-on is chosen.
 */
class ModeScreenTest : AppTest() {
    @Test
    fun freeModeShowsTextSliderAndDownload() {
        val mode = openMode("Backpack Plus")
        assertEquals("Backpack Plus", mode.titleText.text.toString())
        val description = mode.descriptionText.text.toString()
        assertTrue(description.contains("A bigger backpack") && description.contains("right click"))
        // U+FFFC marks where an image span was; neither it nor raw img tags may remain in the
        // text.
        assertFalse(description.contains("\uFFFC") || description.contains("<img"))
        assertEquals(3, mode.sliderAdapter.itemCount)
        assertEquals(text(R.string.download), mode.installText.text.toString())

        val slider = mode.sliderRecyclerView.layoutManager as LinearLayoutManager
        // The looper runs first so the scroll has been laid out before the position is read.
        val shown = { host.idle(); slider.findFirstCompletelyVisibleItemPosition() }
        assertEquals(0, shown())
        mode.previousArrow.performClick()
        // Previous on the first image stays at 0.
        assertEquals(0, shown())
        mode.nextArrow.performClick()
        assertEquals(1, shown())
        mode.nextArrow.performClick()
        // Two taps on next from image 1 stop at the last image, 2.
        mode.nextArrow.performClick()
        assertEquals(2, shown())
        mode.previousArrow.performClick()
        assertEquals(1, shown())

        mode.backText.performClick()
        host.idle()
        assertEquals(R.id.catalogFragment, destination())
    }

    @Test
    fun premiumModeOffersSubscription() {
        assertEquals(text(R.string.available_with_sub), openMode("Golden Armor").installText.text.toString())
    }

    @Test
    fun noSelectedModeShowsErrorToast() {
        openCatalog()
        // The choice is cleared after the catalog loads, so the add-on screen opens with nothing
        // chosen.
        ModifiedInfo.currentMode = null
        host.nav.navigate(R.id.action_catalogFragment_to_modeFragment)
        host.idle()
        assertEquals(text(R.string.an_error_has_occur), ShadowToast.getTextOfLatestToast())
    }
}
