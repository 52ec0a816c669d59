/*
 * One listener class serves several buttons, and the action code picks the reaction in onClick.
 * Only code 2 is handled; any other code makes the tap do nothing.
 */
package listeners

import android.view.View
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController

/**
 * Click reactions of a screen; the code picks the reaction.
 */
class FragmentClickListener(
    private val owner: Fragment,
    private val action: Int
) : View.OnClickListener {
    override fun onClick(view: View) {
        when (action) {
            // ModeFragment's back text: back to the catalog
            2 -> owner.findNavController().popBackStack()
        }
    }
}
