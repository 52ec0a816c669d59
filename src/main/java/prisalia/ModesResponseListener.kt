/*
 * Parses the response as a JSON array of posts and appends one ModeData per post to the adapter's
 * list. It then refreshes the list and shows it.
 */
package prisalia

import app.sylanex.poemess.screens.catalog.CatalogFragment
import com.android.volley.Response
import models.FileData
import models.ModeData
import org.json.JSONArray

/** Reads the WordPress posts, in the order given, into the catalog's list. */
class ModesResponseListener(private val fragment: CatalogFragment) : Response.Listener<String> {
    override fun onResponse(response: String) {
        val posts = JSONArray(response)
        for (i in 0 until posts.length()) {
            val post = posts.getJSONObject(i)
            // acf is optional: without it, premium is false and the file list is empty. Title and
            // content are required, so a post lacking them throws.
            val acf = post.optJSONObject("acf")
            val files = acf?.optJSONArray("files") ?: JSONArray()
            // Items are appended, never cleared, so each response adds to whatever the list
            // already holds.
            fragment.adapter.modes.add(
                ModeData(
                    post.getJSONObject("title").getString("rendered"),
                    post.optString("jetpack_featured_media_url"),
                    acf?.optBoolean("premium") ?: false,
                    post.getJSONObject("content").getString("rendered"),
                    (0 until files.length()).map { j ->
                        files.getJSONObject(j).let { FileData(it.getString("name"), it.getString("url")) }
                    }
                )
            )
        }
        // The list gets one full refresh after the loop rather than one per item.
        fragment.adapter.notifyDataSetChanged()
        fragment.showList()
    }
}
