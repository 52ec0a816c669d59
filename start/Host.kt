// The host's part around the app under Robolectric, shared by the start and the tests: the
// WordPress stand-in running with catalog.base pointing at it, Picasso's provider (Robolectric
// creates no manifest providers), one storage root for the public folders and FileProvider's
// external-path, then MainActivity launched with the real manifest, Application and resources.
package start

import android.Manifest
import android.os.Environment
import android.os.Looper
import androidx.navigation.NavController
import androidx.navigation.fragment.NavHostFragment
import app.sylanex.poemess.screens.MainActivity
import com.squareup.picasso.PicassoProvider
import craftski.backpack.mod.R
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowEnvironment
import wordpress.WordPressStub
import java.time.Duration

/**
 * Properties and the init block run in declaration order, so the stub, catalog.base and the
 * storage root are all set before the activity is built below. close() shuts both the activity and
 * the stub.
 */
class Host : AutoCloseable {
    val stub = WordPressStub()
    init {
        System.setProperty("catalog.base", stub.base)
        Robolectric.setupContentProvider(PicassoProvider::class.java)
        // The Downloads folder's parent becomes the storage root, so the public folders and
        // FileProvider's external-path resolve to the same place.
        val storage = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).parentFile!!
        ShadowEnvironment.setExternalStorageDirectory(storage.toPath())
    }

    /**
     * setup() takes the activity through create, start and resume.
     */
    val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
    val activity: MainActivity get() = controller.get()
    val navHost get() = activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment
    val nav: NavController get() = navHost.navController

    /** Allows the storage permission the app asks for. */
    fun grantStorage() = shadowOf(activity.application).grantPermissions(
        Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE
    )

    /** Runs the main looper, its clock moving with real time, until the condition holds. */
    fun idleUntil(timeoutMs: Long = 20_000, condition: () -> Boolean) {
        // The deadline uses the wall clock, since each idle also sleeps; the default is 20 s.
        val end = System.currentTimeMillis() + timeoutMs
        while (!condition()) {
            // Fails with "timed out" instead of looping forever when the condition never holds.
            check(System.currentTimeMillis() < end) { "timed out" }
            idle()
        }
    }

    fun idle() {
        // Advances the looper clock 20 ms and sleeps 20 ms, so work on other threads, such as the
        // download, progresses alongside it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
        Thread.sleep(20)
    }

    override fun close() {
        // The guard is needed because a test or the app may already have destroyed the activity.
        if (!activity.isDestroyed) controller.pause().stop().destroy()
        stub.close()
    }
}
