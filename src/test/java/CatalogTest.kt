package craftski.backpack.mod

import android.view.View
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowToast

/**
 * Checks the catalog against WordPressStub: the order of titles, the premium badges, and keeping
 * the list after returning from an add-on. It also covers leaving the app on back and the toast on
 * a failed request.
 */
class CatalogTest : AppTest() {
    /**
     * The stub's posts, in the order it returns them.
     */
    private val order = listOf("Quick Tools", "Backpack Plus", "Golden Armor")

    @Test
    fun listsModeIdsInOrderWithPremiumBadge() {
        val list = openCatalog()
        assertEquals(order, titles(list))
        assertEquals(View.INVISIBLE, host.activity.findViewById<View>(R.id.progressBarCatalog).visibility)
        val badges = (0 until list.childCount).map { list.getChildAt(it).findViewById<View>(R.id.imagePremium).visibility }
        assertEquals(listOf(View.INVISIBLE, View.INVISIBLE, View.VISIBLE), badges)

        // back from an add-on: the list loaded before, without a new request
        host.stub.close()
        list.getChildAt(0).performClick()
        host.idleUntil { destination() == R.id.modeFragment }
        host.activity.onBackPressedDispatcher.onBackPressed()
        assertEquals(order, titles(openCatalog()))
        assertEquals(0, ShadowToast.shownToastCount())

        host.activity.onBackPressedDispatcher.onBackPressed()
        assertTrue(host.activity.isFinishing)
    }

    @Test
    fun failedRequestShowsErrorToast() {
        // The stub is closed before leaving the splash screen, so the first catalog request fails.
        host.stub.close()
        host.nav.navigate(R.id.action_startFragment_to_catalogFragment)
        host.idleUntil { ShadowToast.shownToastCount() > 0 }
        assertEquals(text(R.string.an_error_has_occur), ShadowToast.getTextOfLatestToast())
    }
}
