/*
 * The next and previous arrows share moveSlide, which steps from the image the snap helper
 * currently snaps to.
 */
package slider

import android.view.View
import androidx.recyclerview.widget.SnapHelper
import app.sylanex.poemess.screens.mode.ModeFragment

/** Shows the image after the one the snap helper shows, stopping at the last. */
class NextSlideClickListener(
    private val snapHelper: SnapHelper,
    private val fragment: ModeFragment
) : View.OnClickListener {
    override fun onClick(view: View) {
        moveSlide(snapHelper, fragment, 1)
    }
}

internal fun moveSlide(snapHelper: SnapHelper, fragment: ModeFragment, step: Int) {
    // With no layout manager or no snapped view, the tap does nothing.
    val layoutManager = fragment.sliderRecyclerView.layoutManager ?: return
    val shown = snapHelper.findSnapView(layoutManager) ?: return
    val target = layoutManager.getPosition(shown) + step
    // The target is clamped to the list: on the last of 3 images, 2 + 1 = 3 becomes 2.
    fragment.sliderRecyclerView.scrollToPosition(target.coerceIn(0, fragment.sliderAdapter.itemCount - 1))
}
