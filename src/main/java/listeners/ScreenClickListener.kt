/*
 * Shares RatingDialog.rating with the other star listeners. The first star sets the rating to 1;
 * cancel closes the dialog without changing it.
 */
package listeners

import android.view.View
import app.sylanex.poemess.screens.rating.RatingDialog
import craftski.backpack.mod.R

/**
 * Rating dialog clicks; the code picks the reaction: 0 is the first star, 1 is cancel.
 */
class ScreenClickListener(
    private val owner: RatingDialog,
    private val action: Int
) : View.OnClickListener {
    override fun onClick(view: View) {
        when (action) {
            0 -> {
                // This clears any higher stars lit by an earlier tap.
                owner.resetStars()
                owner.imageViewStarFirst.setImageResource(R.drawable.star_rated)
                RatingDialog.rating = 1
            }
            1 -> owner.dismiss()
        }
    }
}
