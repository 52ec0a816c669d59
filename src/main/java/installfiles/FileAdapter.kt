package installfiles

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import craftski.backpack.mod.R
import models.FileData

/**
 * Адаптер для файлов, а точнее для имён файлов мода,
 * представляемых списком.
 */
class FileAdapter : RecyclerView.Adapter<FileAdapter.FileViewHolder>() {

    /**
     * Кастомный обработчик нажатия на представление,
     * который позволит изменить данные в объекте установки фрагмента.
     */
    var fileSelectListener: FileSelectListener? = null

    /**
     * Список с данными о файле.
     */
    var files = ArrayList<FileData>()

    /**
     * Данная реализация позволяет наполнить представление данными
     * о файле.
     */
    override fun onBindViewHolder(holder: FileViewHolder, position: Int) {
        // position stays below files.size because getItemCount reports that size.
        val fileData = files[position]

        // The name is set on every bind because holders are reused across positions.
        holder.fileName?.text = fileData.name
    }

    /**
     * Данная реализация позволяет создавать кастомные представления на основе
     * соответствующего макета.
     */
    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ) = FileViewHolder(
        LayoutInflater
            .from(parent.context)
            .inflate(
                R.layout.file_item,
                parent,
                false
            ),
        fileSelectListener
    )

    override fun getItemCount() =
        files.size

    /**
     * Класс, описывающий держателя кастомных представлений из макета. Позволяет
     * заранее найти все view, которые используются в макете для отображения
     * данных.
     */
    class FileViewHolder(
        view: View,
        listener: FileSelectListener?
    ) : RecyclerView.ViewHolder(view) {
        /** Указатель на собственно сам объект TextView, используемый для отображения имени файла.*/
        var fileName: TextView? = itemView.findViewById(R.id.textViewFileName)

        /**
         * Only the name view reacts to clicks, not the whole row. The holder and row view are
         * passed so the listener can resolve the position and recolor the row. The listener is
         * captured once, when the holder is created.
         */
        init {
            // устанавливаем обработчик нажатий
            fileName?.setOnClickListener(FileItemClickListener(listener, this, view))
        }
    }
}
