package w0

import android.view.View
import androidx.navigation.NavController as i_2
import craftski.backpack.mod.R
import java.lang.ref.WeakReference

object e0_2 : (View) -> i_2? {
    override fun invoke(view: View): i_2? {
        // Tag holds the value directly or weakly; otherwise, or once cleared, null.
        return view.getTag(R.id.nav_controller_view_tag).let { tag -> if (tag is WeakReference<*>) tag.get() as i_2? else if (tag is i_2) tag else null }
    }
}
