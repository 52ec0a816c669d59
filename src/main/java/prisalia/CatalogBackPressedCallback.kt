/*
 * Registered enabled (true), so it takes every back press while its owner is active. Finishing the
 * activity skips any earlier back stack entries.
 */
package prisalia

import androidx.activity.OnBackPressedCallback
import app.sylanex.poemess.screens.catalog.CatalogFragment

/** Back on the catalog leaves the app instead of returning to the splash screen. */
class CatalogBackPressedCallback(private val fragment: CatalogFragment) : OnBackPressedCallback(true) {
    override fun handleOnBackPressed() {
        fragment.requireActivity().finish()
    }
}
