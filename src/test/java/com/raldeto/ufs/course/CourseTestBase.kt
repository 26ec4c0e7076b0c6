package com.raldeto.ufs.course

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.raldeto.ufs.ServerTest
import io.reactivex.android.plugins.RxAndroidPlugins
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.Schedulers
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration
import java.util.concurrent.Executors

/**
 * The course screens read and write Room off the main thread (Room refuses the main thread), so the io
 * and new-thread schedulers are one real background thread here; [settle] waits for it and runs the main looper on.
 */
abstract class CourseTestBase : ServerTest() {
    private val ioExecutor = Executors.newSingleThreadExecutor()

    @Before
    fun realIoThread() {
        val io = Schedulers.from(ioExecutor)
        RxJavaPlugins.setIoSchedulerHandler { io }
        RxJavaPlugins.setNewThreadSchedulerHandler { io }
        val main = AndroidSchedulers.from(Looper.getMainLooper())
        RxAndroidPlugins.setMainThreadSchedulerHandler { main }
    }

    @After
    fun stopIoThread() {
        ioExecutor.shutdownNow()
    }

    fun <T> onIo(block: () -> T): T = ioExecutor.submit(java.util.concurrent.Callable { block() }).get()

    fun signIn() {
        login()
        settle()
    }

    fun settle() {
        repeat(3) {
            ioExecutor.submit {}.get()
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800))
        }
    }

    /** A plain screen to start others from, where the screen that starts them in the app is not the job's. */
    fun host(): Activity = Robolectric.buildActivity(Activity::class.java).setup().get()

    /** The next screen the app started, as [cls], built from its intent. */
    fun <T : Activity> next(cls: Class<T>): T = Robolectric.buildActivity(cls, nextIntent(cls)).setup().get().also { settle() }

    fun nextIntent(cls: Class<*>): Intent {
        val app = shadowOf(RuntimeEnvironment.getApplication())
        var intent = app.nextStartedActivity
        while (intent != null && intent.component?.className != cls.name) intent = app.nextStartedActivity
        assertEquals(cls.name, intent?.component?.className)
        return intent!!
    }

    fun item(rv: RecyclerView, position: Int): View {
        rv.scrollToPosition(position)
        settle()
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        rv.layout(0, 0, 1080, 1920)
        return rv.findViewHolderForAdapterPosition(position)!!.itemView
    }

    fun <T : View> Activity.view(id: Int): T = findViewById(id)

    fun confirm() {
        val dialog = ShadowDialog.getShownDialogs().last { it is AlertDialog && it.isShowing } as AlertDialog
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        settle()
    }

    fun params(path: String) = requests(path).last()["params"].asJsonObject
}
