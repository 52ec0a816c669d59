/*
 * FileItemClickListener calls this once per row tap, with the row's current adapter position.
 */
package installfiles

import android.view.View

/** Told which file row was tapped, with the row's view. */
interface FileSelectListener {
    fun onFileSelected(position: Int, view: View)
}
