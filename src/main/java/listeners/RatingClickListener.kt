/*
 * Handles the rating dialog's fifth star and rate button through the dialog's star views and the
 * shared RatingDialog.rating. The rate button reads whatever rating the star listeners last stored
 * there.
 */
package listeners

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.Toast
import app.sylanex.poemess.screens.rating.RatingDialog
import craftski.backpack.mod.R

/**
 * Rating dialog clicks; the code picks the reaction: 1 is the fifth star, 0 is rate.
 */
class RatingClickListener(
    private val owner: RatingDialog,
    private val action: Int
) : View.OnClickListener {
    override fun onClick(view: View) {
        when (action) {
            1 -> {
                // Stars are reset first and then all five are lit, so the stars shown match a
                // rating of 5 whatever was lit before.
                owner.resetStars()
                listOf(
                    owner.imageViewStarFirst, owner.imageViewStarSecond, owner.imageViewStarThird,
                    owner.imageViewStarFourth, owner.imageViewStarFifth
                ).forEach { it.setImageResource(R.drawable.star_rated) }
                RatingDialog.rating = 5
            }
            0 -> {
                // A good rating goes on to this app's page in the store
                if (RatingDialog.rating >= 4) {
                    // Without a store app the start throws; the toast reports it, and the dialog
                    // still closes below.
                    try {
                        owner.startActivity(
                            Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + owner.requireContext().packageName))
                        )
                    } catch (ex: ActivityNotFoundException) {
                        Toast.makeText(owner.requireContext(), owner.getString(R.string.an_error_has_occur), Toast.LENGTH_SHORT).show()
                    }
                }
                // This runs for every rating, so a rating under 4 just closes the dialog.
                owner.dismiss()
            }
        }
    }
}
