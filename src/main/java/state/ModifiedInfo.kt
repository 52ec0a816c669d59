/*
 * Process-wide state shared across screens. ShouldDownloadObserver reads fileForInstall, and the
 * tests reset it before each run.
 */
package state

import models.FileData
import models.ModeData

/** What the user picked: the add-on on screen and the file to download and install. */
object ModifiedInfo {
    var currentMode: ModeData? = null

    var fileForInstall: FileData? = null

    /** True while a file is chosen in the install dialog. */
    var shouldDownload = false

    var normalDownload = true
}
