/*
 * The second and third stars share the same steps: reset the stars, light the first two, and for
 * the third star light it as well. The rating ends at 2 or 3.
 */
package listeners

import android.view.View
import app.sylanex.poemess.screens.rating.RatingDialog
import craftski.backpack.mod.R

/**
 * Rating dialog stars; the code picks the reaction: 1 is the second star, 0 the third.
 */
class StarClickListener(
    private val owner: RatingDialog,
    private val action: Int
) : View.OnClickListener {
    override fun onClick(view: View) {
        owner.resetStars()
        owner.imageViewStarFirst.setImageResource(R.drawable.star_rated)
        owner.imageViewStarSecond.setImageResource(R.drawable.star_rated)
        // Any other code leaves the first two stars lit but keeps the rating unchanged.
        when (action) {
            1 -> RatingDialog.rating = 2
            0 -> {
                owner.imageViewStarThird.setImageResource(R.drawable.star_rated)
                RatingDialog.rating = 3
            }
        }
    }
}
