/*
 * Reads the holder's position at tap time, not at construction, so a row that has moved reports
 * its current place. The view passed on is the row view given at construction, not the clicked
 * one. With no listener the tap does nothing.
 */
package installfiles

import android.view.View
import androidx.recyclerview.widget.RecyclerView

/** Hands the tapped file's position and its row view to the listener. */
class FileItemClickListener(
    private val listener: FileSelectListener?,
    private val holder: RecyclerView.ViewHolder,
    private val view: View
) : View.OnClickListener {
    override fun onClick(clicked: View) {
        listener?.onFileSelected(holder.adapterPosition, view)
    }
}
