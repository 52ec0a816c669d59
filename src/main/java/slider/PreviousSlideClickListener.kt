/*
 * Uses moveSlide with step -1. From the first image, 0 - 1 = -1 is clamped back to 0, so the
 * slider stays put.
 */
package slider

import android.view.View
import androidx.recyclerview.widget.SnapHelper
import app.sylanex.poemess.screens.mode.ModeFragment

/** Shows the image before the one the snap helper shows, stopping at the first. */
class PreviousSlideClickListener(
    private val snapHelper: SnapHelper,
    private val fragment: ModeFragment
) : View.OnClickListener {
    override fun onClick(view: View) {
        moveSlide(snapHelper, fragment, -1)
    }
}
