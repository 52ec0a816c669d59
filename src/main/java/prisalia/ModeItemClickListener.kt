/*
 * The position is read from the holder at tap time; with no listener the tap is ignored.
 */
package prisalia

import android.view.View
import androidx.recyclerview.widget.RecyclerView

/** Hands the tapped row's position to the listener. */
class ModeItemClickListener(
    private val listener: ModeSelectListener?,
    private val holder: RecyclerView.ViewHolder
) : View.OnClickListener {
    override fun onClick(view: View) {
        listener?.onModeSelected(holder.adapterPosition)
    }
}
