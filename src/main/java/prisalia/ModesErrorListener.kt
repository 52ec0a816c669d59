/*
 * Volley calls this instead of ModesResponseListener when the catalog request fails. The adapter
 * is left untouched, and only the generic error toast appears.
 */
package prisalia

import android.widget.Toast
import app.sylanex.poemess.screens.catalog.CatalogFragment
import com.android.volley.Response
import com.android.volley.VolleyError
import craftski.backpack.mod.R

/** A failed catalog request shows the error toast. */
class ModesErrorListener(private val fragment: CatalogFragment) : Response.ErrorListener {
    override fun onErrorResponse(error: VolleyError?) {
        Toast.makeText(fragment.requireContext(), fragment.getString(R.string.an_error_has_occur), Toast.LENGTH_SHORT).show()
    }
}
