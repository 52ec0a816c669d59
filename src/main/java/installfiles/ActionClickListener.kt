/*
 * Handles clicks for three screens, chosen by the integer action code given at construction: 0 for
 * the install dialog, 1 for the mod screen and any other value for the rating dialog. Each branch
 * casts owner to the type that code expects, so pairing a code with the wrong fragment throws
 * ClassCastException on the click. On the mod screen, the clicked TextView's text is compared with
 * string resources to pick download, check, install or launch. ModifiedInfo carries the selected
 * file and the download flag between these screens.
 */
package installfiles

import android.Manifest
import android.content.ActivityNotFoundException
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.view.View
import android.webkit.MimeTypeMap
import android.widget.TextView
import android.widget.Toast
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.fragment.app.Fragment
import androidx.navigation.NavBackStackEntry
import androidx.navigation.fragment.findNavController
import app.sylanex.poemess.screens.install.InstallDialog
import app.sylanex.poemess.screens.mode.ModeFragment
import app.sylanex.poemess.screens.rating.RatingDialog
import craftski.backpack.mod.R
import state.ModifiedInfo
import java.io.File

/**
 * Класс, позволяющий устанавливать обработчики при нажатий
 * на те или иные взаимодействуемые представления, в конкретном
 * фрагменте, вызывающим данный класс.
 */
class ActionClickListener(
    /** Фрагмент, вызвавший данный класс для установки обработчикак. */
    private val owner: Fragment,

    /**
     * Код, охватывающий по типу конкретный фрагмент и
     * действие, которое следует обработать.
     */
    private val action: Int
)
    : View.OnClickListener {

    /**
     * Метод, представляющий собой установленный обработчик нажатия.
     *
     * В данном случае, он отвечает за реакции на нажатие того или иного
     * функционального view из разных фрагментов.
     */
    override fun onClick(view: View) {
        when (action) {
            /*
             * Фрагмент диалога установки
             */
            0 -> {
                // The bare cast throws on a wrong owner type and smart-casts owner for the code
                // that follows; the other branches work the same way.
                owner as InstallDialog

                with(owner.findNavController()) {
                    // получаем предыдущую запись из бэкстека
                    val entry: NavBackStackEntry? =
                        previousBackStackEntry
                    // The flag goes to the previous destination's SavedStateHandle under the key
                    // "shouldDownload"; with no previous entry nothing is stored, but the pop
                    // still runs.
                    entry?.savedStateHandle?.set("shouldDownload", ModifiedInfo.shouldDownload)

                    // возвращаемся на предыдущий фрагмент
                    popBackStack()
                }
            }

            /*
             * Фрагмент мода
             */
            1 -> {
                owner as ModeFragment

                // скачивание
                if ((view as TextView).text == owner.getString(R.string.download)) {
                    // Permissions are requested only when both read and write are missing; if
                    // either one is granted, the install dialog opens.
                    if (ContextCompat.checkSelfPermission(
                            owner.requireActivity(), Manifest.permission.READ_EXTERNAL_STORAGE
                        ) != PackageManager.PERMISSION_GRANTED &&
                        ContextCompat.checkSelfPermission(
                            owner.requireActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE
                        ) != PackageManager.PERMISSION_GRANTED
                    ) {
                        // запрос разрешения
                        ActivityCompat.requestPermissions(
                            owner.requireActivity(), arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE), 1
                        )
                        // Both requests use request code 1, so a result handler cannot tell them
                        // apart by code.
                        ActivityCompat.requestPermissions(
                            owner.requireActivity(), arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), 1
                        )
                    } else {
                        // переход на фрагмент настройки скачивания модификации
                        owner.findNavController().navigate(R.id.installDialog)
                    }
                } else if (view.text == owner.getString(R.string.check)) {
                    // проверка
                    owner.updateProgress(0)
                    // The bar is reset to 0 before it is shown, so every check or install run
                    // starts from an empty bar.
                    owner.showInstallProgress()
                    owner.imitateCheckingProcess()
                } else if (view.text == owner.getString(R.string.install)) {
                    // установка
                    owner.updateProgress(0)
                    owner.showInstallProgress()
                    owner.imitateInstallingProcess()
                } else if (view.text == owner.getString(R.string.launch)) {
                    // запуск
                    ModifiedInfo.normalDownload = false
                    // составление пути до файла
                    val downloadDir: String =
                        owner.getDownloadDir(owner.requireContext())
                    // fileForInstall must already be chosen, as FileItemSelector does; if it is
                    // null, !! throws NullPointerException here.
                    val fileName: String =
                        ModifiedInfo.fileForInstall!!.name
                    val file = File(downloadDir, fileName)

                    val intent =
                        Intent(Intent.ACTION_VIEW)
                    // getUriForFile needs this authority to match a FileProvider declared for the
                    // app, and the file must lie under one of its configured paths, or the call
                    // throws.
                    val uri: Uri =
                        FileProvider.getUriForFile(
                            owner.requireContext(),
                            "craftski.backpack.mod.provider",
                            file
                        )
                    intent.setType(".mcpack")
                    // Lets the receiving app read the content URI without storage permission.
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    // добавление uri
                    intent.putExtra(Intent.EXTRA_STREAM, uri)

                    // The MIME type comes from the URI's extension; when MimeTypeMap knows no type
                    // for it, "text/plain" is used.
                    intent.setDataAndType(
                        uri,
                        MimeTypeMap.getSingleton().getMimeTypeFromExtension(
                            MimeTypeMap.getFileExtensionFromUrl(uri.toString())
                        ) ?: "text/plain"
                    )
                    // запуск
                    try {
                        // Restricts the intent to a single package; an ActivityNotFoundException
                        // from the start call is caught below and reported as a short toast.
                        intent.setPackage("com.mojang.minecraftpe")
                        owner.requireActivity().startActivity(Intent.createChooser(intent, "Open with"))
                    } catch (ex: ActivityNotFoundException) {
                        Toast.makeText(owner.requireContext(), owner.getString(R.string.an_error_has_occur), Toast.LENGTH_SHORT).show()
                    }
                }
            }

            /*
             * Диалог отзыва о моде
             */
            else -> {
                // resetStars runs first, so the fifth star returns to unrated before the first
                // four are filled.
                owner as RatingDialog

                // пользователь поставил четыре оценки
                owner.resetStars()
                owner.imageViewStarFirst.setImageResource(R.drawable.star_rated)
                owner.imageViewStarSecond.setImageResource(R.drawable.star_rated)
                owner.imageViewStarThird.setImageResource(R.drawable.star_rated)
                owner.imageViewStarFourth.setImageResource(R.drawable.star_rated)
                // rating lives in RatingDialog's companion object, so this value is shared by
                // every dialog instance.
                RatingDialog.rating = 4
            }
        }

    }
}
