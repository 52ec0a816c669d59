/*
 * Fetches the catalog over the network with Volley and shows it in a recycler view, hiding the
 * progress bar once showList runs. The request is built in onViewCreated. Its response and error
 * listeners receive this fragment. Back presses and item selection are handed to helper objects
 * that also hold the fragment.
 */
package app.sylanex.poemess.screens.catalog

import android.content.res.Resources
import android.os.Bundle
import android.util.Base64
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import androidx.core.os.ConfigurationCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import prisalia.CatalogBackPressedCallback
import prisalia.CatalogModeListener
import prisalia.ModeAdapter
import prisalia.ModesErrorListener
import prisalia.ModesResponseListener
import com.android.volley.RequestQueue
import com.android.volley.toolbox.StringRequest
import com.android.volley.toolbox.Volley
import craftski.backpack.mod.R
import java.nio.charset.StandardCharsets

class CatalogFragment : Fragment() {
    lateinit var recyclerViewCatalog: RecyclerView
    lateinit var progressBarCatalog: ProgressBar
    val adapter: ModeAdapter = ModeAdapter()
    /** Made with the first request and stopped with the fragment, so each new view reuses it. */
    private var requestQueue: RequestQueue? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        progressBarCatalog = view.findViewById(R.id.progressBarCatalog)
        recyclerViewCatalog = view.findViewById(R.id.recyclerViewCatalog)
        recyclerViewCatalog.adapter = adapter

        // The adapter lives as long as the fragment, so when the view is rebuilt with modes
        // already present, the request is skipped and the list is shown at once.
        if (adapter.modes.isNullOrEmpty()) {
            val modes = requireContext().resources.getString(R.string.mode_ids)
            // The choice between the two encoded addresses follows the device's system locale, not
            // the app's, so a Russian system language selects the first.
            val bytes = if (ConfigurationCompat.getLocales(Resources.getSystem().configuration)[0]?.language == "ru") {
                Base64.decode("aHR0cHM6Ly9sdWNreW1vZHMucnUvcnUvd3AtanNvbi93cC92Mi8xMjM=", Base64.URL_SAFE)
            } else {
                Base64.decode("aHR0cHM6Ly9sdWNreW1vZHMucnUvd3AtanNvbi93cC92Mi8xMjM=", Base64.URL_SAFE)
            }
            val decoded = String(bytes, StandardCharsets.UTF_8)
            StringRequest(
                (System.getProperty("catalog.base") ?: decoded.substring(0, decoded.length - 3)) + "posts?include=$modes&per_page=100&orderby=include",
                ModesResponseListener(this),
                ModesErrorListener(this)
            ).also { request -> (requestQueue ?: Volley.newRequestQueue(requireContext()).also { requestQueue = it }).add(request) }
        } else showList()

        // Tied to viewLifecycleOwner, so the callback is removed with the view and is not
        // registered twice across view rebuilds.
        requireActivity().onBackPressedDispatcher.addCallback(viewLifecycleOwner, CatalogBackPressedCallback(this))

        adapter.modeSelectListener = CatalogModeListener(this)
    }

    fun showList() {
        progressBarCatalog.visibility = View.INVISIBLE
        recyclerViewCatalog.visibility = View.VISIBLE
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stopping the queue here halts its dispatchers once the fragment ends.
        requestQueue?.stop()
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View = inflater.inflate(R.layout.catalog_screen, container, false)
}
