package craftski.backpack.mod

import android.content.Intent
import androidx.core.content.ContextCompat
import app.sylanex.poemess.screens.rating.RatingDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.robolectric.Shadows.shadowOf

/**
 * Drives the rating dialog over the add-on screen. Each star tap sets the rating and lights that
 * many stars. Rate opens the store page for a rating of 4 or more, while lower ratings or cancel
 * just close the dialog.
 */
class RatingTest : AppTest() {
    private fun openRating(): RatingDialog {
        // The test navigates straight from the add-on screen, where this action starts, instead of
        // going through two installs.
        host.nav.navigate(R.id.action_modeFragment_to_ratingDialog)
        host.idleUntil { fragment is RatingDialog && fragment.view != null }
        return fragment as RatingDialog
    }

    /** Rating and how many stars are lit after a tap on the star. */
    private fun tap(dialog: RatingDialog, star: Int): Pair<Int, Int> {
        val stars = with(dialog) { listOf(imageViewStarFirst, imageViewStarSecond, imageViewStarThird, imageViewStarFourth, imageViewStarFifth) }
        stars[star - 1].performClick()
        // Lit stars are compared by drawable constant state, since each view holds its own
        // drawable instance.
        val rated = ContextCompat.getDrawable(host.activity, R.drawable.star_rated)!!.constantState
        return RatingDialog.rating to stars.count { it.drawable.constantState == rated }
    }

    @Test
    fun starsSetRatingAndRateOpensStorePage() {
        openMode("Backpack Plus")
        val dialog = openRating()
        // A freshly opened dialog has a rating of 0, meaning no star has been tapped.
        assertEquals(0, RatingDialog.rating)
        // The mixed order, going down and up, checks that each tap clears stars lit by an earlier,
        // higher one.
        for (star in listOf(5, 3, 1, 2, 4, 5)) assertEquals(star to star, tap(dialog, star))
        dialog.textViewRate.performClick()
        val store = shadowOf(host.activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, store.action)
        assertEquals("market://details?id=craftski.backpack.mod", store.dataString)
        host.idle()
        assertEquals(R.id.modeFragment, destination())
    }

    @Test
    fun lowRatingSendsNothingAndCancelCloses() {
        openMode("Backpack Plus")
        val dialog = openRating()
        tap(dialog, 2)
        dialog.textViewRate.performClick()
        host.idle()
        // A rating of 2 is below 4, so no activity starts.
        assertNull(shadowOf(host.activity).nextStartedActivity)
        assertEquals(R.id.modeFragment, destination())

        openRating().textViewCancel.performClick()
        host.idle()
        assertEquals(R.id.modeFragment, destination())
    }
}
