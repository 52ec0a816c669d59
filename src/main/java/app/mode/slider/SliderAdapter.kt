/*
 * RecyclerView adapter that shows one image per entry of imageUrls, loaded through Picasso with a
 * placeholder while it loads. Callers fill imageUrls directly, and the item count follows its
 * size.
 */
package app.mode.slider

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import craftski.backpack.mod.R
import com.squareup.picasso.Picasso

class SliderAdapter : RecyclerView.Adapter<SliderAdapter.SliderViewHolder>() {

    val imageUrls = ArrayList<String?>()

    override fun onBindViewHolder(holder: SliderViewHolder, position: Int) {
        val url = imageUrls[position]
        // Null or empty URLs skip loading entirely and leave the ImageView untouched.
        if (!url.isNullOrEmpty()) {
            val request = Picasso.get().load(imageUrls[position])
            request.placeholder(R.drawable.mode_placeholder)
            // With a null callback, the adapter is not told whether the load succeeded or failed.
            request.into(holder.imageView, null)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SliderViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val view = inflater.inflate(R.layout.slider_image_item, parent, false)
        return SliderViewHolder(view)
    }

    override fun getItemCount(): Int {
        return imageUrls.size
    }

    class SliderViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        /**
         * Nullable because findViewById returns null when the inflated layout has no view with
         * this id.
         */
        var imageView: ImageView? = itemView.findViewById(R.id.imageViewSliderItem)
    }

}
