/*
 * ModeItemClickListener calls this with the tapped row's current adapter position.
 */
package prisalia

/** Told which catalog row was tapped. */
interface ModeSelectListener {
    fun onModeSelected(position: Int)
}
