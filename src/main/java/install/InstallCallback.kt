/*
 * ShouldDownloadObserver calls onSuccess when the download completes and onError when it fails.
 */
package install

/** Told how a download of the chosen file ended. */
interface InstallCallback {
    fun onSuccess()

    fun onError()
}
