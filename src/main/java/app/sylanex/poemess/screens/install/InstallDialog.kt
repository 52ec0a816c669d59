/*
 * Dialog that lists the files of the currently chosen mode in a vertical RecyclerView. Choosing a
 * file is handled by a FileItemSelector, and tapping the choose label by an ActionClickListener
 * with action code 0. Both helpers hold this dialog.
 */
package app.sylanex.poemess.screens.install

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import craftski.backpack.mod.R
import installfiles.ActionClickListener
import installfiles.FileAdapter
import installfiles.FileItemSelector
import state.ModifiedInfo

class InstallDialog : DialogFragment(R.layout.install_screen) {

    lateinit var textViewChoose: TextView
    lateinit var recyclerViewFiles: RecyclerView
    val fileAdapter = FileAdapter()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        textViewChoose = view.findViewById(R.id.textViewChoose)
        recyclerViewFiles = view.findViewById(R.id.recyclerViewFiles)

        recyclerViewFiles.layoutManager = LinearLayoutManager(requireContext())
        recyclerViewFiles.adapter = fileAdapter
        // ModifiedInfo.currentMode must be set before this dialog is shown, because the !!
        // throws otherwise. Its files fill the list.
        fileAdapter.files.addAll(ModifiedInfo.currentMode!!.files)
        // The listener is attached after the list is filled. Item choices go to FileItemSelector,
        // which receives this dialog.
        fileAdapter.fileSelectListener = FileItemSelector(this)

        textViewChoose.setOnClickListener(ActionClickListener(this, 0))
    }
}
