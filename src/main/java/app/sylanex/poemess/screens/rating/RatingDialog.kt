package app.sylanex.poemess.screens.rating

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import craftski.backpack.mod.R
import installfiles.ActionClickListener
import listeners.RatingClickListener
import listeners.ScreenClickListener
import listeners.StarClickListener

/**
 * Диалоговое окно рейтинга мода.
 */
class RatingDialog : DialogFragment(R.layout.rating_screen) {

    /**
     * The star views are public so that click listeners holding this dialog can redraw them.
     * Reading them before onViewCreated throws UninitializedPropertyAccessException.
     */
    lateinit var imageViewStarFirst: ImageView

    lateinit var imageViewStarSecond: ImageView

    lateinit var imageViewStarThird: ImageView

    lateinit var imageViewStarFourth: ImageView

    lateinit var imageViewStarFifth: ImageView

    lateinit var textViewRate: TextView

    lateinit var textViewCancel: TextView

    private lateinit var host: FragmentActivity

    /**
     * Обработчик после создания view. Привязывает все необходимы view к объекта
     * данного класса, а также устанавливает обработчики нажатий.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {

        // Привязка view
        imageViewStarFirst = view.findViewById(R.id.imageViewStarFirst)
        imageViewStarSecond = view.findViewById(R.id.imageViewStarSecond)
        imageViewStarThird = view.findViewById(R.id.imageViewStarThird)
        imageViewStarFourth = view.findViewById(R.id.imageViewStarFourth)
        imageViewStarFifth = view.findViewById(R.id.imageViewStarFifth)

        textViewRate = view.findViewById(R.id.textViewRate)
        textViewCancel = view.findViewById(R.id.textViewCancel)

        // requireActivity throws IllegalStateException if the dialog is not attached to an
        // activity.
        host = requireActivity()

        // Стандартное значение оценки мода
        rating = DEFAULT_RATING

        // Установка реакции на нажатие на view оценки
        imageViewStarFirst.setOnClickListener(ScreenClickListener(this, 0))
        imageViewStarSecond.setOnClickListener(
            StarClickListener(
                this,
                1
            )
        )
        imageViewStarThird.setOnClickListener(
            StarClickListener(
                this,
                0
            )
        )
        // Code 2 falls into the last branch of ActionClickListener. That branch lights stars one
        // to four and sets rating to 4, so the listener's number picks the reaction, not the
        // star's position.
        imageViewStarFourth.setOnClickListener(
            ActionClickListener(this, 2)
        )
        imageViewStarFifth.setOnClickListener(
            RatingClickListener(this, 1)
        )

        // Установка обработчика нажатия на текст отправки оценки
        textViewRate.setOnClickListener(
            RatingClickListener(this, 0)
        )

        // Обработчик на текст отмены оценки мода
        textViewCancel.setOnClickListener(
            ScreenClickListener(this, 1)
        )
    }

    /**
     * Сбрасывает все звёзды оценки в неоценённое состояние.
     */
    fun resetStars() {
        // Every star is cleared before the chosen ones are lit. This way a lower rating picked
        // after a higher one leaves no extra stars lit.
        imageViewStarFirst.setImageResource(R.drawable.star_unrated)
        imageViewStarSecond.setImageResource(R.drawable.star_unrated)
        imageViewStarThird.setImageResource(R.drawable.star_unrated)
        imageViewStarFourth.setImageResource(R.drawable.star_unrated)
        imageViewStarFifth.setImageResource(R.drawable.star_unrated)
    }

    /**
     * rating lives in the companion, so it is shared by every instance of this dialog and outlives
     * any single one. onViewCreated sets it back to DEFAULT_RATING each time the view is created.
     */
    companion object {
        /** Значение оценки мода. */
        @JvmStatic
        var rating: Int = 0
        /** Стандартное значение оценки мода. */
        const val DEFAULT_RATING: Int = 0
    }
}
