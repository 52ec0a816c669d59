/*
 * Shows one mode's detail screen: a title, an HTML description, a curved horizontal image slider,
 * and an install button that swaps with a timed progress bar. onCreateView inflates the layout;
 * onViewCreated then binds the views, fills them from ModifiedInfo.currentMode and wires click
 * listeners and a navigation-result observer, which are handed this fragment. The two imitate
 * methods advance installProgress in steps on coroutines that are children of the scope Job.
 * Around them, showInstallProgress and showInstallButton switch which controls are visible.
 * onDestroy cancels downloads and coroutines and clears ModeRepository's shared flags.
 */
package app.sylanex.poemess.screens.mode

import android.content.Context
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView
import com.downloader.PRDownloader
import craftski.backpack.mod.R
import data.ModeRepository
import installfiles.ActionClickListener
import java.io.File
import java.util.regex.Pattern
import kotlin.math.abs
import kotlin.math.sqrt
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import listeners.FragmentClickListener
import observers.ShouldDownloadObserver
import slider.NextSlideClickListener
import slider.PreviousSlideClickListener
import state.ModifiedInfo
import app.mode.slider.SliderAdapter

class ModeFragment : Fragment() {

    /**
     * View references are assigned only in onViewCreated, so any listener or coroutine touching
     * them before that throws UninitializedPropertyAccessException.
     */
    lateinit var titleText: TextView

    lateinit var sliderRecyclerView: RecyclerView

    lateinit var previousArrow: ImageView

    lateinit var nextArrow: ImageView

    lateinit var descriptionText: TextView

    lateinit var backText: TextView

    lateinit var installText: TextView

    lateinit var installProgress: ProgressBar

    lateinit var statusText: TextView

    val sliderAdapter: SliderAdapter = SliderAdapter()

    /**
     * A parent Job rather than a scope. Every coroutine launched in the imitate methods is its
     * child, so cancelling it in onDestroy stops any pending progress step.
     */
    val scope = Job()

    override fun onDestroy() {
        // Cancel every queued download and clean up its temporary file
        PRDownloader.cancelAll()
        // Clears the shared repository state so that another screen does not see a download still
        // marked as running after this one is gone.
        ModeRepository.isProcessing = false
        ModeRepository.currentDownload = null
        scope.cancel()
        super.onDestroy()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        titleText = view.findViewById(R.id.textViewModeTitle)
        sliderRecyclerView = view.findViewById(R.id.recyclerViewSlider)
        previousArrow = view.findViewById(R.id.imageViewSliderPrevious)
        nextArrow = view.findViewById(R.id.imageViewSliderNext)
        descriptionText = view.findViewById(R.id.textViewDescription)
        backText = view.findViewById(R.id.textViewBack)
        installText = view.findViewById(R.id.textViewInstall)
        installProgress = view.findViewById(R.id.progressBarInstall)
        statusText = view.findViewById(R.id.textViewStatus)
        val context = requireContext()
        // This anonymous layout manager bends the slider. After each horizontal scroll it rotates
        // each visible child around its own centre and lifts it on the Z axis by an amount that
        // depends on its horizontal position.
        sliderRecyclerView.setLayoutManager(object : LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false) {
            private var isFirstScroll = true

            override fun scrollHorizontallyBy(dx: Int, recycler: RecyclerView.Recycler, state: RecyclerView.State): Int {
                // Only the first rightward scroll of this layout manager instance is enlarged. For
                // example, dx 20 is passed on as 520. Later scrolls, and any leftward scroll, pass
                // dx unchanged.
                val actualDx = if (dx > 0 && isFirstScroll) {
                    isFirstScroll = false
                    dx + 500
                } else {
                    dx
                }

                // The returned distance is what the base class actually moved, which can be less
                // than actualDx near the end of the content. That value is returned so the
                // RecyclerView stays consistent.
                val scrolled = super.scrollHorizontallyBy(actualDx, recycler, state)

                val count = childCount

                if (count == 0) {
                    return scrolled
                }
                val totalWidth = width.toFloat()
                // For a 1080 px wide list, curveRadius = 1080 × 1080 / 16 / 8 = 9112.5.
                val curveRadius = totalWidth * totalWidth / 16.0f / 8.0f
                for (index in 0..<count) {
                    val viewAt = getChildAt(index)
                    val childLeft = getDecoratedLeft(viewAt!!)
                    val childRight = getDecoratedRight(viewAt)
                    val childCenter = (childLeft + childRight) / 2.0f
                    // The rotation depends on the child's centre as a fraction of the width. With
                    // width 1080, a centre at 0 gives 180, a centre at 540 gives 90, and a centre
                    // at 1080 gives 0.
                    val angle = abs(
                        180.0f - (childCenter * 180.0f) / width
                    )
                    viewAt.pivotX = childCenter
                    viewAt.pivotY = height / 2.0f
                    viewAt.rotationY = -angle
                    // This is the gap between a circle of radius curveRadius and its tangent,
                    // measured at distance (width − centre) from the right edge. With width 1080
                    // it is about 16 at a centre of 540, about 64 at 0, and 0 at 1080.
                    viewAt.translationZ = (curveRadius - sqrt(((curveRadius * curveRadius) - (totalWidth - childCenter) * (totalWidth - childCenter)).toDouble())).toFloat()
                }

                return scrolled
            }
        })

        val serverModeItem = ModifiedInfo.currentMode
        if (serverModeItem != null) {
            // Collect the image sources referenced by the description HTML
            val imageUrls = LinkedHashSet<String>()
            // Accepts single- or double-quoted src values. Collecting them in a LinkedHashSet
            // keeps document order and drops repeats, so an image referenced twice gives one
            // slide.
            val pattern = Pattern.compile("src\\s*=\\s*['\"]([^'\"]+)['\"]")
            val matcher = pattern.matcher(serverModeItem.description)
            while (matcher.find()) {
                imageUrls.add(matcher.group(1))
            }
            sliderAdapter.imageUrls.addAll(imageUrls)

            sliderRecyclerView.adapter = sliderAdapter

            titleText.text = serverModeItem.title

            // Strip the <img> tags before rendering the description
            var description = serverModeItem.description
            // Only img tags whose src uses double quotes match, so single-quoted images stay in
            // the rendered text.
            val imageMatcher = Pattern.compile("<img(.+?)src=\"(.+?)\"(.+?)(onload=\"(.+?)\")?([^\"]+?)>").matcher(description)
            while (imageMatcher.find()) {
                description = imageMatcher.replaceAll("")
            }
            descriptionText.text = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                Html.fromHtml(description, Html.FROM_HTML_MODE_COMPACT)
            } else {
                Html.fromHtml(description)
            }

            backText.setOnClickListener(FragmentClickListener(this, 2))

            // Non-premium modes keep the button text from the layout and change only its tint.
            if (serverModeItem.premium) {
                installText.background.setTint(
                    ContextCompat.getColor(
                        requireContext(),
                        R.color.purple
                    )
                )
                installText.text = getString(R.string.available_with_sub)
            } else {
                installText.background.setTint(
                    ContextCompat.getColor(
                        requireContext(),
                        R.color.blue
                    )
                )
            }

            // The same snap helper goes to both arrow listeners, so the arrows page one slide at a
            // time, just as a fling does.
            val snapHelper = PagerSnapHelper()
            snapHelper.attachToRecyclerView(sliderRecyclerView)

            previousArrow.setOnClickListener(PreviousSlideClickListener(snapHelper, this))

            nextArrow.setOnClickListener(NextSlideClickListener(snapHelper, this))

            installText.setOnClickListener(ActionClickListener(this, 1))

            // Any Boolean written under "shouldDownload" into this back stack entry's saved state
            // reaches the observer. The observer is tied to the view lifecycle, so it stops when
            // the view is destroyed.
            findNavController().currentBackStackEntry?.savedStateHandle
                ?.getLiveData<Boolean>("shouldDownload")?.observe(viewLifecycleOwner, ShouldDownloadObserver(this))
        } else {
            Toast.makeText(
                requireContext(),
                getString(R.string.an_error_has_occur),
                Toast.LENGTH_SHORT
            ).show()
        }
    }

    fun getDownloadDir(context: Context): String {
        val sdkInt = Build.VERSION.SDK_INT
        // From Android R on, the public Downloads folder is used with a fixed subfolder. Below R,
        // the app-specific external Downloads folder is used, and the !! throws if shared storage
        // is unavailable.
        var downloadDir = if (sdkInt >= Build.VERSION_CODES.R) {
            Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).path
        } else {
            context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS)!!.path
        }
        if (sdkInt >= Build.VERSION_CODES.R) {
            downloadDir = File(downloadDir, "aboba").path
        }
        return downloadDir
    }

    fun imitateCheckingProcess() {
        // Random values are drawn again on every call, because each step calls this method again.
        // For example, 3000 ms over 30 steps waits 100 ms and adds 100 / 30 = 3 when max is 100.
        val totalDelay = processDuration.random()
        val steps = stepRange.random()
        val stepDelay = totalDelay / steps
        val progressStep = installProgress.max / steps
        // The wait runs on IO, but the progress update and the decision to continue happen on
        // Main, because they touch views.
        CoroutineScope(Dispatchers.Main + scope).launch(Dispatchers.IO) {
            delay(stepDelay)
            withContext(Dispatchers.Main) {
                updateProgress(installProgress.progress + progressStep)
                // Recursion continues until progress reaches max; the starting point is whatever
                // progress the bar already holds.
                if (installProgress.progress < installProgress.max) {
                    imitateCheckingProcess()
                } else {
                    installText.text = getString(R.string.install)
                    showInstallButton(this@ModeFragment)
                }
            }
        }
    }

    fun imitateInstallingProcess() {
        val totalDelay = processDuration.random()
        val steps = stepRange.random()
        val stepDelay = totalDelay / steps
        val progressStep = installProgress.max / steps
        // Uses the same stepping as the check. It differs only in what happens at completion.
        CoroutineScope(Dispatchers.Main + scope).launch(Dispatchers.IO) {
            delay(stepDelay)
            withContext(Dispatchers.Main) {
                updateProgress(installProgress.progress + progressStep)
                if (installProgress.progress < installProgress.max) {
                    imitateInstallingProcess()
                } else {
                    // Ask for a rating on every second finished install
                    if (++finishedInstalls % 2 == 0) {
                        findNavController().navigate(R.id.action_modeFragment_to_ratingDialog)
                    }
                    installText.text = getString(R.string.launch)
                    showInstallButton(this@ModeFragment)
                }
            }
        }
    }

    /**
     * INVISIBLE keeps each view's layout space, so the button and the bar swap places without
     * shifting the screen.
     */
    fun showInstallProgress() {
        installText.visibility = View.INVISIBLE

        statusText.visibility = View.VISIBLE
        installProgress.visibility = View.VISIBLE
    }

    fun updateProgress(progress: Int) {
        installProgress.progress = progress
        statusText.text = "$progress%"
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View =
        inflater.inflate(R.layout.mode_screen, container, false)

    companion object {

        @JvmField
        val processDuration = 800L..6000L

        @JvmField
        val stepRange = 20..50

        /** Installs finished since the app started; every second one asks for a rating. */
        @JvmField
        var finishedInstalls = 0

        @JvmStatic
        fun showInstallButton(fragment: ModeFragment) {
            fragment.installText.visibility = View.VISIBLE

            fragment.statusText.visibility = View.INVISIBLE
            fragment.installProgress.visibility = View.INVISIBLE
        }
    }
}
