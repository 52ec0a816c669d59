package prisalia

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.squareup.picasso.Picasso
import craftski.backpack.mod.R
import models.ModeData

/**
 * Адаптер, позволяющий устанавливать представления моделей игровых
 * модов.
 */
class ModeAdapter : RecyclerView.Adapter<ModeAdapter.ModeViewHolder>() {

    /**
     * Кастомный обработчик нажатия на представление,
     * который позволит перейти на фрагмент текущего мода.
     */
    var modeSelectListener: ModeSelectListener? = null

    /**
     * Список с данными о модах.
     */
    val modes: ArrayList<ModeData> =
        ArrayList()

    /**
     * Данная реализация позволяет наполнить представления данными
     * модов. Находит соотвествующие данном номеру представления
     * и заполняет картинки и тайтл.
     */
    override fun onBindViewHolder(holder: ModeViewHolder, position: Int) {
        // position stays below modes.size because getItemCount reports that size.
        val modeData = modes[position]

        /* тайтл */
        holder.title?.text = modeData.title

        /* картинка */
        val url = modeData.imageUrl
        // A null or empty URL never reaches Picasso as a path; the placeholder drawable is loaded
        // instead.
        if (url != null && url.isNotEmpty()) {
            Picasso.get()
                .load(modeData.imageUrl)
                .placeholder(R.drawable.mode_placeholder)
                .into(holder.picture, null)
        } else {
            // This branch also goes through Picasso, so a new request replaces any pending one for
            // a recycled row. A reused row then does not end up with the previous mode's image.
            Picasso.get()
                .load(R.drawable.mode_placeholder)
                .into(holder.picture, null)
        }

        /* плашка премиум мода */
        if (modeData.premium) {
            // Both branches set the visibility because holders are reused. INVISIBLE keeps the
            // badge's space in the layout.
            holder.premiumBadge?.visibility = View.VISIBLE
        } else {
            holder.premiumBadge?.visibility = View.INVISIBLE
        }
    }

    /**
     * Данная реализация позволяет создавать кастомные представления на основе
     * соответствующего макета.
     */
    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ) = ModeViewHolder(
        LayoutInflater
            .from(parent.context)
            .inflate(
                R.layout.mode_item,
                parent,
                false
            ),
        modeSelectListener
    )

    override fun getItemCount() =
        modes.size

    /**
     * Класс, описывающий держателя кастомных представлений из макета. Позволяет
     * заранее найти все view, которые используются в макете для отображения
     * данных.
     */
    class ModeViewHolder(
        view: View,
        listener: ModeSelectListener?
    ) : RecyclerView.ViewHolder(view) {
        /** Указатель на собственно сам объект ImageView, используемый в качестве превью.*/
        var picture: ImageView? = itemView.findViewById(R.id.imageViewModeItemPicture)

        /** Указатель на объект TextView, используемый в качестве отображения названия текущего мода.*/
        var title: TextView? = itemView.findViewById(R.id.textViewModeItemTitle)

        /** Указатель на объект ImageView, который становится видимым только для
         * премиальных модов. */
        var premiumBadge: ImageView? = itemView.findViewById(R.id.imagePremium)

        /**
         * The listener is captured when the holder is created. Assigning modeSelectListener later
         * affects only holders created after that.
         */
        init {
            // устанавливаем обработчик нажатий
            view.setOnClickListener(ModeItemClickListener(listener, this))
        }
    }
}
