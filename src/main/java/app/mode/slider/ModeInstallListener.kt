/*
 * Install callback tied to one ModeFragment: on success it shows the fragment's install button and
 * sets its install text to the check string.
 */
package app.mode.slider

import app.sylanex.poemess.screens.mode.ModeFragment
import craftski.backpack.mod.R
import install.InstallCallback

class ModeInstallListener(val fragment: ModeFragment) : InstallCallback {

    override fun onSuccess() {
        ModeFragment.showInstallButton(fragment)
        fragment.installText.text = fragment.getString(R.string.check)
    }

    override fun onError() {
    }

}
