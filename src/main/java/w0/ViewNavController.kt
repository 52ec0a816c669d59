/*
 * Finds the NavController stored in a view's tag, either as a direct reference or through a
 * WeakReference. It is called like a plain function: ViewNavController(view).
 */
package w0

import android.view.View
import androidx.navigation.NavController
import craftski.backpack.mod.R
import java.lang.ref.WeakReference

object ViewNavController : (View) -> NavController? {
    override fun invoke(view: View): NavController? {
        // Tag holds the value directly or weakly; otherwise, or once cleared, null.
        return view.getTag(R.id.nav_controller_view_tag).let { tag -> if (tag is WeakReference<*>) tag.get() as NavController? else if (tag is NavController) tag else null }
    }
}
