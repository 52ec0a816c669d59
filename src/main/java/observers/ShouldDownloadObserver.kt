/*
 * Reacts to the install dialog's result. When the value is true and a file is chosen, it zeroes
 * and shows the progress, marks ModeRepository busy with the download id, and starts the download.
 * Completion or failure clears ModeRepository and then reports to ModeInstallListener through
 * InstallCallback.
 */
package observers

import androidx.lifecycle.Observer
import app.mode.slider.ModeInstallListener
import app.sylanex.poemess.screens.mode.ModeFragment
import com.downloader.OnDownloadListener
import com.downloader.PRDownloader
import data.ModeRepository
import install.InstallCallback
import state.ModifiedInfo

/**
 * When the install dialog hands back true with a file chosen, downloads that file into the
 * download folder, the bar and percentage following the bytes received.
 */
class ShouldDownloadObserver(private val fragment: ModeFragment) : Observer<Boolean> {
    override fun onChanged(shouldDownload: Boolean?) {
        val file = ModifiedInfo.fileForInstall
        // A false or null value, or no chosen file, starts nothing and leaves ModeRepository
        // unchanged.
        if (shouldDownload != true || file == null) {
            return
        }
        val callback: InstallCallback = ModeInstallListener(fragment)
        // The bar is zeroed before it is shown, so an earlier download's percentage never appears.
        fragment.updateProgress(0)
        fragment.showInstallProgress()
        ModeRepository.isProcessing = true
        ModeRepository.currentDownload = PRDownloader
            .download(file.url, fragment.getDownloadDir(fragment.requireContext()), file.name)
            .build()
            .setOnProgressListener { progress ->
                if (progress.totalBytes > 0) {
                    // Computes an integer percent from Long byte counts; for example, 512 of 2048
                    // gives 25. Multiplying first keeps small fractions from truncating to 0. The
                    // step is skipped while the total is unknown (0 or below).
                    fragment.updateProgress((progress.currentBytes * 100 / progress.totalBytes).toInt())
                }
            }
            .start(object : OnDownloadListener {
                override fun onDownloadComplete() {
                    // The busy flag and id are cleared before the callback, so the callback sees
                    // no running download.
                    ModeRepository.isProcessing = false
                    ModeRepository.currentDownload = null
                    callback.onSuccess()
                }

                override fun onError(error: Exception) {
                    ModeRepository.isProcessing = false
                    ModeRepository.currentDownload = null
                    callback.onError()
                }
            })
    }
}
