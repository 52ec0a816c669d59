package app.sylanex.poemess.screens.start

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import craftski.backpack.mod.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Представляет собой загрузочный экран с индикатором прогресса.
 */
class StartFragment : Fragment() {

    /**
     * Job корутин фрагмента. Используется при запуске цикла обновления
     * индикатора прогресса и отменяется при уничтожении фрагмента.
     */
    private val scope = Job()

    /**
     * Флаг, показывающий, что загрузка экрана завершена.
     */
    var loadingDone = false

    /**
     * Указатель на объект прогресс бара.
     */
    lateinit var progressBarStart: ProgressBar

    /**
     * All loop coroutines are children of this Job. Cancelling it stops any pending delay, so no
     * step touches progressBarStart after destroy.
     */
    override fun onDestroy() {
        scope.cancel()
        super.onDestroy()
    }

    /**
     * Обработчик создания представления. Находит представление
     * виджета прогресс бара и запускает цикл загрузки.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        progressBarStart = view.findViewById(R.id.progressBarStartScreen)

        // запуск загрузки
        imitateLoadingProcess()
    }

    /**
     * Запускает цикл загрузки по таймеру.
     * Использует корутинный скоуп с диспатчером для изменения ui.
     */
    fun imitateLoadingProcess() {
        // The total time and step count are drawn at random on every call, so each step may differ
        // in speed and size.
        val steps = PROGRESS_STEPS.random()
        // Example: 4000 ms drawn over 25 steps gives 160 ms per step.
        val millis = LOADING_TIMING.random() / steps
        // Integer division. With max 100 and 25 steps, each step is 4 and 25 steps fill the bar.
        // With 30 steps, each step is 3, so 34 steps are needed and loading runs longer than the
        // drawn time.
        val step = progressBarStart.max / steps

        // The delay runs off the main thread and the progress change runs on Main. Each call
        // schedules one step and then recurses, so only one step is pending at a time.
        CoroutineScope(Dispatchers.Main + scope).launch(Dispatchers.IO) {
            delay(millis)
            withContext(Dispatchers.Main) {
                // добавляем значение обновления в текущую позицию
                progressBarStart.progress += step

                // проверка на завершение заполнения прогресса
                if (progressBarStart.progress < progressBarStart.max) {
                    // цикл обновления
                    imitateLoadingProcess()
                } else {
                    // Navigation happens only if the fragment is visible when the bar fills.
                    // Otherwise the flag is set and nothing else happens here.
                    loadingDone = true
                    // переход на следующий фрагмент
                    if (isVisible && loadingDone) {
                        findNavController().navigate(R.id.action_startFragment_to_catalogFragment)
                    }
                }
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ) = inflater.inflate(
        R.layout.start_screen,
        container,
        false
    )

    companion object {
        /** Диапазон времени (мс), за которое прогрессбар должен загрузиться. */
        private val LOADING_TIMING: LongRange =
            3500L..5000L

        /** Диапазон количества шагов в цикле обновления представления. */
        private val PROGRESS_STEPS: IntRange =
            20..50
    }
}
