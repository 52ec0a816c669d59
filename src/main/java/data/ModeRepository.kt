/*
 * Both fields are set together when a download starts and reset when it ends or fails.
 */
package data

/** The download that ModeFragment runs; cleared when the fragment goes. */
object ModeRepository {
    var isProcessing = false

    /** Id of the running download. */
    var currentDownload: Int? = null
}
