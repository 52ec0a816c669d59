package installfiles

import android.view.View
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import app.sylanex.poemess.screens.install.InstallDialog
import craftski.backpack.mod.R
import models.FileData
import state.ModifiedInfo

/**
 * Кастомный обработчик нажатий, который позволяет установить
 * в качестве файла для установки то или иное имя файла.
 */
class FileItemSelector(private val dialog: InstallDialog) : FileSelectListener {

    /**
     * Выбирает файл по нажатию или снимает выбор, если он уже выбран.
     */
    override fun onFileSelected(position: Int, view: View) {
        // position indexes the dialog adapter's files list.
        val file: FileData = dialog.fileAdapter.files[position]

        // Files are compared by name, so two files with the same name count as the same selection.
        // Tapping the selected file again deselects it.
        if (ModifiedInfo.fileForInstall?.name == file.name) {
            // отмена выбора
            with(dialog) {
                // изменение цвета фона на цвет невыбранного файла
                view.setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.file_unchoose_color))
            }
            // установка глобального объекта несуществующим
            ModifiedInfo.fileForInstall = null
            // shouldDownload is true exactly while a file is selected. ActionClickListener code 0
            // passes this flag back to the previous screen.
            ModifiedInfo.shouldDownload = false
        } else {
            // выбор файла
            with(dialog.recyclerViewFiles) {
                // сбрасываем всем цвет
                val manager: RecyclerView.LayoutManager? = layoutManager
                // Only the rows the layout manager currently holds are recolored. A null layout
                // manager skips the reset, and only the tapped row is colored.
                if (manager != null) {
                    for (i in 0 until manager.childCount) {
                        with(manager.getChildAt(i)) {
                            this?.setBackgroundColor(
                                ContextCompat.getColor(
                                    dialog.requireContext(),
                                    R.color.file_unchoose_color
                                )
                            )
                        }
                    }
                }
                // изменение цвета фона на цвет выбранного файла
                view.setBackgroundColor(ContextCompat.getColor(dialog.requireContext(), R.color.file_choose_color))
            }
            // изменяем флаг загрузки в зависимости от выбора
            ModifiedInfo.fileForInstall = file
            // Selecting a different file replaces the previous one, so at most one file is chosen
            // at a time.
            ModifiedInfo.shouldDownload = true
        }
    }
}
