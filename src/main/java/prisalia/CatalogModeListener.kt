package prisalia

import app.sylanex.poemess.screens.catalog.CatalogFragment
import craftski.backpack.mod.R
import androidx.navigation.fragment.findNavController
import state.ModifiedInfo

/**
 * Данный класс отвечает за обработку событий нажатия на
 * элемент списка (представления) в каталоге.
 *
 * Позволяет перейти на фрагмент установки конкретного мода.
 */
class CatalogModeListener(
    private val catalog: CatalogFragment
) : ModeSelectListener {

    /**
     * Обработчик нажатия на представление.
     */
    override fun onModeSelected(position: Int) {
        // текущий мод, который хочет посмотреть игрок
        ModifiedInfo.currentMode = catalog.adapter.modes[position]
        // переход на фрагмент мода
        catalog.findNavController().navigate(R.id.action_catalogFragment_to_modeFragment)
    }
}
